package com.zaltaria.tiksync

/**
 * A sync location: a folder at [path] inside a storage. The Syncer is handed one to sync with.
 */
open class SyncFolder(val storage: SyncStorage, val path: String) {

    override fun toString(): String {
        // Printed as "<storage>:<path>", for example in the Syncer's debug status lines.
        return "$storage:$path"
    }
}
