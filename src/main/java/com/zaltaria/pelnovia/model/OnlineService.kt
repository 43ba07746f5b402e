/*
 * Holds the stored settings and capabilities of one online financial service, kept almost entirely
 * as keyed entries in the inherited info table, and most members read a key with a fixed default
 * or write it back. Per-message-set settings are keyed by a prefix plus the tag that getMsgSetTag
 * picks for a MESSAGE_TYPE constant, so each get and set pair for a message type meets on one key
 * such as "version_banking". Identity comes from the TIK ID when it is present, otherwise from a
 * "type:fi_org:fi_id" string. Authentication data and session cookies go to bookStorage under an
 * fi_org and fi_id prefix and are saved at once. getProtocol, supportsMsgSet and
 * canDownloadTransactionsForAccount combine these values to decide what the service can do.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils

import java.net.URL
import java.util.Arrays
import java.util.Collections

import kotlin.math.min

/**
 * Sync item for one online service, with every setting kept in the info table that it inherits.
 */
open class OnlineService : PelnoviaSyncableItem {
    /**
     * Reports the constant "olsvc" so synced items of this kind can be recognised by type.
     */
    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE
    /**
     * Keeps the table passed to the legacy constructor, and null when the book-only constructor is
     * used.
     */
    private var legacyInfo: StreamTable? = null
    /**
     * Memo of the raw "available_accts" records, filled on the first read of availableAccounts and
     * replaced by setAvailableAccounts.
     */
    private var availAccountList: List<SyncRecord>? = null

    private var cachedAvailableAccounts: List<OnlineAccountInfo>? = null

    /**
     * Creates an empty service that has no legacy table to import.
     */
    constructor(book: AccountBook) : super(book) {
        this.legacyInfo = null
    }

    /**
     * Imports a legacy table: it is converted with SyncRecord.createFrom and then merged, so its
     * "id" entry ends up under the TIK key as mergeDataTables does.
     */
    constructor(book: AccountBook, legacyInfo: StreamTable) : super(book) {
        this.legacyInfo = legacyInfo
        val translatedInfo = SyncRecord.createFrom(legacyInfo)
        mergeDataTables(translatedInfo)
    }

    /**
     * Builds the fi_org + "--" + fi_id + "--" prefix, so cached entries from different
     * institutions do not clash. For example, org "B" and id "7" give "B--7--".
     */
    private val authenticationCachePrefix: String
        get() = fIOrg + "--" + fIId + "--"

    /**
     * Stores the value under prefix plus authKey and saves bookStorage at once, so the cache
     * survives without a separate save call.
     */
    fun cacheAuthentication(authKey: String, authObj: String?) {
        bookStorage.cacheAuthentication(this.authenticationCachePrefix + authKey, authObj)
        bookStorage.save()
    }

    /**
     * Looks up a value written by cacheAuthentication; the key must match the authKey that was
     * used there.
     */
    fun getCachedAuthentication(authKey: String): String? {
        return bookStorage.getCachedAuthentication(this.authenticationCachePrefix + authKey)
    }

    /**
     * Clears every cached entry whose key starts with either prefix. Both prefixes build the same
     * string, so authentication entries and session cookies for this institution are removed
     * together.
     */
    fun clearAuthenticationCache() {
        bookStorage.clearAuthenticationCache(this.authenticationCachePrefix)
        bookStorage.clearAuthenticationCache(this.sessionCookiePrefix)
    }

    /**
     * Built the same way as authenticationCachePrefix, so session cookies share the same key space
     * in bookStorage.
     */
    private val sessionCookiePrefix: String
        get() = fIOrg + "--" + fIId + "--"

    /**
     * A null authKey is looked up as the literal text "null", so it only finds a cookie that was
     * stored under that same text.
     */
    fun getSessionCookie(authKey: String?): String? {
        return bookStorage.getCachedAuthentication(this.sessionCookiePrefix + (authKey ?: "null"))
    }

    /**
     * Writes through the authentication cache and saves at once, the same way cacheAuthentication
     * does.
     */
    fun setSessionCookie(authKey: String, sessionCookie: String?) {
        bookStorage.cacheAuthentication(this.sessionCookiePrefix + authKey, sessionCookie)
        bookStorage.save()
    }

    /**
     * Defaults to true when the key is absent, so only an explicit false turns the behaviour off.
     */
    fun shouldDecrementLastTxnDate(): Boolean {
        return info.getBoolean("decrement_last_txn_date", true)
    }

    /**
     * Defaults to 1 when "txn_download_overlap" is unset.
     */
    val txnDownloadOverlap: Int
        get() = info.getInt("txn_download_overlap", 1)

    /** Get the OFX version that the server supports (or should be given) */
    val oFXVersion: String?
        get() = info.getString("ofx_version", DEFAULT_OFX_VERSION)

    /**
     * True unless "use_bp_file_uids" is explicitly false and useFileUIDs is also false, because
     * the OR means either flag can switch it on.
     */
    val useBPFileUIDs: Boolean
        get() = info.getBoolean("use_bp_file_uids", true) || this.useFileUIDs

    val useFileUIDs: Boolean
        get() = info.getBoolean("use_file_uids", false)

    /**
     * Finds the payee for a payment by its payee list ID in that account's payee list.
     */
    fun getPayeeForPayment(
        account: OnlineAccountProxy,
        payment: OnlinePayment
    ): OnlinePayee? {
        return this.getPayees(account).getPayeeByListID(
            payment.getPayeeListID()
        )
    }

    val useProfileRequest: Boolean
        get() = info.getBoolean("use_profile_req", true)

    val useShortDates: Boolean
        get() = info.getBoolean("use_short_dates", false)

    /**
     * A forced refresh wins over "no_fi_refresh"; otherwise the check is due once 24 hours have
     * passed since "last_fi_refresh". For example, a last refresh at 1,000 ms gives a next check
     * at 86,401,000 ms, so it returns true from 86,401,001 ms on. A stored time in the future is
     * clamped to now by min, which pushes the next check to a full day from now.
     */
    fun needsFIProfileCheck(): Boolean {
        if (info.getBoolean("force_fi_refresh", false)) {
            System.err.println("FI refresh is forced")
            return true
        }

        if (info.getBoolean("no_fi_refresh", false)) return false

        val lastCheckDate =
            min(info.getLong("last_fi_refresh", 0), System.currentTimeMillis())
        val nextCheckDate = lastCheckDate + (24 * 60 * 60 * 1000)
        return System.currentTimeMillis() > nextCheckDate
    }

