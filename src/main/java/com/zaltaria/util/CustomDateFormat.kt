/*
 * Formats and parses calendar dates as up to three numeric fields (year, month, day) joined by one
 * delimiter, in an order read from a short pattern string. The constructor reduces the pattern to
 * a three-slot field order plus a delimiter, and every formatter and parser walks that order. The
 * formatters write digits into one shared char buffer, and the parsers fill one shared Calendar,
 * so the methods that write either are synchronized on the instance. Parsing takes delimited parts
 * or a single run of digits, fills missing parts from today's date and sets the time to noon. The
 * companion derives a cached instance from the platform's short date style, and a main method
 * compares results with SimpleDateFormat over about nine months of days.
 */
package com.zaltaria.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A null formatStr keeps the default order Y, M, D and the '/' delimiter; an empty or letterless
 * string leaves every slot empty, so pattern becomes "" and format returns "".
 */
class CustomDateFormat(formatStr: String?) {
    /**
     * Rebuilt in init from the parsed field order, so the initial value is always replaced; for
     * example "m-d-y" yields "MM-dd-yyyy".
     */
    var pattern = "yyyy/MM/dd"

    // order of the date fields (Y, M, D); N marks an unused slot
    private val fields = byteArrayOf(Y, M, D)

    // reusable output buffer
    private val buf = CharArray(10) // worst case (yyyy/MM/dd)
    /**
     * Shared by format(Date) and both parsers, which overwrite its time at the start of each call,
     * so calls must not interleave.
     */
    private val cal = Calendar.getInstance()
    /**
     * Only characters read before the third field letter count, and the last one seen wins;
     * "M-D.Y" ends with '.' as the delimiter for both output and parsing.
     */
    private var delimiter = '/'

    // options
    private var showDay: Boolean
    /**
     * When false, format drops that field along with the delimiter written just before it.
     */
    private var showYear: Boolean

    init {
        // parse the format string
        var len: Int
        if (formatStr != null) {
            // Upper-casing lets "yyyy", "YYYY" and "yy" all map to the year field.
            val pstr = formatStr.trim().uppercase()
            len = pstr.length
            var i = 0
            var j = 0
            var ch: Char = ' '
            var p = -1
            // Reading stops once three fields are filled, so any characters after the third field
            // are ignored.
            while (j < 3 && i < len) {
                ch = pstr[i]
                // p holds the code of the previous field letter, so a run such as "yyyy" fills one
                // slot; any other character resets p, which means "Y/Y" takes two year slots.
                if (ch.code == p) {
                    i++
                    continue
                }
                p = -1
                when (ch) {
                    'M' -> {
                        fields[j++] = M
                        p = ch.code
                    }

                    'D' -> {
                        fields[j++] = D
                        p = ch.code
                    }

                    'Y' -> {
                        fields[j++] = Y
                        p = ch.code
                    }

                    else -> {
                        delimiter = ch
                        p = -1
                    }
                }
                i++
            }
            // Unused slots are marked N, and every loop over fields stops at the first N.
            for (k in j..2) fields[k] = N
        }

        // pre-format the buffer pattern string
        val buf = StringBuffer()
        var i = 0
        // Maps the field order back to SimpleDateFormat letters; for example the order M, D, Y
        // with '/' gives "MM/dd/yyyy".
        while (i < 3 && fields[i] != N) {
            if (i > 0) buf.append(delimiter)
            if (fields[i] == M) buf.append("MM") else if (fields[i] == D) buf.append("dd") else if (fields[i] == Y) buf.append(
                "yyyy"
            )
            i++
        }
        pattern = buf.toString()
        // set other options
        showDay = true
        showYear = true
    }

    /**
     * Neither setter is synchronized, so a change may land in the middle of a format call on
     * another thread.
     */
    fun setShowDay(showDay: Boolean) {
        this.showDay = showDay
    }

    fun setShowYear(showYear: Boolean) {
        this.showYear = showYear
    }

    // --- FORMATTERS

    val fieldOrderString: String
        get() {
            // Lists the field order as lower-case letters, for example "mdy" for M, D, Y, or ""
            // when no fields were parsed.
            val buf = StringBuilder()
            var i = 0
            while (i < 3 && fields[i] != N) {
                if (fields[i] == M) buf.append("m") else if (fields[i] == D) buf.append("d") else if (fields[i] == Y) buf.append(
                    "y"
                )
                i++
            }
            return buf.toString()
        }

