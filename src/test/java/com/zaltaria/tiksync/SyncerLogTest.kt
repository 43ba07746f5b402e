package com.zaltaria.tiksync

import com.zaltaria.internal.AccountBookFileStorage
import com.zaltaria.internal.AccountBookStorage
import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.TestBooks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SyncerLogTest {

    @TempDir
    lateinit var tmp: File

    /** The change log keeps a record as it was logged, though the item (a price) strips it on applying. */
    @Test
    fun aPriceSavedOnlyToTheChangeLogReloads() {
        val book = TestBooks.create(tmp)
        book.currencies.getCurrencyByIDString("EUR")!!.setSnapshotInt(20240105, 0.9, null).syncItem()
        check(book.save())  // the book stays open: read back from the log, as after the program stopped
        // The first book is not cleaned up, unlike in a reopen, so the price must come back from
        // the change log.
        val again = AccountBook.accountBookForFolder(book.rootFolder)
        // createParents is not called, because the folder was already created with the book.
        again.localStorage = AccountBookStorage(again, AccountBookFileStorage(again, book.rootFolder.absolutePath, false, null))
        again.doInitialLoad(true)
        again.performPostLoadVerification()
        val snap = again.currencies.getCurrencyByIDString("EUR")!!.getSnapshots().single()
        // The date and rate must both survive, even though the price strips the record when it is
        // applied.
        assertEquals(20240105 to 0.9, snap.dateInt to snap.getRate())
    }
}
