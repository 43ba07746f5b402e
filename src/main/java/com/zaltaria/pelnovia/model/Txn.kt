package com.zaltaria.pelnovia.model

/**
 * This is the user-visible interface to a AbstractTxn.
 */
interface Txn {

    val dateEntered: Long
    val dateInt: Int
    val taxDateInt: Int
    /**
     * Amount seen from this transaction's own account, in its currency.
     */
    val value: Long

    val parentTxn: ParentTxn

    /**
     * Number of entries reachable through getOtherTxn.
     */
    val otherTxnCount: Int
    fun getOtherTxn(i: Int): AbstractTxn?

    // the user visible other side of the transaction
    fun isTransferTo(acct: Account?): Boolean
    /**
     * Account on the opposite side, which may be null.
     */
    val otherSideAccount: Account?

    val transferType: String?

    val account: Account

    val keywords: List<String>

    val description: String

    @Deprecated("Please use clearedStatus")
    var status: Byte

    var clearedStatus: AbstractTxn.ClearedStatus

    @Deprecated("Please use clearedStatus.character")
    val statusChar: Char

    val checkNumber: String
    /**
     * Check number as an integer, next to the string form above.
     */
    val checkNumAsInt: Int

    var isNew: Boolean

    /**
     * Returns the string associated with the supplied parameter.
     *
     * @param parameterName - The key associated with the parameter.
     * @return The value stored for the parameter.
     */
    fun getParameter(parameterName: String): String?

    fun getParameter(parameterName: String, defaultStr: String?): String?

}
