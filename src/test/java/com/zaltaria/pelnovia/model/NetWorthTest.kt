/*
 * Checks NetWorthCalculator's total over bank, credit-card, expense and excluded asset accounts,
 * then again after adding an account held in euros and reopening the book.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class NetWorthTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun netWorthInOneCurrencyAndInTwo() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        checking.setEditingMode(); checking.setStartBalance(10000); checking.syncItem()
        val visa = TestBooks.account(book, AccountType.CREDIT_CARD, "Visa")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val hidden = TestBooks.account(book, AccountType.ASSET, "Left out")
        // setIncludeInNetWorth(false) keeps this 9,999.99 out of the total.
        hidden.setEditingMode(); hidden.setStartBalance(999999); hidden.setIncludeInNetWorth(false); hidden.syncItem()
        TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L)
        TestBooks.txn(book, 20240301, visa, "Grocer", food to 1234L)
        book.refreshAccountBalances()
        // 100.00 in checking less the 45.00 spent, less the 12.34 owed on the card; the Food
        // expense balance is not added.
        assertEquals(10000L - 4500 - 1234, NetWorthCalculator(book).calculateTotal().amount)

        val eur = book.currencies.getCurrencyByIDString("EUR")!!
        eur.setRate(0.9, null)  // 1 USD = 0.90 EUR
        val euros = TestBooks.account(book, AccountType.BANK, "Euros")
        euros.setEditingMode(); euros.setCurrencyType(eur); euros.setStartBalance(1000); euros.syncItem()
        book = TestBooks.reopen(book)
        val total = NetWorthCalculator(book).calculateTotal()
        assertEquals("USD", total.currency.idString)
        // 10.00 EUR at 0.9 EUR per USD is 11.11 USD, added to a total kept in the base currency.
        assertEquals(10000L - 4500 - 1234 + 1111, total.amount)
    }
}
