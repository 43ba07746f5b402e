/*
 * Wraps one payment's SyncRecord so that each getter reads a key from the record and each setter
 * writes it back, and the record holds all of the payment's data. Some setters remove the key when
 * given null, while others pass the value straight to put. OnlinePaymentList builds these objects
 * from its "payments" sublist and, in itemWillSync, collects their records back into that sublist.
 * A change made here therefore reaches storage only through the shared record. The owning list
 * supplies the AccountBook used for category lookup and serves as the identity used by isSameAs.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import java.util.Date

/**
 * Represents a single payment item within an OnlinePaymentList.
 *
 */
class OnlinePayment : OnlinePayeeInterface, OnlineBankAcctFromInterface, OnlineBankAcctToInterface, OnlineExtdPayeeInterface, Cloneable {

    /**
     * Kept as a var because OnlinePaymentList.addNewPayment reassigns it to the list the payment
     * joins, which changes both the book used by getCategory and the outcome of isSameAs.
     */
    var paymentList: OnlinePaymentList
    /**
     * The list's itemWillSync puts this same record object into its "payments" sublist, so every
     * setter call here is what gets synced; clone is the only place a separate copy is made.
     */
    val info: SyncRecord

    /**
     * Constructor.
     *
     * @param paymentList The list containing this payment.
     * @param info        The current key->value state of this payment.
     */
    constructor(paymentList: OnlinePaymentList, info: SyncRecord) {
        this.paymentList = paymentList
        this.info = info
    }

    //
    // operations on an OnlinePayee item
    //

    /**
     * @return A unique id for this payment.
     */
    fun getPaymentID(): String? {
        // Returns null when no "pmtid" key is stored; OnlinePaymentList.getPaymentByID and
        // isSameAs match payments on this value.
        return info.getString("pmtid", null)
    }

    /**
     * Set a new payment id value.
     *
     * @param id The new value to set.
     */
    fun setPaymentID(id: String?) {
        // Removing the key instead of storing null leaves the getter to fall back to its null
        // default.
        if (id == null) {
            info.remove("pmtid")
        } else {
            info.put("pmtid", id)
        }
    }

    /**
     * Stored under "payeeid", a different key from the "payeelstid" that newPayment fills from the
     * payee.
     */
    override fun getPayeeID(): String? = info.getString("payeeid", null)

    override fun setPayeeID(id: String?)  {
        if (id == null) {
            info.remove("payeeid")
        } else {
            info.put("payeeid", id)
        }
    }

    /**
     * OnlinePaymentList.newPayment copies this from the given payee, so a fresh payment carries it
     * before any other field is set.
     */
    fun getPayeeListID(): String? = info.getString("payeelstid", null)

    fun setPayeeListID(payeeListID: String?)  {
        if (payeeListID == null) {
            info.remove("payeelstid")
        } else {
            info.put("payeelstid", payeeListID)
        }
    }

    fun getCurrency(): String? = info.getString("curr", null)

    fun setCurrency(curr: String?) {
        if (curr == null) {
            info.remove("curr")
        } else {
            info.put("curr", curr)
        }
    }

    fun getRecurringPmtRef(): String? = info.getString("recpmtref", null)

    fun setRecurringPmtRef(pmtRef: String?)  {
        if (pmtRef == null) {
            info.remove("recpmtref")
        } else {
            info.put("recpmtref", pmtRef)
        }
    }

    fun getCustomerAcct(): String? = info.getString("custacct", null)

    fun setCustomerAcct(custAcct: String?)  {
        if (custAcct == null) {
            info.remove("custacct")
        } else {
            info.put("custacct", custAcct)
        }
    }

    /**
     * Reads the stored decimal string as a Long and yields 0 when absent; clearOldPayments
     * measures age from this value, so a payment with no due date counts as older than 30 days
     * (2,592,000,000 ms) and is dropped there.
     */
    fun getDateDue(): Long = info.getLong("dtdue", 0)

    fun setDateDue(dateDue: Long)  {
        // Unlike the string setters, there is no way to remove this key; a value such as 1000 is
        // stored as the text "1000".
        info.put("dtdue", dateDue.toString())
    }

    override fun toString(): String {
        // With no due date the Date prints as the epoch, and with no amount getAmount supplies an
        // empty string.
        return "OnlinePayment: ${Date(getDateDue())} ${getAmount()}\n  ${info.writeToString()}"
    }

    fun getPaymentStatus(): String? = info.getString("pmtstat", null)

    fun setPaymentStatus(statusStr: String?)  {
        if (statusStr == null) {
            info.remove("pmtstat")
        } else {
            info.put("pmtstat", statusStr)
        }
    }

