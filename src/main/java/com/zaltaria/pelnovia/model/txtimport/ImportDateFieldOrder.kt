/*
 * Lists the six possible orders of month, day and year in an imported date. Each order has a
 * lowercase three-letter ID and a list of DateField values that sets the order in which the date
 * parser reads fields. The companion supplies every order, a default taken from the locale's
 * country, a lookup by ID and a mapping from token positions back to an order.
 */
package com.zaltaria.pelnovia.model.txtimport

import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec.DateField
import java.util.Collections
import java.util.Locale

enum class ImportDateFieldOrder {
    MDY,
    DMY,
    YMD,
    YDM,
    DYM,
    MYD;

    /**
     * Built on the first call to getDateFieldList and reused afterwards. Every branch of that when
     * assigns it, so the getter never returns null.
     */
    private var fieldList:List<DateField>? = null

    /**
     * Gives the ID that valueForID maps back; for example, DMY gives "dmy".
     */
    fun getID():String {
        return when (this) {
            MDY -> return "mdy"
            DMY -> return "dmy"
            YMD -> return "ymd"
            YDM -> return "ydm"
            DYM -> return "dym"
            MYD -> return "myd"
        }
    }

    fun getDateFieldList():List<DateField>? {
        if (this.fieldList == null) {
            when (this) {
                MDY -> fieldList = Collections.unmodifiableList<DateField>(listOf<DateField>(DateField.MONTH, DateField.DAY, DateField.YEAR))
                DMY -> fieldList = Collections.unmodifiableList<DateField>(listOf<DateField>(DateField.DAY, DateField.MONTH, DateField.YEAR))
                YMD -> fieldList = Collections.unmodifiableList<DateField>(listOf<DateField>(DateField.YEAR, DateField.MONTH, DateField.DAY))
                YDM -> fieldList = Collections.unmodifiableList<DateField>(listOf<DateField>(DateField.YEAR, DateField.DAY, DateField.MONTH))
                DYM -> fieldList = Collections.unmodifiableList<DateField>(listOf<DateField>(DateField.DAY, DateField.YEAR, DateField.MONTH))
                MYD -> fieldList = Collections.unmodifiableList<DateField>(listOf<DateField>(DateField.MONTH, DateField.YEAR, DateField.DAY))
            }
        }
        return fieldList
    }

    companion object {
        /**
         * Returns a new unmodifiable list in the order MDY, DMY, YMD, YDM, DYM, MYD, which is also
         * the order the parser tries its fallbacks in.
         */
        @JvmStatic
        fun allFields():List<ImportDateFieldOrder> {
            return Collections.unmodifiableList<ImportDateFieldOrder>(
                listOf<ImportDateFieldOrder>(MDY, DMY, YMD, YDM, DYM, MYD))
        }

        /**
         * Only the countries "gb" and "us" change the result; any other country, including an
         * empty one, gives YMD.
         */
        @JvmStatic
        fun fromLocale(): ImportDateFieldOrder {
            val flag = Locale.getDefault().country.lowercase(Locale.getDefault())
            if (flag == "gb") {
                return DMY
            }else if (flag == "us") {
                return MDY
            }
            return YMD
        }

        /**
         * Matching ignores case, so "DMY" gives DMY; an unknown ID such as "xyz" falls back to
         * YMD.
         */
        @JvmStatic
        fun valueForID(id: String): ImportDateFieldOrder {
            if (id.equals("mdy", ignoreCase = true)) {
                return MDY
            }else if (id.equals("dmy", ignoreCase = true)) {
                return DMY
            }else if (id.equals("ymd", ignoreCase = true)) {
                return YMD
            }else if (id.equals("ydm", ignoreCase = true)) {
                return YDM
            }else if (id.equals("dym", ignoreCase = true)) {
                return DYM
            }else if (id.equals("myd", ignoreCase = true)) {
                return MYD
            }
            return YMD
        }

        /**
         * Example: month 0, day 1 and year -1 make the year 2, which gives MDY; year 0, month 2
         * and day 1 give YDM.
         */
        @JvmStatic
        fun valueForYMDIndexes(yearIndex:Int, monthIndex:Int, dayIndex:Int):ImportDateFieldOrder {
            var yearIndex = yearIndex
            // a missing year is treated as coming after the other fields
            if (yearIndex < 0) {
                yearIndex = Math.max(monthIndex, dayIndex) + 1
            }
            val actualDateFieldOrder: ImportDateFieldOrder
            if (yearIndex < monthIndex) {
                if (monthIndex < dayIndex) {
                    actualDateFieldOrder = YMD
                }else if (yearIndex < dayIndex) {
                    actualDateFieldOrder = YDM
                }else {
                    actualDateFieldOrder = DYM
                }
            }else {
                if (yearIndex < dayIndex) {
                    actualDateFieldOrder = MYD
                }else if (monthIndex < dayIndex) {
                    actualDateFieldOrder = MDY
                }else {
                    actualDateFieldOrder = DMY
                }
            }
            return actualDateFieldOrder
        }
    }
}
