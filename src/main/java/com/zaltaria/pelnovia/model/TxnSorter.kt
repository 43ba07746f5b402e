package com.zaltaria.pelnovia.model

/**
 * A set of comparators that can be used to sort transactions
 */
class TxnSorter {

    companion object {

        @JvmStatic
        fun compAmount(t1: Txn, t2: Txn): Int {
            // The difference is taken as t2 minus t1, so larger amounts sort first, and it is kept
            // as a Long and reduced to -1 or 1 rather than cast to Int.
            val amCmp = t2.value - t1.value
            if (amCmp == 0L) {
                // Equal amounts fall back to date entered, which keeps the order stable for
                // transactions of the same value.
                return AccountUtil.compDateEntered(t1, t2)
            } else {
                return if (amCmp < 0) -1 else 1
            }
        }

        /**
         * Sorts txns by date, then by amount.
         */
        @JvmStatic
        fun compDateThenAmount(t1: Txn, t2: Txn): Int {
            val dtCmp = AccountUtil.compDate(t1, t2)
            return if (dtCmp==0) compAmount(t1, t2) else dtCmp
        }

        @JvmStatic
        fun compDateThenStatus(t1: Txn, t2: Txn): Int {
            val dtCmp = AccountUtil.compDate(t1, t2)
            return if (dtCmp==0) compStatus(t1, t2) else dtCmp
        }

        /**
         * Compares the cleared status of two transactions, then their date and date entered.
         */
        @JvmStatic
        fun compStatus(t1: Txn, t2: Txn): Int {
            // Orders by the numeric code of the cleared status; equal codes fall through to date
            // and then date entered.
            val stCmp = t1.clearedStatus.code - t2.clearedStatus.code
            return if (stCmp==0) AccountUtil.compDateDateEntered(t1, t2) else stCmp
        }
    
        /**
         * Sorts txns by the action type.
         */
        @JvmStatic
        fun compAction(t1: Txn, t2: Txn): Int {
            val id1 = t1.parentTxn.investTxnType
            val id2 = t2.parentTxn.investTxnType
            return id1.compareTo(id2)
        }
        
        /**
         * Sorts txns by date, then by check number and amount.
         */
        @JvmStatic
        fun compDateCheckNum(t1: Txn, t2: Txn): Int {
            val dtCmp = AccountUtil.compDate(t1, t2)
            return if (dtCmp==0) AccountUtil.compCheckNumAmt(t1, t2) else dtCmp
        }
    
        /**
         * Same as compDateCheckNum, but using the tax date
         */
        @JvmStatic
        fun compTaxDateCheckNum(t1: Txn, t2: Txn): Int {
            val dtCmp = AccountUtil.compTaxDate(t1, t2)
            return if (dtCmp==0) AccountUtil.compCheckNumAmt(t1, t2) else dtCmp
        }
    
        /**
         * Sorts txns by check number, then by date and date entered.
         */
        @JvmStatic
        fun compCheckNumId(t1: Txn, t2: Txn): Int {
            val cmp = AccountUtil.compCheckNumBoth(t1, t2, false)
            return if (cmp!=0) cmp else AccountUtil.compDateDateEntered(t1, t2)
        }
    
        /**
         * Same as compCheckNumId, but passes true to compCheckNumBoth.
         */
        @JvmStatic
        fun compCheckNumParent(t1: Txn, t2: Txn): Int {
            val cmp = AccountUtil.compCheckNumBoth(t1, t2, true)
            return if (cmp!=0) cmp else AccountUtil.compDateDateEntered(t1, t2)
        }
    
        /**
         * Sorts txns by the integer check number, then by the full check number comparison.
         */
        @JvmStatic
        fun compCheckIntID(t1: Txn, t2: Txn): Int {
            // Integer check numbers are compared first, so "10" sorts after "9"; equal integers,
            // including both non-numeric, fall back to the full check number comparison.
            val cmp = (t1.checkNumAsInt - t2.checkNumAsInt)
            return if (cmp==0) AccountUtil.compCheckNumBoth(t1, t2, false) else cmp
        }
    
        /**
         * Sorts txns by the cleared status first, then by check number
         */
        @JvmStatic
        fun compStatusChecknum(t1: Txn, t2: Txn): Int {
            // Uses getStatus() rather than the cleared status code used by compStatus, then breaks
            // ties by check number.
            val stCmp = t1.status - t2.status
            return if (stCmp==0) TxnSorter.compCheckNumId( t1, t2 ) else stCmp
        }
        
        /**
         * This overload takes AbstractTxn but casts both to Txn for the tie-break, so it throws
         * ClassCastException when statuses match and either argument is not a Txn.
         */
        @JvmStatic
        fun compStatus(t1: AbstractTxn, t2: AbstractTxn): Int {
            val stCmp = t1.status - t2.status
            return if (stCmp==0) AccountUtil.compDateDateEntered(t1 as Txn, t2 as Txn) else stCmp
        }
    }
	    
}
