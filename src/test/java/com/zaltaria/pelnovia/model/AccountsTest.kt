/*
 * Builds accounts in a test book and looks them up by path, type, UUID and search filter. It then
 * moves, renames and deletes some and sets preferences before reopening the book from disk. Every
 * later check uses accounts found again in the book that reopen returns, not the earlier objects.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class AccountsTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun accountsAreFoundMovedRenamedDeletedAndKeptWithTheirPreferences() {
        var book = TestBooks.create(tmp)
        val root = book.getRootAccount()
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val groceries = TestBooks.account(book, AccountType.EXPENSE, "Groceries", food)
        val salary = TestBooks.account(book, AccountType.INCOME, "Salary")

        // Full names join the ancestors below the root with ':'.
        assertEquals("Food:Groceries", groceries.fullAccountName)
        assertSame(groceries, root.getAccountByName("Food:Groceries"))
        assertSame(checking, root.getAccountByName("Checking", AccountType.BANK))
        assertSame(salary, book.getAccountByUUID(salary.getUUID()))
        // The bank filter finds only Checking. The category filter matches the expense and income
        // accounts at any depth, including Groceries under Food.
        assertEquals(listOf("Checking"), AccountUtil.allMatchesForSearch(book, AccountType.BANK.filter()).map { it.accountName })
        assertEquals(setOf("Food", "Groceries", "Salary"),
            AccountUtil.allMatchesForSearch(book, AcctFilter.CATEGORY_FILTER).map { it.accountName }.toSet())

        // Each edit sits between setEditingMode and syncItem. Moving Groceries to the root leaves
        // Food with no children.
        groceries.setEditingMode(); groceries.setParentAccount(root); groceries.syncItem()
        checking.setEditingMode(); checking.accountName = "Main"; checking.syncItem()
        assertTrue(salary.deleteItem())
        // Preferences are set without an editing block and are still expected after the reopen.
        checking.setPreferredSortOrder(7)
        checking.setPreference("columns", listOf("date", "payee"))

        book = TestBooks.reopen(book)
        val again = book.getRootAccount()
        // Root children after the reopen: Salary is gone and Checking is listed as Main.
        assertEquals(mapOf("Main" to AccountType.BANK, "Food" to AccountType.EXPENSE, "Groceries" to AccountType.EXPENSE),
            again.getSubAccounts().associate { it.accountName to it.accountType })
        assertEquals("Groceries", TestBooks.byName(book, "Groceries").fullAccountName)
        assertEquals(0, TestBooks.byName(book, "Food").getSubAccountCount())
        val main = TestBooks.byName(book, "Main")
        assertEquals(7, main.getPreferredSortOrder(0))
        assertEquals(listOf("date", "payee"), main.getPreferenceStringList("columns"))
    }
}
