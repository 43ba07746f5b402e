package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.DateUtil
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

class Account(book: AccountBook) : PelnoviaSyncableItem(book) {
    enum class AccountType(private val accountTypeCode: Int, private val accountTypeChar: Char) {
        ROOT(0, 'r'),
        BANK(1000, 'b'),
        CREDIT_CARD(2000, 'c'),
        INVESTMENT(3000, 'v'),
        SECURITY(4000, 's'),
        ASSET(4300, 'a'),
        LIABILITY(4600, 'l'),
        LOAN(5000, 'o'),
        EXPENSE(6000, 'e'),
        INCOME(7000, 'i');

        /**
         * One shared filter per type that matches accounts of exactly this type and never null.
         */
        private val filter = object: AcctFilter() {
            override fun matches(acct: Account?): Boolean {
                return acct != null && acct.accountType == this@AccountType
            }
            override fun format(acct: Account): String {
                return acct.fullAccountName
            }
        }

        fun syncID(): String { return accountTypeChar.toString() }

        fun code(): Int { return accountTypeCode }
        fun filter(): AcctFilter { return filter }

        /**
         * Ordering follows the numeric codes, e.g. BANK (1000) sorts before EXPENSE (6000).
         */
        fun compareCodeTo(otherType: AccountType): Int { return accountTypeCode - otherType.code() }

        fun isCategory(): Boolean { return this == INCOME || this == EXPENSE }

        companion object {
            @JvmStatic
            fun typeForCode(typeCode: Int): AccountType? {
                for (type in AccountType.values()) {
                    if (type.code() == typeCode) return type
                }
                return null
            }
            @JvmStatic
            fun typeForSyncID(syncID: String?): AccountType {
                if (null == syncID) {
                    return BANK
                }
                var syncID = syncID
                // Ids are matched case-insensitively and ignoring surrounding whitespace.
                syncID = syncID.lowercase(Locale.ROOT).trim()
                if (syncID == "b") {
                    return BANK
                } else if (syncID == "c") {
                    return CREDIT_CARD
                } else if (syncID == "a") {
                    return ASSET
                } else if (syncID == "l") {
                    return LIABILITY
                } else if (syncID == "i") {
                    return INCOME
                } else if (syncID == "e") {
                    return EXPENSE
                } else if (syncID == "v") {
                    return INVESTMENT
                } else if (syncID == "s") {
                    return SECURITY
                } else if (syncID == "o") {
                    return LOAN
                } else if (syncID == "r") {
                    return ROOT
                }
                System.err.println("unrecognised account type ID: $syncID")
                return BANK
            }
        }
    }

    var balanceHasChanged = false

    private var balances = Balances()
    private var storedCurrencyType: CurrencyType? = null

    private var type: AccountType? = null
    private var parentAccount: Account? = null
    private var oldParent: Account? = null
    private val subAccounts = CopyOnWriteArrayList<Account>()

    private var storedAccountName: String? = null
    private var accountID: String? = null
    private var storedAccountType: AccountType? = null
    private var accountNameUpper: String? = null

    /**
     * Account start balance, not including the balance adjustment
     */
    var unadjustedStartBalance = 0L
        private set

    private var internalBalanceAdjustment = 0L
    var acctNum = -1
    private var dirty = false
    private val setParamsLock = Any()


	override fun getSyncItemType() = SYNCABLE_TYPE_VALUE

	/**
	 * Rebuilds every cached field from the sync record; caches that are derived lazily are cleared
	 * so they are recomputed from the new data.
	 */
	override fun itemWasUpdated() {
        // Cleared so that getCurrencyType reads the currency again from the updated record.
        storedCurrencyType = null
        storedAccountType = AccountType.typeForSyncID(info.getString(ACCT_KEY_TYPE, AccountType.BANK.syncID()))

        acctNum = info.getInt(ACCT_KEY_OLD_ID, -1)
        storedAccountName = info.getString("name", "")
        // The upper-cased name is cached for the case-insensitive lookups in _getAccountByName.
        accountNameUpper = storedAccountName!!.uppercase(Locale.getDefault())
        // Cleared so that getParentAccount resolves the parent again from the record.
        parentAccount = null
        val oldStartBalance = unadjustedStartBalance
        val oldBalanceAdjustment = internalBalanceAdjustment
        unadjustedStartBalance = CurrencyType.parseRaw(info.getString("sbal", "0")!!)
        internalBalanceAdjustment = CurrencyType.parseRaw(info.getString(BALANCE_ADJUSTMENT, "0")!!)
        // The flag is sticky: it stays set until someone resets it, and is only raised when the
        // effective start balance (start plus adjustment) differs.
        balanceHasChanged = (balanceHasChanged
                || (oldStartBalance + oldBalanceAdjustment != unadjustedStartBalance + internalBalanceAdjustment))
        accountID = info.getString("id", null)
        // Identity falls back first to the netsync id and then to the item's UUID, so accountID is
        // never null after this.
        if (accountID == null) {
			// fall back to the netsync id for accounts that have no uuid
            accountID = info.getString("netsync.guid", null)
			if (accountID == null) {
				accountID = getUUID()
			}
        }
    }

    override fun itemWillSync() {
        // A legacy number is only assigned once, just before the first sync, and is stored under
        // ACCT_KEY_OLD_ID so it survives reloads.
        if (acctNum < 0) {
            var newAcctNum: Int
            do {
                // A random number below about ten million is drawn until no other account in the
                // book uses it, so legacy numbers stay unique within the book.
                newAcctNum = Math.round(Random().nextFloat() * 10000000)
            } while (book.getAccountByNum(newAcctNum) != null)
            acctNum = newAcctNum
            info.put(ACCT_KEY_OLD_ID, newAcctNum)
        }
        // The number must be in the record before the superclass sync writes it out.
        super.itemWillSync()
    }

    val rootAccount: Account get() = book.getRootAccount()
    val isLeafNode: Boolean get() = subAccounts.isEmpty()


    fun markAsGhostAccount() {
        info.put("ts", 0)
        resetDirtyFlags()
    }

    /**
     * Should this account be included in net worth calculations?
     * Income, expense and root accounts are never included, nor are inactive accounts.
     */
    fun shouldBeIncludedInNetWorth(): Boolean {
        // Income, expense and root never count; other accounts count unless they or an ancestor
        // are inactive, defaulting to included.
        return when (accountType) {
            AccountType.INCOME, AccountType.EXPENSE, AccountType.ROOT -> false
            else -> {
                if (accountOrParentIsInactive) {
                    false
                } else {
                    getBooleanParameter(PARAM_INCLUDE_IN_NET_WORTH, true)
                }
            }
        }
    }
    fun setIncludeInNetWorth(includeInNetWorth: Boolean) {
        setParameter(PARAM_INCLUDE_IN_NET_WORTH, includeInNetWorth)
    }

    /**
     * Get all the checknumber auto-complete tags attached to this account
     *
     * @return A string array containing the tags seen for this account
     */
    @Deprecated("this is no longer used when populating check numbers popups")
    fun getCheckNumTags(deflt: String?): Array<String> {
        val tagString = getParameter("checknum_tags", deflt) ?: return emptyArray()
        // The whole value is decoded first, then split on tabs, and each field is decoded again,
        // mirroring the double encoding in setCheckNumTags.
        val tagStringInternal = StringUtils.decode(tagString)
        val fieldCount = StringUtils.countFields(tagStringInternal, '\t')
        val ret = Array(fieldCount) { "" }
        for (i in 0 until fieldCount) {
            ret[i] = StringUtils.decode(StringUtils.fieldIndex(tagStringInternal, '\t', i))
        }
        return ret
    }

    /**
     * Replaces all existing check number tags with the tags provided
     */
    @Deprecated("this is no longer used when populating check numbers popups")
    fun setCheckNumTags(checkTags: Array<String?>?) {
        if (checkTags == null) {
            removeParameter("checknum_tags")
            return
        }
        val tagString = StringBuffer()
        for (i in checkTags.indices) {
            if (i != 0) tagString.append('\t')
            tagString.append(StringUtils.encode(checkTags[i]!!))
        }
        // Each tag is encoded, the tags are joined by tabs, and the joined string is encoded once
        // more.
        setParameter("checknum_tags", StringUtils.encode(tagString.toString()))
    }

    fun getCheckNumSettings(): CheckNumSettings? {
        return getCheckNumSettings(true)
    }
    fun setCheckNumSettings(checkSettings: CheckNumSettings?) {
        if (checkSettings == null) {
            setParameter(CHECKNUM_LIST_SETTINGS_KEY, null as Map<*,*>?)
        } else {
            setParameter(CHECKNUM_LIST_SETTINGS_KEY, checkSettings.info as Map<*, *>)
        }
    }

    /**
     * @param returnDefaultIfNone returns the root account's settings
     * if no specific ones are available 
     */
    fun getCheckNumSettings(returnDefaultIfNone: Boolean): CheckNumSettings? {
        // An empty subset is treated as no settings; with the flag set, the root account's
        // settings are tried next.
        var checkSettings = info.getSubset(CHECKNUM_LIST_SETTINGS_KEY)
        if (checkSettings.size <= 0 && returnDefaultIfNone) {
            val root = rootAccount
            checkSettings = root.info.getSubset(CHECKNUM_LIST_SETTINGS_KEY)
        }
        if (checkSettings.size <= 0) return null

        return CheckNumSettings(checkSettings)
    }

