/*
 * Feeds hand-built OnlineTxn downloads to OnlineTxnMerger for one bank account and compares the
 * register after the merge and again after a reopen. Downloads close in date with the same amount,
 * or sharing a check number, are attached to existing entries, and the rest are added as new.
 * Merging the same batch again adds nothing. With merging and confirming switched off, a matching
 * download becomes a separate entry.
 */
package com.zaltaria.pelnovia.online

import com.zaltaria.pelnovia.model.Account
import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.OnlineTxn
import com.zaltaria.pelnovia.model.TestBooks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class OnlineTxnMergerTest {

    @TempDir
    lateinit var tmp: File

    private val ui = object : OnlineBankingUI {}

    /**
     * Builds a download whose fiId is always bank1. The check number defaults to empty.
     */
    private fun dl(fitid: String, date: Int, amount: Long, name: String, check: String = "") = OnlineTxn().apply {
        fiTxnId = fitid; datePostedInt = date; this.amount = amount; this.name = name; checkNum = check; fiId = "bank1"
    }

    /**
     * Each line holds date, description, value, OFX id, isNew, the other side's account name and
     * the attached download's name, or null where there is none.
     */
    private fun register(book: AccountBook, acct: Account) =
        book.transactionSet.getTransactionsForAccount(acct).toArray().sortedBy { it.dateInt }.map {
            "${it.dateInt} ${it.description} ${it.value} ${it.getFiTxnId(OnlineTxn.PROTO_TYPE_OFX)} " +
                "new=${it.isNew} ${it.otherSideAccount?.accountName} ${it.originalOnlineTxn?.name}"
        }

    @Test
    fun downloadsAreAttachedToMatchesOrAddedOnceAsNew() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val rent = TestBooks.account(book, AccountType.EXPENSE, "Rent")
        TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L)
        val cheque = TestBooks.txn(book, 20240101, checking, "Landlord", rent to 80000L)
        // Check number 101 lets the F2 download with 0101 match despite the 40-day gap. The
        // expected Landlord row shows the leading zero made no difference.
        cheque.setEditingMode(); cheque.checkNumber = "101"; cheque.syncItem()
        TestBooks.txn(book, 20240110, checking, "Cafe", food to 725L)
        val batch = listOf(
            dl("F1", 20240117, -4500, "GROCER 123"),      // 2 days off: attached
            dl("F2", 20240210, -80000, "CHECK", "0101"),  // 40 days off, same check number: attached
            dl("F3", 20240120, -725, "Cafe"),             // 10 days off: new, category from the payee
            dl("F4", 20240125, -999, "Unknown"))          // no match: new, the default category
        OnlineTxnMerger(ui, checking).mergeTransactionsIntoRegister(batch)
        val expected = listOf(
            "20240101 Landlord -80000 F2 new=false Rent CHECK",
            "20240110 Cafe -725 null new=false Food null",
            "20240115 Grocer -4500 F1 new=false Food GROCER 123",
            "20240120 Cafe -725 F3 new=true Food Cafe",
            "20240125 Unknown -999 F4 new=true Food Unknown")
        assertEquals(expected, register(book, checking))

        book = TestBooks.reopen(book)
        val chk = TestBooks.byName(book, "Checking")
        assertEquals(expected, register(book, chk))
        // a second download of the same transactions adds nothing
        OnlineTxnMerger(ui, chk).mergeTransactionsIntoRegister(batch.map { dl(it.fiTxnId!!, it.datePostedInt, it.amount, it.name!!, it.checkNum!!) })
        assertEquals(expected, register(book, chk))
        // with merging and confirming off a matching download becomes a plain new transaction
        val merger = OnlineTxnMerger(ui, chk)
        merger.setShouldMergeTransactions(false); merger.setShouldConfirmTransactions(false)
        merger.mergeTransactionsIntoRegister(listOf(dl("F5", 20240110, -725, "Cafe")))
        // Both sides are sorted as strings because two entries now share 20240110, and sortedBy on
        // date would leave their order to the register.
        assertEquals((expected + "20240110 Cafe -725 F5 new=false Food Cafe").sorted(), register(book, chk).sorted())
    }
}
