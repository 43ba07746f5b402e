/*
 * Declares a yes-or-no predicate for selecting transactions.
 */
package com.zaltaria.pelnovia.model

public interface TxnFilter {
    public fun containsTxn(txn : AbstractTxn?) : Boolean
}
