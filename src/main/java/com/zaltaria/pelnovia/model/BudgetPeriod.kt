package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A period of time for a budget.  This class is used by the
 * budget reporting engine in Pelnovia.  It is a friendly
 * wrapper for an object that maps the start and end dates
 * for a given budget period.
 */

class BudgetPeriod {
    var endDate: Int = 0
        private set
    var startDate: Int = 0
        private set
    lateinit var periodType: PeriodType
        private set

    /**
     * @deprecated
     * please use the BudgetPeriod(int startDate, PeriodType periodType) constructor
     */
    @Deprecated("please use the BudgetPeriod(int startDate, PeriodType periodType) constructor")
    constructor(startDate: Date, periodType: PeriodType) {
        this.periodType = periodType
        setStartDate(DateUtil.convertDateToInt(startDate))
    }

    constructor(startDate: Int, periodType: PeriodType) {
        this.periodType = periodType
        setStartDate(startDate)
    }

    /**
     * Rebases the start date when the period type changes so the new period lands near the old one
     * or near today.
     */
    fun setPeriodType(periodType: PeriodType) {
        if (this.periodType != null && this.periodType == periodType) {
            // don't do anything
            return
        }
        val oldPeriodType = this.periodType
        this.periodType = periodType

        // pick a sensible default starting date depending on how the period type is changing
        var newDate = startDate
        if (oldPeriodType != null) {
            // From weeks to months: if the week spans a month's first day, the later month (the
            // one holding endDate) is chosen.
            if (oldPeriodType === PeriodType.WEEK) {
                var periodDate = startDate
                if (periodType === PeriodType.MONTH) {
                    val firstDayOfMonth = periodType.getFirstDayInPeriod(DateUtil.getStrippedDateInt())
                    if (dateRange.contains(firstDayOfMonth)) {
                        periodDate = endDate
                    }
                }
                newDate = periodType.getFirstDayInPeriod(periodDate)

            } else if (oldPeriodType === PeriodType.MONTH) {
                if (periodType === PeriodType.WEEK) {
                    // if the range match, keep it, otherwise default to the first week of the current month
                    val today = DateUtil.getStrippedDateInt()
                    // The month is kept current only if the old period was this month; otherwise
                    // the first week of the current month is used.
                    val currentDate = oldPeriodType.getFirstDayInPeriod(today)

                    if (currentDate == startDate) {
                        newDate = periodType.getFirstDayInPeriod(today)
                    } else {
                        // default to the first week of the month
                        val cal = Calendar.getInstance()
                        cal.setTime(
                            DateUtil.convertIntDateToLong(
                                PeriodType.MONTH.getFirstDayInPeriod(
                                    today
                                )
                            )
                        )
                        // Steps forward from the 1st to the locale's first day of the week, e.g.
                        // the 1st is a Wednesday and weeks start Sunday, so the 5th.
                        val firstDOW = cal.getFirstDayOfWeek()
                        while (cal.get(Calendar.DAY_OF_WEEK) != firstDOW) {
                            cal.add(Calendar.DAY_OF_MONTH, 1)
                        }
                        newDate = DateUtil.convertCalToInt(cal)
                    }
                } else {
                    newDate = this.periodType.getFirstDayInPeriod(startDate)
                }

            } else if (oldPeriodType === PeriodType.YEAR) {
                // Leaving a yearly period always restarts at the period containing today, dropping
                // the old year.
                newDate = this.periodType.getFirstDayInPeriod(DateUtil.getStrippedDateInt())
            }
        } else {
            newDate = startDate
        }
        setStartDate(newDate)
    }

    /**
     * The end is the day before the next period starts, so periods tile with no overlap; a month
     * starting 20240101 ends on 20240131.
     */
    fun setStartDate(date: Int) {
        startDate = date
        endDate =
            DateUtil.incrementDate(
                periodType.addPeriodToDate(startDate),
                0,
                0,
                -1
            )
    }

    val dateRange: DateRange get() {
        return DateRange(startDate, endDate)
    }

    /**
     * used by the budget table model for display purposes.
     */
    val description: String
        get() {
            when (periodType) {
                PeriodType.WEEK, PeriodType.BIWEEK -> return weeklyFormat.format(
                    DateUtil.convertIntDateToLong(startDate)
                )

                PeriodType.MONTH -> return monthFormat.format(
                    DateUtil.convertIntDateToLong(startDate)
                )

                // Integer dates are yyyyMMdd, so dividing by 10000 gives the year, e.g. 20240315
                // -> 2024.
                PeriodType.YEAR -> return startDate.div(10000).toString()
            }


            throw IllegalArgumentException("Invalid PeriodType. Allowed values: WEEK|BIWEEKLY|MONTH|YEAR")
        }

    /**
     * used by the budget report to determine if an account is included in this
     * as part of a budget
     */
    fun overlap(item: BudgetItem): Boolean {
        val itemStart = item.intervalStartDate
        val itemEnd = item.intervalEndDate
        val myStart = startDate
        val myEnd = endDate
        if (itemStart >= myStart && itemStart <= myEnd) {
            return true
        }
        if (itemEnd >= myStart && itemEnd <= myEnd) {
            return true
        }
        if (myStart >= itemStart && myStart <= itemEnd) {
            return true
        }
        return (myEnd >= itemStart && myEnd <= itemEnd)
    }

    /**
     * used by the budget report to determine if an account is included in
     * this interval.
     */
    fun contains(item: BudgetItem): Boolean {
        val startInterval = item.intervalStartDate
        val endInterval = item.intervalEndDate
        return startInterval >= startDate && endInterval <= endDate
    }

    private val previousPeriodStartDate: Int
        get() = periodType.incrementDateByPeriod(startDate, -1)

    private val nextPeriodStartDate: Int
        get() = periodType.incrementDateByPeriod(startDate, 1)

    val previousBudgetPeriod: BudgetPeriod
        get() = BudgetPeriod(
            previousPeriodStartDate,
            periodType
        )

    val nextBudgetPeriod: BudgetPeriod
        get() = BudgetPeriod(nextPeriodStartDate, periodType)

    override fun toString(): String {
        return "" + startDate + "->" + endDate
    }

    companion object {
        /**
         * The numeric codes 2, 3, 6 and 10 are the budget interval values; this and the reverse
         * mapping below must stay in sync.
         */
        fun getPeriodTypeForBudgetInterval(interval: Int): PeriodType {
            when (interval) {
                2 -> return PeriodType.WEEK
                3 -> return PeriodType.BIWEEK
                6 -> return PeriodType.MONTH
                10 -> return PeriodType.YEAR
            }
            throw IllegalArgumentException("Invalid budget interval")
        }

        fun getBudgetIntervalForPeriodType(periodType: PeriodType): Int {
            if (periodType === PeriodType.WEEK) {
                return 2
            }
            if (periodType === PeriodType.BIWEEK) {
                return 3
            }
            if (periodType === PeriodType.MONTH) {
                return 6
            }
            if (periodType === PeriodType.YEAR) {
                return 10
            }
            throw IllegalArgumentException("Invalid PeriodType")
        }

        /**
         * SimpleDateFormat is not thread-safe, and these instances are shared by every
         * BudgetPeriod.
         */
        private val monthFormat = SimpleDateFormat("MMM yyyy")
        private val weeklyFormat = SimpleDateFormat("d MMM yy")
    }
}
