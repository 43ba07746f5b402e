package com.zaltaria.pelnovia.model

/**
 * A listener used by UIs that are interested in budget changes.
 */
interface BudgetListener {
    /**
     * Indicates that the entire list has been modified
     *
     */
    fun budgetListModified(budgetList: BudgetList)

    /**
     * Indicates that a budget has been added.
     */
    fun budgetAdded(budget: Budget)

    /**
     * Indicates that a budget has been removed.
     */
    fun budgetRemoved(budget: Budget)

    /**
     * Indicates that a budget has been modified.
     */
    fun budgetModified(budget: Budget)
}
