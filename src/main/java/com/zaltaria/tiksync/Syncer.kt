package com.zaltaria.tiksync

import com.zaltaria.util.AppDebug
import com.zaltaria.util.DateUtil

import java.util.Locale
import kotlin.concurrent.withLock

import okio.Buffer

/**
 * Keeps a SyncableDoc and its local storage in step. The storage holds a trunk file (a snapshot
 * of every item, one "mod.<type>" record per line) and log files in the out folder (the changes
 * made since, in the order they were made). Records are SyncRecord lines labelled "mod.<type>"
 * (the item's full info) or "del.<type>" (only its "id").
 *
 * Everything is local: changes are applied to the doc and kept pending until
 * syncTxnLogToStorage writes them to a new log file; saveNewTrunkFile merges the logs into a new
 * trunk. The background thread only writes pending changes to local storage; nothing is sent to
 * the sync folder.
 */
class Syncer(private val doc: SyncableDoc) {

    /**
     * Fetched once at construction, so a storage the doc returns later is never used.
     */
    private val storage: SyncStorage = doc.getLocalStorage()

    /** applied records that are not in a log file yet, oldest first */
    private val pendingRecords = ArrayList<SyncRecord>()

    /** held while log and trunk files are written */
    private val fileLock = Any()

    /** guards the background thread's state, and its wait for wakeUp */
    private val threadLock = Object()

    /**
     * syncThread, stopRequested and wakeRequested are only touched while threadLock is held.
     */
    private var syncThread: Thread? = null
    private var stopRequested = false
    private var wakeRequested = false

    @Volatile
    private var pauseRequested = false

    /**
     * While set, both file writers drop the pending records without writing anything.
     */
    @Volatile
    private var fakeFile = false

    @Volatile
    private var callback: SyncDelegate? = null

    @Volatile
    private var syncFolder: SyncFolder? = null

    val isRunningInBackground: Boolean
        get() = synchronized(threadLock) { syncThread?.isAlive == true }

    val isPausing: Boolean
        get() = pauseRequested

    /**
     * Load the trunk, then replay the log files in the order they were written. The doc's ID
     * registry holds every loaded item afterwards.
     */
    @Throws(Exception::class)
    fun doInitialLoad() {
        // Lock order across this class is fileLock, then the doc's lock, then pendingRecords.
        // Taking them in any other order risks deadlock.
        doc.syncLockObject.withLock {
            doc.willPerformInitialLoad()
            if (storage.exists(TRUNK_PATH)) {
                readRecords(TRUNK_PATH)
            }
            // Logs are replayed after the trunk, oldest first, so later changes land on top of
            // earlier ones.
            for (logFile in logFileNames()) {
                readRecords("$LOG_FOLDER/$logFile")
            }
            // trunkDataLoaded is not called: the trunk holds the items' own data, not balances
            // that would need adjusting after the load.
            doc.isFinishedInitialLoad = true
            doc.didFinishInitialLoad()
        }
    }

    /** Apply every record in the file to the doc, without logging it again. */
    @Throws(Exception::class)
    private fun readRecords(path: String) {
        storage.readFile(path).use { source ->
            while (true) {
                // A fresh record per line, so no keys carry over from the previous one.
                val record = SyncRecord()
                // False means the end of the input.
                if (!record.readSet(source)) {
                    break
                }
                if (record.label.isEmpty()) {
                    continue // a blank line
                }
                // A damaged record is logged and skipped, so one bad line does not stop the whole
                // load.
                try {
                    applyRecord(record, true)
                } catch (e: Exception) {
                    AppDebug.log(message = "Skipping unreadable record in $path: $record", error = e)
                }
            }
        }
    }

    /**
     * Hand the record to the doc: "del.<type>" removes the item (before its ID is unregistered,
     * so the doc can still look it up); "mod.<type>" updates the known item or creates a new one.
     * While replaying, a change older than the item's current data is skipped.
     */
    private fun applyRecord(record: SyncRecord, replaying: Boolean) {
        val label = record.label
        val itemID = record.getString(SyncableItem.ITEM_KEY_ID)
        if (itemID.isNullOrBlank()) {
            throw IllegalArgumentException("Sync record has no item ID: $record")
        }
        if (label.startsWith(DELETE_PREFIX)) {
            // Called even for an ID that is not registered.
            doc.handleItemRemoved(itemID)
            doc.unregisterItemWithID(itemID)
        } else if (label.startsWith(MODIFY_PREFIX)) {
            val existingItem = doc.itemForID(itemID)
            if (existingItem != null) {
                // A missing timestamp counts as 0, so such a record loses to any stamped item. For
                // example, a record stamped 1000 is skipped for an item at 1500; equal stamps are
                // applied.
                if (replaying && record.getLong(SyncableItem.ITEM_KEY_TIMESTAMP, 0L) < existingItem.syncTimestamp) {
                    return
                }
                doc.handleItemUpdated(existingItem, record)
            } else {
                // A null result drops the record, and nothing is registered.
                val newItem = doc.handleNewItem(record)
                if (newItem != null) {
                    // If another object already holds the ID, the new item stays unregistered and
                    // the result is ignored.
                    doc.registerItemWithID(newItem)
                }
            }
        } else {
            throw IllegalArgumentException("Unknown sync record label: $label")
        }
    }

