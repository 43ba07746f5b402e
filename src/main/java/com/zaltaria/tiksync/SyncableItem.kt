/*
 * Declares the contract for a syncable item: a UUID, a sync timestamp, a type name, and two
 * callbacks that each receive a SyncRecord.
 */
package com.zaltaria.tiksync

/**
 * An object that represents a syncable item.
 */
interface SyncableItem {

    fun getUUID(): String

    val syncTimestamp: Long

    fun getSyncItemType(): String

    fun itemWillSync(syncInfo: SyncRecord)

    fun itemWasUpdated(syncInfo: SyncRecord)

    companion object {
        const val ITEM_KEY_ID = "id"
        const val ITEM_KEY_TIMESTAMP = "ts"
        const val ITEM_TYPE_KEY = "obj_type"
    }
}
