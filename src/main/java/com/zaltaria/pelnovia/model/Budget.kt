/*
 * Models a budget stored as a syncable item whose settings live in its info parameters, and
 * computes per-interval budget-versus-actual reports for it. Budget items are not held in a field;
 * allItems finds them by scanning the book for "bdgtitem" items that point at this budget, so each
 * call reflects the book's current state. The static calculate pipeline first groups items by
 * transfer account into BudgetItemDetail rows and can add unbudgeted categories. It then tallies
 * transactions into raw amounts, prorates budgets and fills a CalculationResults for each
 * interval. The period type is cached in corePeriodType and must be refreshed through
 * itemWasUpdated or setPeriodType whenever info changes.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StreamTable
import java.util.Collections

class Budget : PelnoviaSyncableItem {

    /**
     * Set to true by setModified; nothing in this class sets it back to false.
     */
    var isModified = false
        private set

    /**
     * Notified in registration order by fireBudgetModified; the same listener can be added more
     * than once and is then called once per registration.
     */
    private val listeners = mutableListOf<BudgetListener>()
    private val syncItemType = SYNCABLE_TYPE_VALUE
    var budgetList: BudgetList? = null
        private set

    /**
     * Lazy cache of the period type read from info; null means it is re-read on the next
     * periodType access.
     */
    private var corePeriodType: PeriodType? = null

    val periodType: PeriodType
        get() {
            // Falls back to order 2 when info has no "periodType" entry, which is the case
            // whenever isNewStyle is false; the result stays cached until itemWasUpdated or
            // setPeriodType replaces it.
            return corePeriodType ?: PeriodType.Companion.fromOrder(info.getInt("periodType", 2)).also {
                corePeriodType = it
            }
        }


    constructor(book: AccountBook) : super(book) {
    }

    /**
     * Builds a budget from a stored table. Each entry whose key starts with "item_" and holds a
     * nested StreamTable becomes a BudgetItem tied to this budget. All "item_" keys are stripped
     * so that only the budget's own settings become its parameters. infoTable must not be null,
     * since it is dereferenced with !! after the loop.
     */
    constructor(book: AccountBook, key: String?, infoTable: StreamTable?) : super(book) {

        setEditingMode()

        val items = mutableListOf<BudgetItem>()
        if (infoTable != null) {
            // Keys are collected and removed after the loop, because removing them while iterating
            // infoTable.keys would change the collection being walked.
            val itemsToRemove = mutableListOf<String>()
            // This loop variable shadows the key parameter only inside the loop; the setParameter
            // call below still uses the constructor's key.
            for (key in infoTable.keys) {
                if (key.startsWith("item_")) {
                    itemsToRemove.add(key)
                    val mapObj = infoTable[key]
                    if (mapObj is StreamTable) {
                        val record = SyncRecord.createFrom(mapObj)
                        val item = BudgetItem(book)
                        item.itemWasUpdated(record)
                        item.setEditingMode()
                        item.budget = this
                        items.add(item)
                    }
                }
            }
            for (key in itemsToRemove) {
                infoTable.remove(key)
            }
        }

        // Runs after the "item_" entries are removed, so item data is not copied into the budget's
        // own parameters.
        addParameters(SyncRecord.createFrom(infoTable!!))
        setParameter("bdgt_key", key)

        // The budget is synced before its items, so each item is synced only after the budget it
        // refers to.
        this.syncItem()

        for (item in items) {
            item.syncItem()
        }
    }

    @Synchronized
    override fun itemWasUpdated() {
        // Re-reads the cached period type from info after an update, with the same default order 2
        // as the periodType getter.
        corePeriodType = PeriodType.Companion.fromOrder(info.getInt("periodType", 2))
    }

    /**
     * Copies only the name and the stored periodType parameter, then copies every item found by
     * allItems onto the new budget. The new budget is synced first, so the item copies are synced
     * after it.
     */
    fun duplicateAsNew(newBudgetName: String?): Budget {
        val newBudget = Budget(book)
        newBudget.name = newBudgetName
        newBudget.setParameter("periodType", getParameter("periodType"))
        newBudget.syncItem()
        for (item in allItems) {
            item.duplicateAsNew(newBudget).syncItem()
        }
        return newBudget
    }

    fun setModified() {
        isModified = true
        fireBudgetModified()
    }

    fun addBudgetListener(listener: BudgetListener) {
        listeners.add(listener)
    }

    fun removeBudgetListener(listener: BudgetListener) {
        listeners.remove(listener)
    }

    /**
     * Iterates the listener list directly, so a listener must not add or remove listeners from
     * inside budgetModified.
     */
    fun fireBudgetModified() {
        for (listener in listeners) {
            listener.budgetModified(this)
        }
    }

    /**
     * Replaces this budget's info with a copy of another budget's entries; null is rejected and
     * passing this budget itself does nothing. The source's itemWillSync runs before its info is
     * read, and itemWasUpdated runs after the copy so the cached period type matches the new info.
     */
    fun setBudgetInfo(budget: Budget?) {
        if (budget == null) {
            throw NullPointerException()
        }
        if (budget === this) {
            return
        }
        budget.itemWillSync()
        info.clear()
        info.putAll(budget.info)
        itemWasUpdated()
        this.syncItem()
    }

    /**
     * Builds a new list on every access by scanning all "bdgtitem" items in the book and keeping
     * those whose hasBudget matches this budget's UUID. Cost grows with the number of budget items
     * in the book, and changes to the returned list do not affect the book.
     */
    val allItems: MutableList<BudgetItem>
        get() {
            val items = mutableListOf<BudgetItem>()
            val myID = this.getUUID()
            for (item in book.getItemsWithType("bdgtitem")) {
                if (item is BudgetItem) {
                    if (item.hasBudget(myID)) {
                        items.add(item)
                    }
                }
            }
            return items
        }

    /**
     * Refuses while in editing mode, then deletes the items before the budget itself. Deletion
     * stops at the first item that fails, and items deleted before it stay deleted; the budget is
     * removed only if every item was.
     */
    override fun deleteItem(): Boolean {
        if (this.isInEditingMode) {
            return false
        }
        val doomsday: MutableList<BudgetItem> = allItems
        for (item in doomsday) {
            if (!item.deleteItem()) {
                System.err.println("unable to delete budget item: $item")
                return false
            }
        }
        if (!super.deleteItem()) {
            System.err.println("unable to delete budget: $this")
            return false
        }
        return true
    }

    /**
     * True as soon as any item of this budget contains the date; false for a budget with no items.
     */
    fun containsDate(dateInt: Int): Boolean {
        for (item in allItems) {
            if (item.containsDate(dateInt)) {
                return true
            }
        }
        return false
    }

    var key: String?
        get() {
            // Falls back to the UUID when no "bdgt_key" was stored.
            val key = getParameter("bdgt_key", null)
            return key ?: this.getUUID()
        }
        set(newKey) {
            setParameter("bdgt_key", newKey)
        }

    var name: String?
        get() {
            return getParameter("name", "")
        }
        set(newName) {
            // Null names are rejected with an exception instead of being stored.
            if (newName == null) {
                throw NullPointerException()
            }
            setParameter("name", newName)
        }

    val itemList: BudgetItemList
        get() = BudgetItemList(this)

    @Synchronized
    fun createItem(): BudgetItem {
        val item = BudgetItem(book)
        item.setEditingMode()
        item.budget = this
        return item
    }

    override fun toString(): String {
        val name = name
        // Throws if the name parameter is null.
        return name!!
    }

    /**
     * Holds per-interval totals for a calculation, one slot per date range in each array, plus the
     * report rows. Every interval argument must lie in 0 until intervalCount, otherwise the array
     * access throws.
     */
    class CalculationResults(intervalCount: Int) {
        val budgetedExpensesList = LongArray(intervalCount)
        val budgetedIncomeList = LongArray(intervalCount)
        val actualExpensesList = LongArray(intervalCount)
        val actualIncomeList = LongArray(intervalCount)

        private val items = mutableListOf<BudgetItemDetail>()

        fun addToActualIncome(interval: Int, actual: Long) {
            actualIncomeList[interval] += actual
        }

        fun getActualIncome(interval: Int): Long {
            return actualIncomeList[interval]
        }

        fun addToBudgetedIncome(interval: Int, budgeted: Long) {
            budgetedIncomeList[interval] += budgeted
        }

        fun getBudgetedIncome(interval: Int): Long {
            return budgetedIncomeList[interval]
        }

        fun addToActualExpense(interval: Int, actual: Long) {
            actualExpensesList[interval] += actual
        }

        fun getActualExpenses(interval: Int): Long {
            return actualExpensesList[interval]
        }

        fun addToBudgetedExpense(interval: Int, budgeted: Long) {
            budgetedExpensesList[interval] += budgeted
        }

        fun getBudgetedExpenses(interval: Int): Long {
            return budgetedExpensesList[interval]
        }

        /**
         * Largest of the four totals in the interval. For example, actual income 500, budgeted
         * income 400, actual expenses 300 and budgeted expenses 700 give 700.
         */
        fun getMaxValue(interval: Int): Long {
            val maxInc = Math.max(actualIncomeList[interval], budgetedIncomeList[interval])
            val maxExp = Math.max(actualExpensesList[interval], budgetedExpensesList[interval])
            return Math.max(maxInc, maxExp)
        }

        fun resetItems() {
            items.clear()
        }

        /**
         * Rows equal to one already held are skipped, so each row appears once.
         */
        fun addItem(item: BudgetItemDetail) {
            if (items.contains(item)) {
                return
            }
            items.add(item)
        }

        fun sortItems() {
            Collections.sort(items)
        }

        /**
         * Exposes the internal list itself, so it reflects later resetItems, addItem and sortItems
         * calls.
         */
        val itemList: List<BudgetItemDetail>
            get() = items
    }

    @Synchronized
    fun calculate(intervals: Array<DateRange>, showAllCategories: Boolean,
                  showZeroes: Boolean): CalculationResults {
        // Each range is passed as a duplicate, so the static calculation gets its own DateRange
        // objects rather than the caller's. This overload uses the default rollup of true.
        return calculate(
            Array(intervals.size) { intervals[it].duplicate() },
            book, allItems, showAllCategories, showZeroes
        )
    }

    @Synchronized
    fun calculate(intervals: Array<DateRange>, showAllCategories: Boolean,
                  showZeroes: Boolean, rollupUnbudgetedCats: Boolean): CalculationResults {
        return calculate(
            Array(intervals.size) { intervals[it].duplicate() },
            book, allItems,
            showAllCategories, showZeroes, rollupUnbudgetedCats
        )
    }

    @Synchronized
    fun calculate(startDate: Int, endDate: Int, showAllCategories: Boolean,
                  showZeroes: Boolean): CalculationResults {
        // Covers a single range from startDate to endDate, giving results with one interval at
        // index 0.
        return calculate(Array(1) { DateRange(startDate, endDate) }, book, allItems, showAllCategories, showZeroes)
    }

    val isNewStyle: Boolean
        get() = info.containsKey("periodType")

    /**
     * Passing null removes the stored value and clears the cache, so the next periodType read
     * returns the default again.
     */
    fun setPeriodType(periodType: PeriodType?) {
        if (periodType == null) {
            this.corePeriodType = null
            this.removeParameter("periodType")
        } else {
            this.corePeriodType = periodType
            setParameter("periodType", periodType.order)
        }
    }

    override fun getSyncItemType(): String {
        return syncItemType
    }

    companion object {
        const val SYNCABLE_TYPE_VALUE = "bdgt"

        @JvmStatic
        @JvmOverloads
        fun calculate(dateRanges: Array<DateRange>,
                      book: AccountBook,
                      items: MutableList<BudgetItem>,
                      showAllCategories: Boolean,
                      showZeroes: Boolean,
                      rollupUnbudgetedCats: Boolean = true): CalculationResults {

            // Sorts the caller's list in place, so the caller's item order changes too.
            Collections.sort(items)

            // stores the per-interval totals, including unbudgeted categories
            val result = CalculationResults(dateRanges.size)
            val baseCurr = book.currencies.baseType
            val catItems = ArrayList<BudgetItemDetail>(items.size)

            val budgetedCategories = HashSet<Account?>()
            // Items sharing a transfer account are merged into one row. Items with no transfer
            // account each get a row of their own, because findExistingReportItem returns null for
            // them.
            for (item in items) {

                // check if we already have budget for that category, if so, add to existing
                var reportItem = findExistingReportItem(item, catItems)
                if (reportItem == null) {
                    reportItem = BudgetItemDetail(dateRanges.size, item)
                    catItems.add(reportItem)
                }
                else {
                    reportItem.addBudgetItem(item)
                }
                // note which categories have budgets attached
                val cat = item.transferAccount
                if (cat != null) {
                    budgetedCategories.add(cat)
                }
            }

            if (showAllCategories) {
                // add any unbudgeted categories to the list
                addUnbudgetedCategories(dateRanges.size, book, catItems, budgetedCategories)
            }

            // Collect raw values for actual transactions, by interval. If budgets, tally for the budgets.
            getRawActualAmounts(dateRanges, book, catItems, rollupUnbudgetedCats)

            // Compute budget values for each interval based on the raw actuals and budgets
            for (intervalIndex in dateRanges.indices) {
                val interval = dateRanges[intervalIndex]

                computeBudgetForDateRange(
                    catItems, interval, intervalIndex,
                    baseCurr, result, rollupUnbudgetedCats
                )
            }

            // filter out any zero items if requested
            result.resetItems()
            // Rows with no data are left out only when showZeroes is false. The kept rows are then
            // sorted inside the result, apart from the order of catItems.
            for (reportItem in catItems) {
                if (!showZeroes) {
                    if (reportItem.hasNoData()) {
                        continue
                    }
                }
                result.addItem(reportItem)
            }
            result.sortItems()

            return result
        }

        /**
         * Same as the four-argument form with rollupUnbudgetedCats set to true.
         */
        private fun getRawActualAmounts(dateRanges: Array<DateRange>, book: AccountBook, catItems: MutableList<BudgetItemDetail>) {
            getRawActualAmounts(dateRanges, book, catItems, true)
        }

        /**
         * Populates the raw amounts of the items in catItems from the
         * transactions that fall within the given date ranges.
         */
        private fun getRawActualAmounts(dateRanges: Array<DateRange>, book: AccountBook, catItems: MutableList<BudgetItemDetail>, rollupUnbudgetedCats: Boolean) {
            // The transaction set is locked for the whole pass, so any other code synchronized on
            // it waits until every transaction has been tallied.
            val tset = book.transactionSet
            synchronized(tset) {
                for (txn in tset.iterableTxns()) {
                    val txnDate = txn.dateInt
                    // Transactions outside every range are skipped; when ranges overlap, the
                    // highest matching index wins.
                    val intervalIdx = getIntervalIdx(dateRanges, txnDate)
                    if (intervalIdx < 0) {
                        continue
                    }

                    var foundItem = false
                    var txnAmt: Long
                    var tmpAmt = 0L
                    // Rows are visited from last to first, and txnAmt is reset to the full
                    // transaction value for each row. foundItem carries over between rows and ends
                    // the walk once any row's budget item has taken the transaction.
                    for (i in catItems.indices.reversed()) {
                        txnAmt = txn.value
                        val reportItem = catItems[i]

                        //
                        // look for the amounts
                        //
                        if (!reportItem.budgetItems.isEmpty()) {
                            var foundBudgetItem = false

                            // stop at the first budget item that this txn has an impact on
                            val budgetItems = reportItem.budgetItems
                            // Each budget item's impact is added even when it is zero, which
                            // leaves the raw amount unchanged. The loop stops at the first
                            // non-zero impact, so a transaction counts toward at most one budget
                            // item of the row.
                            for (bi in budgetItems) {
                                tmpAmt = bi.getBudgetImpact(txn)
                                reportItem.addRawAmount(intervalIdx, tmpAmt)
                                if (tmpAmt == 0L) {
                                    continue
                                }
                                foundItem = true
                                foundBudgetItem = true
                                break
                            }
                            if (foundBudgetItem) {
                                // the remainder is the part of the txn amount
                                // that the budget item did not account for
                                txnAmt -= tmpAmt
                            }
                        }
                        val budgetCategory: Account? = reportItem.category

                        //
                        // next, consider if this item represents the category of the txn
                        // and if it is, add the remainder of the txn to its raw amount
                        // which means it will show up as additional "actual" dollars
                        // compared to what was budgeted for that category
                        //
                        if (txnAmt != 0L && budgetCategory != null && budgetCategory == txn.account) {
                            // For example, a transaction of 100 whose budget item takes 60 leaves
                            // 40. That 40 is added here when the row's category is the
                            // transaction's account, so the row's raw amount grows by 100 in
                            // total.
                            reportItem.addRawAmount(intervalIdx, txnAmt)
                            if (!rollupUnbudgetedCats) {
                                // if adding the category as a whole
                                // then do not make multiple budget items
                                // so that it shows up in only one entry
                                break
                            }
                        }
                        if (foundItem) {
                            // a budget item has already taken this txn
                            break
                        }
                    }
                }
            }
        }

        /**
         * Fills each row's budgeted and actual values for one interval and adds them to that
         * interval's totals in result. It must run once per interval, since row values are added
         * to, not replaced.
         */
        private fun computeBudgetForDateRange(
            catItems: List<BudgetItemDetail>,
            interval: DateRange,
            intervalIndex: Int,
            baseCurr: CurrencyType,
            result: CalculationResults,
            rollupUnbudgetedCats: Boolean = true) {
            var curr: CurrencyType?
            var proration: Double
            var currAmt: Long
            var budgeted: Long
            var actual: Long
            var addToTotals: Boolean
            for (item in catItems) {
                curr = item.itemCurrency

                actual = 0
                budgeted = 0
                addToTotals = false

                // Rows with budget items always count toward the totals; their currency defaults
                // to the base currency when the row has none.
                if (!item.budgetItems.isEmpty()) {
                    if (curr == null) {
                        curr = baseCurr
                    }

                    for (bitm in item.budgetItems) {
                        // Budgeted amounts use the absolute value of each item's amount times its
                        // proration, rounded, so the sign of the stored amount does not matter.
                        // For example, amount -1200 with proration 0.5 adds 600.
                        proration = bitm.getIntervalProration(interval.startDateInt, interval.endDateInt).toDouble()

                        currAmt = bitm.amount
                        CurrencyUtil.convertValue(bitm.amount, curr, baseCurr)
                        budgeted += Math.round(proration * Math.abs(currAmt))
                    }

                    // Actual is the raw amount that getRawActualAmounts tallied for this interval.
                    actual = item.getRawAmount(intervalIndex)
                    addToTotals = true
                }
                else {
                    // this item is an unbudgeted catgegory
                    // in case we are not do not want multiple budget items per category
                    // let's not include any subcats which have their own budgets in our unbudgeted total
                    addToTotals = !rollupUnbudgetedCats || isNotAlreadyCounted(catItems, item)
                    actual = item.getRawAmount(intervalIndex)
                    budgeted = 0
                }

                // add to the summary totals for this interval
                if (addToTotals) {
                    if (item.isIncome) {
                        // Income rows flip the sign of the raw amount, and the row itself also
                        // keeps the flipped value. For example, a raw -250 adds 250 to actual
                        // income.
                        actual = -actual // sign flip
                        result.addToActualIncome(intervalIndex, CurrencyUtil.convertValue(actual, curr, baseCurr))
                        result.addToBudgetedIncome(intervalIndex, CurrencyUtil.convertValue(budgeted, curr, baseCurr))
                    }
                    else {
                        // Totals are converted from the row currency to the base currency, while
                        // the row values set below keep the row currency.
                        result.addToActualExpense(intervalIndex, CurrencyUtil.convertValue(actual, curr, baseCurr))
                        result.addToBudgetedExpense(intervalIndex, CurrencyUtil.convertValue(budgeted, curr, baseCurr))
                    }
                }

                // add to the item values for this interval
                item.addToBudgeted(intervalIndex, budgeted)
                item.addToActual(intervalIndex, actual)
            }
        }

        /**
         * Returns false if any budget item of another row has a transfer account that isAncestorOf
         * reports as an ancestor of this row's category. Otherwise it returns true, including when
         * no other row has budget items.
         */
        private fun isNotAlreadyCounted(catItems: List<BudgetItemDetail>, unbudgetedItem: BudgetItemDetail): Boolean {
            val unbudgetedAcct = unbudgetedItem.category
            for (otherItem in catItems) {
                if (otherItem == unbudgetedItem) {
                    continue
                }
                val otherItems = otherItem.budgetItems
                for (item in otherItems) {
                    val transferAccount = item.transferAccount ?: continue
                    // if unbudgeted cat is a child of any of the budgeted transferAccts.  Do not add unbudgetted
                    if (transferAccount.isAncestorOf(unbudgetedAcct)) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Add unbudgeted categories to the list of budget items.
         */
        private fun addUnbudgetedCategories(numIntervals: Int,
                                            book: AccountBook,
                                            catItems: MutableList<BudgetItemDetail>,
                                            budgetedCategories: MutableSet<Account?>) {
            // Every category returned by the search that has no budget attached gets a new empty
            // row.
            val categories: List<Account> = AccountUtil.allMatchesForSearch(book, AcctFilter.CATEGORY_FILTER)
            for (cat in categories) {
                if (budgetedCategories.contains(cat)) {
                    continue // category has budget attached, skip
                }

                val catItem = BudgetItemDetail(numIntervals, cat)
                // re-compute where to insert the thing in the array so the result is sorted
                val acctName = cat.fullAccountName

                // Finds the first row whose account type code sorts after the new category's, or
                // whose type code is the same and whose full name is larger; rows without a
                // category are passed over. With no such row the new row is appended, so a list
                // already in this order stays in it. For example, a new category named "Food" goes
                // before a row of the same type named "Rent".
                var insertionIdx = -1
                for (idx in catItems.indices) {
                    val ri = catItems.get(idx)

                    val ria = ri.category
                    if (ria == null) {
                        continue
                    }

                    // have any and all budgeted categories show up first
                    val c = cat.accountType.compareCodeTo(ria.accountType)
                    if (c > 0)
                        continue
                    if (c < 0) {
                        insertionIdx = idx
                        break
                    }
                    // sort unbudgeted categories by their full path
                    val riaName = ria.fullAccountName
                    val i = acctName.compareTo(riaName)
                    if (i < 0) {
                        insertionIdx = idx
                        break
                    }
                }
                if (insertionIdx < 0)
                    insertionIdx = catItems.size
                catItems.add(insertionIdx, catItem)
            }
        }

        @JvmStatic
        fun getIntervalIdx(intervals: Array<DateRange>, date: Int): Int {
            // Searches from the last range backward, so with overlapping ranges the highest index
            // containing the date is returned; -1 means no range contains it.
            for (i in intervals.indices.reversed()) {
                if (intervals[i].contains(date)) {
                    return i
                }
            }
            return -1
        }

        /**
         * Matches a row whose category equals the item's transfer account; items without a
         * transfer account never match.
         */
        private fun findExistingReportItem(item: BudgetItem, catItems: MutableList<BudgetItemDetail>): BudgetItemDetail? {
            val transferAccount: Account = item.transferAccount ?: return null
            for (reportItem in catItems) {
                if (transferAccount == reportItem.category) {
                    // return this item
                    return reportItem
                }
            }
            return null
        }
    }
}
