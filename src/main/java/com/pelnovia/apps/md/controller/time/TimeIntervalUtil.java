package com.pelnovia.apps.md.controller.time;

import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.util.CustomDateFormat;
import com.zaltaria.util.DateUtil;
import com.pelnovia.apps.md.controller.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every instance method moves the one shared Calendar, so those methods are synchronized to keep
 * calls from interleaving; the static methods do not touch it.
 */
public class TimeIntervalUtil {

  private Calendar _calendar;
  private int _minDayOfWeek, _maxDayOfWeek;

  public TimeIntervalUtil() {
    _calendar = Calendar.getInstance();

    // Taken from Calendar's limits rather than the locale's first day of week, so weeks here
    // always run from SUNDAY to SATURDAY.
    _minDayOfWeek = _calendar.getMinimum(Calendar.DAY_OF_WEEK); //Sunday
    _maxDayOfWeek = _calendar.getMaximum(Calendar.DAY_OF_WEEK); //Saturday
  }


  /**
   * Separate the current date into time intervals starting from the
   * first date in the interval list and going forward.  This does
   * NOT align the time intervals to start on the ints themselves.
   * For example, if March 04 is selected with the TI.WEEK, then
   * the result will be:
   *   {Tue Mar 04, Tue Mar 11, Tue Mar 18, Tue Mar 25, Tue Apr 01, ...}
   * Tue Mar 04 is included.  For TI.MONTH, it will be the nth date
   * of a month, etc.
   */
  public synchronized int[] getIntervalPoints(int numIntervals, int startInterval, TimeInterval interval) {
    int[] intervals = new int[numIntervals];
    // Zero intervals gives an empty array.
    if (numIntervals <= 0) return intervals;

    intervals[0] = startInterval;
    Util.setCalendarDate(_calendar, startInterval);

    // Each step is added to the already-moved calendar, so month clamping carries forward: Jan 31
    // plus one month is Feb 28 (or 29), and the next point is Mar 28, not Mar 31.
    for (int i = 1; i < numIntervals; i++) {
      // step the calendar forward by one time interval
      switch (interval) {
        case WEEK: _calendar.add(Calendar.DAY_OF_MONTH, 7); break;
        case MONTH: _calendar.add(Calendar.MONTH, 1); break;
        case QUARTER:
        case FISCAL_QUARTER: _calendar.add(Calendar.MONTH, 3); break;
        case YEAR:
        case FISCAL_YEAR: _calendar.add(Calendar.YEAR, 1); break;
        // Daily and any other interval advance by one day.
        default: _calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
      intervals[i] = Util.convertCalToInt(_calendar);
    }

    return intervals;
  }

  
  public synchronized String[] getIntervalLabels(CustomDateFormat fmt,
      int numIntervals, int startInterval, TimeInterval interval) {

    // Month and quarter labels show month and year, and year labels show only the year; the
    // caller's format is used only for weekly and daily labels.
    CustomDateFormat fmtM = new CustomDateFormat("MM/yyyy");
    CustomDateFormat fmtY = new CustomDateFormat("yyyy");

    String[] labels = new String[numIntervals];
    if (numIntervals <= 0) return labels;

    Util.setCalendarDate(_calendar, startInterval);

    // Each label is formatted before the calendar steps, so labels[0] is the start date and labels
    // line up with getIntervalPoints.
    for (int i=0; i<numIntervals; i++) {
      switch (interval) {
        case WEEK:
          labels[i] = fmt.format(Util.convertCalToInt(_calendar));
          _calendar.add(Calendar.DAY_OF_MONTH, 7);
          break;
        case MONTH:
          labels[i] = fmtM.format(Util.convertCalToInt(_calendar));
          _calendar.add(Calendar.MONTH, 1);
          break;
        case QUARTER:
        case FISCAL_QUARTER:
          labels[i] = fmtM.format(Util.convertCalToInt(_calendar));
          _calendar.add(Calendar.MONTH, 3);
          break;
        case YEAR:
        case FISCAL_YEAR:
          labels[i] = fmtY.format(Util.convertCalToInt(_calendar));
          _calendar.add(Calendar.YEAR, 1);
          break;
        default:
          labels[i] = fmt.format(Util.convertCalToInt(_calendar));
          _calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
    }

    return labels;
  }

  public synchronized int getNumIntervals(int startInterval,
      int lastInterval, TimeInterval interval) {

    // Direction is ignored. The result counts points with both ends included, so equal dates give
    // 1.
    int numDays = Util.calculateDaysBetween(startInterval, lastInterval);
    if (numDays < 0) {
      numDays = -numDays;
    }

    switch (interval) {
    case WEEK:
      // Rounded, not truncated. 10 days gives round(1.43)+1 = 2 and 11 days gives round(1.57)+1 =
      // 3. Months assume 30 days, so 45 days gives round(1.5)+1 = 3.
      return (int) Math.round(((double) numDays) / 7.0) + 1;
    case MONTH:
      return (int) Math.round(((double) numDays) / 30.0) + 1;
    case QUARTER:
    case FISCAL_QUARTER:
      return (int) Math.round(((double) numDays) / 91.0) + 1;
    case YEAR:
    case FISCAL_YEAR:
      return (int) Math.round(((double) numDays) / 365.0) + 1;
    default:
      return numDays + 1;
    }
  }

  /**
   * Given an interval within a time interval, determine the first interval
   * that starts the time interval.  For example, if interval is a date int
   * in the time interval WEEK, then the first interval of that week will be
   * be the Sunday within that week.  If the interval is Jun 30, 2004, and
   * the interval passed-in is TimeInterval.MONTH, then it will return
   * Jun 01, 2004.
   */
  public synchronized int getIntervalStart(int date, TimeInterval interval)
  {
    Util.setCalendarDate(_calendar, date);

    switch (interval) {
    case WEEK:
      // Walks back at most six days.
      while (_calendar.get(Calendar.DAY_OF_WEEK) != _minDayOfWeek) {
        _calendar.add(Calendar.DAY_OF_MONTH, -1);
      }
      return Util.convertCalToInt(_calendar);
    case MONTH:
      _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
      return Util.convertCalToInt(_calendar);
    case QUARTER: {
      int month = _calendar.get(Calendar.MONTH);

      /* get the beginning month of the quarter */
      if (month >= Calendar.JANUARY && month <= Calendar.MARCH) {
        month = Calendar.JANUARY;
      } else if (month >= Calendar.APRIL && month <= Calendar.JUNE) {
        month = Calendar.APRIL;
      } else if (month >= Calendar.JULY && month <= Calendar.SEPTEMBER) {
        month = Calendar.JULY;
      } else if (month >= Calendar.OCTOBER && month <= Calendar.DECEMBER) {
        month = Calendar.OCTOBER;
      }
      _calendar.set(Calendar.MONTH, month);
      _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
      return Util.convertCalToInt(_calendar);
    }
    case FISCAL_QUARTER:
      // Fiscal and calendar-year boundaries come from DateUtil, not the shared calendar.
      return DateUtil.firstDayInFiscalQuarter(date);
    case YEAR:
      return DateUtil.firstDayInYear(date);
    case FISCAL_YEAR:
      return DateUtil.firstDayInFiscalYear(date);
    // Other intervals return the date unchanged.
    default:
      return Util.convertCalToInt(_calendar);
    }
  }

  public synchronized int getIntervalEnd(int date, TimeInterval interval) {
    Util.setCalendarDate(_calendar, date);

    switch (interval) {
    case WEEK:
      while (_calendar.get(Calendar.DAY_OF_WEEK) != _maxDayOfWeek) {
        _calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
      return Util.convertCalToInt(_calendar);
    case MONTH:
      _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      return Util.convertCalToInt(_calendar);
    case QUARTER: {
      int month = _calendar.get(Calendar.MONTH);

      /* get the ending month of the quarter */
      if (month >= Calendar.JANUARY && month <= Calendar.MARCH) {
        month = Calendar.MARCH;
      } else if (month >= Calendar.APRIL && month <= Calendar.JUNE) {
        month = Calendar.JUNE;
      } else if (month >= Calendar.JULY && month <= Calendar.SEPTEMBER) {
        month = Calendar.SEPTEMBER;
      } else if (month >= Calendar.OCTOBER && month <= Calendar.DECEMBER) {
        month = Calendar.DECEMBER;
      }
      _calendar.set(Calendar.MONTH, month);
      _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      return Util.convertCalToInt(_calendar);
    }
    case FISCAL_QUARTER:
      return DateUtil.lastDayInFiscalQuarter(date);
    case YEAR:
      // The maximum day of year is 366 in leap years, so this is always Dec 31.
      _calendar.set(Calendar.DAY_OF_YEAR, _calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
      return Util.convertCalToInt(_calendar);
    case FISCAL_YEAR:
      return DateUtil.lastDayInFiscalYear(date);
    default:
      return Util.convertCalToInt(_calendar);
    }
  }

  
  /**
   * NONE gives a single interval spanning the whole range. Other intervals are split by
   * GraphInterval.
   */
  public static GraphInterval[] getDateIntervalList(CustomDateFormat dateFormat, DateRange dateRange, TimeInterval interval) {
    GraphInterval[] dateRanges;

    if (TimeInterval.NONE.equals(interval)) {
      dateRanges = new GraphInterval[1];
      dateRanges[0] = new GraphInterval(dateFormat, false, dateRange.getStartDateInt(), dateRange.getEndDateInt());
    }
    else {
      ArrayList<GraphInterval> intervalList = GraphInterval.getIntervalList(dateRange, interval, dateFormat, false);
      dateRanges = intervalList.toArray(new GraphInterval[intervalList.size()]);
    }

    return dateRanges;
  }

  /**
   * Returns 0 for a null array and -1 when no interval holds the date. If intervals overlap, the
   * first match wins.
   */
  public static int getColumnIndex(GraphInterval[] dateRanges, int dateInt) {
    if (dateRanges == null) {
      return 0;
    }

    for (int index = 0; index < dateRanges.length; index++) {
      if (dateRanges[index].contains(dateInt)) {
        return index;
      }
    }

    return -1;
  }

}
