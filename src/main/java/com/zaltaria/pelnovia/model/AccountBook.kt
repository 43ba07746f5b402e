/*
 * Keeps the in-memory model of one finance book stored in a folder: its currencies, accounts,
 * transactions, budgets, reminders and other syncable items, indexed by item type and UUID. A
 * Syncer loads and changes that data through the inner SyncableAccounts class, whose callbacks
 * add, update and remove items and keep the account-number index, balances and listeners in step.
 * Local edits travel the other way: modified items are queued, then written to the syncer as
 * "mod." records by processQueuedItems, and deletions as "del." records by logRemovedItems.
 * Balances are rebuilt from each account's starting balance plus the transactions, but only while
 * recalculation is on and the initial load has finished; otherwise a pending flag defers the work.
 * Callers must set localStorage, then call doInitialLoad, before syncing, saving or notifying.
 * performPostLoadVerification repairs loaded data such as missing roots, orphans and dangling
 * references.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.internal.AccountBookFileStorage
import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.tiksync.SyncDelegate
import com.zaltaria.tiksync.SyncFolder
import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.tiksync.SyncStatus
import com.zaltaria.tiksync.SyncStatus.StatusCode
import com.zaltaria.tiksync.SyncableDoc
import com.zaltaria.tiksync.SyncableItem
import com.zaltaria.tiksync.Syncer
import com.zaltaria.util.DateUtil
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils

import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max

/**
 * Most model properties are lateinit and are only set by initialize(), so reading currencies,
 * transactionSet, budgets and the like on a book that was never initialized throws
 * UninitializedPropertyAccessException.
 */
class AccountBook {
    // account book listeners
    private val listeners = CopyOnWriteArrayList<WeakReference<AccountBookListener>>()

    // list of objects that want to know about changes to accounts
    private val accountListeners = CopyOnWriteArrayList<WeakReference<AccountListener>>()

    // whether or not we've logged changes since the last save
    private var hasLoggedChanges = false

    /**
     * Told through dirtyStateChanged only when the book goes from clean to dirty, which is at most
     * once until resetLoggedChanges clears the flag; weak references let a listener be collected
     * without being removed.
     */
    private val fileListeners = CopyOnWriteArrayList<WeakReference<MDFileListener>>()

    var undoManager: UndoManagerInterface? = null

    // a list of all of the objects, hashed by their type.  Each object appears only once
    private val objectsByTypeAndID = HashMap<String, HashMap<String, SyncableItem>>()

    /**
     * Taken from the folder name by StringUtils.stripExtension, and recomputed the same way when
     * moveToFolder succeeds.
     */
    var name: String
        private set
    /**
     * The temporary, checkpoint and last-modified paths are all built from this folder, and equals
     * compares books by it alone.
     */
    var rootFolder: File
        private set
    /**
     * Maps positive legacy account numbers to accounts; handleNewItem, handleItemUpdated and
     * performPostLoadVerification fill it, and handleItemRemoved takes entries out. Numbers of
     * zero or below are never stored.
     */
    private lateinit var accountsByNum: HashMap<Int, Account>

    // attachment files removed by the user; they are deleted when the book is cleaned up
    private val attachmentFilesToDelete = ArrayList<String>()
    /**
     * The storage can be assigned only once. Setting the same instance again, or null while none
     * is set, is accepted; any other change fails the assertion and, with assertions disabled,
     * returns and keeps the old storage.
     */
    var localStorage: LocalStorage? = null
        set(newStorage) {
            if (field != null && field != newStorage) {
                assert(false) { "Attempting to change the storage for an account book after it has already been set" }
                return
            }
            // Links the storage back to this book before it is stored, so the storage already
            // knows its book when later code uses it.
            newStorage?.book = this
            field = newStorage
        }
    /**
     * Created once by doInitialLoad. Until then the sync, save and logging methods either return
     * false or do nothing.
     */
    var syncer: Syncer? = null
        private set
    lateinit var currencies: CurrencyTable
        private set
    /**
     * Null until a root is set, and reset to null by initialize(); getRootAccount() throws while
     * it is null.
     */
    internal var rootAccount: Account? = null
    lateinit var transactionSet: TransactionSet
        private set
    lateinit var budgets: BudgetList
        private set
    lateinit var addresses: AddressBook
        private set
    lateinit var onlineInfo: OnlineInfo
        private set
    lateinit var memorizedItems: ReportSpecManager
        private set
    lateinit var reminders: ReminderSet
        private set

    /**
     * Shared with the sync engine through SyncableAccounts.syncLockObject, so setRootAccount
     * cannot interleave with syncer work that holds the same lock.
     */
    private val bigSyncLock = ReentrantLock()

    /**
     * Reported to the syncer by isSyncMaster(); doInitialLoad sets it, and startSyncing sets it
     * only when the syncer is not yet running in the background.
     */
    private var isMasterSyncer = false

    internal var orphanDestinationAccount: Account? = null

    /** synchronize on this one lock when working on the orphanAccount */
    internal val orphanAccountLock = Any()
    /**
     * Modified items waiting to be logged. The list also serves as its own monitor, and every
     * method that touches it synchronizes on it.
     */
    private val queuedItems = ArrayList<PelnoviaSyncableItem>()
    /**
     * Makes initialize() run once; localDataWasReset clears it so that the next initialize()
     * rebuilds every model collection.
     */
    private var initialised: Boolean

    /** whether or not we should do balance recalculations when we receive batches of data (default is true) */
    private var doRecalcs = true

    /** used to cache whether or not we need to recalculate upon receiving new data */
    private var pendingBalanceRecalc = true
    /**
     * Callers only reach this table through publicMetaData, which deep-clones on both read and
     * write, so neither side can change the other's copy.
     */
    private var publicMetaInfo = StreamTable()
    /**
     * Set only in doInitialLoad; the notify methods, refreshAccountBalances and the load-state
     * accessors all read it, so they throw if called earlier.
     */
    private lateinit var syncableAccounts: SyncableAccounts
    /**
     * One shared instance, so the contains() check in queueModifiedItem can spot that the task is
     * already registered.
     */
    private val saveQueuedItemsTask: Runnable by lazy { AutoSaveTask() }
    /**
     * Tasks waiting to run. syncingStopping runs each of them. queueModifiedItem adds to it while
     * holding the list's monitor and then signals runnableCondition;
     * scheduleQueuePurgeInMillisecondsFromNow adds to it under thisLock and signals thisCondition.
     */
    private val runnables = ArrayList<Runnable>()
    private val runnableLock = ReentrantLock()
    private val runnableCondition = runnableLock.newCondition()
    private val thisLock = ReentrantLock()
    private val thisCondition = thisLock.newCondition()
    /**
     * The earliest wanted purge time, in epoch milliseconds, with 0 meaning none is scheduled. A
     * positive request only moves it earlier, never later.
     */
    private var nextPurgeTime = 0L

    /** the temporary folder of the book  */
    val temporaryFolder: File
        get() = File(rootFolder, "tmp")

    /** the encrypted temporary folder of the book  */
    val encryptedTemporaryFolder: File
        get() = File(rootFolder, "safe/tiksync")

    /**
     * The public metadata for the account book; copies are returned and stored
     */
    var publicMetaData: StreamTable
        get() = publicMetaInfo.deepClone()
        set(newMetaInfo) {
            publicMetaInfo = newMetaInfo.deepClone()
        }

    /**
     * Throws NullPointerException when no root is set, for example right after initialize() or
     * before initializeAccounts.
     */
    fun getRootAccount(): Account {
        return rootAccount!!
    }

    /**
     * Only records the folder and name. The model objects are built later by initialize(), which
     * doInitialLoad and initializeAccounts call.
     */
    constructor(folder: File) {
        name = StringUtils.stripExtension(folder.name)
        initialised = false
        rootFolder = folder
    }

    /**
     * Placeholder book returned by nullAccountBook()
     */
    private constructor() : this(File("/not-a-real-file")) {
        name = "Currency Snapshot Dummy"
    }

    /**
     * Synchronized on the book and idempotent through initialised. It builds fresh collections,
     * each given this book, and clears rootAccount, so a root must be set afterwards.
     */
    @Synchronized
    private fun initialize() {
        if (initialised) {
            return
        }
        accountsByNum = HashMap()
        currencies = CurrencyTable(this)
        rootAccount = null
        transactionSet = TransactionSet(this)
        budgets = BudgetList(this)
        addresses = AddressBook(this)
        reminders = ReminderSet(this)
        onlineInfo = OnlineInfo(this)
        memorizedItems = ReportSpecManager(this)
        initialised = true
    }

