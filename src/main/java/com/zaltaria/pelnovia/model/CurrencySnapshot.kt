package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil

/**
 * Represents a snapshot of a price in the currency table.  For example, a particular stock
 * may have an entry of 10 on 1/1/2001, meaning that on that date, the price per share was
 * $10.  The CurrencySnapshot is used to store this 'daily' value.
 */
class CurrencySnapshot(book: AccountBook) : PelnoviaSyncableItem(book) {

    internal var currency :CurrencyType? = null
    internal var date = 0
    private var baseRate = 1.0
    private var relativeRate = 0.0
    private var relativeLow = 0.0
    private var relativeHigh = 0.0
    private var dvolume = 0L

    // high and low relative to the base currency
    private var baseHigh = 0.0
    private var baseLow = 0.0
    var isDummy = false  // a dummy is a snapshot that is created for the purpose of reporting, but which is not actually in the Currency table

    override fun getSyncItemType(): String = SYNCABLE_TYPE_VALUE

    @Synchronized
    override fun itemWasUpdated() {
        date = info.getInt("dt", 0)
        baseRate = info.getDouble("urt", 1.0)
        dvolume = info.getLong("vol", 0L)
        baseHigh = info.getDouble("hi", 0.0)
        baseLow = info.getDouble("lo", 0.0)

        // The relative values are read last because resetRelativeRateFromBaseRate needs baseRate
        // and date already loaded.
        relativeRate = info.getDouble("relrt", 0.0)
        relativeLow = info.getDouble("rlo", 0.0)
        relativeHigh = info.getDouble("rhi", 0.0)
        if (relativeRate.isNaN()) {
            // restore a proper relative rate from the base rate
            resetRelativeRateFromBaseRate()
        }

        // The values were copied into fields above, so the stored info keeps only other keys until
        // itemWillSync writes them back; reading the fields after this point is the only source of
        // these values.
        info.remove("dt")
        info.remove("urt")
        info.remove("relrt")
        info.remove("vol")
        info.remove("hi")
        info.remove("lo")
        info.remove("rhi")
        info.remove("rlo")

    }

    private fun resetRelativeRateFromBaseRate() {
        val baseType = book.currencies.baseType
        val relCurr = currency!!.relativeCurrency
        // A base rate of exactly -1.0 is left negative here and then caught by the invalid-rate
        // branch below, which resets both rates to 1.0.
        if (baseRate < 0 && baseRate != -1.0) {
            baseRate *= -1.0  // flip an incorrectly negative base rate
        }
        // Zero, negative and NaN base rates all land here; both rates become 1.0 so later
        // divisions by the rate never see zero or NaN.
        if (baseRate <= 0 || baseRate.isNaN()) {
            // neither absolute rate is valid, so try to let the relative rate be 1.0
            System.err.println("warning: snapshot (${this}) rates are invalid; info:${info.toMultilineHumanReadableString()}")
            this.baseRate = 1.0
            this.relativeRate = 1.0
        } else if (relCurr === currency) {
            // in the case where the relative currency is this currency, then the relative rate is just 1.0
            relativeRate = 1.0
            // A currency relative to itself always has rate 1.0, so any stored base rate is
            // discarded.
            baseRate = 1.0 // no matter what
        } else if (baseType === relCurr) {
            // in the case that the relative currency is the base currency, then we can just set the values equal to each other
            relativeRate = baseRate
        } else {
            // in this case, we have a baseRate but no relative rate.
            relativeRate = baseRate / currency!!.relativeCurrency.getRelativeRate(date)
        }
    }

    fun performPostLoadVerification() {
        // A zero or negative relative rate marks a snapshot loaded without usable relative data;
        // the low and high are rebuilt from the repaired rate.
        if (relativeRate <= 0.0) {
            resetRelativeRateFromBaseRate()
            val relativeCurrency = currency!!.relativeCurrency
            // These run after the rate reset because getDailyLow and getDailyHigh fall back to the
            // rate when no low or high is stored.
            relativeLow = getDailyLow(relativeCurrency)
            relativeHigh = getDailyHigh(relativeCurrency)
        }
    }

    /**
     * Writes back every key that itemWasUpdated removed, so the stored info is complete only after
     * this runs.
     */
    override fun itemWillSync() {
        info.put("dt", date)
        info.put("urt", baseRate)
        info.put("vol", dvolume)
        info.put("hi", baseHigh)
        info.put("lo", baseLow)
        info.put("relrt", relativeRate)
        info.put("rlo", relativeLow)
        info.put("rhi", relativeHigh)
        val curr = currency
        if(curr!=null) {
            info.put("curr", curr.getUUID())
        }
    }

