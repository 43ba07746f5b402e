/*
 * Models the calendar periods by which a date can be stepped or aligned. It works on integer dates
 * whose last two digits hold the day and whose two digits before that hold the month. Each
 * constant carries a Calendar field and an order rank, which PeriodTypeFilter compares and
 * fromOrder maps back to a constant.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import java.util.Calendar

enum class PeriodType(val calendarField: Int, val order: Int)
{
    WEEK(Calendar.WEEK_OF_YEAR,0),
    BIWEEK(Calendar.WEEK_OF_YEAR,1),
    MONTH(Calendar.MONTH,2),
    YEAR(Calendar.YEAR,3);

    fun addPeriodToDate(date: Int): Int {
        return incrementDateByPeriod(date, 1)
    }

    fun incrementDateByPeriod(date: Int, numPeriods: Int): Int {
        return when(this) {
            WEEK -> DateUtil.incrementDate(date, 0, 0, 7 * numPeriods)
            BIWEEK -> DateUtil.incrementDate(date, 0, 0, 14 * numPeriods)
            MONTH -> DateUtil.incrementDate(date, 0, 1 * numPeriods, 0)
            YEAR -> DateUtil.incrementDate(date, 1 * numPeriods, 0, 0)
        }
    }

    /**
     * Counts the days from the start of the period that holds the date to the start of the next
     * one; for BIWEEK the start is the first day of the calendar week, so the span runs two weeks
     * from that day.
     */
    fun getDaysInPeriodContaining(date: Int): Int {
        var date = date
        date = getFirstDayInPeriod(date)
        val start = date
        val end = incrementDateByPeriod(date, 1)
        return DateUtil.calculateDaysBetween(start, end)
    }

    fun getFirstDayInPeriod(date: Int): Int {
        return when(this) {
            WEEK, BIWEEK -> {
                val cal = Calendar.getInstance()
                DateUtil.setCalendarDate(cal, date)
                cal.get(Calendar.DAY_OF_WEEK) // computes the fields, so the set below moves within this week
                // Uses the first day of the week for the default locale, so the start can differ
                // between locales.
                cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
                DateUtil.convertCalToInt(cal)
            }
            // Sets the last two digits to 01; YEAR below sets the last four digits to 0101.
            MONTH -> date - date % 100 + 1
            YEAR -> {
                return date - date % 10000 + 101
            }
        }
    }

    companion object {
        /**
         * all() hands out this shared array itself, not a copy.
         */
        private val ALL = arrayOf(WEEK, BIWEEK, MONTH, YEAR)

        @JvmStatic
        fun all(): Array<PeriodType> {
            return ALL
        }

        fun filter(periodType: PeriodType, filter: PeriodTypeFilter): Array<PeriodType> {
            return filter.filter(periodType)
        }

        /**
         * Reverses order; any unknown value falls back to MONTH instead of throwing.
         */
        fun fromOrder(periodTypeOrder: Int): PeriodType {
            return when (periodTypeOrder) {
                0 -> WEEK
                1 -> BIWEEK
                2 -> MONTH
                3 -> YEAR
                else -> MONTH
            }
        }
    }
}
