package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import com.zaltaria.util.StringUtils
import java.text.Collator
import java.util.Random
import java.util.SortedSet
import java.util.Stack
import java.util.TreeSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow

/**
 * A currency or security. Rates are expressed against the base currency: multiplying an
 * amount in the base currency by the rate gives the amount in this currency.
 */
class CurrencyType(table: CurrencyTable) : PelnoviaSyncableItem(table.book) {

    enum class Type(val oldCurrType: Int, val syncID: String) {
        CURRENCY(CURRTYPE_CURRENCY, "c"),
        SECURITY(CURRTYPE_SECURITY, "s");

        fun code(): Int {
            return oldCurrType
        }

        companion object {
            @JvmStatic
            fun typeForSyncID(syncID: String?): Type {
                if (syncID == null) return CURRENCY
                // Any sync ID other than the security ID, including null, is read as a plain
                // currency.
                return if (syncID.equals(SECURITY.syncID, ignoreCase = true)) SECURITY else CURRENCY
            }

            @JvmStatic
            fun typeForCode(oldTypeCode: Int): Type {
                return if (oldTypeCode == CURRTYPE_SECURITY) SECURITY else CURRENCY
            }
        }
    }

    private var _ID = -1
    private var _idString = ""
    private var _decimalPlaces = -1
    private var _centMult: Long = 0
    private var _name = ""
    private var _prefix = ""
    private var _suffix = ""
    private var _tickerSymbol = ""

    /**
     * Cached effective date of this currency type; 0 until it is read from the parameters.
     */
    private var _effectiveDate = 0

    /**
     * Whether this is a normal currency or a security.
     */
    private var _currencyType = Type.CURRENCY

    /**
     * The raw rate against the base currency, stored under the legacy "rate" key.
     */
    private var _rate = 0.0

    /**
     * True if this is a placeholder (default / fallback) currency
     */
    internal var isPlaceholder = false

    private var userRate = 0.0

    private var _relativeCurrency: CurrencyType? = null

    /**
     * Rate snapshots for this currency, sorted by date.
     */
    private val history: TreeSet<CurrencySnapshot>? = TreeSet(snapshotComparator)

    /**
     * A sorted list of stock splits for this currency.
     */
    private val splits: SortedSet<CurrencySplit> = TreeSet(splitComparator)

    @Deprecated("Please use the syncID property", ReplaceWith("syncID"))
    fun getID(): Int {
        return _ID
    }

    fun setOldID(newOldID: Int) {
        _ID = newOldID
        setParameter(CURR_KEY_OLD_ID, newOldID)
    }

    var idString: String
        get() = _idString
        set(newIDString) {
            _idString = newIDString
            setParameter(CURR_KEY_IDSTRING, newIDString)
        }

    override fun getSyncItemType(): String {
        return SYNCABLE_TYPE_VALUE
    }

    override fun isSyncable(): Boolean {
        return !isPlaceholder
    }

    fun getEffectiveDateInt(): Int {
        // Zero means not yet read; a stored zero falls back to today's date and is cached, not
        // written back.
        if (_effectiveDate != 0) return _effectiveDate

        _effectiveDate = getIntParameter("asof_dt", 0)
        if (_effectiveDate == 0) {
            _effectiveDate = DateUtil.getStrippedDateInt()
        }
        return _effectiveDate
    }

    /**
     * Sets the effective date of this currency type.
     */
    fun setEffectiveDate(newEffectiveDate: Int) {
        _effectiveDate = newEffectiveDate
        setParameter("asof_dt", newEffectiveDate)
    }

    /**
     * Type is one of the following: CURRENCY, SECURITY
     */
    /**
     * Sets the type of currency.
     * @param newType    The new type of currency.
     */
    var currencyType: Type
        get() = _currencyType
        set(newType) {
            _currencyType = newType
            setParameter(CURR_KEY_TYPE, newType.syncID)
        }

    var name: String
        get() = _name
        set(newName) {
            _name = newName
            setParameter(CURR_KEY_NAME, newName)
        }

    var prefix: String
        get() = _prefix
        set(newPrefix) {
            _prefix = newPrefix
            setParameter(CURR_KEY_PREFIX, newPrefix)
        }

    var suffix: String
        get() = _suffix
        set(newSuffix) {
            _suffix = newSuffix
            setParameter(CURR_KEY_SUFFIX, newSuffix)
        }

    var decimalPlaces: Int
        get() = _decimalPlaces
        set(newDecimalPlaces) {
            _decimalPlaces = newDecimalPlaces
            // Cached so amount conversion and formatting avoid recomputing the power, e.g. 2
            // decimal places gives 100.
            _centMult = Math.round(10.0.pow(_decimalPlaces.toDouble()))
            setParameter(CURR_KEY_DECPLACES, newDecimalPlaces)
        }

    var tickerSymbol: String
        get() = _tickerSymbol
        set(newTickerSymbol) {
            _tickerSymbol = newTickerSymbol
            setParameter(CURR_KEY_TICKERSYM, newTickerSymbol)
        }

    val table
        get() = book.currencies

    fun getDoubleValue(longVal: Long): Double {
        // A zero multiplier means decimal places were never set, so the long value is returned
        // unscaled instead of dividing by zero.
        return if (_centMult <= 0) {
            longVal.toDouble()
        } else {
            longVal.toDouble() / _centMult.toDouble()
        }
    }

    fun getLongValue(doubleVal: Double): Long {
        return Math.round(doubleVal * _centMult)
    }

    /**
     * @return The currency that this is relative to, or the base currency if none is set
     */
    val relativeCurrency: CurrencyType
        get() = _relativeCurrency ?: book.currencies.baseType

