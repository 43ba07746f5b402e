package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import java.util.Calendar
import java.util.Collections
import java.util.Date

/**
 * Reminders are not held here; every query reads the "reminder" items from the account book, so
 * results reflect the book at call time.
 */
class ReminderSet(val accountBook: AccountBook) {
    private val listeners = ArrayList<ReminderListener>()

    /**
     * A null reminder is ignored; the add is logged as a modified item while holding the account
     * book's lock.
     */
    fun addReminder(r: Reminder?) {
        if (r != null) {
            synchronized(accountBook) { accountBook.logModifiedItem(r) }
        }
    }

    /**
     * Throws on a null reminder, unlike addReminder which ignores one.
     */
    fun removeReminder(r: Reminder?) {
        synchronized(accountBook) { accountBook.logRemovedItem(r!!) }
    }

    /**
     * Commits past-due occurrences, then the next autoCommitDays occurrences starting tomorrow; a
     * reminder without a transaction or with a negative range is left alone.
     */
    private fun checkAutoCommits(reminder: Reminder) {
        val txn = reminder.transaction
            ?: return

        if (reminder.autoCommitDays < 0) return

        var wasModified = false
        /* first check if there are any past-due auto commit items that we need to do */
        val cal = Calendar.getInstance()
        val pastDues = reminder.getPastDueDates(cal)
        for (date in pastDues) {
            // Passing false defers the reminder save, so one syncItem at the end covers every
            // commit made in this pass.
            autoCommitReminder(date, reminder, false)
            wasModified = true
        }

        /* next commit the upcoming occurrences that fall within the auto-commit range */
        val autoCommitRange = reminder.autoCommitDays
        if (autoCommitRange >= 0) {
            // Resets the calendar to today with the time stripped, since getPastDueDates may have
            // moved it.
            DateUtil.setCalendarDate(cal, DateUtil.getStrippedDateInt())
            cal.add(Calendar.DATE, 1) // start with tomorrow
            // With autoCommitDays = 3 and today the 10th, the 11th, 12th and 13th are checked; a
            // range of 0 commits no future dates.
            for (ii in 0 until autoCommitRange) {
                if (!reminder.hasBeenAcknowledged(cal.time) && reminder.occursOnDate(cal)) {
                    val autoDate = cal.time
                    autoCommitReminder(autoDate, reminder, false)
                    wasModified = true
                }
                cal.add(Calendar.DATE, 1)
            }
        }
        // The reminder is saved only when at least one occurrence was committed, keeping the
        // acknowledged date that autoCommitReminder set.
        if (wasModified) reminder.syncItem()
    }

    /**
     * Check for auto-committable reminders, and act on them
     */
    fun autoCommitReminders() {
        // Runs the whole pass under the book lock so reminders and created transactions change
        // together.
        synchronized(accountBook) {
            for (reminder in allReminders) {
                checkAutoCommits(reminder)
            }
        }
    }

    fun autoCommitReminder(date: Date, txnRmdr: Reminder, saveReminder: Boolean) {
        val ptxn = txnRmdr.transaction.duplicateAsNew()
        val txnDate = DateUtil.convertDateToInt(date)

        // The id is the reminder uuid plus the occurrence date, so each committed occurrence gets
        // a distinct, repeatable id.
        ptxn.setParameter("id", txnRmdr.getUUID() + "." + txnDate)
        // The copy must not point back at the transaction it came from, and neither may its
        // splits.
        ptxn.oldTxnID = -1
        ptxn.setDateInt(txnDate)
        ptxn.setTaxDateInt(txnDate)
        ptxn.clearedStatus = AbstractTxn.ClearedStatus.UNRECONCILED

        val count = ptxn.splitCount
        for (ii in 0 until count) {
            val split = ptxn.getSplit(ii)!!
            split.oldTxnID = -1 // clear out existing ones
        }

        // for a loan payment, take the amounts from the loan account's payment schedule
        val loanPayment = txnRmdr.isLoanReminder
        // Loan amounts come from the account's payment schedule, overriding those stored in the
        // template transaction.
        if (loanPayment) {
            val loanFields = LoanFields()
            loanFields.loadFromTransaction(ptxn)
            val acct = loanFields.loanAccount!!

            val schedule: PaymentSchedule = acct.getPaymentSchedule()
            val principal: Long = schedule.nxtPrincipal
            val interest: Long = schedule.nxtInterest
            loanFields.principalAmount = principal
            loanFields.interestAmount = interest
            loanFields.interestCategory = acct.interestAccount ?: loanFields.interestCategory
            loanFields.escrowAmount = acct.escrowPayment
            loanFields.escrowAccount = acct.escrowAccount

            loanFields.saveToTransaction(ptxn)
        }

        //
        // make sure that the split amounts are correct... for a simple txn, you might have 2 splits:
        // parent acct (bank): -100
        // 'to' acct (expense): 100
        // but for a multi-currency txn, the 2nd split should be denominated in the split's acct currency
        // example:
        // parent acct (bank, USD): -100
        // 'to' acct (expense, AUD): 110
        // so: convert the parent amount into the split account's currency
        val parentCurr = ptxn.account.getCurrencyType()
        val splitCount = ptxn.splitCount
        for (ii in 0 until splitCount) {
            val split = ptxn.getSplit(ii) ?: continue
            split.clearedStatus = AbstractTxn.ClearedStatus.UNRECONCILED
            val splitCurr = split.account.getCurrencyType()
            // Identity comparison; a split in another currency gets the negated parent amount
            // converted at the occurrence date, e.g. -100 USD becomes about 110 AUD.
            if (splitCurr !== parentCurr) {
                split.setAmount(CurrencyUtil.convertValue(-split.parentAmount, parentCurr, splitCurr, txnDate), -split.parentAmount)
            } else {
                split.takeAmounts(split)
            }
        }

        // if accounting for GST is enabled...
        try {
            // A failure while applying VAT/GST is printed and skipped, so the transaction is still
            // committed without it.
            if (accountBook.getRootAccount().getBooleanParameter("use_vat", false)) {
                TxnUtil.applyVAT(ptxn)
            }
        } catch (t: Exception) {
            System.err.println("Error checking VAT/GST settings: $t")
            t.printStackTrace(System.err)
        }

        // replace placeholder check numbers like "<...>" with the account's next check number;
        // since you can have multiple checks in a transaction, check each of the splits too
        var chk: String = ptxn.checkNumber
        // A check number wrapped in angle brackets is a placeholder and is replaced with the
        // account's next check number.
        if (chk.startsWith("<") && chk.endsWith(">")) {
            val acct: Account = ptxn.account
            ptxn.checkNumber = acct.nextCheckNumber.toString()
        }
        val splitCount2 = ptxn.splitCount
        for (ii in 0 until splitCount2) {
            val split = ptxn.getSplit(ii)!!
            chk = split.checkNumber
            if (chk.startsWith("<") && chk.endsWith(">")) {
                val acct: Account = split.account
                split.checkNumber = acct.nextCheckNumber.toString()
            }
        }
        ptxn.syncItem()
        // Marks this occurrence as handled so later passes do not commit it a second time.
        txnRmdr.setAcknowledgedInt(txnDate)
        if (saveReminder) txnRmdr.syncItem()
    }

