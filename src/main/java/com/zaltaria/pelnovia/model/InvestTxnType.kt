/*
 * Enumerates the kinds of investment-account transaction and gives each one category tests, a
 * short and a long display label, and a stable string id. Both labels come from the replaceable
 * descriptionCallback, so assigning a new function changes every shortDescription and description
 * result at once. The ids are indexed once when the companion initializes, and txnTypeForStringID
 * maps a stored id back to its constant.
 */
package com.zaltaria.pelnovia.model

enum class InvestTxnType {
    BUY, SELL, BUY_XFER, SELL_XFER, BANK, DIVIDEND, SHORT, COVER, DIVIDENDXFR, MISCINC, MISCEXP, DIVIDEND_REINVEST;

    val isBuy: Boolean
        get() =
            when (this) {
                // Only the two buy variants count here; COVER returns false.
                BUY,
                BUY_XFER,
                    ->
                    true

                else ->
                    false
            }

    val isSell: Boolean
        get() =
            when (this) {
                SELL,
                SELL_XFER,
                    ->
                    true

                else ->
                    false
            }

    val isDividend: Boolean
        get() =
            when (this) {
                // DIVIDENDXFR counts as a dividend even though its funds go to another account.
                DIVIDEND,
                DIVIDEND_REINVEST,
                DIVIDENDXFR,
                    ->
                    true

                else ->
                    false
            }

    val shortDescription: String
        get() = descriptionCallback(this, true)

    val description: String
        get() = descriptionCallback(this, false)

    /**
     * These ids are the keys of ALL_TYPES_BY_ID, so each must stay unique; a duplicate would let
     * the later constant in declaration order overwrite the earlier one.
     */
    val idString: String
        get() =
            when (this) {
                BUY -> "buy"
                BUY_XFER -> "buyx"
                SELL -> "sell"
                SELL_XFER -> "sellx"
                DIVIDEND -> "div"
                DIVIDEND_REINVEST -> "divr"
                DIVIDENDXFR -> "divx"
                BANK -> "bank"
                SHORT -> "short"
                COVER -> "cover"
                MISCINC -> "inc"
                MISCEXP -> "exp"
            }

    /**
     * Returns the same value as idString under a second name.
     */
    val IDString: String
        get() = idString

    companion object {
        @JvmField
        val DEFAULT = BANK

        /**
         * Holds every constant, but in a different order from declaration and entries (BANK comes
         * last).
         */
        @JvmField
        val ALL_TXN_TYPES = arrayOf(BUY, BUY_XFER, SELL, SELL_XFER, DIVIDEND, DIVIDEND_REINVEST, DIVIDENDXFR, SHORT, COVER, MISCINC, MISCEXP, BANK)

        /**
         * Receives the type and true to get the short label. It is a public var, so replacing it
         * changes the labels seen by every caller.
         */
        @JvmStatic
        var descriptionCallback: (InvestTxnType, Boolean) -> String = { txnType: InvestTxnType, shortDescription: Boolean ->
            when (txnType) {
                BUY -> if (shortDescription) "Buy" else "Buy Shares"
                SELL -> if (shortDescription) "Sell" else "Sell Shares"
                BUY_XFER -> if (shortDescription) "BuyXfr" else "Buy shares with funds from another account"
                SELL_XFER -> if (shortDescription) "SellXfr" else "Sell shares and put resulting funds into another account"
                BANK -> if (shortDescription) "Xfr" else "Transfer funds to/from another account"
                DIVIDEND -> if (shortDescription) "Div" else "Dividend"
                SHORT -> if (shortDescription) "Short" else "Short Sell"
                COVER -> if (shortDescription) "Cover" else "Buy to Cover"
                DIVIDENDXFR -> if (shortDescription) "DivXfr" else "Dividend with funds going to another account"
                MISCINC -> if (shortDescription) "MiscInc" else "Miscellaneous income for a security"
                MISCEXP -> if (shortDescription) "MiscExp" else "Miscellaneous expense for a security"
                DIVIDEND_REINVEST -> if (shortDescription) "DivReinvest" else "Dividend reinvestment"
            }
        }

        private val ALL_TYPES_BY_ID = HashMap<String, InvestTxnType>()

        /**
         * Runs after the constants exist, so each id maps to its constant; for example "divr" maps
         * to DIVIDEND_REINVEST.
         */
        init {
            for (type in entries) {
                ALL_TYPES_BY_ID[type.idString] = type
            }
        }

        @JvmStatic
        fun txnTypeForStringID(typeID: String?): InvestTxnType? {
            // A null id and an unknown id such as "xyz" both yield null.
            return if (typeID == null)
                null
            else
                ALL_TYPES_BY_ID[typeID]
        }
    }
}