    /**
     * Set the currency that this is relative to, keeping the current rate against the base currency
     * @param newRelativeCurrency the currency that this is relative to, or null for the base currency
     */
    fun setRelativeCurrency(newRelativeCurrency: CurrencyType?) {
        val base = book.currencies.baseType
        val oldCurrency = _relativeCurrency ?: base
        val newRelCurr = newRelativeCurrency ?: base
        // Only securities may be priced against something other than the base currency.
        if (currencyType == Type.CURRENCY && newRelCurr != base) {
            throw RuntimeException("Cannot set relative base for non-securities to anything but the base currency")
        }
        if (newRelCurr == oldCurrency) {
            return
        }
        // Read before relativeCurrency changes so the base-relative value can be restored
        // afterwards; setRate then recomputes userRate against the new relative currency.
        val userBaseRate = getRate(null)
        val isNewCurrencyBase = newRelCurr == book.currencies.baseType
        // The base currency is stored as null, so a later base change does not leave a stale
        // reference.
        val newRelCurrOrNull = if (isNewCurrencyBase) null else newRelCurr
        this._relativeCurrency = newRelCurrOrNull
        setCurrencyParameter(null, TAG_RELATIVE_CURR_UUID, TAG_RELATIVE_TO_CURR, newRelCurrOrNull)
        setRate(userBaseRate, null)
        // Snapshots are converted after the current rate so they stay expressed against the same
        // relative currency as userRate.
        for (snap in getSnapshots()) {
            snap.convertToNewRelativeCurrency(oldCurrency, newRelCurr)
        }
    }

    var dailyVolume: Long
        get() = getLongParameter(TAG_SECURITY_VOLUME, 0)
        set(vol) {
            setParameter(TAG_SECURITY_VOLUME, vol)
        }

    var dailyChange: Double
        get() = getDoubleParameter(TAG_SECURITY_VAL_CHANGE, 0.0)
        set(change) {
            setParameter(TAG_SECURITY_VAL_CHANGE, change)
        }

    /**
     * Gets the current rate of this currency type against the base currency, adjusted for the
     * difference in decimal places.
     */
    @Deprecated("please use the non-raw rate methods and static functions in CurrencyUtil")
    val rawRate: Double
        get() {
            val baseCurr = book.currencies.baseType
            val baseRate = getRate(baseCurr)
            return baseRate * 10.0.pow((_decimalPlaces - baseCurr.decimalPlaces).toDouble())
        }

    /**
     * Sets the the current rate of this currency type against the parent currency.
     * @param newRawRate    The new RAW rate for the current currency, compared to the parent currency.
     * This is generally of dubious use -- the rate selected by the user is the most likely to be useful.
     * @see rawRate
     */
    @Deprecated("please use setRelativeRate() or setRate() with non-decimal-adjusted rate values")
    fun setRawRate(newRawRate: Double, adjustRelativeSecurities: Boolean) {
        // Removes the decimal-place scaling from the raw rate, e.g. a raw rate of 50 with 4
        // decimals against a 2-decimal base gives 0.5.
        var newUserRate = newRawRate / 10.0.pow((decimalPlaces - book.currencies.baseType!!.decimalPlaces).toDouble())
        val relCurr = relativeCurrency
        if (relCurr != null) {
            val relRate = relCurr.getRate(null)
            if (relRate != 0.0) {
                newUserRate *= relRate
            }
        }
        if (newUserRate <= 0.0 || newUserRate.isNaN()) {
            throw IllegalArgumentException(
                "Cannot set rate for " + name + " to non-positive or NaN value: " + newUserRate
            )
        }
        // Exact double comparison; only a bit-identical rate skips the parameter writes.
        if (userRate == newUserRate) {
            return // nothing has changed here
        }
        userRate = newUserRate
        _rate = newRawRate
        setParameter(CURR_KEY_RATE, newRawRate)
        setParameter(CURR_KEY_RELATIVE_RATE, newUserRate)
    }

    var relativeRate: Double
        /**
         * Gets the current rate of this currency type, compared to its relative currency.
         */
        get() = getRelativeRate(0)
        /**
         * Sets the current relative rate
         */
        set(newRate) {
            setRate(newRate, relativeCurrency)
        }

    /**
     * Gets the current rate of this currency type, compared to the base currency.
     */
    @Deprecated(
        "this has been deprecated in favor of getRate(CurrencyType relativeToCurrency) or getRelativeRate()",
        ReplaceWith("relativeRate")
    )
    fun getUserRate(): Double {
        return getRate(null)
    }

    /**
     * Sets the current rate of this securityType, compared to the base currency. Since
     * certain currency types are userRate-selected (such as securities), we give the user the
     * freedom to set a user rate. This is the "main" user rate for this currency.
     *
     * @param newRate    The new rate for the current currency, compared to the base currency.
     */
    @Deprecated(
        "please use setRelativeRate() or setRate(double, CurrencyType) to set the rate",
        ReplaceWith("setRate(newRate, null)")
    )
    fun setUserRate(newRate: Double) {
        setRate(newRate, null)
    }

    /**
     * The rate is relative to the selected currency. If that currency is not the base currency,
     * then the rate is adjusted to compute the actual rate vs the base. If that currency is
     * a security, and the current currency is a security, then you had better know what you are doing.
     */
    @Deprecated("please use setRate(newRate, relativeCurrency)", ReplaceWith("setRate(newRate, relativeCurr)"))
    fun setUserRate(newRate: Double, relativeCurr: CurrencyType?) {
        setRate(newRate, relativeCurr)
    }

    /**
     * The rate is relative to the selected currency. If that currency is not the base currency,
     * then the rate is adjusted to compute the actual rate vs the base. If that currency is
     * a security, and the current currency is a security, then you had better know what you are doing.
     */
    fun setRate(newRate: Double, relativeCurr: CurrencyType?) {
        var newRate = newRate
        if (newRate <= 0.0 || newRate.isNaN()) {
            throw IllegalArgumentException(
                "Cannot set rate for " + name + " to non-positive or NaN value: " + newRate
            )
        }
        val relCurr = relativeCurr ?: book.currencies.baseType
        // The incoming rate is first converted to a rate against the base by multiplying by the
        // rate of the currency it was quoted in.
        val baseRate = newRate * relCurr!!.getRate(null)
        // now adjust this back to a rate relative to the requested currency
        val myRelCurr = relativeCurrency
        // userRate is stored against this currency's own relative currency, so a rate quoted
        // against any other currency is re-expressed through the base rate.
        if (myRelCurr !== relCurr) {
            // convert to a rate with respect to myself
            newRate = baseRate
            newRate /= myRelCurr.getRate(null)
        }
        // compute the new user rate
        if (newRate <= 0.0 || newRate.isNaN()) {
            throw IllegalArgumentException(
                "Cannot set rate for " + name + " to non-positive or NaN value: " + newRate
            )
        }
        // Both the relative and base rates must match to skip, since the relative currency's rate
        // may have changed even if the user rate did not.
        if (userRate == newRate && _rate == baseRate) {
            return  // this is a no-op, so do nothing
        }
        userRate = newRate
        _rate = baseRate
        setParameter(CURR_KEY_RELATIVE_RATE, newRate)
        setParameter(CURR_KEY_RATE, baseRate)
    }

