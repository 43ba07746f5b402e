package com.zaltaria.pelnovia.model

/**
 * A simple filter that only matches the specified account type
 */
internal class AccountTypeFilter(val type: Account.AccountType?) : AcctFilter() {

    override fun matches(acct: Account?): Boolean {
        if (acct == null) {
            return false
        }
        return acct.accountType == type
    }

    /**
     * Unlike the other filters here, format returns the full account name, never null.
     */
    override fun format(acct: Account): String {
        return acct.fullAccountName
    }
}
