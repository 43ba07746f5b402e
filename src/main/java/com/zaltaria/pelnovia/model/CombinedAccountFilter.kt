/*
 * Joins several AcctFilter instances into one filter whose matches combines their answers with AND
 * or OR, chosen at construction. Filters are appended through the chainable addFilter, and format
 * defers to the first filter added.
 */
package com.zaltaria.pelnovia.model

import java.util.ArrayList

class CombinedAccountFilter(combinationType: CombinationType) : AcctFilter() {
    enum class CombinationType {
        AND, OR
    }

    private val filters = ArrayList<AcctFilter>()
    private var type = CombinationType.AND

    init {
        type = combinationType
    }


    fun addFilter(filter: AcctFilter): CombinedAccountFilter {
        filters.add(filter)
        return this
    }

    /**
     * With no filters added, AND matches every account and OR matches none.
     */
    override fun matches(acct: Account?): Boolean {
        when (type) {
            CombinationType.AND -> {
                for (f in filters) {
                    if (!f.matches(acct))
                        return false
                }
                return true
            }

            CombinationType.OR -> {
                for (f in filters) {
                    if (f.matches(acct))
                        return true
                }
                return false
            }

            else -> {
                for (f in filters) {
                    if (!f.matches(acct))
                        return false
                }
                return true
            }
        }
    }

    override fun format(acct: Account): String? {
        // Only the first filter's format is used; an empty list falls back to the account's full
        // name.
        if (filters.size > 0)
            return filters[0].format(acct)
        else
            return acct.fullAccountName
    }
}