    /**
     * Returns the current RELATIVE rate. If the relative currency is not the base currency, then the rate
     * will represent the relative rate, not the absolute rate.
     */
    fun getRelativeRate(asOfDate: Int): Double {
        if (asOfDate > 0) {
            // see if there is an entry in the history
            var snap = snapshotOnOrBefore(asOfDate)
            if (snap == null) snap = snapshotOnOrAfter(asOfDate)

            if (snap != null) {
                return snap.getRate()
            }
        }
        return userRate
    }

    var baseRate: Double
        /**
         * Returns the rate in comparison to the base currency.
         */
        get() = this.getRate(null)
        /**
         * Sets the current rate of this securityType, compared to the base currency. Since
         * certain currency types are userRate-selected (such as securities), we give the user the
         * freedom to set a userRate.
         *
         * @param newRate    The new rate for the current currency, compared to the base currency.
         */
        set(newRate) {
            setRate(newRate, null)
        }

    fun getRate(relativeToCurrency: CurrencyType?): Double {
        return getRate(relativeToCurrency, 0)
    }

    fun getRate(relativeTo: CurrencyType?, asOfDate: Int): Double {
        // this gets the rate compared to the base currency, and then divide that
        // by the rate of the selected currency
        if (relativeTo === this) return 1.0  // rates are equal if the currencies are equal

        // rate relative to base
        val relativeTo = relativeTo ?: book.currencies.baseType

        // Checked again after null was replaced by the base currency, so asking the base currency
        // for its own rate also gives 1.0.
        if (relativeTo === this) return 1.0

        val baseType = book.currencies.baseType

        var userBaseRate = this.getRelativeRate(asOfDate)
        var rateCurr: CurrencyType? = relativeCurrency
        var relCurr: CurrencyType
        var iterations = 0
        while (rateCurr !== baseType) {
            // Caps the relative-currency chain at five hops so a cycle that
            // performPostLoadVerification missed cannot loop forever; the partial rate is returned
            // with a console warning.
            if (iterations++ >= 5) {
                System.err.println(
                    "Rate/price consistency error: Too many indirections (5) in relative currencies for " +
                            this + ", possibly a loop."
                )
                return userBaseRate
            }

            if (rateCurr === this) {
                // the chain loops back to this currency, so return the rate computed so far
                return userBaseRate
            }
            // Multiplies the rate down the chain, e.g. a security at 2.0 against a currency whose
            // own rate is 1.5 against base gives 3.0 against base.
            userBaseRate *= rateCurr!!.getRelativeRate(asOfDate)
            relCurr = rateCurr.relativeCurrency
            // A currency that names itself as relative would never reach the base, so the walk
            // stops here.
            if (relCurr === rateCurr) {
                return userBaseRate
            }
            // Stopping early when the chain reaches the requested currency avoids dividing by a
            // rate that was already folded in.
            if (relCurr === relativeTo) {
                return userBaseRate
            }
            rateCurr = relCurr
        }
        // The chain walk reached the base currency, so the accumulated rate is against the base;
        // dividing by the target's base rate re-expresses it against relativeTo.
        return userBaseRate / relativeTo.getRate(baseType, asOfDate)
    }

    /**
     * Called to convert my value, in base currency, into a value in the
     * currency that I represent.
     *
     * @param baseCurrencyAmount    The value, expressed in the base currency
     * @return The value, converted to my currency.
     * @see [invertValue]
     */
    fun convertValue(baseCurrencyAmount: Long): Long {
        val decP = book.currencies.baseType!!.decimalPlaces
        // the value multiplied with rate times 10^(the number of decimals of that currency-decP)
        val converted = baseCurrencyAmount * userRate * 10.0.pow((_decimalPlaces - decP).toDouble())
        return Math.round(converted)
    }

    /**
     * Called to convert value in the currency that this represents into the base currency.
     * @return The converted value
     * @see [convertValue]
     */
    fun invertValue(currencyAmount: Long): Long {
        val decP = book.currencies.baseType!!.decimalPlaces
        return Math.round(
            currencyAmount / (userRate * 10.0.pow((_decimalPlaces - decP).toDouble()))
        )
    }

    @Synchronized
    override fun itemWasUpdated() {
        // Fields are written straight from the parameters so reloading does not trigger the
        // setters' parameter writes, except for idString which goes through its setter.
        _ID = getIntParameter(CURR_KEY_OLD_ID, -1)
        idString = getParameter(CURR_KEY_IDSTRING, "").toString()
        _decimalPlaces = getIntParameter(CURR_KEY_DECPLACES, 2)
        _name = getParameter(CURR_KEY_NAME, _idString).toString()
        _prefix = getParameter(CURR_KEY_PREFIX, "").toString()
        _suffix = getParameter(CURR_KEY_SUFFIX, "").toString()
        _tickerSymbol = getParameter(CURR_KEY_TICKERSYM, "").toString()
        _currencyType = Type.typeForSyncID(getParameter(CURR_KEY_TYPE, null))
        _rate = getDoubleParameter(CURR_KEY_RATE, 0.0)
        userRate = getDoubleParameter(CURR_KEY_RELATIVE_RATE, 0.0)

        this._relativeCurrency = getCurrencyParameter(null, TAG_RELATIVE_CURR_UUID, TAG_RELATIVE_TO_CURR, null)

        // Must follow reading the decimal places, since every later amount conversion depends on
        // this multiplier.
        _centMult = Math.round(10.0.pow(_decimalPlaces.toDouble()))

        // if the user rate is missing (NaN), derive it from the raw rate
        if (userRate.isNaN()) {
            // get the base type and its decimal places (which is needed for the calculation below)
            val baseType = book.currencies.baseType
            val baseDec = baseType?.decimalPlaces ?: 0
            // ensure that we have a valid current rate
            if (_rate <= 0.0 || _rate.isNaN()) {
                // the raw rate is not usable either, so fall back to a rate of 1.0
                System.err.println(
                    "warning: both user raw rates are NaN. Falling back to 1.0. Info:" + info.writeToString()
                )
                userRate = 1.0
                // Keeps the raw rate consistent with the fallback user rate by applying the
                // decimal-place scaling.
                _rate = userRate * 10.0.pow((_decimalPlaces - baseDec).toDouble())
            } else {
                // the raw rate is valid, so we will recalculate the user rate from that
                userRate = _rate / 10.0.pow((this.decimalPlaces - baseDec).toDouble())
            }
            // in either case, save the information back to the settings
            info.put(CURR_KEY_RATE, _rate)
            info.put(CURR_KEY_RELATIVE_RATE, userRate)
        }
    }

