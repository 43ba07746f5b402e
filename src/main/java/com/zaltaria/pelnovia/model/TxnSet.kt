package com.zaltaria.pelnovia.model

import java.util.Collections
import java.util.Comparator

/**
 * Holds an ordered list of transactions and, optionally, a parallel array of running balances that
 * is kept in step with the list only by recalcBalances.
 */
class TxnSet @JvmOverloads constructor(txnList: Collection<AbstractTxn>? = null) : Iterable<AbstractTxn> {
    /**
     * The transactions stored in this set.
     */
    private var txns = if (txnList==null) ArrayList() else ArrayList(txnList)

    /**
     * If being used to actually hold an account's top level transactions, then
     * optionally keep a set of balances for each transaction, representing the
     * running balance up to and including that transaction, in the order of the [txns] list.
     */
    private var balances: LongArray? = null

    fun removeAll(c: Collection<AbstractTxn>?) {
        txns.removeAll(c!!)
    }

    /**
     * Remove all transactions from this TxnSet
     */
    @Synchronized
    fun removeAllTxns() {
        txns.clear()
        if (balances != null) {
            // Keeps balance tracking switched on but sized to the now empty list, so getBalanceAt
            // stays consistent with size.
            balances = LongArray(0)
        }
    }

    /** if true, maintain balances */
    @Synchronized
    fun setHoldBalances(trackBalances: Boolean) {
        if (trackBalances) {
            if (balances == null) {
                // A fresh array holds zeros until recalcBalances is called, so getBalanceAt
                // returns 0 for every index until then.
                balances = LongArray(txns.size)
            }
        } else {
            balances = null
        }
    }

    /** add all the transactions in this set to the supplied txnList */
    @Synchronized
    fun copyInto(txnList: MutableList<AbstractTxn>) {
        txnList.addAll(txns)
    }

    /** add all the transactions in this set to the supplied txnSet */
    @Synchronized
    fun copyInto(txnList: MutableSet<AbstractTxn>) {
        txnList.addAll(txns)
    }

        /** add all the transactions in this set to the supplied txnSet */
    @Synchronized
    fun copyInto(txnSet: TxnSet) {
        txnSet.addAll(txns)
    }

    @Synchronized
    fun addAll(txnList: Collection<AbstractTxn>?) {
        txnList?.let {txns.addAll(it)}
    }

    /** Recalculates running balances for all transactions in this set */
    @Synchronized
    fun recalcBalances(startBalance: Long, negateBalances: Boolean) {
        recalcBalances(startBalance, negateBalances, false)
    }

    /** Recalculates running balances for all transactions in this set */
    @Synchronized
    fun recalcBalances(startBalance: Long, negateBalances: Boolean, reverseOrder: Boolean) {
        if (balances == null) return
        var runningBalance = startBalance
        val newBalances = LongArray(txns.size)
        // In reverse order the running total starts at the last transaction, so each stored
        // balance still lines up with its own index in txns.
        var balanceIdx = if (reverseOrder) txns.size-1 else 0
        val balanceIdxIncrement = if (reverseOrder) -1 else 1
        val txnIter = if (reverseOrder) ReverseIterator() else ForwardIterator()
        val balanceMultiplier = if (negateBalances) -1 else 1
        while (txnIter.hasNext()) {
            // Example: start 100, values 10 then -30 forward give balances 110 and 80; with
            // negateBalances they are -110 and -80.
            runningBalance += txnIter.next().value
            newBalances[balanceIdx] = balanceMultiplier * runningBalance
            balanceIdx += balanceIdxIncrement
        }
        // Built in a separate array and swapped in at the end, so readers never see a partly
        // filled balance array.
        balances = newBalances
    }

    fun getTxnAt(i: Int): AbstractTxn {
        return txns[i]
    }

    fun getTxnByLegacyID(txnID: Long): AbstractTxn? {
        for (txn in txns) {
            if (txn.oldTxnID == txnID) {
                return txn
            }
        }
        return null
    }

