package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.tiksync.SyncableItem
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils
import java.io.File
import java.io.FileInputStream
import java.util.UUID

/**
 * Base for transactions whose fields live as string tags in info; derived values are cached in
 * underscore fields and cleared together by itemWasUpdated.
 */
abstract class AbstractTxn(book: AccountBook) : PelnoviaSyncableItem(book), Txn {
    /**
     * Each status has a byte code for the deprecated status property and a character that is the
     * form stored under the "stat" tag.
     */
    enum class ClearedStatus(
        var code: Byte, // old "legacy" value
        var character: Char
    ) {
        CLEARED(STATUS_CLEARED, 'X'),
        RECONCILING(STATUS_RECONCILING, 'x'),
        UNRECONCILED(STATUS_UNRECONCILED, ' ');

        fun legacyValue(): Byte {
            return code
        }

        companion object {
            fun statusForString(str: String?): ClearedStatus {
                // A null string fails the !! check here, while an empty string counts as
                // unreconciled.
                if (str!!.isEmpty()) return UNRECONCILED
                // Only the first character is read, and any character other than 'X' or 'x' gives
                // UNRECONCILED.
                return when (str[0]) {
                    'X' -> CLEARED
                    'x' -> RECONCILING
                    ' ' -> UNRECONCILED
                    else -> UNRECONCILED
                }
            }

            /**
             * Any byte other than the three status constants maps to UNRECONCILED, so an unknown
             * legacy value is never rejected.
             */
            fun statusForByte(newStatusByte: Byte): ClearedStatus {
                return when (newStatusByte) {
                    STATUS_CLEARED -> CLEARED
                    STATUS_RECONCILING -> RECONCILING
                    STATUS_UNRECONCILED -> UNRECONCILED
                    else -> UNRECONCILED
                }
            }
        }
    }

    private var _oldID: Long? = null
    private var _account: Account? = null
    private var _description: String? = null
    private var _clearedStatus: ClearedStatus? = null
    private var _isNew: Boolean? = null

    init {
        resetDirty()
    }

    /**
     * Every cache field must be nulled here; a new cached field left out of this list would keep a
     * stale value after loadFromStorage.
     */
    override fun itemWasUpdated() {
        //assume the cached properties need to be refreshed
        _account = null
        _description = null
        _clearedStatus = null
        _oldID = null
        _isNew = null
    }

    override fun itemWillSync() {}
    override fun autoSyncsChanges(): Boolean {
        return false
    }

    var oldTxnID: Long
        get() {
            if (_oldID != null) return _oldID!!
            // A missing "oldid" tag gives -1, and that -1 is cached like any stored value.
            _oldID = info.getLong("oldid", -1)
            return _oldID!!
        }
        set(newOldTxnID) {
            // Reading oldTxnID fills the cache first, so an unchanged value writes no parameter.
            if (newOldTxnID != oldTxnID) {
                setParameter("oldid", newOldTxnID)
                _oldID = newOldTxnID
            }
        }

    abstract override val dateEntered: Long

    abstract override val dateInt: Int

    abstract override val taxDateInt: Int

    abstract override val value: Long

    abstract override val parentTxn: ParentTxn

    abstract override val otherTxnCount: Int

    abstract override fun getOtherTxn(i: Int): AbstractTxn?

    /**
     * a convenience method for whether a transaction is a transfer to the given account.
     */
    abstract override fun isTransferTo(acct: Account?): Boolean

    /**
     * a convenience method for storing the type of transfer that this is.
     */
    abstract override val transferType: String

    /**
     * Locate the account this transaction is supposed to be attached to.
     */
    override var account: Account
        get() {
            // A cached account, including the shared orphan account, is returned without looking
            // the tags up again.
            if (_account != null) return _account!!

            // the account ID is specified with the "acctid" parameter. "acct" is used to get
            //  acct. name during imports from Quicken for Windows.
            val acct = getAccountParameter("acct", "acctid", null)
            if (acct != null) {
                _account = acct
                return acct
            }

            // can't find the account?  just attach the transaction to a temporary account
            //  created just for these orphans
            synchronized(book.orphanAccountLock) {
                var orphanAcct = book.orphanDestinationAccount
                if (orphanAcct == null) {
                    val legacyID = getParameter("acct", null)
                    val newID = getParameter("acctid", null)
                    System.out.println("couldn't find account based on legacy ID (" + legacyID + ") or uuid (" + newID + "). " + "Using fallback account for now. From txn: " + dateInt + " " + description + " " + value + " " + getUUID())
                    orphanAcct = Legacy.makeAccount(book, Account.AccountType.BANK,
                        "Restored " + newID + " from txn " + dateInt + " " + description + " " + value,
                        book.currencies.baseType, book.rootAccount
                    )
                    // The orphan account takes the missing account's UUID and legacy ID, so later
                    // lookups by either can resolve to it.
                    if (newID != null) orphanAcct.info.put("id", newID)
                    if (legacyID != null) orphanAcct.setParameter("acct", legacyID)
                    // The orphan is registered without syncing and its dirty flags are reset, so
                    // the placeholder is not sent out as a change.
                    book.registerNewItemWithoutSyncing((orphanAcct as SyncableItem))
                    orphanAcct.resetDirtyFlags()
                    book.orphanDestinationAccount = orphanAcct
                    _account = orphanAcct
                    return orphanAcct
                }

                // Only the transaction that created the orphan account caches it; later ones
                // return it uncached and look up the tags again on each call.
                return orphanAcct
            }
        }
        set(newAccount) {
            // Setting the same account object again writes nothing; the legacy "acct" tag is
            // passed as null when the new account is stored.
            if (newAccount === _account) return

            setAccountParameter(null, "acctid", newAccount)
            _account = newAccount
        }

