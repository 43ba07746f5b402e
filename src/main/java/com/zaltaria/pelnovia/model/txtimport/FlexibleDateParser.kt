/*
 * Parses a free-form date string into a yyyymmdd integer and reports which field order the string
 * actually used. The constructor splits the string into tokens, reads a month name first, then
 * reads the numeric fields in the order an ImportDateFieldOrder gives. Each read claims its token
 * by nulling it, so later reads skip it. If the intended order yields no date, each other order is
 * tried after the found values are reset and the string is split again; parsedDate stays 0 if none
 * works.
 */
package com.zaltaria.pelnovia.model.txtimport

import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec.DateField
import com.zaltaria.util.DateUtil
import com.zaltaria.util.StringUtils
import java.util.Collections
import java.util.Locale

class FlexibleDateParser(dateFieldOrder: ImportDateFieldOrder, originalString: String) {
    val intendedDateFieldOrder = dateFieldOrder
    /**
     * Stays null when no order yields a date; otherwise it is set from the token positions of the
     * year, month and day.
     */
    var actualDateFieldOrder: ImportDateFieldOrder? = null
        private set
    private val originalString = originalString
    /**
     * Tokens as first split, copied before any read nulls out the entries it claims.
     */
    val originalValues: List<String?>
    private var dataFieldValues: MutableList<String?>
    private var dateFieldIDs: List<DateField>? = null
    /**
     * Values and token positions found by the read methods. A value of -1 means not found yet, and
     * only then does a read method search instead of returning at once.
     */
    private var day = -1
    private var month = -1
    private var year = -1
    private var monthIndex = -1
    private var yearIndex = -1
    private var dayIndex = -1
    /**
     * Holds the yyyymmdd result, or 0 when no field order produced both a day and a month.
     */
    var parsedDate:Int = 0

    init {
        // strip any surrounding quotes
        var ds = this.originalString
        // Only double quotes are stripped, as many as there are on each side; a single quote is
        // treated as a field delimiter instead.
        while (ds.startsWith("\"")) {
            ds = ds.substring(1)
        }
        while (ds.endsWith("\"")) {
            ds = ds.substring(0, ds.length - 1)
        }
        this.dateFieldIDs = dateFieldOrder.getDateFieldList()
        this.dataFieldValues = parseDateFields(ds)
        this.originalValues = Collections.unmodifiableList(ArrayList(dataFieldValues))
        parsedDate = readDate()
        if (parsedDate <= 0) {
            // the intended field order didn't work, so try each of the others
            for (otherFieldOrder in ArrayList(ImportDateFieldOrder.allFields()).apply { remove(dateFieldOrder) }) {
                // Without this reset, the read methods would return early on indexes left over
                // from the failed attempt.
                resetFromInitial()
                this.dateFieldIDs = otherFieldOrder.getDateFieldList()
                // The string is split again because the failed attempt nulled the tokens it
                // claimed.
                this.dataFieldValues = parseDateFields(ds)
                parsedDate = readDate()
                if (parsedDate > 0) {
                    break
                }
            }
        }
        if (parsedDate != 0) {
            // A missing year leaves yearIndex at -1, so yearIsBeforeMonth is true and the chain
            // gives YMD or YDM. Example: "12/25/2023" read as DMY ends with month at 0, day at 1
            // and year at 2, which gives MDY.
            val yearIsBeforeMonth = (this.yearIndex < this.monthIndex)
            val monthIsBeforeDay = (this.monthIndex < this.dayIndex)
            val dayIsBeforeYear = (this.dayIndex < this.yearIndex)

            if (yearIsBeforeMonth) {
                if (monthIsBeforeDay) {
                    this.actualDateFieldOrder = ImportDateFieldOrder.YMD
                }else if (dayIsBeforeYear) {
                    this.actualDateFieldOrder = ImportDateFieldOrder.DYM
                }else {
                    this.actualDateFieldOrder = ImportDateFieldOrder.YDM
                }
            }else {
                if (!dayIsBeforeYear) {
                    this.actualDateFieldOrder = ImportDateFieldOrder.MYD
                }else if (monthIsBeforeDay) {
                    this.actualDateFieldOrder = ImportDateFieldOrder.MDY
                }else {
                    this.actualDateFieldOrder = ImportDateFieldOrder.DMY
                }
            }
            // With no year token, only the month and day positions can be compared.
            val intendedFields = this.intendedDateFieldOrder.getDateFieldList()!!
            // When the month and day order matches the intended order, the intended order replaces
            // the YMD or YDM chosen above.
            if (this.yearIndex < 0 && (this.monthIndex < this.dayIndex) == (intendedFields.indexOf(DateField.MONTH) < intendedFields.indexOf(DateField.DAY))) {
                this.actualDateFieldOrder = this.intendedDateFieldOrder
            }
        }
    }

