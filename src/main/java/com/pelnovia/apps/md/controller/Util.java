/*
 * Static helpers, mostly for calendar dates, many of them working on int dates of the form
 * yyyymmdd such as 20021231. Most date methods share the single static Calendar cal and lock on it
 * for the whole calculation, so one caller's set and add steps are not mixed with another's. The
 * int-date methods set cal to noon of the day with setCalendarDate, move it with set or add, then
 * read it back with convertCalToInt. getStrippedDateInt keeps today's int date in the statics
 * lastTodayCheck and today. The rest covers locale comparison, file copy and move, a quicksort on
 * Vector, and a search for a rate that reproduces a rounded product.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/** This class is full of little utility functions, mostly for dates.
 */
public
class Util
{

  /**
   * Time in milliseconds of the last refresh of today; starting at 0 makes the first
   * getStrippedDateInt call compute it.
   */
  static long lastTodayCheck = 0L;
  static int  today = 0;

  public Util()
  {
  }


  /** returns whether or not the two are from the same locale */
  public static final boolean isSameLocale(Locale loc1, Locale loc2)
  {
    // Two null locales count as the same; exactly one null counts as different.
    if ((loc1 == null) && (loc2 != null))
      return false;
    if ((loc1 != null) && (loc2 == null))
      return false;
    if ((loc1 == null) && (loc2 == null))
      return true;
    // Only country and language are compared, so locales that differ only in variant are treated
    // as the same.
    return(
      (loc1.getCountry().equals(loc2.getCountry())) &&
      (loc1.getLanguage().equals(loc2.getLanguage())));
  }

  /** copies one file to another */
  public static void copyFile(File fromFile, File toFile)
    throws IOException
  {
    // Any IOException from IOUtils.copyFile passes straight to the caller.
    IOUtils.copyFile(fromFile, toFile);
  }

  // test only - don't call this
  public static void main(String argv[]) throws Exception
  {
    // argv[0] is value2 and argv[1] a rate; value1 is derived as round(value2/rate), and the
    // printed result line recomputes round(value1 * rate) with the original rate.
    long value2       = Long.parseLong(argv[0]);
    double rate       = Double.parseDouble(argv[1]);
    long  value1      = Math.round(value2/rate);
    double adjustedRate = Util.getAdjustedRate(value1, value2, rate);

    System.err.println(" adjusted rate: "+ adjustedRate);
    System.err.println("          rate: "+ rate);
    System.err.println("        value1: "+ value1);
    System.err.println("        value2: "+ value2);
    System.err.println("        result: "+ (Math.round(value1 * rate)));
  }
  public static final double getAdjustedRate(long value1, long value2)
  {
    // Starts the search at value2/value1; a zero value1 never reaches that rate, because the
    // three-argument form returns 1.0 first.
    return getAdjustedRate(value1, value2, ((double)(value2))/value1);
  }
  public static final double getAdjustedRate(
    long value1, long value2, double startRate)
  {
    // special case...
    if ((value2 == 0) || (value1 == 0))
      return 1.0D;
    // tmpValue2 is a moving target that drifts one unit per step toward the side value2 lies on;
    // the rate then moves halfway toward tmpValue2/value1.
    long tmpValue2 = value2;
    double rate = startRate;
    long deducedValue2 = Math.round(value1 * rate);
    int num = 0;
    // Stops on an exact match or after 100 steps, returning the last rate even if it still misses;
    // e.g. value1=3, value2=10, startRate=3.0 gives round(9.0)=9, so tmpValue2 becomes 11, rate
    // becomes 3.0+(3.6667-3.0)/2=3.3333, and round(10.0)=10 ends the loop.
    while ((deducedValue2 != value2) && (num < 100)){
      if (deducedValue2 < value2)
        tmpValue2++;
      else
        tmpValue2--;
      double prevRate   = rate;
      double newRate    = ((double)tmpValue2) / value1;
      rate         += (newRate - prevRate)/2.0D;
      deducedValue2 = Math.round(value1 * rate);
      num++;
    }
    return rate;
  }





