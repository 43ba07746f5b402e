/*
 * Presents one online account as typed properties over a SyncRecord held in info, with no fields
 * of its own. Each getter reads its key from the record on every call and each setter writes
 * straight back, so the record is always the current state and anyone else holding it sees the
 * changes. Missing keys fall back to per-property defaults such as null, empty text, false, -1 or
 * 0. Equality, hashing, the display and mapping names and the bill-pay copy are all derived from
 * that same record.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StringUtils

/**
 * Represents the object representation of an online account.
 */
class OnlineAccountInfo(baseInfo: SyncRecord) {
    /**
     * Backing record for every property below; the init block assigns it from the constructor
     * argument.
     */
    var info: SyncRecord

    /**
     * The no-argument form starts from an empty record, so every property reads its default until
     * it is set.
     */
    constructor() : this(SyncRecord())

    /**
     * Prefers the account number, then the description, and returns null when both are blank; for
     * example, number "" and description "Checking" gives "Checking".
     */
    val mappingKey: String?
        get() {
            if (!StringUtils.isBlank(accountNumber)) {
                return accountNumber
            }
            return if (!StringUtils.isBlank(description)) description else null
        }

    /**
     * Falls back from description to official name to account number. Since the account number
     * reads as "" when absent, the result is never null but can be empty.
     */
    val displayName: String
        get() {
            var name = description
            if (StringUtils.isBlank(name)) {
                name = getOfficialName()
            }
            if (StringUtils.isBlank(name)) {
                name = accountNumber
            }
            return name.toString()
        }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other === this) {
            return true
        }
        // Requires an exact class match, so a subclass instance never equals a plain
        // OnlineAccountInfo even when both hold the same record.
        if (other.javaClass != this.javaClass) {
            return false
        }
        return this.info == (other as OnlineAccountInfo).info
    }

    /**
     * Hashes the record, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return info.hashCode()
    }

    var description: String?
        get() = info.getString("desc", null)
        set(desc) {
            info.put("desc", desc)
        }

    /**
     * Unlike description, reads as empty text rather than null when absent.
     */
    var phone: String?
        get() = info.getStringWithDefault("phone", "")
        set(phone) {
            info.put("phone", phone)
        }

    var isBankAccount: Boolean
        get() = info.getBoolean("is_bank_acct", false)
        /**
         * Keeps the Java setter named setIsBankAccount; without it Kotlin would expose
         * setBankAccount for an is-prefixed property. The same holds for the other annotated
         * flags.
         */
        @JvmName("setIsBankAccount")
        set(isBankAcct) {
            info.put("is_bank_acct", isBankAcct)
        }

    var isCCAccount: Boolean
        get() = info.getBoolean("is_cc_acct", false)
        @JvmName("setIsCCAccount")
        set(isCCAcct) {
            info.put("is_cc_acct", isCCAcct)
        }

    var isBillpayAccount: Boolean
        get() = info.getBoolean("is_bp_acct", false)
        @JvmName("setIsBillpayAccount")
        set(isBPAcct) {
            info.put("is_bp_acct", isBPAcct)
        }

    var isInvestmentAccount: Boolean
        get() = info.getBoolean("is_inv_acct", false)
        @JvmName("setIsInvestmentAccount")
        set(isInvAcct) {
            info.put("is_inv_acct", isInvAcct)
        }

    var routingNumber: String?
        get() = info.getString("routing_num", null)
        set(bankID) {
            info.put("routing_num", bankID)
        }

    var branchID: String?
        get() = info.getString("branch_id", null)
        set(branchID) {
            info.put("branch_id", branchID)
        }

    /**
     * Reads as "" when absent; mappingKey and displayName rely on this non-null default.
     */
    var accountNumber: String
        get() = info.getStringWithDefault("account_num", "")
        set(acctNum) {
            info["account_num"] = acctNum
        }

    var accountType: String
        get() = info.getStringWithDefault("account_type", "")
        set(newType) {
            info["account_type"] = newType
        }

    var accountSubtype: String?
        get() = info.getString("account_subtype", null)
        set(subtype) {
            info.put("account_subtype", subtype)
        }

    /**
     * -1 marks a record with no message type stored.
     */
    var accountMessageType: Int
        get() = info.getInt("msg_type", -1)
        set(msgType) {
            info.put("msg_type", msgType)
        }

    var accountKey: String?
        get() = info.getString("account_key", null)
        set(acctKey) {
            info.put("account_key", acctKey)
        }

    var hasTxnDownload: Boolean
        get() = info.getBoolean("has_txn_dl", false)
        set(newVal) {
            info.put("has_txn_dl", newVal)
        }

    var canXfrFrom: Boolean
        get() = info.getBoolean("has_xfr_from", false)
        set(newVal) {
            info.put("has_xfr_from", newVal)
        }

    var canXfrTo: Boolean
        get() = info.getBoolean("has_xfr_to", false)
        set(newVal) {
            info.put("has_xfr_to", newVal)
        }

    var isActive: Boolean
        get() = info.getBoolean("is_active", false)
        @JvmName("setIsActive")
        set(newVal) {
            info.put("is_active", newVal)
        }

    var isPending: Boolean
        get() = info.getBoolean("is_pending", false)
        @JvmName("setIsPending")
        set(newVal) {
            info.put("is_pending", newVal)
        }

    var isAvailable: Boolean
        get() = info.getBoolean("is_avail", false)
        @JvmName("setIsAvailable")
        set(newVal) {
            info.put("is_avail", newVal)
        }

    var investmentProductType: String?
        get() = info.getString("invst_type", null)
        set(prodType) {
            info.put("invst_type", prodType)
        }

    var investmentWithChecking: Boolean
        get() = info.getBoolean("invst_chkng", false)
        set(newVal) {
            info.put("invst_chkng", newVal)
        }

    var investmentAccountType: String?
        get() = info.getString("invst_atype", null)
        set(acctType) {
            info.put("invst_atype", acctType)
        }

    var investmentOptionLevel: String?
        get() = info.getString("invst_optlvl", null)
        set(optLvl) {
            info.put("invst_optlvl", optLvl)
        }

    var investmentBrokerID: String?
        get() = info.getString("invst_bkrid", null)
        set(bkrID) {
            info.put("invst_bkrid", bkrID)
        }

    /**
     * Stored under its own key, separate from balanceCurrent below; writing one does not change
     * the other.
     */
    var balance: Long
        get() = info.getLong("current_balance", 0L)
        set(currentBalance) {
            info.put("current_balance", currentBalance)
        }

    /**
     * The copy gets every entry of this record except the id and ts keys and is then flagged as
     * bill-pay; this record is left unchanged.
     */
    fun createBillPaymentAccount(): OnlineAccountInfo {
        val bpInfo = SyncRecord()
        bpInfo.putAll(info)
        bpInfo.remove("id")
        bpInfo.remove("ts")
        val newAcctInfo = OnlineAccountInfo(bpInfo)
        newAcctInfo.isBillpayAccount = true
        return newAcctInfo
    }

    override fun toString(): String {
        // Trimming removes the joining space when the number is empty; for example, description
        // "Savings" with no number gives "Savings".
        return (description + " " + accountNumber).trim()
    }


    /**
     * Runs at construction, before any property can be read, so info is set whenever a getter
     * runs.
     */
    init {
        this.info = baseInfo ?: SyncRecord()
    }

    fun getCurrency(): String? {
        return info.getStr("currency", null)
    }

    fun setCurrency(currencyCode: String?) {
        info.put("currency", currencyCode)
    }

    /**
     * Reads "balance.current", or 0 when absent. It is written through setBalanceCurrent because
     * the property itself is read-only.
     */
    val balanceCurrent: Long
        get() {
            return info.getLong("balance.current", 0)
        }

    fun setBalanceCurrent(currentBalance: Long) {
        info.put("balance.current", currentBalance)
    }

    val balanceLimit: Long
        get() {
            return info.getLong("balance.limit", 0)
        }

    fun setBalanceLimit(balanceLimit: Long) {
        info.put("balance.limit", balanceLimit)
    }

    val balanceAvailable: Long
        get() {
            return info.getLong("balance.available", 0)
        }

    fun setBalanceAvailable(availableBalance: Long) {
        info.put("balance.available", availableBalance)
    }

    /**
     * Balance timestamp as a Long, 0 when absent.
     */
    val balanceDate: Long
        get() {
            return info.getLong("balance.time", 0)
        }

    fun setBalanceDate(balanceTime: Long) {
        info.put("balance.time", balanceTime)
    }

    fun getPlaidItemID(): String? {
        return info.getString("plaid.itemid", null)
    }

    fun setPlaidItemID(itemID: String?) {
        info.put("plaid.itemid", itemID)
    }

    /**
     * Defaults to true when unset, unlike every other flag here, which defaults to false.
     */
    fun getCurrencyIsOfficial(): Boolean {
        return info.getBoolean("currency.isofficial", true)
    }

    fun setCurrencyIsOfficial(currencyIsOfficial: Boolean) {
        info.put("currency.isofficial", currencyIsOfficial)
    }

    fun getOfficialName(): String? {
        return info.getString("official_name", null)
    }

    fun setOfficialName(officialName: String?) {
        info.put("official_name", officialName)
    }

    fun getVerificationStatus(): String? {
        return info.getString("verification_status", null)
    }

    fun setVerificationStatus(verificationStatus: String?) {
        info.put("verification_status", verificationStatus)
    }
}
