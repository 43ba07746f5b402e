/*
 * Creates a monthly rent reminder with a transaction and a weekly note reminder, reopens the book,
 * and checks overdue items, reminders due on a given day and the next occurrence after an
 * acknowledgement. It then backdates the rent reminder so auto-commit enters one transaction per
 * month up to today, and checks that a second run after a reopen enters none.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.Calendar

/** A repeating reminder's occurrences, overdue and upcoming items for a day, and auto-commit. */
class RemindersTest {

    @TempDir
    lateinit var tmp: File

    /**
     * A Calendar set to the yyyymmdd date; its time of day is left as Calendar.getInstance
     * returned it.
     */
    private fun day(date: Int): Calendar {
        val cal = Calendar.getInstance()
        DateUtil.setCalendarDate(cal, date)
        return cal
    }

    @Test
    fun occurrencesAndAutoCommitSurviveAReopen() {
        var book = TestBooks.create(tmp)
        val bank = TestBooks.account(book, Account.AccountType.BANK, "Checking")
        val rentCat = TestBooks.account(book, Account.AccountType.EXPENSE, "Rent")
        val rent = Reminder(book)
        rent.description = "Rent"
        rent.setReminderType(Reminder.Type.TRANSACTION)
        rent.setInitialDateInt(20240101)
        rent.setRepeatMonthly(Reminder.MONTHLY_EVERY, intArrayOf(1))
        val txn = ParentTxn.makeParentTxn(book, 20240101, 20240101, System.currentTimeMillis(), "", bank, "Rent")
        // The split carries 1000.00 to Rent, so the transaction's value on the bank side is
        // -1000.00.
        txn.addSplit(SplitTxn.makeSplitTxn(txn, 100000, 100000, 1.0, rentCat, "Rent", -1, AbstractTxn.ClearedStatus.UNRECONCILED.code))
        rent.setTransaction(txn)
        rent.syncItem()
        val bins = Reminder(book)
        bins.description = "Bins"
        bins.setReminderType(Reminder.Type.NOTE)
        // 20240105 is a Friday, the weekday the reminder repeats on, so 20240112 is its next date.
        bins.setInitialDateInt(20240105)
        bins.setRepeatWeekly(Reminder.WEEKLY_EVERY, intArrayOf(Calendar.FRIDAY))
        bins.syncItem()

        book = TestBooks.reopen(book)
        val reminders = book.reminders
        val overdue = reminders.getOverdueItems(day(20240315)).filter { it.reminder.description == "Rent" }
        // With nothing acknowledged, every monthly date up to 20240315 is overdue.
        assertEquals(listOf(20240101, 20240201, 20240301), overdue.map { it.date })
        // 20240401 is a Monday, so only the monthly rent falls on it.
        assertEquals(listOf("Rent"), reminders.getRemindersOnDay(day(20240401)).map { it.description })
        assertEquals(listOf("Bins"), reminders.getRemindersOnDay(day(20240112)).map { it.description })
        val saved = reminders.allReminders.single { it.description == "Rent" }
        assertEquals(-100000L, saved.transaction.value)
        saved.setAcknowledgedInt(20240201)
        assertEquals(20240301, saved.getNextOccurance(20241231))

        // auto-commit: due on the 1st of each month from two months ago, committed through today
        val firstOfMonth = DateUtil.getStrippedDateInt() / 100 * 100 + 1
        saved.setInitialDateInt(DateUtil.incrementDate(firstOfMonth, 0, -2, 0))
        // With the acknowledged date cleared to 0 and autoCommitDays at 0, every date from two
        // months ago through today is due for commit: three dates in all.
        saved.setAcknowledgedInt(0)
        saved.autoCommitDays = 0
        saved.syncItem()
        reminders.autoCommitReminders()
        book = TestBooks.reopen(book)
        book.reminders.autoCommitReminders() // nothing is due twice
        book.refreshAccountBalances()
        val checking = TestBooks.byName(book, "Checking")
        assertEquals(3, book.transactionSet.getTransactionsForAccount(checking).size)
        assertEquals(-300000L, checking.balance)
        // Three commits of 1000.00 each, and the acknowledged date moves to the last committed
        // date, the first of this month.
        assertEquals(firstOfMonth, book.reminders.allReminders.single { it.description == "Rent" }.dateAcknowledgedInt)
        book.cleanUp()
    }
}
