/*
 * SplitTxn holds one split of a parent transaction: an amount in the parent currency, an amount in
 * the split's own currency, and the rate between them, all kept in info under "pamt", "samt" and
 * "rate". itemWasUpdated reads those keys into the fields, while setAmount and saveAmounts write
 * the fields back. setAmount and the amount setter call setDirty only when a value changes. Dates,
 * transfer type and the other-side account come from the parent. flipSide shows the same split
 * from the parent's side: the parent itself when it has one split, otherwise a cached
 * FlippedSplitTxn.
 */
package com.zaltaria.pelnovia.model

import kotlin.math.abs

class SplitTxn(parentTxn: ParentTxn) : AbstractTxn(parentTxn.book) {

    /**
     * The split keeps a reference to its owner so that it can read the parent's dates and account,
     * and so that deleteItem can remove the split through it.
     */
    override var parentTxn: ParentTxn = parentTxn
  
    // amounts in the parent currency and the split currency
    public var parentAmount = 0L
    public var splitAmount = 0L
  
    // stored exchange rate from the parent currency to the split currency
    private var rate = 0.0
  
    /**
     * This is created lazily by flipSide while holding the lock on this split, and then reused on
     * later calls.
     */
    private var cachedFlipSide: Txn? = null
    
    private var _checkNumber: String? = null
  
    override fun isSyncable(): Boolean = false
  
    /**
     * Sync is grouped under the parent transaction, which is cast directly to
     * PelnoviaSyncableItem.
     */
    override val groupObject: PelnoviaSyncableItem
        get() = parentTxn as PelnoviaSyncableItem
  
    override fun itemWasUpdated() {
        super.itemWasUpdated()
        // If a key is missing, the amount is read as 0 and the rate defaults to 1.0.
        val pamtstr = info.getString("pamt", "0")!!
        parentAmount = CurrencyType.parseRaw(pamtstr)
        val samtstr = info.getString("samt", "0")!!
        splitAmount = CurrencyType.parseRaw(samtstr)
        rate = info.getDouble("rate", 1.0)
    }
  
    override fun itemWillSync() {
        getUUID() // make sure we have a uuid
        super.itemWillSync()
    }
  
    override fun deleteItem(): Boolean {
        // The result is whatever the parent's removeSplit returns for this split.
        return parentTxn.removeSplit(this)
    }
  
    /**
     * Gets the transaction's value in the *parent*
     * currency.
     *
     * @return the value of the transaction
     */
    public val parentValue: Long
        get() = parentAmount
  
    /** get the date entered for the parent transaction  */
    override val dateEntered: Long
        get() = parentTxn.dateEntered
  
    /** get the date int for the parent transaction  */
    override val dateInt: Int
        get() = parentTxn.dateInt
  
    override val taxDateInt: Int
        get() = parentTxn.taxDateInt
  
    /**
     * Sets the value of the transaction of the *parent* currency
     *
     * @param amount
     * the new value of the transaction
     */
    public var amount: Long
        get() = -parentAmount
        set(amount) {
            // The amount is stored negated. For example, setting amount to 500 stores parentAmount
            // -500 in the field and in "pamt". Neither samt nor rate is touched.
            if (parentAmount != -amount) {
                setDirty()
            }
            parentAmount = -amount
            info.put("pamt", parentAmount)
        }
  
    override val `value`: Long
        get() = splitAmount
  
    override fun isTransferTo(acct: Account?): Boolean {
        return parentTxn.account.equals(acct)
    }
  
    /**
     * The exchange rate between the parent currency and the split currency
     */
    public fun getRate(): Double {
        // When both amounts are non-zero, the rate is derived from them and negated, because the
        // two amounts have opposite signs. For example, parentAmount -1000 and splitAmount 1500
        // give 1.5. Otherwise the stored rate is returned.
        val currentRate = if (parentAmount != 0L && splitAmount != 0L) {
            // derive the rate from the two amounts when both are known
            -(splitAmount.toDouble() / parentAmount.toDouble())
        } else {
            rate
        }
        return currentRate
    }
  
    override val transferType: String
        get() = parentTxn.transferType

  
    /**
     * Sets the parent amount and derives the split amount from it
     * using the given rate.
     *
     * @param rate
     * rate from the parent currency to the split currency
     * @param parentAmt
     * amount in terms of the parent currency
     */
    public fun setParentAmount(rate: Double, parentAmt: Long) {
        // The split amount is -round(rate * parentAmt), and parentAmt is passed through unnegated.
        // For example, rate 1.5 and parentAmt 1000 give split -1500 and parent 1000.
        setAmount(-Math.round(rate * parentAmt), rate, parentAmt)
    }
    
    fun negateAmount() {
        // Both signs flip while the rate stays as it is. Only info is rewritten; setDirty is not
        // called.
        parentAmount *= -1
        splitAmount *= -1
        saveAmounts()
    }
  
    /**
     * The raw fields are copied as-is, without the rate check in setAmount and without marking the
     * split dirty.
     */
    fun takeAmounts(split: SplitTxn) {
        parentAmount = split.parentAmount
        splitAmount = split.splitAmount
        rate = split.rate
        saveAmounts()
    }

