package com.zaltaria.internal

import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.LocalStorage
import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.AppDebug

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import okio.BufferedSink
import okio.BufferedSource

/**
 * The book's local (per-device) settings, kept in the settings file of the book's storage and
 * loaded when this is created. Changing a key calls storageNeedsSaving, which saves a moment
 * later. File operations go to the book's file storage; without one given, the storage of the
 * book's own folder is used.
 */
open class AccountBookStorage(book: AccountBook, fileStorage: AccountBookFileStorage?) :
    LocalStorage(book, fileStorage ?: AccountBookFileStorage(book, book.rootFolder.absolutePath, false, null)) {

    /** true while the settings file is read, so that reading it doesn't ask for a save */
    private var loading = false

    /**
     * True from the first change until save() runs. It is read and written only while holding this
     * object's lock.
     */
    private var saveScheduled = false

    init {
        load()
    }

    /** Read the settings file (if there is one) into this record and set up the authentication cache. */
    @Synchronized
    private fun load() {
        loading = true
        try {
            // Cleared first, so keys from an earlier state don't survive a reload.
            clear()
            if (folderStorage.exists(SETTINGS_FILE)) {
                folderStorage.readFile(SETTINGS_FILE).use { source -> readSet(source) }
                remove("") // the empty pair of a settings file without keys
            }
            authenticationCache = if (shouldStoreAuthenticationInFile()) getSubset(AUTHENTICATION_KEY) else SyncRecord()
            // The cache is taken out of the record so it is never saved as an ordinary key; save()
            // puts it back into a copy.
            remove(AUTHENTICATION_KEY)
        } catch (e: Exception) {
            AppDebug.log(message = "Unable to read the local settings of $book", error = e)
            // Even after a failed read the cache is set, so save() and later users always find a
            // record.
            authenticationCache = SyncRecord()
        } finally {
            loading = false
        }
    }

    /** Write the settings (and, if they are kept in the file, the cached authentications) atomically. */
    @Synchronized
    override fun save(): Boolean {
        // Cleared first, so an already queued delayed save does nothing. A change after this point
        // schedules a new save.
        saveScheduled = false
        // The cache is added to this copy, so it never becomes a key of this record.
        val settings = clone()
        val cache = authenticationCache
        if (shouldStoreAuthenticationInFile() && cache != null && cache.isNotEmpty()) {
            settings.putInline(AUTHENTICATION_KEY, cache)
        }
        return try {
            // A failure is logged and reported as false; it is never thrown.
            folderStorage.writeToFileAtomically(folderStorage.encryptBytes(settings.writeToBytes()), SETTINGS_FILE)
            true
        } catch (e: Exception) {
            AppDebug.log(message = "Unable to save the local settings of $book", error = e)
            false
        }
    }

    /** Called when a key changes: saves after a short delay, once for any number of changes, unless save() ran meanwhile. */
    open fun storageNeedsSaving() {
        // Only the flag is set under the lock; the scheduling happens outside it.
        synchronized(this) {
            if (saveScheduled) {
                return
            }
            saveScheduled = true
        }
        // Changes made before the task runs are folded into it: ten edits within 2000 ms give a
        // single save.
        saveExecutor.schedule({ synchronized(this) { if (saveScheduled) save() } }, SAVE_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    /** Whether cached authentications are saved in the settings file or only kept in memory. */
    open fun shouldStoreAuthenticationInFile(): Boolean {
        return true
    }

    /** Every typed put (a null value removes the key) ends here. */
    override fun put(key: String, value: String?): String? {
        val oldValue = super.put(key, value)
        // Setting a key to its current value (content equality on strings) schedules no save.
        if (!loading && oldValue != value) {
            storageNeedsSaving()
        }
        return oldValue
    }

    @Throws(Exception::class)
    override fun delete(filename: String) {
        folderStorage.delete(filename)
    }

    @Throws(Exception::class)
    override fun exists(filename: String): Boolean {
        return folderStorage.exists(filename)
    }

    @Throws(Exception::class)
    override fun isFolder(filename: String): Boolean {
        return folderStorage.isFolder(filename)
    }

    override fun listFiles(dirPath: String): MutableList<String> {
        return folderStorage.listFiles(dirPath)
    }

    override fun listSubfolders(dirPath: String): MutableList<String> {
        return folderStorage.listSubfolders(dirPath)
    }

    @Throws(IOException::class)
    override fun moveFile(fromFile: String, toFileOrFolder: String) {
        folderStorage.moveFile(fromFile, toFileOrFolder)
    }

    @Throws(Exception::class)
    override fun openFileForReading(filename: String): BufferedSource {
        return folderStorage.openFileForReading(filename)
    }

    @Throws(Exception::class)
    override fun openFileForWriting(filename: String): BufferedSink {
        return folderStorage.openFileForWriting(filename)
    }

    @Throws(Exception::class)
    override fun readFile(filename: String?, sinkStream: OutputStream?): Long {
        return folderStorage.readFile(filename, sinkStream)
    }

    @Throws(Exception::class)
    override fun writeFile(filename: String, dataToWrite: InputStream?) {
        folderStorage.writeFile(filename, dataToWrite)
    }

    @Throws(Exception::class)
    override fun writeFile(path: String, streamToWrite: BufferedSource) {
        folderStorage.writeFile(path, streamToWrite)
    }

    @Throws(Exception::class)
    override fun writeToFileAtomically(bytesToWrite: ByteArray, destinationFilename: String) {
        folderStorage.writeToFileAtomically(bytesToWrite, destinationFilename)
    }

    companion object {
        /** the settings file, in the storage's folder */
        const val SETTINGS_FILE = "settings"

        /** the key under which the cached authentications are saved in the settings file */
        private const val AUTHENTICATION_KEY = "internal.auth_cache"

        private const val SAVE_DELAY_MS = 2000L

        /**
         * Runs the delayed saves. Its thread is not a daemon, so a pending save is still made
         * when the program's other threads end; it stops when idle.
         */
        private val saveExecutor = ScheduledThreadPoolExecutor(1) { task ->
            Thread(task, "AccountBookStorage save")
        }.apply {
            // The keep-alive equals the save delay, and core threads may time out. The thread ends
            // about two seconds after the last save.
            setKeepAliveTime(SAVE_DELAY_MS, TimeUnit.MILLISECONDS)
            allowCoreThreadTimeOut(true)
        }
    }
}