    fun getAppID(defaultVal: String?): String? {
        return info.getString("app_id", defaultVal)
    }

    fun getAppVersion(defaultVal: String?): String? {
        return info.getString("app_ver", defaultVal)
    }

    /**
     * Defaults to true, so the FI tag is assumed until setUsesFITag(false) is stored.
     */
    fun usesFITag(): Boolean {
        return info.getBoolean("uses_fi_tag", true)
    }

    fun setUsesFITag(usesFITag: Boolean) {
        info.put("uses_fi_tag", usesFITag)
    }

    /**
     * Call this after a successful profile refresh: it records the time that needsFIProfileCheck
     * measures from, clears the force flag and then calls syncItem().
     */
    fun setUpdatedProfile() {
        info.put("last_fi_refresh", System.currentTimeMillis())
        info.remove("force_fi_refresh")
        syncItem()
    }

    /**
     * Sets the force flag, which makes needsFIProfileCheck return true, and removes
     * "dt_prof_updated" so getDateUpdated reads 0 until a new date is set.
     */
    fun setProfileUpdateNeeded() {
        info.put("force_fi_refresh", true)
        info.remove("dt_prof_updated")
    }

    /**
     * Compares this service with a raw table. The other side's ID is read from "tik_fi_id",
     * falling back to "id". When both IDs exist they alone decide; otherwise this serviceId is
     * compared with the table's "type:fi_org:fi_id" text, built with "" for each missing part.
     */
    fun isSameAs(otherSvc: StreamTable?): Boolean {
        if (otherSvc == null) return false
        val myTIKID = getTIKServiceID()
        val otherTIKID =
            otherSvc.getStr(ITEM_KEY_FI_TIK_ID, otherSvc.getStr(ITEM_KEY_FI_TIK_ID, otherSvc.getStr("id", null)))
        if ((otherTIKID != null) && (myTIKID != null)) {
            return otherTIKID == myTIKID
        } else {
            // fall back on comparing FI-specific information
            val myServiceID = serviceId
            val otherServiceID =
                otherSvc.getStr("type", "") + ":" + otherSvc.getStr("fi_org", "") + ":" +
                        otherSvc.getStr("fi_id", "")
            return myServiceID == otherServiceID
        }
    }

    /**
     * When both sides have a TIK ID, only the IDs are compared. Otherwise the serviceId strings
     * are compared, and a blank serviceId on the other side never matches.
     */
    fun isSameAs(otherSvc: OnlineService?): Boolean {
        if (otherSvc == null) return false

        val otherTIKID = otherSvc.getParameter(ITEM_KEY_FI_TIK_ID, null)
        val myTIKID = getParameter(ITEM_KEY_FI_TIK_ID, null)
        if ((otherTIKID != null) && (myTIKID != null)) {
            return otherTIKID == myTIKID
        } else {
            val otherServiceID = otherSvc.serviceId
            val myServiceID = this.serviceId
            if (otherServiceID.trim().length <= 0) {
                return false
            } else {
                return otherServiceID == myServiceID
            }
        }
    }

    /**
     * Joins type, fi_org and fi_id with colons. For example "ofx", "B" and "7" give "ofx:B:7".
     */
    val serviceId: String
        get() = serviceType + ":" + fIOrg + ":" + fIId

    /**
     * Returns the stored TIK ID, falling back to the "id" entry and then to "".
     */
    fun getTIKServiceID(): String {
        val parameter = getParameter(ITEM_KEY_FI_TIK_ID, info.getString("id", ""))
        return parameter!!
    }

    val lastTransactionID: String?
        get() = getStringField("last_txn_id", null)

    fun setLastTransactionID(txnID: String?) {
        info.put("last_txn_id", txnID)
    }

    /**
     * Returns -1 when no truncation length is stored.
     */
    val maxFITIDLength: Int
        get() = info.getInt(FITID_TRUNCATION_LENGTH, -1)

    /**
     * Payees are owned by the account proxy; this only hands back its list.
     */
    @Synchronized
    fun getPayees(account: OnlineAccountProxy): OnlinePayeeList {
        return account.payees
    }

    /**
     * Reuses the first "olmail" item attached to this service, and creates, attaches and syncs a
     * new list only when none is found. Because the method is synchronized, two threads using the
     * same instance cannot both miss and create a list.
     */
    @Synchronized
    fun getMail(): OnlineMailList {
        for (loopItem in book.getItemsWithType("olmail")) {
            if (loopItem !is OnlineMailList) continue
            if (loopItem.isAttachedToService(this)) return loopItem
        }
        val newList = OnlineMailList(book)
        newList.setAttachedService(this)
        newList.syncItem()
        return newList
    }

    @Synchronized
    fun getPayments(account: OnlineAccountProxy): OnlinePaymentList {
        return account.payments
    }

    /**
     * A null table is ignored. The "id" value is read before the copy so that it can be stored
     * again under ITEM_KEY_FI_TIK_ID. For example, {"id":"x","fi_org":"B"} leaves fi_org=B and
     * tik_fi_id=x.
     */
    fun mergeDataTables(table: Map<*, *>?) {
        if (table != null) {
            // the incoming "id" is stored under the TIK FI ID key instead of being copied as-is
            val tikFIID = table.get("id")
            info.putAllFromMap(table, Arrays.asList("id"))
            if (tikFIID != null) info.put(ITEM_KEY_FI_TIK_ID, tikFIID)
        }
    }

    /**
     * Reads the sublist only on the first call and caches it. Each call still wraps the records in
     * new OnlineAccountInfo objects, so changes to the returned list are not stored.
     */
    val availableAccounts: List<OnlineAccountInfo>
        get() {
            val acctList: List<SyncRecord> =
                availAccountList ?: info.getSublist("available_accts")
                    .also { availAccountList = it }
            val olAcctInfo = ArrayList<OnlineAccountInfo>()
            for (acctInfo in acctList) {
                olAcctInfo.add(OnlineAccountInfo(acctInfo))
            }
            return olAcctInfo
        }

    /**
     * Writes both the stored sublist and the memo, so later reads of availableAccounts see the new
     * records without going back to info. A null argument stores an empty list.
     */
    @Synchronized
    fun setAvailableAccounts(newAccts: List<OnlineAccountInfo>?) {
        System.err.println("OnlineService.setAvailableAccounts() {")
        val acctList: MutableList<SyncRecord> = ArrayList<SyncRecord>()
        if (newAccts != null) {
            for (olAcctInfo in newAccts) {
                System.err.println("  Adding acctInfo: <<<" + olAcctInfo.info + ">>>")
                acctList.add(olAcctInfo.info)
            }
        }
        info.put("available_accts", acctList)
        availAccountList = acctList
        System.err.println("}")
    }

