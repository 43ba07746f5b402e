/*
 * Keeps the in-memory list of currency types for an account book, along with its base currency,
 * change listeners, and lookups by id, ticker and name. The base getter caches the first currency
 * flagged "isbase", else the first of Type.CURRENCY, else hands out a placeholder. The base setter
 * rebases every other currency onto the new base, adds the base if needed, and pushes it to the
 * root account. Adds and the currencyWas* callbacks notify listeners through
 * fireCurrencyTableModified, which setFireNotifications(false) can defer until notifications are
 * turned back on. The companion converts amounts and rates by scaling for the decimal places of
 * the two currencies.
 */
package com.zaltaria.pelnovia.model

import java.util.Collections

/**
 * book is used by getCurrencyByUUID to resolve items and by the baseType setter to update the root
 * account's currency.
 */
class CurrencyTable(var book: AccountBook) : Iterable<CurrencyType> {
    /**
     * Listeners are called from last registered to first by fireCurrencyTableModified.
     */
    private val listeners = ArrayList<CurrencyListener>()
    /**
     * Adds and sorting run under LOCK, but the lookups and isDirty read without it, so they catch
     * IndexOutOfBoundsException and restart the scan.
     */
    private val currencies = ArrayList<CurrencyType>()

    /**
     * Stays null until the getter finds a real currency or the setter assigns one; the placeholder
     * fallback is never stored here.
     */
    private var storedBaseType: CurrencyType? = null

    /**
     * Example: if no currency has "isbase" true and the list holds a security followed by a
     * Type.CURRENCY entry, the latter is chosen and cached. When nothing matches, the fallback is
     * returned but not cached, so later calls search again.
     */
    var baseType: CurrencyType
        get() {
            storedBaseType?.let { return it }
            val baseType = currencies.firstOrNull { it.getBooleanParameter("isbase", false ) }
                    ?: currencies.firstOrNull { ct -> ct.currencyType == CurrencyType.Type.CURRENCY }
            if (baseType != null) {
                storedBaseType = baseType
                return baseType
            }
            return getFallbackCurrency()
        }
        set(value) {
            // The identity check means reassigning the current base does no rebasing and sets no
            // dirty flag.
            if (value !== storedBaseType) {
                synchronized(LOCK) {
                    // copies over changes that the new base makes to the other currencies
                    for (curr in currencies) {
                        // Matching by UUID skips any entry that represents the new base, even if
                        // it is a different object.
                        if (curr.getUUID() != value.getUUID()) {
                            curr.convertToNewBase(value)
                        }
                    }
                    // Passing isLoading true skips the add's own sync and notification; the base
                    // is synced below and dirty is set at the end.
                    if (!contains(value)) {
                        addCurrencyType(value, true)
                    }
                    // The base is rebased to itself after the others. Then its rate is forced to
                    // 1.0, it is flagged as base, and its relative-currency parameter is cleared
                    // before syncItem.
                    value.convertToNewBase(value)

                    storedBaseType = value
                    value.setRate(1.0, null)
                    value.setParameter("isbase", true)
                    value.setCurrencyParameter(null, "rel_curr_id", "relative_to_currid", null)
                    value.syncItem()
                    // A failure to update the root account is only logged, and the base change
                    // stays in effect.
                    try {
                        book.rootAccount?.setCurrencyType( value)
                    } catch (e: Exception) {
                        System.err.println("error setting new base currency: $e")
                        e.printStackTrace(System.err)
                    }
                    // The setter marks the table dirty but fires no listener notification.
                    dirty = true
                }
            }
        }

    /**
     * Table-level flag only; isDirty also checks each currency's own flag.
     */
    private var dirty = false
    private val LOCK = "lock"

    /**
     * While false, fireCurrencyTableModified only records that a notification is pending.
     */
    private var doNotifications = true
    private var pendingNotifications = false

    private var fallbackType: CurrencyType? = null

    ////////////////////////////////////////////////////////////
    // listeners
    fun addCurrencyListener(listener: CurrencyListener) {
        listeners.add(listener)
    }

