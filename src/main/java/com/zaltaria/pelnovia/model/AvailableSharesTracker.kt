/*
 * Tracks a share count as of a date, rescaling it for splits when the date moves forward and
 * reducing it as shares are allotted.
 */
package com.zaltaria.pelnovia.model

class AvailableSharesTracker(var lastDateInt: Int, var availableShares: Long) {

    fun allot(sharesAllotted: Long) {
        availableShares -= sharesAllotted
    }

    fun updateDate(secCurr: CurrencyType, asofDate: Int) {
        // The adjustment reads the old lastDateInt, so the date is updated only after it.
        availableShares = secCurr.adjustValueForSplitsInt(lastDateInt, availableShares, asofDate)
        lastDateInt = asofDate
    }

    override fun toString(): String {
        return lastDateInt.toString() + "," + availableShares
    }
}
