/*
 * Predicate that accepts only positions whose sharesAdded is below zero.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.CostCalculation.Position

internal object CostCalculationAllocateLotsClosure : (Position) -> Boolean {
    override operator fun invoke(p: Position): Boolean {
        return p.sharesAdded < 0L
    }
}