    /**
     * Links to the currency table, if not already linked
     *
     * @return  true if this object is associated with a currency, false otherwise.
     */
    @JvmOverloads
    fun registerWithCurrency(forceReadd: Boolean = false): Boolean {
        // dummies will NOT be in the currency table - ever, so they shouldn't register.  ever.
        if (isDummy) return false

        // if we're in editing mode, we do NOT want to register with the currency table.  at
        // least, not until we are no longer editing.
        if (isInEditingMode) return false

        // Resolves the currency from the stored "curr" uuid; an unknown uuid leaves the snapshot
        // unregistered.
        val newCurr = getCurrencyParameter(null, "curr", null)
        if (newCurr != null) {
            return registerWithCurrency(newCurr, forceReadd)
        } else {
            System.err.println("encountered snapshot (" + date + ") for unknown " +
                    "currency (" + getParameter("curr") + ")")
            return false
        }
    }

    private fun registerWithCurrency(newCurrency: CurrencyType?, forceReadd: Boolean): Boolean {
        // The remove and add run only when the currency changes, unless forceReadd is set, which
        // re-adds the snapshot under its current key.
        if (forceReadd || this.currency !== newCurrency) {
            try {
                if (this.currency != null) this.currency!!._removeSnapshot(this)
                if (newCurrency != null) newCurrency._addSnapshot(this)
            } catch (t: Throwable) {
                System.err.println("throwable received when trying to register currency")
                t.printStackTrace(System.err)
            }

            // The field is updated even if the table calls above threw, so the snapshot may point
            // at a currency whose table does not hold it.
            this.currency = newCurrency
        }
        return (this.currency != null)
    }

    @Deprecated("use getDateInt() instead")
    fun getDate(): Long {
        return DateUtil.convertIntDateToLong(date).time
    }

    val dateInt: Int
        get() = date

    fun setDateInt(date: Int) {
        // An unchanged date returns early so the snapshot is not removed and re-added, and is not
        // marked dirty.
        if (date == this.date) return
        val curr = currency
        if (!isDummy && curr != null) { // dummies are not in the currency table.
            // Removed before the date changes and re-added after, since the currency table is
            // likely keyed by date and would not find the entry under a changed key.
            curr._removeSnapshot(this)
        }
        this.date = date
        if (!isDummy) { // dummies shouldn't register.
            setDirty()
            if (curr != null) {
                curr._addSnapshot(this)
            }
        }
    }

    /**
     * Gets the user rate for this snapshot, which for a regular currency,
     * is simply the number of 'moneys' for which each currency unit purchases.
     * For example:  10.00 for stock, 1.00 for cash, etc.
     *
     * For a currency object, the user rate is expressed as number of dollars
     * for which the object represents a dollar; for a dollar, this will be
     * 1.0, for a peso, it might be 0.20, etc.
     *
     * @return  the user rate.  For a regular currency, the number of base
     * currency   units purchased for this one relative unit.
     *
     * @deprecated  please use getRate() or getRate(CurrencyType) to get
     * the rate relative to this currency's base or another currency
     */
    @Deprecated("please use getRate() or getRate(CurrencyType) to get the rate relative to this currency's base or another currency")
    fun getUserRate(): Double {
        return getBaseRate()
    }

    /**
     * Sets the 'user rate' for this object - for details,
     * see the description of getUserRate()
     *
     * @see	getUserRate();
     * @deprecated  please use setRate(double, CurrencyType) to set the rate
     */
    @Deprecated("please use setRate(double, CurrencyType) to set the rate")
    fun setUserRate(rate: Double) {
        // set relative to base currency
        this.setRate(rate, null)
    }

    /**
     * Gets the historical rate for the given currency on the given days by checking
     * for a snapshot on that day.  If no such snapshot is found, return the last
     * snapshot before that date.  If there is no such snapshot, return the first snapshot.
     * If there aren't any at all, returns 1.0.
     *
     * @param relativeToCurrency   The currency whose rate should be used.
     * @return                     Exchange rate
     * @deprecated  please use CurrencyType.getRate(CurrencyType, int) to get a historical price relative to another currency
     */
    @Deprecated("please use CurrencyType.getRate(CurrencyType, int) to get a historical price relative to another currency")
    fun getRate(relativeToCurrency: CurrencyType?): Double {
        if (currency == null) {
            System.err.println("warning: getting rate for snapshot $this with no associated currency; returning 1.0")
            Thread.dumpStack()
            return 1.0
        }
        return this.currency!!.getRate(relativeToCurrency, date)
    }

