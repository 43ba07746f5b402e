/*
 * Combines several TxnSearch criteria into one search, joined by OR (UNION) or AND (INTERSECTION)
 * as set by setGrouping. With no criteria, UNION matches nothing and INTERSECTION matches every
 * transaction.
 */
package com.zaltaria.pelnovia.model

class AggregateTxnSearch : TxnSearch {
    // default grouping is OR
    private var grouping = GroupingType.UNION
    private var criteria = emptyArray<TxnSearch>()

    enum class GroupingType {
        UNION,
        INTERSECTION;

        fun intValue(): Int {
            return when (this) {
                UNION -> 1
                INTERSECTION -> 2
            }
        }

        companion object {

            @JvmStatic
            fun fromInt(intValue: Int, defaultGrouping: GroupingType): GroupingType {
                // Reverses intValue; an unrecognized code such as 0 falls back to the caller's
                // default instead of failing.
                return when (intValue) {
                    1 -> UNION
                    2 -> INTERSECTION
                    else -> defaultGrouping
                }
            }
        }
    }

    fun setGrouping(newGrouping: GroupingType) {
        grouping = newGrouping
    }

    @Synchronized
    override fun matchesAll(): Boolean {
        return if (grouping == GroupingType.UNION) {
            // True when any criterion matches every transaction; the reversed order changes only
            // which criterion is checked first.
            criteria.indices.reversed()
                    .any { criteria[it].matchesAll() }
        } else {
            criteria.indices.reversed()
                    .all { criteria[it].matchesAll() }
        }
    }

    @Synchronized
    fun addCriteria(newSearch: TxnSearch?) {
        if (newSearch == null)
            return

        val newCriteria = arrayOfNulls<TxnSearch>(criteria.size + 1)
        System.arraycopy(criteria, 0, newCriteria, 0, criteria.size)
        newCriteria[criteria.size] = newSearch
        // plus returns a new array, so the field is replaced rather than changed in place.
        criteria = criteria.plus(newSearch)
    }

    override fun matches(txn: Txn): Boolean {
        return if (grouping == GroupingType.UNION) {
            criteria.any { it.matches(txn) }
        } else {
            criteria.all { it.matches(txn) }
        }
    }
}
