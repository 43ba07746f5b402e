/*
 * Builds a USD-based book, adds dated EUR rates and a security currency with a price snapshot and
 * a split, then reopens it twice to check that conversions, split adjustment and a switch of base
 * currency to EUR are read back from storage. Rates are units of the currency per unit of base, so
 * a EUR rate of 0.9 turns 100.00 USD into 90.00 EUR.
 */
package com.zaltaria.pelnovia.model

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Default currency table, dated exchange rates, conversion, security prices and splits, base change. */
class CurrenciesTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun ratesPricesSplitsAndBaseChangeSurviveAReopen() {
        var book = TestBooks.create(tmp, "USD")
        val table = book.currencies
        val eur = table.getCurrencyByIDString("EUR")!!
        assertTrue(table.currencyCount >= 30)
        assertEquals("Euro", eur.name)
        assertEquals(0, table.getCurrencyByIDString("JPY")!!.decimalPlaces)
        eur.setSnapshotInt(20240101, 0.9).syncItem()
        eur.setSnapshotInt(20240201, 0.8).syncItem()
        val acme = CurrencyType(table)
        acme.setIDString("ACME")
        acme.name = "Acme"
        acme.currencyType = CurrencyType.Type.SECURITY
        acme.decimalPlaces = 4
        // A rate of 1/50 means one base unit buys a fiftieth of a share, so a share is priced at
        // 50 USD.
        acme.setRate(1 / 50.0, null)
        table.addCurrencyType(acme)
        acme.syncItem()
        acme.setSnapshotInt(20240101, 1 / 40.0, null).syncItem()
        acme.addStockSplitInt(20240201, 2.0, 1, 2)

        book = TestBooks.reopen(book)
        var usd = book.currencies.getCurrencyByIDString("USD")!!
        var euro = book.currencies.getCurrencyByIDString("EUR")!!
        val jpy = book.currencies.getCurrencyByIDString("JPY")!!
        val sec = book.currencies.getCurrencyByIDString("ACME")!!
        // Dated conversions use the snapshot in force on the date: 20240102 falls under the 0.9
        // snapshot and 20240215 under the 0.8 one.
        assertEquals(9000L, CurrencyUtil.convertValue(10000, usd, euro, 20240102))
        assertEquals(8000L, CurrencyUtil.convertValue(10000, usd, euro, 20240215))
        // With no date the current JPY rate from the default table applies, and yen are kept with
        // zero decimal places.
        assertEquals(15000L, CurrencyUtil.convertValue(10000, usd, jpy))
        // 100000 at four decimal places is 10 shares, and the 20240101 snapshot of 1/40 prices
        // each at 40 USD, giving 400.00 USD or 40000 cents.
        assertEquals(40000L, CurrencyUtil.convertValue(100000, sec, usd, 20240115)) // 10 shares at 40
        assertEquals(200000L, sec.adjustValueForSplitsInt(20240115, 100000)) // 10 shares become 20
        // The 40 USD price on 20240115 is halved by the later 2:1 split to give 20.
        assertEquals(20.0, CurrencyUtil.getSplitAdjustedRelativeUserPrice(sec, usd, 20240115), 1e-9)

        // the old base currency takes the inverse of the new base's rates
        book.currencies.baseType = euro
        book = TestBooks.reopen(book)
        usd = book.currencies.getCurrencyByIDString("USD")!!
        euro = book.currencies.getCurrencyByIDString("EUR")!!
        assertEquals("EUR", book.currencies.baseType.idString)
        // The expected 1/0.92 shows that adding the dated snapshots left EUR's undated rate at
        // 0.92, and USD now holds its inverse.
        assertEquals(1 / 0.92, usd.getRate(null), 1e-9)
        assertEquals(9200L, CurrencyUtil.convertValue(10000, usd, euro))
        // Dated snapshots are inverted as well, so the 0.9 of 20240101 still yields 9000.
        assertEquals(9000L, CurrencyUtil.convertValue(10000, usd, euro, 20240102))
        assertEquals(36000L, CurrencyUtil.convertValue(100000, book.currencies.getCurrencyByIDString("ACME")!!, euro, 20240115)) // 10 shares at 40 USD = 360 EUR
        book.cleanUp()
    }
}
