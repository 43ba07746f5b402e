package com.zaltaria.pelnovia.model

import java.util.NoSuchElementException

/**
 * Walks the split transactions of a set and yields each split followed by its flip side, skipping
 * anything the filter rejects. Non-split entries are never returned.
 */
class TxnIterator @JvmOverloads constructor(txns: TransactionSet, filter: TxnSearch? = null) : MutableIterator<Txn> {

    private val allTxns = txns.iterator()
    private val filter: TxnSearch
    private var currentSplit: SplitTxn? = null
    private var usedSplit = false
    private var currentTxn: Txn? = null

    init {
        // Without a filter every transaction matches.
        this.filter = filter ?: object : TxnSearch {
            override fun matches(txn: Txn): Boolean {
                return true
            }

            override fun matchesAll(): Boolean {
                return true
            }
        }
        // Loads the first match up front so hasNext reflects it before any next call.
        fetchNextTxn()
    }

    override fun hasNext(): Boolean {
        return (currentTxn != null)
    }

    private fun fetchNextTxn() {
        // now seek for the next transaction that matches the criteria
        while (fetchNextUnfilteredTxn()) {
            // Keeps advancing until a candidate matches or the set runs out.
            if (currentTxn?.let { filter.matches(it) } == true) {
                break
            }
        }
    }

    private fun fetchNextUnfilteredTxn(): Boolean {
        if (currentSplit == null) {
            // we may not have fetched the next split, can happen when it initializes or when the
            // last split has been rolled through and used up.  If we don't have a split,
            // seek in allTxns
            while (allTxns!=null && allTxns.hasNext()) {
                val nextTxn = allTxns.next()
                if (nextTxn is SplitTxn) {
                    currentSplit = nextTxn
                    usedSplit = false
                    break
                }
            }
            if (currentSplit == null) {
                // still no splits found yet, we're done
                currentTxn = null
                return false
            }
        }
        // Each split is emitted twice: itself first, then its flipSide, after which the next split
        // is fetched.
        if (usedSplit) {
            currentTxn = currentSplit!!.flipSide
            currentSplit = null
            usedSplit = false
        } else {
            currentTxn = currentSplit
            usedSplit = true
        }
        return true
    }

    override fun next(): Txn {
        val currentTxn = currentTxn
        if (currentTxn == null) {
            throw NoSuchElementException()
        }
        val returnTxn = currentTxn
        // Advances before returning so hasNext is ready for the following call.
        fetchNextTxn()
        return returnTxn
    }

    override fun remove() {
        throw UnsupportedOperationException()
    }
}
