package com.zaltaria.tiksync

/**
 * Told by the Syncer whenever its status changes.
 */
interface SyncDelegate {
    /**
     * The Syncer logs any exception thrown here and does not pass it on.
     */
    fun syncStatusChanged(status: SyncStatus)
}