    override var description: String
        /**
         * Get the description for the transaction.
         */
        get() {
            if (_description == null) {
                _description = getParameter("desc", "")!!
            }
            return _description!!
        }
        /**
         * Set the description for the transaction.
         */
        set(newDescription) {
            var newDesc = newDescription
            // Interning lets the many equal descriptions share one string instance.
            newDesc = newDesc.intern()
            setParameter("desc", newDesc)
            _description = newDesc
        }

    @Deprecated("Please use clearedStatus.character")
    override val statusChar: Char
        get() = clearedStatus.character

    /**
     * @return the status as an enum value
     */
    override var clearedStatus: ClearedStatus
        get() {
            if (_clearedStatus != null) return _clearedStatus!!
            _clearedStatus = ClearedStatus.statusForString(info.getString("stat", ""))
            return _clearedStatus!!
        }
        set(newStatus) {
            // The check compares against the cache, which may be null before the first read, so
            // the first set always writes the tag.
            if (newStatus !== _clearedStatus) {
                _clearedStatus = newStatus
                // Only the character is stored, so a round trip goes through statusForString.
                info.put("stat", newStatus.character.toString())
            }
        }

    @Deprecated("Please use the clearedStatus property")
    override var status: Byte
        get() = clearedStatus.code
        set(newValue) {
            clearedStatus = ClearedStatus.statusForByte(newValue)
        }

    abstract override val checkNumber: String

    /**
     * Return the check number as an int. If the number is not a valid integer,
     * then 0 is returned.
     */
    override val checkNumAsInt: Int
        get() {
            // toInt() keeps the low 32 bits, so a check number above Int.MAX_VALUE comes back wrapped
            // rather than as 0.
            return checkNumAsLong.toInt()
        }

    /**
     * Return the check number as a long. If the number is not a valid long,
     * then 0 is returned.
     */
    val checkNumAsLong: Long
        get() {
            val checkNum: String = checkNumber
            // Both string checks must pass before parsing; the catch still maps an overflowing
            // number to 0.
            if (!StringUtils.isInteger(checkNum)) return 0
            if (!StringUtils.isAllNumber(checkNum, false)) return 0
            try {
                return checkNum.toLong()
            } catch (e: Exception) {
                return 0
            }
        }

    /**
     * Get the FI transaction ID for the given protocol, or null if there is none.
     */
    fun getFiTxnId(protocolId: Int): String? {
        return getParameter(TAG_FITID_PREFIX + protocolId)
    }

    fun setFiTxnId(protocolId: Int, fitid: String?) {
        var fiTxnId = fitid
        // The ID is trimmed before storing; a null is passed on unchanged to setParameter.
        fiTxnId = if (fiTxnId != null) {
            fiTxnId.trim()
        } else {
            null
        }
        setParameter(TAG_FITID_PREFIX + protocolId, fiTxnId)
    }

    fun getFIID(): String? {
        return getParameter(AbstractTxn.TAG_FI_ID, null)
    }

    fun setFIID(fiID: String?) {
        setParameter(AbstractTxn.TAG_FI_ID, fiID)
    }

    /**
     * A transaction counts as downloaded if it holds a FI transaction ID for any protocol,
     * whatever the value.
     */
    fun wasDownloaded(): Boolean {
        val e: Iterator<*> = info.keys.iterator()
        while (e.hasNext()) {
            val key = e.next() as String
            if (key.startsWith(TAG_FITID_PREFIX)) return true
        }
        return false
    }

    //
    // methods for determining if the transaction is "new" or not
    //
    override var isNew: Boolean
        get() {
            if (_isNew != null) return _isNew!!
            // The tag may hold the string "new" or a boolean; "new" is checked first so it reads
            // as true.
            val tag: String? = info.getStr(TAG_IS_NEW_TXN, null)
            if (tag != null) {
                if (tag == "new") {
                    _isNew = true
                    return true
                }
            }
            _isNew = info.getBoolean(TAG_IS_NEW_TXN, false)
            return _isNew!!
        }
        set(newValue) {
            _isNew = newValue
            setParameter(TAG_IS_NEW_TXN, newValue)
        }