    @Deprecated("deprecated as of build 1915.  Please use creationDateInt which has been around since 2014")
    var creationDate: Long get() {
        return DateUtil.convertIntDateToLong(creationDateInt).time
    }
    @Deprecated("deprecated as of build 1915.  Please consider using creationDateInt")
    set(date) {
        creationDateInt = DateUtil.convertLongDateToInt(date)
    }
    var creationDateInt: Int get() {
        // first use the newer parameter if it is set
        val dateInt = getIntParameter("date_created", -1)
        // A positive "date_created" value wins; otherwise the legacy long "creation_date" is
        // converted, and 0 means unknown.
        if (dateInt > 0) return dateInt

        val longDate = getLongParameter("creation_date", 0)
        return if (longDate == 0L) 0 else DateUtil.convertLongDateToInt(longDate)
    }
    set(date) {
        // Both the int and the legacy long forms are written so that readers of either key agree.
        setParameter("date_created", date)
        setParameter("creation_date", DateUtil.convertIntDateToLong(date).time)
    }

    /**
     * The account number, as seen by the ofx server
     */
    fun getOFXAccountNumber(): String {
        // Credit cards keep their OFX number in the card number field ("bank_account_number").
        if (accountType == AccountType.CREDIT_CARD) {
            return cardNumber
        } else {
            return getParameter("ofx_account_number", "")!!
        }
    }

    /**
     * Set ofx account number
     */
    @Deprecated("please use setOnlineIDForServiceID()")
    fun setOFXAccountNumber(str: String) {
        if (accountType == AccountType.CREDIT_CARD) {
            cardNumber = str
        } else {
            setParameter("ofx_account_number", str)
        }
    }

    /**
     * the ofx account key
     */
    fun getOFXAccountKey(): String? {
        return (getParameter("ofx_account_key", ""))
    }

    /**
     * Set ofx account key
     */
    fun setOFXAccountKey(str: String?) {
        setParameter("ofx_account_key", str)
    }

    /**
     * the ofx account type
     */
    fun getOFXAccountType(): String? {
        return (getParameter("ofx_account_type", ""))
    }

    /**
     * Set ofx account type
     */
    fun setOFXAccountType(str: String?) {
        setParameter("ofx_account_type", str)
    }

    /**
     * the ofx message type for this account
     */
    fun getOFXAccountMsgType(): Int {
        val acctMsgType = getIntParameter("ofx_acct_msg_type", -1)
        // defaults:
        if (acctMsgType >= 0) {
            return acctMsgType
        } else {
            // A stored non-negative message type wins; otherwise credit cards use 5, investments 6
            // and everything else 4.
            return when (accountType) {
                AccountType.CREDIT_CARD -> OnlineService.MESSAGE_TYPE_CREDITCARD
                AccountType.INVESTMENT -> OnlineService.MESSAGE_TYPE_INVESTMENT
                AccountType.BANK -> OnlineService.MESSAGE_TYPE_BANKING
                else -> OnlineService.MESSAGE_TYPE_BANKING
            }
        }
    }

    /**
     * Set ofx account message type
     */
    fun setOFXAccountMsgType(msgType: Int) {
        setParameter("ofx_acct_msg_type", msgType)
    }


    /**
     * the bill pay FI bank ID
     */
    fun getOFXBillPayBankID(): String? {
        // Bill pay values fall back to the plain OFX values when they are not set.
        return (getParameter("ofx_bpbank_id", getOFXBankID()))
    }

    /**
     * Set ofx bill payment bank ID
     */
    fun setOFXBillPayBankID(str: String?) {
        setParameter("ofx_bpbank_id", str)
    }

    /**
     * the bill pay FI account number
     */
    fun getOFXBillPayAccountNumber(): String? {
        return (getParameter("ofx_bpaccount_number", getOFXAccountNumber()))
    }

    /**
     * Set ofx bill payment account number
     */
    fun setOFXBillPayAccountNumber(str: String?) {
        setParameter("ofx_bpaccount_number", str)
    }

    /**
     * the bill pay FI account type
     */
    fun getOFXBillPayAccountType(): String? {
        return (getParameter("ofx_bpaccount_type", getOFXAccountType()))
    }

    /**
     * Set ofx bill payment account type
     */
    fun setOFXBillPayAccountType(str: String?) {
        setParameter("ofx_bpaccount_type", str)
    }

    /**
     * Used to specify the bank/trusteeId within the
     * users Financial Institution
     */
    fun getOFXBankID(): String? {
        return getParameter("ofx_bank_id", "")
    }

    /**
     * Used to specify the bank/trusteeId within the
     * users Financial Institution
     */
    fun setOFXBankID(bankId: String?) {
        setParameter("ofx_bank_id", bankId)
    }


    /**
     * Used to specify the bankBranchId or branchId within the
     * users Financial Institution
     */
    fun getOFXBranchID(): String? {
        return getParameter("ofx_branch_id", "")
    }

    /**
     * Used to specify the bankBranchId or branchId within the
     * users Financial Institution
     */
    fun setOFXBranchID(branchId: String?) {
        setParameter("ofx_branch_id", branchId)
    }

    /**
     * Used to specify the brokerId in
     * investment accounts
     */
    fun getOFXBrokerID(): String? {
        return getParameter("ofx_broker_id", "")
    }

    /**
     * Used to specify the brokerId in
     * investment accounts
     */
    fun setOFXBrokerID(brokerId: String?) {
        setParameter("ofx_broker_id", brokerId)
    }

    /**
     * Is this account a candidate for online banking setup?
     * It must be a bank account and not have already have any bank services
     */
    fun isOnlineBankingCandidate(): Boolean {
        return ((storedAccountType == AccountType.BANK)
                && (getBankingServices().isEmpty()))
    }

    /**
     * Is this account a candidate for online bill pay setup?
     * It must be a bank account and not have already been setup for
     * online bill pay
     */
    fun isOnlineBillpayCandidate(): Boolean {
        return ((storedAccountType == AccountType.BANK)
                && (getBillPayFI() == null))
    }

    /**
     * Is this account enabled for some kind of online downloading?
     * This includes either txn or bill pay downloads
     */
    fun isOnlineEnabled(): Boolean {
        return (canDownloadTxns() || (getBillPayFI() != null))
    }

    /**
     * Is this account enabled for txn download?
     * It must be linked to a service that can download transactions for it
     */
    fun canDownloadTxns(): Boolean {
        for (link in getBankingServices()) {
            val service = link.getService() ?: continue
            if (service.canDownloadTransactionsForAccount(this)) return true
        }
        return false
    }

    fun getBankingServices(): List<OnlineServiceLink> {
        val ret: MutableList<OnlineServiceLink> = ArrayList<OnlineServiceLink>()

        // legacy method of setting up bank fi
        val backupServiceID = getParameter("olbfi", null)
        // The legacy "olbfi" parameter only yields a link when both the service id and the OFX
        // account number are non-blank.
        if (backupServiceID != null) {
            if (!StringUtils.isBlank(backupServiceID)) {
                val acctNum = getOFXAccountNumber()
                if (!StringUtils.isBlank(acctNum)) {
                    OnlineServiceLink(backupServiceID, acctNum, this).addIfUniqueAndFound(ret)
                }
            }
        }

        val linkingServices = OnlineAccountMapping.findServiceReferencesToAccount(this)
        if (linkingServices != null) {
            for (link in linkingServices) {
                link.addIfUniqueAndFound(ret)
            }
        }

        // this is the new non-legacy method for setting up accounts
        val paramPrefix = "olblink."
        // Each "olblink.<serviceID>" parameter contributes a link whose account id is the
        // parameter value.
        for (paramKey in info.keys) {
            if (paramKey.startsWith(paramPrefix)) {
                val serviceID = paramKey.substring(paramPrefix.length)
                val acctID = getParameter(paramKey, "")!!
                OnlineServiceLink(serviceID, acctID, this).addIfUniqueAndFound(ret)
            }
        }

        // Links with a resolved service come first, ordered by protocol with the higher protocol
        // first; links without a service go last.
        ret.sortWith(object: java.util.Comparator<OnlineServiceLink> {
            override fun compare(o1: OnlineServiceLink, o2: OnlineServiceLink): Int {
                val s1 = o1.getService()
                val s2 = o2.getService()
                // Covers two links to the same service and two links with no service at all.
                if (s1 == s2) return 0
                if (s1 == null) return 1
                if (s2 == null) return -1
                val p1 = s1.getProtocol()
                val p2 = s2.getProtocol()
                return p2.compareToX(p1)
            }
        })
        return ret
    }

    fun getOnlineIDForServiceID(serviceID: String): String? {
        // Only the Plaid service keeps a per-service account id; every other service id uses the
        // OFX account number.
        if ("md:plaid" == serviceID) {
            val bankingServices = getBankingServices()
            for (link in bankingServices) {
                if (link.onlineServiceID == serviceID) {
                    return link.accountID
                }
            }
            return null
        } else {
            // traditional OFX method
            return getOFXAccountNumber()
        }
    }