    @Synchronized
    fun performPostLoadVerification() {
        // reload the relative currency and make sure the relative currency chain has no loops
        this._relativeCurrency = getCurrencyParameter(null, TAG_RELATIVE_CURR_UUID, TAG_RELATIVE_TO_CURR, null)
        if (this._relativeCurrency != null) {
            var relCurr = this._relativeCurrency
            val baseCurr = table.baseType
            // Holds every currency visited, with this currency at the bottom so the cycle can be
            // broken from here.
            val relCurrs = Stack<CurrencyType?>()
            relCurrs.push(this)
            var needCycleBreak = false
            while (baseCurr !== relCurr) {
                if (relCurr === this) {
                    System.err.println(
                        "error: relative currency cycle detected, $idString is relative to itself"
                    )
                    needCycleBreak = true
                    break
                } else if (relCurrs.size > 10) {
                    System.err.println(
                        "warning: relative currency indirection limit (" + relCurrs.size + ") reached:" + relCurrs
                    )
                    needCycleBreak = true
                    break
                }
                relCurrs.push(relCurr)
                relCurr = relCurr!!.relativeCurrency
                if (relCurr == null || relCurr === table.baseType) {
                    break
                }
            }

            if (needCycleBreak) {
                // break the cycle by making this currency relative to the base currency again
                val o = relCurrs[0]
                o!!.clearRelativeCurrency()
            }
        }

        // compute a missing user rate from the raw rate
        if (this.userRate == 0.0) {
            this.userRate = CurrencyUtil.getUserRate(book.currencies.baseType, this, _rate)
            if (this._relativeCurrency != null) {
                // The relative currency is verified first so its own rate is settled before this
                // rate is divided by it.
                this._relativeCurrency!!.performPostLoadVerification()
                // make the rate relative to the relative currency instead of the base currency
                this.userRate = this.userRate / (this._relativeCurrency!!.getRate(null))
            }
        }
    }

    private fun clearRelativeCurrency() {
        this._relativeCurrency = null
        setCurrencyParameter(null, TAG_RELATIVE_CURR_UUID, TAG_RELATIVE_TO_CURR, null)
    }

    @Synchronized
    override fun itemWillSync() {
        assert(!isPlaceholder) { "itemWillSync was called on a placeholder/fallback currency" }
        // A negative ID means none was assigned; a random ID up to about ten million is drawn
        // until one unused in the table is found.
        if (_ID < 0) {
            // assign a random ID here, if we don't yet have one
            val curs = book.currencies
            while (true) {
                val r = Math.round(Random().nextFloat() * 10000000)
                if (curs.getCurrencyByID(r) == null) {
                    setOldID(r)
                    break
                }
            }
        }
        // Only a positive user rate is written, so an unset zero rate never overwrites stored
        // data.
        if (userRate > 0) {
            // put the user rate into the info block so that it is saved
            info.put(CURR_KEY_RELATIVE_RATE, userRate)
        }
    }

    /**
     * Deletes this currency together with its snapshots and splits.
     */
    override fun deleteItem(): Boolean {
        val book = book ?: return false
        // Snapshots and splits are logged for removal together with this currency so none remain
        // pointing at a deleted item.
        val itemsToDelete = ArrayList<PelnoviaSyncableItem>()
        itemsToDelete.addAll(getSnapshots())
        itemsToDelete.addAll(getSplits())
        itemsToDelete.add(this)
        return book.logRemovedItems(itemsToDelete)
    }

    /**
     * Resets the dirty flag, this method should only be called once the security balances
     * record has been written to the backing file
     */
    fun resetDirtyFlags() {
        isDirty = false
    }

    @Synchronized
    fun convertToNewBase(newBase: CurrencyType) {
        val oldRelative = relativeCurrency
        // The new base has a rate of exactly 1.0 against itself and no relative currency, so its
        // history is dropped.
        if (this == newBase) {
            // clear any purchase history, and make the user rate 1.0
            book.logRemovedItems(ArrayList<PelnoviaSyncableItem>(this.getSnapshots()))
            userRate = 1.0
            _rate = 1.0
            setParameter(CURR_KEY_RELATIVE_RATE, userRate)
            setParameter(CURR_KEY_RATE, _rate)
            setCurrencyParameter(null, TAG_RELATIVE_CURR_UUID, TAG_RELATIVE_TO_CURR, null)
            setParameter(CURR_KEY_ISBASE, true)
            this.syncItem() // tell everyone else we converted this to base currency
            return
        }

        if (_relativeCurrency == null) {
            var needsSync = false
            val oldBase = book.currencies.baseType
            // When this currency is the old base it has no real rates of its own, so its rates are
            // recreated as the inverse of the new base's rate and snapshots against the old base.
            if (oldBase === this) {
                // if I'm currently the base currency, I need to do a bunch of snapshot conversions
                for (snap in newBase.getSnapshots()) {
                    // we have to do the opposite conversion.  i.e. if I'm currently base,
                    // then I need to convert to the new base to figure out what my rates
                    // should be
                    val mySnap = addSnapshotInt(
                        snap.date, 1 / snap.getRate(null), null
                    )
                    mySnap.setRate(1 / snap.getRate())
                    mySnap.dailyLow = 1 / snap.dailyHigh
                    mySnap.dailyHigh = 1 / snap.dailyLow
                    mySnap.syncItem()
                }
                setRate(1 / newBase.getRate(null), null)
                needsSync = true
            } else if (!oldRelative.equals(newBase)) {
                // need to convert into base currency...
                // first, use old base to get mine in terms of old
                val newUserRate = baseRate * oldRelative.baseRate / newBase.baseRate
                // A non-positive result would make setRate throw, so the rate and snapshots are
                // left unchanged in that case.
                if (newUserRate > 0.0) {
                    setRate(newUserRate, null)
                    for (snap in getSnapshots()) {
                        snap.convertToNewRelativeCurrency(oldRelative, newBase)
                    }
                }
                needsSync = true
            }

            // Clears the flag when this currency was the base before, so two currencies are never
            // both marked as base.
            if (getBooleanParameter(CURR_KEY_ISBASE, false)) {
                // we need to remove the base value
                setParameter(CURR_KEY_ISBASE, false)
                needsSync = true
            }
            if (needsSync) this.syncItem()
        }

    }

