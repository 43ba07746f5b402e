/*
 * Callback that OnlineTxnList.notifyOnlineListeners invokes with the list itself.
 */
package com.zaltaria.pelnovia.model

interface OnlineTxnListener {
    fun onlineTxnsModified(txnList: OnlineTxnList?)
}