    fun setOnlineIDForServiceID(serviceID: String, accountID: String?) {
        setParameter("olblink." + serviceID, accountID)
    }


    /**
     * Get FI for this account or null if there is none
     */
    fun getBankingFI(): OnlineService? {
        val bankingServices = getBankingServices()
        for (link in bankingServices) {
            val svc: OnlineService? = link.getService()
            if (svc != null && svc.canDownloadTransactionsForAccount(this)) return svc
        }
        return null
    }
    /**
     * Set FI for this account
     */
    @Deprecated("please use set setOnlineAccountNumber(onlineService, accountNumber) \n    ")
    fun setBankingFI(fi: OnlineService?) {
        if (fi != null) setParameter("olbfi", fi.serviceId)
        else setParameter("olbfi", "")
    }

    /**
     * Get FI for this account or null if there is none
     */
    fun getBillPayFI(): OnlineService? {
        val billPayFIKey = getParameter("bpfi", null) ?: return null
        val allServices = book.onlineInfo.getAllServices()
        for (fi in allServices) {
            if (fi.serviceId == billPayFIKey) return fi
        }
        return null
    }

    fun setBillPayFI(fi: OnlineService?) {
        if (fi != null) setParameter("bpfi", fi.serviceId)
        else setParameter("bpfi", "")
    }

    val hideOnHomePage: Boolean get() {
        // The newer "hide" key wins, then the older "hide_on_hp", and securities are hidden by
        // default when neither is set.
        return getBooleanParameter("hide", getBooleanParameter("hide_on_hp", accountType == AccountType.SECURITY))
    }
    fun setHideOnHomePage(hide: Boolean) {
        setParameter("hide", if (hide) "yes" else "no")
    }

    var accountIsInactive: Boolean get() {
        val inactiveParamNameOld = "inact"
        // The newer "is_inactive" key wins over the older "inact"; the setter only writes the
        // newer key.
        return getBooleanParameter("is_inactive", getBooleanParameter(inactiveParamNameOld, false))
        }
        set(isInactive) { setParameter("is_inactive", isInactive); }

    /**
     * Used to determine if this account or any parent account is inactive.
     * To find out if just the account itself is inactive use accountIsInactive
     */
    val accountOrParentIsInactive: Boolean get() {
        // The walk stops after 20 levels so a cyclic parent chain cannot loop forever.
        var hierarchyLimit = 20
        var a = this // start with this account
        while (hierarchyLimit-- > 0) {
            if (a == null) return false
            if (a.accountType == AccountType.ROOT) {
                return false
            } else {
                if (a.accountIsInactive) {
                    return true
                }
            }
            val p = a.getParentAccount()
            // A parent that is missing or leads back to this account ends the walk as not
            // inactive.
            if (p == null || p === this || p == this) return false

            a = p
        }
        return false
    }

    /**
     * Upgrade old-style transactions lists
     * This can be called on non-online accounts as well, in the sense that it will quietly
     * do nothing if there are no old-style downloaded transactions
     */
    @Synchronized
    fun migrateFromOldDownloadedTxns(): OnlineTxnList? {
        System.err.println("updating txns list for account " + this.fullAccountName)
        // this is a legacy account.  Attempt to convert the txns
        // into the new OnlineTxnList format
        var txns: OnlineTxnList?
        val txnListStr = getParameter("dl_txn_info", null)
        if (txnListStr != null) {
            val txnListInfo = StreamTable()
            // A record that fails to decode is logged and then skipped, leaving an empty table for
            // the list.
            try {
                txnListInfo.readFrom(txnListStr)
            } catch (e: Exception) {
                System.err.println("Warning: error decoding transaction list: " + e)
                e.printStackTrace(System.err)
                System.err.println("-------txn list encoding-------")
                System.err.print(txnListStr)
                System.err.println("-------------------------------")
                // there's been an error.  SKIP it. 
            }
            txns = OnlineTxnList(book, txnListInfo)

            // some old values need copied over
            txns.setOFXLastTxnUpdate(getLongParameter("ofx_last_txn_update", 0L), "ofx")
            txns.setOnlineAvailBalance(getLongParameter("ol.availbal", 0), getLongParameter("ol.availbalasof", 0))
            txns.setOnlineLedgerBalance(getLongParameter("ol.ledgerbal", 0), getLongParameter("ol.ledgerbalasof", 0))

            // The old parameter is removed so the migration only happens once.
            removeParameter("dl_txn_info")
            return txns
        }
        return null
    }

    /**
     * Gets the list of online transactions for this account.  Returns null if
     * there are none.
     */
    @Synchronized
    fun getDownloadedTxns(): OnlineTxnList? {
        // Lookup order: the list at "<id>.oltxns", then the id stored under TXNS_LIST_ID_KEY, then
        // a new list created at the default id.
        val myID = info.getString("id", null)
        val defaultTxnsListID = myID + TXNS_LIST_ID_EXTENSION
        if (!StringUtils.isBlank(myID)) {
            // the default ID is the account ID => account UUID + the txns ext
            // check first to see if we have something there
            val defaultTxnList = book.getItemForID(defaultTxnsListID)
            if (defaultTxnList is OnlineTxnList) {
                return (defaultTxnList as OnlineTxnList?)
            }
            // otherwise, look for the old style definitions
        }
        var txnsListID = info.getString(TXNS_LIST_ID_KEY, null)
        if (StringUtils.isBlank(txnsListID) && !StringUtils.isBlank(myID)) {
            txnsListID = defaultTxnsListID
        }

        if (!StringUtils.isBlank(txnsListID)) {
            // check to see if we have already migrated this old list
            // if so, we can just return it
            val txnsObj = book.getItemForID(txnsListID)
            if (txnsObj is OnlineTxnList) {
                return txnsObj as OnlineTxnList?
            }
        }

        // A new list is only created when the account has an "id"; without one, null is returned.
        if (!StringUtils.isBlank(myID)) {
            // else we really need to create a new one
            val txns = OnlineTxnList(book)
            txns.setParameter("id", defaultTxnsListID)
            txns.syncItem()

            return txns
        }

        // this account is not set up for online txns. - return nothing
        return null
    }

    /**
     * Signals that a downloaded-txns list has been updated
     */
    fun downloadedTxnsUpdated() {
        book.notifyAccountModified(this)
    }

    /**
     * Signals that this account has been modified and needs
     * to be listened to for changes.
     * This is normally done by changing the accounts key or value
     * attributes through one of the functions in this class, but if you are directly
     * editing the account check to see if you need to call this method.
     */
    fun notifyAccountModified() {
        // Editing mode suppresses notifications until editing is done.
        if (isInEditingMode) return

        // The parent is resorted first so a renamed or retyped account lands in the right place
        // before listeners are told.
        if (parentAccount != null) this.parentAccount!!.sortSubAccounts()
        book.notifyAccountModified(this)
    }

    /**
     * Gets the list of known payees for online transactions
     * on this account
     */
    @Synchronized
    fun getOnlinePayees(): OnlinePayeeList {
        val payeesListID = info.getString(PAYEES_LIST_ID_KEY, null)
        if (payeesListID != null) {
            val payeesObj = book.getItemForID(payeesListID)
            if (payeesObj is OnlinePayeeList) return payeesObj
        }

        // A new payee list is synced before its UUID is stored, so the stored id always names an
        // item in the book.
        val payees = OnlinePayeeList(book)
        payees.syncItem()
        setOnlinePayees(payees)

        return payees
    }

    fun setOnlinePayees(payees: OnlinePayeeList) {
        val id = payees.getUUID()
        setParameter(PAYEES_LIST_ID_KEY, id)
    }

    /**
     * Gets the list of online payments for this account,
     * creating it if there is none yet
     */
    @Synchronized
    fun getOnlinePayments(): OnlinePaymentList {
        val paymentsListID = info.getString(PAYMENTS_LIST_ID_KEY, null)
        if (paymentsListID != null) {
            val paymentsObj = book.getItemForID(paymentsListID)
            if (paymentsObj is OnlinePaymentList) return paymentsObj
        }

        // we really need to create a new one
        val payments = OnlinePaymentList(book)
        payments.syncItem()
        setParameter(PAYMENTS_LIST_ID_KEY, payments.getUUID())

        return payments
    }
    fun setOnlinePayments(payments: OnlinePaymentList) {
        setParameter(PAYMENTS_LIST_ID_KEY, payments.getUUID())
    }


    //---------------------------------------------------------------------------
    // getters, setters, adders
    //---------------------------------------------------------------------------
    fun getComment(): String? {
        return getParameter("comment", "")
    }

    fun setComment(comment: String?) {
        setParameter("comment", comment)
    }

    /**
     * Returns the names from the top-level ancestor down to this account.
     */
    fun getAllAccountNames(): Array<String?> {
        // The array holds one entry per level below the root and is filled from the leaf upwards.
        val names = arrayOfNulls<String>(getDepth())
        var a: Account? = this
        for (i in names.indices.reversed()) {
            names[i] = a!!.accountName
            a = a.getParentAccount()
        }
        return names
    }