    /**
     * Adds a stock split to this currency.
     *
     * @param date    The time at which the stock split took place.
     * @param splitRatio A factor to multiply against the stock quantities.  New price is old price divided by this number.
     * @param oldShares The number of shares present BEFORE the split
     * @param newShares The number of shares replacing old shares in the split
     */
    @Deprecated(
        "use the addStockSplit method that takes an int date instead",
        ReplaceWith("addStockSplitInt(DateUtil.convertLongDateToInt(date), splitRatio, oldShares, newShares)")
    )
    fun addStockSplit(date: Long, splitRatio: Double, oldShares: Int, newShares: Int): CurrencySplit {
        return addStockSplitInt(DateUtil.convertLongDateToInt(date), splitRatio, oldShares, newShares)
    }

    /**
     * Adds a stock split to this currency.
     *
     * @param date    The time at which the stock split took place.
     * @param splitRatio A factor to multiply against the stock quantities.  New price is old price divided by this number.
     * @param oldShares The number of shares present BEFORE the split
     * @param newShares The number of shares replacing old shares in the split
     */
    @Synchronized
    fun addStockSplitInt(date: Int, splitRatio: Double, oldShares: Int, newShares: Int): CurrencySplit {
        return CurrencySplit.makeSplit(book, this, date, splitRatio, oldShares, newShares)
    }

    /**
     * Removes a split.
     * @param split    The CurrencySplit instance to remove.
     */
    fun _removeSplit(split: CurrencySplit) {
        synchronized(this) {
            splits.remove(split)
        }
        //todo: shouldn't this set dirty/delete the security?
    }

    /**
     * Adds a split.
     * @param split    The CurrencySplit instance to add.
     */
    fun _addSplit(split: CurrencySplit) {
        synchronized(this) {
            if (!splits.contains(split)) {
                splits.add(split)
            }
        }
        //todo: shouldn't this set dirty/delete the security?
    }

    /**
     * Converts an amount of security that was stored earlier, but after
     * stock splits have occurred that have brought the value to the
     * current date, it is converted into a number that matches the
     * current number of shares. This does *not* adjust for price
     * changes, only for number of shares.
     *
     * @param txnDate    The date of the transaction
     * @param val    The recorded value that has to be converted.
     */
    @Deprecated("use adjustValueForSplitsInt(int, long) instead", ReplaceWith("adjustValueForSplitsInt(DateUtil.convertLongDateToInt(txnDate), `val`)"))
    @Synchronized
    fun adjustValueForSplits(txnDate: Long, `val`: Long): Long {
        return adjustValueForSplitsInt(DateUtil.convertLongDateToInt(txnDate), `val`)
    }

    /**
     * Converts an amount of security that was stored earlier, but after
     * stock splits have occurred that have brought the value to the
     * current date, it is converted into a number that matches the
     * current number of shares. This does *not* adjust for price
     * changes, only for number of shares.
     *
     * @param txnDate    The date of the transaction
     * @param value    The recorded number of shares that has to be converted.
     */
    @Synchronized
    fun adjustValueForSplitsInt(txnDate: Int, value: Long): Long {
        var result = value
        for (split in splits) {
            // Every split after the transaction date scales the share count; ratios of 1.0 are
            // skipped to avoid rounding for nothing.
            if (split.dateInt > txnDate && split.splitRatio != 1.0) {
                // Rounds after each split, so several splits can differ slightly from applying
                // their combined ratio once.
                result = Math.round(result * split.splitRatio)
            }
        }

        return result
    }

    /**
     * Converts an amount of security that was stored earlier, but after
     * stock splits have occurred that have brought the value to the
     * specified date. This does *not* adjust for price
     * changes, only for number of shares.
     *
     * @param txnDate    The date of the transaction
     * @param value   The recorded number of shares that has to be converted.
     * @param endDate The end date to which the conversion is necessary
     */
    @Synchronized
    fun adjustValueForSplitsInt(txnDate: Int, value: Long, endDate: Int): Long {
        if (endDate <= txnDate) {
            return value
        }
        var rval = value
        var dt: Int
        for (split in splits) {
            dt = split.dateInt
            // Splits are sorted by date, so the first one past the end date ends the loop.
            if (dt > endDate) {
                break  // we've gone too far
            }
            if (dt > txnDate && split.splitRatio != 1.0) {
                rval = Math.round(rval * split.splitRatio)
            }
        }

        return rval
    }

    /**
     * Using the current split ratios, get the ratio that an amount of
     * currency should be adjusted to get from fromDate to toDate
     *
     * @param fromDate    the date that will be changed to toDate
     * @param toDate      the date to which you want to change
     * @return the split ratio between fromDate and toDate
     */
    @Synchronized
    fun getSplitRatioBetweenDates(fromDate: Int, toDate: Int): Double {
        var splitRatio = 1.0

        // Going forward multiplies by each split in (fromDate, toDate]; going backward divides by
        // each split in (toDate, fromDate].
        if (fromDate == toDate) {
            return splitRatio  // same day
        } else if (fromDate < toDate) {
            var dt: Int
            for (split in splits) {
                dt = split.dateInt
                if (dt > toDate) {
                    break  // we've gone too far
                }
                if (dt > fromDate && split.splitRatio != 1.0) {
                    splitRatio *= split.splitRatio
                }
            }
        } else {
            var dt: Int
            for (split in splits) {
                dt = split.dateInt
                if (dt > fromDate) {
                    break  // we've gone too far
                }
                if (dt > toDate && split.splitRatio != 1.0) {
                    splitRatio /= split.splitRatio
                }
            }
        }

        return splitRatio
    }

