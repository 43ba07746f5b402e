/*
 * Keeps an in-memory index of transactions keyed by UUID string, with each parent and each of its
 * splits stored as separate entries in one ConcurrentHashMap. Bulk loading goes through loadTxn,
 * which sends no events. New, edited and deleted parents go through registerNewTxn, txnWasUpdated
 * and txnWasRemoved. Each of those changes the map while holding this object's monitor and then
 * notifies listeners after releasing it. removeTxn and txnModified leave the map alone and only
 * pass the parent to the account book's logging calls. Read methods scan the same map under the
 * monitor to total balances, filter transactions and suggest payee matches.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

class TransactionSet(private val book: AccountBook) : Iterable<AbstractTxn> {
  private val nextTxnId: Long = -1

  /**
   * Set by setDirty, registerNewTxn, txnWasUpdated and txnWasRemoved; cleared only by
   * resetDirtyFlags.
   */
  var isDirty: Boolean = false
    private set
  /**
   * Copy-on-write lets the notify loops walk a snapshot, so a listener can add or remove listeners
   * during a callback without a ConcurrentModificationException.
   */
  private val listeners = CopyOnWriteArrayList<TransactionListener>()
  /**
   * Parents and splits share this map, so transactionCount and the iterators include splits as
   * well as parents.
   */
  private val txns: ConcurrentHashMap<String, AbstractTxn> = ConcurrentHashMap()

  fun setDirty() {
    this.isDirty = true
  }

  fun resetDirtyFlags() {
    this.isDirty = false
  }

  /**
   * Used while loading, so it stamps the entry time only when none is set and does not notify
   * listeners, refresh balances or mark the set dirty.
   */
  fun loadTxn(t: ParentTxn) {
    t.resetDirty()
    if (t.dateEntered == 0L) t.setDateEntered(System.currentTimeMillis())
    synchronized(this) {
      this.txns.put(t.getUUID(), t)
      val nsplits: Int = t.splitCount
      for (ii in 0..<nsplits) {
        val split: SplitTxn? = t.getSplit(ii)
        if (split == null) continue
        this.txns.put(split.getUUID(), split)
      }
    }
  }

  fun doneLoading() {
  }

  /**
   * Does not put anything into the map itself; the txn only reaches the map through registerNewTxn
   * or loadTxn.
   */
  fun addNewTxn(t: ParentTxn?) {
    if (t == null) return
    t.syncItem()
  }

  fun registerNewTxn(t: ParentTxn?) {
    if (t == null) return
    synchronized(this) {
      if (t.dateEntered == 0L) t.setDateEntered(System.currentTimeMillis())
      this.txns.put(t.getUUID(), t)
      val nsplits: Int = t.splitCount
      for (ii in 0..<nsplits) {
        val split: SplitTxn? = t.getSplit(ii)
        if (split == null) continue
        this.txns.put(split.getUUID(), split)
      }
    }
    // Listeners run after the monitor is released, so a slow or re-entrant listener cannot hold up
    // other threads waiting on this set.
    this.notifyTxnAdded(t)
    val nsplits: Int = t.splitCount
    for (ii in 0..<nsplits) {
      val split: SplitTxn? = t.getSplit(ii)
      if (split == null) continue
      this.notifyTxnAdded(split)
    }
    this.book.refreshAccountBalances()
    this.isDirty = true
  }

  /** Removes a transaction; a split is taken out of its parent unless it is the only split left. */
  fun removeTxn(txn: AbstractTxn) {
    // A split that is the only one left takes its whole parent with it, through the non-split
    // branch of this method. This method never edits the map; entries leave only in txnWasRemoved.
    if (txn is SplitTxn) {
      val ptxn: ParentTxn = txn.parentTxn
      if (ptxn.splitCount <= 1) {
        removeTxn(ptxn)
      } else {
        // remove the split from the transaction
        ptxn.removeSplit(txn)
        this.txnModified(ptxn)
      }
    } else {
      this.book.logRemovedItem(txn.parentTxn)
    }
  }

  /**
   * Detaches every attachment tag from the parent, from its current splits and from splits already
   * marked removed, and drops each of them from the map. Listeners then hear about the parent and
   * its current splits, but not about the previously removed splits.
   */
  fun txnWasRemoved(txn: ParentTxn) {
    synchronized(this) {
      this.isDirty = true
      this.txns.remove(txn.getUUID())
      // remove all the attachments
      var keyList = txn.getAttachmentKeys()
      for (sKey in keyList) {
        txn.removeAttachmentTag(sKey)
      }
      val nsplits: Int = txn.splitCount
      for (ii in 0..<nsplits) {
        val txn2: SplitTxn? = txn.getSplit(ii)
        if (txn2 == null) continue
        keyList = txn2.getAttachmentKeys()
        for (sKey in keyList) {
          txn2.removeAttachmentTag(sKey)
        }
        this.txns.remove(txn2.getUUID())
      }
      for (txn2 in txn.getRemovedSplits()) {
        keyList = txn2.getAttachmentKeys()
        for (sKey in keyList) {
          txn2.removeAttachmentTag(sKey)
        }
        this.txns.remove(txn2.getUUID())
      }
    }
    this.notifyTxnRemoved(txn)
    val nsplits: Int = txn.splitCount
    for (ii in 0..<nsplits) {
      val split: SplitTxn? = txn.getSplit(ii)
      if (split == null) continue
      this.notifyTxnRemoved(split)
    }
  }

  /**
   * With isAllNew false, entries already in the map under the same UUID are kept rather than
   * replaced. With isAllNew true, the passed objects always overwrite them. Locks are taken set
   * first, then transaction.
   */
  fun txnWasUpdated(t: ParentTxn, isAllNew: Boolean) {
    val modifiedTxns: MutableList<AbstractTxn?> = ArrayList<AbstractTxn?>()
    val removedTxns: MutableList<AbstractTxn?> = ArrayList<AbstractTxn?>()
    synchronized(this) {
      this.isDirty = true
      synchronized(t) {
        var nsplits: Int = t.splitCount
        for (ii in 0..<nsplits) {
          val split: SplitTxn? = t.getSplit(ii)
          if (split == null) continue
          if (isAllNew || !this.txns.containsKey(split.getUUID())) {
            this.txns.put(split.getUUID(), split)
          }
        }
        nsplits = t.splitCount
        for (ii in 0..<nsplits) {
          val split: SplitTxn? = t.getSplit(ii)
          if (split == null) continue
          modifiedTxns.add(split)
        }
        for (removedSplit: SplitTxn? in t.getRemovedSplits()) {
          // If the map still holds a split with this UUID that belongs to the same parent, that
          // stored instance is the one removed and reported to listeners.
          var removed: SplitTxn = removedSplit!!
          var rsplit: AbstractTxn? = this.txns.get(removed.getUUID())
          if (rsplit is SplitTxn) {
            if (rsplit.parentTxn.getUUID() == t.getUUID()) {
              removed = rsplit
            }
          }
          this.txns.remove(removed.getUUID())
          removedTxns.add(removed)
        }
        // Clearing the removed list here means a later update will not report the same splits as
        // removed again.
        t.clearRemovedSplits()
        if (isAllNew || !this.txns.containsKey(t.getUUID())) {
          this.txns.put(t.getUUID(), t)
        }
        modifiedTxns.add(t)
      }
    }
    // Removals are announced before modifications, and the parent is the last modification sent,
    // after all its splits.
    for (rtxn in removedTxns) {
      this.notifyTxnRemoved(rtxn!!)
    }
    for (mtxn in modifiedTxns) {
      this.notifyTxnModified(mtxn!!)
    }
    this.book.refreshAccountBalances()
  }

  fun txnModified(t: AbstractTxn) {
    this.book.logModifiedItem(t.parentTxn)
  }

  /**
   * A listener that throws is ignored, so the remaining listeners still get the event.
   */
  private fun notifyTxnAdded(t: AbstractTxn) {
    t.resetDirty()
    for (l in this.listeners) {
      try {
        l.transactionAdded(t)
      } catch (_: Throwable) {
      }
    }
  }

  private fun notifyTxnModified(t: AbstractTxn) {
    t.resetDirty()
    try {
      for (l in this.listeners) {
        try {
          l.transactionModified(t)
        } catch (_: Throwable) {
        }
      }
    } catch (_: Throwable) {
    }
  }

  /**
   * Unlike the added and modified paths, this does not reset the transaction's dirty state.
   */
  private fun notifyTxnRemoved(t: AbstractTxn) {
    for (l in this.listeners) {
      try {
        l.transactionRemoved(t)
      } catch (_: Throwable) {
      }
    }
  }

  fun addTransactionListener(listener: TransactionListener) {
    this.listeners.add(listener)
  }

  fun removeTransactionListener(listener: TransactionListener) {
    this.listeners.remove(listener)
  }

  fun clearListeners() {
    this.listeners.clear()
  }

  /**
   * Iterates the live map values; ConcurrentHashMap iterators are weakly consistent, so they do
   * not fail on concurrent changes.
   */
  override fun iterator(): MutableIterator<AbstractTxn> {
    return txns.values.iterator()
  }

  fun iterableTxns(): Iterable<AbstractTxn> {
    return this.txns.values
  }

  /**
   * Builds a new TxnSet from the current values on every access.
   */
  val allTxns: TxnSet
    get() = TxnSet(this.txns.values)
  val transactionCount: Long
    get() = this.txns.size.toLong()

  /**
   * Adds into whatever totals the caller supplies, so the Balances objects must start at zero, and
   * accounts missing from the map are skipped. Example: a cleared, non-new transaction dated
   * tomorrow with an adjusted value of 500 adds 500 to the balance, confirmed, cleared and
   * reconciling totals, but nothing to currentBalance.
   */
  fun calculateAcctBalances(balanceMap: HashMap<Account, Balances>) {
    synchronized(this) {
      val startTime: Long = 0
      val today: Int = DateUtil.getStrippedDateInt()
      for (txn in this.txns.values) {
        val acct: Account = txn!!.account

        val balances: Balances? = balanceMap.get(acct)
        if (balances == null) {
          continue
        }

        val txnDate: Int = txn.dateInt
        val txnStatus: AbstractTxn.ClearedStatus = txn.clearedStatus

        val curr: CurrencyType = acct.getCurrencyType()
        // The stored value is passed through the account currency's adjustValueForSplitsInt for
        // the transaction date before it is summed.
        val txnVal: Long = curr.adjustValueForSplitsInt(txnDate, txn.value)
        balances.balance += txnVal
        balances.txnCount = balances.txnCount+ 1L
        if (txnDate <= today) {
          balances.currentBalance += txnVal
        }
        if (!txn.isNew) {
          balances.confirmedBalance += txnVal
        }
        if (txnStatus == AbstractTxn.ClearedStatus.CLEARED) {
          balances.clearedBalance += txnVal
        }
        if (txnStatus != AbstractTxn.ClearedStatus.UNRECONCILED) {
          balances.reconcilingBalance += txnVal
        }

        if (txn.isNew) {
          ++balances.newTxnCount
        }
      }
    }
  }

  /**
   * Tries three passes, each limited to the given account and to objects whose class is exactly
   * ParentTxn. Because the date test is >=, a later candidate with an equal date replaces an
   * earlier one. Blank or null input returns null.
   */
  fun findBestMatch(payee: String?, amount: Long, acct: Account?): ParentTxn? {
    var payee = payee
    if (payee == null || acct == null) {
      return null
    }
    payee = payee.trim()
    if (payee.length <= 0) {
      return null
    }

    var match: ParentTxn? = null
    var matchDate = 0

    // first pass - look for an exact description match
    synchronized(this) {
      for (txn in this.txns.values) {
        if (txn!!.account === acct &&  // same account
          txn.dateInt >= matchDate &&  // more recent
          (txn.javaClass == ParentTxn::class.java) &&  // not a split
          (txn.description == payee)
        ) { // description matches
          match = txn as ParentTxn
          matchDate = txn.dateInt
        }
      }
    }

    if (match != null) {
      return match
    }

    // now we strip out everything after the second space
    var spaceIdx = payee.indexOf(' ', 0)
    // Truncation happens only when there are at least two spaces. With no space, both searches
    // return -1. "Acme Corp" stays whole, while "Acme Corp Store 12" becomes "Acme Corp".
    spaceIdx = payee.indexOf(' ', spaceIdx + 1)
    if (spaceIdx > 0) {
      payee = payee.substring(0, spaceIdx)
    }
    payee = payee.uppercase(Locale.getDefault())

    synchronized(this) {
      for (txn in this.txns.values) {
        if (txn!!.account === acct &&  // same account
          txn.dateInt >= matchDate &&  // more recent
          (txn.javaClass == ParentTxn::class.java)
        ) { // not a split
          val s: String = txn.description.uppercase(Locale.getDefault())
          if (s.startsWith(payee!!)) {  // description
            var dd = 1.0 * amount
            val txnValue: Long = txn.value
            // The ratio has no abs, so signs must agree: amount 1000 against value 1050 gives 95.2
            // and matches, but against -1000 gives -100 and fails. A zero value gives 0, which
            // never matches.
            dd = if (txnValue == 0L) 0.0 else dd / txnValue * 100
            if (dd > 90 && dd < 110) {
              match = txn as ParentTxn
              matchDate = txn.dateInt
            }
          }
        }
      }
    }

    if (match != null) {
      return match
    }

    // at this stage, match on first word only
    spaceIdx = payee.indexOf(' ', 0)
    if (spaceIdx > 0) {
      payee = payee.substring(0, spaceIdx)
    }
    payee = payee.uppercase(Locale.getDefault())

    synchronized(this) {
      for (txn in this.txns.values) {
        if (txn!!.account === acct &&  // same account
          txn.dateInt >= matchDate &&  // more recent
          (txn.javaClass == ParentTxn::class.java)
        ) { // not a split
          val s: String = txn.description.uppercase(Locale.getDefault())
          if (s.startsWith(payee!!)) {  // description
            var dd = 1.0 * amount
            val txnValue: Long = txn.value
            // Here the sign is ignored and the window widens to 80–120. Example: amount 1000
            // against value -1100 gives 90.9, which matches.
            dd = if (txnValue == 0L) 0.0 else abs(dd / txnValue * 100)
            if (dd > 80 && dd < 120) {
              match = txn as ParentTxn
              matchDate = txn.dateInt
            }
          }
        }
      }
    }

    return match
  }

  fun getTxnByID(txnID: String): AbstractTxn? {
    return this.txns.get(txnID)
  }

  /**
   * Linear scan that returns the first hit in the map's iteration order, whether it is a parent or
   * a split.
   */
  fun getTxnByLegacyID(txnID: Long): AbstractTxn? {
    synchronized(this) {
      for (txn in this.txns.values) {
        if (txn!!.oldTxnID == txnID) return txn
      }
      return null
    }
  }

  /**
   * Compares accounts with equals, whereas getTxnsForAccount compares by identity.
   */
  fun hasTxnsForAccount(acct: Account?): Boolean {
    synchronized(this) {
      for (txn in this.txns.values) {
        if (txn!!.account == acct) return true
      }
      return false
    }
  }

  fun getTransactions(filter: TxnSearch): TxnSet {
    val ts = TxnSet()
    synchronized(this) {
      // When the filter matches everything, its matches method is not called at all.
      if (filter.matchesAll()) {
        ts.addAll(txns.values)
      } else {
        for (txn in this.txns.values) {
          if (filter.matches(txn!!)) ts.addTxn(txn)
        }
      }
    }
    return ts
  }

  fun getFirstMatch(separateSplitParents: Boolean, filter: TxnSearch): Txn? {
    if (separateSplitParents) {
      val txnIterator = TxnIterator(this, filter)
      if (txnIterator.hasNext()) {
        return txnIterator.next()
      }
      return null
    } else {
      // Scans without the monitor and returns the first hit in the map's unordered iteration, not
      // necessarily the earliest transaction.
      for (t in this.txns.values) {
        if (filter.matches(t!!)) {
          return t
        }
      }
      return null
    }
  }

  fun getTransactions(
    filter: TxnSearch,
    ts: MutableCollection<Txn?>,
  ): MutableCollection<Txn?> {
    synchronized(this) {
      if (filter.matchesAll()) {
        ts.addAll(txns.values)
      } else {
        for (txn in this.txns.values) {
          if (filter.matches(txn!!)) ts.add(txn)
        }
      }
    }
    return ts
  }

  fun getTxns(
    filter: TxnSearch?,
    ts: MutableCollection<Txn?>,
  ): MutableCollection<Txn?> {
    synchronized(this) {
      val it = TxnIterator(this, filter)
      while (it.hasNext()) {
        ts.add(it.next())
      }
    }
    return ts
  }

  fun getTransactionsForAccount(acct: Account?): TxnSet {
    synchronized(this) {
      val txnSet = TxnSet()
      for (txn in this.txns.values) {
        if (txn!!.account == acct) txnSet.addTxn(txn)
      }
      return txnSet
    }
  }

  fun getTxnsForAccount(acct: Account): MutableList<AbstractTxn?> {
    synchronized(this) {
      val acctTxns: MutableList<AbstractTxn?> = ArrayList<AbstractTxn?>()
      for (txn in this.txns.values) {
        if (txn!!.account === acct) acctTxns.add(txn)
      }
      return acctTxns
    }
  }

  /**
   * Parents have their splits checked from last to first, and split entries in the map are checked
   * directly. The array is allocated at the first match, so the method returns null when nothing
   * matches.
   */
  fun matchSplitPayee(
    account: Account?,
    description: String,
    caseSensitive: Boolean,
    numMatches: Int,
  ): Array<SplitTxn?>? {
    var description = description
    if (!caseSensitive) description = description.uppercase(Locale.getDefault())
    var matches: Array<SplitTxn?>? = null
    var matchCount = 0

    synchronized(this) {
      for (txn in this.txns.values) {
        if (account != null && txn!!.account !== account) continue
        if (txn!!.javaClass == ParentTxn::class.java) {
          val ptxn: ParentTxn = txn.parentTxn
          for (j in ptxn.splitCount - 1 downTo 0) {
            val split: SplitTxn? = ptxn.getSplit(j)
            if (split == null) continue
            if (matchDescription(
                description,
                split.description,
                caseSensitive,
              )
            ) {
              if (matchCount == 0) matches = arrayOfNulls<SplitTxn>(numMatches)
              matches!![matchCount] = split
              matchCount++
              if (matchCount >= numMatches) break
            }
          }
          if (matchCount >= numMatches) break
        } else if (txn.javaClass == SplitTxn::class.java) {
          if (this.matchDescription(
              description,
              txn.description,
              caseSensitive,
            )
          ) {
            if (matchCount == 0) matches = arrayOfNulls<SplitTxn>(numMatches)
            matches!![matchCount] = txn as SplitTxn
            matchCount++
            if (matchCount >= numMatches) break
          }
        }
      }
    }

    // make sure we return the full array, or only what we need
    if (matchCount > 0) {
      // Trims to the filled length. Example: with numMatches 5 and two hits, the caller gets an
      // array of length 2.
      if (matchCount < matches!!.size) {
        val tmpMatches = arrayOfNulls<SplitTxn>(matchCount)
        System.arraycopy(matches, 0, tmpMatches, 0, matchCount)
        matches = tmpMatches
      }
    }

    return matches
  }

  fun matchPayee(
    account: Account?,
    description: String,
    caseSensitive: Boolean,
    numMatches: Int,
  ): Array<ParentTxn?>? {
    var description = description
    val origDescription = description
    if (!caseSensitive) description = description.uppercase(Locale.getDefault())
    // Ordered by the shared comparator. A TreeSet silently ignores a second element that compares
    // equal to one already held.
    val matches = TreeSet<ParentTxn?>(AccountUtil.DATE_THEN_AMOUNT_COMPARATOR)
    synchronized(this) {
      for (pass in 0..1) {
        for (txn in this.txns.values) {
          // Pass 0 looks only at the given account. Pass 1 looks across all accounts but skips
          // transactions that are transfers to it. Pass 1 runs only when pass 0 found nothing.
          if ((pass == 0 && account != null && txn!!.account !== account) ||
            (pass > 0 && account != null && txn!!.isTransferTo(account))
          ) {
            continue
          }

          if ((txn!!.javaClass == ParentTxn::class.java) &&
            !txn.isNew &&
            matchDescription(description, txn.description, caseSensitive)
          ) {
            // if we match a previous match, we either throw away the new or older entry
            var alreadyHavePayee = false
            var matchToReplace: ParentTxn? = null
            // Keeps one entry per exact description, preferring the later date. An equal or older
            // date leaves the held entry in place.
            for (match in matches) {
              if (match!!.description == txn.description) {
                if (match.dateInt < txn.dateInt) {
                  matchToReplace = match
                } else {
                  alreadyHavePayee = true
                }
              }
            }
            if (matchToReplace != null) {
              matches.remove(matchToReplace)
              matches.add(txn as ParentTxn?)
            } else if (!alreadyHavePayee) {
              matches.add(txn as ParentTxn?)
              // When over the limit, drops whichever entry the comparator orders first.
              if (matches.size > numMatches) {
                matches.remove(matches.first())
              }
            }
          }
        }


        if (matches.size > 0) {
          break
        }
      }
    }

    var result: Array<ParentTxn?>? = null
    if (matches.size > 0) {
      result = matches.toTypedArray<ParentTxn?>()
    }
    return result
  }

  /**
   * Prefix test; when case-insensitive, both strings are uppercased in the default locale before
   * comparing.
   */
  private fun matchDescription(
    matchStr: String,
    possibleStr: String,
    caseSensitive: Boolean,
  ): Boolean {
    if (caseSensitive) {
      return possibleStr.startsWith(matchStr)
    } else {
      return possibleStr.uppercase(Locale.getDefault()).startsWith(
        matchStr.uppercase(
          Locale.getDefault(),
        ),
      )
    }
  }

  /**
   * Clears the map without taking the monitor, without notifying listeners and without touching
   * the dirty flag.
   */
  fun removeAll() {
    this.txns.clear()
  }

  /**
   * Walks every node from an unfiltered TxnIterator under the monitor and applies the search to
   * each node itself.
   */
  fun getListOfTxnNodes(search: TxnSearch): MutableList<Txn?> {
    val filteredTxnSet: MutableList<Txn?> = ArrayList<Txn?>()
    synchronized(this) {
      val txnIterator = TxnIterator(this)
      while (txnIterator.hasNext()) {
        val txn = txnIterator.next()
        if (search.matches(txn)) {
          filteredTxnSet.add(txn)
        }
      }
    }
    return filteredTxnSet
  }
}
