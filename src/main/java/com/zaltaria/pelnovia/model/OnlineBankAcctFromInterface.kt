/*
 * Declares paired getters and setters for the "from" bank account fields: bank ID, branch, account
 * ID, type and key, each nullable; storage is left to implementers.
 */
package com.zaltaria.pelnovia.model

interface OnlineBankAcctFromInterface {
    fun getAcctFromBankID(): String?

    fun setAcctFromBankID(newValue: String?)

    fun getAcctFromBranchID(): String?

    fun setAcctFromBranchID(newValue: String?)

    fun getAcctFromAcctID(): String?

    fun setAcctFromAcctID(newValue: String?)

    fun getAcctFromType(): String?

    fun setAcctFromType(newValue: String?)

    fun getAcctFromKey(): String?

    fun setAcctFromKey(newValue: String?)
}
