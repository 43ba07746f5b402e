package com.zaltaria.pelnovia.model

/**
 * A filter that wraps another filter and only accepts accounts that are "active"
 */
internal class ExcludeInactiveFilter(val baseFilter: AcctFilter) : AcctFilter() {

    override fun matches(acct: Account?): Boolean {
        if (acct == null) {
            return false
        }
        // The base filter runs first; accounts whose parent is inactive are rejected as well.
        // Display text comes from the base filter.
        return baseFilter.matches(acct) && !acct.accountOrParentIsInactive
    }

    override fun format(acct: Account): String? {
        return baseFilter.format(acct)
    }
}
