package com.zaltaria.pelnovia.model

class DateReminderPair(
    @JvmField var date: Int,
    @JvmField var reminder: Reminder
) : Comparable<DateReminderPair> {
    override fun compareTo(other: DateReminderPair): Int {
        // Subtraction orders by date; a tie falls back to the description, so two pairs with the
        // same date and description compare as 0 and a sorted set keeps only one.
        var retval = this.date - other.date
        if (retval == 0) {
            // we sort by DESCRIPTION, so that even with the same date, we can have different reminders
            retval = this.reminder.description.compareTo(other.reminder.description)
        }
        return retval
    }
}