    val dateAvailAcctsUpdated: String?
        get() = info.getString("date_avail_accts", null)

    fun setDateAvailAcctsUpdated(newVal: String?) {
        info.put("date_avail_accts", newVal)
    }

    /**
     * True only when the billpay message-set version is above 1 and the FI country is CHE, DEU or
     * ITA. For example, version 2 with "DEU" gives true, and version 1 gives false for any
     * country.
     */
    fun usesBillPayExtendedAcctTo(): Boolean {
        return this.getMsgSetVersion(MESSAGE_TYPE_BILLPAY) > 1
                && countriesWithExtendedAcctToInfo.contains(getFICountry())
    }

    /**
     * Needs the extended billpay rule above and also the country CHE.
     */
    fun usesPTTAcctIDField(): Boolean {
        return this.usesBillPayExtendedAcctTo() && (getFICountry() == "CHE")
    }

    /**
     * Returns the raw text, or "none" when unset, while bootstrapURL parses the same key and gives
     * null.
     */
    val bootstrapURLString: String?
        get() = info.getString("bootstrap_url", "none")

    val bootstrapURL: URL?
        get() = getURLField("bootstrap_url")

    fun setBootstrapURL(bootstrapURL: URL?) {
        info.put("bootstrap_url", bootstrapURL)
    }

    val serviceType: String?
        get() = getStringField("type", "")

    val fIName: String?
        get() = getStringField("fi_name", "")

    fun setFIName(name: String?) {
        setParameter("fi_name", name)
    }

    /**
     * The key is "mail_sync_token::" plus the account key. A null account uses an empty suffix,
     * which acts as one token for the whole service.
     */
    fun getMailListSyncToken(account: OnlineAccountProxy?): String? {
        val tokenKey = if (account == null) "" else account.accountKey
        return info.getString("mail_sync_token::$tokenKey", null)
    }

    fun setMailListSyncToken(
        account: OnlineAccountProxy?,
        syncToken: String?
    ) {
        val tokenKey = if (account == null) "" else account.accountKey
        info.put(
            "mail_sync_token::$tokenKey",
            syncToken
        )
    }

    /**
     * Uses the same key scheme as the mail token, with the "payee_sync_token::" prefix.
     */
    fun getPayeeListSyncToken(account: OnlineAccountProxy?): String? {
        val tokenKey = if (account == null) "" else account.accountKey
        return info.getString("payee_sync_token::$tokenKey", null)
    }

    fun setPayeeListSyncToken(account: OnlineAccountProxy?, token: String?) {
        val tokenKey = if (account == null) "" else account.accountKey
        info.put("payee_sync_token::$tokenKey", token)
    }

    /**
     * Uses the same key scheme, with the "payment_sync_token::" prefix.
     */
    fun getPaymentListSyncToken(account: OnlineAccountProxy?): String? {
        val tokenKey = if (account == null) "" else account.accountKey
        return info.getString("payment_sync_token::$tokenKey", null)
    }

    fun setPaymentListSyncToken(
        account: OnlineAccountProxy?,
        token: String?
    ) {
        val tokenKey = if (account == null) "" else account.accountKey
        info.put("payment_sync_token::$tokenKey", token)
    }

    /**
     * Prefers "new_fi_id" and falls back to the current fi_id, then to "".
     */
    val updatedFIId: String?
        get() = info.getString("new_fi_id", info.getString("fi_id", ""))

    val fIId: String?
        get() = info.getString("fi_id", "")

    fun setFIId(newFIID: String?) {
        info.put("fi_id", newFIID)
    }

    /**
     * Prefers "new_fi_org" and falls back to the current fi_org, then to "".
     */
    val updatedFIOrg: String?
        get() = info.getString("new_fi_org", info.getString("fi_org", ""))

    val fIOrg: String?
        get() = info.getString("fi_org", "")

    fun setFIOrg(newFIOrg: String?) {
        info.put("fi_org", newFIOrg)
    }

    /**
     * Tries the per-account key first, then the realm-wide key, then "". For realm "DEFAULT" and
     * account key "A1", the keys are "so_user_id_DEFAULT::A1" and then "so_user_id_DEFAULT".
     */
    fun getUserId(realm: String, account: OnlineAccountProxy?): String? {
        val key = "so_user_id_$realm"
        val keyWithContext = if (account == null) key else "$key::" + account.accountKey
        return info
            .getString(keyWithContext, info.getString(key, ""))
    }

    /**
     * Writes both keys, so the realm-wide value always holds the last user ID that was set,
     * whichever account it came from.
     */
    fun setUserId(realm: String, account: OnlineAccountProxy?, userId: String?) {
        val key = "so_user_id_$realm"
        val keyWithContext = if (account == null) key else "$key::" + account.accountKey
        info.put(key, userId)
        info.put(keyWithContext, userId)
    }

    /**
     * Defaults to 4 for a realm that has no stored value.
     */
    fun getMinPasswdLength(realm: String): Int {
        return info.getInt("so_minpasslen_$realm", 4)
    }

    fun setMinPasswdLength(realm: String, `val`: Int) {
        info.put("so_minpasslen_$realm", `val`)
    }

    /**
     * Defaults to 8 for a realm that has no stored value.
     */
    fun getMaxPasswdLength(realm: String): Int {
        return info.getInt("so_maxpasslen_$realm", 8)
    }

    fun setMaxPasswdLength(realm: String, `val`: Int) {
        info.put("so_maxpasslen_$realm", `val`)
    }

    fun getPasswdCharType(realm: String): String? {
        return info.getString("so_passchartype_$realm", "ALPHAONLY")
    }

    fun setPasswdCharType(realm: String, `val`: String?) {
        info.put("so_passchartype_$realm", `val`)
    }

    fun getPasswdCaseSensitive(realm: String): Boolean {
        return info.getBoolean("so_passwd_case_sensitive_$realm", true)
    }

    fun setPasswdCaseSensitive(realm: String, `val`: Boolean) {
        info.put("so_passwd_case_sensitive_$realm", `val`)
    }

    fun getPasswdCanHaveSpecialChars(realm: String): Boolean {
        return info.getBoolean("so_passwd_special_chars_$realm", false)
    }

