package com.zaltaria.util

import java.util.Calendar
import java.util.Date

object DateUtil {
    /**
     * Shared mutable calendar; anything set on it only holds while its monitor is held, since any
     * other caller may overwrite it.
     */
    @JvmStatic
    private val cal = Calendar.getInstance() // keep a calendar instance around so that we don't have to construct a new one for these utility methods
    /**
     * The minimum and maximum of DAY_OF_WEEK are Calendar.SUNDAY (1) and Calendar.SATURDAY (7),
     * whatever the locale's first day of week.
     */
    @JvmStatic
    private val minDayOfWeek = cal.getMinimum(Calendar.DAY_OF_WEEK)
    @JvmStatic
    private val maxDayOfWeek = cal.getMaximum(Calendar.DAY_OF_WEEK)

    // variables used to determine the strippedDate optimization (determined in the getStrippedDate method)
    var today: Int = 0

    /**
     * today's date, determined in this method will only be calculated every 30 seconds
     */
    @JvmStatic
    fun getStrippedDateInt(): Int {
            // Today's yyyymmdd is recomputed at most once every 30 seconds, so just after midnight
            // the previous day can be returned for up to 30 seconds. lastTodayCheck starts at 0,
            // so the first read always computes, and setting it back to 0 forces a refresh.
            if (lastTodayCheck + 30000 < System.currentTimeMillis()) {
                today = DateUtil.convertDateToInt(Date())
                lastTodayCheck = System.currentTimeMillis()
            }

            return today
    }

    // used by the fiscal date variants
    @JvmStatic
    var fiscalYearStartMMDD = 101

    /**
     * gets the milliseconds associated with the current day,
     * it does this by setting the hour to 12 and resetting the minutes, seconds and millis
     * to zero
     */
    @JvmStatic
    val strippedDate: Long
        get() = DateUtil.stripTimeFromDate(System.currentTimeMillis())

    // variables used to determine the strippedDateInt
    var lastTodayCheck: Long = 0

    /**
     * get a date object associated with the current day, with the time stripped
     */
    @JvmStatic
    @Deprecated("use getStrippedDateInt() instead")
    val strippedDateObj: Date
        get() = DateUtil.stripTimeFromDate(Date(System.currentTimeMillis()))

    /**
     * gets the milliseconds associated with the beginning of the day of the provided date,
     * it does this by setting the hour to 12 and resetting the minutes, seconds and millis
     * to zero
     */
    @JvmStatic
    fun stripTimeFromDate(date: Long): Long {
        return DateUtil.stripTimeFromDate(Date(date)).time
    }

