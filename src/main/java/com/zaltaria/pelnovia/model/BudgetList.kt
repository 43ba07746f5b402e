/*
 * Keeps the book's budgets without holding a list of its own: each query rescans the book's items
 * of type "bdgt", and adding or removing a budget syncs or deletes that item. Legacy budget data
 * kept in root-account parameters is turned into Budget items and then deleted. Registered
 * listeners hear of changes only when a caller invokes one of the notify methods, since adding or
 * removing a budget does not notify by itself.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils
import java.util.Collections

/**
 * The list of Budgets maintained in the AccountBook.
 */

class BudgetList(private val book: AccountBook) {

    /**
     * Listeners are called in the order they were added, and nothing stops duplicates, so a
     * listener added twice gets every event twice.
     */
    private val listeners = ArrayList<BudgetListener>()

    /**
     * Compares toString text, so order is by string: "Budget 10" sorts before "Budget 2".
     */
    private val comparator = Comparator<Budget>() { o1, o2 ->
        o1.toString().compareTo(o2.toString())
    }

    /**
     * One-shot migration: the legacy parameter is removed at the end, so a later call finds it
     * empty and returns at once.
     */
    fun loadFromLegacyStorage() {
        val infoStr = book.getRootAccount().getParameter(
            PARAM_BUDGET_INFO,
            null as String?
        )
        if (StringUtils.isEmpty(infoStr)) {
            return
        }
        val info = StreamTable()
        // A parse failure is only logged; the loop below still runs over whatever the table holds,
        // and the legacy parameter is removed anyway.
        try {
            info.readFrom(infoStr)
        } catch (e: Exception) {
            System.err.println("Error reading budget info: " + e + ":\n" + infoStr)
        }
        val oldBudgets = ArrayList<Budget>()
        for (key in info.keys) {
            // Only keys with the budget_ prefix whose value is a nested table become budgets, and
            // the key is handed to the Budget, so getBudgetWithKey can find it later.
            if (!key!!.startsWith("budget_")) {
                continue
            }
            val v = info.get(key)
            if (v is StreamTable) {
                // Each entry is built on its own, so one bad entry is logged and skipped without
                // stopping the rest.
                try {
                    oldBudgets.add(
                        Budget(
                            book,
                            key,
                            v
                        )
                    )
                } catch (e: Exception) {
                    System.err.println(
                        "Error loading budget: " + e
                    )
                }
            }
        }

        // Budgets are stored as book items only after every entry has been parsed.
        for (b in oldBudgets) {
            b.syncItem()
        }


        // The parameter is cleared both on the root account and in the book's local storage.
        book.getRootAccount().removeParameter(PARAM_BUDGET_INFO)
        val localStorage = book.localStorage
        (localStorage as HashMap<*, *>).remove(PARAM_BUDGET_INFO)
    }

