/*
 * Adds three transactions, reopens the book and runs text, amount, date-range, account and custom
 * searches over its transaction set, alone and combined, then sorts a register and walks accounts
 * and matching transactions with iterators. Each transaction is found as two entries, its own side
 * in the paying account and its split in the category, which is why most expected sets hold pairs.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.pelnovia.model.GenericTxnSearch.Field
import com.zaltaria.util.CustomDateFormat
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SearchTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun searchesFiltersSortsAndIterators() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val visa = TestBooks.account(book, AccountType.CREDIT_CARD, "Visa")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val rent = TestBooks.account(book, AccountType.EXPENSE, "Rent")
        TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L)
        TestBooks.txn(book, 20240201, checking, "Landlord", rent to 80000L)
        TestBooks.txn(book, 20240301, visa, "Grocer", food to 1234L)
        book = TestBooks.reopen(book)
        val txns = book.transactionSet
        val df = CustomDateFormat("yyyy/MM/dd")
        // Each match becomes account name and signed value in cents; a set is used so the order of
        // results does not matter.
        fun found(search: TxnSearch) = txns.getTransactions(search).toArray().map { "${it.account.accountName} ${it.value}" }.toSet()

        // The lowercase "groc" matches the payee Grocer, so case is ignored and part of a word is
        // enough.
        val groc = GenericTxnSearch(Field.PAYEE, "groc", df)
        assertEquals(setOf("Checking -4500", "Food 4500", "Visa -1234", "Food 1234"), found(groc))
        // With '.' as the decimal mark, "12.34" matches the amount of 1234 cents on both sides of
        // the card purchase.
        assertEquals(setOf("Visa -1234", "Food 1234"), found(GenericTxnSearch(Field.ANY, "12.34", '.', df)))
        val january = TxnUtil.getSearch(DateRange(20240101, 20240131))
        val both = AggregateTxnSearch()
        both.setGrouping(AggregateTxnSearch.GroupingType.INTERSECTION)
        both.addCriteria(groc)
        both.addCriteria(january)
        // INTERSECTION keeps only matches of both criteria: the Grocer purchase in January.
        assertEquals(setOf("Checking -4500", "Food 4500"), found(both))
        // No grouping is set here, and the result holds every match of either criterion.
        val either = AggregateTxnSearch()
        either.addCriteria(GenericTxnSearch(Field.MEMO, "landlord", df))
        // The account search returns only Visa's side of its March purchase, not the Food split.
        either.addCriteria(TxnUtil.getSearch(TestBooks.byName(book, "Visa"), DateRange(20240301, 20240331)))
        assertEquals(setOf("Checking -80000", "Rent 80000", "Visa -1234"), found(either))
        assertEquals(setOf("Checking -80000"), found(object : SimpleTxnSearch() {
            // Only the Checking side of the rent, -800.00, is below -50.00.
            override fun matches(txn: Txn) = txn.value < -5000
        }))

        val register = txns.getTransactionsForAccount(TestBooks.byName(book, "Checking"))
        register.sortWithComparator(TxnSortOrder.DATE)
        assertEquals(listOf(20240115, 20240201), register.toArray().map { it.dateInt })
        register.sortWithComparator(TxnSortOrder.REVERSE_DATE)
        assertEquals(listOf(20240201, 20240115), register.toArray().map { it.dateInt })
        register.sortWithComparator(TxnSortOrder.DESCRIPTION)
        assertEquals(listOf("Grocer", "Landlord"), register.toArray().map { it.description })

        assertEquals(listOf(AccountType.ROOT to "", AccountType.BANK to "Checking", AccountType.CREDIT_CARD to "Visa",
            AccountType.EXPENSE to "Food", AccountType.EXPENSE to "Rent"),
            AccountIterator(book).asSequence().map { it.accountType to it.accountName }.toList())
        // The iterator yields the same four entries the Grocer search found above.
        assertEquals(4, TxnIterator(txns, groc).asSequence().count())
    }
}