    fun removeCurrencyListener(listener: CurrencyListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    ////////////////////////////////////////////////////////////
    //  basics

    override fun iterator(): MutableIterator<CurrencyType> {
        return currencies.iterator()
    }

    /**
     * Going backward means a listener that removes itself during its callback does not cause an
     * earlier one to be skipped. An exception from one listener is logged and the rest are still
     * called.
     */
    fun fireCurrencyTableModified() {
        if (!doNotifications) {
            pendingNotifications = true
            return
        }
        var i = listeners.size
        while (--i >= 0) {
            try {
                listeners[i].currencyTableModified(this)
            } catch (e: Exception) {
                System.err.println("Exception during exception dispatching: $e")
                e.printStackTrace(System.err)
            }
        }
        // Cleared only after an actual dispatch, so deferred calls collapse into this one.
        pendingNotifications = false
    }

    /**
     * Only a switch from false to true flushes. Example: disable, add three currencies (three fire
     * calls only set pending), then enable, and listeners get a single call.
     */
    fun setFireNotifications(doNotifications: Boolean) {
        if (doNotifications && this.doNotifications != doNotifications) {
            this.doNotifications = doNotifications
            if (pendingNotifications) {
                fireCurrencyTableModified()
            }
        } else {
            this.doNotifications = doNotifications
        }
    }

    /**
     * The placeholder is created once with 2 decimal places and then reused. It is never put in
     * currencies, and both addCurrencyType and currencyWasUpdated refuse it.
     */
    @Synchronized
    fun getFallbackCurrency(): CurrencyType {
        val base = storedBaseType
        if (base != null) {
            return base
        }
        var fallback = fallbackType
        if (fallback == null ) {
            fallback = CurrencyType(this)
            fallback.isPlaceholder = true
            fallback.decimalPlaces  = 2
            fallbackType = fallback
        }
        return fallback
    }

    /**
     * Returns whether this table contains the given currency type.
     */
    fun contains(curr: CurrencyType?): Boolean {
        return if (curr == null) {
            false
        } else currencies.contains(curr)

    }

    /**
     * Sorts the entries in this list alphabetically.
     */
    fun sortEntries() {
        synchronized(LOCK) {
            Collections.sort(currencies, CurrencyUtil.CURRENCY_NAME_COMPARATOR)
        }
    }

    /**
     * Resolves through the book's item index, so it returns null when the UUID is unknown or names
     * an item that is not a currency.
     */
    fun getCurrencyByUUID(uuid: String?): CurrencyType? {
        val item = book.getItemForID(uuid)
        return if (item is CurrencyType) {
            item
        } else null
    }

    @Deprecated("")
    /**
     * Looks up a currency using its key ID.
     * @param id  The key ID of the currency
     * @return  The currency matching this key ID or NULL
     * @deprecated
     */
    fun getCurrencyByID(id: Int): CurrencyType? {
        // Scans from the end; if another thread shrinks the list and an index falls out of range,
        // the whole scan restarts from the new size. Returns null when nothing matches.
        var concurrencyException: Boolean
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.getID() == id) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        return null
    }

    /**
     * Looks up a currency using its ID string.
     * @param typeID  The key ID of the currency
     * @return  The currency matching this key ID or NULL
     */

