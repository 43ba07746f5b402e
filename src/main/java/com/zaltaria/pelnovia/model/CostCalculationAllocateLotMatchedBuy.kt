/*
 * Allocates one lot-matched buy to a sell position. It is invoked once per buy ID and looks up
 * that buy's position in the shared CostCalculation. It converts the matched share count through
 * the security currency's split unadjustment, prorates the buy's cost basis, and records mirrored
 * Allocation entries on both the sell and the buy. Each call mutates the unallotted share counts
 * of both positions, so calling twice with the same ID allocates twice. An unknown ID only
 * produces a warning on stderr.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.CostCalculation.Position
import java.util.Hashtable

/**
 * Holds the calculation whose position index and currencies are read, the table of matched share
 * counts keyed by buy ID, and the sell position that receives every allocation made by this
 * instance.
 */
internal class CostCalculationAllocateLotMatchedBuy(
    private val costCalc: CostCalculation,
    private val lotMatchedBuyTable: Hashtable<String, Long>,
    private val sellPosition: Position
) : (String) -> Unit {
    override fun invoke(lotMatchedBuyID: String) {
        val lotMatchedBoughtPos = this.costCalc.positionsByBuyID.get(lotMatchedBuyID)
        if (CostCalculation.DEBUG_COST) {
            System.err.println("      txn lotMatchedBuyID: " + lotMatchedBuyID + ", (lot matched) lotMatchedBoughtPos: " + lotMatchedBoughtPos)
        }
        if (lotMatchedBoughtPos != null) {
            // The !! assumes every buy ID that has a position also has an entry in this table, and
            // throws NullPointerException otherwise.
            val lotMatchedBoughtShares = this.lotMatchedBuyTable.get(lotMatchedBuyID)!!
            val lotMatchedBoughtSharesAdjusted =
                this.costCalc.secCurr.unadjustValueForSplitsInt(lotMatchedBoughtPos.date, lotMatchedBoughtShares, this.sellPosition.date)
            if (CostCalculation.DEBUG_COST) {
                System.err.println(
                    ".... lotMatchedBoughtPos.getDate(): " + lotMatchedBoughtPos.date + ", lotMatchedBoughtShares: " + this
                        .costCalc.secCurr.getDoubleValue(lotMatchedBoughtShares) + ", sellPosition.getDate(): " + this
                        .sellPosition
                        .date + ", lotMatchedBoughtSharesAdjusted: " + this.costCalc.secCurr.getDoubleValue(lotMatchedBoughtSharesAdjusted)
                )
                System.err.println(
                    ".... (lot matched) lotMatchedBoughtShares: " + this.costCalc.secCurr.getDoubleValue(
                        lotMatchedBoughtShares
                    ) + ", (lot matched) lotMatchedBoughtSharesAdjusted: " + this.costCalc.secCurr.getDoubleValue(
                        lotMatchedBoughtSharesAdjusted
                    )
                )
            }
            // Prorates the buy's cost basis by the fraction of its added shares being matched: a
            // basis of 1000 with 100 shares added and 40 converted shares matched gives round(1000
            // * 0.4) = 400.
            val matchedBuyCostBasis = Math.round(lotMatchedBoughtPos.costBasis * (lotMatchedBoughtSharesAdjusted.toDouble()
                    / lotMatchedBoughtPos.sharesAdded.toDouble()))
            // The sell's entry lists the converted count first, the table count second, and points
            // at the buy. The mirrored entry on the buy swaps the two counts and points back at
            // the sell, with the same cost basis.
            this.sellPosition.buyAllocations
                .add(
                    this.costCalc.Allocation(
                        lotMatchedBoughtSharesAdjusted,
                        lotMatchedBoughtShares,
                        matchedBuyCostBasis,
                        lotMatchedBoughtPos
                    )
                )
            if (CostCalculation.DEBUG_COST) {
                System.err.println(".... 0. matchedBuyCostBasis: " + this.costCalc.investCurr.getDoubleValue(matchedBuyCostBasis))
                System.err.println(
                    ".... 1. PRE  - sellPosition.getUnallottedSharesAdded: " + this.costCalc.secCurr.getDoubleValue(
                        this.sellPosition.unallottedSharesAdded
                    ) + ", lotMatchedBoughtShares: " + this.costCalc.secCurr.getDoubleValue(lotMatchedBoughtShares)
                )
            }
            // The sell's unallotted count grows by the unconverted table count, whereas the buy's
            // count below shrinks by the converted count.
            this.sellPosition.unallottedSharesAdded = this.sellPosition.unallottedSharesAdded + lotMatchedBoughtShares
            if (CostCalculation.DEBUG_COST) {
                System.err.println(
                    ".... 2. POST - sellPosition.getUnallottedSharesAdded: " + this.costCalc.secCurr.getDoubleValue(
                        this.sellPosition.unallottedSharesAdded
                    )
                )
            }
            lotMatchedBoughtPos.sellAllocations
                .add(
                    this.costCalc.Allocation(
                        lotMatchedBoughtShares,
                        lotMatchedBoughtSharesAdjusted,
                        matchedBuyCostBasis,
                        this.sellPosition
                    )
                )
            if (CostCalculation.DEBUG_COST) {
                System.err.println(
                    ".... 3. PRE  - lotMatchedBoughtPos.getUnallottedSharesAdded: " + this.costCalc.secCurr.getDoubleValue(
                        lotMatchedBoughtPos.unallottedSharesAdded
                    ) + ", lotMatchedBoughtSharesAdjusted: " + this.costCalc.secCurr.getDoubleValue(lotMatchedBoughtSharesAdjusted)
                )
            }
            lotMatchedBoughtPos.unallottedSharesAdded = lotMatchedBoughtPos.unallottedSharesAdded - lotMatchedBoughtSharesAdjusted
            if (CostCalculation.DEBUG_COST) {
                System.err.println(
                    ".... 4. POST - lotMatchedBoughtPos.getUnallottedSharesAdded: " + this.costCalc.secCurr.getDoubleValue(
                        lotMatchedBoughtPos.unallottedSharesAdded
                    )
                )
            }
            return
        }
        // Reached only when the buy ID has no position: nothing is allocated, and this warning
        // prints even with DEBUG_COST off.
        System.err.println(
            ">> Warning: Could NOT find: lotMatchedBuyID: '" + lotMatchedBuyID + "' in getPositionsByBuyID() for sellPosition: " + this
                .sellPosition
        )
    }
}
