/*
 * Seeds Checking with a start balance and four payments of different cleared states and dates, one
 * of them dated far ahead, then checks every balance kind. The loop runs the same checks on the
 * live book and again on the reopened one. It refreshes balances each time and finds accounts by
 * name, since reopen hands back a new book.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.AbstractTxn.ClearedStatus
import com.zaltaria.pelnovia.model.Account.AccountType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class BalancesTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun balancesOfEveryKindBeforeAndAfterAReopen() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        // The start balance is set inside an editing block and counted in every Checking balance
        // below.
        checking.setEditingMode(); checking.setStartBalance(10000); checking.syncItem()
        val savings = TestBooks.account(book, AccountType.BANK, "Savings")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        val groceries = TestBooks.account(book, AccountType.EXPENSE, "Groceries", food)
        val salary = TestBooks.account(book, AccountType.INCOME, "Salary")
        TestBooks.txn(book, 20240115, checking, "Grocer", food to 4500L, status = ClearedStatus.CLEARED)
        TestBooks.txn(book, 20240120, checking, "To savings", savings to 2000L, status = ClearedStatus.RECONCILING)
        TestBooks.txn(book, 20240201, checking, "Pay", salary to -50000L)
        TestBooks.txn(book, 29990101, checking, "Future", groceries to 1000L)

        for (round in 1..2) {
            if (round == 2) book = TestBooks.reopen(book)
            book.refreshAccountBalances()
            val c = TestBooks.byName(book, "Checking")
            assertEquals(10000L, c.startBalance)
            assertEquals(52500L, c.balance)             // 10000 - 4500 - 2000 + 50000 - 1000
            assertEquals(53500L, c.currentBalance)      // without the future-dated 1000
            assertEquals(5500L, c.clearedBalance)       // start and the cleared 4500
            assertEquals(3500L, c.reconcilingBalance)   // and the reconciling 2000
            // Savings receives the 2000 transfer.
            assertEquals(2000L, TestBooks.byName(book, "Savings").balance)
            // The split to Salary is -50000; the user balance shows it as 50000.
            assertEquals(50000L, TestBooks.byName(book, "Salary").userBalance)
            val f = TestBooks.byName(book, "Food")
            assertEquals(4500L, f.balance)
            // The recursive balance adds the future 1000 in Groceries; the recursive current
            // balance leaves it out.
            assertEquals(5500L, f.recursiveBalance)
            assertEquals(4500L, f.recursiveCurrentBalance)
        }
    }
}
