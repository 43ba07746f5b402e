package com.zaltaria.pelnovia.model

import java.util.Comparator

class SecurityComparator(private val useTaxDate: Boolean) : Comparator<Txn> {

    /**
     * These holders are reused on every compare, so one comparator must not be used by two threads
     * at once.
     */
    private val txn1 = InvestFields()
    private val txn2 = InvestFields()

    override fun compare(t1: Txn, t2: Txn): Int {
        // fill in the appropriate fields
        txn1.setFieldStatus(t1)
        txn2.setFieldStatus(t2)
        // extract the account associated with this transaction
        val lhs = txn1.security
        val rhs = txn2.security
        // A transaction with no security sorts first; two of them are ordered by date and check
        // number alone.
        if (lhs == null) { // i.e. dividend account
            // dividend account should be before anything else
            return if (rhs == null) AccountUtil.compDateCheckNum(t1, t2, useTaxDate) else -1
        } else if (rhs == null) return 1
        // Securities are grouped by the name of their currency type, with date and check number
        // breaking ties.
        val result = lhs.getCurrencyType().name.compareTo(rhs.getCurrencyType().name)
        return if (result == 0) AccountUtil.compDateCheckNum(t1, t2, useTaxDate) else result
    }
}