    /**
     * returns the snapshot relative to the currency's relative currency
     */
    fun getRate(): Double {
        // A zero relative rate is repaired on demand; the stored rate is returned afterwards, even
        // if it is still unusable.
        if (this.relativeRate == 0.0) {
            performPostLoadVerification()
        }
        return relativeRate
    }

    fun setRate(rate: Double) {
        // this should be set relative to the relative currency
        this.setRate(rate, currency!!.relativeCurrency)
    }

    /**
     * Returns the rate of this snapshot's currency relative to the base currency
     * on the snapshot's date.
     *
     * @see getUserRate();
     * @see CurrencySnapshot#getUserRate()
     * @deprecated  please use getRate(baseCurrency, date)
     */
    @Deprecated("please use getRate(baseCurrency, date)")
    fun getBaseRate(): Double {
        return currency!!.getRate(book.currencies.baseType, date)
    }

    /**
     * The base rate scaled down by the difference between the decimal places of
     * the base currency and of this snapshot's currency.
     *
     * @deprecated  please don't use 'raw' rates anymore.
     */
    @Deprecated("please don't use 'raw' rates anymore.")
    fun getRawRate(): Double {
        return getRawRateByDate(date)
    }

    /**
     * Sets the rate from a raw rate, scaling it by the difference between the decimal
     * places of the base currency and of this snapshot's currency.
     */
    @Deprecated("Do not use the raw rates anymore")
    fun setRawRate(rt: Double) {
        val decimalPlaces = book.currencies.baseType.decimalPlaces
        // Example: with 2 base decimal places and 4 for this currency, a raw rate of 50.0 becomes
        // 50.0 × 10^-2 = 0.5.
        val scaledScaledRate = rt * Math.pow(10.0, (decimalPlaces - currency!!.decimalPlaces).toDouble())
        setRate(scaledScaledRate, null)
    }

    /**
     * @deprecated  please don't use 'raw' rates anymore.
     */
    @Deprecated("please don't use 'raw' rates anymore.")
    fun getRawRateByDate(effectiveDate: Int): Double {
        val baseValue = currency!!.getRate(book.currencies.baseType, effectiveDate)
        val shiftLeftAmount = book.currencies.baseType.decimalPlaces - currency!!.decimalPlaces
        // Inverse of setRawRate: divides by 10^(base places − currency places).
        return baseValue / Math.pow(10.0, shiftLeftAmount.toDouble())
    }

    fun getDailyVolume(): Long {
        return dvolume
    }

    fun setDailyVolume(newVolume: Long) {
        if (newVolume == dvolume) return
        dvolume = newVolume

        if (!isDummy) {
            setDirty()
        }
    }

    @Deprecated("Please use the getDailyHigh() method")
    fun getUserDailyHigh(): Double {
        return getDailyHigh(null)
    }

    /**
     * Sets the 'user daily high' for this snapshot, which is the highest value that
     * a single user unit of the object attained during the day -- remember, this is
     * intended for stocks/currencies only, so each snapshot only has a single
     * value for low and single value for high.  OTHER APPS may refer to these values
     * as 'ask price'; we use daily high/low if it is consistent with the way that they
     * were entered by the user.
     *
     * Defaults to the current user rate if there are no saved values.
     *
     * Relative to the base currency.
     *
     * @see			getUserRate()
     * @see 		setUserRate()
     */
    @Deprecated("Please use one of the setDailyHigh() methods")
    fun setUserDailyHigh(newUserHigh: Double) {
        setDailyHigh(newUserHigh, null)
    }

    /**
     * Gets the 'daily high' for this snapshot, which is the highest value that
     * a single user unit of the object attained during the day -- remember, this is
     * intended for stocks/currencies only, so each snapshot only has a single
     * value for low and single value for high.  OTHER APPS may refer to these values
     * as 'ask price'; we use daily high/low if it is consistent with the way that they
     * were entered by the user.
     *
     * Defaults to the current user rate if there are no saved values.
     *
     * Relative to 'relativeCurrency'.  If null, returns relative to the base.
     *
     * @see getUserRate()
     * @see setUserRate()
     */
    fun getDailyHigh(relativeCurrency: CurrencyType?): Double {
        // With no stored high in either form, the rate itself serves as the high.
        if (this.relativeHigh <= 0 && this.baseHigh <= 0) {
            return getRate(relativeCurrency)
        }
        var fromCurrency :CurrencyType? = currency!!.relativeCurrency
        var high = this.relativeHigh
        // The relative high is preferred; the base high is used only when the relative one is not
        // positive, and then it is converted from the base currency.
        if (high <= 0) {
            high = this.baseHigh
            fromCurrency = null
        }
        return convertRate(high, fromCurrency, relativeCurrency)
    }