    /**
     * Adjusts a value to fromDate to be in terms of toDate, typically a share
     * value but sometimes prices or other.
     *
     * @param value    The currency amount (typically in units of shares)
     * @param fromDate    the from date
     * @param toDate      the to date
     * @return The value, in terms of current shares.
     */
    fun adjustSharesForStockSplits(value: Long, fromDate: Int, toDate: Int): Long {
        val splitRatio = getSplitRatioBetweenDates(fromDate, toDate)
        return Math.round(value * splitRatio)
    }

    /**
     * Starts with the amount of shares present today and unadjusts
     * them back to the value after the stock split.
     *
     * @param asofDate    The date which we are converting values to
     * @param todayVal    The amount of shares today (i.e. the most recent quantity)
     * @param today    The date of the most recent shares
     * @return The share amount that the asofDate value would have had on the most recent date
     */
    @Synchronized
    fun unadjustValueForSplitsInt(asofDate: Int, todayVal: Long, today: Int): Long {
        if (today <= asofDate) {
            return todayVal
        }
        var rval = todayVal
        var dt: Int
        for (split in splits) {
            dt = split.dateInt
            if (dt > today) {
                // we've gone too far
                break
            }
            if (dt > asofDate && split.splitRatio != 1.0) {
                // The reverse of adjustValueForSplitsInt, dividing so today's shares map back to
                // the earlier date.
                rval = Math.round(rval / split.splitRatio)
            }
        }
        return rval
    }

    /**
     * Adjusts the a rate that is valid on the passed in date to the stock splits.
     *
     * @param date     The date of the rate.
     * @param rate     The rate on that day.
     * @return The new rate.
     */
    @Synchronized
    fun adjustRateForSplitsInt(date: Int, rate: Double): Double {
        var rval = rate
        var dt: Int
        var sratio = 0.0
        for (split in splits) {
            dt = split.dateInt
            if (dt > date) {
                sratio = split.splitRatio
                if (sratio != 1.0) {
                    // A zero ratio would zero the rate, so a tiny ratio is used instead.
                    if (sratio == 0.0) {
                        sratio = .0001
                    }
                    rval *= sratio
                }
            }
        }
        return rval

    }

    /**
     * Adjusts a rate that is valid on the passed in date to the stock splits until the end date, and no further
     *
     * @param date     The date of the rate.
     * @param rate     The rate on that day.
     * @param endDate  The endDate to which the rate should be adjusted for splits
     * @return The new rate.
     */
    @Synchronized
    fun adjustRateForSplitsInt(date: Int, rate: Double, endDate: Int): Double {
        // don't adjust the rate beyond the endDate
        if (endDate <= date) {
            return rate
        }
        var rval = rate
        for (split in splits) {
            // Splits on or before the rate's date, or after the end date, leave the rate alone.
            if (split.dateInt > endDate) {
                break  // we've gone too far
            }
            if (split.dateInt > date && split.splitRatio != 1.0) {
                rval *= split.splitRatio
            }
        }
        return rval
    }

    fun getSplits(): MutableList<CurrencySplit> {
        // Returns a copy so callers can iterate while splits are added or removed.
        return CopyOnWriteArrayList<CurrencySplit>(splits)
    }

    /** no-op ... sorting happens in the object */
    @Synchronized
    fun sortStockSplits() {
    }

    /** no-op ...  sorting happens in the object */
    @Synchronized
    fun sortSnapshots() {
    }

    @Synchronized
    fun setSnapshotInt(date: Int, userRate: Double): CurrencySnapshot {
        return setSnapshotInt(date, userRate, null)
    }

    /**
     * If we already have a snapshot at this date, we simply update the user rate.
     * Otherwise, we create a new snapshot at the right date.
     *
     * @param date the date of the new (or existing) snapshot
     * @param userRate the new user rate at the given date
     *
     * @return the new (or existing) snapshot
     */
    fun setSnapshotInt(date: Int, userRate: Double, relativeCurr: CurrencyType?): CurrencySnapshot {
        // check that we don't have a snapshot at this date
        val snap = snapshotOnOrAfter(date)
        if (snap != null && date == snap.date) {
            snap.setRate(userRate, relativeCurr)
            return snap
        }
        return addSnapshotInt(date, userRate, relativeCurr)
    }

    /**
     * Adds a rate snapshot for this currency.
     *
     * @param date            The date of the snapshot, integer format
     * @param userRate     The user-specified rate on that date.
     *
     * @see addSnapshotInt
     */
    @Deprecated("please use addSnapshotInt(date, userRate, relativeCurrency)", ReplaceWith("addSnapshotInt(date, userRate, null)"))
    fun addSnapshotInt(date: Int, userRate: Double): CurrencySnapshot {
        return addSnapshotInt(date, userRate, null)
    }

    /**
     * Adds a rate snapshot for this currency.
     *
     * @param date            The date of the snapshot, integer format
     * @param userRate     The user-specified rate on that date.
     * @param relativeCurrency the currency which the rate above is relative against.
     */
    fun addSnapshotInt(date: Int, userRate: Double, relativeCurrency: CurrencyType?): CurrencySnapshot {
        return CurrencySnapshot.makeSnapshot(book, this, date, userRate, relativeCurrency)
    }

    /**
     * Removes a history point for this currency.
     * @param snapshot    The CurrencySnapshot instance to remove.
     */
    fun _removeSnapshot(snapshot: CurrencySnapshot) {
        synchronized(this) {
            history!!.remove(snapshot)
        }
        //todo: shouldn't this set dirty/delete the security?
    }

    /**
     * Adds a history point for this currency.
     * @param snapshot    The CurrencySnapshot instance to add.
     */
    fun _addSnapshot(snapshot: CurrencySnapshot) {
        synchronized(this) {
            history!!.add(snapshot)
        }
        //todo: shouldn't this set dirty/delete the security?
    }

    fun getSnapshots(): List<CurrencySnapshot> {
        return CopyOnWriteArrayList<CurrencySnapshot>(history)
    }

    fun getLastSnapshotDate(): Int? {
        // TreeSet order is by date, so last and first are the newest and oldest snapshots.
        val sn = this.history?.lastOrNull()
        return sn?.dateInt
    }

    fun getFirstSnapshotDate(): Int? {
        val sn = this.history?.firstOrNull()
        return sn?.dateInt
    }

