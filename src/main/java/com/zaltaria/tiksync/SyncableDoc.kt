package com.zaltaria.tiksync

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * The document a Syncer keeps in step with its storage. The Syncer hands every record it loads or
 * receives to the callbacks below; the doc owns the registry of items by ID.
 */
abstract class SyncableDoc {

    /**
     * Concurrent, so lookups need no lock. putIfAbsent in registerItemWithID keeps the first
     * object registered for an ID.
     */
    private val itemsByID = ConcurrentHashMap<String, SyncableItem>()

    /** False until the Syncer has loaded the trunk and replayed the logs. */
    @Volatile
    var isFinishedInitialLoad: Boolean = false

    abstract fun getLocalStorage(): SyncStorage

    /** Held by the Syncer while it applies records to the doc. */
    abstract val syncLockObject: ReentrantLock

    abstract fun isSyncMaster(): Boolean

    /**
     * Syncer.doInitialLoad never calls this.
     */
    abstract fun trunkDataLoaded()

    abstract fun willPerformInitialLoad()

    abstract fun didFinishInitialLoad()

    abstract fun syncingBegan()

    abstract fun syncingStopping()

    abstract fun syncingFinished(success: Boolean, errorMessageIfAny: String?)

    abstract fun getPublicSyncInfo(): SyncRecord

    /** Every item of the doc, in the order in which they must be loaded. */
    abstract fun allItems(): List<SyncableItem>

    /** Create the item for a record whose ID is not known yet. */
    abstract fun handleNewItem(txnDict: SyncRecord): SyncableItem?

    /** Called before the ID is unregistered, so the item can still be found with [itemForID]. */
    abstract fun handleItemRemoved(itemID: String)

    abstract val shouldDownloadAllAttachments: Boolean

    abstract fun willApplyUpdates()

    abstract fun didApplyUpdates()

    abstract fun localDataWasReset()

    abstract fun notifyDataReplaced()

    abstract fun notifyDataUpdated()

    /** Apply a record to an item that is already known. */
    open fun handleItemUpdated(item: SyncableItem, newInfo: SyncRecord) {
        // The default just passes the record to the item. An override replaces this step
        // completely.
        item.itemWasUpdated(newInfo)
    }

    fun itemForID(id: String?): SyncableItem? {
        if (id == null) {
            return null
        }
        // An unknown ID gives null, just as a null ID does.
        return itemsByID[id]
    }

    /**
     * Record the item under its ID. Returns true if the item is now (or already was) registered,
     * false for a blank ID or when another object already holds the ID.
     */
    fun registerItemWithID(item: SyncableItem): Boolean {
        val id = item.getUUID()
        // Blank IDs are refused. Syncer.applyRecord likewise rejects records with a blank ID.
        if (id.isBlank()) {
            return false
        }
        // An earlier object stays in place. For example, registering a second object under "a1"
        // returns false, and lookups still find the first.
        val existing = itemsByID.putIfAbsent(id, item)
        return existing == null || existing === item
    }

    fun unregisterItemWithID(id: String) {
        // Removing an unknown ID does nothing.
        itemsByID.remove(id)
    }
}
