package com.zaltaria.pelnovia.model

/**
 * Performs a search across all transactions
 */
interface TxnSearch {
    /**
     * Returns true when this search accepts the given transaction.
     */
    fun matches(txn: Txn) : Boolean
    /** A special value - a hint that this search implementation matches all transactions */
    fun matchesAll() : Boolean
}
