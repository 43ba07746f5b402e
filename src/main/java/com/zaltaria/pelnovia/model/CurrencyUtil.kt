package com.zaltaria.pelnovia.model

import com.zaltaria.util.StringUtils

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.URL
import java.nio.charset.StandardCharsets

object CurrencyUtil {
    @JvmField
    val CURRENCY_NAME_COMPARATOR: Comparator<CurrencyType> = Comparator { currencyType1: CurrencyType?, currencyType2: CurrencyType? ->
        currencyType1!!.name.compareTo(currencyType2!!.name)
    }

    @JvmField
    val CURRENCY_TYPENAME_COMPARATOR: Comparator<CurrencyType> = Comparator { currencyType1: CurrencyType?, currencyType2: CurrencyType? ->
        var typeCmp = currencyType1!!.currencyType.compareTo(currencyType2!!.currencyType)
        // Sorts by currency type first, then by name within a type.
        if (typeCmp != 0) return@Comparator typeCmp
        typeCmp = currencyType1.name.compareTo(currencyType2.name)
        typeCmp
    }

    private const val defaultExchangeRateFileName = "/com/pelnovia/apps/md/model/exchange_rates"

    @JvmStatic
    fun getRawRate(fromCurrency: CurrencyType, toCurrency: CurrencyType, effectiveDate: Int): Double {
        // The same instance gives 1.0 without looking up any rate.
        return if (fromCurrency === toCurrency) 1.0 else {
            val toRate = toCurrency.getRawRateByDateInt(effectiveDate)
            val fromRate = fromCurrency.getRawRateByDateInt(effectiveDate)
            // E.g. toRate 2.0 over fromRate 0.5 gives 4.0.
            toRate / fromRate
        }
    }

    @JvmStatic
    fun getUserRate(fromCurrency: CurrencyType, toCurrency: CurrencyType, effectiveDate: Int): Double {
        return if (fromCurrency === toCurrency) 1.0 else {
            val toRate = toCurrency.getRate(null, effectiveDate)
            val fromRate = fromCurrency.getRate(null, effectiveDate)
            toRate / fromRate
        }
    }

    /**
     * Returns the raw exchange rate to convert the given *fromCurrency* to the given *toCurrency* (which
     * don't need to be of the same CurrencyType). For example, if the fromCurrency has a raw rate of 0.5 USD,
     * and the toCurrency has a raw rate of 2.0 USD, the rawConversionRate would be 4.0. That is, to convert
     * a value from the fromCurrency to the toCurrency, multiple it by the rawConversionRate.
     *
     * @return the raw exchange rate to use when converting between the two given CurrencyTypes.
     */
    @JvmStatic
    fun getRawRate(fromCurrency: CurrencyType?, toCurrency: CurrencyType?): Double {
        // A null on either side gives 1.0, i.e. no conversion.
        return if (fromCurrency === toCurrency || fromCurrency == null || toCurrency == null) 1.0 else {
            val result: Double = toCurrency.rawRate / fromCurrency.rawRate
            result
        }
    }

    @JvmStatic
    fun convertToBasePrice(priceFromCurr: Double, curr: CurrencyType, date: Int): Double {
        // Multiplies by the currency's user rate on the given date.
        return priceFromCurr * curr.getUserRateByDateInt(date)
    }

    @JvmStatic
    fun getRawRate(fromCurrency: CurrencyType, toCurrency: CurrencyType, userRate: Double): Double {
        val fromDecimals = fromCurrency.decimalPlaces
        val toDecimals = toCurrency.decimalPlaces
        // With 2 from-decimals and 0 to-decimals the factor is 10^2 = 100, so a rate of 150.0
        // becomes 1.5.
        val factor: Double = Math.pow(10.0, (fromDecimals - toDecimals).toDouble())
        return userRate / factor
    }

    @JvmStatic
    fun getUserRate(fromCurrency: CurrencyType, toCurrency: CurrencyType, rawRate: Double): Double {
        val fromDecimals = fromCurrency.decimalPlaces
        val toDecimals = toCurrency.decimalPlaces
        // Multiplies by the factor that the userRate overload of getRawRate divides by.
        val factor: Double = Math.pow(10.0, (fromDecimals - toDecimals).toDouble())
        return rawRate * factor
    }

