/*
 * Wraps one transaction exchanged with a financial institution as typed accessors over a single
 * SyncRecord key-value table, so each getter and setter reads or writes one string key in that
 * table instead of holding its own state. Dates are written in int form under a key ending in
 * "-int" and can also be read from a long value under the bare key. getAmount and
 * resolveInvestmentTxnType each derive a result from several stored fields together. getAmount
 * uses companion maps from account types to transaction types, plus a global flag that decides
 * whether the amount's sign or the transaction type wins. containsSameFields, isSameAs and
 * toSerializedString compare or export the whole table.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.DateUtil
import com.zaltaria.util.StreamTable
import java.util.Collections
import java.util.Locale

/**
 * Class used to transfer a transaction to and from a financial institution.
 */
open class OnlineTxn : OnlinePayeeInterface, OnlineBankAcctToInterface, OnlineCCAcctToInterface {
    /**
     * Backing store for every table-backed property below. Since no property keeps its own copy,
     * two OnlineTxn objects built on the same SyncRecord see each other's writes.
     */
    val table: SyncRecord
    /**
     * Held on the object itself, not in the table, so containsSameFields does not compare it and
     * toSerializedString does not write it.
     */
    var allowDuplicateIDs: Boolean = false

    /**
     * With JvmOverloads, Java callers also get a no-argument constructor, which starts from a new
     * empty SyncRecord.
     */
    @JvmOverloads
    constructor(table: SyncRecord = SyncRecord()) {
        this.table = table
    }

    constructor(txnList: OnlineTxnList?, info: SyncRecord) {
        // The given record becomes the backing table as is, so later writes through this
        // transaction also change the caller's record.
        table = info
    }

    constructor(txnList: OnlineTxnList?, info: StreamTable?) {
        // The !! throws NullPointerException for a null info. Otherwise the table is built by
        // SyncRecord.createFrom instead of being shared with the StreamTable.
        table = SyncRecord.createFrom(info!!)
    }

    /**
     * Reports whether two transactions hold the same data apart from four bookkeeping keys: the
     * original form, the FI transaction id, and the correction id and action. Those keys are
     * dropped from both key lists before comparing. A null argument gives false.
     */
    fun containsSameFields(otherTxn: OnlineTxn?): Boolean {
        if (otherTxn == null) return false
        // Copies are taken so that removing keys below leaves both tables untouched.
        val myKeys = ArrayList(table.keys)
        val otherKeys = ArrayList(otherTxn.table.keys)
        myKeys.remove("orig_data")
        myKeys.remove("fitxnid")
        myKeys.remove("cxnfitxnid")
        myKeys.remove("cxnaction")
        otherKeys.remove("orig_data")
        otherKeys.remove("fitxnid")
        otherKeys.remove("cxnfitxnid")
        otherKeys.remove("cxnaction")
        // Sorting makes the list comparison independent of the order each table reports its keys;
        // for example, [name, amt] and [amt, name] both become [amt, name].
        Collections.sort(myKeys)
        Collections.sort(otherKeys)
        // Different key sets mean not the same, even when the extra key holds an empty value.
        if (myKeys != otherKeys) return false
        // Each remaining key is compared through getStr with an empty default, and the first
        // mismatch returns false. Example: {fitxnid=A, amt=500} and {fitxnid=B, amt=500} match,
        // because fitxnid was removed from both lists.
        for (myKey in myKeys) {
            if (otherTxn.table.getStr(myKey, "") !=
                table.getStr(myKey, "")
            ) return false
        }
        return true
    }

    /**
     * Reads PROTO_TYPE_OFX when "ptype" has never been set.
     */
    var protocolType: Int
        get() = table.getInt("ptype", PROTO_TYPE_OFX)
        set(protocolType) {
            table.put("ptype", protocolType)
        }

    /**
     * Reads STATUS_NEW when unset. The companion defines STATUS_NEW and STATUS_ACCEPTED for this
     * field.
     */
    var localStatus: Int
        get() = table.getInt("lstat", STATUS_NEW)
        set(status) {
            table.put("lstat", status)
        }

    var name: String?
        get() {
            // A blank or whitespace-only name falls back to memo; for example, name "  " with memo
            // "COFFEE" reads "COFFEE". The setter stores exactly what it is given, so reading back
            // can differ from what was written.
            val nm = table.getString("name", "")
            return if (nm!!.trim().length <= 0) memo else nm
        }
        set(name) {
            table.put("name", name)
        }

    /**
     * Reading goes through getAmount(null), so the sign may be flipped by the bank-account rules.
     * Writing stores the value unchanged under "amt".
     */
    var amount: Long
        get() = getAmount(null)
        set(amt) {
            table.put("amt", amt)
        }

