package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import java.util.regex.Pattern

/**
 * A transaction that has one or more splits.
 */
class ParentTxn
/**
 * Constructs a new parent transaction in the specified book.
 * @param book
 * - the book that the new transaction belongs to
 */
(book: AccountBook) : AbstractTxn(book) {
   private var _date: Int? = null // null means not set, or needs to be reloaded from syncInfo

   private var _taxDate: Int? = null // null means not set, or needs to be reloaded from syncInfo

   private var _dateEntered: Long? = null // null means not set, or needs to be reloaded from syncInfo

   private var _checkNumber: String? = null // null means need to be loaded from syncInfo

   private var _memo: String? = null

   private var _transferType: String? = null

   /**
    * The splits for this transaction.
    */
   private var splits = ArrayList<SplitTxn>()

   /** Splits that have been removed from this transaction. */
   internal val removedSplits = ArrayList<SplitTxn>()

   override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE


   override fun itemWasUpdated() {
      super.itemWasUpdated()
      // Clearing the cached fields makes the next getter read the refreshed record.
      _date = null // reload date
      _taxDate = null // reload tax date
      _checkNumber = null // reload check
      _memo = null // reload memo
      _transferType = null // reload transfer type
      this._dateEntered = null // reload
      val newSplits = ArrayList<SplitTxn>()
      var splitIdx = 0
      // Splits are read from consecutive indexes starting at 0 and the scan stops at the first
      // index with no "desc" key, so a gap in the numbering hides every split after it.
      while (info.containsKey("$splitIdx.desc")) {
         var split = SplitTxn(this)
         val splitInfo = info.getSubset(splitIdx.toString())
         split.itemWasUpdated(splitInfo)
         // An existing split with the same uuid is updated in place rather than replaced, so
         // outside references to that SplitTxn object stay valid after a reload.
         val oldSplit = getSplitWithID(splits, split.getUUID())
         if (oldSplit != null) {
            oldSplit.itemWasUpdated(splitInfo)
            split = oldSplit
         }
         newSplits.add(split)
         splitIdx++
      }
      // now go through the old splits and see if any have been removed
      for (oldSplit in splits) {
         // Any previous split whose uuid no longer appears in the record is moved to
         // removedSplits. Splits are matched by uuid, not by position, so reordering alone never
         // counts as a removal.
         if (getSplitWithID(newSplits, oldSplit.getUUID()) == null) {
            // we need to mark this split as removed
            removedSplits.add(oldSplit)
         }
      }
      splits = newSplits
   }

   private fun getSplitWithID(list: List<SplitTxn>, id: String?): SplitTxn? {
      for (split in list) {
         if (split.getUUID() == id) {
            return split
         }
      }
      return null
   }


   fun getRemovedSplits(): List<SplitTxn> {
      return ArrayList(removedSplits)
   }


   override fun itemWillSync() {
      super.itemWillSync()
      // set the date entered
      if (info.getLong("dtentered", 0) == 0L) {
         setDateEntered(System.currentTimeMillis())
      }
      // clear out any existing split data
      val keysToRemove = ArrayList<String>()
      for (key in info.keys) {
         // Split data is stored flat in the record under keys like "0.desc" or "1.amt"; every such
         // key is dropped before rewriting, so a split removed since the last sync leaves no stale
         // keys behind. Matching keys are collected first and removed afterwards to avoid
         // modifying the key set while iterating it.
         if (splitKeyPattern.matcher(key).matches()) {
            keysToRemove.add(key)
         }
      }
      for (keyToRemove in keysToRemove) {
         (info as HashMap<String, Any>).remove(keyToRemove)
      }
      // Splits are written under indexes 0..n-1 in list order, the same contiguous numbering that
      // itemWasUpdated relies on when reading them back.
      var splitIdx = 0
      for (split in splits) {
         val splitInfo = SyncRecord()
         split.itemWillSync(splitInfo)
         info.put(splitIdx.toString(), splitInfo)
         splitIdx++
      }
   }

   /**
    * Returns the date of this transaction. This is an int in the form "yyyyMMdd"
    * @return the date of this transaction
    */

   override val dateInt: Int
      get() {
         if (_date != null) {
            return _date!!
         }
         val intParameter = getIntParameter("dt", 0)
         _date = intParameter
         return intParameter
      }

   /**
    * Sets the date of this transaction. This is an int in the form "yyyyMMdd"
    * @param newValue
    * the new date for this transaction
    */
   fun setDateInt(newValue: Int) {
      // A null cache forces the write even when the value matches, because a null cache does not
      // show what is currently stored in the record.
      if (_date == null || newValue != _date) {
         setParameter("dt", newValue)
         _date = newValue
      }
   }

   /**
    * Returns the tax date of this transaction. This is an int in the form "yyyyMMdd"
    * @return the tax date of this transaction
    */

   override val taxDateInt: Int
      get() {
         if (_taxDate != null) {
            return _taxDate!!
         }
         // With no "td" stored, the tax date falls back to the transaction date; for example,
         // dt=20240115 and no td gives 20240115. The fallback is then cached, so later changes to the
         // date no longer affect it.
         val intParameter = getIntParameter("td", dateInt)
         _taxDate = intParameter
         return intParameter
      }

   /**
    * Sets the tax date of this transaction. This is an int in the form "yyyyMMdd"
    * @param newValue
    * the new tax date for this transaction
    */
   fun setTaxDateInt(newValue: Int) {
      if (_taxDate == null || newValue != _taxDate) {
         setParameter("td", newValue)
         _taxDate = newValue
      }
   }

   override val dateEntered: Long
      get() {
         if (_dateEntered != null) {
            return _dateEntered!!
         }
         _dateEntered = getLongParameter("dtentered", 0)
         return _dateEntered!!
      }

   fun setDateEntered(newValue: Long) {
      var newValue = newValue
      // Zero is never stored as the entry time; it is replaced with the current time.
      if (newValue == 0L) {
         newValue = System.currentTimeMillis()
      }
      if (_dateEntered == null || newValue != _dateEntered) {
         setParameter("dtentered", newValue)
         _dateEntered = newValue
      }
   }

   public override val otherTxnCount: Int
      get() = splits.size

 
   override val parentTxn: ParentTxn
      /**
       * Returns a convenience reference to the ParentTxn for this txn set
       */
      get() = this


   public override fun getOtherTxn(i: Int): AbstractTxn {
      return splits[i]
   }

   @Synchronized
   override
   fun isTransferTo(acct: Account?): Boolean {
      for (split in splits) {
         if (split.account == acct) {
            return true
         }
      }
      return false
   }


   override val otherSideAccount: Account?
      /**
       * Get the account for a single-split transaction
       */
      get() {
         // This property is meant for single-split transactions; with more splits only the first
         // is used, and with no splits the result is null.
         if (splitCount > 1) {
            System.err.println("warning: ParentTxn with >1 splits being used as Txn")
         }
         val split = getSplit(0)
         return split?.account
      }

   override val value: Long
      /**
       * Returns the value of this transaction. The value of a transaction is the sum of the parent amounts in all child splits.
       * @return the value of this transaction
       */
      get() {
         // The value is the sum of each split's parentAmount, so an empty transaction has value 0.
         var amt = 0.toLong()
         for (split in splits) {
            amt += split.parentAmount
         }
         return amt
      }

   override var isDirty: Boolean
      get() {
         // The parent counts as dirty if it or any of its splits is dirty; the setter only changes
         // the parent's own flag.
         if (super.isDirty) {
            return true
         }
         for (split in splits) {
            if (split.isDirty) {
               return true
            }
         }
         return false
      }
      set(isDirty) {
         super.isDirty = isDirty
      }

   override var checkNumber: String
      get() {
         if (_checkNumber != null) {
            return _checkNumber!!
         }
         _checkNumber = getParameter("chk", "")
         return _checkNumber!!
      }
      set(newCheckNumber) {
         // The cached value is compared, not the stored one, so a setter call before the getter
         // has loaded anything always writes.
         if (newCheckNumber != _checkNumber) {
            setParameter("chk", newCheckNumber)
            _checkNumber = newCheckNumber
         }
      }

   var memo: String
      get() {
         if (_memo != null) {
            return _memo!!
         }
         _memo = getParameter("memo", "")
         return _memo!!
      }
      set(newValue) {
         if (newValue != _memo) {
            // Interning lets the many transactions that share a memo text share one String
            // instance.
            val internedVersion = newValue.intern()
            setParameter("memo", internedVersion)
            _memo = internedVersion
         }
      }

   /** The default transfer type for this parent txn. */
   override var transferType: String
      get() {
         if (_transferType != null) {
            return _transferType!!
         }
         _transferType = getParameter("xfer_type", "xfrtp_bank")
         return _transferType!!
      }
      set(newValue) {
         if (newValue != _transferType) {
            val internedVersion = newValue.intern()
            setParameter("xfer_type", internedVersion)
            _transferType = internedVersion
            // Changing the transfer type also rewrites the investment type to the guess for that
            // transfer type, which may overwrite an explicit investTxnType.
            setTransferType(internedVersion, true)
         }
      }

   private fun setTransferType(type: String, autoSetInvestTxnType: Boolean) {
      setParameter("xfer_type", type)
      if (autoSetInvestTxnType) {
         investTxnType = guessedInvestTxnType(type)
      }
   }

   var investTxnType: InvestTxnType
      get() {
         val txnType = InvestTxnType.txnTypeForStringID(getParameter("invest.txntype", null as String?))
         // When no explicit "invest.txntype" is stored, the type is guessed from transferType and
         // is not saved.
         return txnType ?: return guessedInvestTxnType(transferType)
      }
      set(txnType) {
         setParameter("invest.txntype", txnType.idString)
         when (txnType) {
            // These calls pass false so that setting the invest type does not call back into
            // guessedInvestTxnType and overwrite the type just written. They write only the
            // "xfer_type" parameter and leave the _transferType cache unchanged.
            InvestTxnType.BUY, InvestTxnType.SELL -> setTransferType("xfrtp_buysell", false)
            InvestTxnType.BUY_XFER, InvestTxnType.SELL_XFER -> setTransferType("xfrtp_buysellxfr", false)
            InvestTxnType.DIVIDEND_REINVEST, InvestTxnType.DIVIDEND -> {
               setParameter("reinvest", if (InvestTxnType.DIVIDEND_REINVEST == txnType) "true" else "false")
               setTransferType("xfrtp_dividend", false)
            }
            InvestTxnType.DIVIDENDXFR -> setTransferType("xfrtp_dividendxfr", false)
            InvestTxnType.SHORT, InvestTxnType.COVER -> setTransferType("xfrtp_shortcover", false)
            InvestTxnType.MISCINC, InvestTxnType.MISCEXP -> setTransferType("xfrtp_miscincexp", false)
            InvestTxnType.BANK -> setTransferType("xfrtp_bank", false)
            else -> {
            }
         }
      }

   private fun guessedInvestTxnType(xferType: String): InvestTxnType {
      when (xferType) {
         "xfrtp_buysell" -> {
            val stockTxn = TxnUtil.getSecurityPart(this)
            // The security leg's value decides the direction when it exists and is nonzero;
            // otherwise the negated total is used. For example, a security leg of -500 gives SELL,
            // while no leg and a total of -500 gives amount 500, which gives BUY.
            val amount = if (stockTxn != null && stockTxn.value != 0L) stockTxn.value else -value
            return if (amount < 0) InvestTxnType.SELL else InvestTxnType.BUY
         }
         "xfrtp_buysellxfr" -> {
            val stockTxn = TxnUtil.getSecurityPart(this)
            val amount = if (stockTxn != null && stockTxn.value != 0L) stockTxn.value else -value
            return if (amount < 0) InvestTxnType.SELL_XFER else InvestTxnType.BUY_XFER
         }
         "xfrtp_shortcover" -> {
            val stockTxn = TxnUtil.getSecurityPart(this)
            val amount = if (stockTxn != null && stockTxn.value != 0L) stockTxn.value else -value
            return if (amount < 0) InvestTxnType.SHORT else InvestTxnType.COVER
         }
         "xfrtp_dividend" -> return if (getBooleanParameter("reinvest", false)) InvestTxnType.DIVIDEND_REINVEST else InvestTxnType.DIVIDEND
         "xfrtp_dividendxfr" -> return InvestTxnType.DIVIDENDXFR
         "xfrtp_miscincexp" -> return if (value < 0) InvestTxnType.MISCEXP else InvestTxnType.MISCINC
         "xfrtp_bank" -> return InvestTxnType.BANK
         else -> return InvestTxnType.BANK
      }
   }

   @Synchronized
   fun addSplit(newSplit: SplitTxn) {
      // The parent is marked dirty and the split is re-pointed at this parent even when the split
      // is already in the list; only the add is skipped for duplicates.
      setDirty()
      newSplit.parentTxn = this
      if (splits.contains(newSplit)) {
         return
      }
      splits.add(newSplit)
   }

   /**
    * Gets a transaction split.
    * @param i
    * the index of the split to get
    * @return the SplitTxn object at the given index, or null if there is none
    */
   fun getSplit(i: Int): SplitTxn? {
      if (i >= 0 && i < splits.size) {
         return splits[i]
      }
      return null
   }

   val splitCount: Int
      /**
       * Returns the count of splits in this transaction.
       * @return the number of splits in this transaction
       */
      get() = splits.size

   fun getRemovedSplit(i: Int): SplitTxn? {
      return removedSplits[i]
   }

   val removedSplitCount: Int
      get() = removedSplits.size


   fun clearRemovedSplits() {
      removedSplits.clear()
   }

   /**
    * Removes the split at the specified index
    *
    * @param sTxnIdx the index of the split to remove
    * @return true if the split was removed, or false if it wasn't
    */
   @Synchronized
   fun removeSplit(sTxnIdx: Int): Boolean {
      if (sTxnIdx >= 0 && sTxnIdx < splits.size) {
         return removeSplit(splits[sTxnIdx])
      }
      return false
   }

   /**
    * Removes the given split
    * @param splitToRemove
    * - the split to remove
    * @return true if the split was removed, or false if it wasn't
    */
   @Synchronized
   fun removeSplit(splitToRemove: SplitTxn?): Boolean {
      if (splitToRemove == null) {
         return false
      }
      // Only a split that was actually in the list is recorded as removed, so removing the same
      // split twice records it once.
      if (splits.remove(splitToRemove)) {
         removedSplits.add(splitToRemove)
         setDirty()
         return true
      }
      return false
   }


   /**
    * Finds the index of the given transaction in the list of item splits for this transaction set.
    * @param sTxn
    * - the item whose index we seek
    * @return the index of the specified transaction, or -1 if it is not part of this item set
    */
   @Synchronized
   fun indexOfSplit(sTxn: SplitTxn): Int {
      var i = 0
      for (split in splits) {
         // Matching by uuid as well finds an equal split loaded as a different object.
         if (split === sTxn || split.getUUID() == sTxn.getUUID()) {
            return i
         }
         i++
      }
      return -1
   }

   /**
    * Creates an exact duplicate of this transaction.
    */
   @Synchronized
   override fun duplicate(): ParentTxn {
      val dup = ParentTxn(book)
      dup.setEditingMode()
      // The duplicate is rebuilt from the synced record, so its splits are new objects with the
      // same uuids; removed splits are copied separately because the record does not hold them.
      dup.itemWasUpdated(syncInfo)
      for (removedSplit in removedSplits) {
         dup.removedSplits.add(removedSplit.duplicate(dup))
      }
      return dup
   }

   /**
    * Creates an item that's a duplicate of this one, but "new". That is, the new version has the current time for Date Entered.
    */
   @Synchronized
   fun duplicateAsNew(): ParentTxn {
      // copy over the values that are different
      val ptxn = ParentTxn(book)
      ptxn.setEditingMode()
      // Entry time is set to now, and no uuid, "dtentered" or old ID is copied, so the copy is a
      // new transaction rather than the same one.
      ptxn.setDateEntered(System.currentTimeMillis()) // set date entered to this moment

      ptxn.account = this.account
      ptxn.memo = this.memo
      ptxn.setDateInt(dateInt)
      ptxn.setTaxDateInt(taxDateInt)
      ptxn.checkNumber = this.checkNumber
      ptxn.description = description
      ptxn.transferType = this.transferType
      ptxn.clearedStatus = clearedStatus
      ptxn.setKeywords(keywords)
      ptxn.setAddress(this.address)
      // The raw parameters are copied after transferType so that the source's explicit investment
      // type wins over the one guessed when transferType was set.
      ptxn.setParameter("xfer_type", getParameter("xfer_type", null))
      ptxn.setParameter("reinvest", getParameter("reinvest", null))
      ptxn.setParameter("invest.txntype", getParameter("invest.txntype", null))
      for (split in splits) {
         val newSplit = SplitTxn(ptxn)
         newSplit.account = split.account
         newSplit.setAmount(split!!.splitAmount, split.getRate(), split.parentAmount)
         newSplit.clearedStatus = split.clearedStatus
         newSplit.description = split.description
         newSplit.setKeywords(split.keywords)
         newSplit.setParameter("invest.splittype", split.getParameter("invest.splittype", null))
         ptxn.addSplit(newSplit)
      }
      return ptxn
   }

   fun toMultilineString(): String {
      synchronized(this) {
         val sb = StringBuffer("ParentTxn(" + getUUID() + "): ")
         sb.append("val=")
         sb.append(value)
         sb.append("; ")
         sb.append("date=")
         sb.append(dateInt)
         sb.append("; ")
         sb.append("chk=")
         sb.append(checkNumber)
         sb.append("; ")
         sb.append("desc=")
         sb.append(description)
         sb.append("; ")
         sb.append("stat=")
         sb.append(clearedStatus)
         sb.append("; ")
         sb.append("acct=")
         sb.append(account)
         sb.append("; ")
         if (isDirty) {
            sb.append("(dirty)")
         }
         val splitCount = this.splitCount
         for (i in 0..splitCount - 1) {
            sb.append("\n   ")
            sb.append(getSplit(i))
         }
         return sb.toString()
      }
   }

   override fun toString(): String {
      synchronized(this) {
         val sb = StringBuffer("[ParentTxn(${getUUID()}) ")
         sb.append(dateInt).append(' ')
         sb.append("desc=")
         sb.append(description)
         sb.append("; ")
         sb.append("val=")
         sb.append(value)
         sb.append("; ")
         sb.append("stat=")
         sb.append(clearedStatus)
         sb.append("; ")
         sb.append("#splits=")
         sb.append(splitCount)
         sb.append("; ")
         sb.append("chk=")
         sb.append(checkNumber)
         sb.append("; ")
         sb.append("acct=")
         sb.append(account)
         sb.append("; ")
         if (isDirty) {
            sb.append("dirty; ")
         }
         sb.append("splits=")
         val splitCount = this.splitCount
         for (i in 0..splitCount - 1) {
            sb.append(getSplit(i))
            sb.append(", ")
         }
         sb.append("; ]")
         return sb.toString()
      }
   }

   companion object {
      /** The common type value for objects of this type  */
      const val SYNCABLE_TYPE_VALUE = "txn"
      /****************************************************************
							* Utility methods
							*/
      /**
       * Creates a new transaction in the specified book, with the specified data. This is a simple helper used to create a transaction. This method does not create any splits, so you'll have to do that yourself.
       */
      @JvmStatic
      fun makeParentTxn(book: AccountBook, date: Int, taxDate: Int, dateEntered: Long, checkNumber: String = "",
                        account: Account, description: String, memo: String = "", id: Long = 0,
                        status: Byte = AbstractTxn.ClearedStatus.UNRECONCILED.code): ParentTxn {
         val res = ParentTxn(book)
         res.setEditingMode()
         res.setDateInt(date)
         res.setTaxDateInt(taxDate)
         res.setDateEntered(dateEntered)
         res.checkNumber = checkNumber
         res.account = account
         res.description = description
         res.memo = memo
         res.oldTxnID = id
         res.status = status
         return res
      }

      /**
       * This matches keys that start with a split index followed by a dot, for example "0.desc" or
       * "12.amt".
       */
      private val splitKeyPattern = Pattern.compile("\\d+\\..*")
   }
}