    /**
     * Returns the user exchange rate to convert the given *fromCurrency* to the given *toCurrency* (which
     * don't need to be of the same CurrencyType). For example, if the fromCurrency has a user rate of 0.5 USD,
     * and the toCurrency has a user rate of 2.0 USD, the userConversionRate would be 4.0. That is, to convert
     * a value from the fromCurrency's pennies to the toCurrency's pennies, multiple it by the userConversionRate.
     * The two results with both be relative to their own 'penny', but the two currencies' actual values in
     * dollars will be equal.
     *
     * @return the user exchange rate to use when converting between the two given CurrencyTypes.
     */
    @JvmStatic
    fun getUserRate(fromCurrency: CurrencyType?, toCurrency: CurrencyType?): Double {
        // Null on either side gives 1.0, checked before the identity test so getRate is never
        // called on null.
        if (fromCurrency == null || toCurrency == null) return 1.0
        val result = if (fromCurrency === toCurrency) 1.0 else {
            val toRate = toCurrency.getRate(null)
            val fromRate = fromCurrency.getRate(null)
            toRate / fromRate
        }
        return result
    }


    /**
     * Converts the given value - a long primitive indicating an amount in
     * the *fromCurrency* - to a currency value in the *toCurrency* currency using the user-visible
     * exchange rate.
     *
     * @param value the value in the from-currency (to represent an amount in dollars, for example)
     * @param fromCurrency the currency to convert from (USD, for example)
     * @param toCurrency the currency type to convert to (CAN, for example)
     * @return the given value converted to the requested currency
     */
    @JvmStatic
    fun convertValue(value: Long, fromCurrency: CurrencyType, toCurrency: CurrencyType): Long {
        // short-circuit conversion if the from-type is the same as the to-type, just return the value
        return if (fromCurrency === toCurrency) value else {
            // To compute an exchange rate, we take 1 / departCurrency.getRate(arriveCurrency).
            val userRate = 1 / fromCurrency.getRate(toCurrency)
            convertValue(value, fromCurrency, toCurrency, userRate)
        }
    }

    /**
     * Converts the given value - a long primitive indicating an amount in
     * the *fromCurrency* - to a different currency using the given rate.
     *
     * @param value the value in the from-currency (to represent an amount in dollars, for example)
     * @param fromCurrency the currency to convert from (USD, for example)
     * @param toCurrency the currency type to convert to (CAN, for example)
     * @param userRate the user-visible conversion rate to use in the conversion
     * @return the result of converting from the given value using the given user rate
     */
    @JvmStatic
    fun convertValue(value: Long, fromCurrency: CurrencyType, toCurrency: CurrencyType, userRate: Double): Long {
        // Goes through a double, so very large amounts lose precision before getLongValue turns
        // the result back into a long.
        val val1 = fromCurrency.getDoubleValue(value)
        val result = val1 * userRate
        return toCurrency.getLongValue(result)
    }

    @JvmStatic
    fun convertValue(value: Long, fromCurrency: CurrencyType, toCurrency: CurrencyType, effectiveDate: Int): Long {
        // Unlike the dateless overload, this takes toCurrency.getRate(fromCurrency, date) as is,
        // not 1 / fromCurrency.getRate(toCurrency).
        if (fromCurrency === toCurrency) return value
        val val1 = fromCurrency.getDoubleValue(value)
        val userRate = toCurrency.getRate(fromCurrency, effectiveDate)
        val result = val1 * userRate
        return toCurrency.getLongValue(result)
    }

    /**
     * Find the relative price between the two currency types for a given date.
     *
     * @param curr1 The first currency type
     * @param curr2 The second currency type
     * @param date The date (as a YYYYMMDD int) for which to extract prices
     *
     * @return Retrieves relative price using the price histories of each
     *         currency type. This only works if curr1 or curr2 is the base
     *         type.
     */
    @JvmStatic
    fun getSplitAdjustedRelativeUserPrice(curr1: CurrencyType, curr2: CurrencyType, date: Int): Double {
        // Rate for the date, adjusted for splits, before any division.
        val priceFromBase = curr1.adjustRateForSplitsInt(date, curr1.getRate( null, date))
        // A zero rate would divide by zero below, so the fixed value 10000.0 is returned instead.
        if (priceFromBase == 0.0) {
            return 10000.0
        }
        // When curr2 is the table's base type its rate is not looked up; the result is just the
        // reciprocal.
        if (curr2 === curr1.table.baseType) {
            return 1 / priceFromBase
        }
        val price2InBase = curr2.adjustRateForSplitsInt(date, curr2.getRate( null, date))
        return price2InBase / priceFromBase
    }

