/*
 * Keeps a book's online mails in memory and mirrors them to this item's sync record under "mails".
 * itemWasUpdated rebuilds the in-memory list from that record, and itemWillSync writes each mail's
 * record back before a sync. Most list operations are synchronized on the list object, but
 * mailCount and the service methods are not. The attached service is stored only as its UUID under
 * "svcid".
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord

/**
 * The book is required: a null argument throws when it is unwrapped with !!.
 */
class OnlineMailList(book: AccountBook?) : PelnoviaSyncableItem(book!!) {
    private var internalMessages: ArrayList<OnlineMail> = ArrayList<OnlineMail>()

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    @Synchronized
    fun clearAllMails() {
        this.internalMessages.clear()
    }

    val mailCount: Int
        get() {
            return this.internalMessages.size
        }


    @Synchronized
    fun getMailByID(id: String?): OnlineMail? {
        if (id == null) return null
        for (msg in this.internalMessages) {
            if (msg.mailID == id) return msg
        }
        return null
    }

    /**
     * Returns false when no service ID is stored; otherwise it compares the stored ID with the
     * service's UUID.
     */
    fun isAttachedToService(svc: OnlineService): Boolean {
        var svcID = this.info.getString("svcid", null)
        if (svcID == null) return false
        return svcID == svc.getUUID()
    }

    fun setAttachedService(svc: OnlineService?) {
        this.setParameter("svcid", if (svc == null) null else svc.getUUID())
    }

    val allMessages: kotlin.collections.MutableList<OnlineMail>
        @Synchronized get() {
            // Returns a copy, so callers can iterate over it or change it without touching the
            // internal list.
            return ArrayList<OnlineMail>(this.internalMessages)
        }

    @Synchronized
    fun removeMessage(message: OnlineMail): Boolean {
        return this.internalMessages.remove(message)
    }

    fun newMail(): OnlineMail {
        // The mail is bound to this list but not added to it; call addNewMail to keep it.
        return OnlineMail(this, SyncRecord())
    }

    @Synchronized
    fun addNewMail(mail: OnlineMail) {
        // A mail that indexOf already finds is not added a second time; only a warning is printed
        // to stderr.
        if (this.internalMessages.indexOf(mail) < 0) {
            mail.mailList = this
            this.internalMessages.add(mail)
        } else {
            System.err.println("Warning: tried to add online mail to list more than once!")
            System.err.println("   mail: " + mail)
            System.err.println("   list: " + this.internalMessages)
        }
    }

    fun notifyOnlineListeners() {
    }

    @Synchronized
    override fun itemWasUpdated() {
        var msgsInfo = this.info.getSublist("mails")
        // Any mails held in memory are dropped, and one mail is rebuilt for each record in the
        // "mails" sublist.
        this.internalMessages = ArrayList<OnlineMail>()
        for (msgInfo in msgsInfo) {
            this.internalMessages.add(OnlineMail(this, msgInfo))
        }
    }

    @Synchronized
    override fun itemWillSync() {
        var txnsInfo: ArrayList<SyncRecord?> = ArrayList<SyncRecord?>()
        for (txn in this.internalMessages) {
            txnsInfo.add(txn.info)
        }
        this.info.put("mails", txnsInfo)
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE: String = "olmail"

        /**
         * Mail IDs are kept in a mail's own record under "mailid"; this returns null when none is
         * set.
         */
        fun getMailID(info: SyncRecord): String? {
            return info.getString("mailid", null)
        }

        fun setMailID(info: SyncRecord, id: String) {
            (info as MutableMap<String, String>).put("mailid", id)
        }
    }
}
