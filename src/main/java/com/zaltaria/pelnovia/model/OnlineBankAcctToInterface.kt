/*
 * Declares paired getters and setters for a destination bank account: a flag for whether one is
 * present, its account, bank and branch IDs, type and key. A second flag covers extended details:
 * bank name, branch, city, postal code and a separate PTT account ID. String values are nullable,
 * while the two flags are plain Booleans.
 */
package com.zaltaria.pelnovia.model

interface OnlineBankAcctToInterface {
    fun getHasBankAcctTo(): Boolean

    fun setHasBankAcctTo(newValue: Boolean)

    fun getAcctToAcctID(): String?

    fun setAcctToAcctID(newValue: String?)

    fun getAcctToBankID(): String?

    fun setAcctToBankID(newValue: String?)

    fun getAcctToBranchID(): String?

    fun setAcctToBranchID(newValue: String?)

    fun getAcctToType(): String?

    fun setAcctToType(newValue: String?)

    fun getAcctToKey(): String?

    fun setAcctToKey(newValue: String?)

    fun getHasExtendedAcctToInfo(): Boolean

    fun setHasExtendedAcctToInfo(newValue: Boolean)

    fun getAcctToBankName(): String?

    fun setAcctToBankName(newValue: String?)

    fun getAcctToBankBranch(): String?

    fun setAcctToBankBranch(newValue: String?)

    fun getAcctToBankCity(): String?

    fun setAcctToBankCity(newValue: String?)

    fun getAcctToBankPostal(): String?

    fun setAcctToBankPostal(newValue: String?)

    fun getAcctToPTTAcctID(): String?

    fun setAcctToPTTAcctID(newValue: String?)
}