    @JvmStatic
    @JvmOverloads
    @Throws(Exception::class)
    fun parseCurrencyExpression(str: String, dec: Char, toCurr: CurrencyType, currTable: CurrencyTable?, insertDecimal: Boolean = false): Long {
        var fromCurr: CurrencyType? = null
        var str = str
        str = str.trim()
        // A trailing word after the last space is taken as a currency ID, e.g. "12.50 EUR"; if the
        // table has no such ID the whole string stays the expression.
        val lastSpcIdx = str.lastIndexOf(' ')
        if (currTable != null && lastSpcIdx > 0) {
            val currId = str.substring(lastSpcIdx + 1)
            fromCurr = currTable.getCurrencyByIDString(currId)
            if (fromCurr != null) {
                str = str.substring(0, lastSpcIdx).trim()
            }
        }
        var currValue: Long
        if (StringUtils.looksLikeFormula(str)) {
            val value = StringUtils.parseFormula(str, dec)
            currValue = if (fromCurr != null) {
                // Scales the formula result to whole units of the currency's smallest digit: with
                // 2 decimal places, 3.5 becomes 350.
                val fv = Math.round(value * Math.pow(10.0, fromCurr.decimalPlaces.toDouble()))
                CurrencyTable.convertValue(fv, fromCurr, toCurr)
            } else {
                Math.round(value * Math.pow(10.0, toCurr.decimalPlaces.toDouble()))
            }
        } else {
            currValue = if (fromCurr != null) {
                val fv = fromCurr.parse(str, dec, insertDecimal)
                CurrencyTable.convertValue(fv, fromCurr, toCurr)
            } else {
                toCurr.parse(str, dec, insertDecimal)
            }
        }
        return currValue
    }

