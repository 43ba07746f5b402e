package com.zaltaria.pelnovia.model

import com.zaltaria.util.CustomDateFormat
import com.zaltaria.util.DateUtil
import java.util.Calendar

/**
 * An item representing a single Budget Item (budget amount) within a Budget.
 */
@Suppress("unused", "UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
class BudgetItem(book: AccountBook) : PelnoviaSyncableItem(book), Comparable<Any?> {
    private var _budget: Budget? = null
    private var _acct: Account? = null
    private var _category: Account? = null
    private var storedAmount: Long = 0
    private var storedInterval = INTERVAL_MONTHLY
    private var intervalStart = 0
    private var intervalEnd = INDEFINITE_END_DATE
    private var includeSubCategories: Boolean = true

    private var cal: Calendar? = null

    fun duplicateAsNew(newBudget: Budget): BudgetItem {
        val newItem = BudgetItem(newBudget.book)
        newItem.budget = newBudget
        // Reading uuid forces the new item to take an identity before the parameters are copied.
        newItem.getUUID()
        // Copying the source parameters also copies its "bdgtid", replacing the id that was just
        // set. The _budget cache still points at newBudget.
        newItem.addParameters(info)
        return newItem
    }

    fun hasBudget(myID: String?): Boolean {
        if (myID == null) {
            return false
        }
        return getParameter("bdgtid", "") == myID
    }

    var budget: Budget?
        get() {
            var b = _budget
            if (b != null) {
                return b
            }
            b = book.budgets.getBudgetWithID(getParameter("bdgtid", null))
            if (b != null) {
                _budget = b
            }
            return b
        }
        set(b) {
            // A null value is ignored, so the stored budget id is never cleared.
            if (b == null) {
                return
            }
            _budget = b
            setParameter("bdgtid", b.getUUID())
        }
    val currency: CurrencyType
        get() {
            val transferAccount = transferAccount
            if (transferAccount != null) {
                val t = transferAccount.getCurrencyType()
                if (t != null) {
                    return t
                }
            }
            val account = account
            return if (account != null) account.getCurrencyType() else book.currencies.baseType
        }
    /**
     * Returns the specific account this budget item applies to, or null if the
     * budget item belongs to all accounts belonging to the transfer account.
     */
    /**
     * Sets the specific account we should match this budget item to.  If the
     * account is null, then all accounts match.
     */
    var account: Account?
        get() {
            val a = _acct
            if (a != null) {
                return a
            }
            val acct = getAccountParameter("acct", "acctid", null)
            if (acct != null) {
                _acct = acct
            }
            return acct
        }
        set(newAccount) {
            // The stored parameter is written only when the account actually changes. The cache is
            // always updated.
            if (newAccount !== account) {
                setAccountParameter("acct", "acctid", newAccount)
            }
            _acct = newAccount
        }

    /**
     * Given a transaction, determine how it impacts this budget item.
     */
    fun getBudgetImpact(txn: AbstractTxn?): Long {
        val category = transferAccount
        if (txn == null || category == null) {
            return 0
        }

        // first, get the date.  Does this transaction fall in the current
        // range of time?
        val txnDate = txn.dateInt
        // intervalStart and intervalEnd are both inclusive. Transactions outside them have no
        // impact.
        if (txnDate < intervalStart || txnDate > intervalEnd) { return 0 }

        // ignore specific accounts if this budget does not belong to any account
        val txnAcct = account
        // With a specific account set, some other side of the transaction must be that account, or
        // a descendant of it for income and expense accounts with sub-categories enabled.
        if (txnAcct != null) {
            // if this budget item allows sub categories, then check sub categories
            var matchesAcct = false
            val matchSubAccts = shouldMatchSubAccounts(txnAcct.accountType)
            for (i in 0 until txn.otherTxnCount) {
                val oTxn = txn.getOtherTxn(i)
                if (oTxn != null) {
                    val oAcct = oTxn.account
                    if (oAcct === txnAcct || matchSubAccts && oAcct.isDescendantOf(txnAcct)) {
                        matchesAcct = true
                    }
                }
            }
            if (!matchesAcct) {
                return 0
            }
        }
        // next, look at the account(s) that the budget applies to
        val account = txn.account ?: return 0
        val acctType = account.accountType
        // The transaction's own account must be the category, or a descendant when sub-categories
        // are matched. Otherwise the transaction does not count.
        if (account !== category && (!shouldMatchSubAccounts(category.accountType) || !account.isDescendantOf(category))) { return 0 }

        // special case for investment accounts
        if (category.accountType === Account.AccountType.INVESTMENT) {
            // For investment categories, split transactions whose parent lies under the category,
            // and all parent transactions, are ignored, so the movement is not counted twice.
            if (txn is SplitTxn && txn.parentTxn.account.isDescendantOf(category) || txn is ParentTxn) {
                return 0
            }
        }

        // if the transaction is not an income/expense, then the sign must
        // match the budget item
        val limitDir = acctType !== Account.AccountType.EXPENSE && acctType !== Account.AccountType.INCOME
        // is the sign right?
        var impact = txn.value
        if (limitDir) {
            // sign must match
            if (impact < 0 != amount < 0) {
                return 0
            }
        }

        // convert the amount to the currency type of the budget category
        if (impact != 0L) {
            // The value is converted on the transaction date, so the result is in the category's
            // currency.
            impact = CurrencyUtil.convertValue(impact, account!!.getCurrencyType(), transferAccount!!.getCurrencyType(), txnDate)
        }
        return impact
    }

    private fun shouldMatchSubAccounts(accountType: Account.AccountType): Boolean {
        return (includeSubCategories
                && (accountType === Account.AccountType.INCOME || accountType === Account.AccountType.EXPENSE))
    }

    /**
     * Returns the date this budget item begins (in integer format).  0 is
     * returned if asOfDate is not within the range defined by this budget item.
     */
    fun getIntervalStart(asOfDate: Int): Int {
        // is the date within range?
        if (!containsDate(asOfDate)) { return 0 }
        if (cal == null) {
            cal = Calendar.getInstance()
        }
        // thread safe
        synchronized(cal!!) {
            when (interval) {
                INTERVAL_NO_REPEAT -> {
                    return intervalStart
                }
                INTERVAL_ANNUALLY, INTERVAL_ONCE_ANNUALLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // step forward a year at a time from the start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.YEAR, 1)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    // once we reach or pass the asOfDate we go back
                    cal!!.add(Calendar.YEAR, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_SEMI_ANNUALLY, INTERVAL_ONCE_SEMI_ANNUALLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.MONTH, 6)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.MONTH, -6)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_MONTHLY, INTERVAL_ONCE_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // run through the months from start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.MONTH, 1)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    // once we reach or pass the asOfDate we go back
                    cal!!.add(Calendar.MONTH, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_BI_MONTHLY, INTERVAL_ONCE_BI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // run through the months from start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.MONTH, 2)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    // once we reach or pass the asOfDate we go back
                    cal!!.add(Calendar.MONTH, -2)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_TRI_MONTHLY, INTERVAL_ONCE_TRI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // run through the months from start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.MONTH, 3)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    // once we reach or pass the asOfDate we go back
                    cal!!.add(Calendar.MONTH, -3)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_SEMI_MONTHLY, INTERVAL_ONCE_SEMI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.MONTH, 1)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.MONTH, -1)
                    // within the first 15 days use the start of the month, otherwise 15 days later
                    val endOfLastMoInt = DateUtil.convertCalToInt(cal!!)
                    val daysInInterval = DateUtil.calculateDaysBetween(endOfLastMoInt, asOfDate)
                    if (daysInInterval < 15) {
                        return endOfLastMoInt
                    } else {
                        cal!!.add(Calendar.DATE, 15)
                        return DateUtil.convertCalToInt(cal!!)
                    }
                }
                INTERVAL_TRI_WEEKLY, INTERVAL_ONCE_TRI_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.DATE, 21)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -21)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_BI_WEEKLY, INTERVAL_ONCE_BI_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.DATE, 14)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -14)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_WEEKLY, INTERVAL_ONCE_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.DATE, 7)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -7)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_DAILY -> {
                    return asOfDate
                }
                else -> {
                    return 0
                }
            }
        }
    }

    /**
     * Compare two budget objects
     */
    override operator fun compareTo(other: Any?): Int {
        // null and non-BudgetItem values always sort before this item.
        if (other == null) { return -1 }
        if (other !is BudgetItem) { return -1 }
        var tmp: Int

        // check the account.  if we have accounts we compare using the account type...
        val acct1 = account
        val acct2 = other.account
        if (acct1 == null && acct2 != null) { return -1 }
        if (acct1 != null && acct2 == null) { return 1 }
        if (acct1 != null && acct2 != null && acct1 !== acct2) {
            val acctType1 = acct1.accountType
            val acctType2 = acct2.accountType
            tmp = acctType1.compareTo(acctType2)
            if (tmp != 0) { return tmp }
            tmp = acct1.fullAccountName.compareTo(acct2.fullAccountName)
            if (tmp != 0) { return tmp }
        }

        // now check the budget category.
        val cat1 = transferAccount
        val cat2 = other.transferAccount
        if (cat1 == null && cat2 != null) { return -1 }
        if (cat1 != null && cat2 == null) { return 1 }
        if (cat1 != null && cat2 != null && cat1 !== cat2) {
            val acctType1 = cat1.accountType
            val acctType2 = cat2.accountType
            tmp = acctType1.compareTo(acctType2)
            if (tmp != 0) { return tmp }
            tmp = cat1.fullAccountName.compareTo(cat2.fullAccountName)
            if (tmp != 0) { return tmp }
        }

        // OK check the budget item dates
        tmp = intervalStartDate - other.intervalStartDate
        if (tmp != 0) { return tmp }

        // OK, check the amounts
        val ltmp = amount - other.amount
        if (ltmp < 0) { return -1 }
        if (ltmp > 0) { return 1 }

        // OK, check the intervals
        tmp = interval - other.interval
        return if (tmp != 0) { tmp } else 0
    }

    /**
     * Returns true if asOfDate is contained in the range defined by this
     * budget item.
     */
    fun containsDate(asOfDate: Int): Boolean {
        // is the date within range?
        if (asOfDate > intervalEnd) { return false }
        if (asOfDate < intervalStart) { return false }
        // An item whose start is not before its end contains no date at all.
        // getIntervalProration(asOfDate) checks for this first and returns 1.
        return if (intervalStart >= intervalEnd) {
            false
        } else {
            true
        }
    }

    /**
     * Returns the date this budget item ends (in integer format).  0 is
     * returned if asOfDate is not within the range defined by this budget item.
     */
    fun getIntervalEnd(asOfDate: Int): Int {
        // is the date within range?
        if (!containsDate(asOfDate)) { return 0 }
        if (cal == null) {
            cal = Calendar.getInstance()
        }
        // thread safe
        synchronized(cal!!) {
            when (interval) {
                INTERVAL_NO_REPEAT -> {
                    return intervalEnd
                }
                INTERVAL_ANNUALLY, INTERVAL_ONCE_ANNUALLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // step forward a year at a time from the start until we reach the asOfDate,
                    // the interval ends the day before
                    do {
                        cal!!.add(Calendar.YEAR, 1)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_SEMI_ANNUALLY, INTERVAL_ONCE_SEMI_ANNUALLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.MONTH, 6)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_MONTHLY, INTERVAL_ONCE_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // run through the months from start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.MONTH, 1)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_BI_MONTHLY, INTERVAL_ONCE_BI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // run through the months from start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.MONTH, 2)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_TRI_MONTHLY, INTERVAL_ONCE_TRI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    // run through the months from start until we reach the asOfDate
                    do {
                        cal!!.add(Calendar.MONTH, 3)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_SEMI_MONTHLY, INTERVAL_ONCE_SEMI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.MONTH, 1)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.MONTH, -1)
                    // within the first 15 days end 14 days after the month start, otherwise at the end of the month
                    val endInt = DateUtil.convertCalToInt(cal!!)
                    val daysInInterval = DateUtil.calculateDaysBetween(endInt, asOfDate)
                    if (daysInInterval < 15) {
                        return DateUtil.incrementDate(endInt, 0, 0, 14)
                    } else {
                        return DateUtil.incrementDate(endInt, 0, 1, -1)
                    }
                }
                INTERVAL_TRI_WEEKLY, INTERVAL_ONCE_TRI_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.DATE, 21)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_BI_WEEKLY, INTERVAL_ONCE_BI_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.DATE, 14)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_WEEKLY, INTERVAL_ONCE_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, intervalStart)
                    do {
                        cal!!.add(Calendar.DATE, 7)
                    } while (DateUtil.convertCalToInt(cal!!) <= asOfDate)
                    cal!!.add(Calendar.DATE, -1)
                    return DateUtil.convertCalToInt(cal!!)
                }
                INTERVAL_DAILY -> {
                    return asOfDate
                }
                else -> {
                    return 0
                }
            }
        }
    }

    /**
     * Returns the proration between the start date and the end date within
     * the contained range for this budget item.
     */
    fun getIntervalProration(startDate: Int, endDate: Int): Float {
        if (cal == null) {
            cal = Calendar.getInstance()
        }
        val tmpStart = intervalStart
        var tmpEnd = intervalEnd
        // A non-repeating item with no real end is treated as a single day, so the NO_REPEAT
        // division below never spans to the sentinel date.
        if (interval == INTERVAL_NO_REPEAT && tmpEnd >= INDEFINITE_END_DATE) {
            tmpEnd = intervalStart
        }
        // adjusts the range where it contains or is contained by the range of start/end days
        var adjStart = Math.max(startDate, tmpStart)
        var adjEnd = Math.min(endDate, tmpEnd)
        if (adjStart > adjEnd) { return 0F }
        var amt = 0F
        // this should be from our adjusted start/end to say 23:59:59 at night
        // however, we won't bother with the milli/seconds
        val jumpPastEndDate = DateUtil.incrementDate(adjEnd, 0, 0, 1)
        // thread safe...
        synchronized(cal!!) {
            when (interval) {
                INTERVAL_ANNUALLY -> amt = DateUtil.yearsInPeriod(adjStart, jumpPastEndDate).toFloat()
                INTERVAL_SEMI_ANNUALLY -> amt = DateUtil.yearsInPeriod(adjStart, jumpPastEndDate) * 2f
                INTERVAL_MONTHLY -> amt = DateUtil.monthsInPeriod(adjStart, jumpPastEndDate).toFloat()
                INTERVAL_BI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, adjStart)
                    var nextInterval: Int
                    do {
                        cal!!.add(Calendar.MONTH, 2)
                        amt++
                        nextInterval = DateUtil.convertCalToInt(cal!!)
                    } while (nextInterval <= jumpPastEndDate)
                    cal!!.add(Calendar.MONTH, -2)
                    amt--
                    val monthStartInt = DateUtil.convertCalToInt(cal!!)
                    val daysInInterval = DateUtil.calculateDaysBetween(monthStartInt, nextInterval)
                    val daysSoFar = DateUtil.calculateDaysBetween(monthStartInt, jumpPastEndDate)
                    amt += daysSoFar / daysInInterval.toFloat()
                }
                INTERVAL_TRI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, adjStart)
                    var nextInterval: Int
                    do {
                        cal!!.add(Calendar.MONTH, 3)
                        amt++
                        nextInterval = DateUtil.convertCalToInt(cal!!)
                    } while (nextInterval <= jumpPastEndDate)
                    cal!!.add(Calendar.MONTH, -3)
                    amt--
                    val monthStartInt = DateUtil.convertCalToInt(cal!!)
                    val daysInInterval = DateUtil.calculateDaysBetween(monthStartInt, nextInterval)
                    val daysSoFar = DateUtil.calculateDaysBetween(monthStartInt, jumpPastEndDate)
                    amt += daysSoFar / daysInInterval.toFloat()
                }
                INTERVAL_TRI_WEEKLY -> amt = DateUtil.calculateDaysBetween(adjStart, jumpPastEndDate) / 21f
                INTERVAL_BI_WEEKLY -> amt = DateUtil.calculateDaysBetween(adjStart, jumpPastEndDate) / 14f
                INTERVAL_WEEKLY -> amt = DateUtil.calculateDaysBetween(adjStart, jumpPastEndDate) / 7f
                INTERVAL_DAILY -> amt = DateUtil.calculateDaysBetween(adjStart, jumpPastEndDate).toFloat()
                // One-time items prorate by the fraction of covered days, inclusive on both ends.
                // Example: an item running 20240101..20240110 and a range 20240106..20240120 gives
                // (4+1)/(9+1) = 0.5.
                INTERVAL_NO_REPEAT -> amt = (DateUtil.calculateDaysBetween(adjStart, adjEnd) + 1).toFloat() / (DateUtil.calculateDaysBetween(tmpStart, tmpEnd) + 1)
                INTERVAL_SEMI_MONTHLY -> amt = DateUtil.monthsInPeriod(adjStart, jumpPastEndDate) * 2f
                INTERVAL_ONCE_WEEKLY -> {
                    // count the days within the range that fall on the item's starting weekday
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    val weekStart = cal!!.get(Calendar.DAY_OF_WEEK)
                    DateUtil.setCalendarDate(cal!!, adjStart)
                    // Advances to the first day in range that falls on the same weekday as the
                    // item's start, then counts every seventh day through adjEnd.
                    while (cal!!.get(Calendar.DAY_OF_WEEK) != weekStart) {
                        cal!!.add(Calendar.DATE, 1)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.DATE, 7)
                    }
                }
                INTERVAL_ONCE_BI_WEEKLY -> {
                    // count the occurrences from the item start that fall within the range
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    // Skips occurrences before the range while staying on the item's own schedule,
                    // so counts line up with intervalStart rather than with adjStart.
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.DATE, 14)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.DATE, 14)
                    }
                }
                INTERVAL_ONCE_TRI_WEEKLY -> {
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.DATE, 21)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.DATE, 21)
                    }
                }
                INTERVAL_ONCE_SEMI_MONTHLY -> {
                    // alternate between the first and second half of each month
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        // The value % 100 is the day of month in the yyyymmdd int. Dates before
                        // the 15th jump 14 days to the second half. Later dates step back 14 days
                        // and forward one month to the next first half.
                        if (DateUtil.convertCalToInt(cal!!) % 100 < 15) {
                            cal!!.add(Calendar.DATE, 14)
                        } else {
                            cal!!.add(Calendar.DATE, -14)
                            cal!!.add(Calendar.MONTH, 1)
                        }
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        if (DateUtil.convertCalToInt(cal!!) % 100 < 15) {
                            cal!!.add(Calendar.DATE, 14)
                        } else {
                            cal!!.add(Calendar.DATE, -14)
                            cal!!.add(Calendar.MONTH, 1)
                        }
                    }
                }
                INTERVAL_ONCE_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.MONTH, 1)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.MONTH, 1)
                    }
                }
                INTERVAL_ONCE_BI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.MONTH, 2)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.MONTH, 2)
                    }
                }
                INTERVAL_ONCE_TRI_MONTHLY -> {
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.MONTH, 3)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.MONTH, 3)
                    }
                }
                INTERVAL_ONCE_SEMI_ANNUALLY -> {
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.MONTH, 6)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.MONTH, 6)
                    }
                }
                INTERVAL_ONCE_ANNUALLY -> {
                    DateUtil.setCalendarDate(cal!!, tmpStart)
                    while (DateUtil.convertCalToInt(cal!!) < adjStart) {
                        cal!!.add(Calendar.YEAR, 1)
                    }
                    while (DateUtil.convertCalToInt(cal!!) <= adjEnd) {
                        amt++
                        cal!!.add(Calendar.YEAR, 1)
                    }
                }
            }
        }
        return amt
    }

    fun getIntervalProration(asOfDate: Int): Float {
        if (asOfDate > intervalEnd) { return 0F }
        if (asOfDate < intervalStart) { return 0F }
        // A zero-length or inverted range counts as one full period once the bounds checks pass.
        if (intervalStart >= intervalEnd) { return 1F }
        val prorationStart = getIntervalStart(asOfDate)
        return getIntervalProration(prorationStart, asOfDate)
    }

    var transferAccount: Account?
        get() {
            val cat = _category
            if (cat != null) {
                return cat
            }
            val t = getAccountParameter("cat", "catid", null)
            if (t != null) {
                _category = t
            }
            return t
        }
        set(category) {
            // A budget item must always have a category. Clearing it is rejected.
            if (category == null) { throw NullPointerException() }
            setAccountParameter("cat", "catid", category)
            _category = category
        }
    val isIncome: Boolean
        get() {
            val cat = transferAccount
            val b = budget
            val incomeAccount = cat != null && cat.accountType === Account.AccountType.INCOME
            // New-style budgets decide income purely by category type. Old-style budgets flip on
            // the amount's sign. The budget is expected to be resolvable here.
            return if (b!!.isNewStyle) {
                incomeAccount
            } else {
                if (incomeAccount) {
                    amount >= 0 // the old logic
                } else {
                    amount < 0 // the old logic
                }
            }
        }

    fun getAmountRelativeToPeriod(budgetPeriod: BudgetPeriod): Long {
        return getAmountRelativeToPeriod(budgetPeriod, null)
    }

    /**
     * This method will take a budget period (week, day, month) and will adjust
     * the budget amount for this budget item in proration.  It is possible that
     * the period is different, for example weeks vs. months so we will prorate
     * the amount based upon the type of period to match.
     */
    fun getAmountRelativeToPeriod(budgetPeriod: BudgetPeriod, inCurrency: CurrencyType?): Long {
        // if the budget period is the same as the interval for the budget
        // item then we can result the exact amount
        var retFloat: Long = 0
        val periodType = budgetPeriod.periodType
        // if our budget interval is the same as the period we are trying
        // to fill then we can return the full amount
        if (periodType == PeriodType.MONTH && interval == INTERVAL_MONTHLY) {
            retFloat = amount
        } else if (periodType == PeriodType.WEEK && interval == INTERVAL_WEEKLY) {
            retFloat = amount
        } else if (periodType == PeriodType.YEAR && interval == INTERVAL_ANNUALLY) {
            retFloat = amount
        } else {
            // otherwise the amount is prorated by the number of this item's intervals that fall
            // within the period, e.g. a monthly item over a year counts 12 times
            retFloat = Math.round(amount * getIntervalProration(budgetPeriod.startDate, budgetPeriod.endDate).toDouble())
        }
        // convert the return value to the requested currency type
        if (inCurrency != null) {
            // The conversion source is the specific account when one is set, otherwise the
            // category. If neither is set, the value stays unconverted.
            val srcAcct = account
            if (srcAcct != null) {
                retFloat = CurrencyUtil.convertValue(retFloat, srcAcct.getCurrencyType(), inCurrency)
            } else {
                val t = transferAccount
                if (t != null) {
                    retFloat = CurrencyUtil.convertValue(retFloat, t.getCurrencyType(), inCurrency)
                }
            }
        }
        return retFloat
    }

    var amount: Long
        get() = storedAmount
        set(newAmount) {
        storedAmount = newAmount
        setParameter("amt", newAmount)
    }

    fun setBudgetPeriod(budgetPeriod: BudgetPeriod) {
        var budgetInterval = -1
        // Every PeriodType maps to a repeating interval, so the -1 default is never used.
        budgetInterval = when (budgetPeriod.periodType) {
            PeriodType.YEAR -> INTERVAL_ANNUALLY
            PeriodType.MONTH -> INTERVAL_MONTHLY
            PeriodType.WEEK -> INTERVAL_WEEKLY
            PeriodType.BIWEEK -> INTERVAL_BI_WEEKLY
        }
        interval = budgetInterval
        intervalStartDate = budgetPeriod.startDate
        intervalEndDate = budgetPeriod.endDate
    }

    var interval: Int
        get() = storedInterval
        set(interval) {
        // Only the defined codes are accepted, because the value is persisted and the date logic
        // falls back to 0 for anything unknown.
        when (interval) {
            INTERVAL_NO_REPEAT, INTERVAL_DAILY, INTERVAL_WEEKLY, INTERVAL_BI_WEEKLY, INTERVAL_TRI_WEEKLY,
            INTERVAL_SEMI_MONTHLY, INTERVAL_MONTHLY, INTERVAL_BI_MONTHLY, INTERVAL_TRI_MONTHLY,
            INTERVAL_SEMI_ANNUALLY, INTERVAL_ANNUALLY,
            INTERVAL_ONCE_WEEKLY, INTERVAL_ONCE_BI_WEEKLY, INTERVAL_ONCE_TRI_WEEKLY, INTERVAL_ONCE_SEMI_MONTHLY,
            INTERVAL_ONCE_MONTHLY, INTERVAL_ONCE_BI_MONTHLY, INTERVAL_ONCE_TRI_MONTHLY,
            INTERVAL_ONCE_SEMI_ANNUALLY, INTERVAL_ONCE_ANNUALLY -> {
                this.storedInterval = interval
                setParameter("interval", interval)
            }
            else -> throw IllegalArgumentException("Unknown interval type: $interval")
        }
    }

    var intervalStartDate: Int
        get() = intervalStart
        set(intervalStart) {
            this.intervalStart = intervalStart
            setParameter("intstart", intervalStart)
        }
    var intervalEndDate: Int
        get() = intervalEnd
        set(intervalEnd) {
            var intervalEnd = intervalEnd
            // Non-positive end dates mean "open-ended" and are stored as the sentinel.
            if (intervalEnd <= 0) {
                intervalEnd = INDEFINITE_END_DATE
            }
            this.intervalEnd = intervalEnd
            setParameter("intend", intervalEnd)
        }

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    /**
     * Cached objects are dropped so they are looked up again from the parameters. The scalar
     * fields are reloaded with the same defaults used at construction.
     */
    override fun itemWasUpdated() { // clear caches
        _acct = null
        _category = null
        _budget = null
        // now, get the values
        storedAmount = getLongParameter("amt", 0)
        includeSubCategories = getBooleanParameter("incsub", true)
        storedInterval = getIntParameter("interval", INTERVAL_MONTHLY)
        intervalStart = getIntParameter("intstart", TODAY)
        intervalEnd = getIntParameter("intend", INDEFINITE_END_DATE)
    }

    override fun toString(): String {
        val sb = StringBuffer("budgetitem:")
        sb.append("amt:").append(amount).append("; ")
        sb.append("bdgt:").append(getParameter("bdgtid")).append("; ")
        sb.append("cat:").append(getParameter("cat")).append("; ")
        sb.append("catid:").append(getParameter("catid")).append("; ")
        return sb.toString()
    }

    fun toString(dateFmt: CustomDateFormat): String {
        val cat = transferAccount ?: return "invalid budget item (no category)"
        val negative = amount < 0
        val sb = StringBuffer()
        // The category currency formats the signed amount. The word "from" or "to" then shows the
        // direction.
        sb.append(cat.getCurrencyType()!!.formatFancy(amount, '.'))
        sb.append(if (negative) " from " else " to ").append(cat)
        val acct = account
        if (acct != null) {
            sb.append(if (negative) " to " else " from ").append(acct)
        }
        sb.append(" starting on ").append(dateFmt.format(intervalStart))
        when (interval) {
            INTERVAL_DAILY -> sb.append(" repeating daily")

            // repeating intervals
            INTERVAL_WEEKLY -> sb.append(" repeating every week")
            INTERVAL_BI_WEEKLY -> sb.append(" repeating bi-weekly")
            INTERVAL_TRI_WEEKLY -> sb.append(" repeating every three weeks")
            INTERVAL_SEMI_MONTHLY -> sb.append(" repeating twice a month")
            INTERVAL_MONTHLY -> sb.append(" repeating monthly")
            INTERVAL_BI_MONTHLY -> sb.append(" repeating bi-monthly")
            INTERVAL_TRI_MONTHLY -> sb.append(" repeating every three months")
            INTERVAL_SEMI_ANNUALLY -> sb.append(" repeating twice a year")
            INTERVAL_ANNUALLY -> sb.append(" repeating yearly")

            // non repeating intervals
            INTERVAL_ONCE_WEEKLY -> sb.append(" once every week")
            INTERVAL_ONCE_BI_WEEKLY -> sb.append(" once every two weeks")
            INTERVAL_ONCE_TRI_WEEKLY -> sb.append(" once every three weeks")
            INTERVAL_ONCE_SEMI_MONTHLY -> sb.append(" twice per month")
            INTERVAL_ONCE_MONTHLY -> sb.append(" once every month")
            INTERVAL_ONCE_BI_MONTHLY -> sb.append(" once every two months")
            INTERVAL_ONCE_TRI_MONTHLY -> sb.append(" once every three months")
            INTERVAL_ONCE_SEMI_ANNUALLY -> sb.append(" twice every year")
            INTERVAL_ONCE_ANNUALLY -> sb.append(" once every year")

            // one time only
            INTERVAL_NO_REPEAT -> {
            }
        }
        // Open-ended items print no end date.
        if (intervalEnd > 0 && intervalEnd < INDEFINITE_END_DATE) { sb.append(" ending on ").append(dateFmt.format(intervalEnd)) }
        return sb.toString()
    }

    val dateRange: DateRange get() {
        return DateRange(intervalStartDate, intervalEndDate)
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "bdgtitem"

        // !!!!!!!!!! DO NOT CHANGE THESE OR YOU WILL BREAK THE FILE FORMAT !!!!!!!!!!!!!!
        const val INTERVAL_NO_REPEAT = 0
        const val INTERVAL_DAILY = 1
        const val INTERVAL_WEEKLY = 2
        const val INTERVAL_BI_WEEKLY = 3
        const val INTERVAL_TRI_WEEKLY = 4
        const val INTERVAL_SEMI_MONTHLY = 5
        const val INTERVAL_MONTHLY = 6
        const val INTERVAL_BI_MONTHLY = 7
        const val INTERVAL_TRI_MONTHLY = 8
        const val INTERVAL_SEMI_ANNUALLY = 9
        const val INTERVAL_ANNUALLY = 10

        // !!!!!!!!!! DO NOT CHANGE THESE OR YOU WILL BREAK THE FILE FORMAT !!!!!!!!!!!!!!
        // each of these is the matching repeating code plus 50.
        const val INTERVAL_ONCE_WEEKLY = 52
        const val INTERVAL_ONCE_BI_WEEKLY = 53
        const val INTERVAL_ONCE_TRI_WEEKLY = 54
        const val INTERVAL_ONCE_SEMI_MONTHLY = 55
        const val INTERVAL_ONCE_MONTHLY = 56
        const val INTERVAL_ONCE_BI_MONTHLY = 57
        const val INTERVAL_ONCE_TRI_MONTHLY = 58
        const val INTERVAL_ONCE_SEMI_ANNUALLY = 59
        const val INTERVAL_ONCE_ANNUALLY = 60

        /**
         * Sentinel meaning "no end date". It is larger than any yyyymmdd date int, so range checks
         * against it always pass. The intervalEndDate setter maps any value <= 0 to it.
         */
        const val INDEFINITE_END_DATE = 30000000
        /**
         * Captured once when the class is loaded, so a long-running session keeps the original day
         * as the default start for items lacking "intstart".
         */
        private val TODAY = DateUtil.getStrippedDateInt()
        private val defaultDtFmt = CustomDateFormat("Y/M/D")

    }
}