    @Throws(Exception::class)
    fun addTxn(rec: SyncRecord) {
        addTxns(listOf(rec))
    }

    /**
     * Stamp each record with the time, apply it to the doc and keep it pending for the next
     * syncTxnLogToStorage. A record that can't be applied throws, and the ones after it are not
     * applied.
     */
    @Throws(Exception::class)
    fun addTxns(recs: List<SyncRecord?>) {
        doc.syncLockObject.withLock {
            for (rec in recs) {
                if (rec == null) continue
                // Unique times mean no two records share a stamp, which keeps the replay
                // comparison meaningful.
                rec.put(SyncableItem.ITEM_KEY_TIMESTAMP, DateUtil.getUniqueCurrentTimeMillis())
                // The doc may keep the record itself as the item's data (and strip keys from it),
                // so the log gets a copy of it as it was before applying.
                val logged = rec.clone()
                // A failing record throws before it is queued, so it is never logged. Earlier
                // records in the batch stay applied and pending.
                applyRecord(rec, false)
                synchronized(pendingRecords) {
                    pendingRecords.add(logged)
                }
            }
        }
    }

    /** Write the pending records to a new log file in the out folder. */
    @Throws(Exception::class)
    fun syncTxnLogToStorage() {
        synchronized(fileLock) {
            // Works on a copy so addTxns can keep queuing while the file is written.
            val records = synchronized(pendingRecords) { ArrayList(pendingRecords) }
            if (records.isEmpty()) {
                return
            }
            // With a fake file the records are still cleared below, without being written.
            if (!fakeFile) {
                val buffer = Buffer()
                for (record in records) {
                    record.writeSet(buffer)
                }
                // Fixed-width times make the name order the order in which logs were written.
                val logName = String.format(Locale.US, "%016d%s", DateUtil.getUniqueCurrentTimeMillis(), LOG_EXTENSION)
                // If this throws, the records stay pending and are retried in the next round.
                storage.writeToFileAtomically(storage.encryptBytes(buffer.readByteArray()), "$LOG_FOLDER/$logName")
            }
            // records added while the file was written stay pending
            synchronized(pendingRecords) {
                // Removing the first records.size entries is valid because records are only ever
                // appended. The only other removal happens in saveNewTrunkFile, which also holds
                // fileLock.
                pendingRecords.subList(0, records.size).clear()
            }
        }
    }

    /**
     * Write every item of the doc to a new trunk file and delete the log files it replaces. Unless
     * [force] is set, nothing is written when there are no logs or pending records to merge and a
     * trunk exists.
     */
    @Throws(Exception::class)
    fun saveNewTrunkFile(force: Boolean) {
        // fileLock comes first, matching the lock order noted in doInitialLoad.
        synchronized(fileLock) {
            doc.syncLockObject.withLock {
                val mergedLogs = logFileNames()
                val hasPending = synchronized(pendingRecords) { pendingRecords.isNotEmpty() }
                // With a fake file, the pending records are dropped and no trunk is written.
                if (fakeFile || (!force && mergedLogs.isEmpty() && !hasPending && storage.exists(TRUNK_PATH))) {
                    synchronized(pendingRecords) { pendingRecords.clear() }
                    return
                }
                val buffer = Buffer()
                // The trunk is replayed in this order, so allItems must list items in their load
                // order.
                for (item in doc.allItems()) {
                    val record = SyncRecord()
                    record.label = MODIFY_PREFIX + item.getSyncItemType()
                    // The item fills in its own fields. Only the label is set here.
                    item.itemWillSync(record)
                    record.writeSet(buffer)
                }
                // The trunk is written before the logs are deleted. After a crash in between, the
                // logs replay over the new trunk, and changes older than an item's timestamp are
                // skipped.
                storage.writeToFileAtomically(storage.encryptBytes(buffer.readByteArray()), TRUNK_PATH)
                // the new trunk holds every change in these logs and in the pending records
                for (logFile in mergedLogs) {
                    storage.delete("$LOG_FOLDER/$logFile")
                }
                // The pending records were already applied to the doc, so the new trunk contains
                // them.
                synchronized(pendingRecords) { pendingRecords.clear() }
            }
        }
    }

    /** Merge the logs into a new trunk; errors are reported, not thrown. */
    fun compressLocalStorage() {
        try {
            saveNewTrunkFile(false)
        } catch (e: Exception) {
            AppDebug.log(message = "Unable to compress local storage", error = e)
        }
    }

    /** the log file names in the out folder, oldest first */
    @Throws(Exception::class)
    private fun logFileNames(): List<String> {
        // A missing folder just means there are no logs yet.
        if (!storage.exists(LOG_FOLDER)) {
            return emptyList()
        }
        // The names are fixed-width, so sorting by name is sorting by write time. Files without
        // the extension are ignored.
        return storage.listFiles(LOG_FOLDER).filter { it.endsWith(LOG_EXTENSION) }.sorted()
    }