    @JvmStatic
    @Throws(Exception::class)
    fun main(argv: Array<String>) {
        val baseURL = "http://finance.yahoo.com/d/quotes.csv?s="
        val urlSuffix = "=X&f=sl1d1t1c1ohgv&e=.csv"
        val ctable = AccountBook.fakeAccountBook().currencies
        val baseID = ctable.baseType.idString
        val out: Writer = OutputStreamWriter(System.out, StandardCharsets.UTF_8)
        for (curr in ctable.allCurrencies) {
            val url = URL(baseURL + StringUtils.encodeURL(baseID + curr.idString) + urlSuffix)
            val reader = BufferedReader(InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
            var s: String?
            while (reader.readLine().also { s = it } != null) {
                val line = s!!.trim()
                if (line.isNotEmpty()) {
                    // Field 1 of each CSV line holds the rate.
                    val rateStr = StringUtils.fieldIndex(line, ',', 1).trim()
                    if (rateStr.isNotEmpty()) {
                        val rate = StringUtils.parseRate(rateStr, '.')
                        System.err.println("${curr.idString}: $rateStr -> $rate")
                        // A zero rate keeps the currency's previous rate.
                        if (rate != 0.0) curr.setRate(rate, null)
                    }
                }
            }
            // Writes the same column layout that RateInfoLine parses, with field 2 left empty.
            out.write(
                "${curr.name},${curr.idString},," + "${curr.baseRate},${curr.decimalPlaces}," + "${curr.prefix},${curr.suffix}," + "${if (curr.hideInUI) "hidden" else ""}\n"
            )
            out.flush()
        }
        out.close()
    }

    @JvmStatic
    fun createDefaultTable(book: AccountBook?, primaryCurrency: String): CurrencyTable {
        val baseCurrID = "USD"
        var primaryCurrency: String = primaryCurrency
        if (StringUtils.isBlank(primaryCurrency)) {
            primaryCurrency = baseCurrID
        }
        // A null book throws here, before the try block, so the caller gets the exception.
        val currencyTable = book!!.currencies
        try {
            // A missing resource throws inside the try; the error is printed and the table comes
            // back without defaults.
            val resourceAsStream = currencyTable.javaClass.getResourceAsStream(defaultExchangeRateFileName)!!
            val ratesReader = BufferedReader(InputStreamReader(resourceAsStream, StandardCharsets.UTF_8))
            // we hold onto all the lines until near the end, so that when we construct
            // currency types, we'll have created all of the currencies when we initially create each one.
            // otherwise, if there are any base rates associated with each new currency type, we won't be able
            // to look up that currency if it appears later in the alphabet.
            val lines: MutableList<RateInfoLine> = ArrayList<RateInfoLine>()
            var baseLine: RateInfoLine? = null

            var s: String?
            while (ratesReader.readLine().also { s = it } != null) {
                val line = s!!
                // Lines starting with '#' are comments; trimmed lines shorter than 3 chars are
                // skipped too.
                if (line.startsWith("#")) continue
                var line2 = line.trim()
                if (line2.length < 3) continue  // we demand a rate
                try {
                    val info = RateInfoLine(line2)
                    // Non-positive rates are dropped so later divisions by rate never see zero.
                    if (info.rate <= 0.0) continue
                    // The USD line is held aside; it must become the base type before any other
                    // currency is made.
                    if (info.currencyID.equals(baseCurrID, ignoreCase = true)) {
                        baseLine = info
                        continue
                    }
                    lines.add(info)
                } catch (e: Exception) {
                    System.err.println("Could not find default exchange rate file")
                }
            }
            if (baseLine == null) {
                // recover by creating it anyway
                baseLine = RateInfoLine("US Dollar,USD,,1.0,2,$,")
            }
            // The base currency is always shown, even if its line says "hidden".
            baseLine.hideInUI = false
            val baseCurrency: CurrencyType = baseLine.makeCurrency(currencyTable)
            currencyTable.baseType = baseCurrency
            // now, create all the remaining types
            for (info in lines) {
                info.makeCurrency(currencyTable)
            }
            currencyTable.sortEntries()
            // now, try to set the base type to whatever is specified
            val newBaseCurrency = currencyTable.getCurrencyByIDString(primaryCurrency)
            // An unknown or blank primary ID leaves USD as base.
            if (newBaseCurrency != null && newBaseCurrency !== baseCurrency) {
                currencyTable.baseType = newBaseCurrency
                newBaseCurrency.syncItem()
            }
            // sync everything in case the base type has changed from what the resource file declared
            for (curr in currencyTable) {
                curr.syncItem()
            }
        } catch (e: Exception) {
            System.err.println("Error reading default currency table: $e")
        }
        return currencyTable
    }

    /**
     * Fields by comma position: 0 name, 1 ID, 3 rate, 4 decimal places, 5 prefix, 6 suffix, 7
     * hidden flag; field 2 is not read.
     */
    private class RateInfoLine(line: String?) {
        var name: String = StringUtils.fieldIndex(line!!, ',', 0)
        var currencyID: String = StringUtils.fieldIndex(line!!, ',', 1)
        var columnTwo: String? = null
        var rate: Double = StringUtils.parseDouble(StringUtils.fieldIndex(line!!, ',', 3), 1.0, '.')
        /**
         * toInt throws NumberFormatException on a non-numeric field; the reading loop catches it.
         */
        var decimalPlaces: Int = StringUtils.fieldIndex(line!!, ',', 4).toInt()
        var prefix: String = StringUtils.fieldIndex(line!!, ',', 5)
        var suffix: String = StringUtils.fieldIndex(line!!, ',', 6)
        /**
         * Only the exact, case-sensitive text "hidden" in field 7 hides the currency.
         */
        var hideInUI: Boolean = StringUtils.fieldIndex(line!!, ',', 7) == "hidden"

        fun makeCurrency(currencyTable: CurrencyTable): CurrencyType {
            val ct = CurrencyType(currencyTable)
            ct.setIDString(this.currencyID)
            ct.name = this.name
            ct.decimalPlaces = this.decimalPlaces
            ct.prefix = this.prefix
            ct.suffix = this.suffix
            ct.hideInUI = this.hideInUI
            ct.setRate(this.rate, null)
            currencyTable.addCurrencyType(ct)
            return ct
        }
    }
}