    fun addReminderListener(listener: ReminderListener) {
        listeners.add(listener)
    }

    fun removeReminderListener(listener: ReminderListener) {
        listeners.remove(listener)
    }

    /**
     * Listeners are called on the caller's thread; the list is not locked, so adding or removing
     * listeners during notification is not guarded.
     */
    fun notifyReminderAdded(r: Reminder?) {
        for (rl in listeners) {
            try {
                rl.reminderAdded(r)
            } catch (th: Throwable) {
                th.printStackTrace(System.err)
            }
        }
    }

    fun notifyReminderModified(r: Reminder, checkAutoCommit: Boolean) {
        for (rl in listeners) {
            try {
                rl.reminderModified(r)
            } catch (th: Throwable) {
                th.printStackTrace(System.err)
            }
        }
        // Auto-commit runs after listeners have been told of the change, not under the account
        // book lock.
        if (checkAutoCommit) {
            checkAutoCommits(r)
        }
    }

    fun notifyReminderRemoved(r: Reminder?) {
        for (rl in listeners) {
            try {
                rl.reminderRemoved(r)
            } catch (th: Throwable) {
                th.printStackTrace(System.err)
            }
        }
    }

    /**
     * Returns a list of reminders on the specified day, but doesn't include those that have already been acknowledged
     */
    fun getRemindersOnDay(day: Calendar?): List<Reminder> {
        val list = ArrayList<Reminder>()
        // clear out the time components for comparison
        val dt = DateUtil.convertCalToInt(day!!)
        DateUtil.setCalendarDate(day, dt)
        // get all the reminders
        val rmdrs = accountBook.getItemsWithType("reminder")
        for (itemObj in rmdrs) {
            if (itemObj !is Reminder) {
                continue
            }
            if (!itemObj.occursOnDate(day)) continue
            // skip occurrences that were already acknowledged
            if (itemObj.hasBeenAcknowledgedInt(dt)) {
                continue
            }
            list.add(itemObj)
        }
        return list
    }

    /**
     * Returns overdue items, sorted
     */
    fun getOverdueItems(today: Calendar?): List<DateReminderPair> {
        val list = ArrayList<DateReminderPair>()
        // get all the reminders
        val rmdrs = accountBook.getItemsWithType("reminder")
        for (itemObj in rmdrs) {
            if (itemObj !is Reminder) {
                continue
            }
            val pastDueDates = itemObj.getPastDueDates(today)
            for (d in pastDueDates) {
                val dp = DateReminderPair(DateUtil.convertDateToInt(d), itemObj)
                list.add(dp)
            }
        }
        // Sorting relies on DateReminderPair's natural order.
        Collections.sort(list)
        return list
    }

    val allReminders: MutableList<Reminder>
        /**
         * Returns all reminders in the set, regardless of whether they've been acknowledged, etc
         */
        get() {
            val list = ArrayList<Reminder>()
            val rmdrs = accountBook.getItemsWithType("reminder")
            for (itemObj in rmdrs) {
                if (itemObj !is Reminder) continue
                list.add(itemObj)
            }
            return list
        }

    fun clearListeners() {
        listeners.clear()
    }

    fun getEventsInDay(queryDay: Calendar): List<Reminder> {
        val result: MutableList<Reminder> = ArrayList()

        // strip out the time portion from the date
        queryDay.time = DateUtil.stripTimeFromDate(queryDay.time)

        val eventList = accountBook.getItemsWithType("reminder")
        for (itemObj in eventList) {
            if (itemObj !is Reminder) continue
            val occursOnDay = itemObj.occursOnDate(queryDay)
            if (occursOnDay) {
                result.add(itemObj)
            }
        }
        return result
    }
}