    /**
     * Generate a full account name by combining the account name with the names of all its ancestors.
     * e.g., Expenses:Auto:Fuel
     */
    val fullAccountName: String get() {
        var myAcctName = accountName
        if (myAcctName == null) {
            myAcctName = "?"
        }
        val fullName = StringBuilder(myAcctName)
        var a: Account? = getParentAccount()
        var hierarchyLimit = 20
        // stop at an invalid parent, at this account itself or at the root
        while (hierarchyLimit-- > 0 && a != null && a !== this && a != this && a.accountType != AccountType.ROOT) {
            fullName.insert(0, ':')
            fullName.insert(0, a.accountName)

            a = a.getParentAccount()
        }
        return fullName.toString()
    }

    fun adjustStartBalance(adjustAmount: Long) {
        // Adjusting by a positive amount lowers the unadjusted start balance.
        unadjustedStartBalance -= adjustAmount
    }

    /**
     * Only income balances are shown negated; expense balances are not.
     */
    fun balanceIsNegated() = accountType == AccountType.INCOME

    val userStartBalance: Long get() {
        val ret = startBalance
        return if (balanceIsNegated()) -ret else ret
    }

    val userUnadjustedStartBalance: Long get() {
        val ret = unadjustedStartBalance
        return if (balanceIsNegated()) -ret else ret
    }

    private fun negatedBalanceMultiplier() = if (balanceIsNegated()) -1 else 1

    val userCurrentBalance: Long get() = currentBalance * negatedBalanceMultiplier()

    val userClearedBalance: Long get() = clearedBalance * negatedBalanceMultiplier()

    val userReconcilingBalance: Long get() = reconcilingBalance * negatedBalanceMultiplier()

    val userBalance: Long get() = balance * negatedBalanceMultiplier()

    val userConfirmedBalance: Long get() = confirmedBalance * negatedBalanceMultiplier()

    /**
     * The effective start balance is the unadjusted start plus the adjustment, e.g. 1000 + (-50) =
     * 950.
     */
    val startBalance: Long get() = unadjustedStartBalance + internalBalanceAdjustment

    val balanceAdjustment: Long get() = internalBalanceAdjustment

    fun setBalanceAdjustment(newBalanceAdjustment: Long) {
        val oldBalanceAdjustment = internalBalanceAdjustment
        internalBalanceAdjustment = newBalanceAdjustment
        setParameter(BALANCE_ADJUSTMENT, internalBalanceAdjustment)
        if (oldBalanceAdjustment != internalBalanceAdjustment) balanceHasChanged = true
    }

    /**
     * Each sub-account's total is converted from its currency into this account's currency before
     * it is added.
     */
    val recursiveStartBalance: Long get() {
        var bal = startBalance
        var i = getSubAccountCount() - 1
        while (i >= 0) {
            val subAccount = getSubAccount(i)
            if (subAccount != null) {
                bal += CurrencyUtil.convertValue(subAccount.recursiveStartBalance,
                        subAccount.getCurrencyType(),
                        getCurrencyType())
            }
            --i
        }

        return bal
    }
    val recursiveUserStartBalance: Long get() {
        return if (balanceIsNegated()) -recursiveStartBalance else recursiveStartBalance
    }

    val currentBalance: Long get() = balances.currentBalance

    val recursiveCurrentBalance: Long get() {
        var bal = balances.currentBalance
        var i = getSubAccountCount() - 1
        while (i >= 0) {
            val subAccount = getSubAccount(i)
            if (subAccount != null) {
                bal += CurrencyUtil.convertValue(subAccount.recursiveCurrentBalance,
                        subAccount.getCurrencyType(),
                        getCurrencyType())
            }
            --i
        }
        return bal
    }
    val recursiveUserCurrentBalance: Long get() {
        return if (balanceIsNegated()) -recursiveCurrentBalance else recursiveCurrentBalance
    }

    val clearedBalance: Long get() = balances.clearedBalance

    val confirmedBalance: Long get() = balances.confirmedBalance

    val recursiveClearedBalance: Long get() {
        var bal = balances.clearedBalance
        var i = getSubAccountCount() - 1
        while (i >= 0) {
            val subAccount = getSubAccount(i)
            if (subAccount != null) {
                bal += CurrencyUtil.convertValue(subAccount.recursiveClearedBalance,
                        subAccount.getCurrencyType(),
                        getCurrencyType())
            }
            --i
        }
        return bal
    }
    val recursiveUserClearedBalance: Long get() {
        return if (balanceIsNegated()) -recursiveClearedBalance else recursiveClearedBalance
    }

    val reconcilingBalance: Long get() = balances.reconcilingBalance

    val recursiveReconcilingBalance: Long get() {
        var bal = balances.reconcilingBalance
        var i = getSubAccountCount() - 1
        while (i >= 0) {
            val subAccount = getSubAccount(i)
            if (subAccount != null) {
                bal += CurrencyUtil.convertValue(subAccount.recursiveReconcilingBalance,
                        subAccount.getCurrencyType(),
                        getCurrencyType())
            }
            --i
        }
        return bal
    }
    val recursiveUserReconcilingBalance: Long get() {
        return if (balanceIsNegated()) -recursiveReconcilingBalance else recursiveReconcilingBalance
    }

    enum class BalanceType {
        NORMAL, CURRENT, CLEARED, CONFIRMED, UNCONFIRMED
    }

    fun getBalance(balanceType: BalanceType?): Long {
        return when (balanceType) {
            BalanceType.NORMAL          -> balance
            BalanceType.CURRENT         -> currentBalance
            BalanceType.CLEARED         -> clearedBalance
            BalanceType.CONFIRMED       -> confirmedBalance
            // Unconfirmed is the part of the balance not yet confirmed, e.g. 500 - 300 = 200.
            BalanceType.UNCONFIRMED     -> balance - confirmedBalance
            else                        -> balance
        }
    }

    val balance: Long get() = balances.balance

    val recursiveBalance: Long get() {
        var bal = balances.balance
        var i = getSubAccountCount() - 1
        while (i >= 0) {
            val subAccount = getSubAccount(i)
            if (subAccount != null) {
                bal += CurrencyUtil.convertValue(subAccount.recursiveBalance,
                        subAccount.getCurrencyType(),
                        getCurrencyType())
            }
            --i
        }
        return bal
    }
    val recursiveUserBalance: Long get() {
        return if (balanceIsNegated()) -recursiveBalance else recursiveBalance
    }

    val unconfirmedTxnCount: Int get() = balances.newTxnCount
    val txnCount: Long get() = balances.txnCount

    fun setStartBalance(newStartBalance: Long) {
        val oldStartBalance = unadjustedStartBalance
        unadjustedStartBalance = newStartBalance
        setParameter("sbal", unadjustedStartBalance)
        if (oldStartBalance != unadjustedStartBalance) balanceHasChanged = true
    }

    fun getCurrencyType(): CurrencyType {
        // The cached currency is read without locking; the lock is only taken to fill the cache.
        var ret = storedCurrencyType
        if (ret != null) return ret // we keep a copy for performance

        synchronized(this) {
			// Checked again under the lock so two threads don't both resolve and store the
			// currency.
			ret = storedCurrencyType
			if (ret == null) {
				// The root always uses the book's base currency; other accounts use the stored
				// currency, defaulting to the base type, then to the fallback.
				if (accountType === AccountType.ROOT) {
					ret = book.currencies.baseType
				} else {
					ret = getCurrencyParameter(ACCT_KEY_OLD_CURRID, ACCT_KEY_CURRENCY_ID, book.currencies.baseType)

					if (ret == null) ret = book.currencies.getFallbackCurrency()
				}
				storedCurrencyType = ret
			}
        }
        return ret!!
    }
    fun setCurrencyType(newCurrencyType: CurrencyType) {
        // The same currency instance is a no-op, so no parameter write happens.
        if (newCurrencyType === storedCurrencyType) return

        storedCurrencyType = newCurrencyType
        setCurrencyParameter(ACCT_KEY_OLD_CURRID, ACCT_KEY_CURRENCY_ID, newCurrencyType)
    }

    var accountName: String? get() {
        // fetch the name from its currency if we are a security account
        return if (accountType === AccountType.SECURITY) getCurrencyType().name
        else storedAccountName
    }
    set(newAccountName) {
		storedAccountName = newAccountName
		accountNameUpper = (newAccountName ?: "").uppercase(Locale.getDefault())
		setParameter("name", newAccountName)
	}

    var accountType: AccountType get() {
		var ret = storedAccountType
		if (ret == null) {
			ret = AccountType.typeForSyncID(getParameter(ACCT_KEY_TYPE, AccountType.BANK.syncID()))
			storedAccountType = ret
		}
		return ret
	}
    set(newAccountType) {
        storedAccountType = newAccountType
        setParameter(ACCT_KEY_TYPE, newAccountType.syncID())
    }

