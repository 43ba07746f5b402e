package com.zaltaria.internal

import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.tiksync.SyncFolder
import com.zaltaria.tiksync.SyncStorage
import com.zaltaria.util.IOUtils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source

/**
 * The files of an account book on the local disk, in the "safe" folder inside the book folder
 * [rootPath]. Paths are relative to that folder; "." is the folder itself. The data is stored as
 * it is given: encryption is not supported, so [encrypt] must be false and [passphrase] null.
 */
class AccountBookFileStorage(
    val book: AccountBook,
    rootPath: String,
    encrypt: Boolean,
    passphrase: String?,
) : SyncStorage {

    /** the folder that holds this storage's files */
    val baseFolder: File = File(rootPath, STORAGE_FOLDER)

    /**
     * Encryption options are rejected when the storage is built, because every read and write here
     * passes the bytes through unchanged.
     */
    init {
        if (encrypt || passphrase != null) {
            throw UnsupportedOperationException("Encrypted account book storage is not supported")
        }
    }

    private fun fileFor(path: String): File {
        // Both an empty path and "." mean the storage folder itself; any other path is resolved
        // under it.
        return if (path.isEmpty() || path == ".") baseFolder else File(baseFolder, path)
    }

    private fun makeParentFolder(file: File) {
        val parent = file.parentFile
        // An existing folder is accepted. A path with no folder part has a null parent and needs
        // nothing made.
        if (parent != null && !parent.isDirectory && !parent.mkdirs()) {
            throw IOException("Unable to create folder $parent")
        }
    }

    override fun createParents() {
        // Only a folder that still doesn't exist after mkdirs is an error.
        if (!baseFolder.isDirectory && !baseFolder.mkdirs()) {
            throw IOException("Unable to create folder $baseFolder")
        }
    }

    /** Delete the file, or the folder with everything in it. A missing file is not an error. */
    @Throws(IOException::class)
    override fun delete(filename: String) {
        val file = fileFor(filename)
        // A missing file returns early, so deleting the same file twice is harmless.
        if (!file.exists()) {
            return
        }
        if (!IOUtils.deleteFolder(file)) {
            throw IOException("Unable to delete $file")
        }
    }

    /** Without encryption the bytes are stored as they are. */
    override fun encryptBytes(bytesToEncrypt: ByteArray): ByteArray {
        return bytesToEncrypt
    }

    override fun exists(filename: String): Boolean {
        return fileFor(filename).exists()
    }

    override fun folderForPath(subfolderPath: String): SyncFolder {
        return SyncFolder(this, subfolderPath)
    }

    /** The file's modification date; a missing file gives the date 0. */
    override fun getModified(path: String): Date {
        return Date(fileFor(path).lastModified())
    }

    override fun isFolder(filename: String): Boolean {
        return fileFor(filename).isDirectory
    }

    override fun listFiles(dirPath: String): MutableList<String> {
        // listFiles gives null when the path is not a folder or can't be read, and that becomes an
        // empty list.
        val children = fileFor(dirPath).listFiles() ?: return ArrayList()
        // Sorted, since File.listFiles returns names in no defined order.
        return children.filter { it.isFile }.map { it.name }.sorted().toMutableList()
    }

    override fun listSubfolders(dirPath: String): MutableList<String> {
        val children = fileFor(dirPath).listFiles() ?: return ArrayList()
        return children.filter { it.isDirectory }.map { it.name }.sorted().toMutableList()
    }

    @Throws(IOException::class)
    override fun moveFile(fromFile: String, toFileOrFolder: String) {
        val source = fileFor(fromFile)
        var destination = fileFor(toFileOrFolder)
        // Moving into an existing folder keeps the source's name: "a/b.txt" moved to folder "c"
        // gives "c/b.txt".
        if (destination.isDirectory) {
            destination = File(destination, source.name)
        }
        makeParentFolder(destination)
        IOUtils.renameFileOver(source, destination)
    }

    @Throws(IOException::class)
    override fun openFileForReading(filename: String): BufferedSource {
        return fileFor(filename).source().buffer()
    }

    /** Write the file directly (not atomically), creating its folder if needed. */
    @Throws(IOException::class)
    override fun openFileForWriting(filename: String): BufferedSink {
        val file = fileFor(filename)
        makeParentFolder(file)
        return file.sink().buffer()
    }

    @Throws(IOException::class)
    override fun readFile(filename: String?, sinkStream: OutputStream?): Long {
        if (filename == null || sinkStream == null) {
            throw IOException("No file or no stream to read $filename into")
        }
        // use closes the file's source; the caller's stream is left open.
        return readFile(filename).use { source -> source.inputStream().copyTo(sinkStream) }
    }

    @Throws(IOException::class)
    override fun readFile(fileToRead: String): BufferedSource {
        return readUnencrypted(fileToRead)
    }

    @Throws(IOException::class)
    override fun readFile(filename: String, sinkStream: BufferedSink): Long {
        return readFile(filename).use { source -> sinkStream.writeAll(source) }
    }

    @Throws(IOException::class)
    override fun readUnencrypted(fileToRead: String): BufferedSource {
        return openFileForReading(fileToRead)
    }

    @Throws(IOException::class)
    override fun writeFile(filename: String, dataToWrite: InputStream?) {
        if (dataToWrite == null) {
            throw IOException("No data to write to $filename")
        }
        // The caller's input stream is closed here once the write ends, whether or not it
        // succeeds.
        dataToWrite.use { input -> writeFile(filename, input.source().buffer()) }
    }

    @Throws(IOException::class)
    override fun writeFile(path: String, streamToWrite: BufferedSource) {
        writeUnencryptedFile(path, streamToWrite)
    }

    /** Copy the stream to a temporary file and rename it over the destination; the stream is closed. */
    @Throws(IOException::class)
    override fun writeUnencryptedFile(fileToWrite: String, streamToWrite: BufferedSource) {
        val destination = fileFor(fileToWrite)
        makeParentFolder(destination)
        // The temporary file goes in the destination's own folder, so the rename stays within that
        // folder.
        val tempFile = File.createTempFile(destination.name, TEMP_SUFFIX, destination.parentFile)
        try {
            // Both streams are closed, and so flushed, before the rename. The destination is only
            // replaced by a fully written file.
            streamToWrite.use { source ->
                tempFile.sink().buffer().use { sink -> sink.writeAll(source) }
            }
            IOUtils.renameFileOver(tempFile, destination)
        } finally {
            tempFile.delete() // only still there if the write or the rename failed
        }
    }

    /** Write the bytes to a temporary file and rename it over the destination. */
    @Throws(IOException::class)
    override fun writeToFileAtomically(bytesToWrite: ByteArray, destinationFilename: String) {
        // Buffer holds the bytes in memory as the BufferedSource that writeUnencryptedFile reads
        // and closes.
        writeUnencryptedFile(destinationFilename, Buffer().write(bytesToWrite))
    }

    override fun toString(): String {
        return baseFolder.path
    }

    companion object {
        /** the storage's folder inside the book folder */
        const val STORAGE_FOLDER = "safe"
        private const val TEMP_SUFFIX = ".tmp"
    }
}