    /**
     * Returns the history for a particular day, or null if there is no history.
     *
     * @param date    The date you need a history item for.
     * @return The snapshot on or before the date, otherwise the first one after it, or null if there is no history.
     */
    fun getSnapshotForDate(date: Int): CurrencySnapshot? {
        var snap = snapshotOnOrBefore(date)
        if (snap != null) {
            // someone had a rate prior to the current date
            return snap
        }

        snap = snapshotOnOrAfter(date)
        if (snap != null) {
            // someone had a price on or after the current date
            return snap
        }

        // fall back to the last snapshot for dates before today
        return if (!history!!.isEmpty() && date < DateUtil.getStrippedDateInt()) history.last() else null
    }

    private fun snapshotOnOrAfter(date: Int): CurrencySnapshot? {
        if (history == null || history!!.size <= 0) {
            return null
        } else {
            // A single shared probe object is reused for searches, so the lock keeps concurrent
            // searches from overwriting its date.
            synchronized(SNAPSHOT_SEARCH_LOCK) {
                SNAPSHOT_SEARCH_OBJ.date = date
                // ceiling gives the earliest snapshot on or after the date, floor the latest on or
                // before it.
                return history!!.ceiling(SNAPSHOT_SEARCH_OBJ)
            }
        }
    }

    private fun snapshotOnOrBefore(date: Int): CurrencySnapshot? {
        if (history == null || history!!.size <= 0) {
            return null
        } else {
            synchronized(SNAPSHOT_SEARCH_LOCK) {
                SNAPSHOT_SEARCH_OBJ.date = date
                return history!!.floor(SNAPSHOT_SEARCH_OBJ)
            }
        }
    }

    @Deprecated("")
    @Synchronized
    fun getRawRateByDateInt(dt: Int): Double {
        val snap = getSnapshotForDate(dt)
        return if (snap != null) {
            snap.getRawRateByDate(dt)
        } else {
            rawRate
        }
    }

    @Deprecated("", ReplaceWith("getRate(relativeCurrency, dt)"))
    fun getRateByDate(dt: Int, relativeCurrency: CurrencyType?): Double {
        return getRate(relativeCurrency, dt)
    }

    @Deprecated("", ReplaceWith("getRate(null, dt)"))
    fun getUserRateByDateInt(dt: Int) = getRate(null, dt)

    @get:Synchronized
    @set:Synchronized
    var hideInUI: Boolean
        get() = getBooleanParameter(TAG_HIDE_IN_UI, false)
        set(hideInUI) {
            setParameter(TAG_HIDE_IN_UI, hideInUI)
        }

    fun setIDForScheme(idScheme: String?, newID: String?) {
        var idScheme = idScheme
        // A null scheme is stored under the key with an empty scheme name, as is a blank one after
        // trimming.
        if (idScheme == null) idScheme = ""
        idScheme = idScheme.trim()
        setParameter("curr_id.$idScheme", newID)
    }

    fun getIDForScheme(idScheme: String?): String? {
        var idScheme = idScheme
        if (idScheme == null) idScheme = ""
        idScheme = idScheme.trim()
        return getParameter("curr_id.$idScheme")
    }

    override fun toString(): String {
        if (name.trim().isNotEmpty()) {
            return name
        }
        return "$idString:$currencyType"
    }

    @JvmOverloads
    fun formatFancy(amt: Long, decimalChar: Char, includeDecimals: Boolean = true): String {
        val comma = if (decimalChar == '.') ',' else '.'
        val decStr = if (decimalChar == '.') "." else ","
        val sb = formatBasic(amt, decimalChar, includeDecimals)
        var decPlace = sb.lastIndexOf(decStr)
        if (decPlace < 0) {
            decPlace = sb.length
        }
        // insert grouping separators every three digits, keeping clear of a leading minus sign
        val minPlace = if (amt < 0) 1 else 0
        while (decPlace - 3 > minPlace) {
            decPlace -= 3
            sb.insert(decPlace, comma)
        }
        sb.insert(0, ' ')
        sb.insert(0, prefix)
        sb.append(' ')
        sb.append(suffix)
        // Trim removes the padding spaces when prefix or suffix is empty.
        return sb.toString().trim()
    }

    fun formatSemiFancy(amt: Long, decimalChar: Char): String {
        val sb = formatBasic(amt, decimalChar, true)
        val decStr = if (decimalChar == '.') "." else ","
        var decPlace = sb.lastIndexOf(decStr)
        if (decPlace < 0) {
            decPlace = sb.length
        }
        val comma = if (decimalChar == '.') ',' else '.'
        val minPlace = if (amt < 0) 1 else 0
        while (decPlace - 3 > minPlace) {
            decPlace -= 3
            sb.insert(decPlace, comma)
        }
        return sb.toString()
    }

    fun formatNoDecimals(amt: Long): String {
        return formatBasic(amt, ' ', false).toString()
    }

    fun format(amt: Long, decimalChar: Char): String {
        return formatBasic(amt, decimalChar, true).toString()
    }

    private fun formatBasic(amt: Long, decimalChar: Char, showDecimals: Boolean): StringBuilder {
        var amount = amt
        val sb = StringBuilder(12)
        if (amount < 0) {
            amount *= -1
            sb.append('-')
        }
        // Guards integer division when decimal places were never set.
        val denominator = if (_centMult <= 0) 1L else _centMult
        sb.append(amount / denominator)
        if (showDecimals && _decimalPlaces > 0) {
            val centStr = (amount % _centMult).toString()
            val centStrLen = centStr.length
            sb.append(decimalChar)
            // Pads leading zeros, e.g. 5 cents with 2 decimals gives "05".
            for (i in _decimalPlaces - centStrLen downTo 1) {
                sb.append('0')
            }
            sb.append(centStr)
            if (_currencyType == Type.SECURITY) {
                // drop trailing zeros, and the decimal separator if nothing follows it
                var idx = sb.length
                // Securities hide trailing fraction zeros, e.g. 1.2500 shares displays as 1.25 and
                // 3.0000 as 3.
                while (idx - 1 > 0 && sb[idx - 1] == '0') {
                    idx--
                }
                if (sb[idx - 1] == decimalChar) {
                    idx--
                }
                sb.setLength(idx)
            }
        }
        return sb
    }

