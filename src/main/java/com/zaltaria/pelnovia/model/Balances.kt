/*
 * Holds an account's balance totals and transaction counts. The account constructor starts every
 * balance at the account's start balance with zero counts, and hasEqualBalances compares all seven
 * fields.
 */
package com.zaltaria.pelnovia.model

class Balances {
    var balance: Long = 0
    var currentBalance: Long = 0
    var clearedBalance: Long = 0
    var reconcilingBalance: Long = 0
    var confirmedBalance: Long = 0
    var txnCount: Long = 0

    var newTxnCount: Int = 0

    constructor()

    constructor(account: Account) {
        balance = account.startBalance
        confirmedBalance = balance
        clearedBalance = balance
        currentBalance = balance
        reconcilingBalance = balance
        newTxnCount = 0
        txnCount = 0
    }

    fun hasEqualBalances(balances: Balances): Boolean {
        // The same instance needs no field-by-field check.
        if (this === balances) return true
        return (balance == balances.balance
        && confirmedBalance == balances.confirmedBalance
        && clearedBalance == balances.clearedBalance
        && currentBalance == balances.currentBalance
        && newTxnCount == balances.newTxnCount
        && txnCount == balances.txnCount
        && reconcilingBalance == balances.reconcilingBalance)

    }
}
