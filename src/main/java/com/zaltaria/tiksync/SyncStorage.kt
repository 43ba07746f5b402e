package com.zaltaria.tiksync

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

import okio.BufferedSink
import okio.BufferedSource

/**
 * The file operations of a storage area. Paths are relative to the storage's root folder, with "/"
 * as separator; "." is the root itself. The plain read/write methods go through the storage's
 * encryption (if it has any); the "Unencrypted" ones never do.
 */
interface SyncStorage {

    /** Create the storage's root folder (and its parents) if it doesn't exist. */
    @Throws(Exception::class)
    fun createParents()

    /**
     * The Syncer uses this to delete merged log files, only after the new trunk has been written.
     */
    @Throws(Exception::class)
    fun delete(filename: String)

    /** The bytes as the storage's plain write methods would store them. */
    @Throws(Exception::class)
    fun encryptBytes(bytesToEncrypt: ByteArray): ByteArray

    /**
     * Also called with folder paths, such as the Syncer's log folder.
     */
    @Throws(Exception::class)
    fun exists(filename: String): Boolean

    /** A sync location rooted at the given sub-path of this storage. */
    fun folderForPath(subfolderPath: String): SyncFolder

    @Throws(Exception::class)
    fun getModified(path: String): Date

    @Throws(Exception::class)
    fun isFolder(filename: String): Boolean

    /** The names of the files (not folders) in the given folder. */
    @Throws(Exception::class)
    fun listFiles(dirPath: String): MutableList<String>

    /** The names of the folders in the given folder. */
    @Throws(Exception::class)
    fun listSubfolders(dirPath: String): MutableList<String>

    /** Move a file over another file, or into a folder if the destination is a folder. */
    @Throws(IOException::class)
    fun moveFile(fromFile: String, toFileOrFolder: String)

    @Throws(Exception::class)
    fun openFileForReading(filename: String): BufferedSource

    @Throws(Exception::class)
    fun openFileForWriting(filename: String): BufferedSink

    /** Copy the (decrypted) file to the stream; returns the number of bytes copied. */
    @Throws(Exception::class)
    fun readFile(filename: String?, sinkStream: OutputStream?): Long

    /**
     * The decrypted contents. The Syncer reads the trunk and log files through this and closes the
     * source itself.
     */
    @Throws(Exception::class)
    fun readFile(fileToRead: String): BufferedSource

    /**
     * Same as the OutputStream version, for an okio sink.
     */
    @Throws(Exception::class)
    fun readFile(filename: String, sinkStream: BufferedSink): Long

    /**
     * Returns the stored bytes as they are, skipping decryption.
     */
    @Throws(Exception::class)
    fun readUnencrypted(fileToRead: String): BufferedSource

    /** Store everything read from the stream in the file; the stream is closed afterwards. */
    @Throws(Exception::class)
    fun writeFile(filename: String, dataToWrite: InputStream?)

    @Throws(Exception::class)
    fun writeFile(path: String, streamToWrite: BufferedSource)

    /**
     * Stores the bytes as they are, skipping encryption.
     */
    @Throws(Exception::class)
    fun writeUnencryptedFile(fileToWrite: String, streamToWrite: BufferedSource)

    /** Replace the file with the bytes so that readers see either the old or the new contents. */
    @Throws(Exception::class)
    fun writeToFileAtomically(bytesToWrite: ByteArray, destinationFilename: String)
}
