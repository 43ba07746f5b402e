/*
 * Stores budget, address-book and transaction-tag data in their legacy places, parameters on the
 * root account and a tag-number list on a transaction, then reopens the book so post-load
 * verification moves them into budget, budget-item and address items and transaction keywords. The
 * second reopen checks that running the move again creates no duplicates and that the old
 * parameters are gone.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class LegacyDataTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun legacyRootParametersBecomeItems() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val grocer = TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L)
        // Tags are kept as numbers between bars; 1 and 2 refer to the md.txntag.1 and md.txntag.2
        // names set on the root below.
        grocer.setEditingMode(); grocer.setParameter("md.txntags", "|1|2|"); grocer.syncItem()
        val root = book.getRootAccount()
        root.setEditingMode()
        root.setParameter("budget_info", """{ "budget_0" = { "name" = "Household" "periodType" = "2"
            "item_0" = { "catid" = "${food.getUUID()}" "amt" = "30000" "interval" = "2" "intstart" = "20240101" } } }""")
        root.setParameter("addressbook", """{ "entries" = ( { "name" = "ACME Corp" "identifier" = "7" } ) }""")
        root.setParameter("md.txntag.1", "Business")
        root.setParameter("md.txntag.2", "Travel")
        root.syncItem()

        book = TestBooks.reopen(book)  // post-load verification moves the budgets, address book and tags
        book = TestBooks.reopen(book)  // and adds nothing the second time

        assertEquals(listOf("Household"), book.budgets.getAllBudgets().map { it.name })
        val item = book.getItemsWithType("bdgtitem").single() as BudgetItem
        // The catid of item_0 becomes the item's transfer account, and the item is tied to the
        // budget it was nested in.
        assertEquals(listOf("Food", "30000", "Household"), listOf(item.transferAccount?.accountName, item.getParameter("amt"), item.budget?.name))
        assertEquals(listOf("ACME Corp"), book.addresses.allEntries.map { it.name })
        val again = book.getItemForID(grocer.getUUID()) as ParentTxn
        assertEquals(listOf("Business", "Travel"), again.keywords)
        assertNull(again.getParameter("md.txntags"))
        assertNull(book.getRootAccount().getParameter("budget_info"))
        assertNull(book.getRootAccount().getParameter("addressbook"))
    }
}
