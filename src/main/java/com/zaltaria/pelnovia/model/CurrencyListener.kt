package com.zaltaria.pelnovia.model

/**
 * Notified whenever a currency table's contents change.
 */
interface CurrencyListener {
    /**
     * The data in the specified table has changed. That could be any data.
     */
    fun currencyTableModified(table: CurrencyTable?)
}