    fun setIsNew(newValue: Boolean) {
        isNew = newValue
    }

    override fun setDirty() {
        isDirty = true
    }

    fun resetDirty() {
        isDirty = false
    }

    fun getTags(): SyncRecord {
        return info
    }

    /**
     * Reload the transaction's state by setting all the fields directly from the provided
     * map.
     */
    @Synchronized
    fun loadFromStorage(newTags: Map<String, String>?) {
        // A null map leaves the state as it is; otherwise the tags are merged over the existing
        // ones, not replacing them.
        if (newTags == null) return
        info.putAll(newTags)
        // The caches are cleared after the merge so the next reads see the new tags.
        itemWasUpdated()
    }

    // returns true if the checkNumber field is wrapped in prefix and suffix strings
    fun needsToBePrinted(): Boolean {
        val chk: String = checkNumber
        // A single "{" would match both prefix and suffix, so at least two characters are needed.
        if (chk.length < 2) return false
        return ((chk.startsWith(PRINT_CHECKNUM_PREFIX)) && chk.endsWith(PRINT_CHECKNUM_SUFFIX))
    }

    /**
     * Returns the path to the attachment file for the provided tag, within the
     * attachments folder, or null if none could be found.
     */
    fun getAttachmentTag(tagName: String): String? {
        val key = ATTACHMENT_PREFIX + tagName
        var pathToFile = getParameter(key, null) ?: return null
        return book.attachmentsFolder + "/" + pathToFile
    }

    /**
     * Sets a new attachment for a given tag name. The file will be copied from its
     * provided location and stored into an attachment folder.
     */
    @Throws(Exception::class)
    fun setAttachmentTag(tagName: String, file: File?) {
        if (file == null) {
            removeAttachmentTag(tagName)
            return
        }
        val key = ATTACHMENT_PREFIX + tagName
        var pathToFile = getParameter(key, null)
        val storage = bookStorage
        val attachmentFolder = book.attachmentsFolder
        // A new path is made when the stored one is missing or its file no longer exists;
        // otherwise the old file is overwritten.
        if (pathToFile == null || !storage.exists(attachmentFolder + "/" + pathToFile)) {
            // make a brand new attachment path if necessary
            val `in` = UUID.randomUUID()
            val s = StringUtils.stripNonFilenameSafeCharacters(`in`.toString()).lowercase()
            val rawSubPath: String = s
            val subPath = StringBuilder(rawSubPath)
            // Example: UUID text "abcdef123..." is cut to "abcdef123" and becomes "abc/def/123/"
            // followed by the file name.
            subPath.setLength(9)
            // The insert at 6 comes before the one at 3 so that the earlier insert does not shift
            // the later index.
            subPath.insert(6, '/')
            subPath.insert(3, '/')
            subPath.append('/')
            subPath.append(file.name)
            pathToFile = subPath.toString()
        }


        // figure out the actual full path, where it will be stored
        val attachPath = attachmentFolder + "/" + pathToFile
        System.err.println("importing attachment: " + file.absolutePath + " to " + attachPath)

        // copy the attachment wherever it needs to be
        storage.writeFile(attachPath, FileInputStream(file))

        // The tag is written only after the copy, so a failed write leaves the old tag in place.
        setParameter(key, pathToFile)
    }

    fun removeAttachmentTag(tagName: String) {
        val key = ATTACHMENT_PREFIX + tagName
        val pathToFile = getParameter(key, null) ?: return
        val attachmentDir = book.attachmentsFolder
        val pathToAttachment = attachmentDir + "/" + pathToFile
        val storage = bookStorage
        // A failed delete is only logged; the tag is removed anyway so the transaction drops the
        // reference.
        try {
            if (storage.exists(pathToAttachment)) {
                storage.delete(pathToAttachment)
            }
        } catch (e: Exception) {
            System.err.println(
                "Unable to delete attachment file " + pathToAttachment + ": " + e +
                        ";  will continue."
            )
        }
        removeParameter(key)
    }

    fun hasAttachments(): Boolean {
        for (key in info.keys) {
            if (key.startsWith(ATTACHMENT_PREFIX)) {
                return true
            }
        }
        return false
    }

    fun getAttachmentKeys(): List<String> {
        val attachmentKeys = ArrayList<String>()
        for (key in info.keys) {
            if (key.startsWith(ATTACHMENT_PREFIX)) {
                // Keys come back without the prefix, so each one can be passed straight to
                // getAttachmentTag.
                val attachKey = key.substring(ATTACHMENT_PREFIX.length)
                attachmentKeys.add(attachKey)
            }
        }
        return attachmentKeys
    }

