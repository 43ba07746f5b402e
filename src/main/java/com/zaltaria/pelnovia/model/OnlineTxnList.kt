/*
 * Holds an ordered list of online transactions for a book, and stores balances and last-update
 * dates as keys in the same syncable record. itemWasUpdated rebuilds the list from the "txns"
 * sublist, and itemWillSync writes it back, so list edits reach the record only when itemWillSync
 * runs. addNewTxn notifies listeners after adding; removals, sorting and clearing do not. Methods
 * that touch the list are mostly synchronized on the instance, while the balance and date
 * accessors are not.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils

import okio.Buffer

/**
 * @suppress
 *
 */

class OnlineTxnList : PelnoviaSyncableItem {

    private val listeners = ArrayList<OnlineTxnListener>()

    private var internalTxns = ArrayList<OnlineTxn>()

    override fun getSyncItemType(): String {
        return SYNCABLE_TYPE_VALUE
    }

    constructor(book: AccountBook?) : super(book!!)

    constructor(book: AccountBook?, info: StreamTable?) : this(book) {
        super.itemWasUpdated(SyncRecord.createFrom(info!!))
    }

    @Synchronized
    override fun itemWasUpdated() {
        // An empty sublist leaves the current list as it is rather than clearing it.
        val txnsInfo = info.getSublist(TXNS_SUBLIST_KEY)
        if (txnsInfo.size > 0) {
            internalTxns = ArrayList()
            for (txnInfo in txnsInfo) {
                // Every sublist entry must be a SyncRecord, or the cast throws.
                internalTxns.add(OnlineTxn(this, txnInfo as SyncRecord))
            }
        }
    }

    @Synchronized
    override fun itemWillSync() {
        // Rebuilds the whole sublist in current list order from each transaction's table.
        val txnsInfo = ArrayList<SyncRecord>()
        for (txn in internalTxns) {
            txnsInfo.add(txn.table)
        }
        info.put(TXNS_SUBLIST_KEY, txnsInfo)
    }

    fun getTxnCount(): Int {
        return internalTxns.size
    }


    /**
     * Returns the transaction at the given index, or null if the index is out of range.
     */
    @Synchronized
    fun getTxn(i: Int): OnlineTxn? {
        // Out-of-range indexes give null; for example, size 3 with i = 3 or i = -1 returns null.
        return if (i < internalTxns.size && i >= 0) internalTxns[i] else null
    }

    @Synchronized
    fun indexOf(txn: OnlineTxn): Int {
        return internalTxns.indexOf(txn)
    }

    @Synchronized
    fun removeTxn(i: Int) {
        // Unlike getTxn, a bad index throws here.
        internalTxns.removeAt(i)
    }

    @Synchronized
    fun removeTxn(txn: OnlineTxn): Boolean {
        return internalTxns.remove(txn)
    }

    @Synchronized
    fun newTxn(): OnlineTxn {
        // The new transaction is not added to the list; the caller must pass it to addNewTxn.
        return OnlineTxn(this, SyncRecord())
    }

    @Synchronized
    fun newTxnFromString(serializedTxn: String): OnlineTxn {
        val txn: OnlineTxn
        // A leading "{" after trimming selects the legacy StreamTable parse; anything else is read
        // as a SyncRecord set from UTF-8 bytes.
        if (serializedTxn.trim().startsWith("{")) {
            // this is a JSON string, treat it as legacy
            val st = StreamTable()
            try {
                st.readFrom(serializedTxn)
            } catch (t: Throwable) {
                System.err.println(
                    "Error ($t) trying to deserialize online transaction from string: "
                            + serializedTxn
                )
            }

            txn = OnlineTxn(this, SyncRecord.createFrom(st))
        } else {
            val rec = SyncRecord()
            try {
                rec.readSet(Buffer().writeUtf8(serializedTxn))
            } catch (t: Throwable) {
                System.err.println(
                    "Error ($t) trying to deserialize online transaction from string: "
                            + serializedTxn
                )
            }

            txn = OnlineTxn(this, rec)
        }
        return txn
    }

    @Synchronized
    fun addNewTxn(txn: OnlineTxn): Unit {
        val txnIdx = indexOf(txn)
        // The duplicate check uses indexOf, so when allowDuplicateIDs is true the same transaction
        // can be added twice.
        if (!txn.allowDuplicateIDs && txnIdx >= 0) {
            System.err.println("Warning: tried to add online txn to list more than once!")
            System.err.println(" txn: $txn")
        } else {
            internalTxns.add(txn)
            notifyOnlineListeners()
        }
    }

    fun hasOnlineLedgerBalance(): Boolean {
        // Only the key's presence matters here, not its value.
        return info.getString(OL_LEDGER_BAL, null) != null
    }

    @JvmOverloads
    fun getOFXLastTxnUpdate(connectionID: String, fallbackID: String? = "ofx_last_txn_update"): Long {
        //Should never be null or empty but just extra check
        val connectionIDKey =
            if (StringUtils.isEmpty(connectionID)) TXN_UPDATE_INFO else TXN_UPDATE_INFO + "::" + connectionID
        // containsKey lets a stored 0 be returned without falling back. For example, with ID "abc"
        // missing and the default fallback, the method reads
        // "ofx_last_txn_update::ofx_last_txn_update" and returns 0 if that is absent too.
        if (info.containsKey(connectionIDKey)) {
            return info.getLong(connectionIDKey, 0)
        }

        if (StringUtils.isEmpty(fallbackID)) {
            return 0
        }

        val fallbackIDKey = TXN_UPDATE_INFO + "::" + fallbackID
        return info.getLong(fallbackIDKey, 0)
    }

