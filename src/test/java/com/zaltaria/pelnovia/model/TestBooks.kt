package com.zaltaria.pelnovia.model

import com.zaltaria.internal.AccountBookFileStorage
import com.zaltaria.internal.AccountBookStorage
import java.io.File

/** Makes, closes and reopens real book folders for tests, the way AccountBookWrapper opens them. */
object TestBooks {

    /** A new book folder "Test.pelnovia" in the given folder, with a root account and currency table. */
    fun create(dir: File, currencyID: String = "USD"): AccountBook {
        // The book is loaded before its accounts exist, and the root account and currencies are
        // added afterwards.
        val book = load(AccountBook.getBookFileForName(dir, "Test"))
        book.initializeNewEmptyAccounts(currencyID)
        return book
    }

    /** Saves and closes the book, then opens its folder again in a fresh AccountBook. */
    fun reopen(book: AccountBook): AccountBook {
        // This throws if the save fails, so a test never reopens data that was not written.
        check(book.save())
        // The first book is closed before the same folder is loaded into a new one.
        book.cleanUp()
        val again = load(book.rootFolder)
        // This runs the same verification as a real open, so reloaded data is checked as well as
        // read.
        again.performPostLoadVerification()
        return again
    }

    private fun load(folder: File): AccountBook {
        // The folder is created for a new book; for an existing one this does nothing.
        folder.mkdirs()
        val book = AccountBook.accountBookForFolder(folder)
        val fileStorage = AccountBookFileStorage(book, folder.absolutePath, false, null)
        // The parent folders must exist before the storage writes into them.
        fileStorage.createParents()
        book.localStorage = AccountBookStorage(book, fileStorage)
        book.doInitialLoad(true)
        return book
    }

    fun account(book: AccountBook, type: Account.AccountType, name: String, parent: Account = book.getRootAccount()): Account {
        val acct = Account.makeAccount(book, type, parent)
        acct.accountName = name
        acct.syncItem()
        return acct
    }

    /** A transaction in acct with one split per (category, amount): acct's side is the negated sum. */
    fun txn(book: AccountBook, date: Int, acct: Account, desc: String, vararg splits: Pair<Account, Long>,
            status: AbstractTxn.ClearedStatus = AbstractTxn.ClearedStatus.UNRECONCILED): ParentTxn {
        val ptxn = ParentTxn.makeParentTxn(book, date, date, System.currentTimeMillis(), "", acct, desc, "", -1L, status.code)
        for ((other, amount) in splits) {
            // Every split takes the transaction's description as its memo, the same status and a
            // rate of 1.0.
            ptxn.addSplit(SplitTxn.makeSplitTxn(ptxn, amount, amount, 1.0, other, desc, -1L, status.code))
        }
        ptxn.syncItem()
        return ptxn
    }

    /**
     * This throws NullPointerException if no account has that full name.
     */
    fun byName(book: AccountBook, fullName: String): Account = book.getRootAccount().getAccountByName(fullName)!!
}
