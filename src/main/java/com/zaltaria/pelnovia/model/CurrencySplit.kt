package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil

/**
 * Represents a split of a security.  For example, a particular stock
 * may have a 2:1 split at a given date, so this class stores the date
 * and the ratio
 */
class CurrencySplit(book: AccountBook) : PelnoviaSyncableItem(book) {

    internal var currency :CurrencyType?= null
    internal var date = 0
    internal var splitRatio = 1.0
    private var oldShares = 1
    private var newShares = 1

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    @Synchronized
    override fun itemWasUpdated() {
        // Unlike CurrencySnapshot, a split keeps its keys in info and registers with its currency
        // as soon as it is loaded.
        date = info.getInt("dt", 0)
        splitRatio = info.getDouble("ratio", 1.0)
        oldShares = info.getInt("oldshrs", 1)
        newShares = info.getInt("newshrs", 1)
        registerWithCurrency()
    }

    fun getSplitRatio(): Double {
        return splitRatio
    }

    @Deprecated("use getDateInt() ")
    fun getDate(): Long {
        return DateUtil.convertIntDateToLong(date).time
    }

    val dateInt: Int
        get() = date



    fun setDateInt(date: Int) {
        this.date = date

        setParameter("dt", date)
        // Forces a remove and re-add so the currency's split list sees the new date.
        registerWithCurrency(true)
    }

    fun getOldShares() :Int {
        return oldShares
    }

    fun getNewShares() :Int {
        return newShares
    }

    fun setDate(date: Long) {
        setDateInt(DateUtil.convertLongDateToInt(date))
    }


    fun setCurrency(newCurrency: CurrencyType?) {
        if (newCurrency != null) {
            // The uuid is stored before registering so that a later registerWithCurrency() call
            // resolves the same currency.
            setParameter("curr", newCurrency.getUUID())
        } else {
            setParameter("curr", null as String?)
        }

        this.registerWithCurrency(newCurrency, true)
    }


    /**
     * Call when the object is first created, or when a new book is loaded
     */
    @JvmOverloads
    fun registerWithCurrency(forceReadd: Boolean = false) {
        val newCurr = getCurrencyParameter(null, "curr", null)
        registerWithCurrency(newCurr, forceReadd)
    }

    private fun registerWithCurrency(newCurrency: CurrencyType?, forceReadd: Boolean) {
        if (forceReadd || this.currency !== newCurrency) {
            if (this.currency != null) this.currency!!._removeSplit(this)
            if (newCurrency != null) newCurrency._addSplit(this)

            this.currency = newCurrency
        }
    }

    /**
     * Sets the split ratio represented by this object as a single number -- don't set
     * the split ratio unless you actually mean it.
     *
     * Call this if the ratio was read in some other way, for example if downloaded or (!)
     * read from a previous implementation of this class.
     *
     * Newly introduced/generated objects will normally want to use
     * setSplitRatio(oldShares, newShares), since some information might be lost if you
     * try to go around it.
     */
    fun setSplitRatio(newRatio: Double) {
        splitRatio = newRatio
        setParameter("ratio", newRatio)
    }

    /**
     * Sets the split ratio represented by this object; non-destructively sets all
     * related data fields (i.e, old share/new share)
     */
    fun setSplitRatio(oldShares: Int, newShares: Int) {
        // A zero share count is divided by 0.0001 instead of zero; example: 0 old and 2 new shares
        // gives a ratio of 20000.0.
        if (oldShares == 0) {
            setSplitRatio(newShares / 0.0001)
        } else {
            // Example: 1 old share to 2 new shares gives a ratio of 2.0.
            setSplitRatio(newShares.toDouble() / oldShares)
        }
        setOldShares(oldShares)
        setNewShares(newShares)
    }

    fun setOldShares(oldShares: Int) {
        this.oldShares = oldShares
        setParameter("oldshrs", oldShares)
    }

    fun setNewShares(newShares: Int) {
        this.newShares = newShares
        setParameter("newshrs", newShares)
    }

    override fun toString(): String {
        return "Stock split: date=" + date + "; ratio=" + splitRatio
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "csplit"

        fun makeSplit(book: AccountBook, currency: CurrencyType, date: Int, splitRatio: Double, oldShares: Int, newShares: Int): CurrencySplit {
            val ss = CurrencySplit(book)
            ss.setDateInt(date)
            // The ratio is set separately from the share counts and is not recomputed from them,
            // so the caller must pass matching values.
            ss.setSplitRatio(splitRatio)
            ss.setOldShares(oldShares)
            ss.setNewShares(newShares)
            // The currency is set last, after all stored fields, so the split is registered with
            // its final date.
            ss.setCurrency(currency)
            return ss
        }
    }
}