    fun getMostRecentTxnUpdate(): Long {
        val keyPrefix = TXN_UPDATE_INFO;
        var maxDate = 0L; // Initialize the maximum date to 0
        for (key in info.keys) {
            // The prefix matches the bare key and every per-connection key. For example, stored
            // values 100 and 250 give 250, and no keys give 0.
            if (key.startsWith(keyPrefix)) {
                maxDate = kotlin.math.max(maxDate, info.getLong(key, 0L))
            }
        }

        return maxDate
    }

    @Deprecated("")
    fun setOFXLastTxnUpdate(date: Long) {
        info.put(TXN_UPDATE_INFO, 0)
    }

    fun setOFXLastTxnUpdate(date: Long, connectionID: String) {
        var key = TXN_UPDATE_INFO
        if (!StringUtils.isEmpty(connectionID)) {
            key += "::" + connectionID
        }
        info.put(key, date)
    }

    fun resetLastUpdateDate(connectionID: String) {
        var key = TXN_UPDATE_INFO
        if (!StringUtils.isEmpty(connectionID)) {
            key += "::" + connectionID
        }
        // The key is set to 0 rather than removed, so getOFXLastTxnUpdate then returns 0 without
        // trying the fallback key.
        info.put(key, 0)
    }

    fun resetLastUpdateDates() {
        // Keys are gathered first so that info is not written while its key set is being iterated.
        val dateKeys = ArrayList<String>()
        for (key in info.keys) {
            if (key.startsWith(TXN_UPDATE_INFO)) {
                dateKeys.add(key)
            }
        }
        for (dateKey in dateKeys) {
            info.put(dateKey, 0)
        }
    }

    fun getOnlineLedgerBalance(): Long {
        return info.getLong(OL_LEDGER_BAL, 0L)
    }

    fun getOnlineLedgerBalanceDate(): Long {
        return info.getLong(OL_LEDGER_BAL_AS_OF, 0L)
    }

    fun setOnlineLedgerBalance(onlineBalance: Long, asOfDate: Long) {
        // A zero date removes both keys, after which hasOnlineLedgerBalance returns false.
        if (asOfDate == 0L) {
            info.remove(OL_LEDGER_BAL)
            info.remove(OL_LEDGER_BAL_AS_OF)
        } else {
            info.put(OL_LEDGER_BAL, onlineBalance)
            info.put(OL_LEDGER_BAL_AS_OF, asOfDate)
        }
    }

    fun hasOnlineAvailBalance(): Boolean {
        return info.getString(OL_AVAIL_BAL, null) != null
    }

    fun getOnlineAvailBalance(): Long {
        return info.getLong(OL_AVAIL_BAL, 0L)
    }

    fun getOnlineAvailBalanceDate(): Long {
        return info.getLong(OL_AVAIL_BAL_AS_OF, 0)
    }

    fun setOnlineAvailBalance(onlineBalance: Long, asOfDate: Long) {
        // Same rule as the ledger balance: a zero date clears both available-balance keys.
        if (asOfDate == 0L) {
            info.remove(OL_AVAIL_BAL)
            info.remove(OL_AVAIL_BAL_AS_OF)
        } else {
            info.put(OL_AVAIL_BAL, onlineBalance)
            info.put(OL_AVAIL_BAL_AS_OF, asOfDate)
        }
    }

    fun notifyOnlineListeners() {
        // Listeners are copied under the lock and called outside it, so a callback may add or
        // remove listeners, and an exception in one is printed while the rest still run.
        for (l in synchronized(this) { ArrayList(listeners) }) {
            try {
                l.onlineTxnsModified(this)
            } catch (e: Exception) {
                e.printStackTrace(System.err)
            }
        }
    }

    @Synchronized
    fun addListener(listener: OnlineTxnListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun removeListener(listener: OnlineTxnListener) {
        listeners.remove(listener)
    }


    @Synchronized
    fun sortTransactions() {
        // Sorts by ascending sortDateInt; the sort is stable, so transactions with equal dates
        // keep their order.
        internalTxns.sortWith { txn1, txn2 ->
            val dt1 = txn1.sortDateInt
            val dt2 = txn2.sortDateInt
            if (dt1 < dt2) -1 else if (dt2 < dt1) 1 else 0
        }
    }


    fun removeAllTxns() {
        // Listeners are not notified.
        internalTxns.clear()
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "oltxns"

        private const val TXNS_SUBLIST_KEY = "txns"
        /**
         * Prefix shared by the bare key and all per-connection last-update keys.
         */
        private const val TXN_UPDATE_INFO = "ofx_last_txn_update"
        private const val OL_LEDGER_BAL = "ol.ledgerbal"
        private const val OL_LEDGER_BAL_AS_OF = "ol.ledgerbalasof"
        private const val OL_AVAIL_BAL = "ol.availbal"
        private const val OL_AVAIL_BAL_AS_OF = "ol.availbalasof"
    }

}
