package com.zaltaria.pelnovia.model

// todo: write some test cases for different currencies!
class NetWorthCalculator(private val book: AccountBook, currency: CurrencyType) {
    constructor(book: AccountBook) : this(book, book.currencies.baseType)

    private var total: TotalAmount // we track this in our currency, and then later convert to whatever we want

    // which balance of each account is added to the total
    var balanceType: Account.BalanceType = Account.BalanceType.CURRENT
    var isIgnoreInactiveAccounts = true

    private var hasBeenCalculated: Boolean
    var isObserveAccountSpecificNetWorthFlags: Boolean = true // whether accounts that are flagged to excluded from net worth should be excluded from the total

    init {
        total = TotalAmount(currency)
        hasBeenCalculated = false
    }

    var currency: CurrencyType
        get() = total.currency
        set(currency) {
            // This converts the stored total; it does not recalculate it, and an uncalculated zero
            // total stays zero until calculateTotal runs.
            total = total.convertToCurrency(currency)
        }

    fun calculateTotal(): TotalAmount {
        // set back to zero
        this.total = TotalAmount(this.total.currency, 0)

        // add up every account, starting at the root
        getAccountBalance(book.getRootAccount())

        hasBeenCalculated = true
        return total.duplicate()
    }

    fun convertToCurrency(newCurrency: CurrencyType): TotalAmount {
        return getTotal().convertToCurrency(newCurrency)
    }

    /**
     * The result is cached after the first calculation. Later changes to balanceType or the filter
     * flags take effect only after calculateTotal is called again.
     */
    fun getTotal(): TotalAmount {
        if (hasBeenCalculated) {
            return total.duplicate()
        } else {
            return calculateTotal()
        }
    }

    private fun getAccountBalance(acct: Account) {
        // An inactive account is skipped together with its whole subtree, while an excluded or
        // income/expense account still has its sub-accounts visited.
        if (isIgnoreInactiveAccounts && acct.accountOrParentIsInactive) {
            return
        }

        var includeAccount = true

        if (isObserveAccountSpecificNetWorthFlags) {
            val appliesToNetWorth = acct.getBooleanParameter("applies_to_net_worth", true)
            if (!appliesToNetWorth) includeAccount = false
        }

        when (acct.accountType) {
            Account.AccountType.INCOME, Account.AccountType.EXPENSE, Account.AccountType.ROOT -> includeAccount = false
            else -> {}
        }

        if (includeAccount) {
            // Balances are added in each account's own currency, and TotalAmount converts them
            // into the calculator's currency.
            total.incrementBy(acct.getBalance(balanceType), acct.getCurrencyType())
        }

        for (subacct in acct.getSubAccounts()) {
            getAccountBalance(subacct)
        }
    }

    override fun toString(): String {
        return "NetWorthCalculator: balanceType: " + balanceType + " isIgnoreInactiveAccounts: " + isIgnoreInactiveAccounts + " isObserveAccountSpecificNetWorthFlags: " + isObserveAccountSpecificNetWorthFlags + " " + total
    }
}
