package com.zaltaria.pelnovia.model

/**
 * An interface used to monitor dirty state of a file. This is called when the
 * file changes from unsaved changes to no unsaved changes or vice versa.
 */
interface MDFileListener {
    /**
     * The dirty state of the file was changed.
     * @param rootAccount the root account
     */
    fun dirtyStateChanged(rootAccount: Account?)
}
