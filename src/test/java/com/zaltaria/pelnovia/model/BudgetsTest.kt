/*
 * Builds a monthly budget over food, a euro travel account and salary, with matching transactions.
 * It reopens the book and compares budgeted with actual amounts for two months. It then reads the
 * same data through the budget's item list for single periods and a year, and checks period
 * arithmetic on BudgetPeriod and PeriodType.
 */
package com.zaltaria.pelnovia.model

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.Calendar

/** Budget items by period, budgeted against actual through Budget.calculate and BudgetItemList, periods. */
class BudgetsTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun budgetedAgainstActualSurvivesAReopen() {
        var book = TestBooks.create(tmp)
        val eur = book.currencies.getCurrencyByIDString("EUR")!!
        // Travel is kept in EUR at a rate of 0.9, so its budget and spending are converted to the
        // base currency.
        eur.setRate(0.9, null)
        val bank = TestBooks.account(book, Account.AccountType.BANK, "Checking")
        val food = TestBooks.account(book, Account.AccountType.EXPENSE, "Food")
        val travel = TestBooks.account(book, Account.AccountType.EXPENSE, "Travel")
        travel.setCurrencyType(eur)
        travel.syncItem()
        val salary = TestBooks.account(book, Account.AccountType.INCOME, "Salary")
        TestBooks.txn(book, 20240110, bank, "Grocer", food to 4500L)
        TestBooks.txn(book, 20240210, bank, "Grocer", food to 2000L)
        TestBooks.txn(book, 20240125, bank, "Pay", salary to -200000L)
        val hotel = ParentTxn.makeParentTxn(book, 20240115, 20240115, System.currentTimeMillis(), "", bank, "Hotel")
        // 10000 on the Checking side and 9000 in Travel's own currency, at 0.9.
        hotel.addSplit(SplitTxn.makeSplitTxn(hotel, 10000, 9000, 0.9, travel, "Hotel", -1, AbstractTxn.ClearedStatus.UNRECONCILED.code))
        hotel.syncItem()
        val budget = Budget(book)
        budget.name = "Household"
        budget.setPeriodType(PeriodType.MONTH)
        budget.syncItem()
        // Each item repeats monthly from its start with an end date of 0; the yearly figure below
        // counts twelve months of it.
        for ((cat, amount) in listOf(food to 30000L, travel to 18000L, salary to 250000L)) {
            val item = budget.createItem()
            item.transferAccount = cat
            item.amount = amount
            item.interval = BudgetItem.INTERVAL_MONTHLY
            item.intervalStartDate = 20240101
            item.intervalEndDate = 0
            item.syncItem()
        }

        book = TestBooks.reopen(book)
        book.refreshAccountBalances()
        val saved = book.budgets.getAllBudgets().single()
        assertEquals(PeriodType.MONTH, saved.periodType)
        val results = saved.calculate(arrayOf(DateRange(20240101, 20240131), DateRange(20240201, 20240229)), true, false)
        assertEquals(30000L + 20000L, results.getBudgetedExpenses(0)) // 180 EUR = 200 USD
        // Actual expenses count the hotel at its Checking amount of 10000, beside the 4500 food
        // payment. The second period has only the 2000.
        assertEquals(4500L + 10000L, results.getActualExpenses(0))
        assertEquals(2000L, results.getActualExpenses(1))
        assertEquals(250000L, results.getBudgetedIncome(0))
        // The -200000 split to Salary counts as 200000 of income.
        assertEquals(200000L, results.getActualIncome(0))
        val foodDetail = results.itemList.single { it.category == TestBooks.byName(book, "Food") }
        // 30000 budgeted minus 4500 spent.
        assertEquals(25500L, foodDetail.getDiff(0))

        val items = saved.itemList
        val jan = BudgetPeriod(20240101, PeriodType.MONTH)
        val food2 = TestBooks.byName(book, "Food")
        assertEquals(30000L, items.getBudgetedAmount(food2, jan))
        assertEquals(4500L, items.getActualAmount(food2, jan))
        // Twelve months of 30000.
        assertEquals(360000L, items.getBudgetedAmount(food2, BudgetPeriod(20240101, PeriodType.YEAR)))
        // Food's 30000 and Travel's 20000 once converted; Salary is income and left out.
        assertEquals(50000L, items.getBudgetedAmountForAllCategoriesInPeriod(jan, Account.AccountType.EXPENSE))
        assertEquals(20240131, jan.endDate)
        assertEquals(20240201, jan.nextBudgetPeriod.startDate)
        assertEquals(20231201, jan.previousBudgetPeriod.startDate)
        assertEquals(29, PeriodType.MONTH.getDaysInPeriodContaining(20240215))
        val weekStart = Calendar.getInstance()
        com.zaltaria.util.DateUtil.setCalendarDate(weekStart, PeriodType.WEEK.getFirstDayInPeriod(20240117))
        // Compared with the Calendar's own first day of the week, so the check holds whatever the
        // default locale.
        assertEquals(weekStart.firstDayOfWeek, weekStart.get(Calendar.DAY_OF_WEEK))
        book.cleanUp()
    }
}
