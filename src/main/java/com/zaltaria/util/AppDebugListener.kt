package com.zaltaria.util

/**
 * Callbacks run on whatever thread changed the flag, once per change or once per batch.
 */
interface AppDebugListener {
    /**
     * Called just after the [AppDebug] flags have been updated. The given [flags]
     * object can be interrogated for the current state of the flags.
     */
    fun debugFlagsUpdated(flags: AppDebug)
}
