package com.zaltaria.pelnovia.model

/**
 * Helpers that build or migrate items in the shapes used by older versions of the data model.
 */
object Legacy {

    /**
     * Makes an account of the given type, name and currency under the parent, in the manner of the
     * old account constructors. The account is left in editing mode and is not synced; callers
     * decide whether to sync it.
     */
    @JvmStatic
    fun makeAccount(
        book: AccountBook, type: Account.AccountType, name: String, currency: CurrencyType,
        parent: Account?,
    ): Account {
        // -1 means no legacy number. No info entries and no subaccounts are given, and the start
        // balance is zero.
        return makeAccount(book, name, -1, type, currency, null, null, parent, 0)
    }

    /**
     * The shape of the old "new BankAccount(name, num, curr, info, subAccts, parent, startBal)".
     * Only a positive legacy account number is kept; otherwise a new one is assigned when the
     * account is first synced. Entries of info are added where the account has no such parameter.
     * The account is left in editing mode and is not synced.
     */
    @JvmStatic
    fun makeAccount(
        book: AccountBook, name: String, acctNum: Int, type: Account.AccountType, currency: CurrencyType,
        info: Map<String, String>?, subAccounts: List<Account>?, parent: Account?, startBalance: Long,
    ): Account {
        val acct = Account.makeAccount(book, type, parent)
        acct.accountName = name
        acct.setCurrencyType(currency)
        if (acctNum > 0) {
            acct.acctNum = acctNum
            acct.info.put(Account.ACCT_KEY_OLD_ID, acctNum)
        }
        if (info != null) {
            acct.addParameters(info)
        }
        if (subAccounts != null) {
            for (subAccount in subAccounts) {
                // The subaccount's parent is set before it is added to the list, so both links
                // agree.
                subAccount.setParentAccount(acct)
                acct.ensureHasSubAccount(subAccount)
            }
        }
        acct.setStartBalance(startBalance)
        // the new account is visible under its parent straight away
        parent?.ensureHasSubAccount(acct)
        return acct
    }

    /**
     * Brings budgets stored in the root account's legacy "budget_info" parameter into the book as
     * budget items.
     */
    @JvmStatic
    fun updateLegacyBudgets(book: AccountBook) {
        book.budgets.loadFromLegacyStorage()
    }
}