    /**
     * The daily high relative to the currency's "relative currency"
     */
    var dailyHigh: Double
        get() = getDailyHigh(currency!!.relativeCurrency)
        set(newUserHigh) {
            setDailyHigh(newUserHigh, currency!!.relativeCurrency)
        }

    @Deprecated("Please use the getDailyLow() method")
    fun getUserDailyLow(): Double {
        return getDailyLow(null)
    }

    /**
     * Sets the 'low' for this snapshot, which is the lowest value that
     * a single user unit of the object attained during the day -- remember, this is
     * intended for stocks/currencies only, so each snapshot only has a single
     * value for low and single value for high.  OTHER APPS may refer to these values
     * as 'ask price'; we use daily high/low if it is consistent with the way that they
     * were entered by the user.
     *
     * Defaults to the current user rate if there are no saved values.
     *
     * Relative to the base currency.
     * @see getUserRate
     * @see setUserRate
     */
    @Deprecated("Please use one of the setDailyLow() methods")
    fun setUserDailyLow(newUserLow: Double) {
        setDailyLow(newUserLow, null)
    }

    /**
     * Gets the 'low' for this snapshot, which is the lowest value that
     * a single user unit of the object attained during the day -- remember, this is
     * intended for stocks/currencies only, so each snapshot only has a single
     * value for low and single value for high.  OTHER APPS may refer to these values
     * as 'ask price'; we use daily high/low if it is consistent with the way that they
     * were entered by the user.
     *
     * Defaults to the current user rate if there are no saved values.
     *
     * Relative to 'relativeCurrency'.
     *
     * @see 	getUserRate
     * @see 	setUserRate
     */
    fun getDailyLow(relativeCurrency: CurrencyType?): Double {
        if (this.relativeLow <= 0 && this.baseLow <= 0) {
            return getRate(relativeCurrency)
        }
        // if we have a relative low, return the relative number
        var fromCurr :CurrencyType? = currency!!.relativeCurrency
        // Same order as getDailyHigh: relative low first, then base low, then the rate itself.
        var low = this.relativeLow
        if (low <= 0) {
            // otherwise return the base low
            low = this.baseLow
            fromCurr = null
        }
        return convertRate(low, fromCurr, relativeCurrency)
    }

    /**
     * Returns the daily low, in units-of-relative currency
     */
    var dailyLow: Double
        get() = getDailyLow(currency!!.relativeCurrency)
        set(newUserLow) {
            setDailyLow(newUserLow, currency!!.relativeCurrency)
        }

    /**
     * WARNING - this strips the time, which may break sorting for transactions that
     * occurred later in the day!
     *
     * @deprecated please use setDateInt(YYYYMMDD), since the time of day is stripped
     * @see setDateInt(int)
     */
    @Deprecated("please use setDateInt(YYYYMMDD),  since the time of day is stripped ")
    fun setDate(newDate: Long) {
        // this strips the time on the way.
        this.setDateInt(DateUtil.convertLongDateToInt(newDate))
    }

    override fun toString(): String {
        var rateToShow = relativeRate
        // Shows the inverted relative rate; a zero rate is left as 0 to avoid division by zero.
        if (rateToShow != 0.0) rateToShow =
            1 / rateToShow
        return ("snapshot for " + this.currency + " " + date + " " + rateToShow +
                " ${if(currency==null) "" else currency!!.idString}")
    }

    fun setCurrency(newCurrency: CurrencyType?) {
        this.registerWithCurrency(newCurrency, true)
    }

    private fun convertRate(rate: Double, fromRelativeCurrency: CurrencyType?, toRelativeCurrency: CurrencyType?): Double {
        val base = book.currencies.baseType
        val fromCurr = fromRelativeCurrency ?: base
        val toCurr = toRelativeCurrency ?: base
        // Null on either side means the base currency; equal currencies skip the lookup, so a
        // same-currency conversion never divides.
        return if (fromCurr === toCurr) rate else rate / CurrencyUtil.getUserRate(fromCurr, toCurr, date)
    }