    // The preferred-view getters read the local preference that the setters write (falling back
    // to the synced parameter), so a value that is set is read back.
    fun getPreferredTwoLines(defaultVal: Boolean): Boolean = getPreferenceBoolean("ui_two_lines", defaultVal)
    fun setPreferredTwoLines(twoLines: Boolean) { setPreference("ui_two_lines", twoLines) }

    /**
     * Get/Set the user defined sort
     */
    fun getPreferredSortOrder(defaultOrder: Int): Int = getPreferenceInt("ui_sort_order", defaultOrder)
    fun setPreferredSortOrder(newSortOrder: Int) { setPreference("ui_sort_order", newSortOrder) }

    /**
     * Get/Set the user defined sort direction
     */
    fun getPreferredSortAscending(defaultVal: Boolean): Boolean = getPreferenceBoolean("ui_sort_ascending", defaultVal)
    fun setPreferredSortAscending(ascending: Boolean) { setPreference("ui_sort_ascending", ascending) }

    fun getParentAtDepth(i: Int): Account? {
        if (i < 0) return null
        var d = getDepth()
        if (i > d) return null
        var a: Account? = this
        // A root account skips the loop and returns itself.
        val ROOT = a!!.accountType === AccountType.ROOT
        while (!ROOT) {
            // Steps up one level per pass until the current depth equals the requested depth.
            if (a == null || i == d) return a
            val p = a.getParentAccount()
            if (p == null) return null
            a = a.getParentAccount()
            --d
        }
        return a
    }

    /**
     * Return hierarchy depth below the root.
     */
    fun getDepth(): Int {
        val ROOT = accountType === AccountType.ROOT
        if (ROOT) return 0

        // otherwise traverse the hierarchy
        var level = 0
        var p: Account? = getParentAccount()
        var hierarchyLimit = 20
        while (!ROOT) {
            // A missing parent, or one that is this account, ends the count at the current level.
            if ((p == null) || (p === this) || (p == this)) return level // parent is invalid or this is really the parent!!

            level++
            if (p.accountType === AccountType.ROOT) return level // that's enough`

            p = p.getParentAccount()
            // The count is capped at 20 levels so a cyclic parent chain cannot loop forever.
            if (--hierarchyLimit == 0) break
        }
        return level
    }

    /**
     * Returns the full path as a list of Accounts from the
     * top-level account down to this account -- does NOT include
     * the root account
     * user: must not modify the result
     */
    fun getPath(): List<Account> {
        val path: MutableList<Account> = ArrayList<Account>()
        var t: Account? = this
        while (t != null && t.accountType != AccountType.ROOT) {
            // Each ancestor is inserted at the front, so the path runs from the top-level account
            // down to this account.
            path.add(0, t)
            t = t.getParentAccount()
        }
        return path
    }

    fun getSubAccountCount(): Int {
        return subAccounts.size
    }

    fun getSubAccounts(search: AcctFilter): List<Account> {
        val matchingAcctList = ArrayList<Account>()
        val it = AccountUtil.getAccountIterator(this)
        while (it.hasNext()) {
            val o = it.next()
			val subacct = o as Account
			if (search.matches(subacct)) matchingAcctList.add(subacct)
        }
		return matchingAcctList
    }

    fun getSubAccount(i: Int): Account? {
        return subAccounts[i]
    }

    fun indexOf(acct: Account): Int {
        return subAccounts.indexOf(acct)
    }

    fun getSubAccounts(): List<Account> {
        return Collections.unmodifiableList(subAccounts)
    }


    @get:Deprecated("Please don't use this to identify accounts. It is old and stupid. ")
    val accountNum: Int get() {
        if (acctNum < 0) {
			System.err.println("getAccountNum() called on an account with no legacy ID number. Should use getUUID()")
		}
        return acctNum
    }

    /**
     * Finds an account in this account instance's subtree matching the provided accountName.  Only takes
     * account name as an argument, so it is possible that multiple accounts will match.
     * <p>
     * User: Do not alter the result.
     *
     * @param name Account name to search for.
     * @return The account with the given name, or null if not found.
     */
    fun getAccountByName(name: String): Account? {
        return _getAccountByName(name.uppercase(Locale.getDefault()))
    }

    /**
     * Expects an upper-cased name with ':' between levels; the root searches all children, returns
     * the first match, and never matches itself.
     */
    protected fun _getAccountByName(name: String): Account? {
        var subMatch: Account? = null
        if (accountType === AccountType.ROOT) {
            for (subacct in this.subAccounts) {
				subMatch = subacct._getAccountByName(name)
                if (subMatch != null) break
            }
            // trying to find by account name
            return subMatch
        } else {
            val acctNameLen = accountNameUpper!!.length
            val matchAcctNameLen = name.length
            // A query shorter than this account's name cannot match it.
            if (matchAcctNameLen < acctNameLen) return null
            if (name.startsWith(accountNameUpper!!)) {
                if (matchAcctNameLen == acctNameLen) return this
                // special check for subaccounts
                if (name[acctNameLen] == ':') {
                    val subAcctName = name.substring(acctNameLen + 1)
                    for (subacct in this.subAccounts) {
						subMatch = subacct._getAccountByName(subAcctName)
                        if (subMatch != null) break
                    }
                    return subMatch
                }
            }
        }
		return null
    }

    /**
     * Finds an account in this account instance's subtree matching the provided accountName.  Also takes account type
     * into account to prevent mistakenly returning the wrong account.
     * User: Do not alter the result.
     */
    fun getAccountByName(name: String, acctType: AccountType): Account? {
        return _getAccountByName(name.uppercase(Locale.getDefault()), acctType)
    }

    protected fun _getAccountByName(name: String?, acctType: AccountType): Account? {
        val myAccountType = accountType
        // A full-name match returns at once, but only for the requested type and never for the
        // root.
        if (name == accountNameUpper && myAccountType !== AccountType.ROOT && acctType === myAccountType) {
            return this
        }

        // see if account name contains substrings
        var i = -1
        var thisName: String? = null
        var restOfName: String? = null
        if (myAccountType === AccountType.ROOT) {
            thisName = ""
            // At the root a leading ':' is dropped and the whole name is matched against the
            // children.
            restOfName = if (name!!.startsWith(":")) name.substring(1) else name
        } else {
            i = name!!.indexOf(':', 0)
            if (i >= 0) {
                thisName = name.substring(0, i)
                restOfName = name.substring(i + 1)
            } else {
                thisName = name
                restOfName = ""
            }
        }

        // this is the actual part that needs to match
        if (restOfName.isEmpty()) {
            // this will return true for ROOT_ACCOUNT because the names of two ROOT accounts
            // will always be the same (blank)
            if (
                    (accountNameUpper == thisName && myAccountType == acctType)
                    ||
                    (myAccountType === AccountType.ROOT && thisName.isEmpty() && acctType === AccountType.ROOT)) {
                return this
            } else return null
        }

        // recursive call to our children to keep absorbing my name
        for (ac in this.subAccounts) {
            val theAccount = ac._getAccountByName(restOfName, acctType)
            if (theAccount != null) return theAccount
        }

        return null
    }

    fun getParentAccount(): Account? {
        val p = parentAccount
        if (p === this) return null
        // The parent is resolved from "pid"/"parentid", defaulting to the book root, and cached; a
        // self-parent is reported as null.
        return p ?: getAccountParameter("pid", "parentid", book.rootAccount).also { parentAccount = it }
    }

    fun setParentAccount(newParentAccount: Account) {
        var newParentAccount = newParentAccount
        val p = parentAccount
        if (p === newParentAccount) return
        // Making a descendant the parent would create a cycle, so the root is used instead.
        if (newParentAccount.isDescendantOf(this)) {
            System.err.println("attempted to set descendent (" + newParentAccount + ") as a parent of " + this + "! Re-assigning to the root account")
            newParentAccount = book.getRootAccount()
        }
        parentAccount = newParentAccount
        setAccountParameter(null, "parentid", newParentAccount)
    }

    var defaultCategory: Account?
        get() = getAccountParameter("default_category", "defcat", null)
        set(acct) { setAccountParameter("default_category", "defcat", acct) }

    var defaultTransferAccount: Account?
        get() = getAccountParameter(null, "default_xfr_acct", null)
        set(acct) { setAccountParameter(null, "default_xfr_acct", acct) }

    /**
     * Search for the highest check number used for this acct
     */
    val nextCheckNumber: Int get() = getNextCheckNumberLong().toInt()