    fun getTxnByID(uuid: String): AbstractTxn? {
        for (txn in txns) {
            if (txn.getUUID() == uuid) {
                return txn
            }
        }
        return null
    }

    fun getBalanceAt(i: Int): Long {
        val balances = this.balances
        // Returns 0 whenever balances are not being tracked, which cannot be told apart from a
        // real zero balance.
        return balances?.get(i) ?: 0
    }

    fun getTxn(i: Int): AbstractTxn {
        // Only the upper bound is checked here; a negative index is left to the list, which throws
        // its own exception.
        if (i >= txns.size) {
            throw ArrayIndexOutOfBoundsException("$i >= ${txns.size}")
        }
        return txns[i]
    }

    val lastTxn: AbstractTxn?
        get() {
            if (txns.isEmpty()) return null
            return txns[txns.size-1]
        }

    /**
     * Get the index of a transaction object within this TxnSet.  This first looks for an
     * object comparison match and if no match is found, then we use a standard "equals()" match.
     */
    fun indexOf(txn: AbstractTxn?): Int {
        if (txn == null) {
            return -1
        }
        // Scans from the end for an identical object first, so an identical instance wins over an
        // earlier element that is merely equal.
        for (i in (txns.size -1) downTo 0) {
            if (txns[i] === txn) {
                return i
            }
        }
        return txns.indexOf(txn)
    }

    @Synchronized
    fun addTxn(txn: AbstractTxn) {
        txns.add(txn)
    }

    @Synchronized
    fun setTxnAt(txn: AbstractTxn, index: Int) {
        txns[index] = txn
    }

    @Synchronized
    fun insertTxnAt(txn: AbstractTxn, index: Int) {
        txns.add(index, txn)
    }

    @Synchronized
    fun contains(txn: AbstractTxn) : Boolean {
        return txns.contains(txn)
    }

    @Synchronized
    fun removeTxnAt(i: Int) {
        txns.removeAt(i)
    }

    @Synchronized
    fun removeTxn(txn: AbstractTxn?) : Boolean {
        // A null transaction is never stored through addTxn, so it is reported as not removed.
        txn?:return false
        return txns.remove(txn)
    }

    fun swap(index1: Int, index2: Int) {
        Collections.swap(txns, index1, index2)
    }

    /**
     * Gets the number of transactions in this set
     */
    val size: Int
        get() = txns.size

    override fun iterator(): Iterator<AbstractTxn> {
        // Plain iteration, including for-loops over this set, runs from the last transaction to
        // the first.
        return reverseIterator()
    }

    fun forwardIterator() : Iterator<AbstractTxn> = ForwardIterator()

    fun reverseIterator() : Iterator<AbstractTxn> = ReverseIterator()

    /**
     * Makes a complete copy of all transactions in this set
     */
    @Synchronized
    fun cloneTxns(): TxnSet {
        return TxnSet(txns)
    }

    @Synchronized
    fun toArray(): Array<AbstractTxn> {
        return txns.toTypedArray()
    }

    fun sortByField(sortField: Int) {
        sortWithComparator(TxnUtil.comparatorForField(sortField))
    }

    fun sortWithComparator(comparator: Comparator<Txn>) {
        // Sorting reorders txns but not balances, so recalcBalances must run again before balances
        // are read.
        Collections.sort(txns, comparator)
    }

    private inner class ForwardIterator internal constructor() : Iterator<AbstractTxn> {
        private var currentIdx = 0

        override fun hasNext(): Boolean {
            return currentIdx < txns.size
        }

        override fun next(): AbstractTxn {
            return getTxn(currentIdx++)
        }
    }

    private inner class ReverseIterator internal constructor() : Iterator<AbstractTxn> {
        /**
         * Size is captured once; removing transactions during reverse iteration can make next()
         * fail or skip entries.
         */
        private var currentIdx = this@TxnSet.size  - 1

        override fun hasNext(): Boolean {
            return currentIdx >= 0
        }

        override fun next(): AbstractTxn {
            return getTxn(currentIdx--)
        }
    }
}