    fun getCurrencyByIDString(typeID: String?): CurrencyType? {
        // A null id returns null without scanning.
        if (typeID == null)
            return null
        // first look for exact match
        var concurrencyException: Boolean
        // The full exact pass runs before the case-insensitive pass, so an exact match always
        // wins. Among several matches in one pass, the one latest in the list is returned because
        // the scan runs backward.
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.getIDString() == typeID) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        // then look for a case-insensitive match
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.getIDString().equals(typeID, ignoreCase = true)) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        return null
    }

    /**
     * Uses the same two-pass, backward, restart-on-shrink search as getCurrencyByIDString, applied
     * to tickerSymbol.
     */
    fun getCurrencyByTickerSymbol(ticker: String): CurrencyType? {
        // first look for exact match
        var concurrencyException: Boolean
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.tickerSymbol == ticker) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        // then look for a case-insensitive match
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.tickerSymbol.equals(ticker, ignoreCase = true)) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        return null
    }

    /**
     * Uses the same two-pass, backward, restart-on-shrink search, applied to name.
     */
    fun getCurrencyByName(name: String): CurrencyType? {
        // first look for exact match
        var concurrencyException: Boolean
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.name == name) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        // then look for a case-insensitive match
        do {
            concurrencyException = false
            var i = currencies.size
            while (--i >= 0) {
                try {
                    val ct = currencies[i]
                    if (ct.name.equals(name, ignoreCase = true)) {
                        return ct
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    System.err.println("info: avoided concurrency issue iterating currencies")
                    concurrencyException = true
                    break
                }

            }
        } while (concurrencyException)
        return null
    }

    /**
     * Treated as a non-loading add, so it marks dirty, syncs the item and notifies.
     */
    @Synchronized
    fun addCurrencyType(newType: CurrencyType?) {
        addCurrencyType(newType, false)
    }

    /**
     * Adds a new CurrencyType object.
     * @param newType  The currency to add to this table.
     */
    @Synchronized
    fun addCurrencyType(newType: CurrencyType?, isLoading: Boolean) {
        if (newType == null)
            return
        synchronized(LOCK) {
            if (fallbackType == newType) {
                return
            }
            if (contains(newType)) {
                return
            }
            currencies.add(newType)
            if (!isLoading) {
                dirty = true
            }
        }
        if (!isLoading) {
            newType.syncItem()
            fireCurrencyTableModified()
        }
    }

    /**
     * Listeners are notified only if the type was actually in the list. Neither dirty nor the
     * cached base is touched.
     */
    fun currencyWasDeleted(type: CurrencyType) {
        if (currencies.remove(type)) {
            fireCurrencyTableModified()
        }
    }

    fun currencyWasAdded(item: CurrencyType) {
        currencyWasUpdated(item)
    }

    /**
     * Appends unknown items other than the fallback, and always notifies, even when the list did
     * not change.
     */
    fun currencyWasUpdated(item: CurrencyType) {
        if (fallbackType != item && !currencies.contains(item)) {
            currencies.add(item)
        }
        fireCurrencyTableModified()
    }

    val currencyCount: Long
        /**
         * @return
         * the total number of currencies
         */
        get() = currencies.size.toLong()

    /**
     * Example: " USD " trims to "USD"; if "USD" and "USD1" already exist, the loop tries USD,
     * USD1, USD2 and returns "USD2". A null or blank ticker starts from "STK". Because the id
     * lookup also matches case-insensitively, "usd" counts as taken when "USD" exists.
     */
    fun getUniqueCurrId(ticker: String?): String {
        var ticker: String = ticker?.trim() ?: ""
        return synchronized(LOCK) {
            if (ticker.length <= 0) {
                ticker = "STK"
            }
            var testId = ticker
            var i = 1
            while (true) {
                val testBase = getCurrencyByIDString(testId)
                if (testBase == null) {
                    break
                }
                testId = "" + ticker + i++
            }
            testId
        }
    }

    /**
     * Clears the table flag and every currency's flag under the same lock, so isDirty then reports
     * false until the next change.
     */
    fun resetDirtyFlags() {
        synchronized(LOCK) {
            dirty = false
            for (ct in currencies) {
                ct.resetDirtyFlags()
            }
        }
    }

    /**
     * Returns curr2's rate divided by curr1's rate for the date, using 1 for curr2 when it is the
     * base. Example: rates 2.0 and 4.0 give 2.0. A zero rate for curr1 returns a fixed 10000.0
     * instead of dividing.
     */
    fun getRelativePriceInt(curr1: CurrencyType,  curr2: CurrencyType, date: Int): Double {
        val priceFromBase = curr1.getUserRateByDateInt(date)
        if (priceFromBase == 0.0) {
            return (10000 * 1).toDouble()
        }
        if (curr2 === baseType) {
            return 1 / priceFromBase
        }
        return curr2.getUserRateByDateInt(date) / priceFromBase
    }

    /**
     * Writes each currency's name, raw rate and relative rate to stderr, separated by tabs.
     */
    fun dumpCurrencies() {
        System.err.println("Currency Name\t\traw rate\t\tuser rate")
        for (ct in currencies) {
            System.err.println(ct.name + "\t\t" + ct.rawRate + "\t\t" + ct.relativeRate)
        }
        System.err.println("")
    }


    /**
     * Converts an amount from one currency to another.  This method uses the user-rate.
     * @param  value    The value to be converted.
     * @param currentType
     * @param newType
     * @return  The converted amount.
     */
    fun convertValueXXX(value: Long, currentType: CurrencyType, newType: CurrencyType): Long {
        // Converts through the base. invertValue brings the amount into the base unless it already
        // is the base, then convertValue takes it to the target unless the target is the base. All
        // comparisons are by identity.
        if (currentType === newType) {
            return value
        }
        var baseValue = 0L
        if (currentType === baseType) {
            baseValue = value
        } else {
            baseValue = currentType.invertValue(value)
        }

        if (newType === baseType) {
            return baseValue
        } else {
            return newType.convertValue(baseValue)
        }
    }

    /**
     * A read-only view, not a copy, so it reflects later adds and removals.
     */
    val allCurrencies: List<CurrencyType>
        get() = Collections.unmodifiableList(currencies)

    val isDirty: Boolean
        get() {
            // Checks the table flag first, then returns true on the first currency whose own flag
            // is set, using the same restart-on-shrink scan.
            if (dirty) {
                return true
            }
            var concurrencyException: Boolean
            do {
                concurrencyException = false
                var i = currencies.size
                while (--i >= 0) {
                    try {
                        if (currencies[i].isDirty) {
                            return true
                        }
                    } catch (ex: IndexOutOfBoundsException) {
                        System.err.println("info: avoided concurrency issue iterating currencies")
                        concurrencyException = true
                        break
                    }

                }
            } while (concurrencyException)
            return false
        }

    companion object {
        @JvmStatic
        fun getRawRate(fromCurrency: CurrencyType, toCurrency: CurrencyType, userRate: Double): Double {
            val dp1 = fromCurrency.decimalPlaces
            val dp2 = toCurrency.decimalPlaces
            var rate: Double? = userRate
            val offset = dp2 - dp1

            // Moves the rate by 10^(dp2 - dp1) to match the integer amounts. Example: dp1 = 2, dp2
            // = 0, userRate 150.0 gives 1.5.
            rate = rate!! * Math.pow(10.0, offset.toDouble())
            return rate
        }

        @JvmStatic
        fun getUserRate(fromCurrency: CurrencyType, toCurrency: CurrencyType, rawRate: Double): Double {
            var rate = rawRate
            val dp1 = fromCurrency.decimalPlaces
            val dp2 = toCurrency.decimalPlaces

            val offset = dp1 - dp2

            // Uses the opposite offset direction to getRawRate, so this undoes that scaling.
            rate *= Math.pow(10.0, offset.toDouble())
            return rate
        }

        @JvmStatic
        fun getUserRate(fromCurrency: CurrencyType, toCurrency: CurrencyType): Double {
            return getUserRate(fromCurrency, toCurrency, CurrencyUtil.getRawRate(fromCurrency, toCurrency))
        }

        /**
         * Converts an amount from one currency to another.  This method uses the raw-rate.
         * @param  value    The value to be converted.
         * @return  The converted amount.
         */
        @JvmStatic
        fun convertValue(value: Long, fromCurrency: CurrencyType, toCurrency: CurrencyType): Long {
            return if (fromCurrency === toCurrency) {
                value
            } else Math.round(value * CurrencyUtil.getRawRate(fromCurrency, toCurrency))
        }

        @JvmStatic
        fun convertValue(value: Long, fromCurrency: CurrencyType, toCurrency: CurrencyType, userRate: Double): Long {
            val dp1 = fromCurrency.decimalPlaces
            val dp2 = toCurrency.decimalPlaces
            val resultingValue = Math.round(value * userRate * Math.pow(10.0, (dp2 - dp1).toDouble()))
            return resultingValue
        }

        @JvmStatic
        fun convertValue(value: Long, fromCurrency: CurrencyType?, toCurrency: CurrencyType?, effectiveDate: Int): Long {
            return Math.round(value * CurrencyUtil.getRawRate(fromCurrency!!, toCurrency!!, effectiveDate))
        }
    }


}