    /**
     * gets a date object associated with the beginning of the day for the provided date,
     * it does this by setting the hour to 12 and resetting the minutes, seconds and millis
     * to zero
     */
    @JvmStatic
    fun stripTimeFromDate(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            stripTimeFromCal(cal)
            return cal.time
        }
    }

    /**
     * strips the time off of a calendar instance...
     */
    @JvmStatic
    fun stripTimeFromCal(c: Calendar) {
        // Noon rather than midnight keeps the result on the same calendar day when a DST change
        // moves the clock by an hour.
        c.set(Calendar.HOUR_OF_DAY, 12)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
    }

    @JvmStatic
    fun setToBeginningOfMonth(c: Calendar) {
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH))
        c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY))
        c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE))
        c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND))
        c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND))
    }

    @JvmStatic
    fun setToEndOfMonth(c: Calendar) {
        // The day comes from the current month's actual maximum before other fields change, so it
        // is 28, 29, 30 or 31 to match that month.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH))
        c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY))
        c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE))
        c.set(Calendar.SECOND, c.getActualMaximum(Calendar.SECOND))
        c.set(Calendar.MILLISECOND, c.getActualMaximum(Calendar.MILLISECOND))
    }

    /**
     * compares the provided date against the last day of the current month;
     * returns true when the date lies after it
     */
    @JvmStatic
    fun dateIsAfterCurrentMonth(date: Date?): Boolean {
        // Both sides are yyyymmdd ints, so only the calendar date counts.
        val intDate = DateUtil.convertDateToInt(date)
        val c = Calendar.getInstance()
        DateUtil.setToEndOfMonth(c)
        val calDate = DateUtil.convertCalToInt(c)
        return intDate > calDate
    }

    /**
     * returns a date that is the last minute in the day
     */
    @JvmStatic
    fun lastMinuteInDay(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.set(Calendar.HOUR_OF_DAY, 23)
            cal.set(Calendar.MINUTE, 59)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.time
        }
    }

    /**
     * returns a date that is the last minute in the day
     */
    @JvmStatic
    fun lastMinuteInDay(date: Long): Long {
        return DateUtil.lastMinuteInDay(Date(date)).time
    }

    /**
     * returns a date that is the first minute in the day
     */
    @JvmStatic
    fun firstMinuteInDay(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 1)
            return cal.time
        }
    }

    /**
     * returns a date that is the first minute in the day
     */
    @JvmStatic
    fun firstMinuteInDay(date: Long): Long {
        return DateUtil.firstMinuteInDay(Date(date)).time
    }

    /**
     * returns a date that is the whole number of days incremented from the provided date
     */
    @JvmStatic
    fun incrementDate(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            // important that we use a DATE field here, otherwise against odd TimeZone's (e.g. Asia/Kabul)
            // where there is not 1-to-1 correspondence between the day and millis, we can get unwanted results.
            cal.add(Calendar.DATE, 1)
            return cal.time
        }
    }


    /**
     * returns a date that is the whole number of days incremented from the provided date
     */
    @JvmStatic
    fun incrementDate(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date) // note: the date is assumed to be a stripped date
            // important that we use a DATE field here, otherwise against odd TimeZone's
            // (e.g. Asia/Kabul) where there is not 1-to-1 correspondence between the day and millis, we
            // can get unwanted results.
            cal.add(Calendar.DATE, 1)
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * returns a int date in the form of yyyymmdd, the year input and month input
     * will be parsed to fit the required number of digits.
     */
    @JvmStatic
    fun getDate(year: Int, month: Int, day: Int): Int {
        val y = year % 10000
        val m = month % 100
        val d = day % 100
        // Each part is cut by modulo rather than checked: getDate(2024, 3, 5) is 20240305, and
        // getDate(12024, 3, 5) gives the same.
        return y * 10000 + m * 100 + d
    }


    /**
     * increments a date, just as incrementDate(int) except the increments are provided to this function.
     * you can use negative numbers to decrement and the change isn't limited to a single increment
     * unit
     */
    @JvmStatic
    fun incrementDate(
        date: Int,
        numYears: Int,
        numMonths: Int,
        numDays: Int
    ): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date) // note: the date is assumed to be a stripped date
            // important that we use a DATE field here, otherwise against odd TimeZone's (e.g. Asia/Kabul)
            // where there is not 1-to-1 correspondence between the day and millis, we can get unwanted results.
            cal.add(Calendar.YEAR, numYears)
            // Order is years, then months, then days. Each add clamps to the month's length before
            // the next one runs, so the order changes results. Example: 20240131 with one month
            // and minus one day gives 20240229 and then 20240228, while applying the day first
            // would give 20240130 and then 20240229.
            cal.add(Calendar.MONTH, numMonths)
            cal.add(Calendar.DATE, numDays)
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * calculates the number of days between two dates. note that this may not return
     * expected results for dates across Timezone/daylight savings
     * adjustments.
     */
    @JvmStatic
    fun calculateDaysBetween(beginDate: Int, endDate: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, beginDate)
            val startDt = cal.time.time
            DateUtil.setCalendarDate(cal, endDate)
            val endDt = cal.time.time
            // Both ends are set to noon, so a 23 or 25 hour day across a DST change still rounds
            // to one day: 23 / 24 = 0.958 rounds to 1.
            return Math.round((endDt - startDt) / MILLIS_PER_DAY.toFloat())
        }
    }

    /**
     * Returns the number of days in the provided year/month
     */
    @JvmStatic
    fun calculateDaysInMonth(date: Int): Int {
        var daysInMonth = 0
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            daysInMonth = cal[Calendar.DAY_OF_MONTH]
            val thisMonth = cal[Calendar.MONTH]
            do {
                // The walk starts from the given day, not the 1st, so the count is that day plus
                // the steps until the month changes, minus the one step that left it. Example:
                // 20240430 starts at 30, steps once into May and ends at 30.
                daysInMonth++
                cal.add(Calendar.DATE, 1)
            } while (cal[Calendar.MONTH] == thisMonth)
            daysInMonth--
        }
        return daysInMonth
    }

    /**
     * Returns the number of days in the provided year
     */
    @JvmStatic
    fun calculateDaysInYear(date: Int): Int {
        var yearStart = 0
        var nextYearStart = 0
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            cal[Calendar.DAY_OF_YEAR] = 1
            yearStart = DateUtil.convertCalToInt(cal)
            cal.add(Calendar.YEAR, 1)
            nextYearStart = DateUtil.convertCalToInt(cal)
        }
        // Runs from January 1 to the next January 1, so the result is 365 or 366.
        return calculateDaysBetween(yearStart, nextYearStart)
    }

    /**
     * Returns the number of months (and fraction) in the specified days
     */
    @JvmStatic
    fun monthsInPeriod(start: Int, end: Int): Float {
        var result = 0f
        var start = start
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, start)
            // Steps whole months forward from start until the anchor passes end, then backs off
            // one step. That leaves result as the count of whole months and start as the last
            // anchor not after end. The additions accumulate on the same calendar, so a clamped
            // day stays clamped: 20240131 steps to 20240229 and then to 20240329. The remaining
            // days are divided by the length of the anchor's month. Example: 20240115 to 20240301
            // gives one whole month (anchor 20240215) plus 15 / 29, about 1.517. When end is
            // before start, the whole part is 0 and the fraction is negative.
            do {
                cal.add(Calendar.MONTH, 1)
                start = DateUtil.convertCalToInt(cal)
                result++
            } while (start <= end)
            result--
            cal.add(Calendar.MONTH, -1)
            start = DateUtil.convertCalToInt(cal)
        }
        var f: Float = calculateDaysBetween(start, end).toFloat()
        f /= calculateDaysInMonth(start)
        result += f
        return result
    }

    /**
     * Returns the number of years (and fraction) in the specified days
     */
    @JvmStatic
    fun yearsInPeriod(start: Int, end: Int): Float {
        var result = 0f
        var start = start
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, start)
            // Same stepping as monthsInPeriod but by years; the remainder after the last yearly
            // anchor goes through monthsInPeriod and is divided by 12. Example: 20200301 to
            // 20230415 gives 3 whole years plus (1 + 14 / 30) / 12, about 3.122.
            do {
                cal.add(Calendar.YEAR, 1)
                start = DateUtil.convertCalToInt(cal)
                result++
            } while (start <= end)
            result--
            cal.add(Calendar.YEAR, -1)
            start = DateUtil.convertCalToInt(cal)
        }
        result += monthsInPeriod(start, end) / 12f
        return result
    }

    /**
     * returns a date that is the whole number of days incremented from the provided date
     */
    @JvmStatic
    fun incrementDate(date: Long): Long {
        return DateUtil.incrementDate(Date(date)).time
    }

    /**
     * returns a date that is the whole number of days decremented from the provided date
     */
    @JvmStatic
    fun decrementDate(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.add(Calendar.DATE, -1)
            return cal.time
        }
    }

    /**
     * returns a date that is the whole number of month decremented from the provided date
     */
    @JvmStatic
    fun decrementMonth(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.add(Calendar.MONTH, -1)
            return cal.time
        }
    }

    /**
     * returns a date that is the whole number of month incremented from the provided date
     */
    @JvmStatic
    fun incrementMonth(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.add(Calendar.MONTH, 1)
            return cal.time
        }
    }

    /**
     * returns a date that is the whole number of days decremented from the provided date
     */
    @JvmStatic
    fun decrementDate(date: Long): Long {
        return DateUtil.decrementDate(Date(date)).time
    }

    /**
     * returns a date that is a year incremented from the provided date
     */
    @JvmStatic
    fun incrementYear(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.add(Calendar.YEAR, 1)
            return cal.time
        }
    }

    /**
     * returns a date that is a year incremented from the provided date
     */
    @JvmStatic
    fun incrementYear(date: Int): Int {
        return DateUtil.incrementDate(date, 1, 0, 0)
    }

    /**
     * returns a date that is a year decremented from the provided date
     */
    @JvmStatic
    fun decrementYear(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal.add(Calendar.YEAR, -1)
            return cal.time
        }
    }

    /**
     * returns a date that is a year decremented from the provided date
     */
    @JvmStatic
    fun decrementYear(date: Int): Int {
        return DateUtil.incrementDate(date, -1, 0, 0)
    }

    /**
     * returns a date corresponding to the first day in the quarter from the provided date
     */
    @JvmStatic
    fun firstDayInQuarter(date: Date?): Date {
        synchronized(cal) {
            // firstDayInMonth also locks cal, but JVM monitors are reentrant, and its returned
            // Date is read before cal is reassigned. The loop then steps back until MONTH is 0, 3,
            // 6 or 9.
            cal.time = (DateUtil.firstDayInMonth(date))
            // month's are 0-based in GregorianCalendar
            while (cal[Calendar.MONTH] % 3 != 0) {
                cal.add(Calendar.MONTH, -1)
            }
            return cal.time
        }
    }

    @JvmStatic
    fun firstDayInQuarter(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            cal[Calendar.DAY_OF_MONTH] = 1 // work with first day of month

            // month's are 0-based in GregorianCalendar
            while (cal[Calendar.MONTH] % 3 != 0) {
                cal.add(Calendar.MONTH, -1)
            }
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * returns a date corresponding to the first day in the fiscal quarter from the provided date
     */
    @JvmStatic
    fun firstDayInFiscalQuarter(date: Int): Int {
        return DateUtil.firstDayInFiscalQuarter(date, fiscalYearStartMMDD)
    }

    @JvmStatic
    fun firstDayInFiscalQuarter(date: Int, fiscalYearStartMMDD: Int): Int {
        var i: Int
        val fyStartMMDD = fiscalYearStartMMDD
        // fiscalYearStartMMDD is month * 100 + day without a leading zero, so 101 is January 1 and
        // 401 is April 1. It is added to the date's year * 10000 to get that year's fiscal start.
        val fyStartDate = date / 10000 * 10000 + fyStartMMDD

        if (fyStartDate == date) {
            // if the fyStartDate's YYYY is equal, then we found the one.
            return fyStartDate
        } else if (fyStartDate > date) {
            // if the fyStartDate's YYYY is after the date, then we need to roll back the fyStartDate until it is less
            // than the provided date
            i = fyStartDate
            // Quarters are found by stepping three months at a time from the fiscal start, so they
            // keep its day of month. With start 401, 20240215 steps back from 20240401 to
            // 20240101. 20240815 steps forward from 20240401 to 20240701, since 20241001 would
            // pass it.
            while (i > date) {
                i = DateUtil.incrementDate(i, 0, -3, 0)
            }
            return i
        } else {
            // if the fyStartDate's is in the past, then we need to roll-forward the fyStartDate until the next
            // increment is greater than the provided date
            i = fyStartDate
            while (true) {
                val nextQDate = DateUtil.incrementDate(i, 0, 3, 0)
                if (nextQDate > date) {
                    break
                }
                i = nextQDate
            }
            return i
        }
    }

    /**
     * returns a date corresponding to the last day in the fiscal quarter from the provided date
     */
    @JvmStatic
    fun lastDayInFiscalQuarter(date: Int): Int {
        return DateUtil.lastDayInFiscalQuarter(date, fiscalYearStartMMDD)
    }

    /**
     * returns a date corresponding to the last day in the fiscal quarter from the provided date
     */
    @JvmStatic
    fun lastDayInFiscalQuarter(date: Int, fiscalYearStartMMDD: Int): Int {
        val firstDay = DateUtil.firstDayInFiscalQuarter(date, fiscalYearStartMMDD)
        // One quarter ahead, then back one day: 20240701 becomes 20241001 and then 20240930.
        return DateUtil.incrementDate(firstDay, 0, 3, -1)
    }

    /**
     * returns a date corresponding to the last day in the quarter from the provided date
     */
    @JvmStatic
    fun lastDayInQuarter(date: Date?): Date {
        synchronized(cal) {
            // Same reentrant use as firstDayInQuarter. It steps forward until MONTH is 2, 5, 8 or
            // 11, then lastDayInMonth takes that month's last day.
            cal.time = (DateUtil.firstDayInMonth(date))
            // month's are 0-based in GregorianCalendar
            while (cal[Calendar.MONTH] % 3 != 2) {
                cal.add(Calendar.MONTH, 1)
            }
            return DateUtil.lastDayInMonth(cal.time)
        }
    }

    /**
     * returns a date corresponding to the last day in the quarter from the provided date
     */
    @JvmStatic
    fun lastDayInQuarter(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            cal[Calendar.DAY_OF_MONTH] = 1 // avoids overflowing into the next month (e.g. 31 March 2008 -> 31 June 2008)

            // month's are 0-based in GregorianCalendar
            while (cal[Calendar.MONTH] % 3 != 2) {
                cal.add(Calendar.MONTH, 1)
            }
            val tmpDate = DateUtil.convertCalToInt(cal)
            return DateUtil.lastDayInMonth(tmpDate)
        }
    }

    /**
     * returns a date corresponding to the first day in the month from the provided date
     */
    @JvmStatic
    fun firstDayInMonth(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal[Calendar.DAY_OF_MONTH] = 1
            return cal.time
        }
    }

    /**
     * returns a date corresponding to the first day in the month from the provided date
     */
    @JvmStatic
    fun firstDayInMonth(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            cal[Calendar.DAY_OF_MONTH] = 1
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * returns a date corresponding to the last day in the month from the provided date
     */
    @JvmStatic
    fun lastDayInMonth(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            val days = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            cal[Calendar.DAY_OF_MONTH] = days
            return cal.time
        }
    }

    /**
     * returns a date corresponding to the last day in the month from the provided date
     */
    @JvmStatic
    fun lastDayInMonth(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            // Moving to the 1st before adding a month avoids clamping, and one day back gives the
            // last day: 20240215 becomes 20240301 and then 20240229.
            cal[Calendar.DAY_OF_MONTH] = 1
            cal.add(Calendar.MONTH, 1)
            cal.add(Calendar.DATE, -1)
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * returns a date corresponding to the first day in the year from the provided date
     */
    @JvmStatic
    fun firstDayInYear(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            cal[Calendar.DAY_OF_YEAR] = 1
            return cal.time
        }
    }

    /**
     * returns a date corresponding to the first day in the year from the provided date
     */
    @JvmStatic
    fun firstDayInYear(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            cal[Calendar.DAY_OF_YEAR] = 1
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * returns a date corresponding to the last day in the year from the provided date (e.g. 31 Dec)
     *
     * note, this method will always return a date for the exact same time as the provided date.
     */
    @JvmStatic
    fun lastDayInYear(date: Date?): Date {
        synchronized(cal) {
            cal.time = (date)
            // start at the shortest year's last day and walk forward until the year changes
            val year = cal[Calendar.YEAR]
            // getLeastMaximum(DAY_OF_YEAR) is 365 in the Gregorian calendar, so at most one extra
            // step reaches a leap year's last day. The input's time of day is kept.
            cal[Calendar.DAY_OF_YEAR] = cal.getLeastMaximum(Calendar.DAY_OF_YEAR)
            var tmpDate = cal.time
            while (cal[Calendar.YEAR] == year) {
                tmpDate = cal.time
                cal.add(Calendar.DATE, 1)
            }
            return tmpDate
        }
    }

    @JvmStatic
    fun lastDayInYear(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            cal[Calendar.DAY_OF_YEAR] = 1
            cal.add(Calendar.YEAR, 1)
            cal.add(Calendar.DATE, -1)
            return DateUtil.convertCalToInt(cal)
        }
    }

    @JvmStatic
    fun lastDayInFiscalYear(date: Int): Int {
        return DateUtil.lastDayInFiscalYear(date, fiscalYearStartMMDD)
    }

    @JvmStatic
    fun lastDayInFiscalYear(date: Int, fiscalYearStartMMDD: Int): Int {
        val fyStartMMDD = fiscalYearStartMMDD
        val mmdd = date % 10000
        val thisYear = date / 10000
        val fyDate = thisYear * 10000 + fyStartMMDD
        // With start 401, 20240215 lies before 20240401, so its fiscal year ends 20240331.
        // 20240815, and 20240401 itself, end 20250331.
        return if (mmdd < fyStartMMDD) {
            // if the provided date is prior to the start of the current
            // year's fiscal year, then the end of the fiscal year happens
            // when the next fiscal year starts, minus one day
            DateUtil.incrementDate(fyDate, 0, 0, -1)
        } else {
            // fiscal year end is next year's start, minus one day... (see above comment)
            DateUtil.incrementDate(fyDate, 1, 0, -1)
        }
    }

    @JvmStatic
    fun firstDayInFiscalYear(date: Int): Int {
        return DateUtil.firstDayInFiscalYear(date, fiscalYearStartMMDD)
    }

    @JvmStatic
    fun firstDayInFiscalYear(date: Int, fiscalYearStartMMDD: Int): Int {
        val fyStartMMDD = fiscalYearStartMMDD
        val mmdd = date % 10000
        val thisYear = date / 10000
        // With start 401, 20240215 belongs to the fiscal year starting 20230401, and 20240815 to
        // the one starting 20240401.
        if (mmdd < fyStartMMDD) {
            // if the provided date is prior to the start of the current
            // year's fiscal year, then grab last years, and so forth...
            return (thisYear - 1) * 10000 + fiscalYearStartMMDD
        } else {
            return thisYear * 10000 + fiscalYearStartMMDD
        }
    }

    /**
     * returns a date corresponding to the first day in the week from the provided date
     */
    @JvmStatic
    fun firstDayInWeek(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            // Walks back to Sunday, not to the locale's first day of week; a Sunday input is
            // returned as is.
            while (cal[java.util.Calendar.DAY_OF_WEEK] != minDayOfWeek) {
                cal.add(Calendar.DATE, -1)
            }
            return DateUtil.convertCalToInt(cal)
        }
    }

    /**
     * returns a date corresponding to the last day in the week from the provided date
     */
    @JvmStatic
    fun lastDayInWeek(date: Int): Int {
        synchronized(cal) {
            DateUtil.setCalendarDate(cal, date)
            // Walks forward to Saturday; a Saturday input is returned as is.
            while (cal[java.util.Calendar.DAY_OF_WEEK] != maxDayOfWeek) {
                cal.add(Calendar.DATE, 1)
            }
            return DateUtil.convertCalToInt(cal)
        }
    }

    fun minmax(
        min: Int,
        value: Int,
        max: Int
    ): Int {
        // When min is greater than max, a value below min returns min and any other value returns
        // max.
        if (value < min) {
            return min
        } else if (value > max) {
            return max
        }
        return value
    }

    /**
     * returns the provided rate, substituting a tiny rate for zero
     */
    @JvmStatic
    fun safeRate(rate: Double): Double {
        // Only an exact zero, including -0.0, is replaced; negative and tiny nonzero rates pass
        // through unchanged.
        return if (rate == 0.0) 0.00001 else rate
    }

    /**
     * set the date, note that the hour is artificially set to 12 (mid-day)
     * to avoid problems w/ GMT
     */
    @JvmStatic
    fun setCalendarDate(
        c: Calendar,
        date: Int
    ) {
        // clear() is needed because the six-argument set leaves MILLISECOND alone; leftover millis
        // from earlier use would otherwise leak into the result.
        c.clear()
        val year = date / 10000
        val month = date / 100 % 100 - 1
        val day = date % 100
        // Month is 0-based in Calendar, hence the minus one. Noon keeps the instant inside the
        // same day when the time zone or DST shifts it by a few hours. Example: 20240315 sets year
        // 2024, month 2, day 15. On a lenient calendar, out-of-range parts roll over, so day 0
        // becomes the last day of the previous month.
        c.set(year, month, day, 12, 0, 0)
    }

    @JvmStatic
    fun convertDateToInt(longDt: Date?): Int {
        synchronized(cal) {
            cal.time = (longDt)
            // MONTH is 0-based, hence the +1: 15 March 2024 becomes 2024 * 10000 + 3 * 100 + 15 =
            // 20240315. Ints in this form compare in date order.
            return (cal[Calendar.YEAR] * 10000 + (cal[Calendar.MONTH] + 1) * 100
                    + cal[Calendar.DAY_OF_MONTH])
        }
    }

    @JvmStatic
    fun convertLongDateToInt(longDt: Long): Int {
        // values that already look like a yyyymmdd int date are returned as they are
        if (longDt > 19000101 && longDt < 30000101)
            // Any long in this range is also a millisecond count less than six hours after the
            // epoch; such values are returned unchanged as yyyymmdd rather than converted.
            return longDt.toInt()

        synchronized(cal) {
            cal.time = (Date(longDt))
            return cal[Calendar.YEAR] * 10000 + (cal[Calendar.MONTH] + 1) * 100 + cal[Calendar.DAY_OF_MONTH]
        }
    }

    @JvmStatic
    fun convertCalToInt(c: Calendar): Int {
        return (c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100
                + c[Calendar.DAY_OF_MONTH])
    }

    @JvmStatic
    fun convertIntDateToLong(intDt: Int): Date {
        synchronized(cal) {
            // Same noon convention as setCalendarDate; clearing first drops leftover millis and
            // fields from the shared calendar.
            cal.clear()
            cal.set(
                intDt / 10000,
                intDt / 100 % 100 - 1,
                intDt % 100,
                12,
                0,
                0
            ) // note: setting time to 12 (noon) to avoid TimeZone / DST problems
            return cal.time
        }
    }

    const val MILLIS_PER_DAY: Long = 24L * 60 * 60 * 1000

    /**
     * Next value getUniqueCurrentTimeMillis may hand out; it is only read or written while holding
     * uniqueTimeLock.
     */
    private var uniqueTimeMillis: Long = 0
    private val uniqueTimeLock = Any()

    /**
     * Gets the current millis and makes sure that this value hasn't been returned previously, if the current
     * millis is the same as the last value, the value will be increased by a single millisecond to ensure uniqueness
     * of the value in any scope in which calls are made to this method.
     */
    @JvmStatic
    fun getUniqueCurrentTimeMillis(): Long {
        synchronized(uniqueTimeLock) {
            // Taking the larger of the clock and the next free value keeps results strictly
            // increasing even if the clock stands still or steps back. Example: three calls within
            // clock millisecond 1000 return 1000, 1001 and 1002, and a fourth call at clock 1001
            // returns 1003.
            val t = Math.max(System.currentTimeMillis(), uniqueTimeMillis)
            uniqueTimeMillis = t + 1
            return t
        }
    }

    // test the getAdjustedRate() method
    @JvmStatic
    @Throws(Exception::class)
    fun main(argv: Array<String>) {
        // Expects at least two arguments, value2 then the rate; value1 is value2 / rate, rounded.
        val value2 = argv[0].toLong()
        val rate = argv[1].toDouble()

        val value1 = Math.round(value2 / rate)

        val adjustedRate = getAdjustedRate(value1, value2, rate)
        System.err.println(" adjusted rate: $adjustedRate")
        System.err.println("          rate: $rate")
        System.err.println("        value1: $value1")
        System.err.println("        value2: $value2")
        System.err.println("        result: " + Math.round(value1 * rate))
    }

    /**
     * given the two values (e.g. 1 usd => 45 aud), we try to come up with the closest rate
     * (adjusted rate) that when applied against value1 produces value2.
     */
    @JvmStatic
    fun getAdjustedRate(value1: Long, value2: Long): Double {
        // When value1 is zero the starting ratio is infinite or NaN, but the overload below
        // returns 1.0 before using it.
        return getAdjustedRate(value1, value2, value2.toDouble() / value1)
    }

    @JvmStatic
    fun getAdjustedRate(
        value1: Long,
        value2: Long,
        startRate: Double
    ): Double {
        // a bit of magic that if there's no ratio between value1 and value2, we'll just approximate w/ 1.0
        if (value2 == 0L || value1 == 0L) return 1.0

        var rate: Double = startRate
        var tmpValue2: Long = value2
        var prevRate = 0.0
        var deducedValue2 = Math.round(value1 * rate)

        var iterations = 0
        // Each pass nudges tmpValue2 one unit toward the target and moves rate halfway toward
        // tmpValue2 / value1. It stops once value1 * rate rounds to value2, or after 100 passes,
        // and returns the last rate even if it never matched. Example: value1 = 3, value2 = 10,
        // startRate = 3.5 gives round(10.5) = 11, so tmpValue2 becomes 9, rate becomes 3.5 + (3.0
        // - 3.5) / 2 = 3.25, and round(9.75) = 10 ends the loop.
        while (deducedValue2 != value2 && iterations < 100) {
            if (deducedValue2 < value2) {
                tmpValue2++
            } else {
                tmpValue2--
            }

            prevRate = rate
            val newRate = tmpValue2.toDouble() / value1
            rate += (newRate - prevRate) / 2.0
            deducedValue2 = Math.round(value1 * rate)

            iterations++
        }

        return rate
    }

    /**
     * compares two objects by their string representations
     */
    class Comparator {
        fun compare(o1: Any, o2: Any): Int {
            // Ordering is by text, so 10 sorts before 9.
            return o1.toString().compareTo(o2.toString())
        }
    }
}
