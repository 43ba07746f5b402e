package com.zaltaria.pelnovia.model

/**
 * A filter that only accepts the account with a specific UUID
 */
private class UuidAccountFilter(val accountUUID: String) : AcctFilter() {

    override fun matches(acct: Account?): Boolean {
        if (acct == null) {
            return false
        }
        // Exact string equality, so any difference in case or formatting of the UUID never
        // matches.
        return acct.getUUID() == accountUUID
    }

    override fun format(acct: Account): String? {
        return null
    }
}
