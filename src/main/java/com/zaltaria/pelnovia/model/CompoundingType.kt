/*
 * Lists interest compounding frequencies, each mapped to a resource key.
 */
package com.zaltaria.pelnovia.model

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class CompoundingType {
    DAILY, WEEKLY, MONTHLY, ANNUALLY, QUARTERLY;

    fun getResourceKey(): String {
        return when (this) {
            DAILY -> "r_daily"
            WEEKLY -> "r_weekly"
            MONTHLY -> "r_monthly"
            ANNUALLY -> "r_annually"
            QUARTERLY -> "bdgt_int_q"
        }
    }

    companion object {
        const val CONFIG_KEY: String = "compounding"

        @JvmField
        val DEFAULT = DAILY

        @JvmStatic
        fun fromInt(value: Int): CompoundingType {
            for (t in entries) {
                if (t.ordinal == value) {
                    return t
                }
            }
            return DEFAULT
        }
    }
}