    /**
     * Amounts go through setAmount, so the rate is re-validated and the split is marked dirty if
     * anything differs.
     */
    @Synchronized
    public fun takeValuesFrom(otherTxn: SplitTxn) {
        clearedStatus = otherTxn.clearedStatus
        checkNumber = otherTxn.checkNumber
        setAmount(otherTxn.splitAmount, otherTxn.rate, otherTxn.parentAmount)
        account = otherTxn.account
        description = otherTxn.description
        status = otherTxn.status
    }
  
    /**
     * Convenience setAmount method for transaction with the *same* currency as the parent.
     *
     * @param parentAmt
     * the parent amount in the parent currency.
     */
    public fun setAmount(splitAmt: Long, parentAmt: Long) {
        // This is the same-currency case: the rate is 1.0 and the parent amount is negated. For
        // example, setAmount(200, 200) stores split 200 and parent -200.
        setAmount(splitAmt, 1.0, -parentAmt)
    }
  
    public fun setAmount(splitAmt: Long, xrate: Double, parentAmt: Long) {
        var newRate = xrate
        val splitAmtMagnitude = abs(splitAmt)
        val parentAmtMagnitude = abs(parentAmt)
        // If either amount is zero, the given rate is stored unchanged.
        if (splitAmt != 0L && parentAmt != 0L) {
            // check whether the rate converts either amount into the other
            val parentToSplitConversionAmount = Math.round(parentAmtMagnitude * newRate)
            val splitToParentConversionAmount = Math.round(splitAmtMagnitude / newRate)
            // The rate is kept if it maps either magnitude onto the other after rounding. For
            // example, parent -1000, split 1499 and rate 1.5 give 1500 ≠ 1499 and round(999.33) =
            // 999 ≠ 1000, so the rate is recomputed as |1499 / -1000| = 1.499.
            if (parentToSplitConversionAmount != splitAmtMagnitude && splitToParentConversionAmount != parentAmtMagnitude) {
                // must recalculate the rate
                val nonAbsoluteRate = if (splitAmt == -1 * parentAmt) {
                    1.0
                } else {
                    splitAmt.toDouble() / parentAmt.toDouble()
                }
                // A recomputed rate is always non-negative, whatever the signs of the amounts.
                newRate = abs(nonAbsoluteRate)
            }
        }
        // The split is marked dirty at most once, when any of the three stored values changes.
        if (splitAmount != splitAmt) {
            setDirty()
        } else if (parentAmount != parentAmt) {
            setDirty()
        } else if (rate != newRate) {
            setDirty()
        }
  
        // set the values
        parentAmount = parentAmt
        splitAmount = splitAmt
        rate = newRate
        saveAmounts()
    }
  
    /**
     * The amounts and the rate are written to info.
     */
    private fun saveAmounts() {
        info.put("pamt", parentAmount)
        info.put("samt", splitAmount)
        // The rate is written as its string form, while the amounts are written through put.
        info["rate"] = rate.toString()
    }
  
    /**
     * The check number lives in the "chknum" parameter, and an absent value reads as an empty
     * string.
     */
    override var checkNumber: String
        get() = getParameter("chknum", "")!!
        set(newCheckNumber) {
            setParameter("chknum", newCheckNumber)
        }
  
    override var clearedStatus: AbstractTxn.ClearedStatus
        get() {
            val splitAcct = account
            // For a split in a SECURITY account the getter reports the parent's status, while the
            // setter still writes the split's own status.
            return if (splitAcct.accountType == Account.AccountType.SECURITY) {
                // security splits share the parent transaction's cleared status
                parentTxn.clearedStatus
            } else {
                super.clearedStatus
            }
        }
        set(newValue) {
            super.clearedStatus = newValue
        }
  
    override val otherTxnCount: Int
        get() = 1
  
    /**
     * A split has exactly one other side, the parent, so the index is ignored.
     */
    override fun getOtherTxn(index: Int): AbstractTxn {
        return parentTxn as AbstractTxn
    }
  
    override val otherSideAccount: Account
        get() = parentTxn.account
  
    public val flipSide: Txn
        get() {
            // With a single split, the parent itself serves as the flip side and nothing is
            // cached.
            if (parentTxn.splitCount == 1) {
                return parentTxn as Txn
            }
            // Locking makes concurrent callers share one FlippedSplitTxn.
            synchronized(this) {
                return cachedFlipSide ?: return FlippedSplitTxn(parentTxn, this).also {
                    cachedFlipSide = it
                }
            }
        }

    fun duplicate(parent: ParentTxn): SplitTxn {
        // The new split under the given parent is filled from a copy of this split's info, and it
        // mirrors this split's dirty flag.
        val dup = SplitTxn(parent)
        dup.itemWasUpdated(info)
        if (isDirty) {
            dup.setDirty()
        } else {
            dup.resetDirty()
        }
        return dup
    }
  
