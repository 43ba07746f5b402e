package com.zaltaria.pelnovia.model

/**
 * A base class for providing account filter functionality
 */
abstract class BaseAcctFilter : AcctFilter() {
    /**
     * Default implementation for rendering an account. Returns the full account name for use in rendering.
     *
     * @param acct Either a normal income/expense account or a security account
     * @return The string that is to be displayed in the GUI
     */
    override fun format(acct: Account): String {
        // Override to change the displayed text; the default shows the full account name.
        return acct.fullAccountName
    }
}