  /** a comparator that compares the string values of objects */
  public static class Comparator
  {
    /**
     * Orders by String.valueOf forms, so a null element sorts as the text "null"; this class is
     * not java.util.Comparator.
     */
    int compare(Object o1, Object o2) {
      return String.valueOf(o1).compareTo(String.valueOf(o2));
    }
  }

  /** sort a vector using the given comparator... */
  public static final void sortVector(
    Vector v, Comparator comp)
  {
    // An empty vector gives last = -1, so the sort does nothing.
    quicksortVector(v, 0, v.size() - 1, comp);
  }
  private static final void quicksortVector(
    Vector v, int first, int last, Comparator comp)
  {
    if (first < last) {
      // Hoare-style split: every element before piv_index compares no greater than the pivot and
      // every one from piv_index on no smaller, so the two halves are sorted separately.
      int piv_index = partitionVector(
        v, first, last, comp);
      //quicksort applied to the first part of list
      quicksortVector(v, first, piv_index - 1, comp);
      //quicksort applied to the second part of list
      quicksortVector(v, piv_index, last, comp);
    }
  }
  private static final int partitionVector(
    Vector v, int first, int last, Comparator comp)
  {
    // pivot value is in the middle of the list
    Object pivot = v.elementAt((first + last) / 2);
    // The pivot value itself stops both inner scans, so neither runs past the range on its first
    // pass.
    while (first <= last) {
      while (comp.compare(v.elementAt(first), pivot) < 0)
        first++;
      while (comp.compare(v.elementAt(last), pivot) > 0)
        last--;
      if (first <= last) {
        Object temp = v.elementAt(first);
        v.setElementAt(v.elementAt(last), first);
        v.setElementAt(temp, last);
        first++; last--;
     }
    }
    // After first and last cross, first is the start of the upper part.
    return first;   //  index of splits
  }


  /**
   * Clamps val into [min, max]; e.g. minmax(0, 15, 10) returns 10, and when min > max the min
   * check wins for values below min.
   */
  public static final int minmax(int min, int val, int max)
  {
    if (val < min)
      return min;
    if (val > max)
      return max;
    return val;
  }

  /** sets the calendar to an int date such as 20021231, at noon
   */
  public static final void setCalendarDate(Calendar c, int date)
  {
    // Clearing first drops milliseconds and other fields left from an earlier use of the calendar;
    // the month is 0-based, so 20021231 becomes year 2002, month 11, day 31, 12:00:00.
    c.clear();
    c.set(
      date / 10000,
      ((date / 100) % 100) - 1,
      date % 100,
      12, 0, 0);
  }

  /** creates an int date object */
  public static final int convertDateToInt(Date longDt)
  {
    synchronized(cal){
      cal.setTime(longDt);
      // Calendar months are 0-based, hence +1; 31 Dec 2002 gives 2002*10000 + 12*100 + 31 =
      // 20021231.
      return (cal.get(cal.YEAR) * 10000) +
        ((cal.get(cal.MONTH) + 1) * 100) +
        cal.get(cal.DATE);
    }
  }

  /** creates an int date object */
  public static final int convertLongDateToInt(long longDt)
  {
    // if date is big enough to already be an int date, then return that.
    if ((longDt > 19000101L) && (longDt < 30000101L))
      return (int) longDt;
    // Values outside the int-date range above are taken as milliseconds since the epoch.
    synchronized(cal){
      cal.setTime(new Date(longDt));
      return (cal.get(cal.YEAR) * 10000) +
        ((cal.get(cal.MONTH) + 1) * 100) +
        cal.get(cal.DATE);
    }
  }

  /** creates an int date object */
  public static final int convertCalToInt(Calendar c)
  {
    // Reads the caller's own calendar, so no lock on cal is taken.
    return (c.get(c.YEAR) * 10000) +
      ((c.get(c.MONTH) + 1) * 100) +
      c.get(c.DATE);
  }