    /**
     * The stored value with no sign correction, or 0 when "amt" is absent.
     */
    val rawAmount: Long
        get() = table.getLong("amt", 0)

    /**
     * Returns the stored amount, flipping its sign when the transaction type implies the opposite
     * sign for the account's type; with no account, BANK rules apply. Example: raw 500 with type
     * "DEBIT" gives -500 for a bank account. Raw -300 with type "credit" gives 300 for a credit
     * card but stays -300 for a bank account, which has no positive list.
     */
    fun getAmount(contextAccount: Account?): Long {
        var amt = rawAmount
        // Lowercasing and trimming let " Debit " match the lowercase entries built in the
        // companion init block.
        val txnType = txnType!!.lowercase(Locale.getDefault()).trim()
        // When the global flag is set, the raw amount is returned whatever the type.
        if (!PREFER_AMT_SIGN_TO_TXN_TYPE) {
            // A zero amount takes neither branch, so it is never flipped.
            if (amt > 0) {
                // see if the transaction type implies a negative quantity
                val accountType = contextAccount?.accountType ?: Account.AccountType.BANK
                // An account type with no entry in the map gives null here, and the amount keeps
                // its sign.
                val negTxnTypes = accountTypesToNegativeTxnTypes.get(accountType)
                if (negTxnTypes != null && negTxnTypes
                        .contains(txnType)
                ) amt = -amt
            } else if (amt < 0) {
                // see if the transaction type implies a positive quantity
                val accountType = contextAccount?.accountType ?: Account.AccountType.BANK
                val posTxnTypes = accountTypesToPositiveTxnTypes.get(accountType)
                if (posTxnTypes != null && posTxnTypes
                        .contains(txnType)
                ) amt = -amt
            }
        }
        return amt
    }

    var memo: String?
        get() = table.getString("memo", "")
        set(memo) {
            table.put("memo", memo)
        }
    var categoryName: String?
        get() = table.getString("category", "")
        set(categoryName) {
            table.put("category", categoryName)
        }

    /**
     * A long date is stored only in int form under key + "-int"; the bare key is not written.
     * getDate then converts back from that int.
     */
    private fun setDate(key: String, longVal: Long) {
        table.put(key + "-int", DateUtil.convertLongDateToInt(longVal))
    }

    private fun setDateInt(key: String, isoDate: Int) {
        table.put(key + "-int", isoDate)
    }

    /**
     * Prefers the int form and converts it to a timestamp. Without one, it reads a long under the
     * bare key, which is 0 when neither key exists.
     */
    private fun getDate(key: String): Long {
        if (table.containsKey(key + "-int")) {
            val isoDate = table.getInt(key + "-int", 19700101)
            val date = DateUtil.convertIntDateToLong(isoDate)
            return date.time
        }
        return table.getLong(key, 0L)
    }

    /**
     * Same lookup order as getDate but returns the int form. It returns 0 when neither key exists,
     * and a bare long of 0 also gives 0 without conversion.
     */
    private fun getDateInt(key: String): Int {
        var isoDate: Int
        if (table.containsKey(key + "-int")) {
            isoDate = table.getInt(key + "-int", 19700101)
        } else {
            val longDate = table.getLong(key, 0L)
            isoDate = if (longDate == 0L) 0 else DateUtil.convertLongDateToInt(longDate)
        }
        return isoDate
    }

    /**
     * Chosen by key presence, not value. If either posted key exists, even holding 0, the posted
     * date is used; otherwise the initiated date. In contrast, sortDateInt checks the value.
     */
    val date: Int
        get() = if ((
                table.containsKey("dtpstd-int") ||
                    table.containsKey("dtpstd")
                )
        )
            datePostedInt
        else dateInitiatedInt

    var dateInitiated: Long
        get() = getDate("dtinit")
        set(d) {
            setDate("dtinit", d)
        }
    var dateInitiatedInt: Int
        get() = getDateInt("dtinit")
        set(dt) {
            setDateInt("dtinit", dt)
        }
    var datePosted: Long
        get() = getDate("dtpstd")
        set(d) {
            setDate("dtpstd", d)
        }
    var datePostedInt: Int
        get() = getDateInt("dtpstd")
        set(dt) {
            setDateInt("dtpstd", dt)
        }
    /**
     * Returns the posted date unless it is 19710101 or lower, in which case it returns the
     * initiated date. Example: with no posted keys, datePostedInt is 0, so the initiated date is
     * returned.
     */
    val sortDateInt: Int
        get() {
            val dt = datePostedInt
            return if (dt > 19710101) dt else dateInitiatedInt
        }
    /**
     * Mirror of sortDateInt: the initiated date comes first, and the posted date is used when the
     * initiated value is not above 19710101.
     */
    val tradeDateInt: Int
        get() {
            val dt = dateInitiatedInt
            return if (dt > 19710101) dt else datePostedInt
        }