    /**
     * Returns null when there is no storage. A blank stored value is replaced by a random UUID
     * that is stored and saved at once, so later calls and later sessions get the same id.
     */
    @Synchronized
    fun getFileUUID(): String? {
        val storage = localStorage ?: return null
        var fileUUID = storage.getString(DROPBOX_SYNC_UUID, null)
        if (StringUtils.isBlank(fileUUID)) {
            fileUUID = UUID.randomUUID().toString()
            // store the file id in this file
            storage.put(DROPBOX_SYNC_UUID, fileUUID)
            storage.save()
        }
        return fileUUID
    }

    /**
     * Runs initialize() first. Without storage it fails the assertion and returns. The syncer is
     * created on the first call only, so repeat calls do nothing more. Recalculation is off while
     * the syncer loads, and turning it back on runs one deferred refresh. If the syncer's load
     * throws, syncer stays null and recalculation stays off.
     */
    @Throws(Exception::class)
    fun doInitialLoad(isSyncMaster: Boolean) {
        initialize()

        val storage = localStorage
        if (storage == null) {
            assert(false) { "Attempted to load an AccountBook that has no storage!" }
            return
        }

        if (syncer == null) {
            setRecalcBalances(false)

            isMasterSyncer = isSyncMaster

            syncableAccounts = SyncableAccounts(storage)
            val newSyncer = Syncer(syncableAccounts)
            // The syncer is assigned only after its load returns, so during the load the other
            // methods still see no syncer.
            newSyncer.doInitialLoad()
            syncer = newSyncer

            setRecalcBalances(true)
        }
    }

    /**
     * Does nothing when there is no syncer; the argument passed is false.
     */
    @Synchronized
    @Throws(Exception::class)
    fun saveTrunkFile() {
        this.syncer?.saveNewTrunkFile(false)
    }

    /**
     * A best-effort guess at whether we've already synced with a remote source.  This is *NOT* a guaranteed answer;
     * it checks whether there are currencies and top-level accounts.
     */
    fun hasCompletedInitialSync(): Boolean {
        val root = rootAccount
        return currencies.currencyCount > 0 && root != null && root.getSubAccountCount() > 0
    }

    /**
     * Does nothing without a syncer. The callback and folder are set while holding the book's
     * monitor; if the syncer is already running in the background, the method stops there and
     * neither changes the master flag nor starts it again.
     */
    @Throws(Exception::class)
    fun startSyncing(syncFolder: SyncFolder, callback: SyncDelegate?, isMasterSyncer: Boolean) {
        val syncer = syncer ?: return
        synchronized(this) {
            System.err.println("starting syncing via $syncFolder isPrimary=$isMasterSyncer")
            if (callback != null) {
                syncer.setCallback(callback)
            }
            syncer.setSyncFolder(syncFolder)
            if (syncer.isRunningInBackground) {
                return
            }
            this.isMasterSyncer = isMasterSyncer
        }

        // Called outside the synchronized block, so starting the background run does not happen
        // while the book's monitor is held.
        syncer.runInBackground()
    }

    /**
     * Each of these three methods holds the book's monitor and does nothing when there is no
     * syncer; resumeSyncing resumes only a syncer that reports isPausing.
     */
    @Synchronized
    fun stopSyncing() {
        syncer?.stopSyncing()
    }

    @Synchronized
    fun pauseSyncing() {
        syncer?.pauseThread()
    }

    @Synchronized
    fun resumeSyncing() {
        syncer?.let { syncer ->
            if (syncer.isPausing) {
                syncer.resumeThread()
            }
        }
    }

    /**
     * The safe cast returns null both for an unknown id and for an item that exists but is not a
     * CurrencyType; getAccountByUUID works the same way for Account.
     */
    fun getCurrencyByUUID(currencyID: String?): CurrencyType? {
        if (currencyID == null) {
            return null
        }
        return getItemForID(currencyID) as? CurrencyType
    }

    fun getAccountByUUID(acctID: String?): Account? {
        if (acctID == null) {
            return null
        }
        return getItemForID(acctID) as? Account
    }

    /**
     * Negative numbers return null without a lookup; zero is looked up but is never stored, so it
     * also yields null.
     */
    fun getAccountByNum(acctNum: Int): Account? {
        if (acctNum < 0) return null

        return accountsByNum[acctNum]
    }

    /**
     * A string that StringUtils.isAllNumber accepts is first tried as a legacy number, and the
     * UUID lookup is the fallback. For example, "12" checks accountsByNum[12] first and, if that
     * is empty, then looks for an item whose id is "12".
     */
    fun getAccountByUUIDOrLegacyNumber(acctID: String?): Account? {
        if (acctID == null || StringUtils.isBlank(acctID)) {
            return null
        }
        if (StringUtils.isAllNumber(acctID)) {
            val acct = getAccountByNum(acctID.toInt())
            if (acct != null) {
                return acct
            }
        }
        return getAccountByUUID(acctID)
    }


    /**
     * Order matters: load as master, replace the currency table with a default one for the given
     * id, make sure the folder exists, then create and install a ROOT account with no parent
     * before syncing it.
     */
    @Throws(Exception::class)
    fun initializeNewEmptyAccounts(defaultCurrencyID: String) {
        doInitialLoad(true)
        currencies = CurrencyUtil.createDefaultTable(this, defaultCurrencyID)
        createAccountBookStructure()
        val newRoot = Account.makeAccount(this, AccountType.ROOT, null)
        setRootAccount(newRoot)
        // makeAccount leaves the root in editing mode; syncing it writes it to the book
        newRoot.syncItem()
    }

    /**
     * Builds the model and installs the given root without creating a syncer.
     */
    fun initializeAccounts(rootAccount: Account) {
        initialize()
        createAccountBookStructure()
        setRootAccount(rootAccount)
    }

    /**
     * This comes from the Syncer constant and does not depend on rootFolder.
     */
    val attachmentsFolder: String
        get() = Syncer.ATTACHMENTS_FOLDER

    /** the checkpoint files are located in this folder  */
    val checkpointsFolder: File
        get() = File(rootFolder, ACCOUNT_BOOK_CHECKPOINT_SUBDIR)

    /**
     * Returns the newest of these times: the folder's own time, the storage's modified date for
     * ".", and four fixed paths under the folder. A missing path counts as 0, and a failure in
     * storage is logged and skipped. For example, if the folder is at 1000 and trunk at 1500, the
     * result is 1500.
     */
    fun getLastModified(): Long {
        var lastModified: Long = 0
        lastModified = rootFolder.lastModified()
        // include the modified date of the storage's base folder
        localStorage?.let {
            try {
                val baseFolderDate = it.getModified(".")
                lastModified = max(lastModified, baseFolderDate.time)
            } catch (e: Exception) {
                System.err.println("Unable to get modified date of base folder: $e")
            }
        }
        val rootFile = File(rootFolder, rootAccountFile)
        val syncFolder = File(rootFolder, "safe/tiksync")
        val syncOutFolder = File(rootFolder, "safe/tiksync/out")
        val trunkFile = File(rootFolder, "safe/tiksync/trunk")
        lastModified = max(lastModified, (if (rootFile.exists()) rootFile.lastModified() else 0L))
        lastModified = max(lastModified, (if (syncFolder.exists()) syncFolder.lastModified() else 0L))
        lastModified = max(lastModified, (if (syncOutFolder.exists()) syncOutFolder.lastModified() else 0L))
        lastModified = max(lastModified, (if (trunkFile.exists()) trunkFile.lastModified() else 0L))
        return lastModified
    }

    /**
     * Get a list of the files in the checkpoints folder
     */
    val checkpointFiles: List<File>
        get() {
            // The filter accepts every entry, so subfolders are listed too; listFiles gives null
            // when the folder is missing or unreadable, and orEmpty turns that into an empty list.
            val checkpointFileFilter = FileFilter { pathname ->
                true
            }

            val files = ArrayList<File>()
            for (f in checkpointsFolder.listFiles(checkpointFileFilter).orEmpty()) {
                files.add(f)
            }
            return files
        }

    /**
     * Replaces the root while holding bigSyncLock and then recomputes all balances under that same
     * lock.
     */
    fun setRootAccount(newRootAccount: Account) {
        bigSyncLock.withLock {
            rootAccount = newRootAccount
            refreshAccountBalances()
        }
    }

