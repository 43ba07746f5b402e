/*
 * Holds a book's online payees in memory and mirrors them to this item's sync record under
 * "payees". itemWasUpdated rebuilds the list from the record, and itemWillSync writes each payee's
 * record back. Payees are matched through OnlinePayee.isSameAs rather than by equality. Adding,
 * removing or clearing payees, and setting the sync token, notify the registered listeners
 * synchronously on the calling thread.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StreamTable

class OnlinePayeeList(book: AccountBook?) : PelnoviaSyncableItem(book!!) {
    private var dirty = false
    private val payeeList = ArrayList<OnlinePayee?>()
    private val listeners: ArrayList<OnlinePayeeListener>? = ArrayList<OnlinePayeeListener>()

    /**
     * Loads the initial state by passing a record made from the table to itemWasUpdated; the table
     * must not be null.
     */
    constructor(book: AccountBook?, infoTable: StreamTable?) : this(book) {
        itemWasUpdated(SyncRecord.createFrom(infoTable!!))
    }

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    fun getPayeeListSyncToken(): String? {
        return this.info.getString("plsync_token", null)
    }

    /**
     * Setting the token also notifies the listeners.
     */
    fun setPayeeListSyncToken(syncToken: String?) {
        this.info.put("plsync_token", syncToken)
        this.notifyOnlineListeners()
    }

    val payeeCount: Int
        get() {
            return this.payeeList.size
        }


    @Synchronized
    fun getPayeeByListID(listID: String?): OnlinePayee? {
        // A null or blank ID never matches any payee.
        if (listID == null || listID.trim().length <= 0) {
            return null
        }
        for (payee in this.payeeList) {
            if (listID == payee!!.getPayeeListID()) {
                return payee
            }
        }
        return null
    }

    @Synchronized
    fun getPayeesByName(name: String?): ArrayList<OnlinePayee?>? {
        val payees = ArrayList<OnlinePayee?>()
        // A blank name gives null, but a name with no matches gives an empty list.
        if (name == null || name.trim().length <= 0) return null
        for (payee in this.payeeList) {
            if (name == payee!!.getPayeeName()) payees.add(payee)
        }
        return payees
    }

    @Synchronized
    fun getPayee(i: Int): OnlinePayee? {
        return if (i < this.payeeList.size && i >= 0) this.payeeList.get(i) else null
    }

    @Synchronized
    fun indexOf(payee: OnlinePayee?): Int {
        if (payee == null) return -1
        // Scans from the end. Because i is decremented right after it is read, i + 1 is the index
        // of the match: with size 3 and a match at index 2, i becomes 1 and 2 is returned.
        var i = this.payeeList.size - 1
        while (i >= 0) {
            val payee1 = this.getPayee(i--)
            if (payee1!!.isSameAs(payee)) return i + 1
        }
        return -1
    }

    @Synchronized
    fun removePayee(i: Int) {
        if (i < 0 || i >= this.payeeList.size) {
            return
        }
        if (this.payeeList.removeAt(i) != null) {
            this.notifyOnlineListeners()
        }
    }

    @Synchronized
    fun removePayee(payee: OnlinePayee?): Boolean {
        val idx = this.indexOf(payee)
        if (idx >= 0) {
            // On success, listeners are notified twice: once inside removePayee(Int) and once on
            // the next line.
            this.removePayee(idx)
            this.notifyOnlineListeners()
            return true
        }
        return false
    }

    @Synchronized
    fun clearAllPayees() {
        this.payeeList.clear()
        this.notifyOnlineListeners()
    }

    @Synchronized
    fun newPayee(): OnlinePayee {
        return OnlinePayee(this, SyncRecord())
    }

    @Synchronized
    fun addNewPayee(payee: OnlinePayee) {
        // A payee that isSameAs one already in the list is rejected with a warning on stderr.
        // Otherwise it is re-pointed at this list before it is added.
        if (this.indexOf(payee) >= 0) {
            System.err.println("Warning: tried to add online payee to list more than once!")
            System.err.println("payee: " + payee)
            System.err.println(" list: " + this.payeeList)
            return
        }
        payee.payeeList = this
        this.payeeList.add(payee)
        this.notifyOnlineListeners()
    }

    fun notifyOnlineListeners() {
        var i = 0
        // Listeners are called in the order they were added, by index, without holding this list's
        // lock.
        while (this.listeners != null && i < this.listeners.size) {
            this.listeners.get(i).onlinePayeesModified(this)
            i++
        }
    }

    @Synchronized
    fun addListener(listener: OnlinePayeeListener) {
        this.listeners!!.add(listener)
    }

    fun removeListener(listener: OnlinePayeeListener) {
        this.listeners!!.remove(listener)
    }

    @Synchronized
    public override fun itemWasUpdated() {
        // Rebuilds the payees from the "payees" sublist. Listeners are not notified here.
        this.payeeList.clear()
        val payeesInfo = this.info.getSublist("payees")
        for (payeeInfo in payeesInfo) {
            this.payeeList.add(OnlinePayee(this, payeeInfo))
        }
    }

    @Synchronized
    public override fun itemWillSync() {
        // Collects each payee's record so that the sync sends the current list.
        val payeesInfo = ArrayList<SyncRecord?>()
        for (payee in this.payeeList) {
            payeesInfo.add(payee!!.info)
        }
        this.info.put("payees", payeesInfo)
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE: String = "olpayees"
    }
}
