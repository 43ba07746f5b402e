package com.zaltaria.pelnovia.model

/**
 * Matches only the account whose UUID equals defaultCatID, after the wrapped filter also accepts
 * it.
 */
class AccountGetDefaultAccountCatClosure internal constructor(
    /**
     * A filter used to narrow the selected list of accounts.
     */
    private val filter: AcctFilter,
    /**
     * The account that is never matched.
     */
    private val thisAccount: Account,
    /**
     * The UUID of the account we are matching against
     */
    private val defaultCatID: String
) : AcctFilter() {
    override fun matches(acct: Account?): Boolean {
        if (acct == null) return false
        if (!filter.matches(acct)) return false
        // The account being edited is excluded even if it carries the default UUID.
        return (acct !== thisAccount) && (acct.getUUID() == defaultCatID)
    }

    override fun format(acct: Account): String? {
        return null
    }
}
