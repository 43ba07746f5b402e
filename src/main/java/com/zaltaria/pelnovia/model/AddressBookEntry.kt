/*
 * Holds one contact as a syncable item whose fields are kept as string values in the inherited
 * info map under fixed keys. It can be built empty for a book, or built from a legacy StreamTable
 * whose contents are applied as if a sync record had arrived.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StreamTable

/**
 * Data structure which holds all of the information for an individual addressbook entry
 */

class AddressBookEntry : PelnoviaSyncableItem {

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    constructor(book: AccountBook?) : super(book!!)

    constructor(book: AccountBook, legacyInfo: StreamTable?) : super(book) {
        // The legacy table is turned into a SyncRecord and applied through itemWasUpdated, so the
        // getters below find its values only under the key constants they read.
        itemWasUpdated(SyncRecord.createFrom(legacyInfo!! as Map<*,*>))
    }

    fun getID(): Long {
        // The ID is stored as a string and parsed back here; an absent identifier yields -1.
        return info.getLong(IDENTIFIER_KEY, -1)
    }

    protected fun setID(newID: Long) {
        info.put(IDENTIFIER_KEY, newID.toString())
    }

    var name: String?
        get() = info.getString(NAME_KEY, "")
        set(newName) {
            info.put(NAME_KEY, newName)
        }

    override fun toString(): String {
        return name!!
    }

    var addressString: String?
        get() = info.getString(ADDRESS_KEY, "")
        set(newAddress) {
            info.put(ADDRESS_KEY, newAddress)
        }

    var phoneNumber: String?
        get() = info.getString(PHONE_NUMBER_KEY, "")
        set(newPhoneNumber) {
            info.put(PHONE_NUMBER_KEY, newPhoneNumber)
        }

    var emailAddress: String?
        get() = info.getString(EMAIL_ADDRESS_KEY, "")
        set(newEmailAddress) {
            info.put(EMAIL_ADDRESS_KEY, newEmailAddress)
        }

    fun isEqualTo(ae: AddressBookEntry): Boolean {
        // Compares field values only, so two distinct items with the same contents and the same ID
        // count as equal here.
        return ae.name == name &&
        ae.addressString == addressString &&
        ae.phoneNumber == phoneNumber &&
        ae.emailAddress == emailAddress &&
        ae.getID() == getID()
    }

    companion object {
        private const val IDENTIFIER_KEY = "identifier"
        private const val NAME_KEY = "name"
        private const val ADDRESS_KEY = "address"
        private const val PHONE_NUMBER_KEY = "phone_number"
        private const val EMAIL_ADDRESS_KEY = "email_address"

        const val SYNCABLE_TYPE_VALUE = "contact"
    }
}
