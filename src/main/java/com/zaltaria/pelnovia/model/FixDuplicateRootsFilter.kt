/*
 * Account filter that matches only ROOT-type accounts and rejects null. Its format returns null,
 * so matches get no display string.
 */
package com.zaltaria.pelnovia.model

internal class FixDuplicateRootsFilter : AcctFilter() {

    override fun matches(acct: Account?): Boolean {
        if (acct == null) {
            return false
        }
        return acct.accountType == Account.AccountType.ROOT
    }

    override fun format(acct: Account): String? {
        return null
    }
}