    fun setPasswdCanHaveSpecialChars(
        realm: String,
        `val`: Boolean
    ) {
        info.put("so_passwd_special_chars_$realm", `val`)
    }

    fun getPasswdCanHaveSpaces(realm: String): Boolean {
        return info.getBoolean("so_passwd_spaces_$realm", false)
    }

    fun setPasswdCanHaveSpaces(realm: String, `val`: Boolean) {
        info.put("so_passwd_spaces_$realm", `val`)
    }

    fun getUserCanChangePIN(realm: String): Boolean {
        return info.getBoolean("so_can_change_pin_$realm", true)
    }

    fun setUserCanChangePIN(realm: String, `val`: Boolean) {
        info.put("so_can_change_pin_$realm", `val`)
    }

    /**
     * The "so_must_chg_pin_override" flag forces true for every realm, ahead of the per-realm
     * setting.
     */
    fun getMustChngPINFirst(realm: String): Boolean {
        if (info.getBoolean("so_must_chg_pin_override", false)) {
            return true
        }
        return info.getBoolean("so_must_chg_pin_first_$realm", false)
    }

    fun setMustChngPINFirst(realm: String, `val`: Boolean) {
        info.put("so_must_chg_pin_first_$realm", `val`)
    }

    /**
     * Defaults to "FIXED", which is the value of PASSWD_TYPE_FIXED.
     */
    fun getPasswdType(realm: String): String? {
        return info.getString("so_passwd_type_$realm", "FIXED")
    }

    fun setPasswdType(realm: String, `val`: String?) {
        info.put("so_passwd_type_$realm", `val`)
    }

    fun getClientIDRequired(realm: String): Boolean {
        return info.getBoolean("so_client_uid_req_$realm", false)
    }

    fun setClientIDRequired(realm: String, `val`: Boolean) {
        info.put("so_client_uid_req_$realm", `val`)
    }

    fun getFIAddress1(): String? {
        return info.getString("fi_addr1", "")
    }

    fun setFIAddress1(addr1: String?) {
        info.put("fi_addr1", addr1)
    }

    fun getFIAddress2(): String? {
        return info.getString("fi_addr2", "")
    }

    fun setFIAddress2(addr2: String?) {
        info.put("fi_addr2", addr2)
    }

    fun getFIAddress3(): String? {
        return info.getString("fi_addr3", "")
    }

    fun setFIAddress3(addr3: String?) {
        info.put("fi_addr3", addr3)
    }

    fun getFICity(): String? {
        return info.getString("fi_city", "")
    }

    fun setFICity(city: String?) {
        info.put("fi_city", city)
    }

    fun getFIState(): String? {
        return info.getString("fi_state", "")
    }

    fun setFIState(state: String?) {
        info.put("fi_state", state)
    }

    fun getFIZip(): String? {
        return info.getString("fi_zip", "")
    }

    fun setFIZip(zip: String?) {
        info.put("fi_zip", zip)
    }

    fun getFICountry(): String? {
        return info.getString("fi_country", "")
    }

    fun setFICountry(country: String?) {
        info.put("fi_country", country)
    }

    val fIUrl: String?
        get() = info.getString("fi_url", "")

    fun setFIUrl(url: String?) {
        info.put("fi_url", url)
    }

    /**
     * Defaults to true when the key is absent.
     */
    fun getFIUrlIsRedirect(): Boolean {
        return info.getBoolean("fi_url_is_redirect", true)
    }

    fun setFIUrlIsRedirect(newVal: Boolean) {
        info.put("fi_url_is_redirect", newVal)
    }

    val custServicePhone: String?
        get() = info.getString("fi_cust_svc_phone", "")

    fun setCustServicePhone(newVal: String?) {
        info.put("fi_cust_svc_phone", newVal)
    }

    val techServicePhone: String?
        get() = info.getString("fi_tech_svc_phone", "")

    fun setTechServicePhone(newVal: String?) {
        info.put("fi_tech_svc_phone", newVal)
    }

    val fIEmail: String?
        get() = info.getString("fi_email", "")

    fun setFIEmail(newVal: String?) {
        info.put("fi_email", newVal)
    }

    /**
     * Has no body, so calling it does nothing.
     */
    fun notifyModified() {
    }

    /**
     * Collects the distinct values, not the keys, of every "realm_" entry and sorts them. For
     * example, realm_banking=R1, realm_billpay=R1 and realm_creditcard=R2 give [R1, R2].
     */
    @get:Synchronized
    val realms: List<String>
        get() {
            val realms: MutableList<String> = ArrayList()
            for (key in info.keys) {
                if (key!!.startsWith("realm_")) {
                    val realm: String? = info.getString(key, null)
                    if ((realm != null) && !realms.contains(realm)) realms.add(realm)
                }
            }
            Collections.sort(realms)
            return realms
        }

    fun getDateUpdated(): Long {
        return info.getLong("dt_prof_updated", 0L)
    }

    fun setDateUpdated(dateUpdated: Long) {
        info.put("dt_prof_updated", dateUpdated)
    }

    val alwaysSendDateRange: Boolean
        get() = info.getBoolean("always_send_date_range", false)