    override fun toString(): String {
        // In this text, "val" is the split-currency amount, "amt" is the raw parentAmount, and
        // tags are listed as (key:value).
        val buffer = StringBuffer("SplitTxn: ")
        buffer.append("val=")
        buffer.append(`value`)
        buffer.append("; ")
        buffer.append("amt=")
        buffer.append(parentAmount)
        buffer.append("; ")
        buffer.append("desc=")
        buffer.append(description)
        buffer.append("; ")
        buffer.append("stat=")
        buffer.append(statusChar)
        buffer.append("; ")
        buffer.append("cat=")
        buffer.append(account)
        buffer.append("; ")
        val itags = getTags()
        val skeys = itags.keys.iterator()
        buffer.append("tags=[")
        while (skeys.hasNext()) {
            val propKey = skeys.next()
            val propVal = itags[propKey]
            buffer.append("($propKey:$propVal)")
        }
        buffer.append("];")
        if (isDirty) {
            buffer.append("dirty; ")
        }
        buffer.append(" ]")
        return buffer.toString()
    }
  
    // ---------------------------------
    // statics
    // ---------------------------------
    companion object {
        @JvmStatic
        public fun makeSplitTxn(parentTxn: ParentTxn, parentAmount: Long, splitAmount: Long, rate: Double, account: Account, description: String?, txnId: Long, status: Byte): SplitTxn {
            // The stored parent amount is the negation of the argument. For example, parentAmount
            // 1000 is stored as -1000, and setAmount checks the rate against the two amounts.
            val newSplitTxn = SplitTxn(parentTxn)
            newSplitTxn.account = account
            newSplitTxn.setAmount(splitAmount, rate, -parentAmount)
            newSplitTxn.description = description ?: ""
            newSplitTxn.oldTxnID = txnId
            newSplitTxn.status = status
            return newSplitTxn
        }

        @Deprecated("please use the other makeSplitTxn call as the amounts will not be subject to floating point inaccuracies")
        @JvmStatic
        public fun makeSplitTxn(parentTxn: ParentTxn, parentAmount: Long, rate: Double, account: Account, description: String?, txnId: Long, status: Byte): SplitTxn {
            val newSplitTxn = SplitTxn(parentTxn)
            newSplitTxn.account = account
            // Here the split amount is rounded from rate * parentAmount, and parentAmount is
            // stored unnegated. For example, rate 0.8 and parentAmount 1000 give split -800 and
            // parent 1000.
            newSplitTxn.setAmount(-Math.round(rate * parentAmount), rate, parentAmount)
            newSplitTxn.description = description ?: ""
            newSplitTxn.oldTxnID = txnId
            newSplitTxn.status = status
            return newSplitTxn
        }
    }

    /**
     * In this view, the account, dates, description and status come from the parent, and reads and
     * writes of status go to the parent. The split becomes the other side.
     */
    private inner class FlippedSplitTxn(override val parentTxn: ParentTxn, private val splitTxn: SplitTxn) : Txn {

        override val otherTxnCount: Int
            get() = 1

        override fun getOtherTxn(index: Int): AbstractTxn {
            return splitTxn
        }

        override val otherSideAccount: Account
            get() = splitTxn.account

        override val keywords: List<String>
            get() = parentTxn.keywords

        override val checkNumber: String
            get() = parentTxn.checkNumber

        override val checkNumAsInt: Int
            get() = parentTxn.checkNumAsInt

        override val dateEntered: Long
            get() = parentTxn.dateEntered

        override val dateInt: Int
            get() = parentTxn.dateInt

        override val description: String
            get() = parentTxn.description

        @Deprecated("Please use clearedStatus")
        override var status: Byte
            get() = parentTxn.status
            set(status) {
                parentTxn.status = status
            }

        override var clearedStatus: AbstractTxn.ClearedStatus
            get() = parentTxn.clearedStatus
            set(newStatus) {
                parentTxn.clearedStatus = newStatus
            }

        @Deprecated("Please use clearedStatus.character")
        override val statusChar: Char
            get() = parentTxn.statusChar

        fun getRate(): Double {
            // The split's rate is inverted. For example, 1.5 gives about 0.667, and a zero rate
            // gives Infinity.
            return 1 / splitTxn.getRate()
        }

        /**
         * The value is in the parent currency, taken from the split's parentAmount.
         */
        override val `value`: Long
            get() = splitTxn.parentAmount

        override fun getParameter(key: String): String? {
            return parentTxn.getParameter(key)
        }

        override fun getParameter(key: String, defaultVal: String?): String? {
            return parentTxn.getParameter(key, defaultVal)!!
        }

        override val account: Account
            get() = parentTxn.account

        override val taxDateInt: Int
            get() = parentTxn.taxDateInt

        override val transferType: String
            get() = parentTxn.transferType

        override fun isTransferTo(acct: Account?): Boolean {
            // From this view, a transfer means the split's account, which is the other side here.
            return splitTxn.account.equals(acct)
        }

        override var isNew: Boolean
            get() = parentTxn.isNew
            set(newValue) {
                parentTxn.isNew = newValue
            }
    }
}
