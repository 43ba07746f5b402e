package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.DateUtil
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import kotlin.math.ceil
import kotlin.math.roundToLong

/**
 * A Reminder is simply the construct used to create the The "To Do List" and tasks that automatically get created
 * fromit
 *
 * TODO: consider making this class generic (it's not dependent to bank accounts at all)
 *
 */
class Reminder( /** The parent object book */
        book: AccountBook?) : PelnoviaSyncableItem(book!!) {

    /**
     * This is somewhat of ana artificial number (arbitrarily assigned) to denote
     * unique reminders within a file.
     */
    /**
     * Sets a unique ID for this reminder.
     * See [.getId] for its meaning
     * @param id
     */
    /*
   * Set the ID of this reminder.  This identifies it uniquely within the Pelnovia UI
   * as it is possible to have more than one reminder with the same description.
   */
    @set:Synchronized
    var id: Long = 0


    /** A simple description of this reminder.  */
    /**
     * Sets a description for this [Reminder]
     * @param description
     */
    @set:Synchronized
    var description: String = ""

    /** The date this task was initiated  */
    /**
     * Sets the date this reminder starts from.
     */
    internal var initialDate: Int

    private val initialDateC: Calendar

    /**
     * The date thru which reminders have been acknowledged.
     */
    var dateAcknowledgedInt: Int
        private set

    /**
     * Indicates the last date (thus far) for which a date should be scheduled to occur.
     * @param lastDate
     */
    @set:Synchronized
    var lastDateInt: Int


    /** A list of ints indicating the days of the week (relative to 1) that
     * this task will be made to repeat on.  Ie. 1,3,4 would indicate
     * that this task repeats on Sunday, Tuesday, and Wednesday.
     *
     * Maybe make these (weeklyModifier)  enums  at some point
     */
    /**
     * Returns the parameters for repeating this node every week
     */
    var repeatWeeklyDays: IntArray? = null
        private set

    /** One of the WEEKLY_EVERY_* constants.  */
    /**
     * Returns in the WEEKLY_EVERY_ value
     */
    var repeatWeeklyModifier: Int
        private set

    /** A list of ints indicating the specific day numbers of the month on which
     * action should be taken.  Ie.  1,15,31 would indicate that we want
     * to act on the first, the fifteenth, and the last day of every month.
     */
    /**
     * Returns the days of the month that the items repeat on
     * @return
     */
    var repeatMonthly: IntArray? = null
        private set

    /** Allows monthly repetitions to be repeated every N months
     * i.e. every quarter
     */
    /**
     * Repetition modifier (monthly only).
     * @return  Should be one of the MONTHLY_EVERY_* constants
     */
    var repeatMonthlyModifier: Int
        private set

    /** How many days after a reminder should it repeat
     * This always takes precedence
     */
    /**
     * Set it up so that reminders repeat every N days
     */
    @set:Synchronized
    var repeatDaily: Int

    /** Specifies that a transaction should be automatically committed X days
     * before it was scheduled to take place.
     */
    /** Sets the number of days before that this reminder
     * should be committed on its behalf.
     * This only applies to [Type.TRANSACTION] type reminders.
     */
    var autoCommitDays: Int

    /** true if this
     * Reminder represents a loan payment  */
    /**
     * Is this a loan payment reminder?
     * @return
     */
    var isLoanReminder: Boolean
        private set

    /** This reminder repeats once a year  */
    /**
     * Does this reminder repeat yearly?
     * @return
     */
    /**
     * Indicates if this repeat repeats yearly
     * @param repeats
     */
    @set:Synchronized
    var repeatYearly: Boolean

    /**
     * Saves a memo for this transaction
     */
    var memo: String?


    enum class Type(typeCode: Int) {
        TRANSACTION(1), NOTE(0);

        val typeCode: Int

        init {
            this.typeCode = typeCode
        }

        fun code(): Int {
            return typeCode
        }

        companion object {
            @JvmStatic
            fun typeForCode(typeCode: Int): Type {
                // Any code other than the code of NOTE becomes TRANSACTION.
                if (typeCode == NOTE.code())
                    return NOTE
                return TRANSACTION
            }
        }
    }


    private var txn: ParentTxn? = null
    internal var reminderType: Type = Type.NOTE


    init {
        initialDateC = Calendar.getInstance()
        initialDate = 0
        dateAcknowledgedInt = 0
        lastDateInt = 0
        repeatDaily = 0
        autoCommitDays = -1
        isLoanReminder = false
        repeatWeeklyModifier = WEEKLY_EVERY
        repeatMonthlyModifier = MONTHLY_EVERY
        repeatYearly = false
        memo = null
        txn = null
    }

    override fun itemWasUpdated() {
        // A missing or unknown type code reads as TRANSACTION. Only the code of NOTE maps to NOTE.
        reminderType = Type.typeForCode(info.getInt("type", Type.TRANSACTION.code()))
        id = info.getLong("oldid", -1L)
        description = info.getString("desc", "") ?: ""
        initialDate = info.getInt("sdt", 19700101)
        dateAcknowledgedInt = info.getInt("ackdt", 0)
        lastDateInt = info.getInt("ldt", 0)
        repeatWeeklyDays = info.getIntArray("weeklydays")
        repeatWeeklyModifier = info.getInt("weeklymod", 0)
        repeatMonthlyModifier = info.getInt("monthlymod", 0)
        repeatMonthly = info.getIntArray("monthlydays")
        repeatDaily = info.getInt("daily", 0)
        repeatYearly = info.getBoolean("yearly", false)
        memo = info.getString("memo", "")
        isLoanReminder = info.getBoolean("is_loan_reminder", false)
        autoCommitDays = info.getInt("acdays", -1)
        // The transaction is dropped here so that getTransaction rebuilds it from the newly stored
        // "txn" subset.
        txn = null
        // last dates on or before 1/2/1970 are ignored and converted to 0
        if (lastDateInt <= 19700102) lastDateInt = 0
        // The cached calendar must be kept in step with initialDate, because occursOnDate reads
        // the calendar and not the integer.
        DateUtil.setCalendarDate(initialDateC, initialDate)
    }

    override fun itemWillSync() {
        info.put("type", reminderType.code())
        info.put("oldid", id)
        info.put("desc", description)
        info.put("sdt", initialDate)
        info.put("ackdt", dateAcknowledgedInt)
        info.put("ldt", lastDateInt)
        info.put("weeklydays", repeatWeeklyDays)
        info.put("weeklymod", repeatWeeklyModifier)
        info.put("monthlymod", repeatMonthlyModifier)
        info.put("monthlydays", repeatMonthly)
        info.put("daily", repeatDaily)
        info.put("yearly", repeatYearly)
        info.put("memo", memo)
        info.put("is_loan_reminder", isLoanReminder)
        info.put("acdays", autoCommitDays)
        val txn = txn
        // With no loaded transaction, the stored "txn" subset is left as it was.
        if (txn != null) {
            info.put("txn", txn.syncInfo)
        }
    }

    /** Returns whether this is a transaction or a note reminder  */
    fun getReminderType(): Type {
        return reminderType
    }

    /** Sets whether this is a transaction or a note reminder  */
    fun setReminderType(newReminderType: Type) {
        reminderType = newReminderType
    }

    /** Returns the date this reminder starts from  */
    fun getInitialDateInt(): Int {
        return initialDate
    }

    @Synchronized
    fun setInitialDateInt(date: Int) {
        this.initialDate = date
        // The cached calendar is refreshed under the same lock so that it never falls out of step
        // with initialDate.
        DateUtil.setCalendarDate(this.initialDateC, this.initialDate)
    }

    /**
     * Call this to indicate that this reminder has been acknowledged through a particular date (inclusive)
     *
     * @param date
     */
    @Synchronized
    fun setAcknowledgedInt(date: Int) {
        dateAcknowledgedInt = date
    }

    @Synchronized
    fun setRepeatWeekly(daysOfWeekModifier: Int, daysOfWeek: IntArray?) {
        var daysOfWeekModifier = daysOfWeekModifier
        // A negative modifier silently becomes WEEKLY_EVERY. Other values out of range log a
        // warning and fall back to it too.
        if (daysOfWeekModifier < 0) {
            daysOfWeekModifier = WEEKLY_EVERY
        }
        if (daysOfWeekModifier < WEEKLY_EVERY || daysOfWeekModifier > WEEKLY_EVERY_LAST) {
            System.err.println("warning:  Invalid weekly repetition: "
                    + daysOfWeekModifier + "; will ignore and use WEEKLY_EVERY")
            daysOfWeekModifier = WEEKLY_EVERY
        }
        repeatWeeklyModifier = daysOfWeekModifier
        // An empty array is stored as null so that occursOnDate skips weekly matching. The array
        // is cloned so that later changes by the caller don't alter this reminder.
        repeatWeeklyDays = if (daysOfWeek == null || daysOfWeek.size == 0) null else daysOfWeek.clone()
    }

    @Synchronized
    fun setRepeatMonthly(daysOfMonthModifier: Int, daysOfMonth: IntArray?) {
        var daysOfMonthModifier = daysOfMonthModifier
        if (daysOfMonthModifier < MONTHLY_EVERY || daysOfMonthModifier > MONTHLY_EVERY_SIXTH) {
            System.err.println("warning:  Invalid monthly repetition: "
                    + daysOfMonthModifier + "; will ignore and use MONTHLY_EVERY")
            daysOfMonthModifier = MONTHLY_EVERY
        }
        repeatMonthlyModifier = daysOfMonthModifier
        // An empty array is stored as null. The array is cloned so that the caller keeps no link
        // to this reminder's days.
        repeatMonthly = if (daysOfMonth == null || daysOfMonth.size == 0) null else daysOfMonth.clone()
    }


    /**
     * Returns the transaction for this reminder to act upon, loading it from the stored record if needed.
     */
    val transaction: ParentTxn
        get() {
            val ptxn = txn
            if (ptxn != null) {
                return ptxn
            }
            // The transaction is built on first access and cached until the next itemWasUpdated.
            val newTxn = ParentTxn(this.book)
            newTxn.itemWasUpdated(info.getSubset("txn"))
            txn = newTxn
            return newTxn
        }

    /**
     * Saves a transaction for this reminder to act upon.
     * @param ptxn
     */
    fun setTransaction(ptxn: ParentTxn) {
        // The transaction is switched to editing mode before it is cached.
        ptxn.setEditingMode()
        txn = ptxn
    }

    /**
     * Returns the rate adjustment option for this reminder to act upon.
     * @return a RateAdjustmentOption
     */
    fun getRateAdjustmentOption(): RateAdjustmentOption? {
        return RateAdjustmentOption.fromIDString(info.getStr("rateadj", null))
    }

    /**
     * Sets the rate adjustment option for a reminder
     * @param rateAdjustmentOption
     */
    fun setRateAdjustmentOption(rateAdjustmentOption: RateAdjustmentOption?) {
        setParameter("rateadj", rateAdjustmentOption?.idString)
    }

    /**
     * Indicates if this reminder applies to loan payments
     * @param loan
     */
    fun setLoan(loan: Boolean) {
        isLoanReminder = loan
    }

    /**
     * Returns a list of past due dates for task prioritizing
     * and reminder listing
     *
     * @param today
     * @return
     */
    fun getPastDueDates(today: Calendar?): MutableList<Date> {
        val tdate = DateUtil.convertCalToInt(today!!)
        // Searching starts at the later of the day after acknowledgement and the start date, so no
        // date is reported twice.
        val startDate = Math.max(DateUtil.incrementDate(dateAcknowledgedInt), initialDate)
        val cal = Calendar.getInstance()
        DateUtil.setCalendarDate(cal, startDate)
        // iterate thru dates... but collect at most 10 of them
        val pastDueDates: MutableList<Date> = LinkedList<Date>()
        // The size cap limits both how many dates are returned and, once reached, how many days
        // are scanned.
        while (DateUtil.convertCalToInt(cal) <= tdate && pastDueDates.size < 10) {
            if (occursOnDate(cal as Calendar)) {
                pastDueDates.add(cal.time)
            }
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return pastDueDates
    }

    @Deprecated("use hasBeenAcknowledgedInt(int) instead")
    /** Has this reminder been acknowledged through the given day  */
    fun hasBeenAcknowledged(asOfDate: Date?): Boolean {
        return hasBeenAcknowledgedInt(DateUtil.convertDateToInt(asOfDate))
    }

    /** Has this reminder been acknowledged through the given day  */
    fun hasBeenAcknowledgedInt(asOfDate: Int): Boolean {
        // A date counts as acknowledged when it is on or before dateAcknowledgedInt, inclusive.
        return asOfDate <= dateAcknowledgedInt
    }

    /**
     * Calculates the next occurance for this transaction based upon the
     * last date paid and the start date.
     * WILL RETURN 0 if no occurance found
     */
    fun getNextOccurance(maximumDate: Int): Int {
        val cal = Calendar.getInstance()
        // Searching starts the day after the acknowledged date. If nothing has been acknowledged
        // (0), the start date alone sets where the search begins.
        val ackPlusOne = if (dateAcknowledgedInt > 0) DateUtil.incrementDate(dateAcknowledgedInt, 0, 0, 1) else dateAcknowledgedInt
        DateUtil.setCalendarDate(cal, Math.max(getInitialDateInt(), ackPlusOne))
        while (true) {
            val intDate = DateUtil.convertCalToInt(cal)
            // The loop always ends, because every step moves one day closer to maximumDate. The
            // result is 0 once the date passes maximumDate or a nonzero lastDateInt.
            if (intDate > maximumDate || lastDateInt > 0 && intDate > lastDateInt) {
                return 0
            }
            if (occursOnDate(cal as Calendar)) {
                return DateUtil.convertCalToInt(cal)
            }
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
    }


    /**
     * Returns true if this [Reminder] item occurs on a given
     * date, and false otherwise,
     *
     * @param cal
     * @return
     */
    fun occursOnDate(cal: Calendar): Boolean {
        val cmonth = cal.get(Calendar.MONTH)
        val cdayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
        val cdayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        val somedate = DateUtil.convertCalToInt(cal)
        // Milliseconds are rounded to whole seconds, then divided by 86400 and rounded up to get a
        // day count. The same steps are applied to the start date, so the two counts can be
        // subtracted to get a gap in days.
        var cdate = (cal.time.time / 1000.0).roundToLong()
        cdate = ceil(cdate / 86400.0).toLong() // convert to days since epoch
        val imonth = initialDateC.get(Calendar.MONTH)
        val idayOfMonth = initialDateC.get(Calendar.DAY_OF_MONTH)
        val initDate = DateUtil.convertCalToInt(initialDateC)
        var idate = (initialDateC.time.time / 1000.0).roundToLong()
        idate = ceil(idate / 86400.0).toLong()

        // immediately return false if this date is before the start date of this reminder
        if (somedate < initDate) return false
        // short-circuit:  exact match on start date
        if (somedate == initDate) return true
        // can't be after the last date
        if (lastDateInt != 0 && somedate > lastDateInt) return false

        // Find last day of month, preserve current calendar time
        var lastDayOfMonth = cdayOfMonth
        // The loop moves this caller-supplied calendar forward until the day of month wraps back
        // to a low number. The original time is saved first and restored after, so the caller's
        // calendar ends up unchanged.
        val tmpTime = cal.time
        do {
            lastDayOfMonth = cal[Calendar.DAY_OF_MONTH]
            cal.add(Calendar.DAY_OF_MONTH, 1)
        } while (cal[Calendar.DAY_OF_MONTH] > lastDayOfMonth)
        cal.setTime(tmpTime)
        val isLastDayOfMonth = lastDayOfMonth == cdayOfMonth

        // is this yearly and completely a match?
        if (repeatYearly && cmonth == imonth) {
            if (cdayOfMonth == idayOfMonth) {
                return true
            }
            // In February, a yearly reminder that starts on the 29th, 30th or 31st falls on the
            // month's last day instead. For example, 28 < 31 matches on Feb 28 of a non-leap year.
            if (isLastDayOfMonth && idayOfMonth > cdayOfMonth) {
                return true
            }
        }

        // short-circuit:  does this repeat ever N days?
        if (repeatDaily != 0) {
            // A repeat every N days matches when the day gap is a multiple of N. For example, with
            // a start date 14 days back and N = 7, 14 % 7 == 0, so the date matches.
            if ((idate - cdate) % repeatDaily == 0L) {
                return true
            }
        }

        // see if this repeats by day of the week
        val weeklyDays = repeatWeeklyDays
        if (weeklyDays != null && weeklyDays.size > 0) {
            // this item repeats by the day, see if any of the values matched for day of week
            when (repeatWeeklyModifier) {

                WEEKLY_EVERY -> {
                    for (weeklyDay in weeklyDays) {
                        if (cdayOfWeek == weeklyDay) {
                            return true
                        }
                    }
                }
                WEEKLY_EVERY_FIRST -> {
                    for (weeklyDay in weeklyDays) {
                        // Each nth-weekday rule picks a fixed 7-day window. For example, a second
                        // Tuesday must fall on day 8 through 14.
                        if (cdayOfWeek == weeklyDay && cdayOfMonth < 8) {
                            return true
                        }
                    }
                }
                WEEKLY_EVERY_SECOND -> {
                    for (weeklyDay in weeklyDays) {
                        if (cdayOfWeek == weeklyDay && cdayOfMonth >= 8 && cdayOfMonth < 15) {
                            return true
                        }
                    }
                }
                WEEKLY_EVERY_THIRD -> {
                    for (weeklyDay in weeklyDays) {
                        if (cdayOfWeek == weeklyDay && cdayOfMonth >= 15 && cdayOfMonth < 22) {
                            return true
                        }
                    }
                }
                WEEKLY_EVERY_FOURTH -> {
                    for (weeklyDay in weeklyDays) {
                        if (cdayOfWeek == weeklyDay && cdayOfMonth >= 22 && cdayOfMonth < 29) {
                            return true
                        }
                    }
                }
                WEEKLY_EVERY_FIFTH -> {
                    for (weeklyDay in weeklyDays) {
                        if (cdayOfWeek == weeklyDay && cdayOfMonth >= 29 && cdayOfMonth < 36) {
                            return true
                        }
                    }
                }
                WEEKLY_EVERY_LAST -> {
                    for (weeklyDay in weeklyDays) {
                        // Any day less than 7 days before month end is in the final week. For
                        // example, in a 31-day month the window is the 25th through the 31st.
                        if (cdayOfWeek == weeklyDay && lastDayOfMonth - cdayOfMonth < 7) {
                            return true
                        }
                    }
                }
            }
        }

        // check to see if this repeats monthly
        val monthlyDays = repeatMonthly
        if (monthlyDays != null) {
            // does this occur every N months?
            val matchesMonth: Boolean = when (repeatMonthlyModifier) {
                MONTHLY_EVERY -> true
                // Every-other-month matching compares month indexes modulo 2. Because this ignores
                // the year, a step of 4 does not line up across years: 12 % 4 is 0, not the 1 that
                // the next January would need.
                MONTHLY_EVERY_OTHER -> imonth % 2 == cmonth % 2
                MONTHLY_EVERY_THIRD -> imonth % 3 == cmonth % 3
                MONTHLY_EVERY_FOURTH -> imonth % 4 == cmonth % 4
                MONTHLY_EVERY_SIXTH -> imonth % 6 == cmonth % 6
                else -> true
            }
            if (matchesMonth) {
                for (monthlyDay in monthlyDays) {
                    // basic setup:  match if desired calendar date matches
                    if (monthlyDay == cdayOfMonth) {
                        return true
                    }

                    // last day of calendar?
                    if (monthlyDay == LAST_DAY_OF_MONTH && isLastDayOfMonth) {
                        return true
                    }

                    // remember that at the last day of the month, we want it to float down to the actual last day
                    // so if it is February and the user has normally been selecting the 31st or 30st, then we should
                    // allow the 29th or 28th respectively
                    if (isLastDayOfMonth) {
                        // A monthly day past the end of a short month moves down to the last day.
                        // This also covers the LAST_DAY_OF_MONTH value, 32.
                        if (monthlyDay > lastDayOfMonth) {
                            return true
                        }
                    }
                }
            }
        }

        // if none of these conditions above are met, then this is not an occurrence of this reminder
        return false
    }

    /** Gets tags for this reminder  */
    val tags: SyncRecord
        get() = info.getSubset("tags")

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    override fun toString(): String {
        // A blank description is shown as "<null>".
        return if (description.trim().length <= 0) {
            "<null>"
        } else description
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "reminder"

        /* Reminder types, initially introduced for
     * handling Transactions vs. notes
     */
        const val TXN_REMINDER_TYPE: Int = 0
        const val BASIC_REMINDER_TYPE: Int = 1

        // Flag set to indicate the following repeat
        const val REPEAT_BY_NONE: Int = 0
        const val REPEAT_BY_DAY_OF_WEEK: Int = 1
        const val REPEAT_BY_DAY_OF_MONTH: Int = 2
        const val REPEAT_BY_NDAYS: Int = 3
        const val REPEAT_BY_EVERY_YEAR: Int = 4

        /* monthly task repetition  */
        const val MONTHLY_EVERY: Int = 0
        const val MONTHLY_EVERY_OTHER: Int = 1
        const val MONTHLY_EVERY_THIRD: Int = 2
        const val MONTHLY_EVERY_FOURTH: Int = 3
        const val MONTHLY_EVERY_SIXTH: Int = 4

        /* weekly task repetition */
        const val WEEKLY_EVERY: Int = 0
        const val WEEKLY_EVERY_FIRST: Int = 1
        const val WEEKLY_EVERY_SECOND: Int = 2
        const val WEEKLY_EVERY_THIRD: Int = 3
        const val WEEKLY_EVERY_FOURTH: Int = 4
        const val WEEKLY_EVERY_FIFTH: Int = 5
        const val WEEKLY_EVERY_LAST: Int = 6

        const val LAST_DAY_OF_MONTH: Int = 32
        private const val DAY_OF_MONTH_MOD: String = "day_of_month_mod"
    }

}
