/*
 * Accumulates budgeted, actual and raw amounts for one category, with one slot per interval in
 * parallel arrays. It is built either from a first BudgetItem, taking that item's account, income
 * flag and currency, or directly from an account. Callers then add to the arrays by interval
 * index, and an index outside 0 until numIntervals throws. The income flag sets the sign of
 * getDiff and the sort order.
 */
package com.zaltaria.pelnovia.model

class BudgetItemDetail : Comparable<BudgetItemDetail> {
    var category: Account? = null
    var isIncome: Boolean
    val itemCurrency: CurrencyType

    val budgetedAmounts: LongArray
    val actualAmounts: LongArray
    /**
     * Filled only through addRawAmount and kept apart from the budgeted and actual totals;
     * hasNoData does not look at it.
     */
    val _amounts: LongArray

    val _budgetItems: MutableList<BudgetItem> = mutableListOf<BudgetItem>()
    val budgetItems: List<BudgetItem>
        get() {
            return _budgetItems
        }

    constructor(numIntervals: Int, item: BudgetItem) {
        budgetedAmounts = LongArray(numIntervals)
        actualAmounts = LongArray(numIntervals)
        _amounts = LongArray(numIntervals)

        _budgetItems.add(item)
        // transferAccount may be null, which leaves category null; compareTo sorts such details
        // last.
        this.category = item.transferAccount
        this.isIncome = item.isIncome
        itemCurrency = item.currency
    }

    override fun toString(): String {
        return "budgetitem:cat=" + this.category + "; items:" + this._budgetItems
    }

    constructor(numIntervals: Int, category: Account) {
        budgetedAmounts = LongArray(numIntervals)
        actualAmounts = LongArray(numIntervals)
        _amounts = LongArray(numIntervals)

        this.category = category
        // The detail counts as income only for INCOME accounts; every other type is treated as
        // expense.
        isIncome = (category!!.accountType == Account.AccountType.INCOME)
        itemCurrency = category.getCurrencyType()
    }

    fun addBudgetItem(item: BudgetItem) {
        _budgetItems.add(item)
    }

    /**
     * Returns true when every budgeted and actual slot is zero, including when there are zero
     * intervals.
     */
    fun hasNoData(): Boolean {
        var i = 0
        val len = budgetedAmounts.size
        while (i < len) {
            if (budgetedAmounts[i] != 0L) {
                return false
            }
            if (actualAmounts[i] != 0L) {
                return false
            }
            i++
        }
        return true
    }

    fun addRawAmount(interval: Int, amt: Long) {
        _amounts[interval] += amt
    }

    fun getRawAmount(interval: Int): Long {
        return _amounts[interval]
    }

    /**
     * A positive result means a favourable outcome: income with actual 120 and budgeted 100 gives
     * 20, while an expense with budgeted 100 and actual 120 gives -20.
     */
    fun getDiff(interval: Int): Long {
        if (isIncome) {
            return this.getActual(interval) - this.getBudgeted(interval)
        } else {
            return this.getBudgeted(interval) - this.getActual(interval)
        }
    }

    fun getBudgeted(interval: Int): Long {
        return budgetedAmounts[interval]
    }

    fun addToBudgeted(interval: Int, budgeted: Long) {
        budgetedAmounts[interval] += budgeted
    }

    fun getActual(interval: Int): Long {
        return actualAmounts[interval]
    }

    fun addToActual(interval: Int, actual: Long) {
        actualAmounts[interval] += actual
    }

    /**
     * Orders non-income details before income ones, then details with a null category last, then
     * by account type code, then by full account name.
     */
    override fun compareTo(other: BudgetItemDetail): Int {
        if (this.isIncome && !other.isIncome) {
            return 1
        } else if (!this.isIncome && other.isIncome) {
            return -1
        }

        if (category == null) {
            return if (other.category == null) 0 else 1
        } else if (other.category == null) {
            return -1
        }

        val i = category!!.accountType.code() - other.category!!.accountType.code()
        if (i != 0) {
            return i
        }
        return category!!.fullAccountName.compareTo(other.category!!.fullAccountName)

    }
}
