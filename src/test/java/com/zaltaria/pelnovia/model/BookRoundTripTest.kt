/*
 * Creates a book folder, fills it through the model's own factory calls, saves and closes it. It
 * then opens the folder again and checks accounts, transactions, balances and the base currency.
 * openBook is used for both opens, so the new and the reopened book get the same storage wiring.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.internal.AccountBookFileStorage
import com.zaltaria.internal.AccountBookStorage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** A book folder made through the model's own calls, closed, and opened again in a fresh AccountBook. */
class BookRoundTripTest {

    @TempDir
    lateinit var tmp: File

    /**
     * The book is bound to file storage at the folder's absolute path before its initial load.
     */
    private fun openBook(folder: File): AccountBook {
        val book = AccountBook.accountBookForFolder(folder)
        book.localStorage = AccountBookStorage(book, AccountBookFileStorage(book, folder.absolutePath, false, null))
        book.doInitialLoad(true)
        return book
    }

    @Test
    fun accountsTransactionsAndBalancesSurviveAReopen() {
        val folder = AccountBook.getBookFileForName(tmp, "Test")
        folder.mkdirs()
        val book = openBook(folder)
        book.initializeNewEmptyAccounts("USD")
        val bank = Account.makeAccount(book, Account.AccountType.BANK, book.getRootAccount())
        bank.accountName = "Checking"
        bank.syncItem()
        val food = Account.makeAccount(book, Account.AccountType.EXPENSE, book.getRootAccount())
        food.accountName = "Food"
        food.syncItem()
        // Two payments of 1250 and 550 from Checking to Food, each a parent with one split. 1250 +
        // 550 = 1800 in Checking and -1800 in Food.
        for (amount in listOf(1250L, 550L)) {
            val txn = ParentTxn.makeParentTxn(book, 20240105, 20240105, System.currentTimeMillis(), "", bank, "Corner shop")
            txn.addSplit(SplitTxn.makeSplitTxn(txn, amount, 1.0, food, "Corner shop", -1, AbstractTxn.ClearedStatus.UNRECONCILED.code))
            txn.syncItem()
        }
        book.refreshAccountBalances()
        assertEquals(1800L, bank.balance)
        assertTrue(book.save())
        book.cleanUp()
        // After saving and cleanup, the folder's safe/tiksync directory must hold files; the !!
        // fails if that directory is missing.
        assertTrue(File(folder, "safe/tiksync").list()!!.isNotEmpty())

        val again = openBook(folder)
        // Verification runs before balances are refreshed and read.
        again.performPostLoadVerification()
        again.refreshAccountBalances()
        val bank2 = again.getRootAccount().getAccountByName("Checking")!!
        val food2 = again.getRootAccount().getAccountByName("Food")!!
        assertEquals(1800L, bank2.balance)
        assertEquals(-1800L, food2.balance)
        assertEquals(2, again.transactionSet.getTransactionsForAccount(bank2).size)
        assertEquals("USD", again.currencies.baseType.idString)
        again.cleanUp()
    }
}