    fun getNextCheckNumberLong(): Long {
		val tset = book.transactionSet
		var maxCheckNum = 1L
        // Candidate transactions are gathered here and then narrowed to the most recent few before
        // the highest number is taken.
        val txnList = TxnSet()
        var txnCutoffDays = 180
        try {
            // The cutoff in days can be overridden by a system property; a value that is not an
            // integer leaves the default of 180.
            val s = System.getProperty("pelnovia.checknum_series_threshold", "180")
            txnCutoffDays = s.toInt()
        } catch (e: Exception) {}
        // Only transactions dated after this cutoff count as the current check series, e.g. 180
        // days back from today.
        val cutoffDate = DateUtil.incrementDate(DateUtil.getStrippedDateInt(), 0, 0, -txnCutoffDays)
		// The transaction set is locked while it is scanned so both passes see the same contents.
		synchronized(tset) {

            // compile a list of recent transactions with a parseable integer as their check number
			for (t in tset.iterableTxns()) {
				if (t.account === this) {
					val chn = t.checkNumber.trim()
					if (StringUtils.isInteger(chn)) {
                        // include older if we haven't found a check number older than
                        // a cutoff number of days
                        if (t.dateInt > cutoffDate) txnList.addTxn(t)
					}
				}
			}
			// With no numbered transactions inside the cutoff, every numbered transaction of this
			// account is scanned for the maximum; with none at all this returns 1.
			if (txnList.size <= 0) {
				// no txns within acceptable timeframe
				// use our old old method of looking for the maximum check num used
				var maxCheckNumber = 0L
				for (t in tset.iterableTxns()) {
					if (t.account === this) {
						val chn = t.checkNumber.trim()
						if (StringUtils.isInteger(chn)) {
							val thisCheckNum = t.checkNumAsLong
							if (thisCheckNum > maxCheckNumber) maxCheckNumber = thisCheckNum
						}
					}
				}
				return maxCheckNumber + 1
			}
		}
		// we have a list of at least one transaction.

        // now sort by date
		AccountUtil.sortTransactions(txnList, 8)

        // look at the last X transactions with numbers
        val txnList2 = TxnSet()
        var txnCount = 0
        // Walks backwards from the newest, keeping at most NEXT_CHECK_NUM_LAST_N_CHECKS (5)
        // transactions, so an old high-numbered series cannot dominate.
        for (i in txnList.size - 1 downTo 0) {
            txnList2.addTxn(txnList.getTxnAt(i))
            ++txnCount
            if (txnCount >= NEXT_CHECK_NUM_LAST_N_CHECKS) break
        }

        // now sort by number descending
        AccountUtil.sortTransactions(txnList2, 9)

        // take the highest valid check number + 1
        var i = txnList2.size - 1
        // Walks from the end of the number-sorted list; a number that fails to parse as a long is
        // skipped and the next one tried.
        while (-1 < i) {
            try {
                val chn = txnList2.getTxnAt(i).checkNumber.trim()
                return chn.toLong() + 1
            } catch (e: Exception) {
                // skip any txns without a parseable integer
                --i
            }
        }
        // Reached only when none of the recent check numbers parse.
        return 1L // if attempt to parse any txn numbers failed, just start with 1  :)
    }

    fun getTaxCategory(): String? {
        return getParameter("tax_category", null)
    }

    fun setTaxCategory(taxCategory: String?) {
        setParameter("tax_category", taxCategory)
    }

    val indentedName: String get() {
        val depth = getDepth()
        val ret = StringBuffer()
        for (i in 1 until depth) ret.append("   ")
        ret.append(accountName)
        return ret.toString()
    }

    override fun toString(): String {
        return fullAccountName
    }

    val isRegisterAccount: Boolean get() {
        when (accountType) {
            AccountType.INCOME, AccountType.EXPENSE, AccountType.ROOT -> return false
            else -> {}
        }
        return true
    }

    internal fun resetDirtyFlags() {
        dirty = false
        for (acct in getSubAccounts()) {
            acct.resetDirtyFlags()
        }
    }

	fun setDirtyFlag() {
		dirty = true
	}

    override var isDirty: Boolean get() {
        if (super.isDirty) return true

        // check our children
        for (subacct in this.subAccounts) {
			if (subacct.isDirty) return true
        }
		return false
    }
    set(value) {
        super.isDirty = value
    }

    /**
     * Remove a subaccount from this account
     */
    @Synchronized
    fun removeSubAccount(acct: Account?, recursive: Boolean) {
        var removed = false
        for (subacct in this.subAccounts) {
            if (subacct == acct) {
                // when removing, make sure children are taken along!
                if (recursive) subacct.removeAllSubAccounts()
                subAccounts.remove(subacct)
                removed = true
                break
            }
        }
        if (removed) {
            book.notifyAccountDeleted(this, acct) // notify everyone else
        }
    }

    fun removeAllSubAccounts() {
        while (this.subAccounts.size > 0) removeSubAccount(this.subAccounts[0], true)
    }

    @Synchronized
    fun addSubAccount(acct: Account) {
        if (indexOf(acct) >= 0) {
            return // it's already there, ignore
        }

        // Only the parent link is set here; the child joins this list later, through
        // ensureHasSubAccount.
        acct.setParentAccount(this)
        book.notifyAccountAdded(this, acct) // notify listeners
        dirty = true
    }

    /**
     * Make sure this account
     * is properly linked into the structure
     */
    fun ensureAccountStructure() {
        if (accountType == AccountType.ROOT) {
            // if it's the root, set it into the book
            val r = book.rootAccount
            if (r !== this) {
                // With another root already present, the book resolves the duplicates instead of
                // replacing the root.
                if (r != null) {
                    // yipes... there's already a root!
                    book.fixDuplicateRoots()
                } else {
                    book.replaceRootAccount(this)
                }
            }
        } else {
            // otherwise, make sure we're in our parent!
            val parent = getParentAccount()
            parent?.ensureHasSubAccount(this)
        }
    }

    /**
     * Make sure the given account is a
     * sub-account of mine.
     */
    fun ensureHasSubAccount(acct: Account) {
        if (acct == this) return // I can't be a sub-acct of myself!

        var haveSubAccount = false
        for (subacct in this.subAccounts) {
            if (subacct == acct) {
                haveSubAccount = true
                break
            }
        }
        if (!haveSubAccount) {
            // now we have some work to do.  We need to check
            // everyone else's sub accounts first, to make
            // sure we aren't being added as a duplicate
            // to some other account!
            for (otherAccount in AccountUtil.allMatchesForSearch(book.rootAccount, AcctFilter.ALL_ACCOUNTS_FILTER)) {
                if (otherAccount == this) continue // skip us

                if (otherAccount.subAccounts.contains(acct)) {
                    otherAccount.removeSubAccount(acct, false) // ensure there are no duplicates
                }
            }
            this.subAccounts.add(acct)
            sortSubAccounts()


            // Adds during the initial load send no notifications.
            if (book.isFinishedInitialLoad()) {
                book.notifyAccountAdded(this, acct)
            }
        }
    }

    fun sortSubAccounts() {
        Collections.sort(this.subAccounts, AccountUtil.ACCOUNT_TYPE_NAME_COMPARATOR)
        for (subacct in this.subAccounts) {
            // An account that is both ancestor and descendant of a child is part of a cycle, so
            // that child is not sorted recursively.
            if (subacct.isDescendantOf(this) && this.isDescendantOf(subacct)) {
                // skip recursive account structures
            } else {
                // recursion is guarded above, since an account structure
                // can be recursive with accounts being their own parent
                subacct.sortSubAccounts()
            }
        }
    }

    @Synchronized
    fun sortAccounts() {
        sortAccounts(true)
    }

    @Synchronized
    fun sortAccounts(sendNotification: Boolean) {
        sortSubAccounts()
        if (sendNotification)
            notifyAccountModified()
    }

    fun isAncestorOf(acct: Account?): Boolean {
        if (acct == null) return false // nothing is the ancestor of null
        if (acct === this) return true
        for (subacct in this.subAccounts) {
            if (subacct.isAncestorOf(acct)) return true
        }
        return false
    }

    /**
     * Is this account a descendent of the one passed in?
     */
    fun isDescendantOf(acct: Account): Boolean {
        if (acct == this) return true

        var p = getParentAccount()
        var hierarchyLimit = 20
        while (true) {
            // At most 20 parents are checked; reaching that limit logs a hierarchy error.
            if (hierarchyLimit-- <= 0) break
            if (p == null) return false
            else if (p === this || p == this) return false // oops, we're our own parent!!
            else if (p === acct || p == acct) return true
            p = p.getParentAccount()
        }
        if (hierarchyLimit >= 0) {
            System.err.println("Account hierarchy error for account" + accountName + "; parent: " + getParentAccount())
        }
        return false
    }

    internal fun recordStartingBalances(zeroedBalances: MutableMap<Account, Balances>) {
        zeroedBalances[this] = Balances(this) // record the balances
        for (subacct in this.subAccounts) {
            subacct.recordStartingBalances(zeroedBalances)
        }
    }

    /**
     * Save the balances provided
     * @return if true, then the balances have changed since the last update
     */
    internal fun saveBalances(newBalances: Balances): Boolean {
        val oldBalances = balances
        balances = newBalances
        // Returns true when the new balances differ from the previous ones.
        return !newBalances.hasEqualBalances(oldBalances)
    }

    /**
     * Dump out the full tree to stderr
     */
    fun dumpAccounts() {
        System.err.println("\"" + this.fullAccountName + "\" (" + accountType + ")")
        for (subacct in this.subAccounts) subacct.dumpAccounts()
    }