    fun getType(): String? = info.getString("pmttype", null)

    fun setType(pmtType: String?)  {
        if (pmtType == null) {
            info.remove("pmttype")
        } else {
            info.put("pmttype", pmtType)
        }
    }

    fun getCheckNum(): String? = info.getString("checknum", null)

    fun setCheckNum(checkNum: String?) {
        if (checkNum == null) {
            info.remove("checknum")
        } else {
            info.put("checknum", checkNum)
        }
    }

    fun getMemo(): String? = info.getString("memo", null)

    fun setMemo(memo: String?) {
        if (memo == null) {
            info.remove("memo")
        } else {
            info.put("memo", memo)
        }
    }

    fun getBillerReference(): String? = info.getString("billref", null)

    fun setBillerReference(billerRef: String?) {
        if (billerRef == null) {
            info.remove("billref")
        } else {
            info.put("billref", billerRef)
        }
    }

    fun getDateAvailable(): Long = info.getLong("dtavail", 0)

    fun setDateAvailable(date: Long) {
        // A negative date removes the key, so a later getDateAvailable returns 0; for example,
        // setDateAvailable(-1) clears it.
        if (date < 0) {
            info.remove("dtavail")
        } else {
            info.put("dtavail", date.toString())
        }
    }

    /**
     * Unlike the other string getters, the default here is an empty string, so toString never
     * prints "null" for a missing amount.
     */
    fun getAmount(): String? = info.getString("amt", "")

    fun setAmount(amtStr: String?) {
        // The value is passed to put without the null check the other setters use.
        info.put("amt", amtStr)
    }

    //
    // operations on an OnlineBankAcctTo
    //

    override fun getHasBankAcctTo(): Boolean = info.getBoolean("hastobnkacct", false)

    override fun setHasBankAcctTo(hasBankAcctTo: Boolean) {
        // Booleans go through put directly, and the getter defaults to false when the key is
        // absent.
        info.put("hastobnkacct", hasBankAcctTo)
    }

    override fun getAcctToAcctID(): String? = info.getString("tobnkacctid", null)

    override fun setAcctToAcctID(toBankAccountID: String?)  {
        // The destination-account setters pass null straight to put instead of removing the key,
        // unlike the source-account setters further down.
        info.put("tobnkacctid", toBankAccountID)
    }

    override fun getAcctToBankID(): String? = info.getString("tobnkbnkid", null)

    override fun setAcctToBankID(toBankBankID: String?)  {
        info.put("tobnkbnkid", toBankBankID)
    }

    override fun getAcctToBranchID(): String? = info.getString("tobnkbrnchid", null)

    override fun setAcctToBranchID(branchID: String?)  {
        info.put("tobnkbrnchid", branchID)
    }

    override fun getAcctToType(): String? = info.getString("tobnkaccttype", null)

    override fun setAcctToType(acctType: String?)  {
        info.put("tobnkaccttype", acctType)
    }

    override fun getAcctToKey(): String? = info.getString("tobnkacctkey", null)

    override fun setAcctToKey(acctKey: String?) {
        info.put("tobnkacctkey", acctKey)
    }

    //
    // operations on extended OnlineBankAcctTo info
    //

    override fun getHasExtendedAcctToInfo(): Boolean = info.getBoolean("tobnkhasextdinfo", false)

    override fun setHasExtendedAcctToInfo(hasExtdInfo: Boolean)  {
        info.put("tobnkhasextdinfo", hasExtdInfo)
    }

    override fun getHasExtendedPayeeInfo(): Boolean = info.getBoolean("hasxtdpayee", false)

    override fun setHasExtendedPayeeInfo(hasExtendedInfo: Boolean)  {
        info.put("hasxtdpayee", hasExtendedInfo)
    }

    override fun getAcctToBankName(): String? = info.getString("tobnkname", null)

    override fun setAcctToBankName(bankName: String?) {
        info.put("tobnkname", bankName)
    }

    override fun getAcctToBankBranch(): String? = info.getString("tobnkbrnch", null)

    override fun setAcctToBankBranch(bankBranch: String?) {
        info.put("tobnkbrnch", bankBranch)
    }

    override fun getAcctToBankCity(): String? = info.getString("tobnkcity", null)

    override fun setAcctToBankCity(bankCity: String?) {
        info.put("tobnkcity", bankCity)
    }

    override fun getAcctToBankPostal(): String? = info.getString("tobnkzip", null)