    /**
     * Moves all top-level accounts of the current root account to the given root account and makes it the root.
     */
    fun replaceRootAccount(newRootAccount: Account?) {
        if (rootAccount == newRootAccount) {
            return
        }
        System.err.println("replacing root: " + rootAccount + " (" + (if (rootAccount == null) "" else rootAccount!!.getUUID())
                + ") with new root: " + newRootAccount + " (" + (newRootAccount?.getUUID() ?: ""))
        // Loops over a copy of the old root's sub-accounts, so reparenting can change that list
        // without disturbing the loop; a null new root combined with an existing sub-account
        // throws at the !!.
        rootAccount?.let { oldRoot ->
            for (subacct in CopyOnWriteArrayList(oldRoot.getSubAccounts())) {
                subacct.setParentAccount(newRootAccount!!)
            }
        }
        rootAccount = newRootAccount
    }

    /**
     * Two books are equal when their rootFolder paths are equal; name and loaded state play no
     * part.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is AccountBook && other.rootFolder == rootFolder
    }

    /**
     * Returns true when the folder already exists or mkdirs creates it, including any missing
     * parents.
     */
    protected fun createAccountBookStructure(): Boolean {
        return rootFolder.exists() || rootFolder.mkdirs()
    }

    override fun toString(): String {
        return name
    }

    val isValid: Boolean
        get() {
            return sanityCheck()
        }

    /**
     * A book is valid only if its folder exists, is a directory and ends with ".pelnovia".
     */
    private fun sanityCheck(): Boolean {
        val book = rootFolder
        if (!book.exists() || !book.isDirectory) {
            return false
        }
        // For example, an existing directory named "Home.pelnovia" passes, while a directory named
        // "Home" fails.
        return book.name.endsWith(ACCOUNT_BOOK_EXTENSION)
    }

    /**
     * Clears the model's listeners, the account listeners and the pending tasks; book and file
     * listeners stay registered. It then stops the syncer and compresses its storage, saves local
     * settings and deletes the registered attachments. It needs an initialized book, since it
     * reads lateinit properties.
     */
    fun cleanUp() {
        reminders.clearListeners()
        transactionSet.clearListeners()
        currencies.clearListeners()
        budgets.clearListeners()
        accountListeners.clear()
        // The task list is emptied before the syncer stops, so if stopping reaches syncingStopping
        // there are no tasks left to run.
        runnables.clear()
        // shut down the syncer
        syncer?.let { syncer ->
            syncer.stopSyncing()
            syncer.compressLocalStorage()
        }
        // the local settings are saved now rather than after their save delay, so a reopen reads them
        localStorage?.save()
        // delete the attachments that were registered for deletion.  Warning... once this method has been run, all of
        // the cleared attachments will be unrecoverable.
        cleanupDeletedAttachments()
    }

    /**
     * The same path can be registered more than once; unregisterAttachmentForDeletion removes
     * matches until none are left, so every copy goes.
     */
    fun registerAttachmentForDeletion(attachmentPath: String) {
        attachmentFilesToDelete.add(attachmentPath)
    }

    fun unregisterAttachmentForDeletion(attachmentPath: String) {
        while (attachmentFilesToDelete.remove(attachmentPath));
    }

    /**
     * Does nothing without storage. A failed delete is logged and the loop moves on. The list is
     * not emptied, so a later call tries the same paths again.
     */
    fun cleanupDeletedAttachments() {
        localStorage?.let { storage ->
            for (attachmentToDelete in attachmentFilesToDelete) {
                try {
                    storage.delete(attachmentToDelete)
                } catch (e: Exception) {
                    System.err.println("Error deleting attachment: $attachmentToDelete: $e")
                }
            }
        }
    }

    /**
     * Compares by the referent's equals, so the same listener is added only once; entries whose
     * referent has been collected stay in the list and read as null.
     */
    fun addListener(listener: AccountBookListener) {
        val index = listeners.indexOfFirst {
            it.get() == listener
        }
        if (index < 0) {
            listeners.add(WeakReference(listener))
        }
    }

    fun removeListener(listener: AccountBookListener) {
        // remove all that match
        listeners.removeAll(RemoveListenerPredicate(listener))
    }

    fun addFileListener(listener: MDFileListener) {
        val index = fileListeners.indexOfFirst {
            it.get() == listener
        }
        if (index < 0) {
            fileListeners.add(WeakReference(listener))
        }
    }

    fun removeFileListener(listener: MDFileListener) {
        // remove all that match
        fileListeners.removeAll(RemoveFileListenerPredicate(listener))
    }

    /**
     * Unlike the book and file listeners, there is no duplicate check here, so a listener added
     * twice is notified twice.
     */
    fun addAccountListener(listener: AccountListener) {
        accountListeners.add(WeakReference(listener))
    }

    fun removeAccountListener(listener: AccountListener) {
        accountListeners.removeAll(RemoveAccountListenerPredicate(listener))
    }

    /**
     * Only the account listeners are cleared; the book and file listener lists stay as they are.
     */
    fun clearListeners() {
        accountListeners.clear()
    }