    /**
     * Writes the int form directly, skipping the long-to-int conversion that the dateAvailable
     * setter performs.
     */
    fun setDateAvailableInt(dateAvail: Int) {
        setDateInt("dtavail", dateAvail)
    }

    var dateAvailable: Long
        get() = getDate("dtavail")
        set(dateAvailable) {
            setDate("dtavail", dateAvailable)
        }
    // the date that the funds become available
    val dateAvailableInt: Long
        get() = getDateInt("dtavail").toLong()

    var txnType: String?
        get() = table.getString("txntype", "")
        set(type) {
            table.put("txntype", type)
        }
    /**
     * JvmName keeps the Java accessor names getFITxnId and setFITxnId. This id is what isSameAs
     * compares and what containsSameFields leaves out.
     */
    @get:JvmName("getFITxnId")
    @set:JvmName("setFITxnId")
    var fiTxnId: String?
        get() = table.getString("fitxnid", "")
        set(fitId) {
            table.put("fitxnid", fitId)
        }
    /**
     * Reads null when unset, unlike fiTxnId's empty default. Like correctionAction, its key is
     * left out by containsSameFields.
     */
    var correctedFITxnID: String?
        get() = table.getString("cxnfitxnid", null)
        set(cxnId) {
            table.put("cxnfitxnid", cxnId)
        }
    /**
     * Reads CORRECTION_NONE when unset. The companion defines NONE, REPLACE and DELETE for this
     * field.
     */
    var correctionAction: Int
        get() = table.getInt("cxnaction", CORRECTION_NONE)
        set(action) {
            table.put("cxnaction", action)
        }
    var serverTxnID: String?
        get() = table.getString("svrtxnid", null)
        set(id) {
            table.put("svrtxnid", id)
        }
    var refNum: String?
        get() = table.getString("refnum", null)
        set(num) {
            table.put("refnum", num)
        }
    @get:JvmName("getSIC")
    @set:JvmName("setSIC")
    var sic: String?
        get() = table.getString("sic", null)
        set(num) {
            table.put("sic", num)
        }
    var payeeID: String?
        get() = table.getString("payeeid", null)
        set(payeeId) {
            table.put("payeeid", payeeId)
        }
    var checkNum: String?
        get() = table.getString("chknum", "")
        set(checkNum) {
            table.put("chknum", checkNum)
        }
    @get:JvmName("getFIID")
    @set:JvmName("setFIID")
    var fiId: String?
        get() = table.getString("fi_id", null)
        set(id) {
            table.put("fi_id", id)
        }

