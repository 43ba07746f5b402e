/*
 * Sets up a loan account with a rate, payment count and interest category, then checks the payment
 * schedule computed from it, payments written through LoanFields, and a loan reminder that commits
 * the next scheduled payment. Amounts are in cents and the start balance is negative, so -10000000
 * is a 100,000.00 debt.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** A loan account's payment schedule, loan payments through LoanFields, and a loan reminder's auto-commit. */
class LoansTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun scheduleAndPaymentsSurviveAReopen() {
        var book = TestBooks.create(tmp)
        val bank = TestBooks.account(book, Account.AccountType.BANK, "Checking")
        val interest = TestBooks.account(book, Account.AccountType.EXPENSE, "Interest")
        val loan = TestBooks.account(book, Account.AccountType.LOAN, "Mortgage")
        loan.setStartBalance(-10000000)
        loan.interestRate = 6.0
        loan.paymentsPerYear = 12
        loan.numPayments = 360
        loan.interestAccount = interest
        loan.syncItem()

        book = TestBooks.reopen(book)
        book.refreshAccountBalances()
        val schedule = TestBooks.byName(book, "Mortgage").getPaymentSchedule()
        // A 100,000.00 loan at 6% over 360 monthly payments costs 599.56 a month; the first
        // month's interest is 0.5% of 100,000.00, or 500.00, and the other 99.56 goes to
        // principal.
        assertEquals(59956L, schedule.monthlyPayment)
        assertEquals(50000L, schedule.nxtInterest)
        assertEquals(9956L, schedule.nxtPrincipal)

        // one payment through LoanFields
        val pay = ParentTxn.makeParentTxn(book, 20240201, 20240201, System.currentTimeMillis(), "", TestBooks.byName(book, "Checking"), "Payment")
        val fields = LoanFields()
        fields.loanAccount = TestBooks.byName(book, "Mortgage")
        fields.date = 20240201
        fields.description = "Payment"
        fields.principalAmount = schedule.nxtPrincipal
        fields.interestAmount = schedule.nxtInterest
        // saveToTransaction builds the splits of pay from the fields; the interest is booked to
        // the loan's interest account, as the Interest balance checked later shows.
        fields.saveToTransaction(pay)
        pay.syncItem()
        // a loan reminder commits this month's payment (due on the 1st) from the schedule
        val reminder = Reminder(book)
        reminder.description = "Mortgage"
        reminder.setReminderType(Reminder.Type.TRANSACTION)
        reminder.setLoan(true)
        // Integer division drops the day from a yyyymmdd value, so 20240517 gives 20240501, the
        // first of the current month.
        reminder.setInitialDateInt(DateUtil.getStrippedDateInt() / 100 * 100 + 1)
        reminder.setRepeatMonthly(Reminder.MONTHLY_EVERY, intArrayOf(1))
        reminder.autoCommitDays = 0
        // The template is a new copy of the first payment, yet the balances below show the
        // committed payment takes its principal and interest from the schedule, not from this
        // copy.
        reminder.setTransaction(pay.duplicateAsNew())
        reminder.syncItem()

        book = TestBooks.reopen(book)
        book.refreshAccountBalances()
        val loaded = LoanFields()
        loaded.loadFromTransaction(book.transactionSet.getTxnByID(pay.getUUID())!!.parentTxn)
        assertEquals(9956L, loaded.principalAmount)
        assertEquals(50000L, loaded.interestAmount)
        // Saving the reloaded fields back into the same transaction still leaves one payment's
        // worth in the balances below, not two.
        loaded.saveToTransaction(book.transactionSet.getTxnByID(pay.getUUID())!!.parentTxn)
        book.refreshAccountBalances()
        assertEquals(-10000000L + 9956, TestBooks.byName(book, "Mortgage").balance)
        assertEquals(-59956L, TestBooks.byName(book, "Checking").balance)
        // After 99.56 of principal the debt is 99,900.44, and 0.5% of that rounds to 499.50.
        assertEquals(49950L, TestBooks.byName(book, "Mortgage").getPaymentSchedule().nxtInterest)

        book.reminders.autoCommitReminders()
        book = TestBooks.reopen(book)
        book.refreshAccountBalances()
        // The reminder committed one payment for this month: 599.56 less 499.50 gives 100.06 of
        // principal, with 499.50 of interest.
        assertEquals(-10000000L + 9956 + 10006, TestBooks.byName(book, "Mortgage").balance)
        assertEquals(50000L + 49950, TestBooks.byName(book, "Interest").balance)
        book.cleanUp()
    }

    @Test
    fun escrowIsPaidBesideEachPaymentAndAnEditedInterestCategoryIsKept() {
        val book = TestBooks.create(tmp)
        val bank = TestBooks.account(book, Account.AccountType.BANK, "Checking")
        val interest = TestBooks.account(book, Account.AccountType.EXPENSE, "Interest")
        val other = TestBooks.account(book, Account.AccountType.EXPENSE, "Car Interest")
        val loan = TestBooks.account(book, Account.AccountType.LOAN, "Car")
        loan.setStartBalance(-10000)
        loan.interestRate = 0.0
        loan.paymentsPerYear = 12
        loan.numPayments = 4
        loan.escrowPayment = 5000
        loan.interestAccount = interest
        loan.syncItem()
        book.refreshAccountBalances()
        // With no interest, 100.00 over 4 payments is 25.00 of principal, and the 50.00 escrow is
        // added to make 75.00.
        assertEquals(7500L, loan.getPaymentSchedule().monthlyPayment)
        assertEquals(4, loan.getPaymentSchedule().numPmtsRemaining)
        loan.calcPmt = false
        loan.fixedMonthlyPaymentAmount = 7500
        // A fixed payment of 75.00 that includes the escrow leaves 25.00 for principal, so the
        // number of payments stays 4.
        assertEquals(7500L, loan.getPaymentSchedule().monthlyPayment)
        assertEquals(4, loan.getPaymentSchedule().numPmtsRemaining)

        val pay = ParentTxn.makeParentTxn(book, 20240201, 20240201, System.currentTimeMillis(), "", bank, "Payment")
        val fields = LoanFields()
        fields.loanAccount = loan
        fields.date = 20240201
        fields.principalAmount = 2500
        fields.interestAmount = 300
        fields.saveToTransaction(pay)
        pay.syncItem()
        val edited = LoanFields()
        edited.loadFromTransaction(pay)
        // Changing the interest category and saving again moves the 3.00 of interest from Interest
        // to Car Interest, so Interest ends at zero.
        edited.interestCategory = other
        edited.saveToTransaction(pay)
        pay.syncItem()
        book.refreshAccountBalances()
        assertEquals(0L, interest.balance)
        assertEquals(300L, other.balance)
        book.cleanUp()
    }
}
