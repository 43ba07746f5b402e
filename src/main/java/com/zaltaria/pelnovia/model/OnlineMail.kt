/*
 * Wraps a SyncRecord as one online mail message. Each field is read and written under its key on
 * every access, with empty text or false as defaults, and the message keeps a reference to its
 * OnlineMailList.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord

import java.util.Date

class OnlineMail(var mailList: OnlineMailList, val info: SyncRecord) : Cloneable {

    var mailID: String?
        get() = info.getString("mailid", null)
        set(id) {
            info.put("mailid", id)
        }

    /**
     * Stored as decimal text. toString treats it as milliseconds since the epoch, so an absent
     * value prints as the epoch.
     */
    var dateCreated: Long
        get() = info.getLong("dtcreated", 0)
        set(dateCreated) {
            info["dtcreated"] = dateCreated.toString()
        }

    var userID: String?
        get() = info.getString("userid", "")
        set(userID) {
            info.put("userid", userID)
        }

    var from: String?
        get() = info.getString("from", "")
        set(from) {
            info.put("from", from)
        }

    var to: String?
        get() = info.getString("to", "")
        set(to) {
            info.put("to", to)
        }

    var subject: String?
        get() = info.getString("subject", "")
        set(subject) {
            info.put("subject", subject)
        }

    var message: String?
        get() = info.getString("msg", "")
        set(msg) {
            info.put("msg", msg)
        }

    var includeImages: Boolean
        get() = info.getBoolean("incimages", false)
        set(includeImgs) {
            info.put("incimages", includeImgs)
        }

    var useHTML: Boolean
        get() = info.getBoolean("usehtml", false)
        set(useHTML) {
            info.put("usehtml", useHTML)
        }

    /**
     * Object.clone makes a shallow copy, so the clone shares this info record and mailList, and
     * setters on either one change both.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun toString(): String {
        return "OnlineMail: " + Date(dateCreated) + " " + subject
    }


}