    /**
     * Indicates whether the transaction names the bank account on the other side.
     */
    override fun getHasBankAcctTo(): Boolean = table.getBoolean("hastobnkacct", false)
    /**
     * Every bank-account-to value lives under a key beginning "tobnk", apart from the
     * "hastobnkacct" flag itself. The getters read null or false when a key is absent.
     */
    override fun setHasBankAcctTo(hasAcctTo: Boolean) {
        table.put("hastobnkacct", hasAcctTo)
    }
    override fun getAcctToAcctID(): String? = table.getString("tobnkacctid", null)
    override fun setAcctToAcctID(acctID: String?) {
        table.put("tobnkacctid", acctID)
    }
    override fun getAcctToBankID(): String? = table.getString("tobnkbnkid", null)
    override fun setAcctToBankID(bankID: String?) {
        table.put("tobnkbnkid", bankID)
    }
    override fun getAcctToBranchID(): String? = table.getString("tobnkbrnchid", null)
    override fun setAcctToBranchID(branch: String?) {
        table.put("tobnkbrnchid", branch)
    }
    override fun getAcctToType(): String? = table.getString("tobnkaccttype", null)
    override fun setAcctToType(acctTypeStr: String?) {
        table.put("tobnkaccttype", acctTypeStr)
    }
    override fun getAcctToKey(): String? = table.getString("tobnkacctkey", null)
    override fun setAcctToKey(acctKey: String?) {
        table.put("tobnkacctkey", acctKey)
    }
    override fun getHasExtendedAcctToInfo(): Boolean = table.getBoolean("tobnkhasextdinfo", false)
    override fun setHasExtendedAcctToInfo(hasInfo: Boolean) {
        table.put("tobnkhasextdinfo", hasInfo)
    }
    override fun getAcctToBankName(): String? = table.getString("tobnkname", null)
    override fun setAcctToBankName(bankName: String?) {
        table.put("tobnkname", bankName)
    }
    override fun getAcctToBankBranch(): String? = table.getString("tobnkbrnch", null)
    override fun setAcctToBankBranch(bankBranch: String?) {
        table.put("tobnkbrnch", bankBranch)
    }
    override fun getAcctToBankCity(): String? = table.getString("tobnkcity", null)
    override fun setAcctToBankCity(bankCity: String?) {
        table.put("tobnkcity", bankCity)
    }
    override fun getAcctToBankPostal(): String? = table.getString("tobnkzip", null)
    override fun setAcctToBankPostal(bankPostal: String?) {
        table.put("tobnkzip", bankPostal)
    }
    override fun getAcctToPTTAcctID(): String? = table.getString("tobnkpttacctid", null)
    override fun setAcctToPTTAcctID(pttAcctId: String?) {
        table.put("tobnkpttacctid", pttAcctId)
    }
    /**
     * Credit-card-to data uses its own keys, "hastoccacct" and "toccacctnum", separate from the
     * bank-account-to keys.
     */
    override fun getHasCCAcctTo(): Boolean = table.getBoolean("hastoccacct", false)
    override fun setHasCCAcctTo(hasAcctTo: Boolean) {
        table.put("hastoccacct", hasAcctTo)
    }
    override fun getToCCAccountNum(): String? = table.getString("toccacctnum", null)
    override fun setToCCAccountNum(acctNum: String?) {
        table.put("toccacctnum", acctNum)
    }
    /**
     * Shares the "name" key with the name property but reads with a null default and no memo
     * fallback, so the two can give different results for the same table.
     */
    override fun getPayeeName(): String? = table.getString("name", null)
    override fun setPayeeName(name: String?) {
        table.put("name", name)
    }
    override fun getAddr1(): String? = table.getString("addr1", null)
    override fun setAddr1(addr1: String?) {
        table.put("addr1", addr1)
    }
    override fun getAddr2(): String? = table.getString("addr2", null)
    override fun setAddr2(addr2: String?) {
        table.put("addr2", addr2)
    }
    override fun getAddr3(): String? = table.getString("addr3", null)
    override fun setAddr3(addr3: String?) {
        table.put("addr3", addr3)
    }
    override fun getCity(): String? = table.getString("city", null)
    override fun setCity(city: String?) {
        table.put("city", city)
    }
    override fun getState(): String? = table.getString("state", null)
    override fun setState(state: String?) {
        table.put("state", state)
    }
    override fun getPostalCode(): String? = table.getString("postalcode", null)
    override fun setPostalCode(postalCode: String?) {
        table.put("postalcode", postalCode)
    }
    override fun getCountry(): String? = table.getString("country", null)
    override fun setCountry(country: String?) {
        table.put("country", country)
    }
    override fun getPhone(): String? = table.getString("phone", null)
    override fun setPhone(phone: String?) {
        table.put("phone", phone)
    }
    override fun getHasExtendedPayeeInfo(): Boolean = table.getBoolean("hasxtdinfo", false)
    override fun setHasExtendedPayeeInfo(hasInfo: Boolean) {
        table.put("hasxtdinfo", hasInfo)
    }
    /**
     * Reads -1 when no days-to-pay value has been stored.
     */
    override fun getDaysToPay(): Int = table.getInt("daystopay", -1)
    override fun setDaysToPay(daysToPay: Int) {
        table.put("daystopay", daysToPay)
    }
    override fun getPayeeIDScope(): String? = table.getString("payeeidscope", null)
    override fun setPayeeIDScope(payeeIDScope: String?) {
        table.put("payeeidscope", payeeIDScope)
    }

    // investment-specific fields
    var subAccountFund: String?
        get() = table.getString("invst.subaccfund", "")
        set(subAcct) {
            table.put("invst.subaccfund", subAcct)
        }
    /**
     * Investment fields use keys prefixed "invst.", and the string ones read an empty string when
     * unset. This field holds the OFX investment type, which resolveInvestmentTxnType uppercases
     * and maps.
     */
    @get:JvmName("getOFXTxnType")
    @set:JvmName("setOFXTxnType")
    var ofxTxnType: String?
        get() = table.getString("invst.ofxtxntype", "")
        set(txnType) {
            table.put("invst.ofxtxntype", txnType)
        }
    var securityID: String?
        get() = table.getString("invst.securityid", "")
        set(id) {
            table.put("invst.securityid", id)
        }
    var securityIDType: String?
        get() = table.getString("invst.securityidtype", "")
        set(idType) {
            table.put("invst.securityidtype", idType)
        }
    var reinvest: Boolean
        get() = table.getBoolean("invst.reinvest", false)
        set(isReinvest) {
            table.put("invst.reinvest", isReinvest)
        }
    var investTxnType: String?
        get() = table.getString("invst.txntype", "")
        set(txnType) {
            table.put("invst.txntype", txnType)
        }

