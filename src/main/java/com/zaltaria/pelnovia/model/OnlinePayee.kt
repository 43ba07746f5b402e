/*
 * Wraps one online payee's sync record and exposes its fields as getters and setters, each bound
 * to a fixed key in info. The payee reaches the account book through its owning payeeList, which
 * it uses to resolve the default category. Strings default to null, flags to false (except
 * usable), and numbers to -1 when their key is absent. Changes go straight into info, and
 * OnlinePayeeList gathers these records at sync time.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord

class OnlinePayee(var payeeList: OnlinePayeeList, val info: SyncRecord) : OnlinePayeeInterface,
    OnlineBankAcctToInterface,
    OnlineExtdPayeeInterface,
    Cloneable {
    public override fun clone(): Any {
        // The clone keeps the same payeeList and gets the record returned by info.clone().
        return OnlinePayee(this.payeeList, this.info.clone())
    }

    /**
     * This list ID is the key that isSameAs, and through it OnlinePayeeList.indexOf, use to match
     * payees.
     */
    fun getPayeeListID(): String? {
        return this.info.getString("plistid", null)
    }

    /**
     * The cast lets a nullable string be stored with the map's put.
     */
    fun setPayeeListID(listID: String?) {
        (this.info as MutableMap<String?, String?>).put("plistid", listID)
    }

    override fun getPayeeName(): String? {
        return this.info.getString("name", null)
    }

    override fun setPayeeName(newName: String?) {
        (this.info as MutableMap<String?, String?>).put("name", newName)
    }

    fun isPayeeUsable(): Boolean {
        // A payee with no stored flag counts as usable.
        return this.info.getBoolean("usable", true)
    }

    fun setIsPayeeUsable(isUsable: Boolean) {
        this.info.put("usable", isUsable)
    }


    override fun getAddr1(): String? {
        return this.info.getString("addr1", null)
    }

    override fun setAddr1(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("addr1", newValue)
    }

    override fun getAddr2(): String? {
        return this.info.getString("addr2", null)
    }

    override fun setAddr2(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("addr2", newValue)
    }

    override fun getAddr3(): String? {
        return this.info.getString("addr3", null)
    }

    override fun setAddr3(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("addr3", newValue)
    }

    override fun getCity(): String? {
        return this.info.getString("city", null)
    }

    override fun setCity(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("city", newValue)
    }

    fun getDefaultCategoryID(): Int {
        // Returns -1 when no category number is stored.
        return this.info.getInt("categoryid", -1)
    }

    fun setDefaultCategoryID(newCategoryID: Int) {
        this.info.put("categoryid", newCategoryID)
    }

    fun getDefaultCategoryUUID(): String? {
        return this.info.getString("categoryuuid", null)
    }

    fun setDefaultCategoryUUID(newCategoryUUID: String?) {
        (this.info as MutableMap<String?, String?>).put("categoryuuid", newCategoryUUID)
    }

    fun getDefaultCategory(): Account? {
        // Both key arguments are only checked for null, and the number argument is never null, so
        // the number lookup is always tried. The UUID lookup runs only when a category UUID is
        // stored.
        return this.getDefaultCategory("" + this.getDefaultCategoryID(), this.getDefaultCategoryUUID(), null)
    }

    /**
     * The stored values are read from info, not from the arguments. For example, if the stored
     * UUID matches no account but categoryid is 12, the result comes from getAccountByNum(12); if
     * categoryid is -1 and the UUID gives no match, defaultValue is returned.
     */
    private fun getDefaultCategory(acctNumKey: String?, acctIDKey: String?, defaultValue: Account?): Account? {
        // first try the uuid
        if (acctIDKey != null) {
            val setting = this.info.getString("categoryuuid", null)
            if (setting != null) {
                val acct = this.payeeList.book.getAccountByUUID(setting)
                if (acct != null) return acct
            }
        }
        // then try the account number
        if (acctNumKey != null) {
            val accountNum = this.info.getInt("categoryid", -1)
            if (accountNum >= 0) return this.payeeList.book.getAccountByNum(accountNum)
        }
        return defaultValue
    }

    fun setDefaultCategory(acct: Account?) {
        // Both the UUID and the number are stored so either lookup path in getDefaultCategory can
        // find the account. Passing null clears both, leaving a null UUID and the number -1.
        if (acct != null) {
            this.setDefaultCategoryUUID(acct.getUUID())
            this.setDefaultCategoryID(acct.accountNum)
        } else {
            this.setDefaultCategoryUUID(null)
            this.setDefaultCategoryID(-1)
        }
    }

    /**
     * Account numbers are stored as a string list under "acct_nums".
     */
    var accountNums: Array<String?>
        get() {
            val nums = this.info.getStringList("acct_nums")
            return nums.toTypedArray<String?>()
        }
        set(acctNums) {
            this.info.put("acct_nums", listOf<String?>(*acctNums))
        }

    /**
     * Joins the stored numbers with ", ", so ["123", "456"] gives "123, 456". An empty list gives
     * null.
     */
    fun getAccountNumbersAsString(): String? {
        val nums = this.info.getStringList("acct_nums")
        if (nums.size <= 0) return null
        val sb = StringBuilder()
        for (num in nums) {
            if (sb.length > 0) sb.append(", ")
            sb.append(num)
        }
        return sb.toString()
    }

    override fun getState(): String? {
        return this.info.getString("state", null)
    }

    override fun setState(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("state", newValue)
    }

    override fun getPostalCode(): String? {
        return this.info.getString("postalcode", null)
    }

    override fun setPostalCode(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("postalcode", newValue)
    }

    override fun getCountry(): String? {
        return this.info.getString("country", null)
    }

    override fun setCountry(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("country", newValue)
    }

    override fun getPhone(): String? {
        return this.info.getString("phone", null)
    }

    override fun setPhone(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("phone", newValue)
    }

    /**
     * Sets all nine name, address and phone fields in one call, each through its own setter.
     */
    fun setInfo(
        name: String, addr1: String,
        addr2: String, addr3: String, city: String, state: String, postal: String, country: String, phone: String
    ) {
        this.setPayeeName(name)
        this.setAddr1(addr1)
        this.setAddr2(addr2)
        this.setAddr3(addr3)
        this.setCity(city)
        this.setState(state)
        this.setPostalCode(postal)
        this.setCountry(country)
        this.setPhone(phone)
    }

    override fun getHasBankAcctTo(): Boolean {
        // The "to bank account" fields, together with the extended fields after them, are kept
        // flat in the same record under "tobnk…" keys.
        return this.info.getBoolean("hastobnkacct", false)
    }

    override fun setHasBankAcctTo(hasBankAcctTo: Boolean) {
        this.info.put("hastobnkacct", hasBankAcctTo)
    }

    override fun getAcctToAcctID(): String? {
        return this.info.getString("tobnkacctid", null)
    }

    override fun setAcctToAcctID(toBankAccountID: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkacctid", toBankAccountID)
    }

    override fun getAcctToBankID(): String? {
        return this.info.getString("tobnkbnkid", null)
    }

    override fun setAcctToBankID(toBankBankID: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkbnkid", toBankBankID)
    }

    override fun getAcctToBranchID(): String? {
        return this.info.getString("tobnkbrnchid", null)
    }

    override fun setAcctToBranchID(branchID: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkbrnchid", branchID)
    }

    override fun getAcctToType(): String? {
        return this.info.getString("tobnkaccttype", null)
    }

    override fun setAcctToType(acctType: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkaccttype", acctType)
    }

    override fun getAcctToKey(): String? {
        return this.info.getString("tobnkacctkey", null)
    }

    override fun setAcctToKey(acctKey: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkacctkey", acctKey)
    }


    override fun getHasExtendedAcctToInfo(): Boolean {
        return this.info.getBoolean("tobnkhasextdinfo", false)
    }

    override fun setHasExtendedAcctToInfo(hasExtdInfo: Boolean) {
        this.info.put("tobnkhasextdinfo", hasExtdInfo)
    }

    override fun getAcctToBankName(): String? {
        return this.info.getString("tobnkname", null)
    }

    override fun setAcctToBankName(bankName: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkname", bankName)
    }

    override fun getAcctToBankBranch(): String? {
        return this.info.getString("tobnkbrnch", null)
    }

    override fun setAcctToBankBranch(bankBranch: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkbrnch", bankBranch)
    }

    override fun getAcctToBankCity(): String? {
        return this.info.getString("tobnkcity", null)
    }

    override fun setAcctToBankCity(bankCity: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkcity", bankCity)
    }

    override fun getAcctToBankPostal(): String? {
        return this.info.getString("tobnkzip", null)
    }

    override fun setAcctToBankPostal(bankPostalCode: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkzip", bankPostalCode)
    }

    override fun getAcctToPTTAcctID(): String? {
        return this.info.getString("tobnkpttacctid", null)
    }

    override fun setAcctToPTTAcctID(pttAcctID: String?) {
        (this.info as MutableMap<String?, String?>).put("tobnkpttacctid", pttAcctID)
    }

    /// START Extended Payee
    override fun getHasExtendedPayeeInfo(): Boolean {
        return this.info.getBoolean("hasxtdpayee", false)
    }

    override fun setHasExtendedPayeeInfo(newHasExtendedInfo: Boolean) {
        this.info.put("hasxtdpayee", newHasExtendedInfo)
    }

    override fun getPayeeID(): String? {
        return this.info.getString("payeeid", null)
    }

    override fun setPayeeID(id: String?) {
        // Unlike the other string setters, a null ID removes the key instead of storing a null
        // value.
        if (id == null) this.info.remove("payeeid")
        else (this.info as MutableMap<String?, String?>).put("payeeid", id)
    }

    override fun getDaysToPay(): Int {
        // Returns -1 when no day count is stored.
        return this.info.getInt("daystopay", -1)
    }

    override fun setDaysToPay(newValue: Int) {
        this.info.put("daystopay", newValue)
    }

    override fun getPayeeIDScope(): String? {
        return this.info.getString("payeeidscope", null)
    }

    override fun setPayeeIDScope(newValue: String?) {
        (this.info as MutableMap<String?, String?>).put("payeeidscope", newValue)
    }

    /// END Extended Payee
    override fun toString(): String {
        // Falls back to a fixed placeholder when the payee has no name.
        return if (this.getPayeeName() == null) "<null payee>" else this.getPayeeName()!!
    }

    fun isSameAs(payee: OnlinePayee): Boolean {
        if (payee === this) return true
        // Two payees count as the same when they are the same object, or when they belong to the
        // same list object and have equal list IDs. Because two nulls compare equal, payees in one
        // list that both lack a list ID also match.
        return this.getPayeeListID() == payee.getPayeeListID() && this.payeeList === payee.payeeList
    }
}
