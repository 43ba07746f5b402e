/*
 * Saves several kinds of book data, reopens the book and checks what comes back: address book
 * entries, a memorized report spec with its parameters, an undone edit and deletion, and file
 * attachments. Each test starts from a fresh book in a temporary folder. The undo test installs a
 * recording undo manager and replays its changes backwards. The attachment test follows a file
 * into the book's local storage until a reopen removes it.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.tiksync.SyncRecord
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Address book entries, memorized report specs, undo and attachments, each through a save and reopen. */
class AddressBookEtcTest {

    @TempDir
    lateinit var tmp: File

    /**
     * A fresh book with Checking, Food and one 4500 payment from Checking to Food, returned with
     * that transaction.
     */
    private fun bookWithGrocer(): Pair<AccountBook, ParentTxn> {
        val book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        return book to TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L)
    }

    @Test
    fun addressBookEntriesAreKept() {
        var book = TestBooks.create(tmp)
        val acme = AddressBookEntry(book)
        acme.name = "ACME"
        acme.emailAddress = "sales@acme.example"
        book.addresses.addEntry(acme)
        val bob = AddressBookEntry(book)
        bob.name = "Bob"
        book.addresses.addEntry(bob)
        // The second entry is added and removed again before the reopen, so only the first entry
        // may come back.
        book.addresses.removeEntry(bob)
        book = TestBooks.reopen(book)
        assertEquals(listOf("ACME sales@acme.example"), book.addresses.allEntries.map { "${it.name} ${it.emailAddress}" })
    }

    @Test
    fun memorizedReportSpecsAreKept() {
        var book = TestBooks.create(tmp)
        val spec = ReportSpec(book, "Net worth", ReportSpec.ReportGenerator.NETWORTH_G)
        spec.isMemorized = true
        // Parameters travel as a SyncRecord; the reopened spec is read back with getString.
        val params = SyncRecord()
        params.put("years", "5")
        spec.reportParameters = params
        spec.syncItem()
        book = TestBooks.reopen(book)
        val again = book.memorizedItems.allMemorizedItems.single()
        assertEquals("Net worth", again.name)
        assertEquals(ReportSpec.ReportGenerator.NETWORTH_G, again.reportGenerator)
        assertEquals("5", again.reportParameters.getString("years", null))
        assertTrue(book.memorizedItems.allItems.size > 1)  // the built-in ones as well
    }

    @Test
    fun undoRestoresAnEditAndADeletion() {
        var (book, grocer) = bookWithGrocer()
        val recorded = ArrayList<UndoableChange>()
        // Only recordChange does anything: it keeps each change in order so the test can undo them
        // itself.
        book.undoManager = object : UndoManagerInterface {
            override fun deleteItems(itemsToDelete: List<PelnoviaSyncableItem?>?) {}
            override fun addItems(itemsToAdd: List<PelnoviaSyncableItem?>?) = itemsToAdd
            override fun modifyItems(originalItems: List<PelnoviaSyncableItem?>?, modifiedItems: List<PelnoviaSyncableItem?>?) {}
            override fun recordChange(change: UndoableChange?) { recorded.add(change!!) }
        }
        val edit = UndoableChange()
        // The original state is captured before editing, and finishModification after the sync
        // turns it into one change.
        edit.beginModification(grocer)
        grocer.setEditingMode(); grocer.description = "Grocer Inc"; grocer.syncItem()
        book.undoManager!!.recordChange(edit.finishModification(grocer))
        // The deletion change is built while the transaction still exists, before deleteItem
        // removes it.
        val deletion = UndoableChange().finishDeletion(grocer)
        grocer.deleteItem()
        book.undoManager!!.recordChange(deletion)
        assertNull(book.getItemForID(grocer.getUUID()))

        // Undone newest first: the deletion is reverted to bring the transaction back before the
        // edit on it is reverted.
        recorded.reversed().forEach { it.undo() }
        book = TestBooks.reopen(book)
        assertEquals("Grocer", (book.getItemForID(grocer.getUUID()) as ParentTxn).description)
    }

    @Test
    fun attachmentsAreWrittenIntoTheBookAndRemovedOnCleanUp() {
        var (book, grocer) = bookWithGrocer()
        val receipt = File(tmp, "receipt.pdf").apply { writeText("first") }
        // Attaching copies the file into the book. The tag then holds a path under the attachments
        // folder ending in the file name.
        grocer.setEditingMode(); grocer.setAttachmentTag("receipt", receipt); grocer.syncItem()
        val path = grocer.getAttachmentTag("receipt")!!
        assertTrue(path.startsWith(book.attachmentsFolder + "/") && path.endsWith("/receipt.pdf"))
        book = TestBooks.reopen(book)
        val again = book.getItemForID(grocer.getUUID()) as ParentTxn
        assertEquals(path, again.getAttachmentTag("receipt"))
        receipt.writeText("second")
        // Attaching again under the same name writes the new content to the same path.
        again.setEditingMode(); again.setAttachmentTag("receipt", receipt); again.syncItem()
        assertEquals(path, again.getAttachmentTag("receipt"))  // replaced in place
        val storage = book.localStorage!!
        assertEquals("second", storage.readFile(path).use { it.readUtf8() })

        // Registering the path and dropping the _attach.receipt parameter leaves the file in
        // place; it is gone only after the reopen.
        book.registerAttachmentForDeletion(path)
        again.setEditingMode(); again.removeParameter("_attach.receipt"); again.syncItem()
        assertTrue(storage.exists(path))
        book = TestBooks.reopen(book)
        assertFalse(book.localStorage!!.exists(path))
        assertNull((book.getItemForID(grocer.getUUID()) as ParentTxn).getAttachmentTag("receipt"))
    }
}