    /**
     * Resolves the type in three steps. A stored investmentTxnType wins. Otherwise the OFX type is
     * mapped, with a SHORT position turning buys into COVER and sells into SHORT. An unlisted type
     * falls back to the sign of the share count, or to BANK when there are no shares. CLOSUREOPT,
     * JRNLSEC and SPLIT map to null. Example: "sellstock" with position "short" gives SHORT.
     */
    fun resolveInvestmentTxnType(): InvestTxnType? {
        val explicitType = investmentTxnType
        if (explicitType != null) return explicitType
        val invTxnType = ofxTxnType!!.uppercase(Locale.getDefault())
        // The position comparison ignores case, so "short" and "Short" both count as short.
        val isShort = positionType.equals("SHORT", ignoreCase = true)
        when (invTxnType) {
            "BUYDEBT" -> {
                return if (isShort) InvestTxnType.COVER else InvestTxnType.BUY
            }

            "BUYMF" -> {
                return if (isShort) InvestTxnType.COVER else InvestTxnType.BUY
            }

            "BUYOPT" -> {
                return if (isShort) InvestTxnType.COVER else InvestTxnType.BUY
            }

            "BUYOTHER" -> {
                return if (isShort) InvestTxnType.COVER else InvestTxnType.BUY
            }

            "BUYSTOCK" -> {
                return if (isShort) InvestTxnType.COVER else InvestTxnType.BUY
            }

            "CLOSUREOPT" -> return null
            "INCOME" -> {
                // Only income type DIV, in any case, becomes DIVIDEND. Any other income type,
                // including an empty one, becomes MISCINC.
                return if (incomeType.equals("DIV", ignoreCase = true)) InvestTxnType.DIVIDEND else InvestTxnType.MISCINC
            }

            "INVEXPENSE" -> return InvestTxnType.MISCEXP
            "JRNLFUND" -> return InvestTxnType.BANK
            "JRNLSEC" -> return null
            "MARGININTEREST" -> return InvestTxnType.BANK
            "REINVEST" -> return InvestTxnType.DIVIDEND_REINVEST
            "RETOFCAP" -> return InvestTxnType.DIVIDEND
            "SELLDEBT" -> {
                return if (isShort) InvestTxnType.SHORT else InvestTxnType.SELL
            }

            "SELLMF" -> {
                return if (isShort) InvestTxnType.SHORT else InvestTxnType.SELL
            }

            "SELLOPT" -> {
                return if (isShort) InvestTxnType.SHORT else InvestTxnType.SELL
            }

            "SELLOTHER" -> {
                return if (isShort) InvestTxnType.SHORT else InvestTxnType.SELL
            }

            "SELLSTOCK" -> {
                return if (isShort) InvestTxnType.SHORT else InvestTxnType.SELL
            }

            "SPLIT" -> return null
        }
        // Reached for an empty or unlisted OFX type. A share count of "-10" gives SELL_XFER and
        // "10" gives BUY_XFER; a blank count falls through to BANK.
        val numShares = numShares
        if (numShares!!.trim().length > 0) {
            return if (numShares.startsWith("-")) InvestTxnType.SELL_XFER else InvestTxnType.BUY_XFER
        }
        return InvestTxnType.BANK
    }

