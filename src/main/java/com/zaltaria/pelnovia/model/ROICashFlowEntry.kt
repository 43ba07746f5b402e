/*
 * Turns an investment transaction into a dated cash flow for return calculations. The amount is
 * stored as a double in the investment currency, and the distance from a start date is stored in
 * years.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import kotlin.math.abs

class ROICashFlowEntry(val dateInt: Int, value: Long, investCurr: CurrencyType, startDateInt: Int) : Comparable<ROICashFlowEntry> {
    val value: Double
    private var _annumsToStart = 0.0

    /**
     * Works out the amount from the transaction through getCashFlowAmount, then continues along
     * the primary constructor.
     */
    constructor(splitTxn: SplitTxn, txnType: InvestTxnType?, investCurr: CurrencyType, startDateInt: Int) : this(splitTxn.dateInt, getCashFlowAmount(splitTxn, txnType, investCurr), investCurr, startDateInt) {}

    init {
        this.value = investCurr.getDoubleValue(value)
        setStartDate(startDateInt)
    }

    fun setStartDate(startDateInt: Int) {
        // Years are days divided by 365, taken as absolute, so dates before and after the start
        // both give a positive span; e.g. 73 days gives 0.2.
        _annumsToStart = abs(DateUtil.calculateDaysBetween(dateInt, startDateInt) / 365.0)
    }

    fun annumsInPeriod(): Double {
        return _annumsToStart
    }

    /**
     * Compares by date alone, so entries on the same date compare equal whatever their values.
     */
    override operator fun compareTo(other: ROICashFlowEntry): Int {
        return if (dateInt > other.dateInt) {
            1
        } else if (dateInt < other.dateInt) {
            -1
        } else {
            0
        }
    }

    companion object {
        @JvmStatic
        fun getCashFlowAmount(splitTxn: SplitTxn, txnType: InvestTxnType?, investCurr: CurrencyType): Long {
            // A commission, when present, is negated, adjusted for splits and added to the result
            // in every case.
            var fee: Long = 0
            val commission = TxnUtil.getCommissionPart(splitTxn.parentTxn)
            if (commission != null) {
                fee = investCurr.adjustValueForSplitsInt(splitTxn.dateInt, -commission.parentAmount)
            }
            // Income and expense types use the amount of the matching part, without a split
            // adjustment, and return 0 with the fee dropped when that part is absent; all other
            // types use the split's own amount, negated and adjusted for splits.
            return when (txnType) {
                InvestTxnType.DIVIDEND, InvestTxnType.DIVIDENDXFR, InvestTxnType.MISCINC -> {
                    val txn = TxnUtil.getIncomePart(splitTxn.parentTxn) ?: return 0
                    -txn.parentAmount + fee
                }

                InvestTxnType.MISCEXP -> {
                    val txn = TxnUtil.getExpensePart(splitTxn.parentTxn) ?: return 0
                    -txn.parentAmount + fee
                }

                else -> investCurr.adjustValueForSplitsInt(splitTxn.dateInt, -splitTxn.parentAmount) + fee
            }
        }
    }
}
