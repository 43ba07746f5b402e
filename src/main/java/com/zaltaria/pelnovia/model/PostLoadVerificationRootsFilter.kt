/*
 * Matches only accounts of type ROOT and rejects null. format yields null instead of a display
 * string for every account.
 */
package com.zaltaria.pelnovia.model

internal class PostLoadVerificationRootsFilter : AcctFilter() {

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