    /**
     * Find the default account stored under the given key, or else the first
     * account in the book that matches the filter.
     */
    fun getDefaultAccount(filter: AcctFilter, accountIDKey: String): Account? {
        val defaultCatID = getParameter("default_acct_" + accountIDKey, null)
        val root = this.rootAccount
        // search through all accounts for the one with the stored id
        if (defaultCatID != null) {
            // The stored UUID is tried first, checked against the filter; otherwise the first
            // account matching the filter is returned.
            val cat1 = AccountUtil.firstMatchForSearch(this.rootAccount, AccountGetDefaultAccountCatClosure(filter, this, defaultCatID))
            if (null != cat1) {
                return cat1
            }
        }

        // otherwise return the first matching account
        return AccountUtil.firstMatchForSearch(root, filter)
    }

    fun setDefaultAccount(accountIDKey: String, acct: Account?) {
        // Null clears nothing; the earlier default is kept.
        if (acct == null) return

        setParameter("default_acct_" + accountIDKey, acct.getUUID())
    }

    /**
     * Get the bank name of the account
     * This is either the bank name (for real banks) or the
     * name of the company for investment accounts
     */
    var bankName: String? get() {
        return getParameter("bank_name", "")
    }

    /**
     * Set the bank name of the account
     * @see bankName
     */
    set(str) {
        setParameter("bank_name", str)
    }

    /**
     * Get the bank account number of the account
     */
    fun getBankAccountNumber(): String? {
        return getParameter("bank_account_number", "")
    }

    /**
     * Set the bank account number of the account
     * @see getBankAccountNumber
     */
    fun setBankAccountNumber(str: String) {
        setParameter("bank_account_number", str)
    }

    var isDeductible: Boolean
        get() = getBooleanParameter("deductible", false)
        set(deductible) { setParameter("deductible", deductible) }

    fun isTaxable(): Boolean {
        return getParameter("taxable", "n") == "y"
    }

    fun setTaxable(taxable: Boolean) {
        setParameter("taxable", if (taxable) "y" else "n")
    }

    var isTaxRelated: Boolean
        get() = getBooleanParameter(PARAM_TAX_RELATED, false)
        set(taxRelated) { setParameter(PARAM_TAX_RELATED, taxRelated) }

    // ---------------------------------------------------------------------------------------------------------
    // Subclass support
    // ---------------------------------------------------------------------------------------------------------
    /**
     * Name of bank or institution
     */
    fun getInstitutionName(): String? = getParameter("inst_name", "")
    fun setInstitutionName(str: String) { setParameter("inst_name", str) }

    fun getInvestAccountNumber(): String? = getParameter("invst_account_number", "")
    fun setInvestAccountNumber(str: String) {
        setParameter("invst_account_number", str)
    }

    var accountDescription: String? get() = getParameter("acct_desc", "")
        set(description) { setParameter("acct_desc", description) }

    /**
     * Credit Card Account number.
     * Uses "bank_account_number"
     */
    var cardNumber: String
        get() = getParameter("bank_account_number", "")!!
        set(str) { setParameter("bank_account_number", str) }

    var cardExpirationMonth: Int
        get() = getIntParameter("exp_month", 1)
        set(expMonth: Int) { setParameter("exp_month", expMonth) }

    var cardExpirationYear: Int // YYYY
        get() = getIntParameter("exp_year", 2000)
        set(expYear: Int) { setParameter("exp_year", expYear) }

    /**
     * APR Percent expressed in normal percentage notation.
     * e.g., 5+1/8% as 5.125
     */
    var aPRPercent: Double
        get() = StringUtils.parseRate(getParameter("apr", "0.0")!!, '.')
        set(apr: Double) { setParameter("apr", StringUtils.formatRate(apr, '.')) }

    var annualFee: Long
        get() = getCurrencyType().parse(getParameter("ann_fee", "0")!!, '.')
        set(annualFee: Long) {
            setParameter("ann_fee", this.getCurrencyType().format(annualFee, '.'))
        }

    var creditLimit: Long
        get() = getCurrencyType().parse(getParameter("credit_limit", "0")!!, '.')
        set(limit: Long) { setParameter("credit_limit", getCurrencyType().format(limit, '.')) }

    var points: Double
        get() = getDoubleParameter("points", 0.0)
        set(points: Double) { setParameter("points", points) }

    var initialPrincipal: Long
        /**
         * Initial Principal
         * Return is the user value
         */
        get() {
            // use the stored value if there is one
            val principalAmt: Long
            // A stored principal always wins; the value is only derived from the initial transfer
            // when the parameter is absent.
            if (getParameter("init_principal", null) != null) {
                principalAmt = getLongParameter("init_principal", 0)
            } else {
                // else, we need to calculate what it would have been
                val initXfr = getInitialTransfer()
                val initXfrAmt = if (initXfr == null) 0L else initXfr.value

                // Total is the negated sum of the initial transfer and the start balance, i.e. the
                // other side of the initial transfer, in the account currency's raw units.
                val totalAmt = -(initXfrAmt + startBalance).toLong() // the other side of the initial transfer
                // Points are a percentage, so 2 points gives a rate of 0.02.
                var ptsRate: Double = points / 100.0f
                // A rate of exactly -1 would make the divisor below zero; nudging it keeps the
                // division finite.
                if (ptsRate == -1.0) ptsRate = -1.000001
                // Principal is total / (1 + rate) and the points are the rest, e.g. total 102000
                // with 2 points gives 100000 principal and 2000 points.
                val ptsAmt = totalAmt - Math.round(totalAmt / (1.0 + ptsRate))
                principalAmt = totalAmt - ptsAmt
            }
            return principalAmt
        }
        set(principalAmt) { setParameter("init_principal", principalAmt) }

    var interestRate: Double
        get() = getDoubleParameter("int_rate", 0.0)
        set(rate: Double) { setParameter("int_rate", StringUtils.formatRate(rate, '.')) }

    var paymentsPerYear: Int get() = getIntParameter("pmts_per_year", 12)
        set(pmtsPerYear) { setParameter("pmts_per_year", pmtsPerYear) }

    var numPayments: Int get() {
        val numYrs = getIntParameter("num_years", 15)

        // The payment count defaults to 12 per year times "num_years", which itself defaults to
        // 15, giving 180.
        return getIntParameter("num_payments", numYrs * 12)
    }
    set(numPayments) { setParameter("num_payments", numPayments) }

    /**
     * Print reminder on a schedule
     */
    fun getReminder() = getBooleanParameter("reminder", false)
    fun setReminder(reminder: Boolean) { setParameter("reminder", reminder) }

    /**
     * Has a copy of the first txn been checked?
     */
    fun checkedInitialTransfer() = getBooleanParameter("initial_trn", false)
    fun setCheckedInitialTransfer() { setParameter("initial_trn", true) }

    fun getInitialTransfer(): AbstractTxn? {
        val txnSet = book.transactionSet
        for (txn in txnSet.getTransactionsForAccount(this)) {
            if (txn.getParameter("loan.is_initial_xfr") != null) {
                return txn
            }
        }
        return null
    }
    /**
     * A transfer can only be set if one doesn't already exist for the account!
     *
     * @param txn
     */
    fun setInitialTransfer(txn: AbstractTxn?) {
        val existingTxn = getInitialTransfer()
        // A different existing initial transfer is an error; passing the same one again is
        // allowed.
        if (existingTxn != null && existingTxn != txn) {
            throw RuntimeException("An initial transfer already exists for this account.")
        }
        // Null is accepted and does nothing when no transfer exists yet.
        if (txn == null) return
        if (txn.account != this) {
            throw RuntimeException("Account for initial transfer transaction is not connected to this account")
        }
        // The mark is saved by syncing the parent transaction that owns this one.
        txn.setParameter("loan.is_initial_xfr", "y")
        txn.parentTxn.syncItem()
    }

    var escrow: Boolean
        get() = getBooleanParameter("escrow_check", false)
        set(check) { setParameter("escrow_check", check) }

    var escrowPayment: Long
        get() = getCurrencyType().parse(getParameter("escrow_payment", "0")!!, '.')
        set(escrowPmt: Long) {
            setParameter("escrow_payment", getCurrencyType().format(escrowPmt, '.'))
        }

    var calcPmt: Boolean
        get() = getBooleanParameter("calc_pmt", true)
        set(calc) { setParameter("calc_pmt", calc) }

    fun getPaymentSchedule(): PaymentSchedule {
        return PaymentSchedule(this)
    }

    var interestAccount: Account?
        get() = getAccountParameter("interest_account", "interest_account_id", null)
        set(acct) { setAccountParameter("interest_account", "interest_account_id", acct) }

    var escrowAccount: Account?
        get() = getAccountParameter("escrow_account", "escrow_account_id", null)
        set(acct) { setAccountParameter("escrow_account", "escrow_account_id", acct) }

    var fixedMonthlyPaymentAmount: Long
        get() = getCurrencyType().parse(getParameter("monthly_pmt", "0")!!, '.')
        set(mthPmt: Long) {
            setParameter("monthly_pmt", getCurrencyType().format(mthPmt, '.'))
        }

    val invstCommissionAcct: Account?
        get() = getAccountParameter(null, "commision_acct_id", null)

