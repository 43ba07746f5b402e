package com.zaltaria.pelnovia.model

class CapitalGainBuy(_account: Account, dateInt: Int, totalAmount: Long, sharesPurchased: Long) :
    Comparable<CapitalGainBuy> {
    /**
     * The date in integer-date form of this purchase.
     * @return the date of this purchase in integer-date form.
     */
     val dateInt: Int

    /**
     * The total amount paid for this purchase.
     * @return the total amount paid
     */
     val totalAmount: Long

    /**
     * The number of shares bought as part of this purchase.
     * @return the number of shares bought as part of this purchase
     */
     val sharesPurchased: Long

    /**
     * The account of this purchase.
     */
    private val _account: Account

    /**
     * The number of shares within this particular buy that have been allocated as part of a
     * sell of a potentially greater number, or less than the number of shares actually purchased.
     */
    private var _sharesAllotted: Long
    /**
     * Tracks available shares as of a date, so later dates can account for splits since the
     * purchase.
     */
    private val _remaining: AvailableSharesTracker

    /**
     * The amount of basis remaining to allot for sales, in the parent account's currency.
     * The remaining basis can be 0 if there are no more shares, or allotted shares to process.
     *
     * This field is only set if _sharesAllotted != 0 and when we are allocating the remaining
     * shares to sell afterwards.
     */
    var remainingBasis: Long
        private set

    /**
     * Long.MIN_VALUE marks a basis not yet computed, which differs from a real basis of 0.
     */
    val isAllocated: Boolean
        /**
         * @return true if this purchase is both allocated against a specific
         * number of shares, and has had its remaining basis calculated.
         */
        get() = _sharesAllotted != 0L && remainingBasis != Long.MIN_VALUE


    /**
     * Allot at most `sharesRequested` shares within this purchase as of the
     * given date.
     *
     * @param sharesRequested the maximum number of shares to allot
     * @param asofDate the date in integer-date format that this allot occurs.
     * @return the number of shares allotted
     */
    fun allot(sharesRequested: Long, asofDate: Int): Long {
        // Never allots more than remains as of asofDate, so the return value may be less than
        // requested.
        val sharesRemaining = getRemainingShares(asofDate)
        val sharesAllotted = Math.min(sharesRemaining, sharesRequested)
        _sharesAllotted += sharesAllotted
        _remaining.allot(sharesAllotted)
        return sharesAllotted
    }

    /**
     * @param asofDate the date requested in integer-date format.
     * @return the number of shares within this buy that are remaining.
     */
    fun getRemainingShares(asofDate: Int): Long {
        if (_remaining.availableShares == 0L) {
            return 0
        }
        val lastDate = _remaining.lastDateInt
        // Rolls the tracker forward only for later dates; the allotted count is rescaled across
        // splits so it stays in the same share units.
        if (asofDate > lastDate) {
            val secCurr = _account!!.getCurrencyType()
            _remaining.updateDate(secCurr, asofDate)
            if (_sharesAllotted != 0L) {
                _sharesAllotted = secCurr!!.adjustValueForSplitsInt(lastDate, _sharesAllotted, asofDate)
            }
        }
        return _remaining.availableShares
    }

    /**
     * Calculate the remaining basis for this buy, based on the shares that
     * have been allotted as part of a sell.
     *
     * @param averageCost the average cost used to value the allotted shares.
     * @param asofDate the date in integer-date format that this buy remaining is
     * requested.
     */
    fun setRemainingBasis(averageCost: Double, asofDate: Int) {
        // An unallotted buy keeps remainingBasis at Long.MIN_VALUE, so isAllocated stays false.
        if (_sharesAllotted == 0L) {
            return
        }
        val sharesRemaining = getRemainingShares(asofDate)
        if (sharesRemaining == 0L) {
            remainingBasis = 0
        } else {
            // Basis left equals the total paid minus the allotted shares valued at averageCost in
            // the parent account's currency.
            remainingBasis = totalAmount - CurrencyUtil.convertValue(
                _sharesAllotted,
                _account!!.getCurrencyType(), _account.getParentAccount()!!.getCurrencyType(), averageCost
            )
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("capgainsbuy:").append(_account)
        sb.append(":").append(dateInt)
        sb.append(":amt=").append(totalAmount)
        sb.append(":sharesPurchased=").append(sharesPurchased)
        sb.append(":sharesAllotted=").append(_sharesAllotted)
        sb.append(":remainingBasis=").append(remainingBasis)
        sb.append(":remainingShrs=").append(_remaining)
        return sb.toString()
    }

    override fun compareTo(other: CapitalGainBuy): Int {
        // Subtraction is safe for yyyyMMdd ints, whose differences cannot overflow; older buys
        // sort first.
        return dateInt - other.dateInt
    }

    /**
     * Creates a new capital gains buy.
     * @param _account the account that this buy is associated with.
     * @param dateInt the date that the stock purchase was made.
     * @param totalAmount the amount that the stock was purchased for.  This must be
     * the total amount paid for the stock.
     * @param sharesPurchased the number of shares purchased.
     */
    init {
        this._account = _account
        this.dateInt = dateInt
        this.totalAmount = totalAmount
        this.sharesPurchased = sharesPurchased
        remainingBasis = Long.MIN_VALUE
        _sharesAllotted = 0
        _remaining = AvailableSharesTracker(this.dateInt, sharesPurchased)
    }
}