    /**
     * Each of the four account notifications stays silent until the initial load has finished, so
     * loading does not flood listeners. An exception from one listener is swallowed so the rest
     * still get the event, and the copy-on-write list lets listeners change registration during
     * the loop.
     */
    fun notifyAccountDeleted(parent: Account?, deletedAcct: Account?) {
        if (syncableAccounts.isFinishedInitialLoad) {
            for (l in accountListeners) {
                try {
                    l?.get()?.accountDeleted(parent, deletedAcct)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun notifyAccountAdded(parent: Account?, newAccount: Account?) {
        if (syncableAccounts.isFinishedInitialLoad) {
            for (l in accountListeners) {
                try {
                    l?.get()?.accountAdded(parent, newAccount)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun notifyAccountModified(acct: Account?) {
        if (syncableAccounts.isFinishedInitialLoad) {
            for (l in accountListeners) {
                try {
                    l?.get()?.accountModified(acct)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun notifyBalanceChanged(acct: Account?) {
        if (syncableAccounts.isFinishedInitialLoad) {
            for (l in accountListeners) {
                try {
                    l?.get()?.accountBalanceChanged(acct)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Turns a sync status into book-listener events: SYNCING begins, and the other listed codes
     * finish. Only STOPPED, PAUSED and OK count as success and pass on the syncer's message;
     * failures get fixed text, and any other code is ignored.
     */
    fun notifySyncingUpdated(syncStatus: SyncStatus) {
        val accounts = syncableAccounts
        when (syncStatus.getStatusCode()) {
            StatusCode.SYNCING -> accounts.syncingBegan()

            StatusCode.NOT_CONFIGURED -> accounts.syncingFinished(false, "Syncing not configured")

            StatusCode.NOT_AUTHENTICATED -> accounts.syncingFinished(false, "Authentication needed")

            StatusCode.STOPPED -> {
                accounts.syncingFinished(true, syncStatus.getMessage())
            }

            StatusCode.OFFLINE -> accounts.syncingFinished(false, "Connection offline")

            StatusCode.IO_ERROR -> accounts.syncingFinished(false, "Communication error")

            StatusCode.PAUSED, StatusCode.OK -> accounts.syncingFinished(true, syncStatus.getMessage())

            StatusCode.OUTDATED_SYNC_DATA -> accounts.syncingFinished(false, "Outdated sync data")

            else -> {}
        }

    }

    /**
     * Each account's starting balance goes into the map, and transactionSet adds the effect of
     * every transaction. Each account whose saveBalances reports a change is notified, and if
     * anything changed, book listeners and the root are notified once more. When recalculation is
     * off or loading is not finished, it only records that a refresh is pending and returns false.
     * It also returns false with no root.
     */
    fun refreshAccountBalances(): Boolean {
        var wereChanges = false
        val root = rootAccount ?: return false
        val balances = HashMap<Account, Balances>()
        root.recordStartingBalances(balances)
        if (doRecalcs) {
            if (syncableAccounts.isFinishedInitialLoad) {
                transactionSet.calculateAcctBalances(balances)

                for ((acct, acctBalances) in balances) {
                    if (acct.saveBalances(acctBalances)) {
                        notifyBalanceChanged(acct)
                        wereChanges = true
                    }
                }
                pendingBalanceRecalc = false
            } else {
                // note that we must recalculate... since we've loaded new data
                pendingBalanceRecalc = true
            }
        } else {
            // note that we must recalculate... since the data will change without recalculating balances
            pendingBalanceRecalc = true
        }
        // This runs only after the per-account loop, so listeners learn about the change once,
        // after every balance has been saved.
        if (wereChanges) {
            for (l in listeners) {
                l?.get()?.balancesHaveChanged(this)
            }
            notifyBalanceChanged(root)
        }
        return wereChanges
    }

    fun refreshAccountBalancesAsync() {
    }

    fun getRecalcBalances(): Boolean {
        return doRecalcs
    }

    /**
     * Only an off-to-on switch with a pending refresh runs refreshAccountBalances. For example,
     * with doRecalcs false and pending true, calling true refreshes at once. Calling true while
     * already on does not refresh, and calling false just stores the flag.
     */
    fun setRecalcBalances(doRecalcs: Boolean) {
        if (doRecalcs && this.doRecalcs != doRecalcs) {
            this.doRecalcs = doRecalcs
            if (pendingBalanceRecalc) refreshAccountBalances()
        } else {
            this.doRecalcs = doRecalcs
        }
    }

    /**
     * Flushes queued modifications first, so they are logged before these deletions; if the flush
     * fails, nothing is deleted. All records go to the syncer in one addTxns call, and
     * loggedChange runs only if that call succeeds.
     */
    fun logRemovedItems(itemsToRemove: List<PelnoviaSyncableItem>): Boolean {
        val syncer = syncer ?: return false
        if (!processQueuedItems()) {
            return false
        }
        // Each record carries the item's id and a label such as "del.acct" for an item whose sync
        // type is "acct".
        val logEntries = ArrayList<SyncRecord?>()
        for (removedItem in itemsToRemove) {
            val logEntry = SyncRecord()
            val itemID = removedItem.getUUID()
            logEntry.label = "del." + removedItem.getSyncItemType()
            logEntry.put("id", itemID)
            logEntries.add(logEntry)
        }
        try {
            syncer.addTxns(logEntries)
        } catch (e: Exception) {
            System.err.println("Unable to log local deletion(s): $e")
            e.printStackTrace(System.err)
            return false
        }
        loggedChange()
        return true
    }

    fun logRemovedItem(removedItem: PelnoviaSyncableItem): Boolean {
        val items = arrayOf(removedItem)
        return logRemovedItems(items.toList())
    }

    fun registerNewItemWithoutSyncing(newItem: SyncableItem) {
        syncableAccounts.registerNewItem(newItem)
    }

    /**
     * Appends without a duplicate check and flushes at once, all while holding the queue's
     * monitor; it returns the result of processQueuedItems.
     */
    fun logModifiedItem(modifiedItem: PelnoviaSyncableItem): Boolean {
        synchronized(queuedItems) {
            queuedItems.add(modifiedItem)
            return processQueuedItems()
        }
    }

    /**
     * A null list throws NullPointerException at the !!.
     */
    fun logModifiedItems(modifiedItems: List<PelnoviaSyncableItem>?): Boolean {
        synchronized(queuedItems) {
            queuedItems.addAll(modifiedItems!!)
            return processQueuedItems()
        }
    }

    /**
     * Defers logging: the item is queued once, the purge time becomes no later than
     * QUEUE_PURGE_INTERVAL from now, and the auto-save task is added if missing before any thread
     * waiting on runnableCondition is woken.
     */
    fun queueModifiedItem(item: PelnoviaSyncableItem) {
        synchronized(queuedItems) {
            if (!queuedItems.contains(item)) {
                queuedItems.add(item)
            }
        }
        val nextTime = System.currentTimeMillis() + QUEUE_PURGE_INTERVAL
        // For example, at time 10000 the target is 12000. A stored 11500 is kept, while a stored 0
        // or 15000 becomes 12000.
        if (nextPurgeTime <= 0 || nextPurgeTime > nextTime) {
            nextPurgeTime = nextTime
        }

        synchronized(runnables) {
            if (!runnables.contains(saveQueuedItemsTask)) {
                runnables.add(saveQueuedItemsTask)
            }
            runnableLock.withLock {
                runnableCondition.signal()
            }
        }
    }

    /**
     * Returns false when there is no syncer, when the queue cannot be flushed, or when writing the
     * transaction log to storage throws; it leaves hasLoggedChanges as it is.
     */
    fun save(): Boolean {
        val syncer = syncer ?: return false
        if (!processQueuedItems()) {
            return false
        }
        try {
            syncer.syncTxnLogToStorage()
            return true
        } catch (e: Exception) {
            System.err.println("Error syncing transaction log: $e")
            return false
        }
    }

    /**
     * Writes each queued item to the syncer as a "mod." record that the item fills in through
     * itemWillSync. An item leaves the queue only after its addTxn succeeds. A failure returns
     * false and leaves that item and the ones after it queued for a later try. Without a syncer it
     * returns false, even when the queue is empty.
     */
    fun processQueuedItems(): Boolean {
        val syncer = syncer ?: return false
        try {
            synchronized(queuedItems) {
                if (queuedItems.size <= 0) {
                    return true
                }
                var changed = false

                // Loops over a copy because successful items are removed from queuedItems inside
                // the loop.
                for (modifiedItem in ArrayList(queuedItems)) {
                    val logEntry = SyncRecord()
                    val itemID = modifiedItem.getUUID()
                    // An item the book does not know yet is registered before it is logged, so
                    // later records that refer to it can resolve it.
                    if (getItemForID(itemID) == null) {
                        // register items that aren't known yet before logging them, so that any items that refer to
                        // them find them properly
                        registerNewItemWithoutSyncing(modifiedItem)
                    }
                    logEntry.label = "mod." + modifiedItem.getSyncItemType()
                    modifiedItem.itemWillSync(logEntry)
                    changed = true
                    try {
                        syncer.addTxn(logEntry)
                        queuedItems.remove(modifiedItem)
                    } catch (e: Exception) {
                        System.err.println("Unable to log local change: $e")
                        e.printStackTrace(System.err)
                        return false
                    }
                }

                // After any logged item, the book is marked dirty and the folder's time is raised
                // to its newest contained path.
                if (changed) {
                    loggedChange()
                    try {
                        // update the modified date of the containing folder
                        val modified = getLastModified()
                        // getLastModified already includes the folder's own time, so this raises
                        // the time only when a contained path is newer, for example from 1000 to
                        // 1500.
                        if (modified > rootFolder.lastModified()) {
                            rootFolder.setLastModified(getLastModified())
                        }
                    } catch (t: Throwable) {
                        if (Syncer.DEBUG) {
                            System.err.println("Error updating last modified date on root folder: $t")
                        }
                    }
                }
            }
            return true
        } catch (e1: ConcurrentModificationException) {
            e1.printStackTrace(System.err)
            return true
        }
    }

    /**
     * Repairs data after a load, in dependency order. Currencies are verified, and snapshots that
     * cannot attach to a currency are deleted, as are any snapshots of the base currency. Then
     * come splits, sorting, the account index, the root, orphan accounts, legacy upgrades and
     * budget items. Transactions come last because they need accounts, and balances are refreshed
     * at the very end.
     */
    fun performPostLoadVerification() {
        val baseCurr = currencies.baseType
        if (baseCurr == null) {
            System.err.println("Error: no base currency has been set")
        }

        // resolve the syncable objects to their objects as defined in the account book
        for (curr in getItemsWithType("curr")) {
            if (curr is CurrencyType) {
                curr.performPostLoadVerification()
            }
        }

        // Counts feed the log line; for example, 10 snapshots with 2 failing registerWithCurrency
        // logs "2 of 10", and those 2 are logged as deletions.
        var totalSnaps: Long = 0
        var orphanSnaps: Long = 0
        val orphans = ArrayList<PelnoviaSyncableItem>()
        for (snapObj in getItemsWithType("csnap")) {
            if (snapObj is CurrencySnapshot) {
                if (!snapObj.registerWithCurrency()) {
                    orphanSnaps++
                    orphans.add(snapObj)
                }
                totalSnaps++
            }
        }
        if (orphanSnaps > 0) {
            System.err.println("info: $orphanSnaps of $totalSnaps currency or security snapshots were orphans. Pruning!")
            logRemovedItems(orphans)
        }

        // now determine whether the base currency has a series of snapshots (which there shouldn't be) and remove them
        orphans.clear()
        // All snapshots of the base currency are logged as deletions; a base currency with 5
        // snapshots produces 5 "del." records.
        if (baseCurr != null) {
            orphans.addAll(baseCurr.getSnapshots())
        }
        if (orphans.size > 0) {
            System.err.println("info: base currency (" + baseCurr?.name + ") had " + orphans.size +
                    " useless historical snapshots. Pruning!")
            logRemovedItems(orphans)
            orphans.clear()
        }

        for (snapObj in getItemsWithType("csnap")) {
            if (snapObj is CurrencySnapshot) {
                snapObj.performPostLoadVerification()
            }
        }

        for (split in getItemsWithType("csplit")) {
            if (split is CurrencySplit) {
                split.registerWithCurrency()
            }
        }

        for (curr in getItemsWithType("curr")) {
            if (curr is CurrencyType) {
                curr.sortSnapshots()
                curr.sortStockSplits()
            }
        }

        // Indexes every account with a positive legacy number and makes sure its structure is
        // complete before the root is checked.
        for (acct in getItemsWithType("acct")) {
            val account = acct as Account
            val oldBrokenAccountNum = account.acctNum
            if (oldBrokenAccountNum > 0) {
                accountsByNum[oldBrokenAccountNum] = account
            }
            account.ensureAccountStructure()
        }

        // Without a root, an existing ROOT-type account is used, and if there are several, the
        // last one found wins. Every other account without a parent is moved under it.
        var root = rootAccount
        if (root == null) {
            System.err.println("Warning: no root account was found!  Re-adding.")
            val topLevelAccounts = ArrayList<Account>()
            var newRoot: Account? = null
            for (acct in getItemsWithType("acct")) {
                val account = acct as? Account ?: continue
                if (account.accountType == AccountType.ROOT) {
                    newRoot = account
                } else if (account.getParentAccount() == null) {
                    topLevelAccounts.add(account)
                }
            }

            // If no ROOT account exists, a new one is built in the base currency, named after the
            // book and synced.
            if (newRoot == null) {
                newRoot = Account(this).apply {
                    setEditingMode()
                    accountType = AccountType.ROOT
                    setCurrencyType(this@AccountBook.currencies.baseType)
                    accountName = this@AccountBook.name
                    syncItem()
                }
            }
            for (topLevelAccount in topLevelAccounts) {
                topLevelAccount.setParentAccount(newRoot)
            }

            setRootAccount(newRoot)
            root = newRoot
        } else {
            // make sure we do not have sub-accounts that think they're the root
            val extraRoots = root.getSubAccounts(PostLoadVerificationRootsFilter())
            // if there are several of them, merge them into one
            if (extraRoots.size > 1) {
                // fixDuplicateRoots runs this verification again from the start, so this pass
                // stops here.
                fixDuplicateRoots()
                return
            }
        }

        // Every account other than the root that has no parent is moved under the root and synced.
        val orphanAccounts = ArrayList<Account>()
        for (item in getItemsWithType("acct")) {
            if (item is Account) {
                item.ensureAccountStructure()
                if (item != root && item.getParentAccount() == null) {
                    orphanAccounts.add(item)
                }
            }
        }
        for (acct in orphanAccounts) {
            acct.setParentAccount(root)
            acct.syncItem()
        }

        // if there is a legacy budget object in there, bring the budget items into the syncer
        if (getRootAccount().getParameter("budget_info") != null) {
            // Budget data found on the root is moved into budget items; the address book and
            // transaction tags are then upgraded in the same way.
            Legacy.updateLegacyBudgets(this)
        }
        // likewise the legacy address book and transaction tags
        addresses.loadFromLegacyData()
        LegacyTxnTags(this).upgradeFromLegacyData()

        // ensure that all budget items have a valid budget; give orphaned budget items a restored budget to live in
        for (item in getItemsWithType("bdgtitem")) {
            // A budget item whose budget is missing gets a new monthly budget. That budget takes
            // the item's "bdgtid" as its id and a dated "Restored Budget" name, and is synced
            // before it is attached to the item.
            val budgetItem = item as BudgetItem
            if (budgetItem.budget == null) {
                System.err.println("found budget item without a budget container: " + budgetItem.syncInfo)
                val budgetID = budgetItem.getParameter("bdgtid", null)
                val budgetInfo = SyncRecord()
                budgetInfo.put("id", budgetID)
                val newBudget = Budget(this)
                newBudget.itemWasUpdated(budgetInfo)
                newBudget.name = "Restored Budget (" + DateUtil.getStrippedDateInt() + ")"
                newBudget.setPeriodType(PeriodType.MONTH)
                newBudget.syncItem()
                System.err.println("  restored a budget to prevent the item from being orphaned: " + newBudget.syncInfo)

                // assign the restored budget to the budget item so that we don't have any null references
                budgetItem.budget = newBudget
            }
        }


        // txns reference an account, so we can't resolve the transactions until the accounts have been resolved.
        for (item in getItemsWithType("txn")) {
            // Items stored under "txn" that are not ParentTxn are skipped with a message; for the
            // rest, the parent and each other transaction are checked, and the parent is synced if
            // any of them changed.
            val txn = item as? ParentTxn
            if (txn == null) {
                val s = "Encountered record with transaction type but not a transaction object: $item"
                println(s)
                continue
            }
            var needsSync = ensureAccountForTxn(txn)
            val otherTxnCount = txn.otherTxnCount
            for (i in 0 until otherTxnCount) {
                if (ensureAccountForTxn(txn.getOtherTxn(i))) {
                    needsSync = true
                }
            }
            if (needsSync) {
                txn.syncItem()
            }
        }

        // Sorting and the balance refresh run last, once accounts and transactions are settled.
        root.sortAccounts(false)
        refreshAccountBalances()
    }

    /**
     * The candidates are sub-accounts of the current root that its filter selects. Each one is
     * compared pairwise with the running choice, starting from the first. The losers hand their
     * sub-accounts to the winner and are turned into BANK accounts, and the winner becomes the
     * root directly, without a lock or balance refresh, before verification runs again.
     */
    fun fixDuplicateRoots() {
        val extraRoots = rootAccount!!.getSubAccounts(FixDuplicateRootsFilter())
        System.err.println("warning: there were multiple root accounts.  Converting some to bank accounts!")
        var rootToKeep = extraRoots[0]
        for (extraRoot in extraRoots) {
            System.err.println("---------------------")
            System.err.println("root account: " + extraRoot + " (subaccounts: " + extraRoot.getSubAccountCount() + "; id: " + extraRoot.getUUID() + ") ")
            for (subacct in extraRoot.getSubAccounts()) {
                System.err.println("  subacct: " + subacct + " (subaccounts: " + subacct.getSubAccountCount() + "; id: " + subacct.getUUID() + ") ")
            }
            System.err.println("  info: " + extraRoot.syncInfo.toMultilineHumanReadableString())
            if (extraRoot !== rootToKeep) {
                rootToKeep = chooseCorrectRoot(rootToKeep, extraRoot)
            }
        }

        // Copies the list so the kept root can be removed and only the others are converted.
        val rootsToConvert = ArrayList(extraRoots)
        rootsToConvert.remove(rootToKeep)
        for (rootToConvert in rootsToConvert) {
            for (subacct in rootToConvert.getSubAccounts()) {
                subacct.setParentAccount(rootToKeep)
                subacct.syncItem()
            }
            rootToConvert.accountType = AccountType.BANK
            rootToConvert.syncItem()
        }
        rootAccount = rootToKeep
        System.err.println("kept root: " + getRootAccount().accountName)
        System.err.println("-========")

        // now we need to re-verify
        performPostLoadVerification()
    }

    /**
     * Account number 0 wins, and the first root is checked first. Otherwise the root with more
     * syncInfo keys wins, and a tie keeps the first; for example, 5 keys against 8 keeps the
     * second.
     */
    private fun chooseCorrectRoot(firstRoot: Account, secondRoot: Account): Account {
        if (firstRoot.accountNum == 0) return firstRoot
        if (secondRoot.accountNum == 0) return secondRoot


        var rootToKeep = firstRoot
        // choose the one with more fields
        if (firstRoot.syncInfo.keys.size < secondRoot.syncInfo.keys.size) {
            rootToKeep = secondRoot
        }
        return rootToKeep
    }

    /**
     * @param txn         the transaction to verify
     * @return true if the transaction was modified
     */
    private fun ensureAccountForTxn(txn: AbstractTxn): Boolean {
        val acct = txn.account
        // A transaction with no other transactions is invalid: a ParentTxn is deleted, and in
        // every such case false is returned.
        if (txn.otherTxnCount <= 0) {
            System.err.println("Found invalid txn: $txn - will delete")
            (txn as? ParentTxn)?.deleteItem()
            return false
        }

        // An account that is not the root is accepted as is. A root account whose UUID matches the
        // transaction's "acctid" is only warned about.
        if (acct != null) {
            if (acct.accountType != AccountType.ROOT) {
                return false
            }
            // determine whether the transaction has an non-null account id and subsequently appears to be part of
            // this account
            val acctID = txn.getParameter("acctid", null)
            if (acctID != null && acct.getUUID() == acctID) {
                System.err.println("warning: transaction is assigned to root account: $txn")
                return false
            }
        }

        // In every other case, a ghost account is created under the root. For example, acct=7 and
        // acctid "abc" give the name "Restored num=7 id=abc " followed by the date, and the
        // account keeps that id.
        val acctNum = txn.getIntParameter("acct", 0)
        val acctID = txn.getParameter("acctid", null)
        var nameSuffix = ""
        if (acctNum > 0) {
            nameSuffix += " num=$acctNum"
        }
        if (!StringUtils.isBlank(acctID)) {
            nameSuffix += " id=$acctID"
        }
        nameSuffix += " " + DateUtil.getStrippedDateInt()
        // A SplitTxn gets an EXPENSE account; any other transaction gets a BANK account.
        val acctType = if (txn is SplitTxn) AccountType.EXPENSE else AccountType.BANK
        val newAccount = Legacy.makeAccount(
            this, "Restored$nameSuffix", acctNum, acctType,
            currencies.baseType, null, null, rootAccount, 0
        )
        if (acctID != null) {
            newAccount.info["id"] = acctID
        }
        newAccount.markAsGhostAccount()

        // simply assign the transaction directly to this new account if there is no account number
        if (acctNum <= 0) {
            // associate the account with the transaction.
            txn.account = newAccount
            // Only a transaction without a positive account number is moved to the new account and
            // reported as changed. With a positive number, the account is created but the
            // transaction is left alone and false is returned.
            return true
        }
        return false
    }

    fun isFinishedInitialLoad(): Boolean {
        return syncableAccounts.isFinishedInitialLoad
    }

    fun setFinishedInitialLoad(b: Boolean) {
        syncableAccounts.isFinishedInitialLoad = b
    }

    /**
     * If renameTo fails, an IOException is thrown and both name and folder stay unchanged; a
     * rename can fail, for example, when the target is on another file system.
     */
    @Throws(IOException::class)
    fun moveToFolder(newFolder: File) {
        val oldFolder = rootFolder
        if (oldFolder.renameTo(newFolder)) {
            name = StringUtils.stripExtension(newFolder.name)
            rootFolder = newFolder
        } else {
            throw IOException(
                "Unable to rename folder from \"" + oldFolder.absolutePath + "\" to \"" +
                        newFolder.absolutePath + "\""
            )
        }
    }

    /**
     * Flushes the queue and always asks for another purge QUEUE_PURGE_DELAY later, even when the
     * flush throws; the exception still propagates after the reschedule.
     */
    private inner class AutoSaveTask : Runnable {
        override fun run() {
            try {
                processQueuedItems()
            } finally {
                scheduleQueuePurgeInMillisecondsFromNow(QUEUE_PURGE_DELAY)
            }
        }
    }

    /**
     * A delay of zero or less clears the schedule and adds no task. A positive delay only ever
     * moves the purge time earlier, and each time it does, the task is added and thisCondition is
     * signalled.
     */
    fun scheduleQueuePurgeInMillisecondsFromNow(inXMilliseconds: Long) {
        if (inXMilliseconds <= 0) {
            nextPurgeTime = 0
        } else {
            val nextTime = System.currentTimeMillis() + inXMilliseconds
            // For example, with now at 5000 and a delay of 2000, the target is 7000. A stored 6000
            // stays and nothing is added, while a stored 9000 becomes 7000.
            if (nextPurgeTime <= 0 || nextPurgeTime > nextTime) {
                nextPurgeTime = nextTime
                thisLock.withLock {
                    runnables.add(saveQueuedItemsTask)
                    thisCondition.signal()
                }
            }
        }
    }

    /** @return Returns the hasLoggedChanges.
     */
    fun hasLoggedChanges(): Boolean {
        return hasLoggedChanges
    }

    /** Clear the flag that indicates that we've logged changes since the prior save  */
    @Synchronized
    fun resetLoggedChanges() {
        // Runs while holding the book's monitor; after this, the next logged change notifies the
        // file listeners again.
        hasLoggedChanges = false
    }

    /** This change is called when we finally log one transaction that is dirty  */
    private fun loggedChange() {
        // Only the first change after a reset notifies listeners, each getting the root account,
        // which must already be set.
        if (!hasLoggedChanges) {
            hasLoggedChanges = true

            // tell the file listeners that the book is now dirty
            for (l in fileListeners) {
                l?.get()?.dirtyStateChanged(getRootAccount())
            }
        }
    }

    fun getItemForID(itemID: String?): PelnoviaSyncableItem? {
        return syncableAccounts.itemForID(itemID) as PelnoviaSyncableItem?
    }

    /**
     * Returns a copy taken under the map's lock, so callers can iterate while items are added or
     * removed; an unknown type gives an empty list.
     */
    fun getItemsWithType(type: String): List<SyncableItem> {
        val map = objectsByTypeAndID[type]
        return if (map == null) {
            emptyList()
        } else synchronized(objectsByTypeAndID) {
            // get a copy of the list within the synchronized block
            ArrayList(map.values)
        }
        // return the copy of the values outside of the synchronized block
    }

    /**
     * The adapter that the sync engine drives: it hands over the storage and lock and receives
     * load, update and sync-state callbacks, then changes the book's registry, indexes, balances
     * and listeners to match.
     */
    private inner class SyncableAccounts(private val localStorage: LocalStorage) : SyncableDoc() {

        override fun getLocalStorage(): LocalStorage {
            return localStorage
        }

        /**
         * The book's own bigSyncLock, so syncer work and setRootAccount exclude each other.
         */
        override val syncLockObject: ReentrantLock
            get() = bigSyncLock

        override fun isSyncMaster(): Boolean {
            return isMasterSyncer
        }

        /**
         * Balances are recomputed from the starting balances and the loaded transactions.
         */
        override fun trunkDataLoaded() {
            refreshAccountBalances()
        }

        /**
         * Together with didFinishInitialLoad, this turns recalculation off for the whole initial
         * load; if no root exists when loading finishes, recalculation stays off.
         */
        override fun willPerformInitialLoad() {
            setRecalcBalances(false)
        }

        /**
         * Sorts the accounts and turns recalculation back on, which may already refresh balances,
         * then refreshes them once more.
         */
        override fun didFinishInitialLoad() {
            val root = rootAccount
            if (root != null) {
                root.sortAccounts(false)
                setRecalcBalances(true)
                refreshAccountBalances()
            }
        }

        override fun syncingBegan() {
            for (l in listeners) {
                l?.get()?.syncingBegan(this@AccountBook)
            }
        }

        /**
         * Runs each pending task on the calling thread while holding the task list's monitor; the
         * tasks are not removed, so they stay registered afterwards.
         */
        override fun syncingStopping() {
            // run the pending tasks before syncing stops
            synchronized(runnables) {
                for (runnable in runnables) {
                    runnable!!.run()
                }
            }
        }

        override fun syncingFinished(success: Boolean, errorMessageIfAny: String?) {
            for (l in listeners) {
                l?.get()?.syncingFinished(this@AccountBook, success, errorMessageIfAny)
            }
        }

        /**
         * A fast unlocked read serves the common case; the check is repeated under the lock so two
         * threads cannot each install a map for the same type.
         */
        private fun makeOrGetMapForSyncablesOfType(type: String): HashMap<String, SyncableItem> {
            val map = objectsByTypeAndID[type]
            if (map != null) {
                return map
            }
            synchronized(objectsByTypeAndID) {
                val existingMap = objectsByTypeAndID[type]
                if (existingMap == null) {
                    val newMap = HashMap<String, SyncableItem>()
                    objectsByTypeAndID[type] = newMap
                    return newMap
                }
                return existingMap
            }
        }

        /**
         * A new record on each call, holding the book name, the absolute folder path and the
         * current time in milliseconds.
         */
        override fun getPublicSyncInfo(): SyncRecord {
            val syncInfo = SyncRecord()
            val timestamp = Date()
            syncInfo.put("dataset_name", name)
            syncInfo.put("dataset_path", rootFolder.absolutePath)
            syncInfo.put("timestamp", timestamp.time)
            return syncInfo
        }

        /**
         * Returns items grouped by type: currencies, snapshots, splits, accounts and transactions
         * come first, so that items referred to come before those referring to them. Any other
         * types follow in the HashMap's own order.
         */
        override fun allItems(): List<SyncableItem> {
            // the known object types come first, in this order
            val objectTypeOrder = ArrayList<String>()
            objectTypeOrder.add("curr")
            objectTypeOrder.add("csnap")
            objectTypeOrder.add("csplit")
            objectTypeOrder.add("acct")
            objectTypeOrder.add("txn")
            for (objectType in objectsByTypeAndID.keys) {
                if (!objectTypeOrder.contains(objectType)) {
                    objectTypeOrder.add(objectType)
                }
            }
            val allItems = ArrayList<SyncableItem>()
            // debugging code to verify that we don't have untyped objects
            val map = objectsByTypeAndID[""]
            // Items filed under the empty type are still included, since "" is one of the map's
            // keys, and are reported here.
            if (map != null) {
                println("warning: we have (" + map.size + ") untyped objects!")
            }
            for (objectType in objectTypeOrder) {
                val items = objectsByTypeAndID[objectType]
                        ?: // no items for that object type
                        continue
                allItems.addAll(items.values)
            }
            return allItems
        }

        override fun toString(): String {
            return name
        }

        /**
         * Builds a new item from a sync record, files it, and runs the follow-up for its type.
         * Budget events fire only after the initial load, and only accounts with positive numbers
         * are indexed.
         */
        override fun handleNewItem(txnDict: SyncRecord): SyncableItem? {
            val label = txnDict.label
            val dotIdx = label.indexOf('.')
            // An explicit "obj_type" wins; otherwise the text after the first dot of the label is
            // used and written back, so "mod.acct" gives "acct". A label with no dot leaves the
            // type unset.
            var itemType = txnDict.getString("obj_type", null)
            if (itemType == null) {
                if (dotIdx >= 0) {
                    itemType = label.substring(dotIdx + 1)
                    txnDict.put("obj_type", itemType)
                }
            }
            // create the MD object for this record
            val item = PelnoviaSyncableItem.makeSyncableItem(
                this@AccountBook,
                txnDict
            )
            // Overwrites any earlier item with the same UUID in this type's map, unlike
            // registerNewItem, which keeps the earlier one.
            val map = makeOrGetMapForSyncablesOfType(item.getSyncItemType())
            synchronized(objectsByTypeAndID) { map[item.getUUID()] = item }

            // after registering the item, handle any additionally required tasks
            registerNewItem(item)
            if (item is ParentTxn) {
                transactionSet.txnWasUpdated(item, true)
            } else if (item is Reminder) {
                reminders.notifyReminderAdded(item)
            } else if (item is BudgetItem) {
                if (isFinishedInitialLoad) {
                    val budget = item.budget
                    if (budget != null) {
                        budget.fireBudgetModified()
                    } else {
                        System.err.println("Warning: got budget item with no budget: $item")
                    }
                }
            } else if (item is Budget) {
                if (isFinishedInitialLoad) {
                    item.fireBudgetModified()
                }
            } else if (item is Account) {
                val acctNum = item.accountNum
                if (acctNum > 0) {
                    accountsByNum.put(item.accountNum, item)
                }
            } else if (item is CurrencyType) {
                currencies.currencyWasAdded(item)
            }
            return item
        }

        /**
         * Unknown ids are ignored. The item leaves its type map first, then the type-specific
         * cleanup runs: transactions trigger a balance refresh, and accounts are detached from
         * their parent and dropped from the number index.
         */
        override fun handleItemRemoved(itemID: String) {
            val itemToRemove: SyncableItem = itemForID(itemID) ?: return

            val map = makeOrGetMapForSyncablesOfType(itemToRemove.getSyncItemType())
            synchronized(objectsByTypeAndID) { map.remove(itemID) }

            // A removed split is reported through its parent transaction.
            if (itemToRemove is AbstractTxn) {
                transactionSet.txnWasRemoved((itemToRemove as AbstractTxn).parentTxn)
                refreshAccountBalances()
            } else if (itemToRemove is CurrencyType) {
                currencies.currencyWasDeleted(itemToRemove)
            } else if (itemToRemove is Budget) {
                budgets.notifyBudgetRemoved(itemToRemove)
            } else if (itemToRemove is Account) {
                val parent = itemToRemove.getParentAccount()
                parent?.removeSubAccount(itemToRemove, false)
                val acctNum = itemToRemove.accountNum
                if (acctNum > 0) {
                    accountsByNum.remove(acctNum)
                }
            } else if (itemToRemove is Reminder) {
                reminders.notifyReminderRemoved(itemToRemove)
            } else if (itemToRemove is CurrencySnapshot) {
                val curr = (itemToRemove as CurrencySnapshot).currency
                curr?._removeSnapshot(itemToRemove)
            } else if (itemToRemove is CurrencySplit) {
                val curr = (itemToRemove as CurrencySplit).currency
                curr?._removeSplit(itemToRemove)
            }
        }

        /**
         * Runs the base update first and then refiles the item by type and UUID. Editing mode is
         * cleared, since the item now matches the synced data.
         */
        override fun handleItemUpdated(item: SyncableItem, newInfo: SyncRecord) {
            // put this thing into the parent map, if necessary
            super.handleItemUpdated(item, newInfo)
            val map = makeOrGetMapForSyncablesOfType(item.getSyncItemType())
            synchronized(objectsByTypeAndID) { map[item.getUUID()] = item }
            if (item is PelnoviaSyncableItem) {
                item.clearEditingMode()
            }
            // Transactions and currencies are always propagated. Account notifications and
            // structure checks wait until after the initial load, and every other type is handled
            // only after it.
            if (item is ParentTxn) {
                transactionSet.txnWasUpdated((item as ParentTxn?)!!, false)
            } else if (item is Account) {
                val acctNum = item.accountNum
                if (acctNum > 0) {
                    accountsByNum.put(acctNum, item)
                }
                // A balance refresh runs only when the account flagged a change, and the flag is
                // cleared afterwards so the next update does not refresh again.
                if (isFinishedInitialLoad) {
                    item.ensureAccountStructure()
                    notifyAccountModified(item)
                    if (item.balanceHasChanged) {
                        refreshAccountBalances()
                        item.balanceHasChanged = false
                    }
                }
            } else if (item is CurrencyType) {
                // the currency needs to be updated because it has new information
                currencies.currencyWasUpdated(item)
            } else if (isFinishedInitialLoad) {
                when (item) {
                    is CurrencySnapshot -> {
                        item.registerWithCurrency(true)
                    }
                    is CurrencySplit -> {
                        item.registerWithCurrency()
                    }
                    is Budget -> {
                        budgets.notifyBudgetModified(item)
                    }
                    is ReportSpec -> {
                        memorizedItems.notifyItemModified(item)
                    }
                    is Reminder -> {
                        reminders.notifyReminderModified(item, false)
                    }
                    is OnlineService -> {
                        item.notifyModified()
                        onlineInfo.notifyServiceModified(item)
                    }
                    is BudgetItem -> {
                        val budget = item.budget
                        if (budget != null) {
                            budget.fireBudgetModified()
                        } else {
                            System.err.println("Warning: got budget item with no budget: $item")
                        }
                    }
                }
            }
        }

        override val shouldDownloadAllAttachments: Boolean
            get() {
                // Reads the stored setting, which counts as true when absent.
                return localStorage.getBoolean("netsync.download_attachments", true)
            }

        /**
         * Recalculation is off while a batch of updates is applied. didApplyUpdates then runs the
         * full verification, which itself refreshes balances, and turns recalculation back on,
         * which refreshes again only if a refresh is pending.
         */
        override fun willApplyUpdates() {
            setRecalcBalances(false)
        }

        override fun didApplyUpdates() {
            // re-verify the data after the updates were applied
            performPostLoadVerification()
            setRecalcBalances(true)
        }

        /**
         * Rebuilds every model collection, clears the root, then empties the item registry and the
         * number index; the syncer itself is left in place.
         */
        override fun localDataWasReset() {
            initialised = false
            initialize()
            // reset all of the objects we're tracking
            objectsByTypeAndID.clear()
            accountsByNum.clear()
        }

        override fun notifyDataReplaced() {
            for (l in listeners) {
                l?.get()?.accountBookDataReplaced(this@AccountBook)
            }
        }

        override fun notifyDataUpdated() {
            for (l in listeners) {
                l?.get()?.accountBookDataUpdated(this@AccountBook)
            }
        }

        /**
         * Files the item only when registerItemWithID accepts it; an existing entry under the same
         * UUID is kept, not replaced.
         */
        fun registerNewItem(newItem: SyncableItem) {
            if (registerItemWithID(newItem)) {
                val uuid = newItem.getUUID()
                // UUIDs shorter than 3 characters are still registered; they are only logged.
                if (uuid.length < 3) {
                    System.err.println("Gotcha! registering ID $uuid with object: $newItem")
                }
                val typeMap = makeOrGetMapForSyncablesOfType(newItem.getSyncItemType())
                synchronized(objectsByTypeAndID) {
                    if (!typeMap.containsKey(uuid)) {
                        typeMap.put(uuid, newItem)
                    }
                }
            }
        }
    }

    companion object {
        const val DROPBOX_SYNC_UUID = "netsync.dropbox.fileid"
        private const val ACCOUNT_BOOK_EXTENSION = ".pelnovia"
        private const val ARCHIVE_FILE_EXTENSION = ".moneydancearchive"
        private const val ROOT_ACCOUNT_EXTENSION = ".mdinternal"
        /**
         * Built from the same extension as rootAccountFile, so both names are "root.mdinternal".
         */
        const val LEGACY_ROOT_ACCOUNT_FILE = "root$ROOT_ACCOUNT_EXTENSION"
        private const val ACCOUNT_BOOK_CHECKPOINT_SUBDIR = "checkpt"
        /**
         * Both the purge delay and the purge interval are 2000 milliseconds.
         */
        private const val QUEUE_PURGE_DELAY = (1000 * 2).toLong()
        private const val QUEUE_PURGE_INTERVAL = (1000 * 2).toLong()

        /**
         * Name of the root account file within the account book folder
         */
        @JvmStatic
        val rootAccountFile: String = "root$ROOT_ACCOUNT_EXTENSION"

        /**
         * Checks for a pelnovia file name that is not used in the base folder
         * @param baseFolder base folder
         */
        @JvmStatic
        fun getUnusedFriendlyFileInBase(baseFolder: File): File {
            // Tries the fixed names in order and returns the first whose folder does not exist;
            // when all exist, numbered variants of the first name are used.
            val defaultBookNames = arrayOf("Personal Finances",
                    "Business Finances",
                    "My Finances",
                    "My Money",
                    "Moolah",
                    "Personal Accounts",
                    "Pirate Treasure",
                    "Business Accounts",
                    "All My Money",
                    "My Bank Stuff",
                    "My Wealth",
                    "Personal Wealth",
                    "The Green Stuff",
                    "Cash Hoards",
                    "Offshore Books",
                    "Jason Bourne's Safety Deposit Details")
            for (possibleName in defaultBookNames) {
                val possibleFile = getBookFileForName(baseFolder, possibleName)
                if (!possibleFile.exists()) {
                    return possibleFile
                }
            }
            return getUnusedFileNameWithBase(baseFolder, defaultBookNames[0])
        }

        /**
         * Get a file that matches the desired base file, to be used to store a new account.
         * The file will have a prefix of baseName followed with a unique number if necessary.
         * @param containerFolder base folder
         * *
         * @param baseName     base name of file
         */
        @JvmStatic
        fun getUnusedFileNameWithBase(containerFolder: File, baseName: String): File {
            // An empty base becomes "Finances". Then it tries the base name, then "base 2" through
            // "base 400", and last "base-" followed by the current milliseconds. For example, if
            // "Home.pelnovia" exists, "Home 2.pelnovia" is tried next.
            var baseNm = baseName
            if (StringUtils.isEmpty(baseNm)) {
                baseNm = "Finances"
            }

            // we try base name first
            var possibleFile = getBookFileForName(containerFolder, baseNm)
            if (!possibleFile.exists()) {
                return possibleFile
            }
            // if base name was in use, append numbers (up to 400) to the base until an unused file is found
            for (i in 2..400) {
                val possibleName = baseNm + " " + i
                possibleFile = getBookFileForName(containerFolder, possibleName)
                if (!possibleFile.exists()) {
                    return possibleFile
                }
            }
            System.err.println("Warning: we seem to have run out of file names starting with " + baseNm + " in " +
                    containerFolder.absolutePath)
            return getBookFileForName(containerFolder, baseNm + "-" + System.currentTimeMillis())
        }

        /**
         * Gets the specific file to be used for the given name: the name with a trailing ".pelnovia"
         * within the container folder
         * @param containerFolder base folder
         * *
         * @param bookName        the name to check for
         * *
         * @return the file path for this result
         */
        @JvmStatic
        fun getBookFileForName(containerFolder: File?, bookName: String): File {
            // remove any non safe-filename characters from the book name
            var bookNm = bookName
            // Characters listed in UNSAFE_CHARS become underscores before the extension is
            // appended, so "Home/Work" becomes "Home_Work.pelnovia"; a null container gives a path
            // relative to the working directory.
            bookNm = stripNonFilenameSafeCharacters(bookNm)
            val accountBookFolder = bookNm + ACCOUNT_BOOK_EXTENSION
            return File(containerFolder, accountBookFolder)
        }

        /** list of characters that might pose a problem on some combination of OSX, Windows, and Linux  */
        private val UNSAFE_CHARS = "* . \" / \\ [ ] : ; | = ,".split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        /**
         * Replaces the characters that are unsafe in file names with underscores
         */
        @JvmStatic
        fun stripNonFilenameSafeCharacters(filename: String): String {
            // Replaces each of the twelve space-separated entries of UNSAFE_CHARS in turn; spaces
            // are kept. For example, "a:b.c" becomes "a_b_c".
            var bookNm = filename
            val bnbuff = StringBuilder(bookNm)
            for (unsafe in UNSAFE_CHARS) {
                if (bookNm.contains(unsafe)) {
                    bookNm = bookNm.replace(unsafe, "_")
                }
            }
            return bookNm
        }


        @JvmStatic
        fun isValid(book: AccountBook): Boolean {
            return book.isValid
        }

        /**
         * Checks only that the folder exists, is a directory and can be read, not what it
         * contains.
         */
        @JvmStatic
        fun isValidBookName(baseFolder: File?, bookName: String): Boolean {
            val f = getBookFileForName(baseFolder, bookName)
            return f.exists() && f.isDirectory && f.canRead()
        }

        /**
         * The raw string must itself end with the extension; for example, a readable directory at
         * "/x/Home.pelnovia" passes.
         */
        @JvmStatic
        fun isValidBookFile(filename: String): Boolean {
            return filename.endsWith(ACCOUNT_BOOK_EXTENSION) && File(filename).isDirectory && File(filename).canRead()
        }

        /**
         * Creates an empty account book in a temporary folder
         */
        @JvmStatic
        fun fakeAccountBook(): AccountBook {
            // createTempFile creates a plain file with a unique name; it is replaced by a folder of
            // that name, since a book is a folder.
            val tmpFolder = File.createTempFile("fake-acctbook", ACCOUNT_BOOK_EXTENSION)
            // Deleting the plain file frees its unique name so a directory can be made in its
            // place.
            tmpFolder.delete()
            tmpFolder.mkdirs()
            tmpFolder.deleteOnExit()

            // Storage is set only after initialize(), and doInitialLoad then builds a syncer as a
            // non-master that is marked fake. After that, the root is assigned directly, without a
            // balance refresh, and the currencies are replaced by a default table for "USD".
            val fakeBook = accountBookForFolder(tmpFolder)
            fakeBook.initialize()
            val storage = AccountBookFileStorage(fakeBook, tmpFolder.getAbsolutePath(), false, null)
            fakeBook.localStorage = FakeAccountBookStorage(fakeBook, storage)

            fakeBook.doInitialLoad(false)
            fakeBook.syncer?.setFakeFile(true)

            // fake root account
            fakeBook.rootAccount = Account(fakeBook)

            // default base currency
            fakeBook.currencies = CurrencyUtil.createDefaultTable(fakeBook, "USD")

            return fakeBook
        }

        /**
         * Returns a new placeholder on each call; it is never initialized and has no storage or
         * syncer.
         */
        @JvmStatic
        fun nullAccountBook(): AccountBook {
            return AccountBook()
        }

        /**
         * Only records the folder and name; the caller must set storage and call doInitialLoad
         * before using the data.
         */
        @JvmStatic
        fun accountBookForFolder(folder: File): AccountBook {
            return AccountBook(folder)
        }
    }
}