    /**
     * Use this method with great care -- it will change the meaning of this snapshot.  The
     * parameters are not allowed to be null.  If you're trying to set all snapshots relative to
     * the base currency, this IS NOT the method that you want to use
     */
    fun convertToNewRelativeCurrency(oldRelativeCurrency: CurrencyType, newRelativeCurrency: CurrencyType) {
        // A currency cannot be relative to itself, so the rate, low and high are all reset to 1.0.
        if (this.currency === newRelativeCurrency) {
            // the old relative currency isn't really relative to the new, so we have to back up.
            // the meaning of this is simple - we can't convert sanely, so we just strip back to
            // defaults.
            this.setEditingMode()
            this.setRate(1.0, null)
            this.dailyLow = 1.0
            this.dailyHigh = 1.0
        } else {
            // convert the current rate relative to the relative currency we should get what we
            // care about, which is the relative vs. relative value.
            val ratio = oldRelativeCurrency.getRate(null, date) / newRelativeCurrency.getRate(null, date)
            // Editing mode is entered before the setters and syncItem runs at the end, so all
            // changes are saved together. The converted values are stored as the relative values
            // as they are: when the base currency changes, the currency's relative currency only
            // becomes the new base afterwards.
            this.setEditingMode()
            this.setRate(this.relativeRate * ratio)
            // Only highs and lows that were stored are converted; a zero value keeps falling back
            // to the rate.
            if (this.relativeHigh != 0.0) {
                this.dailyHigh = this.dailyHigh * ratio
            }
            if (this.relativeLow != 0.0) {
                this.dailyLow = this.dailyLow * ratio
            }
        }
        this.syncItem()
    }

    fun setRate(rate: Double, relativeCurrency: CurrencyType?) {
        var newRate = rate
        newRate = convertRate(newRate, relativeCurrency, currency!!.relativeCurrency)
        // Both rates are kept together; when the converted relative rate is unchanged, baseRate is
        // not recomputed.
        if (this.relativeRate != newRate) {
            // store both the relative rate and the base rate for the new value
            this.relativeRate = newRate
            // Converted from the caller's currency, not from the relative rate just computed, so
            // both values come from the same input.
            this.baseRate = convertRate(rate, relativeCurrency, null)
        }
    }

    /**
     * Should be used to set the entire rate of the object, relative to a base scale of 1.
     * The units of this object, like the user rate, is number of money units per share.
     *
     * In other words, if the value of $2.00 is entered here, then this object
     * will consider the value to be equivalent to $2.00
     */
    fun setBaseRate(rate: Double) {
        this.setRate(rate, null)
    }

    fun setDailyLow(newUserLow: Double, relativeToCurrency: CurrencyType?) {
        val newRelativeLow = convertRate(newUserLow, relativeToCurrency, currency!!.relativeCurrency)
        val newBaseLow = convertRate(newUserLow, relativeToCurrency, null)
        // fire back into the relative low and baseLow values
        this.relativeLow = newRelativeLow
        this.baseLow = newBaseLow
        // These parameter keys differ from the "rlo" and "rhi" keys that itemWasUpdated and
        // itemWillSync use.
        setParameter("relo", newRelativeLow)
        setParameter("lo", newBaseLow)
    }

    fun setDailyHigh(newUserHigh: Double, relativeToCurrency: CurrencyType?) {
        val newRelativeHigh = convertRate(newUserHigh, relativeToCurrency, currency!!.relativeCurrency)
        val newBaseHigh = convertRate(newUserHigh, relativeToCurrency, null)
        // fire back into the relative high and baseHigh values
        this.relativeHigh = newRelativeHigh
        this.baseHigh = newBaseHigh
        setParameter("rehi", newRelativeHigh)
        setParameter("hi", newBaseHigh)
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "csnap"

        /**
         * convenience method for building new snapshots
         */
        @JvmStatic
        fun makeSnapshot(book: AccountBook, currency: CurrencyType, date: Int, userRate: Double, relativeCurrency: CurrencyType?): CurrencySnapshot {
            val s = CurrencySnapshot(book)
            // Editing mode is set first so that setDateInt and setCurrency do not register with a
            // currency table partway through building.
            s.setEditingMode()
            s.setDateInt(date)
            // setCurrency comes before setRate because setRate needs currency.relativeCurrency.
            s.setCurrency(currency)
            s.setRate(userRate, relativeCurrency)
            return s
        }
    }
}
