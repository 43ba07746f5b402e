package com.zaltaria.pelnovia.model

import kotlin.jvm.JvmField

enum class SecurityType(val resourceKey: String) {
    // note: order cannot be changed (always add to end)
    CD("sec_cd"), BOND("sec_bond"), MUTUAL("sec_mutual"), STOCK("sec_stock"), OPTION("sec_option"), OTHER(
        "sec_other"
    );

    companion object {

        /**
         * The default security type.
         */
        @JvmField
        val DEFAULT = SecurityType.STOCK

        const val CONFIG_KEY = "sec_type"

        /**
         * Values are stored by ordinal, which is why the order above must stay fixed; an unknown
         * or negative value falls back to STOCK.
         */
        fun fromInt(value: Int): SecurityType {
            for (t in SecurityType.values()) {
                if (t.ordinal == value) return t
            }
            return DEFAULT
        }
    }
}