    fun getSecurityType(): SecurityType {
        try {
            // An unparseable or unknown "sec_type" falls back to SecurityType.DEFAULT after a
            // warning.
            return SecurityType.fromInt(getParameter("sec_type", SecurityType.DEFAULT.ordinal.toString())!!.toInt())
        } catch (e: Exception) {
            System.err.println("Invalid security type: " + getParameter("sec_type", ""))
            return SecurityType.DEFAULT
        }
    }
    fun setSecurityType(newSecType: SecurityType) {
        setParameter("sec_type", newSecType.ordinal.toString())
    }

    var securitySubType: String?
        get() = getParameter("sec_subtype", "")
        set(subType) { setParameter("sec_subtype", subType) }

    /**
     * Used to track what currencies users have recently chosen if they have multiple choices for
     * how to present a currency in user interface.
     */
    var currencyChoice: String?
        get() = getParameter("currency_choice", "")
        set(curr) { setParameter("currency_choice", curr) }

    var dividend: Long
        get() = getCurrencyType().parse(getParameter("sec_dividend", "0")!!, '.')
        set(dividend: Long) {
            setParameter("sec_dividend", getCurrencyType().format(dividend, '.'))
        }

    var exchange: String?
        get() = getParameter("sec_exchange", "")
        set(exchange) { setParameter("sec_exchange", exchange) }

    var usesAverageCost: Boolean
        /**
         * Method for accounting for security purchases/sales. Returns true for
         * average cost, or false for FIFO
         */
        get() = getBooleanParameter("cost_basis", true)
        set(method) { setParameter("cost_basis", method) }

    fun getBroker(): String? = getParameter("broker", "")
    fun setBroker(str: String) { setParameter("broker", str) }

    var brokerPhone: String?
        get() = getParameter("broker_ph", "")
        set(brokerPhone) { setParameter("broker_ph", brokerPhone) }



    // -----------------
    // U.S. Treasury and private loan stuff, so far...
    // -----------------

    var aPR: Double
        get() = getDoubleParameter("apr", 0.0)
        set(rate) { setParameter("apr", rate) }

    fun hasExpiringRate(): Boolean = getBooleanParameter("apr_expires", false)
    fun setHasExpiringRate(rateExpires: Boolean) { setParameter("apr_expires", rateExpires) }

    var rateChangeDate: Int
        get() = getIntParameter("apr_change_dt", 0)
        set(newDateInt: Int) { setParameter("apr_change_dt", newDateInt) }

    var permanentAPR: Double
        get() = getDoubleParameter("apr_perm_rt", 0.0)
        set(newPermanentRate: Double) { setParameter("apr_perm_rt", newPermanentRate) }

    /**
     * Specified as a percentage: e.g. 5+1/8% as 5.125
     */
    var debtPaymentProportion: Double
        get() = getDoubleParameter("pmt_amt_pct", 0.0)
        set(newValue: Double) { setParameter("pmt_amt_pct", newValue) }

    var debtPaymentAmount: Long
        get() = getLongParameter("pmt_amt", 0)
        set(newValue: Long) { setParameter("pmt_amt", newValue) }

    var debtPaymentSpec: DebtPaymentSpec
        get() = DebtPaymentSpec.valueForString(getParameter("pmt_spec", null))
        set(newSpec) { setParameter("pmt_spec", newSpec.idString) }

    fun getNumYears(): Int {
        return getIntParameter("num_years", 0)
    }

    fun setNumYears(yrs: Int) {
        setParameter("num_years", yrs)
    }

    var compounding: CompoundingType
        get() = CompoundingType.fromInt(getIntParameter("compounding", CompoundingType.DEFAULT.ordinal))
        set(cmp) { setParameter("compounding", cmp.ordinal.toString()) }

    var faceValue: Long
        get() = getCurrencyType().parse(getParameter("face_value", "0")!!, '.')
        set(value: Long) {
            setParameter("face_value", getCurrencyType().format(value, '.'))
        }

    // TBILL stuff

    var maturity: Long
        get() = getLongParameter("maturity", 0)
        set(date: Long) { setParameter("maturity", date) }

    // CD stuff

    var bondType: Int
        get() = getIntParameter("bond_type", 0)
        set(type: Int) { setParameter("bond_type", type) }

    // Options stuff

    var put: Boolean
        get() = getBooleanParameter("option", true)
        set(isPut: Boolean) { setParameter("option", isPut) }

    var optionPrice: Double
        get() = getDoubleParameter("option_price", 0.0)
        set(price: Double) { setParameter("option_price", price) }

    var strikePrice: Long
        get() = getCurrencyType().parse(getParameter("strike", "0.0")!!, '.')
        set(strike: Long) {
            setParameter("strike", getCurrencyType().format(strike, '.'))
        }

    var month: Int
        get() = getIntParameter("month", 0)
        set(month: Int) { setParameter("month", month) }

    /**
     * Compares based on complete account paths:
     * first each account along the paths,
     * then the path lengths,
     * then the accounts themselves
     */
    fun compareFullPathToAccount(account: Account): Int {
        if (account === this) return 0

        val myPath = getPath()
        val otherPath = account.getPath()

        val minPathLen = Math.min(myPath.size, otherPath.size)
        for (i in 0 until minPathLen) {
            val cmp = myPath[i].compareToAccount(otherPath[i])
            if (cmp != 0) return cmp
        }

        // When one path is a prefix of the other, the shorter path sorts first.
        val cmp = myPath.size - otherPath.size
        return if (cmp != 0) cmp else compareToAccount(account)
    }

    /**
     * Compares by account type, then by account name,
     * then by uuid, then by hash code
     *
     * @return negative integer, zero, or a positive integer
     * as this object is less than, equal to, or greater than the specified object, respectively.
     */
    fun compareToAccount(acct: Account?): Int {
        if (acct == null) return -1
        if (acct === this) return 0

        // Ordering is by type code, then name, then UUID, then hash code.
        var cmp = accountType.code() - acct.accountType.code()
        if (cmp != 0) return cmp

        // Names are compared case-sensitively.
        cmp = accountName!!.compareTo(acct.accountName!!)
        if (cmp != 0) return cmp

        cmp = getUUID().compareTo(acct.getUUID())
        return if (cmp != 0) cmp else this.hashCode() - acct.hashCode()
    }

    enum class DebtPaymentSpec(@get:JvmName("getIDString") val idString: String) {
        FIXED("fixed"),  // fixed payment amount, set by user
        CLEARED_BALANCE("cleared_bal"),  // pay current cleared debt
        CURRENT_BALANCE("current_bal"),  // pay all current accrued debt, cleared & uncleared
        BALANCE("bal"),  // pay all debt including upcoming autopayment
        PERCENTAGE_OF_CLEARED_BALANCE("cleared_pct"),  // pay a percentage of current cleared debt
        PERCENTAGE_OF_CURRENT_BALANCE("current_pct"),  // pay a percentage of currently accrued debt
        PERCENTAGE_OF_BALANCE("pct");  // pay a percentage of all debt including upcoming autopayment

        companion object {
            fun valueForString(specID: String?): DebtPaymentSpec {
                if (specID != null) {
                    for (spec in DebtPaymentSpec.values()) {
                        if (specID == spec.idString) {
                            return spec
                        }
                    }
                }
                // A missing or unknown id falls back to FIXED.
                return FIXED
            }
        }
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "acct"
        private const val BALANCE_ADJUSTMENT = "baladj"

        const val PARAM_VAT_PCT = "vat_pct"
        const val PARAM_VAT_ACCT = "vat_acct"
        const val PARAM_VAT_ACCTID = "vat_acct_id"
        const val PARAM_VAT_APPLIES = "vat_applies"

        const val PARAM_TAX_RELATED = "tax_related" // boolean

        const val PARAM_QIF_TXNID = "qif.txn.lastid"

        const val PARAM_INCLUDE_IN_NET_WORTH = "applies_to_net_worth" // boolean

        private const val PAYEES_LIST_ID_KEY = "ol_payees_list_id"
        private const val PAYMENTS_LIST_ID_KEY = "ol_payments_list_id"
        private const val TXNS_LIST_ID_KEY = "ol_txns_list_id"
        private const val TXNS_LIST_ID_EXTENSION = ".oltxns"

        private const val CHECKNUM_LIST_SETTINGS_KEY = "checknum_settings"

        private const val NEXT_CHECK_NUM_LAST_N_CHECKS = 5

        const val MONEYBOT_ID_KEY = "moneybot_id"

        const val SPLIT_ACCOUNT_ID = -1

        const val ACCT_KEY_OLD_ID = "old_id" // accountNum
        private const val ACCT_KEY_OLD_CURRID = "curr" // currency
        private const val ACCT_KEY_CURRENCY_ID = "currid" // currency
        const val ACCT_KEY_TYPE = "type" // accountType

        @JvmStatic fun makeAccount(accountBook: AccountBook, accountType: AccountType, parent: Account?): Account {
			val acctInfo = SyncRecord()
			acctInfo.put(ACCT_KEY_TYPE, accountType.syncID())

			val acct = Account(accountBook)
			// The account is put in editing mode before its record is loaded, so loading and
			// parenting send no modification notices.
			acct.setEditingMode()
			// Loading the record fills the type and the other caches from the new record.
			acct.itemWasUpdated(acctInfo)

			if (parent != null) acct.setParentAccount(parent)
			return acct
		}
    }
}
