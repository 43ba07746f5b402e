/*
 * Migrates address book entries from a legacy encoded parameter on the book's root account into
 * syncable AddressBookEntry items, and reads, adds and removes those items through the
 * AccountBook. Entries exist only as syncable items of the contact type, so allEntries rebuilds
 * its list from the book on each access and lookup by ID scans that list. The companion comparator
 * orders entries by name, then by UUID.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncableItem
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StreamVector

/**
 * A class to hold all of the address book data
 */
class AddressBook(private val book: AccountBook) {

    /**
     * Looks for addressbook entries on the root account of this book, and if present loads them.
     */
    fun loadFromLegacyData() {
        // the root is where the list of address book entries are placed
        val addressBookInfo = StreamTable()
        // load the addressbook from the root parameters
        try {
            // A parse failure is caught below and only logged, which leaves the table empty so the
            // method returns without clearing the legacy data.
            val oldEncodedValue = book.getRootAccount().getParameter("addressbook", null)
            if (oldEncodedValue != null) {
                addressBookInfo.readFrom(oldEncodedValue)
            }
        } catch (e: Exception) {
            System.err.println("Error reading addressbook: $e")
        }

        // Nothing to migrate, so return before the legacy parameter and the local storage copy are
        // removed.
        if (addressBookInfo.size <= 0) {
            return
        }

        val entries = addressBookInfo["entries"] as StreamVector?
        if (entries != null) {
            for (obj in entries) {
                if (obj is StreamTable) {
                    // Each table becomes a new entry whose fields come from that table, and
                    // syncItem is then called on it, as addEntry does.
                    val ae = AddressBookEntry(book, obj as StreamTable?)
                    ae.syncItem()
                } else {
                    val s = "Found address book entry that was not a streamtable: $obj"
                    println(s)
                }
            }
        }

        val account = book.getRootAccount()
        if (account != null) {
            // Removing the legacy copies after conversion keeps a later call from importing the
            // same entries a second time.
            account.removeParameter("addressbook")
        }

        val localStorage = book.localStorage
        localStorage?.remove("addressbook")
    }

    fun getEntryWithID(id: Int): AddressBookEntry? {
        return getEntryWithID(id.toLong())
    }

    fun getEntryWithID(id: Long): AddressBookEntry? {
        // -1 is what getID returns when an entry has no identifier, so it is not used to look for
        // a match.
        if (id == -1L) return null
        for (e in allEntries) {
            if (e.getID() == id) return e
        }
        return null
    }

    val allEntries: List<AddressBookEntry>
        get() {
            val entries = book.getItemsWithType(AddressBookEntry.SYNCABLE_TYPE_VALUE)
            val out = ArrayList<AddressBookEntry>()
            for (entry in entries) {
                if (entry is AddressBookEntry) {
                    out.add(entry)
                }
            }
            return out
        }

    fun addEntry(theEntry: AddressBookEntry) {
        theEntry.syncItem()
    }

    fun removeEntry(theEntry: AddressBookEntry) {
        theEntry.deleteItem()
    }

    companion object {

        @JvmField
        val comparator: Comparator<AddressBookEntry> = Comparator { o1, o2 ->
            val str1 = o1.name!!
            val str2 = o2.name!!
            val strComp = str1.compareTo(str2)
            // Names are compared with String.compareTo, which is case-sensitive; equal names fall
            // back to comparing UUIDs.
            if (strComp != 0)
                strComp
            else {
                val uuid1 = o1.getUUID()
                val uuid2 = o2.getUUID()
                uuid1.compareTo(uuid2)
            }
        }
    }
}
