/*
 * Keeps four global debug switches and prints messages to standard error only when the switch for
 * the message's type is on. Each switch notifies registered listeners only on a real change, and
 * the bulk methods batch their four writes into one notification.
 */
package com.zaltaria.util

import java.text.SimpleDateFormat
import java.util.Date

object AppDebug {
    /**
     * Assigning a flag its current value does nothing, so listeners hear only real changes; the
     * three flags below follow the same rule.
     */
    @JvmStatic
    var DEBUG = false
        set(newValue) {
            if (field != newValue) {
                field = newValue
                notifyListeners()
            }
        }
    @JvmStatic
    var DEBUG_SYNC = false
        set(newValue) {
            if (field != newValue) {
                field = newValue
                notifyListeners()
            }
        }
    @JvmStatic
    var DEBUG_UNDO_CHANGES = false
        set(newValue) {
            if (field != newValue) {
                field = newValue
                notifyListeners()
            }
        }
    @JvmStatic
    var DEBUG_OBSOLETE = false
        set(newValue) {
            if (field != newValue) {
                field = newValue
                notifyListeners()
            }
        }
    /**
     * Set only during enableAllFlags and disableAllFlags so their four writes give one
     * notification instead of up to four.
     */
    private var suppressNotifications = false

    enum class MsgType {
        /** log all messages */
        ALL,
        /** log general messages */
        GENERAL,
        /** a message about sync operations */
        SYNC,
        /** a message related to undo/redo changes */
        UNDO,
        /** a message about obsolete but still-active code */
        OBSOLETE
    }

    var debugListeners: MutableList<AppDebugListener> = mutableListOf()

    private fun notifyListeners() {
        if (suppressNotifications) {
            return
        }
        debugListeners.forEach {
            it.debugFlagsUpdated(this)
        }
    }

    @JvmStatic
    fun addFlagListener(listener: AppDebugListener) {
        debugListeners.add(listener)
    }

    @JvmStatic
    fun removeFlagListener(listener: AppDebugListener) {
        debugListeners.remove(listener)
    }

    @JvmStatic
    fun enableAllFlags() {
        suppressNotifications = true
        DEBUG = true
        DEBUG_SYNC = true
        DEBUG_UNDO_CHANGES = true
        DEBUG_OBSOLETE = true
        // Cleared before the single call, otherwise notifyListeners would return early; listeners
        // are notified even if no flag actually changed.
        suppressNotifications = false
        notifyListeners()
    }

    @JvmStatic
    fun disableAllFlags() {
        suppressNotifications = true
        DEBUG = false
        DEBUG_SYNC = false
        DEBUG_UNDO_CHANGES = false
        DEBUG_OBSOLETE = false
        suppressNotifications = false
        notifyListeners()
    }

    private val timeFormat = SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS: ")
    @JvmStatic
    @JvmOverloads fun log(
        message: String? = null,
        error: Throwable? = null,
        lazyMessage: (() -> String)? = null,
        showTimestamp: Boolean = true,
        type: MsgType = MsgType.ALL
    ) {
        // ALL, the default, skips every check and always prints; every other type needs its own
        // flag on.
        when (type) {
            MsgType.GENERAL -> if (!DEBUG) return
            MsgType.SYNC -> if (!DEBUG_SYNC) return
            MsgType.UNDO -> if (!DEBUG_UNDO_CHANGES) return
            MsgType.OBSOLETE -> if (!DEBUG_OBSOLETE) return
            else -> {}
        }
        // lazyMessage wins over message when both are given, and runs only after the flag check
        // passes, so muted types never build their text.
        val msgString = lazyMessage?.invoke() ?: message ?: "<no message>"
        if (showTimestamp) {
            System.err.println(timeFormat.format(Date()) + msgString)
        } else {
            System.err.println(msgString)
        }
        if (error != null) {
            System.err.println("Error: ${error.localizedMessage}")
            error.printStackTrace(System.err)
        }
    }
}