    private fun resetFromInitial() {
        day = -1
        month = -1
        year = -1
        monthIndex = -1
        yearIndex = -1
        dayIndex = -1
    }

    /**
     * Each run of delimiters ends a token, so repeated delimiters make no empty tokens: "2023--01
     * 05" gives "2023", "01", "05". Other whitespace is dropped at the start of a token, and the
     * last token is trimmed. A blank string gives an empty list, and readDate then returns 0.
     */
    @Synchronized
    fun parseDateFields(dateStr: String): ArrayList<String?> {
        if (StringUtils.isBlank(dateStr)) {
            return ArrayList(0)
        }
        val len = dateStr.trim().length
        var thisChar: Char = 0.toChar()
        val fieldValues = ArrayList<String?>(3)
        var currentField = StringBuilder()
        for (i in 0..len - 1) {
            thisChar = dateStr.trim().get(i)
            if (DATE_FIELD_DELIMITERS.indexOf(thisChar) >= 0) {
                if (currentField.length > 0) {
                    fieldValues.add(currentField.toString())
                    currentField = StringBuilder()
                }
            }else if (currentField.length > 0 || !thisChar.isWhitespace()) {
                currentField.append(thisChar)
            }
        }
        if (currentField.length > 0) {
            fieldValues.add(currentField.toString().trim())
        }
        return fieldValues
    }

    /**
     * Takes the first unclaimed all-digit token from 1 to 31, wherever it sits. The order of the
     * read calls therefore decides which ambiguous number becomes the day. Digit strings too large
     * for an Int are skipped.
     */
    fun readDayField(): Boolean {
        if (this.dayIndex >= 0) {
            return true
        }
        val size = this.dataFieldValues.size
        for (i in 0..size - 1) {
            val fieldValue = this.dataFieldValues.get(i) ?: continue
            if (StringUtils.isAllNumber(fieldValue)) {
                try {
                    val intVal = Integer.parseInt(fieldValue)
                    if (intVal > 0 && intVal < 32) {
                        this.day = intVal
                        this.dayIndex = i
                        this.dataFieldValues.set(i, null)
                        return true
                    }
                }catch (e: NumberFormatException) { }
            }
        }
        System.err.println("Unable to find a day-of-month value in the list of date tokens: " + dataFieldValues)
        return false
    }

    /**
     * Accepts the first unclaimed number from 1900 to 2999 or from 0 to 99, so 150 or 3000 is
     * passed over. Two-digit years are widened later in readDate.
     */
    fun readYearField(): Boolean {
        if (this.yearIndex >= 0) {
            return true
        }
        val size = this.dataFieldValues.size
        for (i in 0..size - 1) {
            val fieldValue = this.dataFieldValues.get(i) ?: continue
            if (StringUtils.isAllNumber(fieldValue)) {
                try {
                    val intVal = Integer.parseInt(fieldValue)
                    if (intVal < 0 || intVal > 3000) {
                        continue
                    }
                    if (intVal >= 1900 && intVal < 3000 || intVal >= 0 && intVal < 100) {
                        this.year = intVal
                        this.yearIndex = i
                        this.dataFieldValues.set(i, null)
                        return true
                    }
                }catch (e: NumberFormatException) {
                    System.err.println("Error parsing numeric date(year) field: '" + fieldValue + "' as an integer: " + e)
                }
            }
        }
        System.err.println("Unable to find a year in the list of date tokens: " + dataFieldValues)
        return false
    }

    /**
     * Only non-numeric tokens are checked, by their lowercased first three letters, so "Sept",
     * "SEP" and "September" all map to 9. This runs before the ordered reads, so a named month
     * claims its token first and readMonthField then returns at once.
     */
    fun readMonthNameField(): Boolean {
        if (this.monthIndex >= 0) {
            return true
        }
        val size = this.dataFieldValues.size
        for (i in 0..size - 1) {
            val fieldValue = this.dataFieldValues.get(i) ?: continue
            if (StringUtils.isAllNumber(fieldValue)) {
                continue
            }
            // month names are matched by their first three letters
            var monthField = fieldValue.trim().lowercase(Locale.getDefault())
            if (monthField.length > 3) {
                monthField = monthField.substring(0, 3)
            }
            val monthNum = MONTH_NAME_MAP.get(monthField)
            if (monthNum != null) {
                this.month = monthNum
                this.monthIndex = i
                this.dataFieldValues.set(i, null)
                return true
            }
        }
        return false
    }

