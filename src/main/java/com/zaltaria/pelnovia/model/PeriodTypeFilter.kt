/*
 * Picks period types by comparing their order ranks with a given type, where a higher rank means a
 * longer period. The two implementations differ only in direction. Each has an EqualPolicy that
 * decides whether the given type itself is kept, and the companion holds all four combinations as
 * shared instances.
 */
package com.zaltaria.pelnovia.model

interface PeriodTypeFilter {
    enum class EqualPolicy {
        INCLUDE,
        EXCLUDE
    }

    fun filter(periodType: PeriodType): Array<PeriodType>
    /**
     * Keeps types with a higher rank, in the order of PeriodType.all(); e.g. MONTH with
     * FILTER_LARGER gives [YEAR], and with FILTER_LARGER_OR_EQUAL it gives [MONTH, YEAR].
     */
    class LargerPeriodTypeFilter(private val policy: EqualPolicy) : PeriodTypeFilter {
        override fun filter(periodType: PeriodType): Array<PeriodType>
        {
            val all = PeriodType.all()
            val order = periodType.order
            val periodTypeList = ArrayList<PeriodType>()
            for(pt in all) {
                if(policy == EqualPolicy.EXCLUDE) {
                    if(pt.order > order) {
                        periodTypeList.add(pt)
                    }
                } else {
                    if(pt.order >= order) {
                        periodTypeList.add(pt)
                    }
                }
            }

            return periodTypeList.toTypedArray()
        }
    }

    /**
     * Mirrors the larger filter; e.g. MONTH with FILTER_NARROWER gives [WEEK, BIWEEK], while WEEK
     * gives an empty array.
     */
    class NarrowerPeriodTypeFilter(internal val policy: EqualPolicy) : PeriodTypeFilter {
        override fun filter(periodType: PeriodType): Array<PeriodType>
        {
            val all = PeriodType.all()
            val order = periodType.order
            val periodTypeList = ArrayList<PeriodType>()
            for(pt in all) {
                if(policy == EqualPolicy.EXCLUDE) {
                    if(pt.order < order) {
                        periodTypeList.add(pt)
                    }
                } else {
                    if(pt.order <= order) {
                        periodTypeList.add(pt)
                    }
                }
            }

            return periodTypeList.toTypedArray()
        }
    }

    companion object {
        val FILTER_LARGER: PeriodTypeFilter = LargerPeriodTypeFilter(EqualPolicy.EXCLUDE)
        val FILTER_LARGER_OR_EQUAL: PeriodTypeFilter = LargerPeriodTypeFilter(EqualPolicy.INCLUDE)
        val FILTER_NARROWER: PeriodTypeFilter = NarrowerPeriodTypeFilter(EqualPolicy.EXCLUDE)
        val FILTER_NARROWER_OR_EQUAL: PeriodTypeFilter = NarrowerPeriodTypeFilter(EqualPolicy.INCLUDE)
    }
}