    /**
     * For Plaid, only banking, credit card and investment are supported, whatever is stored. For
     * other protocols, a stored version above 0 means support, and any exception while reading the
     * version counts as no support.
     */
    fun supportsMsgSet(messageType: Int): Boolean {
        if (this.getProtocol() == Protocol.PLAID) {
            return (messageType == MESSAGE_TYPE_BANKING) || (messageType == MESSAGE_TYPE_CREDITCARD) || (messageType == MESSAGE_TYPE_INVESTMENT)
        }
        try {
            return (this.getMsgSetVersion(messageType) > 0)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Reads a text field with the given default.
     */
    private fun getStringField(fieldName: String, defaultValue: String?): String? {
        return info.getString(fieldName, defaultValue)
    }

    /**
     * A missing key returns null through the elvis return, without any logging. Text that cannot
     * be parsed is printed along with its stack trace, and then null is returned.
     */
    private fun getURLField(fieldName: String): URL? {
        try {
            return URL(info.getString(fieldName, null) ?: return null)
        } catch (e: Exception) {
            System.err.println("Error parsing URL " + info.getString(fieldName, null))
            e.printStackTrace(System.err)
            return null
        }
    }

    /**
     * Maps a message type to its key suffix. Unmapped types, such as MESSAGE_TYPE_SIGNON, all map
     * to "default" and so share keys like "version_default".
     */
    private fun getMsgSetTag(messageType: Int): String {
        when (messageType) {
            MESSAGE_TYPE_BANKING -> return "banking"
            MESSAGE_TYPE_BILLPAY -> return "billpay"
            MESSAGE_TYPE_BILLDIR -> return "billdir"
            MESSAGE_TYPE_CREDITCARD -> return "creditcard"
            MESSAGE_TYPE_EMAIL -> return "email"
            MESSAGE_TYPE_INTERBANKXFR -> return "interbankxfr"
            MESSAGE_TYPE_INVESTMENT -> return "investment"
            MESSAGE_TYPE_PROF -> return "fiprofile"
            MESSAGE_TYPE_SIGNUP -> return "signup"
            MESSAGE_TYPE_SECLIST -> return "seclist"
            MESSAGE_TYPE_WIREXFR -> return "wirexfr"
            else -> return "default"
        }
    }

    /**
     * Returns 0 when unset, which supportsMsgSet treats as not supported.
     */
    fun getMsgSetVersion(messageType: Int): Int {
        return info.getInt("version_" + this.getMsgSetTag(messageType), 0)
    }

    fun getMsgSetURL(messageType: Int): URL? {
        return getURLField("ofxurl_" + this.getMsgSetTag(messageType))
    }

    /**
     * Defaults to "NONE" when no security value is stored.
     */
    fun getMsgSetSecurity(messageType: Int): String? {
        return info.getString("security_" + this.getMsgSetTag(messageType), "NONE")
    }

    /**
     * Defaults to true when the key is absent.
     */
    fun getMsgSetTransportSecure(messageType: Int): Boolean {
        return info.getBoolean("securetransport_" + this.getMsgSetTag(messageType), true)
    }

    /**
     * The values written here are what realms collects and what resetRealmInfo removes.
     */
    fun getMsgSetSignonRealm(messageType: Int): String? {
        return info.getString("realm_" + this.getMsgSetTag(messageType), "DEFAULT")
    }

    fun getMsgSetLanguage(messageType: Int): String? {
        return info.getString("language_" + this.getMsgSetTag(messageType), "ENG")
    }

    fun getMsgSetSyncMode(messageType: Int): String? {
        return info.getString("syncmode_" + this.getMsgSetTag(messageType), "LITE")
    }

    fun getMsgSetRspnsFileErrors(messageType: Int): Boolean {
        return info.getBoolean("rspnsfileerrors_" + this.getMsgSetTag(messageType), false)
    }

    /**
     * Copies the keys into a new list first, so that removing entries does not change the key set
     * while the loop walks through it.
     */
    fun resetRealmInfo() {
        val removeKeys: MutableList<String?> =
            ArrayList(info.keys)
        for (key in removeKeys) {
            if (key!!.startsWith("realm_")) {
                info.remove(key)
            }
        }
    }

    fun setMsgSetVersion(messageType: Int, newVal: Int) {
        info.put("version_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetURL(messageType: Int, newVal: URL?) {
        info.put("ofxurl_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetSecurity(messageType: Int, newVal: String?) {
        info.put("security_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetTransportSecure(messageType: Int, newVal: Boolean) {
        info.put("securetransport_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetSignonRealm(messageType: Int, newVal: String?) {
        info.put("realm_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetLanguage(messageType: Int, newVal: String?) {
        info.put("language_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetSyncMode(messageType: Int, newVal: String?) {
        info.put("syncmode_" + this.getMsgSetTag(messageType), newVal)
    }

    fun setMsgSetRspnsFileErrors(messageType: Int, newVal: Boolean) {
        info.put("rspnsfileerrors_" + this.getMsgSetTag(messageType), newVal)
    }

    val signupViaClient: Boolean
        get() = info.getBoolean("signup_via_client", false)

    fun setSignupViaClient(newVal: Boolean) {
        info.put("signup_via_client", newVal)
    }

    val signupViaWeb: Boolean
        get() = info.getBoolean("signup_via_web", false)

    fun setSignupViaWeb(newVal: Boolean) {
        info.put("signup_via_web", newVal)
    }

    val signupViaOther: Boolean
        get() = info.getBoolean("signup_via_other", false)

    fun setSignupViaOther(newVal: Boolean) {
        info.put("signup_via_other", newVal)
    }

    val signupViaOtherMsg: String?
        get() = info.getString("signup_via_other_msg", "")

    fun setSignupViaOtherMsg(msg: String?) {
        info.put("signup_via_other_msg", msg)
    }

    val signupCanPreauth: Boolean
        get() = info.getBoolean("signup_can_preauth", false)

    fun setSignupCanPreauth(newVal: Boolean) {
        info.put("signup_can_preauth", newVal)
    }

    val signupClientAcctNumReq: Boolean
        get() = info.getBoolean("signup_client_acct_num_req", true)

    fun setSignupClientAcctNumReq(newVal: Boolean) {
        info.put("signup_client_acct_num_req", newVal)
    }

    val signupViaWebUrl: String?
        get() = info.getString("signup_via_web_url", "")

    fun setSignupViaWebUrl(url: String?) {
        info.put("signup_via_web_url", url)
    }

    val signupCanChgUserInfo: Boolean
        get() = info.getBoolean("signup_can_chg_user_info", false)

    fun setSignupCanChgUserInfo(newVal: Boolean) {
        info.put("signup_can_chg_user_info", newVal)
    }

    val signupAcctsAvail: Boolean
        get() = info.getBoolean("signup_accts_avail", false)

    fun setSignupAcctsAvail(newVal: Boolean) {
        info.put("signup_accts_avail", newVal)
    }

    val signupCanActivateAcct: Boolean
        get() = info.getBoolean("signup_can_activate_acct", false)

    fun setSignupCanActivateAcct(newVal: Boolean) {
        info.put("signup_can_activate_acct", newVal)
    }

    /**
     * Stores the array as a list, which getInvalidAcctTypes reads back with getStringList.
     */
    fun setInvalidAcctTypes(vals: Array<String>) {
        info.put("bank_invalid_acct_types", Arrays.asList(*vals))
    }

    fun getInvalidAcctTypes(): List<String> {
        return info.getStringList("bank_invalid_acct_types")
    }

    val bankClosingAvail: Boolean
        get() = info.getBoolean("bank_closing_avail", false)

    fun setBankClosingAvail(newVal: Boolean) {
        info.put("bank_closing_avail", newVal)
    }

    fun setBankXfrProcessingDaysOff(vals: Array<String>) {
        info.put("bank_xfr_proc_days_off", Arrays.asList(*vals))
    }

    fun getBankXfrProcessingDaysOff(): List<String> {
        return info.getStringList("bank_xfr_proc_days_off")
    }

    /**
     * Returns "???" when no end time is stored.
     */
    fun getBankXfrProcessingEndTime(): String? {
        return info.getString("bank_xfr_proc_end_time", "???")
    }

    fun setBankXfrProcessingEndTime(newVal: String?) {
        info.put("bank_xfr_proc_end_time", newVal)
    }

    val bankXfrCanScheduleTransfers: Boolean
        get() = info.getBoolean("bank_xfr_can_sched_xfrs", false)

    fun setBankXfrCanScheduleTransfers(newVal: Boolean) {
        info.put("bank_xfr_can_sched_xfrs", newVal)
    }

    fun getBankXfrCanScheduleRecurring(): Boolean {
        return info.getBoolean("bank_xfr_can_sched_recurring", false)
    }

    fun setBankXfrCanScheduleRecurring(newVal: Boolean) {
        info.put("bank_xfr_can_sched_recurring", newVal)
    }

    fun getBankXfrCanModifyTransfers(): Boolean {
        return info.getBoolean("bank_xfr_can_mod_xfrs", false)
    }

    fun setBankXfrCanModifyTransfers(newVal: Boolean) {
        info.put("bank_xfr_can_mod_xfrs", newVal)
    }

    fun getBankXfrCanModifyModels(): Boolean {
        return info.getBoolean("bank_xfr_can_mod_models", false)
    }

    fun setBankXfrCanModifyModels(newVal: Boolean) {
        info.put("bank_xfr_can_mod_models", newVal)
    }

    /**
     * Returns 0 when no window is stored.
     */
    val bankXfrModelWindow: Int
        get() = info.getInt("bank_xfr_model_window", 0)

    fun setBankXfrModelWindow(days: Int) {
        info.put("bank_xfr_model_window", days)
    }

    fun getBankXfrDaysWithdrawn(): Int {
        return info.getInt("bank_xfr_days_withdrawn", 0)
    }

    fun setBankXfrDaysWithdrawn(days: Int) {
        info.put("bank_xfr_days_withdrawn", days)
    }

    val bankXfrDefaultDaysToPay: Int
        get() = info.getInt("bank_xfr_default_days_to_pay", 0)

    fun setBankXfrDefaultDaysToPay(days: Int) {
        info.put("bank_xfr_default_days_to_pay", days)
    }

    val bankXfrNeedsTAN: Boolean
        get() = info.getBoolean("bank_xfr_needs_tan", false)

    fun setBankXfrNeedsTAN(newVal: Boolean) {
        info.put("bank_xfr_needs_tan", newVal)
    }

    val bankXfrSupportsDTAvail: Boolean
        get() = info.getBoolean("bank_xfr_supports_dt_avail", false)

    fun setBankXfrSupportsDTAvail(newVal: Boolean) {
        info.put("bank_xfr_supports_dt_avail", newVal)
    }

    fun setStopChkProcessingDaysOff(vals: Array<String>) {
        info.put(
            "bank_stop_chk_proc_days_off",
            Arrays.asList(*vals)
        )
    }

    fun getStopChkProcessingDaysOff(): List<String> {
        return info.getStringList("bank_stop_chk_proc_days_off")
    }

    /**
     * Returns "???" when no end time is stored.
     */
    fun getStopChkProcessingEndTime(): String? {
        return info.getString("bank_stop_chk_proc_end_time", "???")
    }

    fun setStopChkProcessingEndTime(newVal: String?) {
        info.put("bank_stop_chk_proc_end_time", newVal)
    }

    fun getStopChkCanUseRange(): Boolean {
        return info.getBoolean("bank_stop_chk_can_use_range", false)
    }

    fun setStopChkCanUseRange(newVal: Boolean) {
        info.put("bank_stop_chk_can_use_range", newVal)
    }

    fun getStopChkCanUseDescription(): Boolean {
        return info.getBoolean("bank_stop_chk_can_use_desc", false)
    }

    fun setStopChkCanUseDescription(newVal: Boolean) {
        info.put("bank_stop_chk_can_use_desc", newVal)
    }

    fun getStopChkFee(): String? {
        return info.getString("bank_stop_chk_fee", "")
    }

    fun setStopChkFee(feeStr: String?) {
        info.put("bank_stop_chk_fee", feeStr)
    }

    val bankCanEmail: Boolean
        get() = info.getBoolean("bank_email_enabled", false)

    fun setBankCanEmail(newVal: Boolean) {
        info.put("bank_email_enabled", newVal)
    }

    val bankCanNotify: Boolean
        get() = info.getBoolean("bank_email_can_notify", false)

    fun setBankCanNotify(newVal: Boolean) {
        info.put("bank_email_can_notify", newVal)
    }

    val invstBrokerID: String?
        get() = info.getString("invst_dflt_broker_id", "")

    fun setInvstBrokerID(brokerID: String?) {
        info.put("invst_dflt_broker_id", brokerID)
    }

    fun getInvstCanDownloadTxns(): Boolean {
        return info.getBoolean("invst_can_dld_txns", false)
    }

    fun setInvstCanDownloadTxns(newVal: Boolean) {
        info.put("invst_can_dld_txns", newVal)
    }

    val invstCanEmail: Boolean
        get() = info.getBoolean("invst_can_email", false)

    fun setInvstCanEmail(newVal: Boolean) {
        info.put("invst_can_email", newVal)
    }

    val invstCanDownloadOOs: Boolean
        get() = info.getBoolean("invst_can_dld_oos", false)

    fun setInvstCanDownloadOOs(newVal: Boolean) {
        info.put("invst_can_dld_oos", newVal)
    }

    val invstCanDownloadPositions: Boolean
        get() = info.getBoolean("invst_can_dld_pos", false)

    fun setInvstCanDownloadPositions(newVal: Boolean) {
        info.put("invst_can_dld_pos", newVal)
    }

    fun getInvstCanDownloadBalances(): Boolean {
        return info.getBoolean("invst_can_dld_bal", false)
    }

    fun setInvstCanDownloadBalances(newVal: Boolean) {
        info.put("invst_can_dld_bal", newVal)
    }

    val secListCanDownloadSecurities: Boolean
        get() = info.getBoolean("invst_can_dld_sec", false)

    fun setSecListCanDownloadSecurities(newVal: Boolean) {
        info.put("invst_can_dld_sec", newVal)
    }

    val billPayDaysWithdrawn: Int
        get() = info.getInt("bp_dayswith", 0)

    fun setBillPayDaysWithdrawn(newVal: Int) {
        info.put("bp_dayswith", newVal)
    }

    val billPayDefaultDaysToPay: Int
        get() = info.getInt("bp_default_days_to_pay", 0)

    fun setBillPayDefaultDaysToPay(newVal: Int) {
        info.put("bp_default_days_to_pay", newVal)
    }

    val billPayXfrDaysWith: Int
        get() = info.getInt("bp_xferdayswith", 0)

    fun setBillPayXfrDaysWith(newVal: Int) {
        info.put("bp_xferdayswith", newVal)
    }

    fun getBillPayXfrDefaultDaysToPay(): Int {
        return info.getInt("bp_xfer_default_days_to_pay", 0)
    }

    fun setBillPayXfrDefaultDaysToPay(newVal: Int) {
        info.put("bp_xfer_default_days_to_pay", newVal)
    }

    /**
     * Stored as a list and read back through billPayProcessingDaysOff.
     */
    fun setBillPayProcessingDaysOff(vals: Array<String>) {
        info.put("bp_proc_days_off", Arrays.asList(*vals))
    }

    val billPayProcessingDaysOff: List<String>
        get() = info.getStringList("bp_proc_days_off")

    val billPayProcessingEndTime: String?
        get() = info.getString("bp_proc_end_time", "???")

    fun setBillPayProcessingEndTime(newVal: String?) {
        info.put("bp_proc_end_time", newVal)
    }

    fun setBillPayModelWindow(newVal: Int) {
        info.put("bp_model_window", newVal)
    }

    /**
     * Despite the set prefix, this reads "bp_model_window" and returns 0 when it is unset.
     */
    fun setBillPayModelWindow(): Int {
        return info.getInt("bp_model_window", 0)
    }

    fun getBillPayPostProcessingWindow(): Int {
        return info.getInt("bp_post_proc_window", 0)
    }

    fun setBillPayPostProcessingWindow(newVal: Int) {
        info.put("bp_post_proc_window", newVal)
    }

    fun getBillPaySupportsStatusModRs(): Boolean {
        return info.getBoolean("bp_supports_status_mod_rs", false)
    }

    fun setBillPaySupportsStatusModRs(newVal: Boolean) {
        info.put("bp_supports_status_mod_rs", newVal)
    }

    fun getBillPaySupportsPmtByAddr(): Boolean {
        return info.getBoolean("bp_supports_pmt_by_addr", false)
    }

    fun setBillPaySupportsPmtByAddr(newVal: Boolean) {
        info.put("bp_supports_pmt_by_addr", newVal)
    }

    fun getBillPaySupportsPmtByXfr(): Boolean {
        return info.getBoolean("bp_supports_pmt_by_xfr", false)
    }

    fun setBillPaySupportsPmtByXfr(newVal: Boolean) {
        info.put("bp_supports_pmt_by_xfr", newVal)
    }

    fun getBillPaySupportsPmtByPayeeId(): Boolean {
        return info.getBoolean("bp_supports_pmt_by_payeeid", false)
    }

    fun setBillPaySupportsPmtByPayeeId(newVal: Boolean) {
        info.put("bp_supports_pmt_by_payeeid", newVal)
    }

    fun getBillPayCanAddPayee(): Boolean {
        return info.getBoolean("bp_can_add_payee", false)
    }

    fun setBillPayCanAddPayee(newVal: Boolean) {
        info.put("bp_can_add_payee", newVal)
    }

    fun getBillPayHasExtendedPmt(): Boolean {
        return info.getBoolean("bp_has_extended_pmt", false)
    }

    fun setBillPayHasExtendedPmt(newVal: Boolean) {
        info.put("bp_has_extended_pmt", newVal)
    }

    fun getBillPayCanModPayments(): Boolean {
        return info.getBoolean("bp_can_mod_pmts", false)
    }

    fun setBillPayCanModPayments(newVal: Boolean) {
        info.put("bp_can_mod_pmts", newVal)
    }

    fun setBillPayCanModModels(newVal: Boolean) {
        info.put("bp_can_mod_models", newVal)
    }

    /**
     * Despite the set prefix, this reads "bp_can_mod_models" and returns false when it is unset.
     */
    fun setBillPayCanModModels(): Boolean {
        return info.getBoolean("bp_can_mod_models", false)
    }

    fun getBillPaySupportsDifftFirstPmt(): Boolean {
        return info.getBoolean("bp_difft_first_pmt", false)
    }

    fun setBillPaySupportsDifftFirstPmt(newVal: Boolean) {
        info.put("bp_difft_first_pmt", newVal)
    }

    fun getBillPaySupportsDifftLastPmt(): Boolean {
        return info.getBoolean("bp_difft_last_pmt", false)
    }

    fun setBillPaySupportsDifftLastPmt(newVal: Boolean) {
        info.put("bp_difft_last_pmt", newVal)
    }

    fun getBillPayNeedsTANPayment(): Boolean {
        return info.getBoolean("bp_need_tan_pmt", false)
    }

    fun setBillPayNeedsTANPayment(newVal: Boolean) {
        info.put("bp_need_tan_pmt", newVal)
    }

    fun getBillPayNeedsTANPayee(): Boolean {
        return info.getBoolean("bp_need_tan_payee", false)
    }

    fun setBillPayNeedsTANPayee(newVal: Boolean) {
        info.put("bp_need_tan_payee", newVal)
    }

    val billPaySupportsDtAvail: Boolean
        get() = info.getBoolean("bp_supports_dt_avail", false)

    fun setBillPaySupportsDtAvail(newVal: Boolean) {
        info.put("bp_supports_dt_avail", newVal)
    }

    val creditCardClosingAvail: Boolean
        get() = info.getBoolean("cc_closing_avail", false)

    fun setCreditCardClosingAvail(newVal: Boolean) {
        info.put("cc_closing_avail", newVal)
    }

    val emailSupportsGeneric: Boolean
        get() = info.getBoolean("email_mail_supported", false)

    fun setEmailSupportsGeneric(newVal: Boolean) {
        info.put("email_mail_supported", newVal)
    }

    fun getEmailSupportsGetMime(): Boolean {
        return info.getBoolean("email_supports_get_mime", false)
    }

    fun setEmailSupportsGetMime(newVal: Boolean) {
        info.put("email_supports_get_mime", newVal)
    }

    /**
     * Returns the institution name stored under "fi_name".
     */
    override fun toString(): String {
        return fIName!!
    }

    /**
     * Prints the name and the whole info table to standard error.
     */
    fun dumpInfo() {
        System.err.println(this.toString() + " : " + info)
    }

    val useClientSpecificUIDS: Boolean
        get() = info.getBoolean("uses_per_account_clientid", false)

    fun useTerribleTLSV1Hack(): Boolean {
        return info.getBoolean("use_terrible_tlsv1_hack", false)
    }

    fun getIgnoreTxnsBeforeLastUpdate(): Boolean {
        return info.getBoolean("ignore_txns_before_start_date", false)
    }

    /**
     * Requires an online ID for this service's TIK ID. Under OFX, a bank account needs banking,
     * while credit card and investment accounts need their own message set or banking. Under
     * Plaid, any account with an ID qualifies. OTHER and any other account types give false.
     */
    fun canDownloadTransactionsForAccount(account: Account?): Boolean {
        if (account == null) return false

        val accountID = account.getOnlineIDForServiceID(this.getTIKServiceID())
        if (StringUtils.isBlank(accountID)) return false

        if (this.getProtocol() == Protocol.OFX) {
            val accountType = account.accountType
            when (accountType) {
                Account.AccountType.BANK -> return (this.supportsMsgSet(MESSAGE_TYPE_BANKING))
                Account.AccountType.CREDIT_CARD -> return (this.supportsMsgSet(MESSAGE_TYPE_CREDITCARD) || this.supportsMsgSet(
                    MESSAGE_TYPE_BANKING
                ))

                Account.AccountType.INVESTMENT -> return (this.supportsMsgSet(MESSAGE_TYPE_INVESTMENT) || this.supportsMsgSet(
                    MESSAGE_TYPE_BANKING
                ))

                else -> {}
            }
        } else if (this.getProtocol() == Protocol.PLAID) {
            return true
        }

        return false
    }

    /**
     * A TIK ID equal to PLAID_SERVICE_ID makes this Plaid whatever "protocol" says. Otherwise the
     * stored protocol is parsed, and it defaults to "ofx".
     */
    fun getProtocol(): Protocol {
        if (PLAID_SERVICE_ID == this.getTIKServiceID()) {
            return Protocol.PLAID
        }
        return Protocol.serviceTypeForString(info.getStr("protocol", "ofx"))
    }

    /**
     * OTHER is never written, so the protocol stored earlier is kept.
     */
    fun setServiceType(serviceType: Protocol) {
        if (serviceType != Protocol.OTHER) setParameter("protocol", serviceType.stringValue())
    }

    /**
     * Uses the same test as the first branch of getProtocol.
     */
    val isPelnoviaPlusService: Boolean
        get() = PLAID_SERVICE_ID == this.getTIKServiceID()


    enum class Protocol {
        PLAID,
        OFX,
        OTHER;

        companion object {
            /**
             * Blank text gives OFX, and the match ignores case. For example "PLAID" gives PLAID,
             * and "csv" gives OTHER.
             */
            fun serviceTypeForString(serviceTypeStr: String?): Protocol {
                if (StringUtils.isBlank(serviceTypeStr)) {
                    return OFX
                }
                return if (serviceTypeStr.equals("plaid", ignoreCase = true)) {
                    PLAID
                } else if (serviceTypeStr.equals("ofx", ignoreCase = true)) {
                    OFX
                } else {
                    OTHER
                }
            }
        }

        // Orders the values as PLAID, then OFX, then OTHER. For example, PLAID.compareToX(OFX) is
        // -1 and OTHER.compareToX(OFX) is 1.
        fun compareToX(otherProtocol: Protocol): Int {
            if (this == otherProtocol) {
                return 0
            } else if (this == PLAID) {
                return -1
            } else if (otherProtocol == PLAID) {
                return 1
            } else if (this == OFX) {
                return -1
            } else if (otherProtocol == OFX) {
                return 1
            }
            return 0
        }

        // Returns the lowercase text that serviceTypeForString parses back to the same value.
        fun stringValue(): String {
            when (this) {
                OFX -> return "ofx"
                PLAID -> return "plaid"
                else -> return "other"
            }
        }
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE: String = "olsvc"

        const val ITEM_KEY_FI_TIK_ID: String = "tik_fi_id"

        const val DEFAULT_OFX_VERSION: String = "102"

        /**
         * Country codes checked by usesBillPayExtendedAcctTo.
         */
        protected val countriesWithExtendedAcctToInfo: List<String> = listOf(
            "CHE",
            "DEU",
            "ITA"
        )

        const val DEFAULT_REQ_REALM: String = "default"

        /**
         * Message-type codes passed to getMsgSetTag to choose each message set's key suffix.
         */
        const val MESSAGE_TYPE_PROF: Int = 1
        const val MESSAGE_TYPE_SIGNON: Int = 2
        const val MESSAGE_TYPE_SIGNUP: Int = 3
        const val MESSAGE_TYPE_BANKING: Int = 4
        const val MESSAGE_TYPE_CREDITCARD: Int = 5
        const val MESSAGE_TYPE_INVESTMENT: Int = 6
        const val MESSAGE_TYPE_INTERBANKXFR: Int = 7
        const val MESSAGE_TYPE_WIREXFR: Int = 8
        const val MESSAGE_TYPE_BILLPAY: Int = 9
        const val MESSAGE_TYPE_EMAIL: Int = 10
        const val MESSAGE_TYPE_SECLIST: Int = 11
        const val MESSAGE_TYPE_BILLDIR: Int = 12

        const val PASSWD_TYPE_ONETIME: String = "ONETIME"
        const val PASSWD_TYPE_HWTOKEN: String = "HWTOKEN"
        const val PASSWD_TYPE_FIXED: String = "FIXED"

        const val ACCT_TYPE_CHECKING: String = "CHECKING"
        const val ACCT_TYPE_SAVINGS: String = "SAVINGS"
        const val ACCT_TYPE_MONEY_MKT: String = "MONEYMRKT"
        const val ACCT_TYPE_LINE_OF_CREDIT: String = "CREDITLINE"
        const val ACCT_TYPE_CREDIT_CARD: String = "CREDITCARD"
        const val ACCT_TYPE_INVESTMENT: String = "INVESTMENT"

        /**
         * Key read by maxFITIDLength.
         */
        private const val FITID_TRUNCATION_LENGTH = "fitid_truncation_length"

        /** TIK ID of the Pelnovia+ (Plaid) service. */
        const val PLAID_SERVICE_ID: String = "md:plaid"
    }
}
