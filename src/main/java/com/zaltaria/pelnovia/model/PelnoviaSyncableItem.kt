package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.tiksync.SyncableItem
import com.zaltaria.util.StringUtils
import java.util.Collections
import java.util.UUID
import kotlin.jvm.JvmStatic

/**
 * Implements SyncableItem for items that exist within the Pelnovia data model
 */
open class PelnoviaSyncableItem
/**
 * Create a new PelnoviaSyncableItem. Note that the item will neither be added to the book nor to the synchronizer.
 * @param book     the parent AccountBook
 */
constructor(var book: AccountBook) : SyncableItem {

    // Throws if the book has no local storage; setPreference(String, String?) instead silently
    // skips storing in that case.
    protected val bookStorage: LocalStorage
        get() = book.localStorage!!

    var info = SyncRecord()

    // the syncID is set when we access the UUID. thereafter, it cannot change.
    private var syncID: String? = null

    /**
     * @return whether this PelnoviaSyncableItem has been modified since it was last updated from its sync record
     */
    open var isDirty = false

    /// if we're modifying a duplicate of an object, this references the original object
    private var originalItem: PelnoviaSyncableItem? = null

    private var _keywords: List<String>? = null

    /**
     * Whether this item is shown in the sidebar. If no preference has been stored, a default based on the type of
     * the item is used.
     */
    var showInSidebar: Boolean
        get() {
            // The per-device preference (local storage) takes priority over the synced "sidebar"
            // value (see getPreferenceBoolean), and the type-based default applies only when
            // neither is set.
            return getPreferenceBoolean("sidebar") ?: defaultSidebarVisibility
        }
        set(newVal) {
            // Written both locally and into the synced record so other devices pick up the choice
            // while this device's own preference still wins.
            setPreference("sidebar", newVal)
            setParameter("sidebar", newVal)
        }

    /**
     * Certain batch operations, such as import, move, duplicate, etc, can take a significant amount of time. For those
     * cases, setting the EditingMode will direct syncs to be deferred until the calling thread is finished with its
     * work and clears the EditingMode.
     */
    protected var isInEditingMode = false
        private set

    /**
     * Set the 'EditingMode' for this object, preventing autosyncing of any changes until clearEditingMode is called.
     *
     * WARNING: you *must* ensure that you do not forget to call clearEditingMode, else you could lose data
     *
     */
    fun setEditingMode() {
        isInEditingMode = true
    }

    /**
     * Remove the 'EditingMode' flag for this object.
     */
    fun clearEditingMode() {
        isInEditingMode = false
    }

    protected open fun autoSyncsChanges(): Boolean {
        return !isInEditingMode
    }

    /**
     * Marks this item as modified, queueing it for sync unless syncs are currently deferred.
     */
    protected open fun setDirty() {
        // Queues the item only on the clean-to-dirty transition, so repeated edits before a sync
        // enqueue it once. Items changed in editing mode or that are not syncable are only flagged
        // dirty and must be synced explicitly.
        if (!isInEditingMode && !isDirty && isSyncable() && autoSyncsChanges()) {
            book.queueModifiedItem(this)
        }
        isDirty = true
    }

    /**
     * Subclasses typically implement this method in order to perform some action on the object when a sync occurs,
     */
    protected open fun itemWasUpdated() {
    }

    // Replaces all state with the incoming record. The keyword cache is dropped because it was
    // derived from the old "tags" value; dirty is cleared last so that setters called from the
    // subclass hook don't leave the item marked modified.
    override fun itemWasUpdated(eventDict: SyncRecord) {
        info = eventDict
        _keywords = null
        itemWasUpdated()
        isDirty = false
    }

    /**
     * Called before this item's info is copied for a sync. Subclasses store their state into info here.
     */
    protected open fun itemWillSync() {
    }

    // Order matters: subclasses write their state into info first, then the type and ID are
    // stamped, and only then is info copied into the outgoing record.
    override fun itemWillSync(eventDict: SyncRecord) {
        itemWillSync()
        info.put("obj_type", getSyncItemType())
        // we must make sure we have a local syncID before we try to sync, else we can end up with multiple syncIDs floating around for the same item
        val syncID = getUUID()
        eventDict.putAll(info)
    }

    protected open fun isSyncable(): Boolean {
        return true
    }

    fun hasBeenSynced(): Boolean {
        return book.getItemForID(getUUID()) != null
    }

    // Double-checked lazy init: the unlocked read is the fast path once the ID exists; the re-read
    // inside UUID_LOCK stops two threads that both saw null from each minting a different random
    // ID. An ID already in info ("id") wins over a fresh one, so items loaded from a sync record
    // keep their identity.
    override fun getUUID(): String {
        var localSyncID = syncID
        if (localSyncID != null) {
            return localSyncID
        }
        synchronized(UUID_LOCK) {
            localSyncID = syncID
            if (localSyncID != null) {
                return localSyncID!!
            }
            // A freshly generated ID is written back into info so that the next sync record
            // carries it; after this, syncID never changes for the object's lifetime.
            syncID = info.getString("id", null)
            if (syncID == null) {
                syncID = UUID.randomUUID().toString()
                info.put("id", syncID)
            }
        }
        return syncID!!
    }

    /**
     * Synchronize this item to the backing store
     * @return boolean -- was successful
     */
    fun syncItem(): Boolean {
        book ?: return false
        if (!isSyncable()) {
            return true
        }
        // An explicit sync ends any deferral started by setEditingMode.
        isInEditingMode = false
        return book.logModifiedItem(this)
    }

    open fun deleteItem(): Boolean {
        book ?: return false
        // Deletion is refused while in editing mode, so a batch operation must clear the mode
        // before removing the item.
        return if (isInEditingMode) {
            false
        } else book.logRemovedItem(this)
    }

    val syncInfo: SyncRecord
        get() {
            val eventDict = SyncRecord()
            itemWillSync(eventDict)
            return eventDict
        }

    override val syncTimestamp: Long
        get() = info.getLong("ts", 0L)

    override fun getSyncItemType(): String {
        return info.getString("obj_type", "").toString()
    }

    open fun duplicate(): PelnoviaSyncableItem {
        // The copy is rebuilt from a full sync snapshot, so it has the same "id" and therefore
        // compares equal to this item; originalItem lets callers get back to the live instance.
        val newCopy = makeSyncableItem(book, syncInfo)
        newCopy.originalItem = this
        return newCopy
    }

    fun getOriginalItem(): PelnoviaSyncableItem {
        val orig = originalItem
        return orig ?: this
    }

    open val groupObject: PelnoviaSyncableItem
        get() = this

    private val defaultSidebarVisibility: Boolean
        get() = when (this) {
            is Account -> when (accountType) {
                Account.AccountType.BANK, Account.AccountType.CREDIT_CARD, Account.AccountType.INVESTMENT, Account.AccountType.ASSET, Account.AccountType.LIABILITY, Account.AccountType.LOAN -> true
                else -> false
            }
            is Budget -> true
            is ReportSpec -> true
            else -> false
        }

    /**
     * @param parameterName the name of the parameter we are looking for
     * @return Boolean indicating whether the parameter exists
     */
    fun doesParameterExist(parameterName: String): Boolean {
        return info.containsKey(parameterName)
    }

    /**
     * @param parameterName the name of the parameter we are looking for
     * @return the value of the parameter. if the parameter has not been set, it will return null.
     */
    fun getParameter(parameterName: String): String? {
        return getParameter(parameterName, null)
    }

    /**
     * @param parameterName the name of the parameter we are looking for
     * @param defaultStr   the default value for the parameter if it has not been set.
     * @return the value of the parameter. if the parameter has not been set, it will return the defaultStr.
     */
    fun getParameter(parameterName: String, defaultStr: String?): String? {
        return info.getString(parameterName, defaultStr)
    }

    fun getStringListParameter(key: String): List<String> {
        return info.getStringList(key)
    }

    fun getSublistParameter(prefix: String): List<SyncRecord> {
        return info.getSublist(prefix)
    }

    fun getSubsetParameter(prefix: String): SyncRecord {
        return info.getSubset(prefix)
    }

    /**
     * @param parameterName the name of the parameter we are looking for
     * @param defaultInt   the default value for the parameter if it has not been set.
     * @return the value of the parameter. if the parameter has not been set, it will return the defaultInt.
     */
    fun getIntParameter(parameterName: String, defaultInt: Int): Int {
        return info.getInt(parameterName, defaultInt)
    }

    /**
     * @param parameterName the name of the parameter we are looking for
     * @param defaultLong   the default value for the parameter if it has not been set.
     * @return the value of the parameter. if the parameter has not been set, it will return the defaultLong.
     */
    fun getLongParameter(parameterName: String, defaultLong: Long): Long {
        return info.getLong(parameterName, defaultLong)
    }

    fun getDoubleParameter(parameterName: String, defaultDouble: Double): Double {
        // Values that are missing or fail to parse as a number both fall back to defaultDouble.
        val dVal = getParameter(parameterName) ?: return defaultDouble
        return try {
            dVal.toDouble()
        } catch (e: Throwable) {
            defaultDouble
        }
    }

    fun getBooleanParameter(parameterName: String, defaultVal: Boolean): Boolean {
        return info.getBoolean(parameterName, defaultVal)
    }

    /**
     * Get a boolean parameter. If the boolean parameter is not set, this method will result in a null.
     *
     * @param parameterName the key used to store the boolean
     * @return the boolean value, or null if that value has not been set
     */
    fun getBooleanParameter(parameterName: String): Boolean? {
        return info.getBoolean(parameterName)
    }

    /**
     * Set a boolean parameter. If the boolean has never been set before, this will automatically establish the boolean
     * param entry.
     *
     * @param parameterName  the key used to store the boolean
     * @param parameterValue the boolean value, or null if that value has never been set
     */
    fun setParameter(parameterName: String, parameterValue: Boolean?) {
        if (parameterValue != null) {
            val sVal = SyncRecord.stringValueFor(parameterValue)
            setParameter(parameterName, sVal)
        } else {
            setParameter(parameterName, null as String?)
        }
    }

    /**
     * Set an integer parameter. If the integer has never been set before, this will automatically establish the
     * integer param entry.
     *
     * @param parameterName  the key used to store the integer
     * @param parameterValue the integer value, or null if that value has never been set
     */
    fun setParameter(parameterName: String, parameterValue: Int?) {
        val sVal = parameterValue?.toString()
        setParameter(parameterName, sVal)
    }

    /**
     * Set a long parameter. If the long has never been set before, this will automatically establish the
     * long param entry.
     *
     * @param parameterName  the key used to store the long
     * @param parameterValue the long value, or null if that value has never been set
     */
    fun setParameter(parameterName: String, parameterValue: Long?) {
        val sVal = parameterValue?.toString()
        setParameter(parameterName, sVal)
    }

    /**
     * Set a double parameter. If the double has never been set before, this will automatically establish the
     * double param entry.
     *
     * @param parameterName  the key used to store the double
     * @param parameterValue the double value, or null if that value has never been set
     */
    fun setParameter(parameterName: String, parameterValue: Double?) {
        val sVal = parameterValue?.toString()
        setParameter(parameterName, sVal)
    }

    fun setPreference(parameterName: String, value: Boolean?) {
        if (value != null) {
            setPreference(parameterName, if (value) "y" else "n")
        } else {
            setPreference(parameterName, null as String?)
        }
    }

    fun setPreference(parameterName: String, value: Int?) {
        if (value != null) {
            setPreference(parameterName, value.toString())
        } else {
            setPreference(parameterName, null as String?)
        }
    }

    fun setPreference(key: String, parameterValue: String?) {
        val bookStorage = book.localStorage
        bookStorage?.put(getPrefKey(key), parameterValue)
    }

    /**
     * Set a String parameter. If the string has never been set before, this will automatically establish the
     * string param entry.
     *
     * @param parameterName  the key used to store the string
     * @param parameterValue the string value, or null if that value has never been set
     */
    fun setParameter(parameterName: String, parameterValue: String?) {
        // Removing a key that was never present does not mark the item dirty.
        if (parameterValue == null) {
            if (info.remove(parameterName) != null) {
                setDirty()
            }
        } else {
            // Setting an unchanged value is a no-op, so it neither marks the item dirty nor queues
            // a sync.
            val tmp = info[parameterName] as String?
            if (tmp != null && parameterValue == tmp) {
                // no change to save, return
                return
            }
            info.put(parameterName, parameterValue)
            setDirty()
        }
    }

    fun addParameters(params: Map<String, String>) {
        for (k in params.keys) {
            // Only fills in missing keys; existing values are never overwritten.
            if (!doesParameterExist(k)) {
                setParameter(k, params[k])
            }
        }
    }

    // Subclass state is flushed into info before the merge and reloaded from info after it, so
    // tags take effect in the live fields.
    @Synchronized
    fun addTags(tags: MutableMap<String, String>) {
        itemWillSync()
        // The "day_of_month_mod" key is renamed to "monthlymod" before merging. Note that this
        // mutates the caller's map.
        val oldTag = "day_of_month_mod"
        if (tags.containsKey(oldTag)) {
            val oldVal = tags[oldTag]
            tags.put("monthlymod", "$oldVal")
            tags.remove(oldTag)
        }
        // Unlike setParameter, this merge does not call setDirty, so the change is not queued for
        // sync.
        info.putAll(tags)
        itemWasUpdated()
    }

    /**
     * Set a parameter value to a JSON subset (aka dictionary, map, structure, etc). If null is passed for the parameter value, the subset
     * will be removed.
     *
     * @param parameterName  the name of the parameter we are looking for
     * @param parameterValue the set of values to store
     */
    fun setParameter(parameterName: String, parameterValue: Map<*, *>?) {
        // Map values mark the item dirty, as the List overload below does.
        if (parameterValue == null) {
            info.removeSubset(parameterName)
        } else {
            info.put(parameterName, parameterValue)
        }
        setDirty()
    }

    /**
     * Set a parameter value to a List of subsets (aka dictionaries, maps, structures, etc). If null is passed for the parameter
     * value, the list will be removed.
     *
     * @param parameterName  the name of the parameter we are looking for
     * @param parameterValue the list of values to store
     */
    fun setParameter(parameterName: String, parameterValue: List<*>?) {
        if (parameterValue == null) {
            info.removeSubset(parameterName)
        } else {
            info.put(parameterName, parameterValue)
        }
        setDirty()
    }

    @Synchronized
    fun getPreferenceSubset(prefix: String): SyncRecord {
        val bookStorage = bookStorage
        return bookStorage.getSubset(getPrefKey(prefix))
    }

    fun getPreferenceStringList(key: String): List<String> {
        val bookStorage = bookStorage
        return bookStorage.getStringList(getPrefKey(key))
    }

    fun getPreferenceSublist(prefix: String): List<SyncRecord> {
        val bookStorage = bookStorage
        return bookStorage.getSublist(getPrefKey(prefix))
    }

    fun setPreference(prefix: String?, value: List<*>?) {
        val bookStorage = bookStorage
        // Stored under the same UUID-scoped key that getPreferenceStringList and
        // getPreferenceSublist read.
        bookStorage.put(getPrefKey(prefix!!), value)
    }

    fun getPreferenceInt(key: String, defaultVal: Int): Int {
        val bookStorage = bookStorage
        // A local preference overrides the synced parameter of the same key, which in turn
        // overrides defaultVal.
        return bookStorage.getInt(getPrefKey(key), info.getInt(key, defaultVal))
    }

    fun getPreferenceIntArray(key: String): IntArray {
        val bookStorage = bookStorage
        return bookStorage.getIntArray(getPrefKey(key))
    }

    fun getPreferenceLong(key: String, defaultVal: Long): Long {
        val bookStorage = bookStorage
        return bookStorage.getLong(getPrefKey(key), info.getLong(key, defaultVal))
    }

    fun getPreferenceDouble(key: String, defaultVal: Double): Double {
        val bookStorage = bookStorage
        return bookStorage.getDouble(getPrefKey(key), info.getDouble(key, defaultVal))
    }

    fun getPreferenceBoolean(key: String, defaultVal: Boolean): Boolean {
        val bookStorage = bookStorage
        return bookStorage.getBoolean(getPrefKey(key), info.getBoolean(key, defaultVal))
    }

    fun getPreferenceBoolean(key: String): Boolean? {
        val bookStorage = bookStorage
        var b = bookStorage.getBoolean(getPrefKey(key))
        if (b == null) {
            b = info.getBoolean(key)
        }
        return b
    }

    fun getPreference(key: String, defaultVal: String?): String? {
        val bookStorage = bookStorage
        return bookStorage.getString(getPrefKey(key), info.getString(key, defaultVal))
    }

    // Preference keys are scoped per item as "<uuid>.<key>", e.g. "1f2e….sidebar". Calling this
    // assigns a UUID if the item had none.
    private fun getPrefKey(key: String): String {
        return getUUID() + "." + key
    }

    /**
     * Sets a parameter in this object, marking the object as modified if the value changed.
     *
     * @param parameterName  -- Key
     * @param parameterValue -- Value
     */
    fun setParameterNoNotify(parameterName: String, parameterValue: String) {
        if (parameterValue != info[parameterName]) {
            info.put(parameterName, parameterValue)
            setDirty()
        }
    }

    fun removeParameter(parameterName: String) {
        setParameter(parameterName, null as String?)
    }

    val parameterCount: Int
        get() = if (info == null) {
            0
        } else info.size

    /**
     * This method retrieves an account, given the key(s) used previously to store this account.
     * If both key values are provided, the new ID is used first, with a fall-through to the older
     * account num, if the new ID is not found in the book.
     * @param acctNumKey    an optional key to use in loading the old account number
     * @param acctIDKey     an optional key to use in loading the new account UUID
     * @param defaultValue the account to return if we are unable to load an account
     * @return either the loaded account, or the default value if no matching account is found.
     */
    fun getAccountParameter(acctNumKey: String?, acctIDKey: String?, defaultValue: Account?): Account? {
        // The UUID key is tried first; the numeric key is consulted only if no account matches
        // that UUID. A number of -1 or less means "not stored".
        if (acctIDKey != null) {
            val setting = getParameter(acctIDKey, null)
            if (setting != null) {
                val acct = book.getAccountByUUID(setting)
                if (acct != null) return acct
            }
        }
        if (acctNumKey != null) {
            val accountNum = getIntParameter(acctNumKey, -1)
            // Once a non-negative number is stored, its lookup result is returned as is, even if
            // null, without falling back to defaultValue.
            if (accountNum >= 0) return book.getAccountByNum(accountNum)
        }
        return defaultValue
    }

    /**
     * Sets this account's setting for the account identified by the provided keys. Either of the keys can be null.
     *
     * @param acctNumKey    a key to use in storing the account num (which might be null)
     * @param acctIDKey     a key to use in storing the string acct ID (which might be null)
     * @param acct          the Account value that we wish to store
     */
    fun setAccountParameter(acctNumKey: String?, acctIDKey: String?, acct: Account?) {
        if (acct != null) {
            if (acctIDKey != null)  setParameter(acctIDKey, acct.getUUID())
            if (acctNumKey != null) setParameter(acctNumKey, acct.accountNum)
        } else {
            if (acctIDKey != null)  removeParameter(acctIDKey)
            if (acctNumKey != null) removeParameter(acctNumKey)
        }
    }

    /**
     * This method retrieves a currency, given the key used previously to store this currency.
     * @param parameterName    key to use in loading the currency UUID
     * @param defaultValue     the currency to return if we are unable to load a currency
     * @return either the loaded currency, or the default value if no matching currency is found.
     */
    fun getCurrencyParameter(parameterName: String, defaultValue: CurrencyType): CurrencyType {
        val curr = book.getCurrencyByUUID(getParameter(parameterName))
        return curr ?: defaultValue
    }

    fun setCurrencyParameter(parameterName: String, currency: CurrencyType?) {
        if (currency != null)
            setParameter(parameterName, currency.getUUID())
        else
            removeParameter(parameterName)
    }


    fun getCurrencyParameter(currNumKey: String?, currIDKey: String?, defaultValue: CurrencyType?): CurrencyType? {
        return getCurrencyParameter(currNumKey, currIDKey, null, defaultValue)
    }

    /**
     * This method retrieves a currency, given the key used previously to store this currency.
     * @param currNumKey        an optional key to use in loading the old currency number
     * @param currIDKey         an optional key to use in loading the new currency UUID
     * @param currencyIDString  an optional key to use to get a Currency based on its IDString
     * @return either the loaded currency, or the default value if no matching currency is found.
     */
    fun getCurrencyParameter(currNumKey: String?, currIDKey: String?, currencyIDString: String?, defaultValue: CurrencyType?): CurrencyType? {
        // Lookup order: UUID, then ID string, then numeric ID, then defaultValue.
        if (currIDKey != null) {
            val currencyByID = book.getCurrencyByUUID(getParameter(currIDKey, null))
            if (currencyByID != null) return currencyByID
        }
        if (currencyIDString != null) {
            val oldCurrencyID = getParameter(currencyIDString)
            if (oldCurrencyID != null) {
                val list = book.currencies
                val currencyByIDString = list?.getCurrencyByIDString(oldCurrencyID)
                if (currencyByIDString != null) return currencyByIDString
            }
        }
        val currNum = if (currNumKey != null) {
            getIntParameter(currNumKey, -1)
        } else {
            -1
        }
        if (currNum >= 0) {
            val currencyList = book.currencies
            val currencyById = currencyList?.getCurrencyByID(currNum)
            if (currencyById != null) return currencyById
        }
        // The miss is logged only after the book's initial load, since references may not resolve
        // while loading is still in progress.
        if (currNum >= 0) {
            if (book.isFinishedInitialLoad()) {
                System.err.println("Info: no currencies found for UUID: " +
                        (if (currIDKey != null)
                            getParameter(currIDKey)
                        else
                            null) +
                        " or oldID: " +
                        (if (currNumKey != null)
                            getParameter(currNumKey)
                        else
                            null) +
                        " from " +
                        info)
            }
        }
        return defaultValue
    }

    /**
     * Sets this account's setting for the currency identified by the provided key
     * @param currNumKey    a key to use in storing the currency num
     * @param currIDKey     a key to use in storing the currency UUID
     * @param curr          the Currency value that we wish to store
     */
    fun setCurrencyParameter(currNumKey: String?, currIDKey: String?, curr: CurrencyType?) {
        setCurrencyParameter(currNumKey, currIDKey, null, curr)
    }

    fun setCurrencyParameter(currNumKey: String?, currIDKey: String?, currencyIDStringKey: String?, curr: CurrencyType?) {
        if (curr != null) {
            if (currIDKey != null) setParameter(currIDKey, curr.getUUID())
            // All supplied keys are written, so readers using any one of the lookup forms can
            // resolve the currency.
            if (currNumKey != null) setParameter(currNumKey, curr.getID())
            if (currencyIDStringKey != null) setParameter(currencyIDStringKey, curr.idString)
        } else {
            if (currIDKey != null) removeParameter(currIDKey)
            if (currNumKey != null) removeParameter(currNumKey)
            if (currencyIDStringKey != null) removeParameter(currencyIDStringKey)
        }
    }

    /**
     * This method retrieves an address, given the key used previously to store this address.
     * @param addressNumKey     an optional key to use in loading the old address number
     * @param addressIDKey      an optional key to use in loading the new address UUID
     * @param defaultValue      the address to return if we are unable to load an address
     * @return either the loaded address, or the default value if no matching address is found.
     */
    fun getAddressParameter(addressNumKey: String?, addressIDKey: String?, defaultValue: AddressBookEntry?): AddressBookEntry? {
        val addressByID = if (addressIDKey != null) {
            val addressID = getParameter(addressIDKey, null)
            if (addressID != null)
                book.getItemForID(addressID) as? AddressBookEntry
            else
                null
        } else {
            null
        }
        if (addressByID != null) return addressByID
        val addressNum = if (addressNumKey != null) {
            getLongParameter(addressNumKey, -1L)
        } else {
            -1L
        }
        // As with accounts, a stored non-negative number returns its lookup result directly,
        // without falling back to defaultValue.
        if (addressNum >= 0) {
            val addresses = book.addresses
            return addresses!!.getEntryWithID(addressNum)
        }
        return defaultValue
    }

    val address: AddressBookEntry?
        get() = getAddressParameter(ADDRESS_ID_KEY, ADDRESS_UUID_KEY, null)

    fun setAddress(address: AddressBookEntry?) {
        setAddressParameter(ADDRESS_ID_KEY, ADDRESS_UUID_KEY, address)
    }

    /**
     * Sets the address for this object
     * @param oldAddressIDKey    a key to use in storing the Address entry
     * @param addressIDKey      a key to use in storing the Address entry
     */
    fun setAddressParameter(oldAddressIDKey: String, addressIDKey: String, address: AddressBookEntry?) {
        if (address != null) {
            setParameter(addressIDKey, address.getUUID())
            setParameter(oldAddressIDKey, address.getID())
        } else {
            removeParameter(addressIDKey)
            removeParameter(oldAddressIDKey)
        }
    }

    /**
     * @return the keywords associated with this object
     */
    open val keywords: List<String>
        get() {
            val k = _keywords
            if (k != null) return k
            val tags = getParameter(TAGS_KEY, null)
            val x = decodeKeywordList(tags)
            _keywords = x
            return x
        }

    fun setKeywords(keywords: List<String>) {
        // Equal lists change nothing, which avoids marking the item dirty.
        if (keywords == this.keywords) return

        // An empty list removes the "tags" key instead of storing an empty string; the cache is
        // updated either way, so keywords need not be decoded again.
        val list = if ((keywords.size > 0)) {
            // A copy is kept so that later changes to the caller's list cannot alter the cached
            // keywords.
            val copy = keywords.toList()
            setParameter(TAGS_KEY, encodeKeywordList(copy))
            copy
        } else {
            removeParameter(TAGS_KEY)
            EMPTY_STRING_LIST
        }
        _keywords = list
    }

    // Matches against the raw tab-joined string, so a match can span two keywords, e.g. "a\tb"
    // contains "a\tb".
    fun hasKeywordSubstring(matchString: String, caseSensitive: Boolean): Boolean {
        val tagString = getParameter(TAGS_KEY)
        tagString ?: return false
        return if (caseSensitive) {
            tagString.contains(matchString)
        } else {
            tagString.lowercase().contains(matchString.lowercase())
        }
    }

    fun getParameterKeys(): Set<String> {
        return info.keys
    }

    // Identity is the sync UUID, so a duplicate() copy equals its source; calling this can assign
    // UUIDs to both items.
    override fun equals(obj: Any?): Boolean {
        if (obj !is PelnoviaSyncableItem) return false
        if (this === obj) return true
        return obj.getUUID() == getUUID()
    }

    override fun hashCode(): Int {
        return getUUID().hashCode()
    }

    companion object {

        const val SECURITY_SUBTYPES_ITEM_TYPE = "secsubtypes"
        const val SECURITY_SUBTYPES_ITEM_ID = "security_subtypes"
        const val MISC_OBJECT_TYPE = "misc"

        private val EMPTY_STRING_LIST = emptyList<String>()

        @JvmStatic
        fun encodeKeywordList(keywords: List<String>): String {
            val sb = StringBuilder()
            for (k in keywords.indices) {
                if (sb.isNotEmpty()) sb.append('\t')
                val sAppend = keywords[k].replace("\t", "")
                sb.append(sAppend)
            }
            return sb.toString()
        }

        /**
         * This method decodes a string encoded by PelnoviaSyncableItem.encodeKeywordList,
         *
         * We assume this list is not modified, so we return an immutable list. If you wish to modify the list, you must
         * call toList() yourself to create a new copy of the list.
         */
        @JvmStatic
        fun decodeKeywordList(keywordString: String?): List<String> {
            // An empty or null string gives the shared empty list; neither result can be modified.
            val ret: List<String> = if (StringUtils.isEmpty(keywordString)) {
                EMPTY_STRING_LIST
            } else {
                Collections.unmodifiableList(StringUtils.splitIntoList(keywordString!!, '\t'))
            }
            return ret
        }

        private const val TAGS_KEY = "tags"
        private const val ADDRESS_ID_KEY = "addressID"
        private const val ADDRESS_UUID_KEY = "addr_id"

        private val UUID_LOCK = Any()

        @JvmStatic
        fun makeSyncableItem(accountBook: AccountBook, eventDict: SyncRecord): PelnoviaSyncableItem {
            // Records without an "obj_type" are dispatched by their label; unknown types become a
            // plain PelnoviaSyncableItem, so their data is kept.
            var objectType = eventDict.getString("obj_type", null)
            if (objectType == null) {
                objectType = eventDict.label
            }
            when (objectType) {
                "acct" -> {
                    val acct = Account(accountBook)
                    acct.itemWasUpdated(eventDict)
                    return acct
                }
                "bdgt" -> {
                    val bdgt = Budget(accountBook)
                    bdgt.itemWasUpdated(eventDict)
                    return bdgt
                }
                "bdgtitem" -> {
                    val bdgt = BudgetItem(accountBook)
                    bdgt.itemWasUpdated(eventDict)
                    return bdgt
                }
                "contact" -> {
                    val entry = AddressBookEntry(accountBook)
                    entry.itemWasUpdated(eventDict)
                    return entry
                }
                "csnap" -> {
                    val complexAcctBal = CurrencySnapshot(accountBook)
                    complexAcctBal.itemWasUpdated(eventDict)
                    return complexAcctBal
                }
                "csplit" -> {
                    val txnCurrencySplit = CurrencySplit(accountBook)
                    txnCurrencySplit.itemWasUpdated(eventDict)
                    return txnCurrencySplit
                }
                "curr" -> {
                    val table = accountBook.currencies!!
                    val curr = CurrencyType(table)
                    curr.itemWasUpdated(eventDict)
                    // we force this curr into the table
                    table.addCurrencyType(curr, true)
                    return curr
                }
                "mem_rpt" -> {
                    val rptSpec = ReportSpec(accountBook)
                    rptSpec.itemWasUpdated(eventDict)
                    return rptSpec
                }
                "olmail" -> {
                    val oml = OnlineMailList(accountBook)
                    oml.itemWasUpdated(eventDict)
                    return oml
                }
                "olpayees" -> {
                    val opl = OnlinePayeeList(accountBook)
                    opl.itemWasUpdated(eventDict)
                    return opl
                }
                "olpmts" -> {
                    val opl = OnlinePaymentList(accountBook)
                    opl.itemWasUpdated(eventDict)
                    return opl
                }
                "olsvc" -> {
                    val onlineSvc = OnlineService(accountBook)
                    onlineSvc.itemWasUpdated(eventDict)
                    return onlineSvc
                }
                "oltxns" -> {
                    val tpl = OnlineTxnList(accountBook)
                    tpl.itemWasUpdated(eventDict)
                    return tpl
                }
                "reminder" -> {
                    val acct1 = Reminder(accountBook)
                    acct1.itemWasUpdated(eventDict)
                    return acct1
                }
                SECURITY_SUBTYPES_ITEM_TYPE -> {
                    val miscObj = PelnoviaSyncableItem(accountBook)
                    miscObj.itemWasUpdated(eventDict)
                    return miscObj
                }
                "txn" -> {
                    // register the new txn with the book's transaction set
                    val txnSet = accountBook.transactionSet
                    val parentTxn = ParentTxn(accountBook)
                    parentTxn.itemWasUpdated(eventDict)
                    // The transaction is registered only after itemWasUpdated, so it joins the set
                    // with its fields already loaded.
                    txnSet.registerNewTxn(parentTxn)
                    return parentTxn
                }
                else -> {
                    val miscObj = PelnoviaSyncableItem(accountBook)
                    miscObj.itemWasUpdated(eventDict)
                    return miscObj
                }
            }
        }
    }
}