    var originalOnlineTxn: OnlineTxn?
        get() {
            val origTxnStr = getParameter(ORIG_TXN_TAG)
            if (origTxnStr == null) return null
            if (StringUtils.isBlank(origTxnStr)) return null
            val txnInfo = StreamTable()
            // A parse failure is ignored, so an OnlineTxn is returned even from partial or empty
            // data.
            try {
                txnInfo.readFrom(origTxnStr)
            } catch (ex: Exception) {
                // supress since we don't really care if this fails to read
            }
            return OnlineTxn(null, txnInfo)
        }
        set(onlineTxn) {
            setParameter(ORIG_TXN_TAG, onlineTxn?.toSerializedString())
        }

    val datePostedOnline: Int
        /**
         * Return the date that this transaction was originally posted online. If that
         * date cannot be found then the normal date of the transaction is used.
         */
        get() {
            val originalOnlineTxn = this.originalOnlineTxn
            if (originalOnlineTxn != null) {
                val onlineInfo = originalOnlineTxn
                val postedDate = onlineInfo.datePostedInt
                // Dates of zero or less count as absent; the posted date is tried first, then the
                // online date, then the transaction date.
                if (postedDate > 0) return postedDate
                val date = onlineInfo.date
                if (date > 0) return date
            }
            return dateInt
        }

    companion object {
        // constants
        const val STATUS_CLEARED: Byte = 0x14.toByte()
        const val STATUS_RECONCILING: Byte = 0x1e.toByte()
        const val STATUS_UNRECONCILED: Byte = 0x28.toByte()

        const val PRINT_CHECKNUM_PREFIX: String = "{"
        const val PRINT_CHECKNUM_SUFFIX: String = "}"

        private const val ORIG_TXN_TAG = "ol.orig-txn"

        /**
         * Used for a Txn that is just a single debit/credit in an account.
         */
        const val BANK_TRANSACTION_TYPE: Int = 0

        /**
         * Used for a Txn that contains 2 or more other txns.
         */
        const val SPLIT_TRANSACTION_TYPE: Int = 1

        //
        // constants used for internal transactions
        //
        const val TRANSFER_TYPE_BANK: String = "xfrtp_bank"
        const val TRANSFER_TYPE_BUYSELL: String = "xfrtp_buysell"
        const val TRANSFER_TYPE_SHORTCOVER: String = "xfrtp_shortcover"
        const val TRANSFER_TYPE_BUYSELLXFR: String = "xfrtp_buysellxfr"
        const val TRANSFER_TYPE_DIVIDEND: String = "xfrtp_dividend"
        const val TRANSFER_TYPE_DIVIDENDXFR: String = "xfrtp_dividendxfr"
        const val TRANSFER_TYPE_MISCINCEXP: String = "xfrtp_miscincexp"

        const val TAG_INVST_TXN_TYPE: String = "invest.txntype"

        const val TAG_FITID_PREFIX: String = "ol_fitid_"

        const val TAG_FI_ID: String = "ol_fi_id"
        const val TAG_ONLINE_PMT_ID: String = "ol_pmtid"

        const val TAG_QIF_IMPORT_SESSION: String = "qif_sn"
        const val TAG_QIF_INVST_ACTION: String = "qif_invst_action"
        const val TAG_SPLIT_CALC: String = "split_calc"
        const val TAG_SPLIT_ADDED: String = "split_added"

        /**
         * this is a decimal number that shows what amount of the transaction was explicitly
         * assigned to this split.  this is not the final split's value, just the amount that was
         * assigned to the split's field when it was being edited.
         */
        const val TAG_SPLIT_AMOUNT: String = "split_amount"

        /**
         * used by transactions to keep track of an account's link to another account's parent txn
         */
        const val TAG_SPLIT_PAIR: String = "split_pair"

        /**
         * indicates that the transaction appeared during an import or was made live via a link
         * between accounts
         */
        const val TAG_IS_NEW_TXN: String = "ol.match-status"

        // invest.splittype is an integer field
        const val TAG_INVST_SPLIT_TYPE: String = "invest.splittype"
        const val TAG_INVST_SPLIT_FEE: String = "fee"
        const val TAG_INVST_SPLIT_SEC: String = "sec"
        const val TAG_INVST_SPLIT_XFR: String = "xfr"
        const val TAG_INVST_SPLIT_EXP: String = "exp"
        const val TAG_INVST_SPLIT_INC: String = "inc"

        // these tags track the last time a user reconciled the transaction, and
        // the as of date for that reconciliation
        const val TAG_RECON_DATE: String = "rec_dt"
        const val TAG_RECON_ASOFDT: String = "rec_asof"

        private const val ATTACHMENT_PREFIX = "_attach."
    }
}
