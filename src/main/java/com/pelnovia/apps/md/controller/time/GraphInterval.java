package com.pelnovia.apps.md.controller.time;

import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.util.CustomDateFormat;
import com.pelnovia.apps.md.controller.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * GraphInterval represents one interval of time.
 *
 */
public class GraphInterval extends DateRange {
  private final CustomDateFormat _dateFormat;
  private final boolean _useShortFormat;

  /**
   * Constructor.
   *
   * @param startDate start date for interval
   * @param endDate end date for interval
   */
  public GraphInterval(CustomDateFormat dateFormat, boolean useShortFormat,int startDate, int endDate) {
    super(startDate, endDate);
    _dateFormat = dateFormat;
    _useShortFormat = useShortFormat;
  }

  /**
   * The date is an int in yyyymmdd form.
   */
  public boolean contains(int date) {
    return super.containsInt(date);
  }

  /**
   * Generate the text label for this interval.
   *
   * @return String
   */
  public String toString() {
    if(_useShortFormat) {
      // The short format labels the interval by its end date alone.
      return _dateFormat.format(this.getEndDateInt());
    } else {
      return this.format(_dateFormat);
    }
  }

  /**
   * Generate the title for this interval.  A full year returns the year, a full quarter
   * returns "Qn YYYY" and a full month returns the format MMM yyyy.
   *
   * @param locale locale to use for date format
   *
   * @return String
   */
  public String toTitleString(Locale locale) {
    int seedDate = this.getStartDateInt();
    // The start date is in yyyymmdd form. For example, 20240415 gives year 2024 and month 4.
    int year = seedDate / 10000;
    int month = (seedDate / 100) % 100;

    // The range is tested against year, then quarter, then month, widest first. A full year also
    // holds full quarters and months, so it must win.
    if(new DateRange(Util.firstDayInYear(seedDate), Util.lastDayInYear(seedDate)).equals(this)) {
      return String.valueOf(year);
    } else if(new DateRange(Util.firstDayInQuarter(seedDate), Util.lastDayInQuarter(seedDate)).equals(this)) {
      // Months 4 to 6 give quarter 2, because (4-1)/3+1 is 2.
      int quarter = ((month - 1) / 3) + 1;
      return String.valueOf("Q" + quarter + " " + year);
    } else if(new DateRange(Util.firstDayInMonth(seedDate), Util.lastDayInMonth(seedDate)).equals(this)) {
      DateFormat format = new SimpleDateFormat("MMM yyyy", locale);
      return format.format(Util.convertIntDateToLong(seedDate));
    } else {
      return this.toString();
    }
  }


  /**
   * Return a list of time intervals.
   *
   * @param dateRange range to use to build the list of intervals
   * @param groupBy grouping method
   * @return ArrayList of GraphInterval objects
   */
  public static ArrayList<GraphInterval> getIntervalList(DateRange dateRange, TimeInterval groupBy, CustomDateFormat dateFormat, boolean useShortFormat) {
    ArrayList<GraphInterval> intervalList = new ArrayList<GraphInterval>();

    TimeIntervalUtil timeUtil = new TimeIntervalUtil();

    // Both ends are widened to whole interval bounds so the loop steps on aligned boundaries.
    int firstIntervalStart = timeUtil.getIntervalStart(dateRange.getStartDateInt(), groupBy);
    int endDate = timeUtil.getIntervalEnd(dateRange.getEndDateInt(), groupBy);

    int tmpDate = firstIntervalStart;
    do {
      GraphInterval currInterval = nextInterval(dateFormat,useShortFormat,groupBy, tmpDate, endDate);
      boolean firstInterval = (tmpDate == firstIntervalStart);

      tmpDate = Util.incrementDate(currInterval.getEndDateInt(), 0, 0, 1);
      // The loop always makes at least one interval, even when the range lies inside a single
      // period. If the first interval is also the last, only the start is clipped.
      boolean lastInterval = (tmpDate > endDate);

      // The first and last intervals are clipped back to the requested range, so partial periods
      // at the edges keep the caller's dates.
      if(firstInterval) {
        intervalList.add(new GraphInterval(dateFormat, useShortFormat, dateRange.getStartDateInt(), currInterval.getEndDateInt()));
      } else if (lastInterval) {
        intervalList.add(new GraphInterval(dateFormat, useShortFormat, currInterval.getStartDateInt(), dateRange.getEndDateInt()));
      } else {
        intervalList.add(currInterval);
      }
    } while(tmpDate <= endDate);


    return intervalList;
  }

  /**
   * Generate the next interval.
   * @param startDate start date for the interval
   * @param intervalType interval type
   * @param endDate end date of the range
   * @return the interval starting at startDate, ending no later than endDate
   */
  private static GraphInterval nextInterval(CustomDateFormat dateFormat,boolean isShort,TimeInterval intervalType, int startDate, int endDate) {

    switch(intervalType) {
      case DAY:
        // A day interval starts and ends on the same date.
        return new GraphInterval(dateFormat, isShort, startDate, Math.min(endDate, startDate));
      case WEEK:
        return new GraphInterval(dateFormat, isShort, startDate, Math.min(endDate, Util.incrementDate(startDate, 0, 0, 6)));
      case FISCAL_YEAR: case YEAR:
        // Adding one year, then minus one day, gives an inclusive end. For example, 20240101 gives
        // 20241231. Fiscal types rely on startDate already being aligned by getIntervalStart.
        return new GraphInterval(dateFormat, isShort, startDate, Math.min(endDate, Util.incrementDate(startDate, 1, 0, -1)));
      case FISCAL_QUARTER: case QUARTER:
        return new GraphInterval(dateFormat, isShort, startDate, Math.min(endDate, Util.incrementDate(startDate, 0, 3, -1)));
      case MONTH:
        return new GraphInterval(dateFormat, isShort, startDate, Math.min(endDate, Util.incrementDate(startDate, 0, 1, -1)));
      default:
        // return an interval for the whole range
        return new GraphInterval(dateFormat, isShort, startDate, endDate);
    }
  }
}
