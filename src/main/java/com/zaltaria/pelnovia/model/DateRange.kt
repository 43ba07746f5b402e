package com.zaltaria.pelnovia.model

import com.zaltaria.util.CustomDateFormat
import com.zaltaria.util.DateUtil
import java.util.Date

/**
 * An inclusive range of dates, each end held as a yyyymmdd int (for example 20240115).
 * Subclasses (GraphInterval) may refine contains(); equality looks only at the two ends, so a
 * plain DateRange equals any subclass instance with the same ends.
 */
open class DateRange(val startDateInt: Int, val endDateInt: Int) {

    /** A range that covers all dates. */
    constructor() : this(ALL_DATES_START, ALL_DATES_END)

    /**
     * A null date leaves that end of the range open (the earliest or latest date of an
     * all-dates range).
     */
    constructor(startDate: Date?, endDate: Date?) : this(
        if (startDate == null) ALL_DATES_START else DateUtil.convertDateToInt(startDate),
        if (endDate == null) ALL_DATES_END else DateUtil.convertDateToInt(endDate)
    )

    /**
     * Whether the date (yyyymmdd) lies in the range; both ends are included.
     */
    open fun contains(date: Int): Boolean {
        // Subclasses may narrow this. containsInt always tests only the two ends.
        return containsInt(date)
    }

    fun containsInt(date: Int): Boolean {
        // Comparing yyyymmdd ints orders dates correctly, e.g. 20231231 < 20240101.
        return date >= startDateInt && date <= endDateInt
    }

    /**
     * Whether this range and the other share at least one day.
     */
    fun overlap(other: DateRange): Boolean {
        // Both ends are inclusive, so ranges that share one day overlap: 20240101-20240131 and
        // 20240131-20240229.
        return startDateInt <= other.endDateInt && other.startDateInt <= endDateInt
    }

    fun duplicate(): DateRange {
        // Always a plain DateRange, even when called on a subclass.
        return DateRange(startDateInt, endDateInt)
    }

    /**
     * Both ends in the given format, joined by a dash, e.g. "1/1/2024 - 3/31/2024".
     */
    fun format(fmt: CustomDateFormat): String {
        return fmt.format(startDateInt) + " - " + fmt.format(endDateInt)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateRange) return false
        return startDateInt == other.startDateInt && endDateInt == other.endDateInt
    }

    override fun hashCode(): Int {
        // Uses only the two ends, in step with equals.
        return 31 * startDateInt + endDateInt
    }

    override fun toString(): String {
        return "$startDateInt-$endDateInt"
    }

    companion object {
        /** the first and last days of a range that covers all dates */
        const val ALL_DATES_START = 19000101
        const val ALL_DATES_END = 21001231
    }
}
