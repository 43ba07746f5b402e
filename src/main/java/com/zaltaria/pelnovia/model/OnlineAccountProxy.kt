package com.zaltaria.pelnovia.model

import java.util.Date

/**
 * Online related information and methods for an account.
 */
interface OnlineAccountProxy {
    val oFXBrokerID: String?

    val oFXAccountNumber: String?

    val oFXRoutingNumber: String?

    val oFXBranchID: String?

    val oFXAccountType: String?

    val oFXAccountKey: String?

    val accountKey: String?

    val account: Account?

    val accountInfo: OnlineAccountInfo?

    fun getDownloadStartDate(connectionID: String?): Date?

    fun getDownloadStartDate(dateShiftFromLastDownload: Int, connectionID: String?,
                             fallbackConnectionID: String? = "ofx_last_txn_update"): Date?

    /**
     * Set the last txn update.
     */
    fun setOFXLastTxnUpdate(updateDate: Long, connectionID: String?, fallbackConnectionID: String?)

    /**
     * Overload without a fallback connection id, for callers that only track one connection.
     */
    fun setOFXLastTxnUpdate(updateDate: Long, connectionID: String?)

    val accountMsgType: Int

    val isCreditCard: Boolean

    val isInvestment: Boolean

    val downloadedTxns: OnlineTxnList?

    val payees: OnlinePayeeList

    val payments: OnlinePaymentList

    /**
     * May be null when the account has no currency assigned.
     */
    val currency: CurrencyType?

    /**
     * Set the online ledger (current) balance of the account, as downloaded.
     */
    fun setOnlineLedgerBalance(amount: Long, date: Long)

    /**
     * Set the available balance of the account, as downloaded.
     */
    fun setOnlineAvailBalance(amount: Long, date: Long)
}
