/*
 * Combines a SyncRecord with a SyncStorage whose operations either go straight to the wrapped
 * folderStorage or are left abstract for a subclass to supply against the local file. The
 * forwarded calls include folder lookup, modification dates, encryption and the
 * BufferedSource/BufferedSink reads and unencrypted writes. The record also holds an
 * authentication cache of string values; a subclass must assign authenticationCache before any of
 * the three cache methods run, since each dereferences it with !!.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncFolder
import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.tiksync.SyncStorage

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Date

import kotlin.jvm.JvmField

import okio.BufferedSink
import okio.BufferedSource

abstract class LocalStorage(var book: AccountBook, val folderStorage: SyncStorage) : SyncRecord(), SyncStorage {

	override fun createParents() {
		folderStorage.createParents()
	}

	@Throws(Exception::class)
	abstract override fun delete(filename: String)

	override fun encryptBytes(bytesToEncrypt: ByteArray): ByteArray {
		return folderStorage.encryptBytes(bytesToEncrypt)

	}

	@Throws(Exception::class)
	abstract override fun exists(filename: String): Boolean
	override fun folderForPath(subfolderPath: String): SyncFolder {
		return folderStorage.folderForPath(subfolderPath)
	}

	override fun getModified(path: String): Date {
		return folderStorage.getModified(path)
	}

	@Throws(Exception::class)
	abstract override fun isFolder(filename: String): Boolean

	abstract override fun listFiles(dirPath: String): MutableList<String>

	abstract override fun listSubfolders(dirPath: String): MutableList<String>

	@Throws(IOException::class)
	abstract override fun moveFile(fromFile: String, toFileOrFolder: String)

	@Throws(Exception::class)
	abstract override fun openFileForReading(filename: String): BufferedSource

	@Throws(Exception::class)
	abstract override fun openFileForWriting(filename: String): BufferedSink

	/**
	 * Unlike the BufferedSink overload below, which forwards to folderStorage, this OutputStream
	 * overload is left to the subclass.
	 */
	@Throws(Exception::class)
	abstract override fun readFile(filename: String?, sinkStream: OutputStream?): Long
	override fun readFile(fileToRead: String): BufferedSource {
		return folderStorage.readFile(fileToRead)
	}

	override fun readFile(filename: String, sinkStream: BufferedSink): Long {
		return folderStorage.readFile(filename, sinkStream)
	}

	override fun readUnencrypted(fileToRead: String): BufferedSource {
		return folderStorage.readUnencrypted(fileToRead)
	}

	abstract fun save(): Boolean
	@Throws(Exception::class)
	abstract override fun writeFile(filename: String, dataToWrite: InputStream?)
	@Throws(Exception::class)
	abstract override fun writeFile(path: String, streamToWrite: BufferedSource)

	override fun writeUnencryptedFile(fileToWrite: String, streamToWrite: BufferedSource) {
		folderStorage.writeUnencryptedFile(fileToWrite, streamToWrite)
	}

	@Throws(Exception::class)
	abstract override fun writeToFileAtomically(bytesToWrite: ByteArray, destinationFilename: String)

	// this is used to cache usernames/auth tokens for local file
	// these records are cached in a sub-record of this syncrecord
	@JvmField
	protected var authenticationCache: SyncRecord? =
		null

	/**
	 * A null authVal removes the key, while any other value adds or replaces it; either way the
	 * change is persisted at once through the subclass's save().
	 */
	@Synchronized
	fun cacheAuthentication(key: String, authVal: String?) {
		if (authVal == null) {
			authenticationCache!!.remove(key)
		} else {
			authenticationCache!!.put(key, authVal)
		}

		// The Boolean from save() is discarded, so a failed save is not reported to the caller.
		save()
	}

	@Synchronized
	fun getCachedAuthentication(key: String?): String? {
		// Passing null as the default makes a missing key return null; a null key throws through
		// !! first.
		return authenticationCache!!.getString(key!!, null)
	}

	@Synchronized
	fun clearAuthenticationCache(prefix: String?) {
		// Matching keys are gathered first and removed in a second loop so the key set is not
		// changed while it is being iterated; with prefix "tok" the keys "tok1" and "token" go,
		// "mytok" stays. No save() follows.
		val keysToRemove = ArrayList<String>()
		val iter: MutableIterator<String?> = authenticationCache!!.keys.iterator()
		while (iter.hasNext()) {
			val key = iter.next()!!
			if (key.startsWith(prefix!!)) {
				keysToRemove.add(key)
			}
		}

		for (keyToRemove in keysToRemove) {
			authenticationCache!!.remove(keyToRemove)
		}
	}
}