    var incomeType: String?
        get() = table.getString("invst.inctype", "")
        set(incomeType) {
            table.put("invst.inctype", incomeType)
        }
    var subAccountType: String?
        get() = table.getString("invst.subaccttype", "")
        set(subAcct) {
            table.put("invst.subaccttype", subAcct)
        }
    /**
     * Share counts, prices and split ratios are kept as strings, while money fields such as
     * commission, fees and taxes are longs.
     */
    var numShares: String?
        get() = table.getString("invst.numshares", "")
        set(num) {
            table.put("invst.numshares", num)
        }
    var sharePrice: String?
        get() = table.getString("invst.shareprice", "")
        set(price) {
            table.put("invst.shareprice", price)
        }
    var avgCostBasis: Long
        get() = table.getLong("invst.avgcostbasis", 0L)
        set(basis) {
            table.put("invst.avgcostbasis", basis)
        }
    var transferDirection: String?
        get() = table.getString("invst.xferdir", "")
        set(direction) {
            table.put("invst.xferdir", direction)
        }
    var positionType: String?
        get() = table.getString("invst.postype", "")
        set(posType) {
            table.put("invst.postype", posType)
        }
    /**
     * Stored through setDateInt under "invst.dtpurchase-int", so it follows the same int-then-long
     * lookup as the other dates.
     */
    var datePurchasedInt: Int
        get() = getDateInt("invst.dtpurchase")
        set(purchased) {
            setDateInt("invst.dtpurchase", purchased)
        }
    var stockSplitOldUnits: String?
        get() = table.getString("invst.splitoldunits", "")
        set(oldUnits) {
            table.put("invst.splitoldunits", oldUnits)
        }
    var stockSplitNewUnits: String?
        get() = table.getString("invst.splitnewunits", "")
        set(newUnits) {
            table.put("invst.splitnewunits", newUnits)
        }
    var stockSplitNumerator: String?
        get() = table.getString("invst.splitnumerator", "")
        set(numerator) {
            table.put("invst.splitnumerator", numerator)
        }
    var stockSplitDenominator: String?
        get() = table.getString("invst.splitdenominator", "")
        set(denominator) {
            table.put("invst.splitdenominator", denominator)
        }
    var stockSplitExtraCash: String?
        get() = table.getString("invst.splitextra", "")
        set(stockSplitExtraCash) {
            table.put("invst.splitextra", stockSplitExtraCash)
        }
    var markDown: String?
        get() = table.getString("invst.markdown", "")
        set(markDown) {
            table.put("invst.markdown", markDown)
        }
    var commission: Long
        get() = table.getLong("invst.commission", 0L)
        set(commission) {
            table.put("invst.commission", commission)
        }
    var taxes: Long
        get() = table.getLong("invst.taxes", 0L)
        set(tax) {
            table.put("invst.taxes", tax)
        }
    var fees: Long
        get() = table.getLong("invst.fees", 0L)
        set(fees) {
            table.put("invst.fees", fees)
        }
    var load: Long
        get() = table.getLong("invst.load", 0L)
        set(load) {
            table.put("invst.load", load)
        }
    var witholding: Long
        get() = table.getLong("invst.withholding", 0L)
        set(withholding) {
            table.put("invst.withholding", withholding)
        }
    var taxExempt: Boolean
        get() = table.getBoolean("invst.taxexempt", false)
        set(taxExempt) {
            table.put("invst.taxexempt", taxExempt)
        }
    var totalAmount: Long
        get() = table.getLong("invst.totalamt", 0L)
        set(totalAmt) {
            table.put("invst.totalamt", totalAmt)
        }
    var gain: Long
        get() = table.getLong("invst.gain", 0L)
        set(gain) {
            table.put("invst.gain", gain)
        }
    var sellType: String?
        get() = table.getString("invst.selltype", "")
        set(sellType) {
            table.put("invst.selltype", sellType)
        }
    var sharesPerContract: String?
        get() = table.getString("invst.sharespercontract", "")
        set(sharesPerContract) {
            table.put("invst.sharespercontract", sharesPerContract)
        }
    var relatedTradeID: String?
        get() = table.getString("invst.reltradeid", "")
        set(tradeID) {
            table.put("invst.reltradeid", tradeID)
        }
    var relatedTradeType: String?
        get() = table.getString("invst.reltradetype", "")
        set(tradeType) {
            table.put("invst.reltradetype", tradeType)
        }
    var securedOption: String?
        get() = table.getString("invst.securedoption", "")
        set(stockSplitExtraCash) {
            table.put("invst.securedoption", stockSplitExtraCash)
        }
    var sellReason: String?
        get() = table.getString("invst.sellreason", "")
        set(sellReason) {
            table.put("invst.sellreason", sellReason)
        }
    var accruedInterest: Long
        get() = table.getLong("invst.accruedinterest", 0L)
        set(accruedInt) {
            table.put("invst.accruedinterest", accruedInt)
        }
    var subAccountTo: String?
        get() = table.getString("invst.subacctto", "")
        set(subAcctTo) {
            table.put("invst.subacctto", subAcctTo)
        }
    var subAccountFrom: String?
        get() = table.getString("invst.subacctfrom", "")
        set(subAcctFrom) {
            table.put("invst.subacctfrom", subAcctFrom)
        }
    var optionAction: String?
        get() = table.getString("invst.optaction", "")
        set(optionAction) {
            table.put("invst.optaction", optionAction)
        }
    var markUp: String?
        get() = table.getString("invst.markup", "")
        set(markup) {
            table.put("invst.markup", markup)
        }
    var buyType: String?
        get() = table.getString("invst.buytype", "")
        set(buyType) {
            table.put("invst.buytype", buyType)
        }
    /**
     * Stored under "orig_data", one of the keys containsSameFields leaves out.
     */
    var originalForm: String?
        get() = table.getString("orig_data", null)
        set(origForm) {
            table.put("orig_data", origForm)
        }