    @Synchronized
    fun format(dt: Date?): String {
        // Synchronized because it writes the shared cal and then reads it back through
        // format(Calendar).
        cal.time = dt
        return format(cal)
    }

    fun format(intDate: Int): String {
        var intDate = intDate
        // The int packs the date as yyyymmdd: 20100801 splits into 2010, 8 and 1, and a negative
        // value is clamped to 0, which prints as zeros.
        intDate = Math.max(0, intDate)
        return format(intDate / 10000, intDate / 100 % 100, intDate % 100)
    }

    fun format(cal: Calendar): String {
        // Calendar.MONTH counts from zero, so one is added to get 1 to 12.
        return format(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH])
    }

    @Synchronized
    fun format(yr: Int, mo: Int, da: Int): String {
        var yr = yr
        var mo = mo
        var da = da
        // Negative parts are clamped to 0, and only the low digits are written: year modulo 10000,
        // month and day modulo 100, so year 12345 prints as "2345".
        yr = Math.max(0, yr)
        da = Math.max(0, da)
        mo = Math.max(0, mo)
        var len = 0
        var i = 0
        while (i < 3 && fields[i] != N) {
            // A delimiter is written only once something precedes it; a hidden field then steps
            // len back over that delimiter. With order M, D, Y and showYear false, "08/01/" is
            // trimmed to "08/01"; with Y first, nothing is written and the next field gets no
            // leading delimiter.
            if (i > 0 && len > 0) {
                buf[len] = delimiter
                ++len
            }
            if (fields[i] == Y) {
                if (showYear) {
                    buf[len++] = NUMBERS[yr / 1000 % 10]
                    buf[len++] = NUMBERS[yr / 100 % 10]
                    buf[len++] = NUMBERS[yr / 10 % 10]
                    buf[len++] = NUMBERS[yr % 10]
                } else if (len > 0) --len
            } else if (fields[i] == M) {
                buf[len++] = NUMBERS[mo / 10 % 10]
                buf[len++] = NUMBERS[mo % 10]
            } else if (fields[i] == D) {
                if (showDay) {
                    buf[len++] = NUMBERS[da / 10 % 10]
                    buf[len++] = NUMBERS[da % 10]
                } else if (len > 0) --len
            }
            i++
        }
        // Only the first len characters of the reused buffer are taken, and the string is
        // interned, so equal results share one instance.
        return String(buf, 0, len).intern()
    }

    // --- PARSERS

    /** Convert the specified date string to a Date object.  */
    @Synchronized
    fun parse(date: String?): Date {
        var date = date
        // A null input returns the current date and time, not noon.
        if (date == null) return Date()
        date = date.trim()
        val len = date.length
        var c: Char = ' '
        var f = 0
        val values = intArrayOf(-1, -1, -1)
        var i = 0
        // Digits build up values[f], each delimiter moves to the next slot, and other characters
        // are skipped. With order M, D, Y, "8/1/2010" gives [8, 1, 2010] with f = 2, and text
        // after a third delimiter is not read.
        while (f < 3 && i < len) {
            c = date[i]
            if (c in '0'..'9') {
                if (values[f] == -1) values[f] = 0
                values[f] *= 10
                values[f] += c.code - '0'.code
            } else {
                if (c == delimiter) ++f
            }
            i++
        }
        var yr: Int
        var mo: Int
        var da: Int
        // Taken when the input is one run of digits, or one delimiter followed by a zero; an input
        // with no digits at all keeps values[0] at -1 and ends in the final branch as today.
        if (f == 0 || f == 1 && values[1] == 0) {
            if (values[0] == 0) {
                // example: 0
                cal.time = Date()
                yr = -1
                mo = -1
                da = -1
            } else if (values[0] > 9999) {
                // example: 20100801
                val doubleYear = values[0] > 999999
                cal.time = Date()
                da = -1
                mo = -1
                yr = -1
                // The digits are peeled off from the right in reverse field order. With Y, M, D,
                // 20100801 gives day 01, then month 08, then year 2010; the six-digit 100801 gives
                // a two-digit year 10, which becomes 2010.
                i = 2
                while (i >= 0) {
                    val x = i
                    if (fields[i] == Y) {
                        // More than six digits means a four-digit year; otherwise only two digits
                        // are taken and the century is chosen by guessCenturyForYear.
                        yr = values[0] % if (doubleYear) 10000 else 100
                        values[0] /= if (doubleYear) 10000 else 100
                        if (!doubleYear) yr = guessCenturyForYear(yr)
                    } else if (fields[i] == M) {
                        mo = values[0] % 100
                        values[0] /= 100
                    } else if (fields[i] == D) {
                        da = values[0] % 100
                        values[0] /= 100
                    }
                    i--
                }
                // Parts that are missing or out of range keep today's value; a month of 13 or a
                // day of 32 is passed through to the Calendar, whose default lenient mode rolls it
                // into the next month or year.
                if (yr >= 0) cal[Calendar.YEAR] = yr
                if (mo >= 1) cal[Calendar.MONTH] = mo - 1
                if (da >= 1) cal[Calendar.DAY_OF_MONTH] = da
            } else if (values[0] > 99) {
                // this "number" could be the following:
                // 101 (Jan 1st)
                // 231 (Mar 31st)
                // 1231 (Dec 31st)
                // check the day format to determine whether the month or day
                // is first in the number.
                cal.time = Date()
                yr = cal[Calendar.YEAR]
                var isMM_DD = true
                // The first month or day slot in the field order decides the split. With M before
                // D, "1231" gives month 12 and day 31 and "101" gives month 1 and day 1; with D
                // first, "3112" gives day 31 and month 12.
                for (kk in 0..2) {
                    if (fields[kk] == M) {
                        isMM_DD = true
                        break
                    } else if (fields[kk] == D) {
                        isMM_DD = false
                        break
                    }
                }
                if (isMM_DD) {
                    mo = values[0] / 100
                    da = values[0] % 100
                } else {
                    da = values[0] / 100
                    mo = values[0] % 100
                }
                cal[Calendar.YEAR] = yr
                cal[Calendar.MONTH] = mo - 1
                cal[Calendar.DAY_OF_MONTH] = da
            } else {
                // keep the current year/month
                cal.time = Date()
                // One or two digits set the day in the current month, for example "15"; a value of
                // 0 or -1 leaves today.
                if (values[0] > 0) cal[Calendar.DAY_OF_MONTH] = values[0]
            }
        } else {
            // Each delimited part is assigned by its slot; with M, D, Y, "8/1" sets month 8 and
            // day 1 and keeps the current year, and a two-digit year such as "10" becomes 2010.
            cal.time = Date()
            da = -1
            mo = -1
            yr = -1
            i = 2
            while (i >= 0) {
                if (values[i] != -1) {
                    if (fields[i] == Y) {
                        yr = CustomDateFormat.guessCenturyForYear(values[i])
                    } else if (fields[i] == M) {
                        mo = values[i]
                    } else if (fields[i] == D) {
                        da = values[i]
                    }
                }
                i--
            }
            if (yr >= 0) cal[Calendar.YEAR] = yr
            if (mo >= 1) cal[Calendar.MONTH] = mo - 1
            if (da >= 1) cal[Calendar.DAY_OF_MONTH] = da
        }

        // whatever day (and month and year) was set, always set the time to noon.
        cal[Calendar.HOUR_OF_DAY] = 12
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.time
    }

    /**
     * Reads its input exactly as parse does, but returns DateUtil.convertCalToInt of the filled
     * calendar, or DateUtil.convertDateToInt of now for null, and never sets the time to noon.
     */
    @Synchronized
    fun parseInt(date: String?): Int {
        var date = date
        if (date == null) return DateUtil.convertDateToInt(Date())
        date = date.trim()
        val len = date.length
        var c: Char = ' '
        var f = 0
        val values = intArrayOf(-1, -1, -1)
        var i = 0
        while (f < 3 && i < len) {
            c = date[i]
            if (c in '0'..'9') {
                if (values[f] == -1) values[f] = 0
                values[f] *= 10
                values[f] += c.code - '0'.code
            } else {
                if (c == delimiter) ++f
            }
            i++
        }
        var yr: Int
        var mo: Int
        var da: Int
        // Same single-number cases as parse: zero means today, seven or more digits hold a
        // four-digit year, five or six digits hold a two-digit year, three or four hold month and
        // day, and one or two hold a day.
        if (f == 0 || f == 1 && values[1] == 0) {
            if (values[0] == 0) {
                // example: 0
                cal.time = Date()
                yr = -1
                mo = -1
                da = -1
            } else if (values[0] > 9999) {
                // example: 20100801
                val doubleYear = values[0] > 999999
                cal.time = Date()
                da = -1
                mo = -1
                yr = -1
                i = 2
                while (i >= 0) {
                    val x = i
                    if (fields[i] == Y) {
                        yr = values[0] % if (doubleYear) 10000 else 100
                        values[0] /= if (doubleYear) 10000 else 100
                        if (!doubleYear) yr = guessCenturyForYear(yr)
                    } else if (fields[i] == M) {
                        mo = values[0] % 100
                        values[0] /= 100
                    } else if (fields[i] == D) {
                        da = values[0] % 100
                        values[0] /= 100
                    }
                    i--
                }
                if (yr >= 0) cal[Calendar.YEAR] = yr
                if (mo >= 1) cal[Calendar.MONTH] = mo - 1
                if (da >= 1) cal[Calendar.DAY_OF_MONTH] = da
            } else if (values[0] > 99) {
                // this "number" could be the following:
                // 101 (Jan 1st)
                // 231 (Mar 31st)
                // 1231 (Dec 31st)
                // check the day format to determine whether the month or day
                // is first in the number.
                cal.time = Date()
                yr = cal[Calendar.YEAR]
                var isMM_DD = true
                for (kk in 0..2) {
                    if (fields[kk] == M) {
                        isMM_DD = true
                        break
                    } else if (fields[kk] == D) {
                        isMM_DD = false
                        break
                    }
                }
                if (isMM_DD) {
                    mo = values[0] / 100
                    da = values[0] % 100
                } else {
                    da = values[0] / 100
                    mo = values[0] % 100
                }
                cal[Calendar.YEAR] = yr
                cal[Calendar.MONTH] = mo - 1
                cal[Calendar.DAY_OF_MONTH] = da
            } else {
                // keep the current year/month
                cal.time = Date()
                if (values[0] > 0) cal[Calendar.DAY_OF_MONTH] = values[0]
            }
        } else {
            // Delimited input: empty parts stay at today's value, as in parse.
            cal.time = Date()
            da = -1
            mo = -1
            yr = -1
            i = 2
            while (i >= 0) {
                if (values[i] != -1) {
                    if (fields[i] == Y) {
                        yr = CustomDateFormat.guessCenturyForYear(values[i])
                    } else if (fields[i] == M) {
                        mo = values[i]
                    } else if (fields[i] == D) {
                        da = values[i]
                    }
                }
                i--
            }
            if (yr >= 0) cal[Calendar.YEAR] = yr
            if (mo >= 1) cal[Calendar.MONTH] = mo - 1
            if (da >= 1) cal[Calendar.DAY_OF_MONTH] = da
        }
        // The calendar's time fields are left as the current time, unlike parse.
        return DateUtil.convertCalToInt(cal)
    }

    companion object {
        /**
         * Lookup table of digit characters, indexed by a value from 0 to 9.
         */
        private val NUMBERS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        /**
         * Field codes stored in the fields array; N marks an empty slot.
         */
        private const val Y: Byte = 0
        private const val M: Byte = 1
        private const val D: Byte = 2
        private const val N: Byte = 9

        /**
         * Traced through the branches below: 10 gives 2010, 72 gives 2072, 73 gives 1973, 98 gives
         * 1998, and 1998 is returned unchanged.
         */
        fun guessCenturyForYear(year: Int): Int =
            // years above 199 are taken as-is; two-digit years above 72 are placed
            // in the 20th century, all others in the 21st century
            if (year > 199) {
                // example: 1998/01/02
                year
            } else if (year > 72) {
                // example: 98/01/02       (in the 20th century)
                year + 1900
            } else {
                // example: 50/01/02       (in the 21st century) or 2050/01/02
                year + 2000
            }

        /**
         * Cached result of dateFormatFromSystem, shared by all callers once it is set.
         */
        private var systemFormat: CustomDateFormat? = null

        /**
         * Returns the cached instance when one is set; otherwise it builds one under the class
         * lock and stores it.
         */
        fun dateFormatFromSystem(): CustomDateFormat? {
            if (systemFormat != null) return systemFormat
            var result: CustomDateFormat? = null
            synchronized(CustomDateFormat::class.java) {
                result = calculateDateFormatFromSystem()
                systemFormat = result
            }
            return result
        }

        private fun calculateDateFormatFromSystem(): CustomDateFormat {
            // Formats the date encoded as 20010708 in the platform's short style. The year is
            // found by its '1', which the month 7 and day 8 never contain; the month is found by
            // '7' and the day by '8'. A US-style "7/8/01" puts month before day before year and
            // yields "M/D/Y".
            val df = DateFormat.getDateInstance(DateFormat.SHORT)
            val str = df.format(DateUtil.convertIntDateToLong(20010708))
            val indexOfYear = str.indexOf('1')
            val indexOfMonth = str.indexOf('7')
            val indexOfDay = str.indexOf('8')
            var delim = '.'
            // The first character that is neither a digit nor whitespace becomes the delimiter,
            // with '.' used when there is none.
            for (c in str.toCharArray()) {
                if (!Character.isDigit(c) && !Character.isWhitespace(c)) {
                    delim = c
                    break
                }
            }
            // If any of the three digits is not found, as with a written-out month name, the order
            // falls back to year, month, day.
            return if (indexOfYear < 0 || indexOfMonth < 0 || indexOfDay < 0) {
                CustomDateFormat("Y" + delim + "M" + delim + "D")
            } else if (indexOfMonth < indexOfDay && indexOfDay < indexOfYear) {
                CustomDateFormat("M" + delim + "D" + delim + "Y")
            } else if (indexOfMonth < indexOfYear && indexOfYear < indexOfDay) {
                CustomDateFormat("M" + delim + "Y" + delim + "D")
            } else if (indexOfDay < indexOfMonth && indexOfMonth < indexOfYear) {
                CustomDateFormat("D" + delim + "M" + delim + "Y")
            } else if (indexOfDay < indexOfYear && indexOfYear < indexOfMonth) {
                CustomDateFormat("D" + delim + "Y" + delim + "M")
            } else if (indexOfYear < indexOfDay && indexOfDay < indexOfMonth) {
                CustomDateFormat("Y" + delim + "D" + delim + "M")
            } else {
                CustomDateFormat("Y" + delim + "M" + delim + "D")
            }
        }

        // --- TESTS
        @JvmStatic
        fun main(argv: Array<String>) {
            // For each day from four months back to five months ahead, it checks that format
            // matches SimpleDateFormat and that parsing the same text gives nearly the same
            // instant. It prints a dot per day and a line for each mismatch to standard error.
            val sfmt = SimpleDateFormat("MM/dd/yyyy")
            val cfmt = CustomDateFormat("MM/dd/yyyy")
            val cal = Calendar.getInstance()
            var sStr = ""
            var cStr = ""
            var dt: Date? = null
            var sTime: Long = 0
            var cTime: Long = 0
            cal.add(Calendar.MONTH, -4)
            val endcal = Calendar.getInstance()
            endcal.add(Calendar.MONTH, 5)
            var d = cal.time.time
            val end = endcal.time.time
            while (d < end) {
                dt = cal.time
                // format
                sStr = sfmt.format(dt)
                cStr = cfmt.format(dt)
                System.err.print(".")
                if (cStr != sStr) {
                    System.err.print("""
    
    format: $cStr != $sStr <-- $dt""".trimIndent())
                }

                // to/from long
                try {
                    // If either parse throws, sTime and cTime keep the previous day's values, and
                    // the gap check below uses those.
                    sTime = sfmt.parse(sStr).time
                    cTime = cfmt.parse(sStr).time
                } catch (e: Exception) {
                    System.err.println("parse exception: $e")
                }
                // 53200000 ms is about 14.8 hours, which covers the 12-hour gap between this
                // parser's noon and SimpleDateFormat's midnight, plus slack for a daylight-saving
                // shift.
                if (kotlin.math.abs(sTime - cTime) > 53200000) {
                    System.err.println("\nparse: " + Date(sTime) + " != " + Date(cTime) + " <-- " + sStr)
                }
                cal.add(Calendar.DATE, 1)
                d = cal.time.time
            }
        }
    }
}