  public static final Date convertIntDateToLong(int intDt)
  {
    synchronized(cal){
      cal.clear();
      cal.set(intDt / 10000,
        ((intDt / 100) % 100) - 1,
        intDt % 100,
        12, 0, 0);
      // Returns noon of that day in the calendar's default time zone.
      return cal.getTime();
    }
  }

  public static final long getStrippedDate()
  {
    return stripTimeFromDate(System.currentTimeMillis());
  }

  public static final int getStrippedDateInt()
  {
    // Recomputes at most once per 30000 ms, so just after midnight the previous day can be
    // returned for up to 30 seconds.
    if (lastTodayCheck + 30000L < System.currentTimeMillis()) {
      today = convertDateToInt(new Date());
      lastTodayCheck = System.currentTimeMillis();
    }
    return today;
  }

  /** returns today's date with the time set to noon.
   */
  @Deprecated
  public static final Date getStrippedDateObj()
  {
    return stripTimeFromDate(
      new Date(System.currentTimeMillis()));
  }

  /** returns a long date with the time set to noon.
   */
  public static final long stripTimeFromDate(long date)
  {
    // The long form goes through the Date form and so shares its lock and noon rule.
    return stripTimeFromDate(new Date(date)).getTime();
  }
  public static final Date stripTimeFromDate(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      stripTimeFromCal(cal);
      return cal.getTime();
    }
  }
  public static final void stripTimeFromCal(Calendar c)
  {
    // Noon rather than midnight keeps the value inside the same day when it is later shifted by an
    // hour.
    c.set(c.HOUR_OF_DAY, 12);
    c.set(c.MINUTE, 0);
    c.set(c.SECOND, 0);
    c.set(c.MILLISECOND, 0);
  }
  /** sets the calendar object to the beginning of the month that the object currently
   * points to
   */
  public static final void setToBeginningOfMonth(Calendar c) {
    // Uses each field's actual minimum, giving day 1 at 00:00:00.000; the caller's calendar is
    // changed in place.
    c.set(c.DATE, c.getActualMinimum(c.DATE));
    c.set(c.HOUR_OF_DAY, c.getActualMinimum(c.HOUR_OF_DAY));
    c.set(c.MINUTE, c.getActualMinimum(c.MINUTE));
    c.set(c.SECOND, c.getActualMinimum(c.SECOND));
    c.set(c.MILLISECOND, c.getActualMinimum(c.MILLISECOND));
  }

  /** sets the calender object to the last day of the month that the object currently
   * points to. */
  public static final void setToEndOfMonth(Calendar c) {
    // getActualMaximum of DATE depends on the month, e.g. 29 for February 2024, with time
    // 23:59:59.999.
    c.set(c.DATE, c.getActualMaximum(c.DATE));
    c.set(c.HOUR_OF_DAY, c.getActualMaximum(c.HOUR_OF_DAY));
    c.set(c.MINUTE, c.getActualMaximum(c.MINUTE));
    c.set(c.SECOND, c.getActualMaximum(c.SECOND));
    c.set(c.MILLISECOND, c.getActualMaximum(c.MILLISECOND));
  }

  /** returns a long date with zeros in all of the time fields and 23:59
   * for the time.
   */
  public static final Date lastMinuteInDay(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      cal.set(cal.HOUR_OF_DAY, 23);
      cal.set(cal.MINUTE, 59);
      // Seconds and milliseconds are zeroed, so the result is 23:59:00.000, not the day's last
      // instant.
      cal.set(cal.SECOND, 0);
      cal.set(cal.MILLISECOND, 0);
      return cal.getTime();
    }
  }
  /** returns a long date with zeros in all of the time fields and 23:59
   * for the time.
   */
  public static final long lastMinuteInDay(long date)
  {
    return lastMinuteInDay(new Date(date)).getTime();
  }

  /** returns the date with the hour set to 0 and the minute set to 1.
   */
  public static final Date firstMinuteInDay(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      // Seconds and milliseconds keep the input date's values.
      cal.set(cal.HOUR_OF_DAY, 0);
      cal.set(cal.MINUTE, 1);
      return cal.getTime();
    }
  }
  /** returns the date with the hour set to 0 and the minute set to 1.
   */
  public static final long firstMinuteInDay(long date)
  {
    return firstMinuteInDay(new Date(date)).getTime();
  }

  /** returns the date one day later.
   */
  public static final Date incrementDate(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      // add rolls over month and year ends, e.g. 31 December moves to 1 January.
      cal.add(cal.DATE, 1);
      return cal.getTime();
    }
  }
  public static final int incrementDate(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      cal.add(cal.DATE, 1);
      return convertCalToInt(cal);
    }
  }
  public static final int getDate(int year, int month, int day)
  {
    // No calendar check is made: getDate(2024, 2, 30) gives 20240230, and each part is cut with a
    // modulus.
    return (year % 10000)*10000 + (month % 100)*100 + (day % 100);
  }
  public static final int incrementDate(int date, int numYears, int numMonths, int numDays)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      // Order matters: year, then month, then day; 20240131 with one month and one day first
      // clamps to 20240229, then becomes 20240301.
      cal.add(cal.YEAR, numYears);
      cal.add(cal.MONTH, numMonths);
      cal.add(cal.DATE, numDays);
      return convertCalToInt(cal);
    }
  }
  public static final int calculateDaysBetween(int beginDate, int endDate)
  {
    synchronized(cal){
      setCalendarDate(cal, beginDate);
      long startDt = cal.getTime().getTime();
      setCalendarDate(cal, endDate);
      long endDt = cal.getTime().getTime();
      // Both dates are at noon, so days of 23 or 25 hours still round to whole days; the result is
      // negative when endDate is earlier.
      return Math.round((endDt - startDt)/86400000.0F);
    }
  }
  public static final int calculateDaysInMonth(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      // Counts up from the current day until the month changes, which overshoots by one; e.g.
      // 20240228 counts 29 and 30, stopping on March 1, then returns 29.
      int daysInMonth = cal.get(cal.DATE);
      int thisMonth   = cal.get(cal.MONTH);
      do {
        daysInMonth++;
        cal.add(cal.DATE, 1);
      } while (cal.get(cal.MONTH) == thisMonth);
      return --daysInMonth;
    }
  }
  public static final int calculateDaysInYear(int date)
  {
    int yearStart;
    int nextYearStart;
    synchronized(cal){
      setCalendarDate(cal, date);
      // The days between 1 January and the next 1 January give 365 or 366.
      cal.set(cal.DAY_OF_YEAR, 1);
      yearStart = convertCalToInt(cal);
      cal.add(cal.YEAR, 1);
      nextYearStart = convertCalToInt(cal);
    }
    return calculateDaysBetween(yearStart, nextYearStart);
  }
  public static final float monthsInPeriod(int start, int end)
  {
    // Whole months are counted by stepping start until it passes end, then stepping back one, with
    // the leftover days added as a fraction of the month that starts there; e.g. 20240115 to
    // 20240301 gives 1 + 15/29, about 1.517.
    float result = 0;
    synchronized(cal){
      setCalendarDate(cal, start);
      do {
        cal.add(cal.MONTH, 1);
        start = convertCalToInt(cal);
        result += 1.0F;
      } while (start <= end);
      result -= 1.0F;
      cal.add(cal.MONTH, -1);
      start = convertCalToInt(cal);
    }
    // These calls run after the lock is released and take it again themselves.
    result +=  ((float) calculateDaysBetween(start, end)) /
      ((float)  calculateDaysInMonth(start));
    return result;
  }
  public static final float yearsInPeriod(int start, int end)
  {
    float result = 0;
    synchronized(cal){
      setCalendarDate(cal, start);
      do {
        cal.add(cal.YEAR, 1);
        start = convertCalToInt(cal);
        result += 1.0F;
      } while (start <= end);
      result -= 1.0F;
      cal.add(cal.YEAR, -1);
      start = convertCalToInt(cal);
    }
    // Whole years first, then the remaining months as a fraction of twelve.
    result += (monthsInPeriod(start, end)/12.0f);
    return result;
  }

  public static final long incrementDate(long date)
  {
    return incrementDate(new Date(date)).getTime();
  }
  public static final Date decrementDate(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      cal.add(cal.DATE, -1);
      return cal.getTime();
    }
  }

  public static Date decrementMonth(Date date) {
    synchronized(cal){
      cal.setTime(date);
      cal.add(cal.MONTH, -1);
      return cal.getTime();
    }
  }

  public static Date incrementMonth(Date date) {
    synchronized(cal){
      cal.setTime(date);
      cal.add(cal.MONTH, +1);
      return cal.getTime();
    }
  }

  public static final long decrementDate(long date)
  {
    return decrementDate(new Date(date)).getTime();
  }
  public static final Date incrementYear(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      cal.add(cal.YEAR, 1);
      return cal.getTime();
    }
  }
  public static final int incrementYear(int date)
  {
      return incrementDate(date, 1, 0, 0);
  }
  public static final Date decrementYear(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      cal.add(cal.YEAR, -1);
      return cal.getTime();
    }
  }
  public static final int decrementYear(int date)
  {
      return incrementDate(date, -1, 0, 0);
  }
  public static final Date firstDayInQuarter(Date date)
  {
    synchronized(cal){
      // The lock is reentrant, so the nested firstDayInMonth call inside it is allowed; months are
      // 0-based, so quarters start at indices 0, 3, 6 and 9, and the input's time of day is kept.
      cal.setTime(firstDayInMonth(date));
      while ((cal.get(cal.MONTH) % 3) != 0) {
        cal.add(cal.MONTH, -1);
      }
      return cal.getTime();
    }
  }
  public static final int firstDayInQuarter(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      cal.set(cal.DATE, 1);
      while ((cal.get(cal.MONTH) % 3) != 0) {
        cal.add(cal.MONTH, -1);
      }
      return convertCalToInt(cal);
    }
  }
  public static final Date lastDayInQuarter(Date date)
  {
    synchronized(cal){
      cal.setTime(firstDayInMonth(date));
      // Index 2 mod 3 marks March, June, September and December.
      while ((cal.get(cal.MONTH) % 3) != 2) {
        cal.add(cal.MONTH, 1);
      }
      return lastDayInMonth(cal.getTime());
    }
  }
  public static final int lastDayInQuarter(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      cal.set(cal.DATE, 1);
      while ((cal.get(cal.MONTH) % 3) != 2) {
        cal.add(cal.MONTH, 1);
      }
      int tmpDate = convertCalToInt(cal);
      // lastDayInMonth reuses cal under the same reentrant lock, so tmpDate is read out first.
      return lastDayInMonth(tmpDate);
    }
  }
  public static final Date firstDayInMonth(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      cal.set(cal.DATE, 1);
      return cal.getTime();
    }
  }
  public static final int firstDayInMonth(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      cal.set(cal.DATE, 1);
      return convertCalToInt(cal);
    }
  }
  public static final Date lastDayInMonth(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      int days = cal.getActualMaximum(cal.DAY_OF_MONTH);
      cal.set(cal.DATE, days);
      return cal.getTime();
    }
  }
  public static final int lastDayInMonth(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      // Moving to day 1 before adding the month keeps 31st-of-month dates from clamping; 20240115
      // becomes 20240101, 20240201, then 20240131.
      cal.set(cal.DATE, 1);
      cal.add(cal.MONTH, 1);
      cal.add(cal.DATE, -1);
      return convertCalToInt(cal);
    }
  }
  public static final Date firstDayInYear(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      cal.set(cal.DAY_OF_YEAR, 1);
      return cal.getTime();
    }
  }
  public static final int firstDayInYear(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      cal.set(cal.DAY_OF_YEAR, 1);
      return convertCalToInt(cal);
    }
  }

  /** returns the first day of the calendar year containing the given date
   */
  public static final int firstDayInFiscalYear(int date)
  {
    // Returns 1 January of the year that date falls in.
    synchronized(cal){
      Main.mainObj.getPreferences();
      int currentDayOfYear = date % 10000;
        setCalendarDate(cal, date);
        cal.set(cal.DAY_OF_YEAR, 1);
      return convertCalToInt(cal);
    }
  }

  public static final Date lastDayInYear(Date date)
  {
    synchronized(cal){
      cal.setTime(date);
      int year = cal.get(cal.YEAR);
      // Jumps to the shortest possible year length, then steps one day at a time, keeping the last
      // date still in the same year; the time of day is kept.
      cal.set(cal.DAY_OF_YEAR, cal.getLeastMaximum(cal.DAY_OF_YEAR));
      Date tmpDate = cal.getTime();
      while (cal.get(cal.YEAR) == year) {
        tmpDate = cal.getTime();
        cal.add(cal.DATE, 1);
      }
      return tmpDate;
    }
  }
  public static final int lastDayInYear(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      // 1 January plus one year minus one day gives 31 December of the same year.
      cal.set(cal.DAY_OF_YEAR, 1);
      cal.add(cal.YEAR, 1);
      cal.add(cal.DATE, -1);
      return convertCalToInt(cal);
    }
  }

  /**
   * The one calendar shared by the locking methods, in the default zone and locale; it is declared
   * before the two fields below, so it is set up before they read it.
   */
  private static final Calendar cal = Calendar.getInstance();
  /**
   * Calendar's minimum and maximum DAY_OF_WEEK are SUNDAY and SATURDAY, so weeks run Sunday to
   * Saturday whatever the locale's first day of week.
   */
  static private final int minDayOfWeek =
    cal.getMinimum(cal.DAY_OF_WEEK);
  static private final int maxDayOfWeek =
    cal.getMaximum(cal.DAY_OF_WEEK);

  public static final int firstDayInWeek(int date)
  {
    synchronized(cal){
      setCalendarDate(cal, date);
      // Steps back at most six days to reach Sunday.
      while (cal.get(cal.DAY_OF_WEEK) != Util.minDayOfWeek) {
        cal.add(cal.DATE, -1);
      }
      return convertCalToInt(cal);
    }
  }
  public static int lastDayInWeek(int date) {
    synchronized(cal){
      setCalendarDate(cal, date);
      while (cal.get(cal.DAY_OF_WEEK) != Util.maxDayOfWeek) {
        cal.add(cal.DATE, 1);
      }
      return convertCalToInt(cal);
    }
  }


  /** turns a 0.0D rate into 0.00001 */
  public static double safeRate(double rate)
  {
    // Since -0.0 == 0.0 in Java, negative zero is replaced too.
    return ((rate == 0.0D) ? 0.00001D : rate);
  }
  
  public static boolean dateIsAfterCurrentMonth(Date date) {
	  int intDate = Util.convertDateToInt(date);
	  // A fresh calendar at the current time, moved to the end of this month, so any date in a
	  // later month compares greater.
	  Calendar c = Calendar.getInstance();
	  Util.setToEndOfMonth(c);
	  int calDate = Util.convertCalToInt(c);
	  return intDate > calDate;
  }
  
  public static void renameAtomicallyWithNIO( File oldFilePath, File destFilePath ) throws IOException {
    // With ATOMIC_MOVE the move fails with AtomicMoveNotSupportedException when the file system
    // cannot do it atomically, e.g. across file stores.
    Files.move( oldFilePath.toPath(), destFilePath.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
  }

}
