/*
 * Pairs a state code with an optional message. Both are fixed when the status is made and only
 * read afterwards.
 */
package com.zaltaria.tiksync

/**
 * The state of a Syncer, reported to its SyncDelegate.
 */
class SyncStatus(private val statusCode: StatusCode, private val message: String?) {

    enum class StatusCode {
        SYNCING,
        NOT_CONFIGURED,
        NOT_AUTHENTICATED,
        STOPPED,
        OFFLINE,
        IO_ERROR,
        PAUSED,
        OK,
        OUTDATED_SYNC_DATA
    }

    fun getStatusCode(): StatusCode {
        return statusCode
    }

    fun getMessage(): String? {
        return message
    }

    override fun toString(): String {
        // A null message gives just the code name, e.g. "OFFLINE". Otherwise the message follows a
        // colon, e.g. "IO_ERROR: disk full".
        return if (message == null) statusCode.name else "$statusCode: $message"
    }
}
