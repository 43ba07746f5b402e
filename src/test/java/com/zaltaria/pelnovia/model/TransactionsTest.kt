/*
 * Builds a book with four accounts and three transactions, edits one, deletes another, then
 * reopens the book. The checks then read through the reopened book's transaction set, so they test
 * data read back, not the objects made in memory.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class TransactionsTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun splitsTransfersEditsAndDeletionsSurviveAReopen() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val savings = TestBooks.account(book, AccountType.BANK, "Savings")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val fees = TestBooks.account(book, AccountType.EXPENSE, "Fees")
        // The Grocer transaction has two splits, 4500 to Food and 500 to Fees, so its Checking
        // side is -5000, the value the Checking assertion expects.
        val grocer = TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L, fees to 500L)
        TestBooks.txn(book, 20240120, checking, "To savings", savings to 2000L)
        val mistake = TestBooks.txn(book, 20240125, checking, "Mistake", food to 999L)
        // The edit is wrapped in setEditingMode and syncItem, and the checks after the reopen
        // expect "Grocer Inc", so the new description has to be synced before the reopen.
        grocer.setEditingMode(); grocer.description = "Grocer Inc"; grocer.syncItem()
        mistake.deleteItem()

        book = TestBooks.reopen(book)
        val txns = book.transactionSet
        val inChecking = txns.getTransactionsForAccount(TestBooks.byName(book, "Checking")).toArray()
        assertEquals(setOf("Grocer Inc" to -5000L, "To savings" to -2000L), inChecking.map { it.description to it.value }.toSet())
        assertEquals(2, (inChecking.first { it.description == "Grocer Inc" } as ParentTxn).splitCount)
        val inSavings = txns.getTransactionsForAccount(TestBooks.byName(book, "Savings")).toArray()
        assertEquals(listOf(2000L), inSavings.map { it.value })
        assertEquals("Checking", inSavings[0].otherSideAccount?.accountName)
        // Only the 4500 split counts toward Food in January, because the 999 Mistake entry in the
        // same month was deleted.
        assertEquals(listOf(4500L), txns.getTransactions(TxnUtil.getSearch(TestBooks.byName(book, "Food"),
            DateRange(20240101, 20240131))).toArray().map { it.value })
    }
}
