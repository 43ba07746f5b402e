package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StreamTable

/**
 * Represents a list of online payments.
 *
 */
class OnlinePaymentList : PelnoviaSyncableItem {

    private val paymentList = ArrayList<OnlinePayment>()
    private val listeners = ArrayList<OnlinePaymentListener>()

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    /**
     * Constructor.
     *
     * @param infoTable This list's serialized information.
     */
    constructor(book: AccountBook?, infoTable: StreamTable?) : super(book!!) {
        // Loads the stored table and rebuilds the payment objects from it through itemWasUpdated;
        // both arguments must be non-null or the !! throws.
        itemWasUpdated(SyncRecord.createFrom(infoTable!!))
    }

    constructor(book: AccountBook?) : super(book!!)

    /**
     * Method that is called if this OnlinePaymentList has just been updated.
     */
    @Synchronized
    override fun itemWasUpdated() {
        // The in-memory payments are thrown away and rebuilt from the "payments" sublist, so
        // OnlinePayment objects held from before this call are no longer in the list.
        paymentList.clear()
        val paymentsInfo = info.getSublist("payments")
        for (pmtInfo in paymentsInfo) {
            paymentList.add(OnlinePayment(this, pmtInfo))
        }
        notifyOnlineListeners()
    }

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun itemWillSync() {
        // Writes the current payment records back under "payments" before syncing; the list order
        // is kept, and records are shared rather than copied.
        val paymentsInfo = ArrayList<SyncRecord>()
        for (payment in paymentList) {
            paymentsInfo.add(payment.info)
        }
        info.put("payments", paymentsInfo)
    }

    /**
     * Remove all payments from the list.
     */
    @Synchronized
    fun clearAllPayments() {
        paymentList.clear()
        notifyOnlineListeners()
    }

    // convenience method to set/get the sync token related to this payment list
    // we propagate the token at the same time as this item
    var paymentListSyncToken: String?
        get() = info.getString("plsync_token", null)
        set(syncToken) {
            info.put("plsync_token", syncToken)
            notifyOnlineListeners()
        }

    /**
     * @return The number of payments in this list.
     */
    fun getPaymentCount(): Int {
        // Not synchronized, so the count can change between this call and a following getPayment;
        // getPayment returns null for an index out of range.
        return paymentList.size
    }

    @Synchronized
    fun getPaymentByID(id: String?): OnlinePayment? {
        if (id == null) return null
        for (pmt in paymentList) {
            if (id == pmt.getPaymentID()) {
                return pmt
            }
        }
        return null
    }

    /**
     * Get the payment at the specified index.
     *
     * @param i The index to access.
     * @return The payment stored at the specified index.
     */
    @Synchronized
    fun getPayment(i: Int): OnlinePayment? {
        return if (i < paymentList.size && i >= 0) {
            paymentList[i]
        } else null
    }

    /**
     * Get the index of the specified payment.
     *
     * @param payment The payment to check for.
     * @return The index of the payment, if found, otherwise -1.
     */
    @Synchronized
    fun indexOf(payment: OnlinePayment?): Int {
        if (payment == null) {
            return -1
        }
        // Searches from the end, so when several entries match by isSameAs the last one's index is
        // returned.
        for (i in paymentList.indices.reversed()) {
            if (payment.isSameAs(paymentList[i])) {
                return i
            }
        }
        return -1
    }

    /**
     * Remove the payment at the specified index.
     *
     * @param i The index to remove.
     */
    @Synchronized
    fun removePayment(i: Int) {
        if (i < 0 || i >= paymentList.size) {
            return
        }
        if (paymentList.removeAt(i) != null) {
            notifyOnlineListeners()
        }
    }

    /**
     * Remove the payment from the list.
     *
     * @param payment The payment to remove.
     * @return True if the payment was removed.
     */
    @Synchronized
    fun removePayment(payment: OnlinePayment?): Boolean {
        val idx = indexOf(payment)
        if (idx >= 0) {
            // removePayment(idx) already notifies, so listeners hear about this removal twice.
            removePayment(idx)
            notifyOnlineListeners()
            return true
        }
        return false
    }

    /**
     * Create a new payment for the specified payee, and return it.
     *
     * @param payee The payee to create a payment for.
     * @return A new OnlinePayment representing the payment to make to a payee.
     */
    @Synchronized
    fun newPayment(payee: OnlinePayee?): OnlinePayment {
        val payment = OnlinePayment(this, SyncRecord())
        if (payee != null) {
            payment.setPayeeListID(payee.getPayeeListID())
        }
        return payment
    }

    /**
     * Add a new payment to this list.
     *
     * @param payment The payment to add.
     */
    @Synchronized
    fun addNewPayment(payment: OnlinePayment) {
        // Duplicates are found by isSameAs, so a second payment with the same id, or a second one
        // with no id, in this list is refused with a warning.
        if (indexOf(payment) >= 0) {
            System.err.println("Warning: tried to add online payment to list more than once!")
            System.err.println("payment: $payment")
            System.err.println(" list: $paymentList")
            return
        }
        // Reassigned before adding so that later isSameAs checks against this list compare the
        // right reference.
        payment.paymentList = this
        paymentList.add(payment)
        notifyOnlineListeners()
    }

    /**
     * Clears out old payments from the list
     */
    @Synchronized
    fun clearOldPayments() {
        var wasRemoval = false
        // Walks from the end so removeAt does not shift the indexes still to be visited.
        for (i in paymentList.indices.reversed()) {
            val payment = getPayment(i)
            if (payment != null) {
                val pmt = payment
                // give it a month before we discard it
                if (System.currentTimeMillis() - pmt.getDateDue() > 30 * 86400 * 1000L) {
                    paymentList.removeAt(i)
                    wasRemoval = true
                }
            }
        }
        if (wasRemoval) {
            notifyOnlineListeners()
        }
    }

    fun notifyOnlineListeners() {
        for (listener in synchronized(this) { ArrayList(listeners) }) {
            listener.onlinePaymentsModified(this)
        }
    }

    @Synchronized
    fun addListener(listener: OnlinePaymentListener?) {
        if (listener != null) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun removeListener(listener: OnlinePaymentListener) {
        listeners.remove(listener)
    }

    override fun toString(): String {
        return "OnlinePaymentList $paymentList"
    }

    companion object {

        const val SYNCABLE_TYPE_VALUE =  "olpmts"
    }
}