    /**
     * Takes the first unclaimed number from 1 to 12.
     */
    fun readMonthField(): Boolean {
        if (this.monthIndex >= 0) {
            return true
        }
        val size = this.dataFieldValues.size
        for (i in 0..size - 1) {
            val fieldValue = this.dataFieldValues.get(i) ?: continue
            if (StringUtils.isAllNumber(fieldValue)) {
                try {
                    val intVal = Integer.parseInt(fieldValue)
                    if (isValidMonth(intVal)) {
                        this.month = intVal
                        this.monthIndex = i
                        this.dataFieldValues.set(i, null)
                        return true
                    }
                    // the value read as the day could be the month, with this value being the day
                    if (this.dayIndex >= 0 && isValidMonth(this.day) && isValidDay(intVal)) {
                        this.month = this.day
                        this.monthIndex = this.dayIndex
                        this.day = intVal
                        this.dayIndex = i
                        this.dataFieldValues.set(i, null)
                        return true
                    }
                }catch (e: NumberFormatException) { }
            }
        }
        return false
    }

    private fun isValidMonth(intVal: Int): Boolean {
        return intVal >= 1 && intVal <= 12
    }

    private fun isValidDay(intVal: Int): Boolean {
        return intVal >= 1 && intVal <= 31
    }

    /**
     * Combines the fields as year * 10000 + month * 100 + day. It returns 0 when the day or month
     * is missing, and then leaves actualDateFieldOrder untouched.
     */
    private fun readDate(): Int {
        readMonthNameField()
        for (fieldType in this.dateFieldIDs!!) {
            when (fieldType) {
                DateField.MONTH -> readMonthField()
                DateField.DAY -> readDayField()
                DateField.YEAR -> readYearField()
                else -> {}
            }
        }
        if (this.day <= 0) {
            return 0
        }
        if (this.month <= 0) {
            return 0
        }
        val mmdd = this.month * 100 + this.day
        if (this.year < 0) {
            // no year given: use the current year unless that puts the date more than two months ahead
            this.year = today / 10000
            val slightlyFutureDate = DateUtil.incrementDate(today, 0, 2, 0)
            if (this.year * 10000 + mmdd > slightlyFutureDate) {
                this.year--
            }
        }else if (this.year < 100) {
            // Example: 51 becomes 1951 and 50 becomes 2050.
            this.year = if (this.year > 50) 1900 + this.year else 2000 + this.year
        }
        // After a successful parse, the constructor recomputes actualDateFieldOrder and replaces
        // this value.
        val fieldOrder = ImportDateFieldOrder.Companion.valueForYMDIndexes(this.yearIndex, this.monthIndex, this.dayIndex)
        if (fieldOrder != this.intendedDateFieldOrder) {
            this.actualDateFieldOrder = fieldOrder
        }
        return this.year * 10000 + mmdd
    }

    companion object {

        /**
         * Comma is a delimiter, so "Jan 5, 2023" yields the token "5".
         */
        private const val DATE_FIELD_DELIMITERS = "./\\?-_ \t',"
        private val MONTH_NAME_MAP = HashMap<String, Int>()

        /**
         * Computed once when the companion is initialized, so every parser uses the same date for
         * the missing-year rule, even if the program runs past midnight.
         */
        private val today = DateUtil.getStrippedDateInt()

        init {
            MONTH_NAME_MAP.put("january", 1)
            MONTH_NAME_MAP.put("february", 2)
            MONTH_NAME_MAP.put("march", 3)
            MONTH_NAME_MAP.put("april", 4)
            MONTH_NAME_MAP.put("may", 5)
            MONTH_NAME_MAP.put("june", 6)
            MONTH_NAME_MAP.put("july", 7)
            MONTH_NAME_MAP.put("august", 8)
            MONTH_NAME_MAP.put("september", 9)
            MONTH_NAME_MAP.put("october", 10)
            MONTH_NAME_MAP.put("november", 11)
            MONTH_NAME_MAP.put("december", 12)
            // add the three-letter abbreviations
            for (fullName in ArrayList<String>(MONTH_NAME_MAP.keys)) {
                if (fullName.length > 3) {
                    val s = fullName.substring(0, 3)
                    MONTH_NAME_MAP.put(s, MONTH_NAME_MAP.get(fullName)!!)
                }
            }
        }
    }
}
