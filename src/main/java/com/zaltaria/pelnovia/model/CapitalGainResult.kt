package com.zaltaria.pelnovia.model

import kotlin.ReplaceWith

/**
 * A result containing the cost basis and capital gains amounts for a transaction.
 *
 * ## Constructors and overloads:
 *
 * Top-level:
 * ```
 * CapitalGainResult(amounts..., errorMessageKey, txn) named
 * ```
 * with the following overloads:
 * ```
 * CapitalGainResult(errorKey: String)
 *
 * CapitalGainResult(txn: SplitTxn, errorKey: String)
 *
 * CapitalGainResult(amounts..., messageKey: String)
 *
 * CapitalGainResult(txn: SplitTxn, amounts..., messageKey: String)
 *
 * CapitalGainResult(secAcct: Account, dateVals..., amounts..., messageKey: String)
 *
 * CapitalGainResult(txn: SplitTxn, secAcct: Account, dateVals..., amounts..., messageKey: String)
 * ```
 *
 * Data members:
 * ```
 * Name                                 Data Type
 * --------------------------------     ---------------
 * secAcct                              Account
 * isSimpleResult                       Boolean
 * isCompleteResult                     Boolean
 * isValid                              Boolean
 * asOfDateInt                          Int?
 * selectedDateRange                    DateRange?
 * totSaleShares                        Long
 * totSaleSharesShort                   Long
 * totSaleSharesLong                    Long
 * totSaleSharesAvailable               Long
 * totSaleSharesAvailableShort          Long
 * totSaleSharesAvailableLong           Long
 * totSaleValue                         Long
 * totSaleValueShort                    Long
 * totSaleValueLong                     Long
 * totSaleBasis                         Long
 * totSaleBasisShort                    Long
 * totSaleBasisLong                     Long
 * totSaleGains                         Long
 * totSaleGainsShort                    Long
 * totSaleGainsLong                     Long
 * txn                                  SplitTxn?
 * errorMessageKey                      String?
 * ```
 */
