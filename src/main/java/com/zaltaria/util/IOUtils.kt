package com.zaltaria.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException

/**
 * File helpers. The application points [ATOMIC_RENAME_CLASS] and [ATOMIC_RENAME_METHOD_NAME] at a
 * static `(File, File)` method that renames a file over another atomically; without it, or if it
 * fails, [renameFileOver] falls back to File.renameTo.
 */
object IOUtils {

    @JvmField
    var ATOMIC_RENAME_METHOD_NAME: String? = null

    @JvmField
    var ATOMIC_RENAME_CLASS: Class<*>? = null

    /** Copy the contents of one file to another, replacing the destination. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(fromFile: File, toFile: File) {
        // Both streams are closed even if the copy fails. An existing destination is overwritten.
        FileInputStream(fromFile).use { input ->
            FileOutputStream(toFile).use { output ->
                input.copyTo(output)
            }
        }
        // Keeps the source's modification time. A false result is ignored.
        toFile.setLastModified(fromFile.lastModified())
    }

    /** Copy a folder and everything in it to [toFolder], which is created if needed. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFolder(fromFolder: File, toFolder: File) {
        // For a plain file, toFolder names the destination file.
        if (!fromFolder.isDirectory) {
            copyFile(fromFolder, toFolder)
            return
        }
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists.
        if (!toFolder.isDirectory && !toFolder.mkdirs()) {
            throw IOException("Unable to create folder $toFolder")
        }
        copyDirectoryContents(fromFolder, toFolder)
    }

    /** Copy the files and folders inside [fromFolder] into [toFolder]. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyDirectoryContents(fromFolder: File, toFolder: File) {
        // Null means the folder could not be listed.
        val children = fromFolder.listFiles() ?: throw IOException("Unable to list folder $fromFolder")
        if (!toFolder.isDirectory && !toFolder.mkdirs()) {
            throw IOException("Unable to create folder $toFolder")
        }
        for (child in children) {
            val dest = File(toFolder, child.name)
            if (child.isDirectory) {
                copyFolder(child, dest)
            } else {
                copyFile(child, dest)
            }
        }
    }

    /** Delete a file or a folder with everything in it; returns true if it is gone. */
    @JvmStatic
    fun deleteFolder(folder: File): Boolean {
        if (folder.isDirectory) {
            // Contents go first because File.delete fails on a folder that is not empty.
            folder.listFiles()?.forEach { deleteFolder(it) }
        }
        // Also true when the file was already gone.
        return folder.delete() || !folder.exists()
    }

    /**
     * Rename [fromFile] to [toFile], replacing it. The configured atomic rename method is tried
     * first, then File.renameTo (after deleting the destination if a plain rename fails).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun renameFileOver(fromFile: File, toFile: File) {
        val renameClass = ATOMIC_RENAME_CLASS
        val renameMethod = ATOMIC_RENAME_METHOD_NAME
        if (renameClass != null && renameMethod != null) {
            try {
                // The method is static, so it is invoked with a null receiver.
                renameClass.getMethod(renameMethod, File::class.java, File::class.java).invoke(null, fromFile, toFile)
                return
            } catch (e: InvocationTargetException) {
                AppDebug.log(message = "Atomic rename of $fromFile to $toFile failed, using renameTo", error = e.targetException)
            } catch (e: ReflectiveOperationException) {
                AppDebug.log(message = "Atomic rename method unavailable, using renameTo", error = e)
            }
        }
        if (fromFile.renameTo(toFile)) {
            return
        }
        // Between this delete and the rename, no file exists at toFile.
        if (toFile.exists() && !toFile.delete()) {
            throw IOException("Unable to replace $toFile")
        }
        if (!fromFile.renameTo(toFile)) {
            throw IOException("Unable to rename $fromFile to $toFile")
        }
    }
}
