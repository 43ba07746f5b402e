package com.zaltaria.pelnovia.model

/**
 * Callbacks are invoked in registration order, one listener's exception is printed and does not
 * stop later listeners from being called.
 */
interface ReminderListener {
    fun reminderRemoved(r: Reminder?)
    fun reminderAdded(r: Reminder?)

    /**
     * @param r the reminder that was modified
     */
    fun reminderModified(r: Reminder?)
}