    /**
     * Uses getAmount(null), so the printed amount has bank-account sign correction applied. The
     * date printed is the posted date in int form.
     */
    override fun toString(): String {
        return (fiTxnId + " "
            + datePostedInt + " " + name + " "
            + getAmount(null))
    }

    /**
     * Identity is by FI transaction id only. The same object always matches. Otherwise this id
     * must be non-blank and equal to the other's, so two transactions with empty ids never match
     * even when their data is identical.
     */
    fun isSameAs(txn: OnlineTxn): Boolean {
        if (txn === this) return true
        val id = fiTxnId
        return if (id != null && id.trim().length > 0) {
            id == txn.fiTxnId
        } else false
    }

    /** returns a String containing data needed to reconstruct this OnlineTxn  */
    fun toSerializedString(): String {
        // Copies every entry into a new StreamTable and returns that table's toString. The
        // constructor that takes a StreamTable builds a transaction from this kind of table.
        val oldInfoStyle = StreamTable()
        oldInfoStyle.putAll(table)
        return oldInfoStyle.toString()
    }

    /**
     * The fields from here to isPending use getStr with flat keys, some grouped by "loc." and
     * "pmt." prefixes, and read an empty string when unset.
     */
    var transactionCode: String?
        // BEGIN: Plaid methods
        get() = table.getStr("txn_code", "")
        set(typeCode) {
            table.put("txn_code", typeCode)
        }
    var merchantName: String?
        get() = table.getStr("merchant_nm", "")
        set(merchant) {
            table.put("merchant_nm", merchant)
        }
    @get:JvmName("getISOCurrencyCode")
    @set:JvmName("setISOCurrencyCode")
    var isoCurrencyCode: String?
        get() = table.getStr("iso_curr", "")
        set(isoCurr) {
            table.put("iso_curr", isoCurr)
        }
    var unofficialCurrencyCode: String?
        get() = table.getStr("unoff_curr", "")
        set(unofficialCurr) {
            table.put("unoff_curr", unofficialCurr)
        }
    var transactionType: String?
        get() = table.getStr("txn_type", "")
        set(transactionType) {
            table.put("txn_type", transactionType)
        }
    var originalDescription: String?
        get() = table.getStr("orig_desc", "")
        set(origDesc) {
            table.put("orig_desc", origDesc)
        }
    var plaidCategoryID: String?
        get() = table.getStr("category_id", "")
        set(origCatID) {
            table.put("category_id", origCatID)
        }
    var locCity: String?
        get() = table.getStr("loc.city", "")
        set(locCity) {
            table.put("loc.city", locCity)
        }
    var locAddress: String?
        get() = table.getStr("loc.addr", "")
        set(locAddr) {
            table.put("loc.addr", locAddr)
        }
    var locCountry: String?
        get() = table.getStr("loc.country", "")
        set(locCountry) {
            table.put("loc.country", locCountry)
        }
    /**
     * Longitude and latitude read 0.0 when absent, so reading alone cannot tell a missing location
     * from one at 0.0.
     */
    var locLongitude: Double?
        get() = table.getDouble("loc.lon", 0.0)
        set(locLong) {
            table.put("loc.lon", locLong)
        }
    var locLatitude: Double?
        get() = table.getDouble("loc.lat", 0.0)
        set(locLat) {
            table.put("loc.lat", locLat)
        }
    var locPostCode: String?
        get() = table.getStr("loc.postcode", "")
        set(locLat) {
            table.put("loc.postcode", locLat)
        }
    var locRegion: String?
        get() = table.getStr("loc.region", "")
        set(locRegion) {
            table.put("loc.region", locRegion)
        }
    var locStoreNumber: String?
        get() = table.getStr("loc.storenum", "")
        set(locStoreNumber) {
            table.put("loc.storenum", locStoreNumber)
        }
    var pmtByOrderOf: String?
        get() = table.getStr("pmt.by", "")
        set(payee) {
            table.put("pmt.by", payee)
        }
    var pmtPayee: String?
        get() = table.getStr("pmt.payee", "")
        set(pmtPayee) {
            table.put("pmt.payee", pmtPayee)
        }
    var pmtPayer: String?
        get() = table.getStr("pmt.payer", "")
        set(pmtPayer) {
            table.put("pmt.payer", pmtPayer)
        }
    var pmtMethod: String?
        get() = table.getStr("pmt.method", "")
        set(pmtMethod) {
            table.put("pmt.method", pmtMethod)
        }
    var pmtProcessor: String?
        get() = table.getStr("pmt.proc", "")
        set(pmtProcessor) {
            table.put("pmt.proc", pmtProcessor)
        }
    var pmtPPDID: String?
        get() = table.getStr("pmt.ppid", "")
        set(pmtPpId) {
            table.put("pmt.ppid", pmtPpId)
        }
    var pmtReason: String?
        get() = table.getStr("pmt.reason", "")
        set(pmtReason) {
            table.put("pmt.reason", pmtReason)
        }
    var pmtReferenceNumber: String?
        get() = table.getStr("pmt.refnum", "")
        set(pmtRefNum) {
            table.put("pmt.refnum", pmtRefNum)
        }
    var paymentChannel: String?
        get() = table.getStr("pmt_channel", "")
        set(payChannel) {
            table.put("pmt_channel", payChannel)
        }
    /**
     * Reads false when "pending" has never been set.
     */
    var isPending: Boolean
        get() = table.getBoolean("pending", false)
        set(isPending) {
            table.put("pending", isPending)
        }