    /**
     * Parses an amount in this currency.
     *
     * @param quickDecimal if true and this currency has two decimal places, a number without a
     * decimal separator is taken as a count of cents
     */
    @JvmOverloads
    fun parse(str: String, decimalChar: Char, quickDecimal: Boolean = false): Long {
        var s = StringUtils.stripNonNumbers(str, decimalChar)
        val quick = quickDecimal && _decimalPlaces == 2
        var cents = 0L
        var negative = false
        if (s.length <= 0) {
            return 0L
        }
        if (s[0] == '-') {
            negative = true
            s = s.substring(1)
        }
        if (s.length <= 0) {
            return 0L
        }
        val dec = s.indexOf(decimalChar)
        if (dec < 0) {
            // In quick mode with two decimals, "1234" is read as 12.34; otherwise it is scaled to
            // 1234.00.
            cents = if (quick) s.toLong() else s.toLong() * _centMult
        } else if (dec > 0) {
            cents = s.substring(0, dec).toLong() * _centMult
            // Extra fraction digits are truncated, not rounded, e.g. 1.239 with 2 decimals gives
            // 123.
            if (_decimalPlaces > 0 && s.length - dec > _decimalPlaces + 1) {
                // more fraction digits than this currency has: ignore the extra ones
                cents += s.substring(dec + 1, dec + _decimalPlaces + 1).toLong()
            } else if (_decimalPlaces > 0) {
                val centString = s.substring(dec + 1)
                if (centString.length > 0) {
                    // Short fractions are padded on the right, e.g. "1.5" gives 150 with 2
                    // decimals.
                    cents += StringUtils.fillRight(centString, _decimalPlaces, '0').toLong()
                }
            }
        } else if (_decimalPlaces > 0) {
            // the number starts with the decimal separator
            s = s.substring(1, Math.min(_decimalPlaces + 1, s.length))
            if (s.length > 0) {
                cents = StringUtils.fillRight(s, _decimalPlaces, '0').toLong()
            }
        }
        return if (negative) cents * -1 else cents
    }

    fun compareToCurrency(curr: CurrencyType?): Int {
        if (curr == null) {
            return -1
        }
        if (curr === this) {
            return 0
        }

        // first, compare by type
        var cmp = currencyType.oldCurrType - curr.currencyType.oldCurrType
        if (cmp != 0) {
            return cmp
        }

        // next, compare by name
        cmp = collator.compare(name, curr.name)
        if (cmp != 0) {
            return cmp
        }
        cmp = name.compareTo(curr.name)
        if (cmp != 0) {
            return cmp
        }

        // then by ID string
        cmp = idString.compareTo(curr.idString)
        if (cmp != 0) {
            return cmp
        }

        // if we're still stuck, the hashcodes will be unequal
        // and unless they're both being used as hashtable or
        // treemap keys, it won't be a problem.
        return hashCode() - curr.hashCode()
    }

    fun setIDString(newIDString: String) {
        idString = newIDString
    }

    fun getIDString(): String {
        return idString
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "curr"

        const val CURR_KEY_ISBASE = "isbase"
        const val CURRTYPE_CURRENCY = 0
        const val CURRTYPE_SECURITY = 1
        private const val TAG_SECURITY_VAL_CHANGE = "sec_chg"
        private const val TAG_SECURITY_VOLUME = "sec_vol"
        private const val TAG_HIDE_IN_UI = "hide_in_ui"
        const val TAG_RELATIVE_TO_CURR = "relative_to_currid"
        const val TAG_RELATIVE_CURR_UUID = "rel_curr_id"
        private const val CURR_KEY_OLD_ID = "old_id"
        private const val CURR_KEY_IDSTRING = "currid"
        private const val CURR_KEY_DECPLACES = "dec"
        private const val CURR_KEY_TYPE = "type"
        private const val CURR_KEY_NAME = "name"
        private const val CURR_KEY_SUFFIX = "suff"
        private const val CURR_KEY_PREFIX = "pref"
        private const val CURR_KEY_RATE = "rate"
        private const val CURR_KEY_RELATIVE_RATE = "rrate"

        private const val CURR_KEY_TICKERSYM = "ticker"

        private val splitComparator = Comparator<CurrencySplit> { o1: CurrencySplit, o2: CurrencySplit ->
            val date1 = o1.date
            val date2 = o2.date
            // Dates are yyyymmdd-style ints, so subtraction cannot overflow; equal dates compare
            // as equal and the TreeSet keeps only one per date.
            date1 - date2
        }

        private val snapshotComparator = Comparator<CurrencySnapshot> { o1: CurrencySnapshot, o2: CurrencySnapshot ->
            o1.date - o2.date
        }

        private val SNAPSHOT_SEARCH_LOCK = Any()
        private val SNAPSHOT_SEARCH_OBJ = CurrencySnapshot(AccountBook.nullAccountBook())

        private val collator = Collator.getInstance()

        @JvmStatic
        fun parseRaw(str: String): Long {
            var rc = 0L
            var neg = 1
            for (c in str) {
                if (c in '0'..'9') {
                    // Every non-digit is ignored and each minus sign flips the sign, e.g. "-1,2-3"
                    // gives 123.
                    rc = rc * 10 + (c - '0')
                } else if (c == '-') {
                    neg = neg * -1
                }
            }
            return rc * neg
        }

        @JvmStatic
        fun currencyFromFields(
            id: Int,
            idString: String?,
            name: String?,
            rate: Double,
            decimalPlaces: Int,
            prefix: String?,
            suffix: String?,
            tickerSymbol: String?,
            effectiveDate: Int,
            currencyType: Int,
            table: CurrencyTable
        ): CurrencyType {
            val curr = CurrencyType(table)
            // Each setter also writes its parameter, so the new item's info holds every field
            // given here.
            curr.setOldID(id)
            curr.idString = idString ?: ""
            curr.name = name ?: ""
            curr.decimalPlaces = decimalPlaces
            curr.prefix = prefix ?: ""
            curr.suffix = suffix ?: ""
            curr.tickerSymbol = tickerSymbol ?: ""
            curr.setEffectiveDate(effectiveDate)
            curr.currencyType = Type.typeForCode(currencyType)

            // The rate comes after decimalPlaces because setRawRate scales by the difference in
            // decimal places against the base.
            curr.setRawRate(rate, false)
            return curr
        }
    }
}
