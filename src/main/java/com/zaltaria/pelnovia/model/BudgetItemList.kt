package com.zaltaria.pelnovia.model

import java.util.Collections

class BudgetItemList
/**
 * Creates a list of budget items for the specified budget. On creation,
 * any budget items passed to this method will be appended to the list.
 *
 *
 * This constructor does NOT create a copy of the items. Instead it contains
 * a reference to all BudgetItems that are passed to it. For a version where
 * all budget items are copies, see `BudgetItemList#makeEditableList(Budget)`
 *
 * @param budget The parent Budget object. All budget items must be associated with a parent budget
 * @param itemList List of budget items to add to this object
 */
@JvmOverloads constructor(val budget: Budget,
                          itemList: List<BudgetItem> = budget.allItems) : Iterable<BudgetItem> {
    private val items = ArrayList<BudgetItem>()
    private val removedItems = ArrayList<BudgetItem>()

    init {
        items.addAll(itemList)
        this.sortItems()
    }

    // Pending removals are dropped, and unlike the constructor the reloaded list is not sorted.
    fun reload() {
        removedItems.clear()
        items.clear()
        items.addAll(budget.allItems)
    }

    /**
     * Returns a copy of this object, containing copies of all of the budget's items
     * and a copy of the budget.
     *
     * The copy of items will be "in editing mode", which means changes made to the items
     * will not take effect until committed in a future change.
     * This copied object can be used in a budget editor to avoid unintended consequences from
     * occurring, and only make changes visible when the user chooses to apply them.
     *
     * @return Copy of `this` in editing mode
     */
    fun makeEditingCopy(): BudgetItemList {
        val editingItems = ArrayList<BudgetItem>()
        for (item in budget.allItems) {
            val editItem = item.duplicate() as BudgetItem
            editItem.setEditingMode()
            editingItems.add(editItem)
        }
        val editingBudget = budget.duplicate() as Budget
        editingBudget.setEditingMode()

        // The constructor sorts the copied items, and the removed items carried over are the
        // originals, not copies.
        val editingList = BudgetItemList(editingBudget, editingItems)
        // Pending removals are kept so that saving the copy still deletes them.
        editingList.removedItems.addAll(this.removedItems)
        return editingList
    }

    /**
     * Saves the dirty items, deletes the removed items and saves the budget.
     * The internal budget items must be "edited" copies, created using `BudgetItemList#makeEditableList(Budget)` or
     * `BudgetItemList#makeEditingCopy()`.
     */
    fun saveEdits() {
        // Only dirty items are synced; unchanged edited copies are left alone.
        for (item in items) {
            if (item.isDirty) {
                item.syncItem()
            }
        }

        for (item in removedItems) {
            // Editing mode is cleared before deletion so that the delete is applied at once
            // instead of deferred.
            item.clearEditingMode()
            item.deleteItem()
        }

        // The budget is synced last, after its items have been written and deleted.
        this.budget.syncItem()
    }

    @Synchronized
    fun sortItems() {
        Collections.sort(this.items)
    }

    val itemCount: Int
        get() = items.size

    fun getItem(i: Int): BudgetItem {
        return items[i]
    }

    fun toArray(): Array<BudgetItem> {
        return items.toTypedArray()
    }

    /**
     * Removes the specified budget item. Any item removed will be tracked internally
     * in another list reflecting item that were removed but not yet committed. These
     * budget items will not be deleted until the `BudgetItemList#saveEdits()` method
     * is called.
     * @param item BudgetItem to remove from the list
     * @return true if the budget item was contained in the list
     */
    fun removeItem(item: BudgetItem?): Boolean {
        // A null item is rejected with an exception rather than returning false.
        if (item == null) throw NullPointerException("Cannot remove null budget item")
        // Removal is only tracked when the item was in the list, so an item is never queued twice
        // through here.
        val removedSuccess = items.remove(item)
        if (removedSuccess) {
            removedItems.add(item)
            return true
        }
        return false
    }

    fun indexOf(item: BudgetItem): Int {
        return items.indexOf(item)
    }

    override fun iterator(): Iterator<BudgetItem> {
        return items.iterator()
    }

    /**
     * Retrieves the first budget item found for the specified account
     * overlapping the specified budget period.
     */
    fun getBudgetItemForCategory(account: Account?, budgetPeriod: BudgetPeriod): BudgetItem? {
        for (item in items) {
            val itemAccount = item.transferAccount
            // The first match wins, so the result depends on the current sort order of the list.
            if (itemAccount != null && itemAccount == account) {
                if (budgetPeriod.overlap(item)) return item
            }
        }
        return null
    }

    fun getBudgetItemsForAccountAndInterval(account: Account?, interval: Int): List<BudgetItem> {
        val budgetItems = ArrayList<BudgetItem>()
        for (item in items) {
            // Unlike the range search, a null account here matches items whose transfer account is
            // null.
            if (item.transferAccount == account ||
                    item.transferAccount?.equals(account) == true) {
                if (item.interval == interval) {
                    budgetItems.add(item)
                }
            }
        }
        return budgetItems
    }

    /**
     * Returns a list of all budget items for the specified account that overlap
     * the specified Date Range at all.
     *
     * If the list is not null, all BudgetItems will be added to the specified list, otherwise a
     * new list will be created and returned.
     *
     * @param account Account to match BudgetItems by
     * @param dateRange the DateRange that overlapping BudgetItems must match
     * @param budgetItems List to store all BudgetItems matching (otherwise create a new one)
     * @return List containing all BudgetItems for the specified account and overlaps with the specified DateRange
     */
    fun getBudgetItemsForAccountInRange(account: Account?, dateRange: DateRange, budgetItems: ArrayList<BudgetItem>?): ArrayList<BudgetItem> {
        // A supplied list is cleared first, so its earlier contents never appear in the result.
        val budgetItems: ArrayList<BudgetItem> = if (budgetItems == null) ArrayList() else {
            budgetItems.clear()
            budgetItems
        }

        val len = itemCount
        for (i in 0 until len) {
            val item = getItem(i)
            val otherAcct = item.transferAccount
            // Items with no transfer account never match, even when the account passed in is null.
            if (otherAcct == null || !otherAcct.equals(account)) continue
            if (dateRange.overlap(item.dateRange)) {
                budgetItems.add(item)
            }
        }
        return budgetItems
    }

    /**
     * Returns the total amount the user has budgeted for the specified account in
     * the specified budget period.
     */
    fun getBudgetedAmount(account: Account?, budgetPeriod: BudgetPeriod): Long {
        if (account == null) {
            throw IllegalArgumentException("Account can't be null.")
        }
        var amount: Long = 0
        val budgetItems = getBudgetItemsForAccountInRange(account, budgetPeriod.dateRange, null)
        for (item in budgetItems) {
            amount += item.getAmountRelativeToPeriod(budgetPeriod, account.getCurrencyType())
        }
        return amount
    }

    /**
     * Returns the total amount of transactions for the specified account in the
     * specified budget period.
     */
    fun getActualAmount(account: Account, budgetPeriod: BudgetPeriod): Long {
        val dateRange = budgetPeriod.dateRange
        val book = account.book
        val transactions = book.transactionSet
        val txnInRange = transactions.getTransactions(TxnUtil.getSearch(account, dateRange))
        var amount: Long = 0
        if (txnInRange.size > 0) {
            val i = txnInRange.iterator()
            while (i.hasNext()) {
                // Each element is cast to AbstractTxn, so a search result holding anything else
                // throws a ClassCastException.
                val abstractTxn = i.next() as AbstractTxn
                amount += abstractTxn.value
                // The Date built from the transaction date is never read, so these two lines do
                // not affect the total.
                val d = java.util.Date()
                d.time = abstractTxn.dateInt.toLong()
            }
        }
        // income accounts are the opposite of the other account types
        return if (account.accountType == Account.AccountType.INCOME) amount * -1 else amount
    }

    /**
     * Returns the total amount of all transactions for all accounts of the
     * specified Account Type in the specified budget period.
     * All amounts are converted to the specified currency type
     */
    fun getActualAmountForAllCategoriesInPeriod(budgetPeriod: BudgetPeriod, resultCurrency: CurrencyType,
                                                accountType: Account.AccountType): Long {
        // get the accounts
        val accounts = AccountUtil.allMatchesForSearch(budget.book, accountType.filter())
        // sum the values
        var amount: Long = 0
        for (account in accounts) {
            // Each account's total is converted at the rate on the period's start date, so rates
            // later in the period are not used.
            amount += CurrencyUtil.convertValue(getActualAmount(account, budgetPeriod), account.getCurrencyType(), resultCurrency, budgetPeriod.startDate)
        }
        return amount
    }

    /**
     * Returns the total amount of all budget items for the specified account type
     * in the specified budget period, in the book's base currency.
     * Budget items are matched by their isIncome() flag: INCOME selects income items,
     * any other account type selects the non-income items.
     */
    fun getBudgetedAmountForAllCategoriesInPeriod(budgetPeriod: BudgetPeriod,
                                                  accountType: Account.AccountType): Long {
        val itemCount = this.itemCount
        // Returns early without touching the book or currencies when the list is empty.
        if (itemCount == 0) {
            return 0
        }

        var amount: Long = 0
        val budget = this.budget
        val book = budget.book
        val baseCurrency = book.currencies.baseType
        val getIncome = accountType == Account.AccountType.INCOME
        for (item in items) {
            if (budgetPeriod.overlap(item)) {
                if (item.isIncome == getIncome) {
                    amount += item.getAmountRelativeToPeriod(budgetPeriod, baseCurrency)
                }
            }
        }
        return amount
    }

    /**
     * Sets the budgeted amount for the specified account and budget period to the specified amount.
     * If there exists a budget item for this account overlapping the period, the value is modified
     * (or the item is removed if the amount is zero) and any further overlapping items are removed,
     * otherwise a new budget item is created.
     */
    fun setBudgetedAmount(account: Account?, amount: Long, budgetPeriod: BudgetPeriod) {
        if (account == null ) throw IllegalArgumentException("Neither budget nor account can be null.")
        // Passing null makes the search allocate a fresh list instead of clearing a caller's list.
        val budgetItems = getBudgetItemsForAccountInRange(account, budgetPeriod.dateRange, null)
        var item: BudgetItem? = null
        val itemsToRemove = ArrayList<BudgetItem>()
        // Only the first overlapping item in sort order is kept; every later overlapping item for
        // the account is collected for deletion.
        for (budgetItem in budgetItems) {
            if (item == null) {
                item = budgetItem
            } else {
                itemsToRemove.add(budgetItem)
            }
        }
        if (item != null) {
            // A zero amount deletes the kept item as well, so after this call no item for the
            // account overlaps the period.
            if (amount == 0L) {
                // The item is also added to removedItems, yet deleted at once rather than on
                // saveEdits.
                removeItem(item)
                item.deleteItem()
            } else {
                item.amount = amount
                item.setBudgetPeriod(budgetPeriod)
                item.syncItem()
            }
            if (itemsToRemove.size > 0) {
                for (budgetItem in itemsToRemove) {
                    removeItem(budgetItem)
                    budgetItem.deleteItem()
                }
            }

        } else if (amount != 0L) {
            item = budget.createItem()
            item.transferAccount = account
            item.amount = amount
            item.setBudgetPeriod(budgetPeriod)
            // Added before syncing and then re-sorted, so the list stays in the order the
            // constructor established.
            items.add(item)
            item.syncItem()
            this.sortItems()
        }
    }

    /**
     * Creates a new BudgetItem with the same parent budget as this list. This method
     * will add the newly created BudgetItem to the end of the current list. It is
     * up to the user to fill in any of the relevant properties such as category, frequency, etc.
     */
    fun createItem(): BudgetItem {
        val budget = this.budget
        val newItem = budget.createItem()
        // The new item is appended without re-sorting, so the list may be out of order until
        // sortItems is called.
        items.add(newItem)
        return newItem
    }

    companion object {

        /**
         * Returns an editing copy of the list of all budget items of the specified budget.
         * See `BudgetItemList#makeEditingCopy()`.
         */
        @JvmStatic
        fun makeEditableList(budget: Budget): BudgetItemList {
            val origList = BudgetItemList(budget)
            return origList.makeEditingCopy()
        }
    }


}