    // END: Plaid methods
    fun setExtraParameter(paramName: String, value: String?) {
        // Each parameter is stored under "extra." plus its name. This keeps it apart from the
        // fixed keys in this class, since none of them starts with "extra.".
        table.put("extra.$paramName", value)
    }

    /**
     * Stored as the enum's idString under "invest_txn_type" and turned back with
     * txnTypeForStringID. A stored value here overrides the OFX mapping in
     * resolveInvestmentTxnType.
     */
    var investmentTxnType: InvestTxnType?
        get() = InvestTxnType.txnTypeForStringID(table.getStr("invest_txn_type", null))
        set(txnType) {
            table.put("invest_txn_type", txnType?.idString)
        }

    /**
     * Uses the raw stored sign, not getAmount, so type-based flips play no part: -50 gives "OUT"
     * and 50 gives "IN". A zero amount leaves any earlier direction unchanged.
     */
    fun setTransferDirectionFromAmount() {
        if (rawAmount < 0) {
            transferDirection = "OUT"
        } else if (rawAmount > 0) {
            transferDirection = "IN"
        }
    }

    companion object {
        // possible values for protocolType
        const val PROTO_TYPE_OFX: Int = 1
        const val PROTO_TYPE_QIF: Int = 2
        const val QIF_FI_ID: String = "qif"

        // possible values for correction action
        const val CORRECTION_NONE: Int = 0
        const val CORRECTION_REPLACE: Int = 1
        const val CORRECTION_DELETE: Int = 2

        // possible values for local status
        const val STATUS_NEW: Int = 0
        const val STATUS_ACCEPTED: Int = 1

        // bank transactions
        const val INVEST_TXN_BANK: String = "bank"

        const val INVEST_TXN_TRANSFER: String = "xfr"

        const val INVEST_TXN_SPLIT: String = "split"

        // buying and selling securities
        const val INVEST_TXN_SELL: String = "sell"

        const val INVEST_TXN_BUY: String = "buy"

        // generic income
        const val INVEST_TXN_DIVIDEND: String = "div"

        const val INVEST_TXN_NULL: String = "null"

        const val INVEST_TXN_MISCEXP: String = "miscexp"

        const val INVEST_TXN_MISCINC: String = "miscinc"

        /**
         * Per account type, the online transaction types that imply the sign of the
         * online amount should be flipped.
         */
        private val accountTypesToPositiveTxnTypes: MutableMap<Account.AccountType, MutableList<String?>?> =
            HashMap()
        /**
         * Both maps are filled once in the init block below and are read only by getAmount. An
         * account type missing from a map means no transaction type flips that sign.
         */
        private val accountTypesToNegativeTxnTypes: MutableMap<Account.AccountType, MutableList<String?>?> =
            HashMap()

        /**
         * Each account type first gets "debit" as a negative type. The credit-card entries are
         * then replaced, so a credit card flips a positive amount for "charge" or "debit" and a
         * negative amount for "credit". The CREDIT_CARD put has to run after the loop, or the loop
         * would overwrite it with the plain "debit" list.
         */
        init {
            for (acctType in Account.AccountType.values()) {
                accountTypesToNegativeTxnTypes.put(
                    acctType,
                    mutableListOf<String?>("debit")
                )
            }

            // Only credit cards get a positive list, so for every other account type a negative
            // amount is never flipped.
            accountTypesToPositiveTxnTypes.put(Account.AccountType.CREDIT_CARD, mutableListOf<String?>("credit"))
            accountTypesToNegativeTxnTypes.put(
                Account.AccountType.CREDIT_CARD,
                mutableListOf<String?>("charge", "debit")
            )
        }


        /** A global flag that indicates which to pay attention to - the txn type, or the quantity sign  */
        @JvmField
        var PREFER_AMT_SIGN_TO_TXN_TYPE: Boolean = false
    }
}