    override fun setAcctToBankPostal(bankPostalCode: String?)  {
        info.put("tobnkzip", bankPostalCode)
    }

    override fun getAcctToPTTAcctID(): String? = info.getString("tobnkpttacctid", null)

    override fun setAcctToPTTAcctID(pttAcctID: String?)  {
        info.put("tobnkpttacctid", pttAcctID)
    }

    override fun getPayeeName(): String? = info.getString("name", null)

    override fun setPayeeName(name: String?)  {
        info.put("name", name)
    }

    override fun getAddr1(): String? = info.getString("addr1", null)

    override fun setAddr1(addr1: String?)  {
        info.put("addr1", addr1)
    }

    override fun getAddr2(): String? = info.getString("addr2", null)

    override fun setAddr2(addr2: String?)  {
        info.put("addr2", addr2)
    }

    override fun getAddr3(): String? = info.getString("addr3", null)

    override fun setAddr3(addr3: String?)  {
        info.put("addr3", addr3)
    }

    override fun getCity(): String? = info.getString("city", null)

    override fun setCity(city: String?) {
        info.put("city", city)
    }

    override fun getState(): String? = info.getString("state", null)

    override fun setState(state: String?) {
        info.put("state", state)
    }

    override fun getPostalCode(): String? = info.getString("postalcode", null)

    override fun setPostalCode(postalcode: String?) {
        info.put("postalcode", postalcode)
    }

    override fun getCountry(): String? = info.getString("country", null)

    override fun setCountry(country: String?)  {
        info.put("country", country)
    }

    override fun getPhone(): String? = info.getString("phone", null)

    override fun setPhone(phone: String?) {
        info.put("phone", phone)
    }

    /**
     * A missing key reads as -1.
     */
    override fun getDaysToPay(): Int = info.getInt("daystopay", -1)

    override fun setDaysToPay(daysToPay: Int) {
        info.put("daystopay", daysToPay)
    }

    //
    // operations on an OnlineExtdPayee
    //

    override fun getPayeeIDScope(): String? = info.getString("payeeidscope", null)

    override fun setPayeeIDScope(idScope: String?) {
        if (idScope == null) {
            info.remove("payeeidscope")
        } else {
            info.put("payeeidscope", idScope)
        }
    }

    //
    // operations on an OnlineBankAcctFrom
    //

    override fun getAcctFromBankID(): String? = info.getString("acctfrombankid", null)

    /**
     * Each source-account setter removes its key on null, so its getter then returns its null
     * default.
     */
    override fun setAcctFromBankID(bankID: String?) {
        if (bankID == null) {
            info.remove("acctfrombankid")
        } else {
            info.put("acctfrombankid", bankID)
        }
    }

    override fun getAcctFromBranchID(): String? = info.getString("acctfrombranchid", null)

    override fun setAcctFromBranchID(branchID: String?) {
        if (branchID == null) {
            info.remove("acctfrombranchid")
        } else {
            info.put("acctfrombranchid", branchID)
        }
    }

    override fun getAcctFromAcctID(): String? = info.getString("acctfromacctid", null)

    override fun setAcctFromAcctID(acctID: String?) {
        if (acctID == null) {
            info.remove("acctfromacctid")
        } else {
            info.put("acctfromacctid", acctID)
        }
    }

    override fun getAcctFromType(): String? = info.getString("acctfromtype", null)

    override fun setAcctFromType(acctType: String?) {
        if (acctType == null) {
            info.remove("acctfromtype")
        } else {
            info.put("acctfromtype", acctType)
        }
    }

    override fun getAcctFromKey(): String? = info.getString("acctfromkey", null)

    override fun setAcctFromKey(acctKey: String?) {
        if (acctKey == null) {
            info.remove("acctfromkey")
        } else {
            info.put("acctfromkey", acctKey)
        }
    }

    //
    // operations on an OnlinePayment
    //

    fun getHasExtdPmtInfo(): Boolean = info.getBoolean("hasextdpmt", false)

    fun setHasExtdPmtInfo(hasExtdInfo: Boolean) {
        info.put("hasextdpmt", hasExtdInfo)
    }

    fun getPaymentFor(): String? = info.getString("pmtfor", null)

    fun setPaymentFor(paymentFor: String?) {
        info.put("pmtfor", paymentFor)
    }

    fun getPaymentExtdDesc(): String? = info.getString("extddesc", null)

    fun setPaymentExtdDesc(desc: String?) {
        info.put("extddesc", desc)
    }

    fun getPaymentReason(): String? = info.getString("extdreason", null)

    fun setPaymentReason(reason: String?) {
        info.put("extdreason", reason)
    }

