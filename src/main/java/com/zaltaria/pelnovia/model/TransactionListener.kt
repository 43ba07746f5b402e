package com.zaltaria.pelnovia.model

/**
 * Callbacks for changes to transactions; the transaction argument may be null.
 */
interface TransactionListener {
    /**
     * Invoked when a transaction is removed.
     */
    fun transactionRemoved(t: AbstractTxn?)

    /**
     * Invoked when a transaction is added.
     */
    fun transactionAdded(t: AbstractTxn?)

    /**
     * Invoked when a transaction is modified.
     */
    fun transactionModified(t: AbstractTxn?)
}
