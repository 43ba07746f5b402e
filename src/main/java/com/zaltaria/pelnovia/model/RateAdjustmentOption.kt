/*
 * Names how an amount is adjusted when a rate changes, and maps each option to and from a string
 * id.
 */
package com.zaltaria.pelnovia.model

/**
 * The getter is named getIDString for Java callers.
 */
enum class RateAdjustmentOption(@get:JvmName("getIDString") val idString: String) {
    ADJUST_NONE("none"),
    ADJUST_OTHER_AMOUNT("other"),
    ADJUST_LOCAL_AMOUNT("local");

    companion object {
        val DEFAULT_OPTION =
            ADJUST_OTHER_AMOUNT

        /**
         * Null or unrecognized ids fall back to ADJUST_OTHER_AMOUNT instead of failing, and the
         * matching is exact and case-sensitive.
         */
        fun fromIDString(idString: String?): RateAdjustmentOption {
            if(idString == null) {
                return DEFAULT_OPTION
            }
            if(idString == ADJUST_NONE.idString) {
                return ADJUST_NONE
            }
            if(idString == ADJUST_OTHER_AMOUNT.idString) {
                return ADJUST_OTHER_AMOUNT
            }
            if(idString == ADJUST_LOCAL_AMOUNT.idString) {
                return ADJUST_LOCAL_AMOUNT
            }
            return DEFAULT_OPTION
        }
    }
}