    fun getPaymentOnBehalfOf(): String? = info.getString("extdonbehalf", null)

    fun setPaymentOnBehalfOf(onBehalfOf: String?) {
        info.put("extdonbehalf", onBehalfOf)
    }

    fun getPaymentExtdBookingTxt(): String? = info.getString("extdbkingtxt", null)

    fun setPaymentBookingTxt(bookingText: String?) {
        info.put("extdbkingtxt", bookingText)
    }

    fun getPaymentDate(): Long = info.getLong("pmtdate", 0)

    fun setPaymentDate(pmtDate: Long) {
        // Stored as a Long rather than as a string as dtdue is; both are read back through
        // getLong.
        info.put("pmtdate", pmtDate)
    }

    /**
     * -1 stands for no category; setCategory writes -1 when cleared, and the private getCategory
     * ignores any value below 0.
     */
    fun getCategoryID(): Int = info.getInt("categoryid", -1)

    fun setCategoryID(newCategoryID: Int) {
        info.put("categoryid", newCategoryID)
    }

    /**
     * @return The category account's uuid if one has been set
     */
    fun getCategoryUUID(): String? = info.getString("categoryuuid", null)

    /**
     * Set a new category account based on the uuid of the account
     *
     * @param newCategoryUUID The uuid of the account to use
     */
    fun setCategoryUUID(newCategoryUUID: String?) {
        // Passed straight to put; setCategory calls this with null when the category is cleared.
        info.put("categoryuuid", newCategoryUUID)
    }

    /**
     * @return The category account that has been set for the payment, or null
     * if the account can't be found.
     */
    fun getCategory(): Account? = getCategory(getCategoryID().toString(), getCategoryUUID(), null)

    /**
     * Sets a new category account for the payment
     *
     */
    fun setCategory(acct: Account?) {
        if (acct != null) {
            // Both keys are written so that lookup can prefer the UUID and still fall back to the
            // account number.
            setCategoryUUID(acct.getUUID())
            setCategoryID(acct.accountNum)
        } else {
            setCategoryUUID(null)
            // Clears both keys together, so neither lookup path can find a stale account.
            setCategoryID(-1)
        }
    }

    /**
     * The two key arguments only act as switches, since their values are never read and the record
     * is consulted directly. The public getCategory always passes a non-null number string, so the
     * numeric fallback always runs when the UUID lookup finds nothing. For example, with no UUID
     * stored and categoryid 12, the result is book.getAccountByNum(12); with categoryid -1,
     * defaultValue is returned.
     */
    private fun getCategory(acctNumKey: String?, acctIDKey: String?, defaultValue: Account?): Account? {
        // Depends on paymentList, so a payment moved to another list resolves categories against
        // that list's book.
        val book = paymentList.book
        if (acctIDKey != null) {
            // now see if we have the UUID value
            val n = info.getString("categoryuuid", null)
            if (n != null) {
                // A stored UUID that matches no account falls through to the numeric lookup
                // instead of returning null.
                val acct = book.getAccountByUUID(n)
                if (acct != null) {
                    return acct
                }
            }
        }
        // see if there is an old account key that we can use
        if (acctNumKey != null) {
            val n = info.getInt("categoryid", -1)
            if (n >= 0) {
                // Returns whatever getAccountByNum yields, even null, without falling back to
                // defaultValue.
                return book.getAccountByNum(n)
            }
        }
        return defaultValue
    }

    public override fun clone(): Any {
        // createFrom yields a new record, so setters on the clone do not touch the original, but
        // paymentList is shared, so the clone still isSameAs the original while their IDs match.
        return OnlinePayment(paymentList, SyncRecord.createFrom(info))
    }

    /**
     * Determines if one instance of OnlinePayment represents the same underlying
     * payment as another instance.  Note that if a.isSameAs(b) == true, that does NOT
     * mean that a.equals(b) == true (equals() has not been overridden for this class.)<br></br>
     *
     * @param payment The payment that may be the same payment.
     * @return True if the OnlinePayment instances represent the same underlying payment.
     */
    fun isSameAs(payment: OnlinePayment): Boolean {
        // Identity short-circuits the comparison, so a payment always matches itself even with no
        // ID.
        if (payment === this) {
            return true
        }
        // IDs are compared with Kotlin's null-safe ==, so two payments in the same list that both
        // lack "pmtid" count as the same; because the lists are compared by reference, equal IDs
        // in different lists never match.
        return if (getPaymentID() == payment.getPaymentID() && paymentList === payment.paymentList) {
            true
        } else false
    }

}
