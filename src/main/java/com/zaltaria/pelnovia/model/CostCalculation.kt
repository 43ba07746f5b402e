package com.zaltaria.pelnovia.model

import com.zaltaria.util.DateUtil
import java.util.Hashtable

/**
 * Provides various methods to calculate and return 'aspects' of an [Account]'s costs.
 *
 * CostCalculation should work on any [Account.AccountType.SECURITY]/[Account]. One of its
 * key properties is whether average or lot allocated costing is used for that [Account]. The lot
 * based cost calc uses a tag to link the parts of a sell to a particular buy, e.g.:
 * Costbasis:43489=1;12345=2;55443=1
 */
@Suppress("MemberVisibilityCanBePrivate", "ConstantConditionIf", "FunctionName", "UsePropertyAccessSyntax")
class CostCalculation @JvmOverloads constructor(
    val secAccount: Account, asOfDate: Int? = null,
    /**
     * Optional prepared txns, which should be sorted in *reverse* order (most recent first).
     */
    preparedTxns: TxnSet? = null,
    /**
     * If set and the derived as-of date is after today, an additional [CostCalculation] as of today is
     * created and stored in [currentBalanceCostCalculation].
     */
    obtainCurrentBalanceToo: Boolean = false,
    /**
     * An extra unrealised sale txn that is added to the txns list for the purposes of calculating
     * unrealised gains.
     */
    unRealizedSaleTxn: SplitTxn? = null
) {

    /**
     * The date for which this [CostCalculation] is populated. If not specified (or < 19000000) it is derived
     * by [deriveRealBalanceDateInt].
     */
    var asOfDate: Int?

    /**
     * Optional CostCalculation for today.
     */
    var currentBalanceCostCalculation: CostCalculation?

    /**
     * The [this.secAccount]'s parent [Account] currency.
     */
    internal val investCurr: CurrencyType

    /**
     * The security of this [CostCalculation] instance.
     */
    internal val secCurr: CurrencyType

    /**
     * What kind of costing to be used: averaging or specific lots.
     */
    val usesAverageCost: Boolean

    /**
     * Indicates whether the derived as-of date is today.
     */
    val isAsOfToday: Boolean

    /**
     * Set when the sells of our [secAccount] are not fully lot matched to buys that can cover them.
     */
    var isCostBasisInvalid: Boolean = false
        private set

    /**
     * The cutoff date for long term gains (one year before today).
     */
    private val longTermCutoffDate: Int

    /**
     * Transactions that are to be used exclusively for this [CostCalculation].
     */
    var txns: TxnSet

    /**
     * A set of 'positions' derived from our txns - includes all the buys and sells (which are allocated
     * to specific buys).
     */
    val positions: MutableList<Position> = ArrayList()

    /**
     * [Position]s looked up by the UUID of their txn.
     */
    val positionsByBuyID: MutableMap<String, Position> = HashMap()

    init {
        this.asOfDate = asOfDate
        val todayInt = DateUtil.getStrippedDateInt()

        // dates before 1900 are treated as not specified
        if (this.asOfDate != null && this.asOfDate!! < 19000000) {
            this.asOfDate = null
        }

        // one year before today
        longTermCutoffDate = DateUtil.incrementDate(DateUtil.getStrippedDateInt(), -1, 0, 0)
        val investAcct = secAccount.getParentAccount()!!
        investCurr = investAcct.getCurrencyType()
        secCurr = secAccount.getCurrencyType()
        usesAverageCost = secAccount.usesAverageCost
        isCostBasisInvalid = false
        if (DEBUG_COST) {
            System.err.println("CostCalculation() initialising..... running asof: " + this.asOfDate
                + ", for account: '" + secAccount +"' (uses average cost:"+usesAverageCost+ ")")
            if (unRealizedSaleTxn != null) System.err.println("... unrealized (sale txn) gain calculation requested for: $unRealizedSaleTxn")
        }
        if (preparedTxns != null) {
            txns = preparedTxns
        } else {
            // A lot-controlled account whose sells do not fully match existing buys gets an empty
            // txn set. Only the blank position is then built, so every query returns zeros.
            if (isCostBasisValid(secAccount)) {
                val tSet = secAccount.book.transactionSet
                txns = tSet.getTransactionsForAccount(secAccount)
                if (unRealizedSaleTxn != null)  // add the (unrealised) sell SplitTxn to the TxnSet if provided
                    txns.addTxn(unRealizedSaleTxn)
                // sorted latest first so the real balance date can be derived from the most recent txns
                txns.sortWithComparator(TxnUtil.DATE_THEN_AMOUNT_COMPARATOR.reversed())
            } else {
                // problems with lot matching, don't allow calculated gains, treat like no gains
                isCostBasisInvalid = true
                txns = TxnSet()
                System.err.println("WARNING: Cost Basis for account: '" + secAccount.fullAccountName + "' is invalid! " +
                    "(Probably lot controlled security account with sells not fully lot matched to buys. Will return zero)")
            }
        }
        // This must run after txns is set and before any Position is built, because addTxn and the
        // Position constructor both rely on asOfDate being non-null.
        this.asOfDate = deriveRealBalanceDateInt()
        isAsOfToday = this.asOfDate == todayInt

        // A blank first position keeps the list from ever being empty, so mostRecentPosition,
        // getPositionForAsOf and the allocation loops can always index positions[0]. Its txn is
        // null and its date is 0.
        positions.add(Position()) // make first element blank, easier for loops
        for (secTxn in txns) {
            addTxn(secTxn)
        }

        if (usesAverageCost) {
            allocateAverageCostSales()
        } else {
            allocateLots()   // parse the CostBasis: tag in each sell txn to get the buys they allocate to
            updateCostBasisForLots()
        }

        // if the derived date is after today, also calculate as of today
        currentBalanceCostCalculation = if (obtainCurrentBalanceToo) {
           // The today calculation reuses the txns already loaded and passes false, so it never
           // builds a further nested calculation of its own. When the derived date is not after
           // today, this instance serves as the current one.
           if (this.asOfDate!! > todayInt) {
                CostCalculation(secAccount, todayInt, txns, false)
            } else this
        } else null
    }

    @Deprecated("Please use mostRecentPosition", ReplaceWith("mostRecentPosition"))
    val currentPosition: Position
        get() = mostRecentPosition

    /**
     * Return the last [Position].
     */
    val mostRecentPosition: Position
        get() = positions[positions.size - 1]

    // ============================================================
    // Query stuff
    // ============================================================

    /**
     * The running cost of the [mostRecentPosition].
     */
    val costBasisAsOfAsOf: Long
        get() = mostRecentPosition.runningCost

    /**
     * Get the most recent [Position] dated on or before our [asOfDate], or the blank first [Position].
     *
     * @return [Position] instance.
     */
    fun getPositionForAsOf(): Position {
        var rtnPos = positions[0]
        for (pos in positions.reversed()) {
            if (pos.date <= asOfDate!!) {
                rtnPos = pos
                if (pos.date <= asOfDate!!) {
                    break
                }
            }
        }
        return rtnPos
    }

    /**
     * Get the [SharesOwnedAsOf] details as at our [asOfDate] based on [getPositionForAsOf].
     *
     * @return [SharesOwnedAsOf] instance, or null if there is no [asOfDate].
     */
    fun getSharesAndCostBasisForAsOf(): SharesOwnedAsOf? {
        return if (asOfDate != null) {
            val asofPos = getPositionForAsOf()
            SharesOwnedAsOf(secAccount, asOfDate!!, asofPos.sharesOwnedAsOfAsOf, asofPos.runningCost)
        } else {
            null
        }
    }

    /**
     * Returns [asOfDate] if set, otherwise the date of the most recent share based txn after today, or today.
     * Note that [txns] are sorted with most recent first.
     *
     * @return [Int] actual date.
     */
    private fun deriveRealBalanceDateInt(): Int {
        if (asOfDate != null) {
            return asOfDate!!
        }
        val todayDateInt = DateUtil.getStrippedDateInt()
        var mostRecentDateInt = todayDateInt

        val accountInfo = InvestFields()
        for (i in 0 until txns.size) {
            val secTxn = txns.getTxnAt(i)
            val dateInt = secTxn.dateInt
            // txns are sorted latest first, so the first txn dated today or earlier ends the
            // search. If no share-based txn lies after today, the result stays today.
            if (dateInt <= todayDateInt) break // assumed sorted
            accountInfo.setFieldStatus(secTxn.parentTxn)
            // once we find one of the following we can finish
            when (accountInfo.txnType) {
                InvestTxnType.BUY, InvestTxnType.BUY_XFER, InvestTxnType.COVER, InvestTxnType.DIVIDEND_REINVEST,
                InvestTxnType.SELL, InvestTxnType.SELL_XFER, InvestTxnType.SHORT,
                InvestTxnType.MISCINC, InvestTxnType.MISCEXP -> {
                    mostRecentDateInt = dateInt
                    break
                }
                else -> continue
            }
        }
        if (DEBUG_COST) System.err.println("deriveRealBalanceDateInt.. sec: '$secAccount' requested asof: $asOfDate, derived asof: $mostRecentDateInt")
        return mostRecentDateInt
    }

    // ============================================================
    // Construction code
    // ============================================================

    /**
     * Add a [Position] for the given transaction to [positions] if it is dated on or before [asOfDate].
     *
     * @param [txn] [AbstractTxn] to be added to our [CostCalculation] for [secAccount].
     */
    private fun addTxn(txn: AbstractTxn) {
        if (txn is SplitTxn) {
            // Txns dated after asOfDate get no Position, so all later totals stop at the as-of
            // date.
            if (txn.dateInt <= asOfDate!!) {
                // Each new Position continues the running totals of the one added just before it,
                // so the order of txns sets the order of the running totals.
                val previousPos: Position? = mostRecentPosition
                val newPos = Position(txn, previousPos)
                if (DEBUG_COST) System.err.println("adding position: $newPos")
                positions.add(newPos)
                // The key is the txn's own UUID, which is the key the lot-matching tag uses to
                // refer to buys.
                positionsByBuyID[txn.getUUID()] = newPos
            }
        }
    }

    /**
     * Allocate the [Position]s sold to the [Position]s bought, for average cost. The 'unadjusted' amount is used
     * to allocate buys to sells; the 'adjusted' amount is worked out as the buys and sells are matched.
     */
    private fun allocateAverageCostSales() {
        var buyIdx = 0
        var sellIdx = 0
        val numPositions = positions.size
        while (sellIdx < numPositions && buyIdx < numPositions) {
            // Once the buy index passes the sell index, sells are drawing on later buys, which
            // this method reports as going short.
            if (buyIdx > sellIdx) System.err.println("Info: buy transactions overran sells; going short")
            val sellPos = positions[sellIdx]
            if (sellPos.sharesAdded >= 0) {
                sellIdx++
                continue
            } // not a sell
            if (sellPos.unallottedSharesAdded >= 0) {
                sellIdx++
                continue
            } // already completely allocated
            while (true) {
                // The inner loop stops when buys run out or when the sell is fully allotted. If
                // buys run out, the sell keeps its negative unallotted balance.
                if (!((buyIdx < numPositions) && (sellPos.unallottedSharesAdded < 0))) break
                val buyPos = positions[buyIdx]
                if (buyPos.sharesAdded < 0) {
                    buyIdx++
                    continue
                } // not a buy

                // The sell's remaining shares are expressed in the buy date's share terms, so they
                // can be compared with the buy's unallotted shares across any splits in between.
                val sellSharesAdjusted =
                    secCurr.unadjustValueForSplitsInt(buyPos.date, -sellPos.unallottedSharesAdded, sellPos.date)
                // see how many shares we sell can be matched against the unallocated portion of this buy
                val allocateSharesUnadjusted = Math.min(sellSharesAdjusted, buyPos.unallottedSharesAdded)
                val allocateSharesAdjusted =
                    secCurr.adjustValueForSplitsInt(buyPos.date, allocateSharesUnadjusted, sellPos.date)
                // don't let a non-zero allocation round away to zero
                var allocateSharesAdjustedFinal: Long
                // Converting a small allocation back to sell-date terms can round to zero. Forcing
                // it to plus or minus 1 makes sure the sell's unallotted count still moves, so the
                // inner loop cannot stall on the same buy.
                allocateSharesAdjustedFinal = if (allocateSharesAdjusted == 0L && allocateSharesUnadjusted != 0L) {
                    if (allocateSharesUnadjusted < 0) -1 else 1
                } else {
                    allocateSharesAdjusted
                }
                // Costbasis for the sold shares only
                if (allocateSharesUnadjusted != 0L) {
                    // The matched cost is the buy's cost prorated by shares. Example: a buy of 100
                    // shares costing 1000, with 40 allotted, gives round(1000 * 0.4) = 400.
                    val matchedBuyCostBasis = Math.round(
                        buyPos.costBasis * (allocateSharesUnadjusted.toDouble() / buyPos.sharesAdded))

                    // update how many unallocated shares remain in the current sale and current buy
                    sellPos.unallottedSharesAdded = sellPos.unallottedSharesAdded + allocateSharesAdjustedFinal
                    // The buy is reduced in its own unadjusted shares and the sell in its adjusted
                    // shares, so each side's count stays in its own date terms.
                    buyPos.unallottedSharesAdded = buyPos.unallottedSharesAdded - allocateSharesUnadjusted

                    sellPos.buyAllocations.add(Allocation(allocateSharesAdjustedFinal, allocateSharesUnadjusted, matchedBuyCostBasis, buyPos))
                    buyPos.sellAllocations.add(Allocation(allocateSharesUnadjusted, allocateSharesAdjustedFinal, matchedBuyCostBasis, sellPos))
                }
                // Move on only when this buy is used up. Otherwise the sell must be fully
                // allotted, and the loop condition ends the inner loop.
                if (buyPos.unallottedSharesAdded == 0L) {
                    buyIdx++
                }
            }
        }
        if (DEBUG_COST) {
            System.err.println("-------------------------\npositions and allotments for '" + secAccount +"' (Avg Cost Basis: "+usesAverageCost+"):")
            for (pos in positions) {
                System.err.println("  $pos")
            }
            System.err.println("-------------------------")
        }
    }

    /**
     * Parse the lot matching info for all sells and extract which buys each sell lot matches.
     */
    private fun allocateLots() {
        positions.stream().filter(CostCalculationAllocateLotsClosure).forEach {
            sellPosition ->
            val sellTxn = sellPosition.txn
            if (sellTxn != null) {
                if (DEBUG_COST) System.err.println(">> SELL: date: " + sellPosition.date + " sellPos: "+sellPosition)
                // A null table means the sell carries no cost-basis tag, and that sell keeps no
                // buy allocations.
                val lotMatchedBuyTable = TxnUtil.parseCostBasisTag(sellTxn)
                if (lotMatchedBuyTable != null) {
                    if (DEBUG_COST) System.err.println(".. sell date: "+ sellPosition.date + ", txn's (lot matching) lotMatchedBuyTable: " + lotMatchedBuyTable)
                    lotMatchedBuyTable.keys.stream().forEach(
                    CostCalculationAllocateLotMatchedBuy(this@CostCalculation, lotMatchedBuyTable, sellPosition)
                    )
                }
            }
        }
        if (DEBUG_COST) {
            System.err
                .println("-------------------------\npositions and allotments for " + secAccount + ":")
            for (pos in positions) {
                System.err.println("  $pos")
            }
            System.err.println("-------------------------")
        }
    }

    /**
     * Now that the lots have been allocated across the buys and sells, go back through, changing
     * the cost basis of each sell to the cost of its matched buys and updating the running cost.
     */
    private fun updateCostBasisForLots() {
        var sharedOwned = 0L
        var runningCostBasis = 0L
        for (pos in positions) {
            if (DEBUG_COST) {
                System.err.println("--------------------------")
                System.err.println("... on pos: $pos")
            }
            if (true){
                // The running share count is rebuilt with split adjustment to asOfDate, and the
                // assert checks that it agrees with the Position's own running total.
                sharedOwned += secCurr.adjustValueForSplitsInt(pos.date, pos.sharesAdded, asOfDate!!);
                assert(sharedOwned   == pos.sharesOwnedAsOfAsOf);
            }
            if (pos.isSellTxn) {
                if (DEBUG_COST) {
                    System.err.println("...... isSell!")
                }
                // the cost of the shares sold from each matched buy
                var totMatchedBuyCostBasis: Long = 0
                for (buyAllocation in pos.buyAllocations) {
                    if (DEBUG_COST) {
                        System.err.println("...... buyAllocation: $buyAllocation")
                    }

                    val buyMatchedPos = buyAllocation.allocatedPosition
                    if (DEBUG_COST) {
                        System.err.println("...... buyMatchedPos: $buyMatchedPos")
                    }
                    val buyCostBasis = buyMatchedPos.costBasis
                    val buyShares = buyMatchedPos.sharesAdded
                    // The buy price per share is the buy cost divided by the buy shares. A
                    // zero-share buy gives a price of 0 so that no division by zero happens.
                    val buyCostBasisPrice = if (buyShares == 0L) 0.0 else investCurr.getDoubleValue(
                        buyCostBasis
                    ) / secCurr.getDoubleValue(buyShares)
                    if (DEBUG_COST) {
                        System.err.println("...... $buyCostBasisPrice * " + secCurr.getDoubleValue(buyAllocation.sharesAllocated))
                    }
                    // Example: with a buy price of 10.00 and 25 allocated shares, the matched cost
                    // is 250.00, stored as a long in the invest currency.
                    val buyMatchedCostBasis = investCurr.getLongValue(
                        buyCostBasisPrice * secCurr.getDoubleValue(
                            buyAllocation.sharesAllocated
                        )
                    )
                    if (DEBUG_COST) {
                        System.err.println(
                            "......... matched buy CB: " + investCurr.getDoubleValue(
                                buyMatchedCostBasis
                            )
                        )
                    }
                    totMatchedBuyCostBasis += buyMatchedCostBasis
                }
                // Sells hold negative cost, so the summed matched cost is negated before it
                // replaces the average-based figure set in the Position constructor.
                pos.costBasis = -totMatchedBuyCostBasis

                if (DEBUG_COST) {
                    System.err.println("...... setting sellPos CostBasis to: " + investCurr.getDoubleValue(pos.costBasis))
                }
            }
            // ONLY add costs for non-miscinc txns
            if (!pos.isMiscIncExpTxn) runningCostBasis += pos.costBasis
            // Every position gets a running cost, including positions that are not sells.
            pos.runningCost = runningCostBasis
            if (DEBUG_COST) {
                System.err.println("... setting Pos runningCost to: " + investCurr.getDoubleValue(pos.runningCost))
            }
        }
    }

    // ============================================================
    // Interesting stuff
    // ============================================================

    /**
     * Find the position in our txns list that matches the specified transaction. If asOfTxn is not found, or not specified,
     * then return cost basis as of the last position.
     *
     * @param [asOfTxn] [AbstractTxn] to find price for.
     *
     * @return basis price.
     */
    fun getBasisPrice(asOfTxn: AbstractTxn?): Double {
        if (asOfTxn != null) {
            for (pos in positions) {
                // The match is by identity, not equality, so only the very txn object held in a
                // position will match.
                if (pos.txn != null && pos.txn === asOfTxn) {
                    return pos.basisPrice
                }
            }
            System.err.println("unable to find position for txn $asOfTxn; returning cost basis as of last position")
        }
        // When no position matches, or no txn is given, this falls back to the latest position.
        // With no txns, that is the blank position, whose price is 0.
        return mostRecentPosition.basisPrice
    }

    /**
     * Returns the totals of shares, sale values, basis and gains (short and long term) of the sales within the range.
     *
     * @param [dateRange] Range of dates to obtain data for.
     *
     * @return [CapitalGainResult] instance.
     */
    fun getSaleGainsForDateRange(dateRange: DateRange): CapitalGainResult {
        if (DEBUG_COST) {
            System.err.println(">> Calculating gains for '" + secAccount + "', DR: '" + dateRange + "'")
        }
        var totSaleShares           = 0L
        var totSaleSharesShort      = 0L
        var totSaleSharesLong       = 0L
        var totSaleValue            = 0L
        var totSaleValueShort       = 0L
        var totSaleValueLong        = 0L
        var totSaleBasis            = 0L
        var totSaleBasisShort       = 0L
        var totSaleBasisLong        = 0L
        var totSaleGains            = 0L
        var totSaleGainsShort       = 0L
        var totSaleGainsLong        = 0L

        for (sellPos in positions) {
            // Scanning stops at the first position dated after asOfDate or after the range end,
            // and skips positions before the range start.
            if (sellPos.date > asOfDate!!) break

            if (sellPos.date > dateRange.endDateInt) break

            if (sellPos.date < dateRange.startDateInt) continue  // ignore out of range sale

            if (sellPos.isSellTxn) {
                if (sellPos.txn != null)   // ignore the blank position
                {
                    val gainInfo = calculateGainsForPos(sellPos)
                    // Sales whose gain result is invalid add nothing to the totals.
                    if (gainInfo.isValid) {

                        val saleSharesShort = gainInfo.totSaleSharesShort
                        val saleSharesLong = gainInfo.totSaleSharesLong
                        val saleShares = saleSharesShort + saleSharesLong

                        val saleValueGross = sellPos.txn.parentAmount
                        // same price for long/short
                        val salePriceGross = investCurr.getDoubleValue(saleValueGross) / secCurr.getDoubleValue(saleShares)
                        val saleBasis = gainInfo.totSaleBasis
                        // The gain here is the gross sale value minus a basis that already
                        // includes the sale fee.
                        val saleGains = saleValueGross - saleBasis
                        val saleBasisShort = gainInfo.totSaleBasisShort
                        val saleBasisLong = gainInfo.totSaleBasisLong

                        // With no long-term basis, the whole sale value counts as short term.
                        val saleValueLong = if (saleBasisLong == 0L) {
                            0L
                        } else {
                            CurrencyUtil.convertValue(gainInfo.totSaleSharesLong, secCurr, investCurr, salePriceGross)
                        }
                        // Short takes the remainder, so the long and short values always add up
                        // exactly to the gross value, and any rounding lands in short.
                        val saleValueShort = saleValueGross - saleValueLong

                        val saleGainsShort = saleValueShort  - saleBasisShort
                        val saleGainsLong = saleValueLong  - saleBasisLong

                        if (DEBUG_COST) {
                            System.err.println("... saleShares: " + secCurr.getDoubleValue(saleShares) + " (short: " + secCurr.getDoubleValue(saleSharesShort) + ", long: " + secCurr.getDoubleValue(saleSharesLong) + "), " +
                                "saleValueGross: " + investCurr.getDoubleValue(saleValueGross) + " (short: " + investCurr.getDoubleValue(saleValueShort) + ", long: " + investCurr.getDoubleValue(saleValueLong) + "), " +
                                "saleBasis: " + investCurr.getDoubleValue(saleBasis) + " (short: " + investCurr.getDoubleValue(saleBasisShort) + ", long: " +
                                investCurr.getDoubleValue(saleBasisLong) + "), saleGains: " + investCurr.getDoubleValue(saleGains) +
                                " (short: " + investCurr.getDoubleValue(saleGainsShort) + ", long: " + investCurr.getDoubleValue(saleGainsLong) + ")")
                        }
                        if (DEBUG_COST) System.err.println("... GAIN INFO: $gainInfo")
                        totSaleShares += saleShares
                        totSaleSharesShort += saleSharesShort
                        totSaleSharesLong += saleSharesLong
                        totSaleValue += saleValueGross
                        totSaleValueShort += saleValueShort
                        totSaleValueLong += saleValueLong
                        totSaleBasis += saleBasis
                        totSaleBasisShort += saleBasisShort
                        totSaleBasisLong += saleBasisLong
                        totSaleGains += saleGains
                        totSaleGainsShort += saleGainsShort
                        totSaleGainsLong += saleGainsLong
                    }  // else can not calculate so ignore this sale
                }
            } // else not a sale
        }  // for all positions
        // The three zero arguments fill the available-share fields, which this summary does not
        // total.
        val result = CapitalGainResult(secAccount, asOfDate!!, dateRange,
            totSaleShares, totSaleSharesShort, totSaleSharesLong, 0, 0, 0,
            totSaleValue, totSaleValueShort, totSaleValueLong,
            totSaleBasis, totSaleBasisShort, totSaleBasisLong,
            totSaleGains, totSaleGainsShort, totSaleGainsLong,
            null)
        if (DEBUG_COST) {
            System.err.println(">>>> Calculated gains for '" + secAccount + "', DR: '" + dateRange + "' Result: " + result)
        }
        return result
    }

    /**
     * Get a list of [CapitalGainResult]s for a given [DateRange].
     *
     * @param [dateRange] The [DateRange] of interest, we want the gains to be calculated between these dates
     *
     * @return the [List] of [CapitalGainResult]s for the sales within [dateRange].
     */
    fun getListGainsForDateRange(dateRange: DateRange): List<CapitalGainResult> {
        if (DEBUG_COST) System.err.println(">> Calculating list of gains for '$secAccount', DR: '$dateRange'")
        val listGains: MutableList<CapitalGainResult> = ArrayList()
        for (sellPos in positions) {
            if (sellPos.date > asOfDate!!) {
                break
            }
            if (sellPos.date > dateRange.endDateInt) {
                break
            }
            if (sellPos.date < dateRange.startDateInt) {
                continue // ignore out of range sale
            }
            if (sellPos.isSellTxn && sellPos.txn != null) {
                // ignore the blank position
                val gainInfo = calculateGainsForPos(sellPos)
                listGains.add(gainInfo)
            }
        }
        if (DEBUG_COST) System.err.println(">>>> returning a list of ${listGains.size} CapitalGainResult(s)")
        // The caller gets a read-only List view instead of the mutable list built here.
        return listGains.toList()
    }

    /**
     * Find the position for the given sale txn and calculate its gains.
     *
     * @param [saleTxn] The given [SplitTxn] that we seek to find within [positions].
     */
    fun getGainInfo(saleTxn: SplitTxn?): CapitalGainResult {
        // A null sale txn returns an invalid result keyed sale_txn_not_specified rather than
        // throwing.
        if (saleTxn == null) {
            System.err.println("you must supply a sale txn; returning Invalid/Zeros")
            return CapitalGainResult("sale_txn_not_specified")
        }
        for (pos in positions) {
            if (pos.txn != null && pos.txn === saleTxn) {
                return calculateGainsForPos(pos)
            }
        }
        System.err.println("unable to find position for txn $saleTxn; returning Invalid/Zeros")
        return CapitalGainResult(saleTxn, "sale_txn_posn_not_found")
    }

    // ============================================================
    // Internal stuff
    // ============================================================

    /**
     * Calculate the gains for a given sell [Position].
     *
     * @param [pos] [Position] to have the gains calculated.
     *
     * @return the [CapitalGainResult] with data.
     */
    private fun calculateGainsForPos(pos: Position): CapitalGainResult {

        assert(pos.isSellTxn)
        // A sell of zero shares returns a no-gain result early, before the share proportions below
        // could divide by zero.
        if (pos.sharesAdded == 0L) {
            return CapitalGainResult(pos.txn, "sell_zero_shares_assume_no_gain")
        }
        var messageKey:String? = null

        // A sale is flagged as short only when it both removes shares and leaves the holding
        // negative as of asOfDate.
        if (pos.sharesAddedAsOfAsOf < 0 && pos.sharesOwnedAsOfAsOf < 0) {
            messageKey = "sell_short"
            if (DEBUG_COST) System.err.println(".... sell_short (sharesAdded: " + secCurr.getDoubleValue(pos.sharesAdded) + ", sharesAddedAsOfAsOf: " +
                secCurr.getDoubleValue(pos.sharesAddedAsOfAsOf) + ", sharesOwnedAsOfAsOf: " + secCurr.getDoubleValue(pos.sharesOwnedAsOfAsOf))
        }

        // buys on or after one year before the sale are short term
        val ltDate = if (pos.date <= 0) {longTermCutoffDate}
          else {DateUtil.incrementDate(pos.date, -1, 0, 0)}
        // Long-term shares start as the whole sale, and each short-term allocation is moved out of
        // them.
        var longTermSharesSold        = -pos.sharesAdded
        var shortTermSalesSold        = 0L
        var longTermCostBasis         = 0L
        // Determine short/long term shares
        for (buy in pos.buyAllocations) {
            if (buy.allocatedPosition.date >= ltDate) {
                shortTermSalesSold += buy.sharesAllocated
                longTermSharesSold -= buy.sharesAllocated
            } else {
                longTermCostBasis += buy.costBasisAllocated
            }
        }
        // This is the long-term share of the sale. Example: 100 shares sold with 30 short term
        // gives 0.7. A fee of 10 then gives a long-term fee part of 7.
        val longProportion: Double = longTermSharesSold.toDouble() / (longTermSharesSold + shortTermSalesSold)
        val saleFeeLongTermProportion: Long = Math.round(pos.fee * longProportion.toDouble())
        if (DEBUG_COST) System.err.println(
            "...>>>> pos.getSharesAdded(): " + secCurr.getDoubleValue(pos.sharesAdded) +
                ", longTermSharesSold: " + secCurr.getDoubleValue(longTermSharesSold) +
                ", shortTermSalesSold: " + secCurr.getDoubleValue(shortTermSalesSold) +
                " = longProportion: " + longProportion + ",  pos.getFee(): " + investCurr.getDoubleValue(pos.fee) +
                ", saleFeeLongTermProportion: " + investCurr.getDoubleValue(saleFeeLongTermProportion))

        // the sell's costBasis is negative, so correct the sign and add the sale fee
        val costBasis = -pos.costBasis + pos.fee
        if (usesAverageCost) {
            // Under average cost there are no per-lot costs, so the long-term basis becomes the
            // long-term proportion of the sale's total cost.
            longTermCostBasis = Math.round(-pos.costBasis * longProportion.toDouble())
            if (DEBUG_COST) System.err.println("....... longTermCostBasis (excl. sale fee) recalculated to: " + investCurr.getDoubleValue(longTermCostBasis))
        }
        // the long term part of the fee is only included if there are no short term shares
        val longCostBasis = longTermCostBasis + if (shortTermSalesSold == 0L) saleFeeLongTermProportion else 0
        // Short-term basis is the remainder, so short plus long always equals the total basis.
        val shortCostBasis = costBasis - longCostBasis

        // shares owned before this sale, adjusted to the date of this sale
        val previousPosShrsOwnedAdjusted = secCurr.adjustValueForSplitsInt(pos.previousPos!!.date, pos.previousPos.sharesOwnedAsOfThisTxn, pos.date)
        // The average-cost pools split the prior holding by the same long-term proportion.
        // Lot-based costing reports -1 for both pools.
        val longTermAvailShares: Long = if (usesAverageCost) Math.round(previousPosShrsOwnedAdjusted * longProportion) else -1
        val shortTermAvailShares: Long = if (usesAverageCost) previousPosShrsOwnedAdjusted - longTermAvailShares else -1
        if (DEBUG_COST && usesAverageCost) System.err.println("...... (US IRS 'double-category' st/lt pools prior to this sale (as at the date of this sale): shortTermAvailShares: " +
            secCurr.getDoubleValue(shortTermAvailShares) + ", longTermAvailShares: " +
            secCurr.getDoubleValue(longTermAvailShares) + " = shares owned: " + secCurr.getDoubleValue(pos.previousPos.sharesOwnedAsOfThisTxn) + ")")

        val result = CapitalGainResult(
            pos.txn, costBasis, shortCostBasis, longCostBasis,
            shortTermSalesSold, longTermSharesSold,
            shortTermAvailShares, longTermAvailShares, messageKey
        )
        if (DEBUG_COST) System.err.println("... calculated gain for '" + secAccount + "' from position " + pos + "\nprevious position: " + pos.previousPos + "\n--> " + result)
        return result
    }

    /**
     * Provides information on shares/cost for a transaction, or a blank [Position] if there is no transaction.
     *
     * @property [txn] Transaction of this position, or null for the blank position.
     * @property [previousPos] The previous [Position], from which the running totals are continued.
     */
    inner class Position @JvmOverloads constructor(
        val txn: SplitTxn? = null,
        val previousPos: Position? = null) {

        /** The transaction's date as `YYYYMMDD`, or 0 */
        val date: Int = if (txn == null) 0 else txn.dateInt

        /** @suppress */
        var buyAllocations: MutableList<Allocation> = ArrayList<Allocation>()
            private set

        /** @suppress */
        var sellAllocations: MutableList<Allocation> = ArrayList()
            private set

        /**
         * The number of shares owned as at this transaction's date.
         */
        val sharesOwnedAsOfThisTxn: Long

        /**
         * The number of shares owned, adjusted for splits up to [asOfDate].
         */
        val sharesOwnedAsOfAsOf: Long
        /**
         * The shares added by this transaction, unadjusted.
         */
        val sharesAdded: Long
        /**
         * The shares added by this transaction, adjusted for splits up to [asOfDate].
         */
        val sharesAddedAsOfAsOf: Long
        /**
         * The fee of this transaction.
         */
        val fee: Long

        // -----------------------------------------------------------------------------------

        /**
         * For lot allocation: Track how many of these shares added have been allocated
         */
        var unallottedSharesAdded: Long = 0L
           internal set

       // -----------------------------------------------------------------------------------

        /**
         * The cumulative cost up to and including this [Position].
         */
        var runningCost: Long = 0L
            internal set

        /**
         * The cost basis for this single [Position].
         */
        var costBasis: Long = 0L
            internal set

        // -----------------------------------------------------------------------------------

        var isSellTxn: Boolean = false
            private set

        var isBuyTxn: Boolean = false
            private set

        var isMiscIncExpTxn: Boolean = false
            private set

        // -----------------------------------------------------------------------------------

        init {
            var shareCostBasis: Long = 0
            var txnShares: Long = 0
            var saleFee: Long = 0
            val runningCostPrior: Long = previousPos?.runningCost ?: 0L
            val fields = InvestFields()
            if (txn != null) {
                fields.setFieldStatus(txn.parentTxn)
            } else {
                // blank position
                fields.txnType = InvestTxnType.BANK
            }

            when (fields.txnType) {
                InvestTxnType.BUY, InvestTxnType.BUY_XFER, InvestTxnType.COVER, InvestTxnType.DIVIDEND_REINVEST -> {
                    txnShares = fields.shares
                    // price holds the split's rate (shares per unit of cash). If it is zero, buyCost
                    // is 0 and the txn amount is used as the basis instead.
                    val buyCost = if (fields.price == 0.0) 0L else Math.round(txnShares / fields.price)
                    // Cost basis including txn fee
                    shareCostBasis = if (buyCost == 0L) fields.amount else buyCost + fields.fee
                    saleFee = fields.fee
                    isBuyTxn = true
                }

                InvestTxnType.SELL,
                InvestTxnType.SELL_XFER,
                InvestTxnType.SHORT                           -> {
                    txnShares = -fields.shares
                    // use the running average price before this sale if there are shares owned
                    var runningAvgPrice = fields.price
                    // With shares already held, a sale is costed at the running average, which is
                    // the prior running cost divided by the prior shares in this sale's date terms
                    // (the sold shares are too). With nothing held, the txn's own price is used.
                    if (previousPos != null && previousPos.sharesOwnedAsOfAsOf != 0L) {
                        val priorSharesOwnedAdjusted = secCurr.unadjustValueForSplitsInt(date, previousPos.sharesOwnedAsOfAsOf, asOfDate!!)
                        runningAvgPrice = runningCostPrior.toDouble() / priorSharesOwnedAdjusted
                    }

                    // txnShares is negative for a sale, so sellCost comes out negative, reducing
                    // the running cost.
                    val sellCost = Math.round(txnShares * runningAvgPrice)
                    // with a zero cost, fall back to the amount and fee of the sale
                    shareCostBasis = if (sellCost == 0L) -fields.amount - fields.fee else sellCost

                    saleFee = fields.fee
                    isSellTxn = true
                }

                InvestTxnType.MISCINC, InvestTxnType.MISCEXP  -> {
                    saleFee = fields.fee
                    isMiscIncExpTxn = true
                    // Misc income and expense positions carry only their fee as cost and add no
                    // shares.
                    shareCostBasis = saleFee
                }
                else -> {}
            }

            val sharesAdded = txnShares
            // Shares are adjusted for splits up to asOfDate, so running share totals from
            // different dates add in the same units.
            val sharesAddedAsOfAsOf = secCurr.adjustValueForSplitsInt(date, sharesAdded, asOfDate!!)
            this.fee = saleFee
            this.sharesAdded = sharesAdded
            this.sharesAddedAsOfAsOf = sharesAddedAsOfAsOf
            // At the start, nothing is allotted, and the allocation passes count this down.
            unallottedSharesAdded = sharesAdded
            costBasis = shareCostBasis
            runningCost = runningCostPrior + shareCostBasis
            this.sharesOwnedAsOfAsOf = sharesAddedAsOfAsOf + (previousPos?.sharesOwnedAsOfAsOf ?: 0L)
            // A holding that returns to zero resets the running cost, so leftover rounding cannot
            // carry into the next buy.
            if (this.sharesOwnedAsOfAsOf == 0L) runningCost = 0L
            if (previousPos == null) {
                this.sharesOwnedAsOfThisTxn = sharesAdded
            } else {
                // The prior holding is adjusted to this txn's date before this txn's shares are
                // added, keeping the total in this date's units.
                val previousPosShrsOwnedAdjusted = secCurr.adjustValueForSplitsInt(previousPos.date, previousPos.sharesOwnedAsOfThisTxn, date)
                this.sharesOwnedAsOfThisTxn = previousPosShrsOwnedAdjusted + sharesAdded
            }
            if (DEBUG_COST) System.err.println("@@ Added Position: $this")
        }

        /** Work out the effective price of a single unit for a given [Position].
         *
         * @return Basis price.
         */
        val basisPrice: Double
            get() {
                val shares = sharesOwnedAsOfAsOf
                // A zero holding gives a basis price of 0 instead of dividing by zero.
                return if (shares == 0L) 0.0 else investCurr.getDoubleValue(runningCost) / secCurr.getDoubleValue(shares)
            }

        /**
         * Get the price per share of the [txn].
         * @param [excludeFee] [Boolean] flag on whether to exclude any fee or not.
         *
         * @return price.
         */
        fun price(excludeFee: Boolean): Double {
            val shrsAdded = secCurr.getDoubleValue(Math.abs(sharesAdded))
            // When excludeFee is true, the fee is taken off the cost before dividing.
            val txnFee = if (excludeFee) fee else 0L
            return if (shrsAdded == 0.0) 0.0 else investCurr.getDoubleValue(Math.abs(costBasis - txnFee)) / shrsAdded
        }

        /**
         * Simplistic [toString]'er.
         *
         * @return Our overview details to [String].
         */
        override fun toString(): String {
            val sb = StringBuilder()
            sb.append(date)
            // Any position that is not a buy, including the blank and misc ones, is labelled sell.
            sb.append("\t").append(if (isBuyTxn) "buy:" else "sell:") // tab separated for easy spreadsheet paste
            .append(secCurr.formatSemiFancy(Math.abs(sharesAdded), '.'))
            sb.append("\tfee:").append(investCurr.formatSemiFancy(fee, '.'))
            sb.append("\tcostBasis:").append(investCurr.formatSemiFancy(costBasis, '.'))
            sb.append("\ttotcost:").append(investCurr.formatSemiFancy(runningCost, '.'))
            if (sharesAdded != 0L) sb.append("\tprice:").append(
                investCurr.getDoubleValue(costBasis) / secCurr.getDoubleValue(
                        sharesAdded
                    )
            )
            sb.append("\ttotshrs:").append(secCurr.formatSemiFancy(sharesOwnedAsOfAsOf, '.'))
            if (buyAllocations.size > 0) {
                sb.append("\n  buys:\n")
                for (aBuy in buyAllocations) {
                    sb.append("    ").append(aBuy).append('\n')
                }
            }
            if (sellAllocations.size > 0) {
                sb.append("\n  sells:\n")
                for (aSell in sellAllocations) {
                    sb.append("    ").append(aSell).append('\n')
                }
            }
            return sb.toString()
        }

    }  // Position

    // ============================================================
    // Data structures
    // ============================================================

    /**
     * Allocation relationship between a buy and a sell.
     *
     * @property [sharesAllocated] The number of shares allocated.
     * @property [sharesAllocatedAdjusted] The number of shares allocated, adjusted for splits.
     * @property [costBasisAllocated] The cost basis of the allocated shares.
     * @property [allocatedPosition] The [Position] of the txn it allocates to.
     */
    inner class Allocation(var sharesAllocated: Long, var sharesAllocatedAdjusted: Long, var costBasisAllocated: Long, var allocatedPosition: Position) {
        /**
         * Human readable one liner.
         *
         * @return To String.
         */
        override fun toString(): String {
            return allocatedPosition.date.toString() + " " + secCurr.format(sharesAllocated, '.') +
                " shrs x " + allocatedPosition.price(false) + " = " + secCurr.getDoubleValue(
                sharesAllocated
            ) * allocatedPosition.price(true) +
                " (shrs adjusted: " + secCurr.format(sharesAllocatedAdjusted, '.') + ")"
        }
    }

    /**
     * Class to hold information on shares/cost-basis as at a certain date.
     *
     * @property [secAccount] The security [Account].
     * @property [asOfDate] The [Int] date to which the information relates.
     * @property [sharesOwnedAsOf]  The shares owned as of date.
     * @property [costBasisAsOf] The cost-basis as of date.
     */
    data class SharesOwnedAsOf(
        val secAccount: Account,
        val asOfDate: Int,
        val sharesOwnedAsOf: Long,
        val costBasisAsOf: Long
    )

    companion object {
        /** General [Boolean] to use to dump extra debug during [CostCalculation] construction.  */
        var DEBUG_COST = false

        /**
         * Check whether the sells of a lot controlled security are fully lot matched to buys that can cover them.
         * Average costed securities are always valid.
         */
        @JvmStatic
        fun isCostBasisValid(sec: Account): Boolean {
            var isValid = true
            // Average-costed securities skip every check and are always valid.
            if (!sec.usesAverageCost) {
                val curr = sec.getCurrencyType()
                val buyTxnSet = TxnSet()
                val sellTxnSet = TxnSet()
                // shares of each buy (by txn ID) matched by sells, adjusted for splits
                val allValidBuysList = Hashtable<String, Long>()
                val tSet = sec.book.transactionSet
                val txnSet = tSet.getTransactionsForAccount(sec)
                for (i in 0 until txnSet.size) {
                    val absTxn = txnSet.getTxn(i)
                    val type = absTxn.parentTxn.investTxnType
                    when (type) {
                        InvestTxnType.BUY, InvestTxnType.SELL, InvestTxnType.BUY_XFER, InvestTxnType.SELL_XFER -> {
                            val split = TxnUtil.getSecurityPart(absTxn.parentTxn)
                            if (split != null) {
                                // The sign of the security split tells buys from sells. Zero-share
                                // txns are reported and then ignored.
                                if (split.splitAmount > 0L) {
                                    buyTxnSet.addTxn(split)
                                } else if (split.splitAmount < 0L) {
                                    sellTxnSet.addTxn(split)
                                } else {
                                    System.err.println("... ignoring " + type + " for zero shares.. date: "
                                        + split.dateInt + " parentAmount: " + split.parentAmount)
                                }
                            }
                        }
                        // Dividend and reinvest txns that add shares can be the target of lot
                        // matches, so they count as buys.
                        InvestTxnType.DIVIDEND, InvestTxnType.DIVIDEND_REINVEST -> {
                            val split = TxnUtil.getSecurityPart(absTxn.parentTxn)
                            if (split != null && split.splitAmount > 0L) {
                                buyTxnSet.addTxn(split)
                            }
                        }
                        else -> {}
                    }
                }
                for (i in 0 until sellTxnSet.size) {
                    val stxn = sellTxnSet.getTxn(i) as SplitTxn
                    val shares = Math.abs(stxn.value)
                    val checkNumShares = TxnUtil.getNumShares(stxn)
                    // A sell whose split value disagrees with its share count is treated as
                    // invalid straight away.
                    if (shares != checkNumShares) {
                        isValid = false
                        return isValid
                    }
                    val sellTxnBuyTable = TxnUtil.parseCostBasisTag(stxn)
                    // Every sell must carry a cost-basis tag. A sell without one makes the account
                    // invalid.
                    if (sellTxnBuyTable == null) {
                        isValid = false
                        return isValid
                    }
                    for ((txnID, plusValue) in sellTxnBuyTable) {
                        // Matched shares are summed per buy across all sells, each amount first
                        // adjusted for splits from its sell date.
                        allValidBuysList[txnID]?.let { oldValue ->
                            val adjustedShares = curr.adjustValueForSplitsInt(stxn.dateInt, plusValue!!)
                            val newValue = oldValue + adjustedShares
                            allValidBuysList[txnID] = newValue
                        } ?: run {
                            allValidBuysList[txnID] = curr.adjustValueForSplitsInt(stxn.dateInt, sellTxnBuyTable[txnID]!!)
                        }
                    }
                }
                // every matched buy must exist and hold at least the shares matched to it
                for ((txnID, numShares) in allValidBuysList) {
                    // A tag that names a txn ID not among the buys makes the account invalid.
                    val txn = TxnUtil.getTxnByID(buyTxnSet, txnID)
                    if (txn == null) {
                        isValid = false
                        return isValid
                    }
                    val valueAdjusted = curr.adjustValueForSplitsInt(txn.dateInt, txn.value)
                    // A buy matched for more shares than it holds, after split adjustment, makes
                    // the account invalid and stops the check.
                    if (valueAdjusted < numShares) {
                        isValid = false
                        break
                    }
                }
            }
            return isValid
        }
    }
} // CostCalculation