    fun addListener(listener: BudgetListener?) {
        if (listener == null) {
            throw NullPointerException()
        }
        listeners.add(listener)
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays once.
     */
    fun removeListener(listener: BudgetListener?) {
        if (listener == null) {
            throw NullPointerException()
        }
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    private fun convertFromOldModel() {
        // Runs each legacy slot from 0 to 9 through loadOldBudgetInfo, then records version 1.
        for (budgetID in 0 until MAX_BUDGETS) {
            val budget = loadOldBudgetInfo(book.getRootAccount(), null, budgetID)
            if (budget != null) {
            }
        }
        book.getRootAccount().setPreference(PARAM_BUDGET_VERSION, 1)
    }

    /**
     * Loads the old budget info stored in the parameters of the sub-accounts of acct.
     */
    private fun loadOldBudgetInfo(acct: Account, budget: Budget?, budgetID: Int): Budget? {
        var budget = budget
        val modelVersion = book.getRootAccount().getIntParameter(PARAM_BUDGET_VERSION, 0)
        if (modelVersion == 0) {
            convertFromOldModel()
        }
        // Depth-first walk: each sub-account is checked, then its own sub-accounts, with the same
        // budget passed along so every account with a nonzero amount in this slot ends up in one
        // budget.
        val subAccountCount = acct.getSubAccountCount()
        for (i in 0 until subAccountCount) {
            val sAcct = acct.getSubAccount(i) ?: continue

            val amt = sAcct!!.getLongParameter(
                BUDGET_AMT_IDS[budgetID], 0
            )
            // A zero amount means the slot is unused for this account; no item is made, but its
            // children are still visited.
            if (amt != 0L) {
                val interval = sAcct.getParameter(
                    BUDGET_INTERVAL_IDS[budgetID], BUDGET_INTERVAL_MONTHLY
                )
                // legacy interval codes map to budget intervals: weekly 2, quarterly 8, yearly 10, monthly 6
                val newInterval: Int =
                    if (interval == BUDGET_INTERVAL_WEEKLY) BudgetItem.INTERVAL_WEEKLY else if (interval == BUDGET_INTERVAL_QUARTERLY) BudgetItem.INTERVAL_TRI_MONTHLY else if (interval == BUDGET_INTERVAL_YEARLY) BudgetItem.INTERVAL_ANNUALLY else BudgetItem.INTERVAL_MONTHLY
                // The budget is made on the first nonzero amount only, named from bdgt_name_<id>
                // on the root or by default "Budget " plus id+1, e.g. slot 0 gives "Budget 1".
                if (budget == null) {
                    budget = Budget(book)
                    addBudget(budget)
                    budget!!.name = acct.rootAccount
                        .getParameter("bdgt_name_$budgetID", "Budget " + (budgetID + 1))
                }
                val item = budget.createItem()
                item!!.account = null
                item.amount = amt
                item.interval = newInterval
                // Every migrated item starts on the root account's creation date.
                item.intervalStartDate = book.getRootAccount().creationDateInt
                item.transferAccount = sAcct

            }
            budget = loadOldBudgetInfo(sAcct, budget, budgetID)
        }
        return budget
    }

    fun notifyBudgetListModified() {
        val listenerList = listeners
        for (listener in listenerList) {
            listener.budgetListModified(this)
        }
    }

    /**
     * Each listener gets budgetAdded and then budgetListModified before the next listener hears
     * anything.
     */
    fun notifyBudgetAdded(budget: Budget) {
        val listenerList = listeners
        for (listener in listenerList) {
            listener.budgetAdded(budget)
            listener.budgetListModified(this)
        }
    }

    fun notifyBudgetRemoved(budget: Budget) {
        val listenerList = listeners
        for (listener in listenerList) {
            listener.budgetRemoved(budget)
            listener.budgetListModified(this)
        }
    }

    fun notifyBudgetModified(budget: Budget) { /*
     * this must be a clone since budgetModified
     * may induce budgetModified events
     * which will modify listeners while we are iterating
     */
        val listenerList: List<BudgetListener> = ArrayList(listeners)
        for (listener in listenerList) {
            listener.budgetModified(budget)
            listener.budgetListModified(this)
        }
    }

    /**
     * Built fresh on each call, so the result is a snapshot; changing it does not change the book.
     */
    fun getAllBudgets(): List<Budget> {
        val list = ArrayList<Budget>()
        for (item in book.getItemsWithType("bdgt")) {
            if (item is Budget) {
                list.add(item)
            }
        }
        Collections.sort(list, comparator)
        return list
    }

    fun getBudgetWithKey(key: String?): Budget? {
        if (key == null) {
            return null
        }
        for (item in book.getItemsWithType("bdgt")) {
            if (item is Budget) {
                val b = item
                val bkey = b.key
                // The stored key is checked before the UUID, and the first budget in book order
                // that matches either wins.
                if (bkey != null && bkey == key) {
                    return b
                }
                if (b.getUUID() == key) {
                    return b
                }
            }
        }
        return null
    }

    fun getBudgetWithID(budgetID: String?): Budget? {
        if (budgetID == null) {
            return null
        }
        // Null when the ID is unknown or belongs to an item that is not a Budget.
        val item = book.getItemForID(budgetID)
        return if (item == null || item !is Budget) {
            null
        } else item
    }

    /**
     * Returns the first budget whose range holds today; if none does, the last Budget seen is
     * returned, and null only when the book has no budgets.
     */
    fun findCurrentBudget(): Budget? {
        val today = DateUtil.getStrippedDateInt()
        var b: Budget? = null
        for (item in book.getItemsWithType("bdgt")) {
            if (item is Budget) {
                b = item
                if (b!!.containsDate(today)) {
                    return b
                }
            }
        }
        return b
    }

    /**
     * Only deletes the book item and always returns true; listeners are not told unless the caller
     * invokes notifyBudgetRemoved.
     */
    fun removeBudget(budget: Budget?): Boolean {
        if (budget == null) {
            throw NullPointerException("Cannot remove null budget")
        }
        budget.deleteItem()
        return true
    }



    /**
     * A null budget is ignored here, unlike removeBudget, which throws; no listener is notified.
     */
    @Synchronized
    fun addBudget(budget: Budget?) {
        if (budget == null) {
            return
        }
        budget.syncItem()
    }

    fun containsBudgetWithName(budgetName: String?): Boolean {
        for (item in book.getItemsWithType("bdgt")) {
            if (item is Budget) {
                val name = item.name
                // Case-insensitive; a budget with a null name never matches, and neither does a
                // null budgetName.
                if (name?.equals(budgetName, ignoreCase = true) == true) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val PARAM_BUDGET_INFO = "budget_info"
        private val PARAM_BUDGET_VERSION = "budget_version"
        /**
         * Entry i of each array is the legacy parameter name for slot i, so budgetID must be below
         * MAX_BUDGETS (10).
         */
        private val BUDGET_AMT_IDS = arrayOf(
            "budget_amt_0",
            "budget_amt_1",
            "budget_amt_2",
            "budget_amt_3",
            "budget_amt_4",
            "budget_amt_5",
            "budget_amt_6",
            "budget_amt_7",
            "budget_amt_8",
            "budget_amt_9"
        )
        private val BUDGET_INTERVAL_IDS = arrayOf(
            "budget_int_0",
            "budget_int_1",
            "budget_int_2",
            "budget_int_3",
            "budget_int_4",
            "budget_int_5",
            "budget_int_6",
            "budget_int_7",
            "budget_int_8",
            "budget_int_9"
        )
        private val BUDGET_CLASS_IDS = arrayOf(
            "budget_class_0",
            "budget_class_1",
            "budget_class_2",
            "budget_class_3",
            "budget_class_4",
            "budget_class_5",
            "budget_class_6",
            "budget_class_7",
            "budget_class_8",
            "budget_class_9"
        )
        private const val MAX_BUDGETS = 10
        /**
         * Legacy interval codes read from budget_int_N; a missing code defaults to "m", and any
         * unknown code is treated as monthly in loadOldBudgetInfo.
         */
        const val BUDGET_INTERVAL_MONTHLY = "m"
        const val BUDGET_INTERVAL_WEEKLY = "w"
        const val BUDGET_INTERVAL_QUARTERLY = "q"
        const val BUDGET_INTERVAL_YEARLY = "y"
        const val BUDGET_CLASS_MISC = "m"
        const val BUDGET_CLASS_DISCRETIONARY = "d"
        const val BUDGET_CLASS_REQUIRED = "r"
        const val BUDGET_CLASS_INCOME = "i"
    }
}