    /** With a fake file nothing is ever written to storage. */
    fun setFakeFile(b: Boolean) {
        fakeFile = b
    }

    fun setCallback(cb: SyncDelegate) {
        callback = cb
    }

    /** The folder to sync with. It is kept, but nothing is sent to it (there is no remote sync). */
    fun setSyncFolder(f: SyncFolder) {
        syncFolder = f
    }

    /**
     * Start the background thread. Each round (when woken, or every SYNC_INTERVAL_MS) writes the
     * pending records to storage and reports the status to the callback.
     */
    fun runInBackground() {
        synchronized(threadLock) {
            // A second call while the thread runs does nothing.
            if (syncThread?.isAlive == true) {
                return
            }
            // Reset so the thread can be started again after stopSyncing.
            stopRequested = false
            val thread = Thread({ runSyncLoop() }, "Syncer: $doc")
            // As a daemon it never keeps the JVM alive, so only stopSyncing guarantees a final
            // write.
            thread.isDaemon = true
            syncThread = thread
            thread.start()
        }
    }

    private fun runSyncLoop() {
        while (true) {
            synchronized(threadLock) {
                // Skips the wait if a wake or stop arrived earlier, so that notification is not
                // lost.
                if (!stopRequested && !wakeRequested) {
                    try {
                        // A timeout, a notify or a spurious wakeup all lead to one round.
                        threadLock.wait(SYNC_INTERVAL_MS)
                    } catch (e: InterruptedException) {
                        return
                    }
                }
                // Several wakeUp calls made before a round collapse into that one round.
                wakeRequested = false
                if (stopRequested) {
                    return
                }
            }
            // While paused, wakes are still consumed but no round runs.
            if (!pauseRequested) {
                // Runs outside threadLock, so wakeUp and stopSyncing never wait on file writes.
                syncRound()
            }
        }
    }

    private fun syncRound() {
        reportStatus(SyncStatus.StatusCode.SYNCING, null)
        try {
            syncTxnLogToStorage()
            reportStatus(SyncStatus.StatusCode.OK, null)
        } catch (e: Exception) {
            AppDebug.log(message = "Unable to write the transaction log", error = e)
            reportStatus(SyncStatus.StatusCode.IO_ERROR, e.toString())
        }
    }

    /**
     * Let the doc finish its pending work, stop the background thread and write the pending
     * records to storage.
     */
    fun stopSyncing() {
        doc.syncingStopping()
        val thread: Thread?
        synchronized(threadLock) {
            stopRequested = true
            // Cleared so a later runInBackground does not start paused.
            pauseRequested = false
            threadLock.notifyAll()
            thread = syncThread
            syncThread = null
        }
        // Skipped when called on the background thread itself, such as from the callback. Joining
        // there would just wait out the timeout.
        if (thread != null && thread !== Thread.currentThread()) {
            try {
                // A round still running after the timeout is serialised with the write below by
                // fileLock.
                thread.join(STOP_TIMEOUT_MS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        try {
            // A final write, so records queued since the last round reach storage.
            syncTxnLogToStorage()
        } catch (e: Exception) {
            AppDebug.log(message = "Unable to write the transaction log while stopping", error = e)
        }
        // STOPPED is only reported if a thread had been started.
        if (thread != null) {
            reportStatus(SyncStatus.StatusCode.STOPPED, null)
        }
    }

    /** Skip the background rounds until resumeThread. */
    fun pauseThread() {
        pauseRequested = true
        // A round that is already running still finishes.
        reportStatus(SyncStatus.StatusCode.PAUSED, null)
    }

    fun resumeThread() {
        pauseRequested = false
        wakeUp()
    }

    /** Run a background round now instead of at the next interval. */
    fun wakeUp() {
        synchronized(threadLock) {
            wakeRequested = true
            threadLock.notifyAll()
        }
    }

    private fun reportStatus(code: SyncStatus.StatusCode, message: String?) {
        if (DEBUG) {
            System.err.println("sync status for $doc: $code ${message ?: ""} (folder: $syncFolder)")
        }
        // Read once, because another thread may change the volatile field at any time.
        val cb = callback ?: return
        // Callback failures are logged so they can never end the background thread.
        try {
            cb.syncStatusChanged(SyncStatus(code, message))
        } catch (e: Exception) {
            AppDebug.log(message = "Sync status callback failed", error = e)
        }
    }

    companion object {
        /** the storage folder that holds attachment files */
        const val ATTACHMENTS_FOLDER: String = "attach"

        @JvmField
        var DEBUG: Boolean = false

        private const val TRUNK_PATH = "tiksync/trunk"
        private const val LOG_FOLDER = "tiksync/out"
        private const val LOG_EXTENSION = ".txn"
        private const val MODIFY_PREFIX = "mod."
        private const val DELETE_PREFIX = "del."
        /**
         * Time between background rounds when nothing wakes the thread.
         */
        private const val SYNC_INTERVAL_MS = 30_000L
        /**
         * The longest time stopSyncing waits for the thread to end.
         */
        private const val STOP_TIMEOUT_MS = 10_000L
    }
}
