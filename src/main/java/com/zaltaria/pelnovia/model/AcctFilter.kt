package com.zaltaria.pelnovia.model

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * A filter that is used to select accounts.
 */
abstract class AcctFilter {
    /**
     * Whether the account matches this filter.
     */
    abstract fun matches(acct: Account?): Boolean

    /**
     * Returns a display string for the account, or null
     */
    abstract fun format(acct: Account): String?

    companion object {
        /**
         * A filter that accepts all accounts except Income and Expense accounts
         */
        @JvmField
        val NON_CATEGORY_FILTER: AcctFilter = object : BaseAcctFilter() {
            // Everything except INCOME and EXPENSE passes, including ROOT and SECURITY accounts.
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                return when (acct.accountType) {
                    Account.AccountType.INCOME, Account.AccountType.EXPENSE -> false
                    else -> true
                }
            }
        }

        /**
         * A filter that accepts only Income/Expense accounts
         */
        @JvmField
        val CATEGORY_FILTER: AcctFilter = object : BaseAcctFilter() {
            // For any non-null account this is the exact opposite of NON_CATEGORY_FILTER.
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                return when (acct.accountType) {
                    Account.AccountType.INCOME, Account.AccountType.EXPENSE -> true
                    else -> false
                }
            }
        }

        /**
         * Displays active accounts, excluding those marked inactive
         */
        @JvmField
        val ACTIVE_ACCOUNTS_FILTER: AcctFilter = object : BaseAcctFilter() {
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                if (acct.accountOrParentIsInactive) {
                    return false // ignore inactive account, and ignore any sub-accounts of inactive account
                }
                // Accounts hidden on the home page still show while their balance is non-zero:
                // balance 0 hides, balance 1 shows.
                return !(acct.hideOnHomePage && acct.balance == 0L)
            }
        }

        /**
         * Only accept inactive accounts
         */
        @JvmField
        val INACTIVE_ACCOUNTS_FILTER: AcctFilter = object : BaseAcctFilter() {
            // Exact complement of ACTIVE_ACCOUNTS_FILTER for non-null accounts: each account
            // passes one of the two, never both.
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                if (acct.accountOrParentIsInactive) {
                    return true
                }
                return acct.hideOnHomePage && acct.balance == 0L
            }
        }

        /**
         * Only accept active bank, credit card, investment, asset and liability accounts.
         */
        @JvmField
        val VIEWABLE_ACCOUNTS_FILTER: AcctFilter = object : BaseAcctFilter() {
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                when (acct.accountType) {
                    // Only these five types qualify; within them the same inactive and hidden
                    // zero-balance rules as ACTIVE_ACCOUNTS_FILTER apply.
                    Account.AccountType.BANK, Account.AccountType.CREDIT_CARD, Account.AccountType.INVESTMENT, Account.AccountType.ASSET, Account.AccountType.LIABILITY -> {
                        if (acct.accountOrParentIsInactive) {
                            return false // ignore inactive account, and ignore any sub-accounts of inactive account
                        }
                        return !(acct.hideOnHomePage && acct.balance == 0L)
                    }

                    else -> return false
                }
            }
        }

        /**
         * Only accept "viewable" accounts that are not investment accounts.
         */
        @JvmField
        val EDITABLE_ACCOUNTS_FILTER: AcctFilter = object : BaseAcctFilter() {
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                // INVESTMENT is rejected before delegating, so editable accounts are the viewable
                // BANK, CREDIT_CARD, ASSET or LIABILITY accounts only.
                if (acct.accountType == Account.AccountType.INVESTMENT) {
                    return false
                }
                return VIEWABLE_ACCOUNTS_FILTER.matches(acct)
            }
        }

        /**
         * Filter that matches all accounts
         */
        @JvmField
        val ALL_ACCOUNTS_FILTER: AcctFilter = object : BaseAcctFilter() {
            // Only a null account is rejected.
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                return true
            }
        }

        /**
         * Filter that matches all accounts that can be selected
         * as a category, i.e. all except root and security accounts.
         */
        @JvmField
        val CATEGORY_CHOICE_FILTER: AcctFilter = object : BaseAcctFilter() {
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                // Unlike CATEGORY_FILTER, this accepts every type except ROOT and SECURITY, so
                // bank and asset accounts pass too.
                return when (acct.accountType) {
                    Account.AccountType.ROOT, Account.AccountType.SECURITY -> false
                    else -> true
                }
            }
        }

        /**
         * Filter that matches only active accounts that can be selected
         * as category choices.
         */
        @JvmField
        val ACTIVE_CATEGORY_CHOICE_FILTER: AcctFilter = object : BaseAcctFilter() {
            override fun matches(acct: Account?): Boolean {
                if (acct == null) {
                    return false
                }
                // Inactivity is checked before type; hidden zero-balance accounts still pass,
                // unlike ACTIVE_ACCOUNTS_FILTER.
                if (acct.accountOrParentIsInactive) {
                    return false
                }
                return when (acct.accountType) {
                    Account.AccountType.ROOT, Account.AccountType.SECURITY -> false
                    else -> true
                }
            }
        }


        // Logical AND of both filters; filter2 is not consulted once filter1 rejects. Display text
        // always comes from filter1.
        @JvmStatic
        fun compoundFilter(filter1: AcctFilter, filter2: AcctFilter): AcctFilter {
            return object : AcctFilter() {
                override fun matches(acct: Account?): Boolean {
                    if (acct == null) {
                        return false
                    }
                    return filter1.matches(acct) && filter2.matches(acct)
                }

                override fun format(acct: Account): String? {
                    return filter1.format(acct)
                }
            }
        }

        // return true if the account of any other side of the txn matches this filter
        @JvmStatic
        fun matchesOtherSide(txn: Txn, accountFilter: AcctFilter): Boolean {
            // Walks the other sides from last to first and stops at the first match; null sides
            // and sides without an account are skipped. With no other sides the result is false.
            var txnIdx = txn.otherTxnCount - 1
            while (txnIdx >= 0) {
                val otherTxn = txn.getOtherTxn(txnIdx)
                if (otherTxn == null) {
                    txnIdx--
                    continue
                }
                val otherAccount = otherTxn.account
                if (otherAccount != null && accountFilter.matches(otherAccount)) {
                    return true
                }
                txnIdx--
            }
            return false
        }
    }
}
