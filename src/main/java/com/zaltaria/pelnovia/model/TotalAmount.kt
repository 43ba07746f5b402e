package com.zaltaria.pelnovia.model

// local convenience class for totals with different underlying currencies
class TotalAmount @JvmOverloads constructor(var currency: CurrencyType, initialAmount: Long = 0) {

    var amount: Long = initialAmount

    fun duplicate(): TotalAmount {
        return TotalAmount(currency, amount)
    }

    /**
     * Returns a new object and leaves this one unchanged.
     */
    fun convertToCurrency(newCurrency: CurrencyType): TotalAmount {
        return TotalAmount(newCurrency,
            CurrencyUtil.convertValue(amount, currency, newCurrency))
    }

    /**
     * Adds an amount in the given currency to the subtotal, converting it
     * into the currency of this subtotal object.
     */
    fun incrementBy(amount: Long, ofCurrency: CurrencyType) {
        this.amount += CurrencyUtil.convertValue(amount, ofCurrency, currency)
    }

    /**
     * Adds an amount in the given currency to the subtotal, converting it
     * into the currency of this subtotal object as of the given date.
     */
    fun incrementBy(amount: Long, ofCurrency: CurrencyType, onDate: Int) {
        // Converts using rates as of onDate rather than the current rate.
        this.amount += CurrencyUtil.convertValue(amount, ofCurrency, currency, onDate)
    }

    /**
     * Adds another subtotal to this one. The incoming subtotal may be in a
     * different currency than this TotalAmount, in which case a conversion
     * will be performed.
     */
    fun incrementBy(subtotal: TotalAmount) {
        incrementBy(subtotal.amount, subtotal.currency)
    }

    fun incrementBy(subtotal: TotalAmount, onDate: Int) {
        incrementBy(subtotal.amount, subtotal.currency, onDate)
    }

    override fun toString(): String {
        val outputStr = "TotalAmount: amount: " + currency.getDoubleValue(amount) + " currency: '" + currency +
                "' formatted: " + currency.formatFancy(amount, '.') + " (raw: " +
                amount + ")"
        return outputStr
    }

}