class CapitalGainResult internal constructor(
        val secAcct: Account?,
        val asOfDateInt: Int?,
        val selectedDateRange: DateRange?,
        val totSaleShares: Long,
        val totSaleSharesShort: Long,
        val totSaleSharesLong: Long,
        val totSaleSharesAvailable: Long,
        val totSaleSharesAvailableShort: Long,
        val totSaleSharesAvailableLong: Long,
        val totSaleValue: Long,
        val totSaleValueShort: Long,
        val totSaleValueLong: Long,
        val totSaleBasis: Long,
        val totSaleBasisShort: Long,
        val totSaleBasisLong: Long,
        val totSaleGains: Long,
        val totSaleGainsShort: Long,
        val totSaleGainsLong: Long,
        val isValid: Boolean,
        val isSimpleResult: Boolean,
        val isCompleteResult: Boolean,
        val txn: SplitTxn?,
        val errorMessageKey: String?) {

    /**
     * Kept only so older callers still compile; each of these deprecated getters returns the named
     * replacement property unchanged.
     */
    @Deprecated("Please use totSaleBasisShort", ReplaceWith("totSaleBasisShort"))
    val shortTermBasis get() = totSaleBasisShort

    @Deprecated("Please use totSaleBasisLong", ReplaceWith("totSaleBasisLong"))
    val longTermBasis get() = totSaleBasisLong

    @Deprecated("Please use totSaleSharesShort", ReplaceWith("totSaleSharesShort"))
    val shortTermShares get() = totSaleSharesShort

    @Deprecated("Please use totSaleSharesLong", ReplaceWith("totSaleSharesLong"))
    val longTermShares get() = totSaleSharesLong

    @Deprecated("Please use totSaleSharesAvailableShort", ReplaceWith("totSaleSharesAvailableShort"))
    val shortTermAvailableShares get() = totSaleSharesAvailableShort

    @Deprecated("Please use totSaleSharesAvailableLong", ReplaceWith("totSaleSharesAvailableLong"))
    val longTermAvailableShares get() = totSaleSharesAvailableLong

    /**
     * This is the combined total, short plus long term, not either bucket alone.
     */
    @Deprecated("Please use totSaleBasis", ReplaceWith("totSaleBasis"))
    val basis get() = totSaleBasis

    /**
     * An error Result constructor.
     *
     * @param errorKey The error message key.
     */
    constructor(errorKey: String): this(null, errorKey = errorKey)

    /**
     * An error Result constructor.
     *
     * @param txn The Txn to store with the result.
     * @param errorKey The error message key.
     */
    constructor(txn: SplitTxn?, errorKey: String): this(
            null, null, null, errorMessageKey = errorKey, txn = txn,
            totSaleSharesAvailable = 0, totSaleSharesAvailableShort = 0, totSaleSharesAvailableLong = 0,
            totSaleValue = 0, totSaleValueShort = 0, totSaleValueLong = 0,
            totSaleGains = 0, totSaleGainsShort = 0, totSaleGainsLong = 0,
            totSaleShares = 0, totSaleSharesShort = 0, totSaleSharesLong = 0,
            totSaleBasis = 0, totSaleBasisShort = 0, totSaleBasisLong = 0,
            isValid = false, isSimpleResult = false, isCompleteResult = false
    )

    /**
     * A basic constructor.
     *
     * @param basis (totSaleBasis param) The value of the basis.
     * @param shortTermBasis (totSaleBasisShort param) The value of the short term basis.
     * @param longTermBasis (totSaleBasisLong param) The value of the long term basis.
     * @param shortTermShares (totSale.. param)
     * @param longTermShares (totSale.. param)
     * @param shortTermAvailShares (totSale.. param)
     * @param longTermAvailShares (totSale.. param)
     * @param messageKey The error message key.
     */
    constructor(basis: Long, shortTermBasis: Long, longTermBasis: Long, shortTermShares: Long, longTermShares: Long,
                shortTermAvailShares: Long, longTermAvailShares: Long, messageKey: String?): this(
            null, basis, shortTermBasis, longTermBasis, shortTermShares, longTermShares,
            shortTermAvailShares, longTermAvailShares, messageKey
    )

    /**
     * A basic constructor that allows the capture of the appropriate
     * [SplitTxn] object when appropriate.
     *
     * @param txn the [SplitTxn] referenced by the object.
     * @param basis (totSaleBasis param) The value of the basis.
     * @param shortTermBasis (totSaleBasisShort param) The value of the short term basis.
     * @param longTermBasis (totSaleBasisLong param) The value of the long term basis.
     * @param shortTermShares (totSale.. param)
     * @param longTermShares (totSale.. param)
     * @param shortTermAvailShares (totSale.. param)
     * @param longTermAvailShares (totSale.. param)
     * @param messageKey The error message key.
     */
    constructor(txn: SplitTxn?, basis: Long, shortTermBasis: Long, longTermBasis: Long, shortTermShares: Long, longTermShares: Long,
                shortTermAvailShares: Long, longTermAvailShares: Long, messageKey: String?): this(
            null, null, null,
            totSaleShares = shortTermShares + longTermShares,
            totSaleSharesShort = shortTermShares,
            totSaleSharesLong = longTermShares,
            totSaleSharesAvailable = if (shortTermAvailShares == -1L && longTermAvailShares == -1L) { -1 } else { shortTermAvailShares + longTermAvailShares },
            totSaleSharesAvailableShort = shortTermAvailShares,
            totSaleSharesAvailableLong = longTermAvailShares,
            totSaleValue = 0, totSaleValueShort = 0, totSaleValueLong = 0,
            totSaleBasis = basis, totSaleBasisShort = shortTermBasis, totSaleBasisLong = longTermBasis,
            totSaleGains = 0, totSaleGainsShort = 0, totSaleGainsLong = 0,
            isValid = true, isSimpleResult = true, isCompleteResult = false,
            errorMessageKey = messageKey, txn = txn
    )

    /**
     * An overloaded constructor for creating a complete [CapitalGainResult].
     *
     * @param secAcct See [.secAcct]
     * @param asOfDateInt See [.asOfDateInt]
     * @param selectedDateRange See [.selectedDateRange]
     * @param totSaleShares See [.totSaleShares]
     * @param totSaleSharesShort See [.totSaleSharesShort]
     * @param totSaleSharesLong See [.totSaleSharesLong]
     * @param totSaleSharesAvailable See [.totSaleSharesAvailable]
     * @param totSaleSharesAvailableShort See [.totSaleSharesAvailableShort]
     * @param totSaleSharesAvailableLong See [.totSaleSharesAvailableLong]
     * @param totSaleValue See [.totSaleValue]
     * @param totSaleValueShort See [.totSaleValueShort]
     * @param totSaleValueLong See [.totSaleValueLong]
     * @param totSaleBasis See [.totSaleBasis]
     * @param totSaleBasisShort See [.totSaleBasisShort]
     * @param totSaleBasisLong See [.totSaleBasisLong]
     * @param totSaleGains See [.totSaleGains]
     * @param totSaleGainsShort See [.totSaleGainsShort]
     * @param totSaleGainsLong See [.totSaleGainsLong]
     * @param messageKey See [.errorMessageKey]
     */
    @Suppress("unused")
    constructor(
            secAcct: Account,
            asOfDateInt: Int?, selectedDateRange: DateRange?,
            totSaleShares: Long, totSaleSharesShort: Long, totSaleSharesLong: Long,
            totSaleSharesAvailable: Long, totSaleSharesAvailableShort: Long, totSaleSharesAvailableLong: Long,
            totSaleValue: Long, totSaleValueShort: Long, totSaleValueLong: Long,
            totSaleBasis: Long, totSaleBasisShort: Long, totSaleBasisLong: Long,
            totSaleGains: Long, totSaleGainsShort: Long, totSaleGainsLong: Long,
            messageKey: String?): this(
            null, secAcct, asOfDateInt, selectedDateRange,
            totSaleShares, totSaleSharesShort, totSaleSharesLong,
            totSaleSharesAvailable, totSaleSharesAvailableShort, totSaleSharesAvailableLong,
            totSaleValue, totSaleValueShort, totSaleValueLong,
            totSaleBasis, totSaleBasisShort, totSaleBasisLong,
            totSaleGains, totSaleGainsShort, totSaleGainsLong, messageKey
    )


    /**
     * An overloaded constructor for creating a complete [CapitalGainResult]
     * where a [SplitTxn] object reference is to be captured.
     *
     * @param txn Saves a reference to the passed [SplitTxn] within the result.
     * @param secAcct See [.secAcct]
     * @param asOfDateInt See [.asOfDateInt]
     * @param selectedDateRange See [.selectedDateRange]
     * @param totSaleShares See [.totSaleShares]
     * @param totSaleSharesShort See [.totSaleSharesShort]
     * @param totSaleSharesLong See [.totSaleSharesLong]
     * @param totSaleSharesAvailable See [.totSaleSharesAvailable]
     * @param totSaleSharesAvailableShort See [.totSaleSharesAvailableShort]
     * @param totSaleSharesAvailableLong See [.totSaleSharesAvailableLong]
     * @param totSaleValue See [.totSaleValue]
     * @param totSaleValueShort See [.totSaleValueShort]
     * @param totSaleValueLong See [.totSaleValueLong]
     * @param totSaleBasis See [.totSaleBasis]
     * @param totSaleBasisShort See [.totSaleBasisShort]
     * @param totSaleBasisLong See [.totSaleBasisLong]
     * @param totSaleGains See [.totSaleGains]
     * @param totSaleGainsShort See [.totSaleGainsShort]
     * @param totSaleGainsLong See [.totSaleGainsLong]
     * @param messageKey See [.errorMessageKey]
     */
    @Suppress("unused")
    constructor(
            txn: SplitTxn?, secAcct: Account,
            asOfDateInt: Int?, selectedDateRange: DateRange?,
            totSaleShares: Long, totSaleSharesShort: Long, totSaleSharesLong: Long,
            totSaleSharesAvailable: Long, totSaleSharesAvailableShort: Long, totSaleSharesAvailableLong: Long,
            totSaleValue: Long, totSaleValueShort: Long, totSaleValueLong: Long,
            totSaleBasis: Long, totSaleBasisShort: Long, totSaleBasisLong: Long,
            totSaleGains: Long, totSaleGainsShort: Long, totSaleGainsLong: Long,
            messageKey: String?): this(
            secAcct, asOfDateInt, selectedDateRange,
            totSaleShares, totSaleSharesShort, totSaleSharesLong,
            totSaleSharesAvailable, totSaleSharesAvailableShort, totSaleSharesAvailableLong,
            totSaleValue, totSaleValueShort, totSaleValueLong,
            totSaleBasis, totSaleBasisShort, totSaleBasisLong,
            totSaleGains, totSaleGainsShort, totSaleGainsLong,
            isValid = true, isSimpleResult = false, isCompleteResult = true,
            errorMessageKey = messageKey, txn = txn
    )

    /**
     * Amounts are stored as raw Long values and converted through the currency types here; if
     * secAcct or its parent account is null, each amount prints as 0 rather than its raw value.
     */
    override fun toString() : String {
        // share amounts use the security's currency, money amounts the parent investment account's currency
        val secTypCur = secAcct?.getCurrencyType()
        // Money amounts use the parent account's currency, so a security with no parent account
        // prints every value, basis and gain as 0 while still showing share counts.
        val invTypCur = secAcct?.getParentAccount()?.getCurrencyType()

        // The layout is for debug logging only; the padding spaces inside the literals are part of
        // the output and carry no meaning elsewhere.
        val strTxt = ("CapitalGainResult: asof: $asOfDateInt, dateRange: '$selectedDateRange' totSaleShares:"
                + "          ${secTypCur?.getDoubleValue(totSaleShares) ?: 0}"
                + " "
                + "         (short: ${secTypCur?.getDoubleValue(totSaleSharesShort) ?: 0}"
                + ", "
                + "         long: ${secTypCur?.getDoubleValue(totSaleSharesLong) ?: 0}"
                + "), totSaleSharesAvailable: " + (secTypCur?.getDoubleValue(totSaleSharesAvailable) ?: 0)
                + " (short: ${secTypCur?.getDoubleValue(totSaleSharesAvailableShort) ?: 0}"
                + ", "
                + "long: ${secTypCur?.getDoubleValue(totSaleSharesAvailableLong) ?: 0})"
                + ", totSaleValue:           ${invTypCur?.getDoubleValue(totSaleValue) ?: 0}"
                + " "
                + "       (short: ${invTypCur?.getDoubleValue(totSaleValueShort) ?: 0}"
                + ", "
                + "       long: ${invTypCur?.getDoubleValue(totSaleValueLong) ?: 0}"
                + "), totSaleBasis:           ${invTypCur?.getDoubleValue(totSaleBasis) ?: 0}"
                + " "
                + "       (short: ${invTypCur?.getDoubleValue(totSaleBasisShort) ?: 0}"
                + ", "
                + "       long: ${invTypCur?.getDoubleValue(totSaleBasisLong) ?: 0}"
                + "), totSaleGains:           ${invTypCur?.getDoubleValue(totSaleGains) ?: 0}"
                + " "
                + "       (short: ${invTypCur?.getDoubleValue(totSaleGainsShort) ?: 0}"
                + ", "
                + "       long: ${invTypCur?.getDoubleValue(totSaleGainsLong) ?: 0}"
                + ") - isSimpleResult: $isSimpleResult + isCompleteResult: $isCompleteResult - "
                + (if (isValid) "isValid" else "INVALID") + " - secAcct: '$secAcct' - "
                + "error/message Key: $errorMessageKey")

        // The flags and the message key are printed raw, so an invalid result still shows whatever
        // amounts it was built with, which are zero for the error constructors.
        return strTxt
    }
}
