package com.zaltaria.util

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Stack
import java.util.StringTokenizer
import java.util.TimeZone
import java.util.Vector
import kotlin.experimental.or
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

/**
 * StringUtils is a collection of static methods to manipulate Strings and
 * Strings-like things.
 */
object StringUtils {
    // the formats used for parsing numbers with either decimal character
    private var dotDecimalFormat: DecimalFormat
    private var commaDecimalFormat: DecimalFormat

    private val biggestRateFormatRangeDot: DoubleRange?
    private val biggestRateFormatRangeComma: DoubleRange?

    init {
        // The rate-format chain starts at 10^12 with zero decimal places; each step down divides
        // the threshold by 100 and adds two places, e.g. 10^12 -> 0 places, 10^10 -> 2, 10^8 -> 4.
        val numSignificantDigits = 12
        var numDecPlaces = 0
        val dotSymbols = DecimalFormatSymbols()
        dotSymbols.decimalSeparator = '.'
        dotSymbols.groupingSeparator = ','
        val commaSymbols = DecimalFormatSymbols()
        commaSymbols.decimalSeparator = ','
        commaSymbols.groupingSeparator = '.'
        // These two formats are used for parsing, so they allow up to 12 fraction digits rather
        // than the per-range limits used for display.
        dotDecimalFormat = makeFormat(numSignificantDigits, dotSymbols)
        commaDecimalFormat = makeFormat(numSignificantDigits, commaSymbols)

        // each smaller range of rates gets two more decimal places
        var maxValForFormat = Math.pow(10.0, numSignificantDigits.toDouble())
        var currentDotRange = DoubleRange(maxValForFormat, makeFormat(numDecPlaces, dotSymbols))
        biggestRateFormatRangeDot = currentDotRange
        // The comma chain's head is built with dot symbols, while every smaller range uses comma
        // symbols; with zero decimal places the decimal separator does not appear, so only
        // grouping could differ.
        var currentCommaRange = DoubleRange(maxValForFormat, makeFormat(numDecPlaces, dotSymbols))
        biggestRateFormatRangeComma = currentCommaRange
        // The loop stops once the threshold drops to about 10^-6, so the chain holds 10^12 down to
        // that value in steps of 10^-2, each with two more decimal places than the last.
        while (maxValForFormat > .00001) {
            maxValForFormat *= 0.01
            numDecPlaces += 2
            currentDotRange.nextSmallerRange = DoubleRange(maxValForFormat, makeFormat(numDecPlaces, dotSymbols))
            currentDotRange = currentDotRange.nextSmallerRange!!
            currentCommaRange.nextSmallerRange = DoubleRange(maxValForFormat, makeFormat(numDecPlaces, commaSymbols))
            currentCommaRange = currentCommaRange.nextSmallerRange!!
        }
        // Values below the smallest threshold, including zero, fall through to this terminal
        // range, which allows up to 25 decimal places.
        currentDotRange.nextSmallerRange = DoubleRange(0.0, makeFormat(25, dotSymbols))
        currentCommaRange.nextSmallerRange = DoubleRange(0.0, makeFormat(25, commaSymbols))
    }

    @JvmStatic
    fun combineWords(fields: List<String>?): String? {
        return combineWords(fields, false)
    }

    @JvmStatic
    fun combineWords(fields: List<String>?, avoidRepeating: Boolean): String? {
        // Null and empty input both give an empty string rather than null, even though the return
        // type is nullable.
        if (fields == null || fields.size == 0) {
            return ""
        }
        val sb = StringBuilder()
        for (str in fields) {
            if (isBlank(str)) continue
            if (avoidRepeating) {
                // Duplicate detection is a substring test on the text built so far, so a word
                // already contained inside an earlier word is also skipped.
                if (sb.indexOf(str) >= 0) continue
            }

            // combine with a space if there's already something
            if (sb.length > 0) {
                sb.append(' ')
            }
            // The blank check is done on the untrimmed string but the appended text is trimmed, so
            // surrounding whitespace never reaches the result.
            sb.append(str.trim())
        }
        return sb.toString()
    }

    /**
     * The thirteenth entry lets the table be indexed with Calendar.MONTH's extra thirteenth month
     * value without going out of range.
     */
    private val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", "Und")
    private val dow = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

    private fun makeFormat(maxDecPlaces: Int, symbols: DecimalFormatSymbols): DecimalFormat {
        // The "#.##" pattern sets no grouping, so grouping separators are never printed;
        // maximumFractionDigits then overrides the two-place limit in the pattern.
        val fmt = DecimalFormat("#.##", symbols)
        fmt.maximumFractionDigits = maxDecPlaces
        return fmt
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////// HEX and BASE 64 Encoding ////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    private val HEX_VALUES = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

    /**
     * Encode a byte buffer as a HEX string.
     */
    @JvmStatic
    fun encodeHex(buf: ByteArray?, breaklines: Boolean): String {
        if (buf == null || buf.size <= 0) return ""
        val sb = StringBuffer()
        for (i in buf.indices) {
            // insert a line break every 16 bytes
            if (breaklines == true && (i > 0) && i % 16 == 0) {
                sb.append('\n')
            }
            // Masking with 0xf0 before shifting keeps sign extension out of the index, so a byte
            // of -1 gives "FF".
            sb.append(HEX_VALUES[(buf[i].toInt() and 0xf0) ushr 4])
            sb.append(HEX_VALUES[buf[i].toInt() and 0x0F])
        }
        return sb.toString()
    }

    @JvmStatic
    fun decodeHex(s: String): ByteArray {
        var s = s
        s = s.uppercase()
        // One spare byte is allocated so that an odd count of hex digits still has room for the
        // final half-filled byte.
        val buf = ByteArray(s.length / 2 + 1)

        // initialize the buf to all zeros... 
        run {
            var i = 0
            while (i < buf.size) {
                buf[i] = 0
                i++
            }
        }
        var i = 0
        var lowNibble = false
        var ch = 0.toChar()
        var c = 0
        // Non-hex characters are skipped, so separators such as spaces or newlines from encodeHex
        // can stay in the input.
        while (c < s.length) {
            ch = s[c]
            if (ch >= '0' && ch <= '9') {
                if (lowNibble) {
                    // append to the the existing pos
                    buf[i] = buf[i] or (ch.code - '0'.code).toByte()
                    i++
                } else {
                    buf[i] = ((ch.code - '0'.code) shl 4).toByte()
                }
                lowNibble = !lowNibble
            } else if (ch >= 'A' && ch <= 'F') {
                if (lowNibble) {
                    buf[i] = buf[i] or (ch.code - 'A'.code + 10).toByte()
                    i++
                } else {
                    buf[i] = ((ch.code - 'A'.code + 10) shl 4).toByte()
                }
                lowNibble = !lowNibble
            } else {
                // ignore non-hex digit characters
            }
            c++
        }
        var realBuf: ByteArray
        // An odd digit count keeps the last byte with only its high nibble set, e.g. "ABC" decodes
        // to 0xAB, 0xC0.
        realBuf = if (lowNibble == false) {
            ByteArray(i)
        } else {
            ByteArray(i + 1)
        }
        buf.copyInto(realBuf, 0, 0, realBuf.size)
        return realBuf
    }

    @JvmStatic
    fun shortenStringIfLongerThan(s: String?, limit: Int, suffix: String): String {
        var s = s
        if (s == null) {
            s = ""
        }
        var rv = s
        if (s.length > limit) {
            // The kept prefix is limit minus the suffix length, so the result is exactly limit
            // characters; this throws if the suffix is longer than limit.
            val sb = StringBuilder(s.substring(0, limit - suffix.length))
            sb.append(suffix)
            rv = sb.toString()
        }
        return rv
    }

    // if the string is too long, replace the beginning of it with a prefix
    // and return only the last 'limit' character
    @JvmStatic
    fun truncateHead(s: String, limit: Int, prefix: String): String {
        var rv = s
        if (s.length > limit) {
            // Keeps the last (limit - prefix.length) characters, so with the prefix added the
            // result is exactly limit characters long.
            val sb = StringBuilder(s.substring(s.length - limit + prefix.length))
            sb.insert(0, prefix)
            rv = sb.toString()
        }

        return rv
    }

    private const val base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    private const val base64Pad = '='

    // Encode the UTF-8 bytes of the string using the standard BASE64 alphabet
    @JvmStatic
    fun base64Encode(str: String): String {
        val bytes = str.toByteArray(Charsets.UTF_8)
        return base64Encode(bytes)
    }

    @JvmStatic
    fun base64Encode(bytes: ByteArray?): String {
        var byteNum = 0
        var currentWord = 0
        // The capacity is only a size hint and does not include padding characters.
        val sb = StringBuffer(Math.round((bytes!!.size * 8).toDouble() / 6.0).toInt())
        for (b in bytes) {
            currentWord = (currentWord shl 8) or (b.toInt() and 0xFF)
            byteNum++
            if (byteNum == 3) {
                sb.append(base64Alphabet[(currentWord shr 18) and 0x3F])
                sb.append(base64Alphabet[(currentWord shr 12) and 0x3F])
                sb.append(base64Alphabet[(currentWord shr 6) and 0x3F])
                sb.append(base64Alphabet[(currentWord) and 0x3F])
                currentWord = 0
                byteNum = 0
            }
        }
        if (byteNum != 0) {
            var numChars = 4
            var numBits = byteNum * 8
            // The leftover bits are padded with zeros up to a whole character, so one trailing
            // byte gives two characters plus two pad characters.
            while (numBits > 0) {
                sb.append(base64Alphabet[((currentWord shl 6) shr numBits) and 0x3F])
                numBits -= 6
                numChars--
            }
            while (numChars > 0) {
                sb.append(base64Pad)
                numChars--
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun splitIntoList(str: String, splitChar: Char): List<String> {
        var i: Int

        // first figure out how many tokens we should have
        var idx = -1
        var numTokens = 0
        // The counting loop finds one token more than there are separators, so "a,b," counts three
        // tokens and the last is empty.
        do {
            idx = str.indexOf(splitChar, idx + 1)
            numTokens++
        } while (idx >= 0)

        // NOTE, will have an empty extra string at the end if end string ends with a splitChar
        val tokens: MutableList<String> = ArrayList(numTokens)

        idx = -1
        i = 0
        while (i < numTokens) {
            val nidx = str.indexOf(splitChar, idx + 1)
            if (nidx >= 0) {
                // Adjacent separators give empty tokens, and an empty input string yields a single
                // empty token.
                tokens.add(str.substring(idx + 1, nidx))
            } else {
                // the last token
                tokens.add(str.substring(idx + 1))
            }
            idx = nidx
            i++
        }
        return tokens
    }

    // Splits a string into tokens on a specified single char.
    @JvmStatic
    fun split(str: String, splitChar: Char): Array<String> {
        var i: Int

        // first figure out how many tokens we should have
        var idx = -1
        var numTokens = 0
        do {
            // Same count as splitIntoList: separators plus one, with empty tokens kept.
            idx = str.indexOf(splitChar, idx + 1)
            numTokens++
        } while (idx >= 0)
        val tokens = Array(numTokens) { "" }
        idx = -1
        i = 0
        while (i < numTokens) {
            val nidx = str.indexOf(splitChar, idx + 1)
            if (nidx >= 0) {
                tokens[i] = str.substring(idx + 1, nidx)
            } else {
                // the last token
                tokens[i] = str.substring(idx + 1)
            }
            idx = nidx
            i++
        }
        return tokens
    }

    @JvmStatic
    fun vectorToStringArray(v: Vector<*>): Array<String> {
        val a = Array(v.size) { "" }
        var i = 0
        while (i < a.size) {
            a[i] = v.elementAt(i).toString()
            i++
        }
        return a
    }

    @JvmStatic
    fun getNLengthString(width: Int, fillChar: Char): String {
        val sb = StringBuffer("")
        var ii = 0
        while (ii < width) {
            sb.append(fillChar)
            ii++
        }
        return sb.toString()
    }

    @JvmStatic
    fun getGMTDateStr(dt: Date?): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        // Passing a null date makes the Calendar setter throw.
        cal.time = dt

        //  Wdy, DD Mon YYYY HH:MM:SS GMT  	 	 	 
        val sb = StringBuffer(20)
        // DAY_OF_WEEK is 1-based starting at Sunday, so subtracting one indexes the dow table.
        sb.append(dow[cal[Calendar.DAY_OF_WEEK] - 1])
        sb.append(", ")
        sb.append(fillLeft(cal[Calendar.DATE].toString(), 2, '0'))
        sb.append(' ')
        sb.append(months[cal[Calendar.MONTH]])
        sb.append(' ')
        sb.append(cal[Calendar.YEAR])
        sb.append(' ')
        sb.append(fillLeft(cal[Calendar.HOUR_OF_DAY].toString(), 2, '0'))
        sb.append(':')
        sb.append(fillLeft(cal[Calendar.MINUTE].toString(), 2, '0'))
        sb.append(':')
        sb.append(fillLeft(cal[Calendar.SECOND].toString(), 2, '0'))
        sb.append(' ')
        sb.append("GMT")
        return sb.toString()
    }

    @JvmStatic
    fun main(argv: Array<String>) {
        System.err.println("TODAY: " + getGMTDateStr(Date()))
        System.err.println("5 decs         '77': " + formatFixedDecimals("77", '.', 5))
        System.err.println("5 decs        '77.': " + formatFixedDecimals("77.", '.', 5))
        System.err.println("5 decs       '77.1': " + formatFixedDecimals("77.1", '.', 5))
        System.err.println("5 decs      '77.12': " + formatFixedDecimals("77.12", '.', 5))
        System.err.println("5 decs     '77.123': " + formatFixedDecimals("77.123", '.', 5))
        System.err.println("5 decs    '77.1234': " + formatFixedDecimals("77.1234", '.', 5))
        System.err.println("5 decs   '77.12345': " + formatFixedDecimals("77.12345", '.', 5))
        System.err.println("5 decs  '77.123456': " + formatFixedDecimals("77.123456", '.', 5))
        System.err.println("5 decs '77.1234567': " + formatFixedDecimals("77.1234567", '.', 5))
        System.err.println("%  0: " + formatPercentage(.05, '.'))
        System.err.println("%  1: " + formatPercentage(.052, '.'))
        System.err.println("%  2: " + formatPercentage(.0525, '.'))
        System.err.println("%  3: " + formatPercentage(.05258, '.'))
        System.err.println("%  4: " + formatPercentage(.052583, '.'))
        System.err.println("% f0: " + formatPercentage(.05, '.', true))
        System.err.println("% f1: " + formatPercentage(.052, '.', true))
        System.err.println("% f2: " + formatPercentage(.0525, '.', true))
        System.err.println("% f3: " + formatPercentage(.05258, '.', true))
        System.err.println("% f4: " + formatPercentage(.052583, '.', true))
        var rateToPrint = 3.3333333333333334e-24
        while (rateToPrint < 1.0e+19) {
            System.err.println(" formatRate: $rateToPrint -> ${formatRate(rateToPrint, '.')}")
            rateToPrint *= 100.0
        }
    }

    // FORMATTING STRINGS
    @JvmStatic
    fun fillLeft(str: String?, width: Int, fillChar: Char): String {
        if (str == null) return getNLengthString(width, fillChar)
        val strLen = str.length
        return if (strLen >= width) {
            // A string longer than width is cut to its first width characters rather than returned
            // whole, so the result is always exactly width long.
            str.substring(0, width)
        } else {
            // we have fewer chars than needed, return the string padded with the fill char
            getNLengthString(width - strLen, fillChar) + str
        }
    }

    @JvmStatic
    fun fillRight(str: String?, width: Int, fillChar: Char): String {
        if (str == null) return getNLengthString(width, fillChar)
        val strLen = str.length
        return if (strLen >= width) {
            // As in fillLeft, a longer string is cut to width characters, keeping its start.
            str.substring(0, width)
        } else {
            // we have fewer chars than needed, return the string padded with the fill char
            str + getNLengthString(width - strLen, fillChar)
        }
    }

    @JvmStatic
    fun areStringsIdentical(s1: String?, s2: String?): Boolean {
        return if (s1 == null && s2 == null) {
            true
        } else (s1 != null && s2 != null && s1 == s2)
    }

    @JvmStatic
    fun fieldIndex(str: String, delimiter: Char, n: Int): String {
        // This first indexOf is replaced on every path before it is read.
        var thisIndex = str.indexOf(delimiter, 0)
        var currentField = 0
        var lastIndex = 0
        val strLen = str.length
        while (true) {
            if (currentField == n) {
                thisIndex = str.indexOf(delimiter, lastIndex)
                return if (thisIndex >= 0) {
                    // return the substring from lastIndex to thisIndex
                    str.substring(lastIndex, thisIndex)
                } else {
                    // return the substring from lastIndex to strLen
                    str.substring(lastIndex, strLen)
                }
            }

            // skip to the n+1 index position
            thisIndex = str.indexOf(delimiter, lastIndex)
            if (thisIndex < 0) // no more delimiters
                return ""
            currentField++
            lastIndex = thisIndex + 1
            // A delimiter at the very end means there is no later field, so "a,b," returns "" for
            // field 2.
            if (lastIndex >= strLen) return ""
        }
    }

    // Return the number of delimited fields in this string.
    @JvmStatic
    fun countFields(str: String?, delimiter: Char): Int {
        if (str == null) return 0
        var count = 0
        var idx = -1
        do {
            count++
            idx = str.indexOf(delimiter, idx + 1)
        } while (idx >= 0)
        return count
    }

    // use a quicksort algorithm
    @JvmStatic
    fun sortStringArray(array: Array<String>) {
        // An empty array passes last = -1, which the first < last check turns into a no-op.
        quicksortAscending(array, 0, array.size - 1)
    }

    private fun quicksortAscending(array: Array<String>, first: Int, last: Int) {
        var pivIndex = 0
        if (first < last) {
            pivIndex = partitionAscending(array, first, last)
            quicksortAscending(array, first, pivIndex - 1)
            // The right half starts at pivIndex itself because Hoare partitioning leaves that
            // index in the upper part.
            quicksortAscending(array, pivIndex, last)
        }
    }

    private fun partitionAscending(array: Array<String>, first: Int, last: Int): Int {
        var first = first
        var last = last
        val pivot = array[(first + last) / 2]
        while (first <= last) {
            // The scans stop on elements equal to the pivot, so the pivot value acts as a sentinel
            // and the indexes stay in bounds.
            while (array[first].compareTo(pivot) < 0) {
                first++
            }
            while (array[last].compareTo(pivot) > 0) {
                last--
            }
            if (first <= last) {
                val temp = array[first]
                array[first] = array[last]
                array[last] = temp
                first++
                last--
            }
        }
        return first
    }

    // NUMERIC PROCESSING
    @JvmStatic
    fun stripNonNumbers(str: String, decimalChar: Char): String {
        var str = str
        // U+FFAC is changed to a comma before filtering so that it is read as the decimal
        // character in comma mode.
        if (decimalChar == ',' && str.indexOf('\uFFAC') >= 0) {
            // SPECIAL, handle the case where we're parsing comma decimals
            // that were formatted with the \uFFAC character
            str = str.replace('\uFFAC', ',')
        }
        val sb = StringBuffer("")
        var gotDec = false
        var firstChar = true
        val length = str.length
        var i = 0
        while (i < length) {
            val ch = str[i]
            if (ch >= '0' && ch <= '9') {
                sb.append(ch)
                firstChar = false
            } else if (ch == decimalChar && !gotDec) {
                // got the decimal byte
                gotDec = true
                sb.append(ch)
                firstChar = false
            } else if (ch == '-' && firstChar) {
                // keep the negative sign only at the beginning
                sb.append(ch)
                firstChar = false
            } else if (ch == '-' && i == str.length - 1 && sb[0] != '-') {
                // create a -ve sign on the front if it's on the back
                sb.insert(0, '-')
                // but DON'T set firstChar to false because we will only do this
                // once
            } else {
                // The character is not a number, dec separator or leading '-' sign.
                // Ignore it.
            }
            i++
        }
        return sb.toString()
    }

    @JvmStatic
    fun isInteger(str: String): Boolean {
        var ch: Char
        val str = str.trim()
        // Whitespace is trimmed first, so " 42 " counts as an integer, but a sign or decimal point
        // does not.
        if (str.length <= 0) return false

        // check for all digits from the end
        var i = str.length - 1
        while (i >= 0) {
            ch = str[i]
            if (ch < '0' || ch > '9') return false
            i--
        }

        // success, all are digits
        return true
    }

    @JvmStatic
    @JvmOverloads
    fun isAllNumber(str: String, allowLeadingMinusSign: Boolean = false): Boolean {
        var ch: Char
        var sz = str.length
        // check for all digits from the end
        var i = str.length - 1
        while (i >= 0) {
            ch = str[i]
            // A leading minus is allowed only when the flag is set, and sz is reduced so that "-"
            // alone still returns false.
            if (i == 0 && allowLeadingMinusSign &&
                    ch == '-') {
                // this is ok, it's the front, decrement the string length
                --sz
            } else if (ch < '0' || ch > '9') {
                // this invalidates the string's candidacy as a "number"
                return false
            }
            i--
        }

        // success, all are digits and (optionally) a leading minus sign
        return sz > 0
    }

    // also allow decimal points and a leading '-'
    @JvmStatic
    fun isNumeric(str: String): Boolean {
        val sz = str.length
        // check for all digits from the end
        var i = str.length - 1
        while (i >= 0) {
            val ch = str[i]
            // Any mix of digits, dots and commas passes, so "1.2.3" and "," are accepted; a minus
            // is allowed only at index 0.
            if ((ch < '0' || ch > '9') && ch != '.' && ch != ',' && !(i == 0 && ch == '-')) {
                return false
            }
            i--
        }

        // success, all are digits, separators and (optionally) a leading minus sign
        return sz > 0
    }

    @JvmStatic
    fun isDate(str: String): Boolean {
        val sz = str.length
        // check for all digits from the end
        var i = str.length - 1
        while (i >= 0) {
            val ch = str[i]
            // Only digits and slashes are checked; "///" returns true and no date structure is
            // validated.
            if ((ch < '0' || ch > '9') && ch != '/') {
                return false
            }
            i--
        }

        // success, all are digits or slashes
        return sz > 0
    }

    // give a string like 100,000.00 or 100.000,00 decide which decimal 
    // style it is.  Return the character that makes the most sense for a decimal
    // style using the given string to make this determination.  
    // If the string can't be used to determine, then return the default style
    @JvmStatic
    fun guessDecimalType(currencyString: String): Char {
        var numDecs: Int
        var numCommas: Int
        var numDigits: Int
        var ch: Char
        val sz = currencyString.length
        numDecs = 0
        numCommas = 0
        numDigits = 0
        var i = sz - 1
        while (i >= 0) {
            ch = currencyString[i]

            // count the number of each of these chars in the string
            // a couple of easy rules if only one instance of one
            // of them
            if (ch == '.') {
                numDecs++
            } else if (ch == ',') {
                numCommas++
            }
            if (ch >= '0' && ch <= '9') {
                numDigits++
            }
            i--
        }

        // some very easy ones
        if (numCommas > 1) {
            // several commas means a style like 23,456,789
            return '.'
        } else if (numDecs > 1) {
            // several dots means along the lines of 23.456.789
            return ','
        } else if (numCommas == 0 && numDecs == 0) {
            // only digits.  no definitive info.  leave as default style
            return '.'
        }

        if (numDecs + numCommas == 1) {
            // With one separator and fewer than 4 digits (e.g. "1.25") or at least 7 digits (e.g.
            // "1234.567"), the separator is taken as the decimal.
            if (numDigits < 4) {
                return if (numDecs > 0) '.' else ','
            } else if (numDigits >= 7) {
                return if (numDecs > 0) '.' else ','
            }
        }

        // if both are present, the LAST entry is the decimal char
        if (numDecs == 1 && numCommas == 1) {
            // With one of each, whichever comes later is the decimal, e.g. "1,234.56" gives '.'
            // and "1.234,56" gives ','.
            return if (currencyString.indexOf('.') > currencyString.indexOf(',')) {
                '.' // the dot is last, return that
            } else {
                ',' // the comma came last, return that
            }
        }
        var digitNum = 0
        var lastSym = ' '
        var lastPosition = sz
        var firstSym = '.'
        ch = 0x00.toChar() // initialize here
        if (sz > 2) {
            // a single separator three places from the end is taken as the decimal
            ch = currencyString[sz - 3]
            if (ch == '.' && numDecs == 1) return ch
            if (ch == ',' && numCommas == 1) return ch
        }
        i = sz - 1
        while (i >= 0) {
            ch = currencyString[i]
            if (ch == '.' || ch == ',') {
                // digitNum counts from the end including the separator, so 3 means two characters
                // follow it.
                digitNum = sz - i

                // if we already encountered one like this behind us, then
                // the decimal char is the OPPOSITE one
                if (ch == lastSym) {
                    if (ch == '.') {
                        return ','
                    } else if (ch == ',') {
                        return '.'
                    }
                }

                // special cases, check for the format that has the decimal
                // byte logically before the digits.  The thousands
                // separator is 3 spaces and the decimal sep is
                // any number greater than that
                if (digitNum == 3) {
                    // the 3rd digit.  the thousands 
                    return ch
                } else if (digitNum == 4) {
                    // the 4th: return the opposite character
                    if (ch == '.') {
                        // sz - i equals digitNum here, so this always returns the opposite
                        // separator: three digits after it mark a thousands separator, as in
                        // "1,234".
                        return if (sz - i == 4) ',' else ch
                    } else if (ch == ',') {
                        return if (sz - i == 4) '.' else ch
                    }
                }

                // remember it for (possibly) next time
                lastSym = ch
                lastPosition = digitNum
                firstSym = ch
            }
            i--
        }

        // Falls back to the separator nearest the start that the scan reached, or '.' when none
        // decided earlier.
        return firstSym
    }

    @JvmStatic
    fun decodeURL(str: String): String {
        return try {
            // decode using UTF8
            URLDecoder.decode(str, StandardCharsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            // fall back to the deprecated but still available traditional Java method
            URLDecoder.decode(str)
        }
    }

    @JvmStatic
    fun encodeURL(str: String?): String {
        return URLEncoder.encode(str, StandardCharsets.UTF_8)
    }

    // Decode \n and \t escapes; any other escaped character is kept as is.
    @JvmStatic
    fun decode(str: String): String {
        val len = str.length
        val sb = StringBuffer(str.length)
        var currPos = 0
        while (currPos < len) {
            var ch = str[currPos]
            if (ch == '\\') {
                // bump ptr to next char
                currPos++
                if (currPos >= len) {
                    // A trailing lone backslash is kept as a backslash instead of being dropped.
                    sb.append(ch)
                    break
                } else {
                    ch = str[currPos]
                }
                if (ch == 'n') {
                    sb.append('\n')
                } else if (ch == 't') {
                    sb.append('\t')
                } else {
                    // only make real the ones we encounter, if we don't
                    // know them then just add them as we found them.
                    sb.append(ch)
                }
            } else {
                sb.append(ch)
            }
            currPos++
        }
        return sb.toString()
    }

    // Escape tab and newline characters so the line breaks don't get lost.
    @JvmStatic
    fun encode(str: String): String {
        val sb = StringBuffer("")
        for (ii in 0 until str.length) {
            val ch = str[ii]
            if (ch == '\t') {
                sb.append("\\t")
            } else if (ch == '\n') {
                sb.append("\\n")
            } else {
                sb.append(ch)
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun convertToFileName(str: String): String {
        val sb = StringBuffer("")
        for (ii in 0 until str.length) {
            val ch = str[ii]
            if (ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9' || ch == '_' || ch == '-') {
                sb.append(ch)
            } else {
                // Other characters become '.', their decimal code point and '-', e.g. a space
                // becomes ".32-"; the '.' and '-' marks keep the encoding unambiguous.
                sb.append('.')
                sb.append(ch.code)
                sb.append('-')
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun getAppropriateRateFormat(amount: Double, decimalChar: Char): DecimalFormat? {
        var currentRange: DoubleRange? = if (decimalChar == '.') biggestRateFormatRangeDot else biggestRateFormatRangeComma
        // The absolute value picks the range, so a negative rate gets the same number of decimal
        // places as its magnitude.
        return currentRange!!.formatForValue(abs(amount))
    }

    @JvmStatic
    fun formatRate(rate: Double, decimalChar: Char): String {
        val appropriateRateFormat = getAppropriateRateFormat(rate, decimalChar)
        return appropriateRateFormat!!.format(rate)
    }

    @JvmStatic
    fun formatShortRate(rate: Double, decimalChar: Char): String {
        return formatRate(rate, decimalChar)
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////// Helper Methods For Processing Ratios and Formulas //////////////
    //////////////////////////////////////////////////////////////////////////////
    // Parse a simple fraction.  Note that the Double.parseDouble() method is
    // NOT used because we might be working in foreign country locales that
    // operate on periods and commas differently.
    @JvmStatic
    fun parseFraction(fraction: String, decimalChar: Char): Double {
        try {
            val d: Double
            val slashIdx = fraction.indexOf('/')
            // A slash at index 0 is not treated as a fraction; the whole string then goes to
            // parseDouble, where the slash is dropped.
            if (slashIdx > 0) {
                // there was a slash in the first place -- we gotta chop stuff up
                var wholePart = 0.0
                var space = fraction.substring(0, slashIdx).trim()
                val spcIndex = space.indexOf(' ')
                if (spcIndex >= 0) {
                    // A space before the slash splits off a whole part, so "1 1/2" gives 1 + 1/2 =
                    // 1.5.
                    wholePart = parseDouble(space.substring(0, spcIndex).trim(), decimalChar)
                    space = space.substring(spcIndex + 1).trim()
                }
                var numer = parseDouble(space, decimalChar)
                val denom = parseDouble(fraction.substring(slashIdx + 1).trim(), decimalChar)
                // parseDouble returns 1.0 on bad input, so an unreadable part counts as 1, and a
                // zero denominator gives infinity rather than an exception.
                d = wholePart + numer / denom
            } else {
                d = parseDouble(fraction.trim(), decimalChar)
            }
            return d
        } catch (e: Exception) {
            // parsing error, return 0
        }
        return 0.0
    }

    // inverse of formatRate(), passing in a 1 to be returned by default  on error
    @JvmStatic
    fun parseRate(rateStr: String, decimalChar: Char): Double {
        return parseRate(rateStr, 1.0, decimalChar)
    }

    // Parse the rate as a formula.  If that fails, add up the space separated
    // numbers and fractions, counting each unparseable number as defaultRate.
    @JvmStatic
    fun parseRate(rateStr: String, defaultRate: Double, decimalChar: Char): Double {

        var rest = rateStr

        // first try to read this as a formula
        try {
            // Plain numbers pass through parseFormula too, since a single value is a valid
            // formula.
            return parseFormula(rateStr, decimalChar)
        } catch (e: Exception) {
            // couldn't parse it fluently, so do our own alg.
            // fall through.
        }
        var value = 0.0 // the number we return
        // changed is set but never read, so an all-bad input still returns the sum of default
        // values.
        var changed = false // set this true if we encountered any valid tokens below
        rest = rest.trim()
        do {
            val token: String
            val spcIndex = rest.indexOf(' ')
            if (spcIndex >= 0) {
                token = rest.substring(0, spcIndex).trim()
                rest = rest.substring(spcIndex + 1).trim()
            } else {
                token = rest
                rest = ""  // force this to end
            }
            if (token.indexOf('/') >= 0) {
                // this is a simple fraction, parse it as simply as possible and add it to value
                value += parseFraction(token, decimalChar)
                changed = true
            } else {
                // Each space-separated token is added, e.g. "2 3" gives 5.0, and an unreadable
                // token adds defaultRate.
                value += parseDouble(token, defaultRate, decimalChar)
                changed = true
            }
        } while (rest.isNotEmpty())

        return value
    }

    // Parse a number, returning 1.0 (the "neutral" value) on errors.
    @JvmStatic
    fun parseDouble(`val`: String, decimalChar: Char): Double {
        // 1.0 is the default so that a bad multiplier leaves the value unchanged.
        return parseDouble(`val`, 1.0, decimalChar)
    }

    // Parse a number, returning defaultVal on errors.
    @JvmStatic
    fun parseDouble(`val`: String, defaultVal: Double, decimalChar: Char): Double {
        return try {
            parseDoubleWithException(`val`, decimalChar)
        } catch (e: Exception) {
            defaultVal
        }
    }

    // wrap the NumberFormat.parse() 
    @Throws(Exception::class)
    @JvmStatic
    fun parseDoubleWithException(`val`: String, decimalChar: Char): Double {
        return if (decimalChar == '.') {
            // Non-number characters are stripped first, so "$1,234.50" with '.' parses as 1234.5
            // and grouping commas are dropped.
            dotDecimalFormat.parse(stripNonNumbers(`val`, decimalChar)).toDouble()
        } else {
            // DecimalFormat.parse throws ParseException when nothing is left to parse, for example
            // on an empty string.
            commaDecimalFormat.parse(stripNonNumbers(`val`, decimalChar)).toDouble()
        }
    }

    @JvmOverloads
    @JvmStatic
    fun formatPercentage(value: Double, decimalChar: Char, forceDecimal: Boolean = false): String {
        // The fraction is scaled to percent first, e.g. 0.0525 becomes "5.25".
        val sValue = formatRate(value * 100.0, decimalChar)
        val decimal = sValue.indexOf(decimalChar)
        // Whole percentages stay as they are unless forced, so 0.05 gives "5" but with
        // forceDecimal gives "5.00".
        return if (forceDecimal == true || decimal >= 0) {
            // make this have 2 decimal points, and if there's 3 dec places, truncate it
            formatFixedDecimals(sValue, decimalChar, 2)
        } else {
            sValue
        }
    }

    // chop or fill the decimal so we get a number with numDecimals decimal places
    @JvmStatic
    fun formatFixedDecimals(value: String, decimalChar: Char, numDecimals: Int): String {
        return formatFixedDecimals(value, decimalChar, numDecimals, true)
    }

    // fill the decimal so we get a number with at least numDecimals decimal places
    @JvmStatic
    fun formatMinDecimals(value: String, decimalChar: Char, numDecimals: Int): String {
        return formatFixedDecimals(value, decimalChar, numDecimals, false)
    }

    // fill the decimal to numDecimals decimal places, chopping longer ones if truncate is set
    @JvmStatic
    private fun formatFixedDecimals(value: String, decimalChar: Char, numDecimals: Int, truncate: Boolean): String {
        val decimal = value.indexOf(decimalChar)
        return if (decimal >= 0) {
            // if there are more decimal places than allows, truncate
            val digitsAfter = value.length - decimal - 1
            if (digitsAfter == numDecimals) {
                // just the right amount
                value
            } else if (digitsAfter > numDecimals) {
                // chop it up to the amount allowed plus the decimal point character and one more
                if (truncate) {
                    // Extra digits are cut off, not rounded, e.g. "77.1234567" with 5 places gives
                    // "77.12345".
                    value.substring(0, decimal + numDecimals + 1) // make this exclusive
                } else {
                    value
                }
            } else {
                val sb = StringBuilder(value.substring(0, decimal))
                sb.append(decimalChar)
                // Shorter fractions are zero-padded, e.g. "77.1" with 5 places gives "77.10000".
                val endIndex = Math.min(decimal + numDecimals + 1, value.length)
                sb.append(fillRight(value.substring(decimal + 1, endIndex), numDecimals, '0'))
                sb.toString()
            }
        } else {
            val sb = StringBuilder(value)
            // With no decimal character present, one is added with numDecimals zeros, e.g. "77"
            // gives "77.00000".
            sb.append(decimalChar)
            var ii = 0
            while (ii < numDecimals) {
                sb.append('0')
                ii++
            }
            sb.toString()
        }
    }

    // Parse a Quicken QIF date in a form like mm/dd/yy, dd.mm.yy or mm-dd-yy.
    // Parts that can't be parsed are left at the current date's values.
    @JvmStatic
    fun parseQuickenDate(date: String): Long {
        val cal = Calendar.getInstance()
        // Midday is used so that time zone or daylight shifts are less likely to move the result
        // to another calendar day.
        cal[Calendar.HOUR_OF_DAY] = 12
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        var mo: String? = null
        var day: String? = null
        var year: String? = null
        // The separator decides field order: slash and dash are month-first, dot is day-first.
        if (date.indexOf('/') >= 0) {
            // mm/dd/yy
            mo = fieldIndex(date, '/', 0).trim()
            day = fieldIndex(date, '/', 1).trim()
            year = fieldIndex(date, '/', 2).trim()
        } else if (date.indexOf('.') >= 0) {
            // dd.mm.yy
            day = fieldIndex(date, '.', 0).trim()
            mo = fieldIndex(date, '.', 1).trim()
            year = fieldIndex(date, '.', 2).trim()
        } else if (date.indexOf('-') >= 0) {
            mo = fieldIndex(date, '-', 0).trim()
            day = fieldIndex(date, '-', 1).trim()
            year = fieldIndex(date, '-', 2).trim()
        }
        try {
            // Calendar is lenient by default, so an out-of-range month or day rolls over into
            // later months instead of failing.
            cal[Calendar.MONTH] = mo!!.toInt() - 1 // minus 1 cuz this is zero offset
        } catch (e: Exception) {
            // don't set the value in there
        }
        try {
            cal[Calendar.DAY_OF_MONTH] = day!!.toInt()
        } catch (e: Exception) {
            // don't set the value in there
        }
        try {
            val yeari = year!!.toInt()

            // if it is larger than 1800 then let it thru as is, if it's less than
            // 50 consider it to be 20xx, otherwise 19xx
            if (yeari > 1800) {
                cal[Calendar.YEAR] = yeari
            } else if (yeari < 50) cal[Calendar.YEAR] = yeari + 2000 else cal[Calendar.YEAR] = yeari + 1900
        } catch (e: Exception) {
            // don't set the value in there
        }
        return cal.time.time
    }

    // true if the string has a number followed by an operator and another number
    @JvmStatic
    fun looksLikeFormula(expr: String): Boolean {
        var gotNum = false
        var gotOp = false
        var gotAnotherNum = false
        for (i in 0 until expr.length) {
            val ch = expr[i]
            if (ch >= '0' && ch <= '9') {
                gotNum = true
                if (gotOp) {
                    return true
                }
            } else if (ch == '-' || ch == '*' || ch == 'x' || ch == '/' || ch == '+') {
                // An operator counts only after a digit has been seen, so "-5" alone is not a
                // formula but "5-3" is.
                if (gotNum) gotOp = true
            }
        }
        return false
    }

    private fun isOperator(o: Any?): Boolean {
        return o is Char
    }

    private const val POWERS = 1.toByte()
    private const val MULT_DIV = 2.toByte()
    private const val ADD_SUB = 3.toByte()
    private const val multChar1 = '*'
    private const val multChar2 = 'x'
    private const val powChar = '^'
    private const val divChar = '/'
    private const val plusChar = '+'
    private const val minusChar = '-'
    private const val leftParenChar = '('
    private const val rightParenChar = ')'

    // parses arithmetic formulas, throwing an exception if the string is not a formula
    @Throws(Exception::class)
    @JvmStatic
    fun parseFormula(str: String?, dec: Char): Double {
        // Delimiters are returned as tokens, and spaces become empty tokens that are skipped after
        // trimming.
        val tknzr = StringTokenizer(str, " +-*/x()^", true)
        val exprVect: MutableList<Any> = ArrayList<Any>()

        var needValue = true
        while (tknzr.hasMoreTokens()) {
            val token = tknzr.nextToken().trim()
            if (token.length > 0) {
                if (!needValue && "+-/*x^".contains(token)) {
                    exprVect.add(token[0])
                    needValue = true
                } else if (needValue && "-".contains(token)) {
                    // we encountered a leading -ve sign.  Add a -1 * <value>
                    exprVect.add(-1.0)
                    exprVect.add('*')
                    needValue = false
                } else if (needValue && "(".contains(token)) {
                    exprVect.add(token[0])
                    needValue = true
                } else if (!needValue && ")".contains(token)) {
                    exprVect.add(token[0])
                    needValue = false
                } else {
                    if ("+-/*x^".contains(token)) {
                        throw Exception("Invalid token: \"$token\", expecting value not operator")
                    }
                    // Any other token is parsed as a number, and a bad one throws so that
                    // parseRate can fall back to its own method.
                    exprVect.add(parseDoubleWithException(token, dec))
                    needValue = false
                }
            }
        }
        return evaluateFormula(exprVect)
    }

    // evaluate the tokens using two stacks, with one pass per precedence level
    @Throws(Exception::class)
    private fun evaluateFormula(exprVect: List<Any?>): Double {
        var i: Int
        val exprStack1 = Stack<Any?>()
        val exprStack2 = Stack<Any?>()

        // fill stack2 with the values in the vect, which reverses the order, so they make sense
        i = exprVect.size - 1
        while (0 <= i) {
            exprStack2.push(exprVect[i--])
        }
        // Pass 0 collapses parentheses, pass 1 powers, pass 2 multiply/divide and pass 3
        // add/subtract; moving exprStack1 back onto exprStack2 between passes restores
        // left-to-right order.
        processFormula(exprStack1, exprStack2, 0.toByte()) // P E M/D +/-
        while (!exprStack1.isEmpty()) exprStack2.push(exprStack1.pop())
        processFormula(exprStack1, exprStack2, 1.toByte()) // P E M/D +/-
        while (!exprStack1.isEmpty()) exprStack2.push(exprStack1.pop())
        processFormula(exprStack1, exprStack2, 2.toByte()) // P E M/D +/-
        while (!exprStack1.isEmpty()) exprStack2.push(exprStack1.pop())
        processFormula(exprStack1, exprStack2, 3.toByte()) // P E M/D +/-
        while (!exprStack1.isEmpty()) exprStack2.push(exprStack1.pop())
        // Exactly one Double must be left; leftover operators or values mean the expression was
        // malformed.
        if (exprStack2.size > 1) {
            throw Exception("Invalid numeric expression: Too many tokens!")
        } else if (exprStack2.size < 1) {
            throw Exception("Invalid numeric expression: not enough tokens!")
        }
        val o = exprStack2.pop()
        if (o is Double) {
            return o
        } else {
            throw Exception("Invalid numeric expression: \"$o\"")
        }
    }

    private const val PARENS = 0.toByte()

    @Throws(Exception::class)
    private fun processFormula(exprStack1: Stack<Any?>, exprStack2: Stack<Any?>, precedence: Byte) {
        var d1: Double
        var d2: Double
        d1 = 0.0
        d2 = 0.0
        var isOperation = false
        var o: Any? = null
        while (!exprStack2.empty()) {
            o = exprStack2.pop()
            isOperation = false
            // Each pass treats only its own operators as operations; everything else is pushed
            // through unchanged for a later pass.
            if (precedence.toInt() == 2 && (o == 'x' || o == '*' || o == '/') ||
                    precedence.toInt() == 1 && o == powChar ||
                    precedence.toInt() == 3 && (o == plusChar || o == minusChar)) {
                isOperation = true
            }
            // recognize the matched set of open and close parens and evaluate
            // the grouped expression
            else if (precedence.toInt() == 0 && o == leftParenChar) {
                // run until we we get a matched right byte
                val exprVect = ArrayList<Any?>()
                var stackDepth = 1
                // The loop counts nested parens so the matching ')' ends the group; inner parens
                // are copied and evaluated by the recursive call.
                while (stackDepth > 0 && !exprStack2.empty()) {
                    o = exprStack2.pop()
                    if (o == leftParenChar) {
                        exprVect.add(o)
                        stackDepth++
                    } else if (o != rightParenChar) {
                        exprVect.add(o)
                    } else {
                        // got a right one, decrement the count
                        stackDepth--
                        if (stackDepth <= 0) break else exprVect.add(o)
                    }
                }
                // if we ran out of stuff then throw exception, parens were not matched.
                if (stackDepth != 0) {
                    throw Exception("Error: unmatched \"(\"")
                }
                // An empty group "()" pushes nothing, so it adds no value to the expression.
                if (exprVect.size > 0) {
                    exprStack1.push(evaluateFormula(exprVect))
                }
                continue
            }

            // operating on valid
            if (isOperation) {
                when (precedence) {
                    1.toByte() -> {
                        if (!exprStack1.empty() && exprStack1.peek() is Double) {
                            if (!exprStack2.empty() && exprStack2.peek() is Double) {
                                d1 = exprStack2.pop() as Double
                                d2 = exprStack1.pop() as Double
                                // Powers are evaluated left to right, so 2^3^2 gives (2^3)^2 = 64.
                                exprStack1.push(d2.pow(d1))
                                continue
                            } else {
                                throw Exception("Invalid expression: unexpected: \"$o\"")
                            }
                        } else {
                            throw Exception("Invalid expression: unexpected: \"$o\"")
                        }
                    }
                    2.toByte() -> {
                        if (!exprStack1.empty() && exprStack1.peek() is Double) {
                            if (!exprStack2.empty() && exprStack2.peek() is Double) {
                                if (o == 'x' || o == '*') {
                                    // multiply
                                    d1 = exprStack2.pop() as Double
                                    d2 = exprStack1.pop() as Double
                                    exprStack1.push(d2 * d1)
                                    continue
                                } else if (o == divChar) {
                                    // divide, avoiding a zero divisor
                                    d1 = exprStack2.pop() as Double
                                    d2 = exprStack1.pop() as Double
                                    // A zero divisor becomes 0.00001 instead of producing
                                    // infinity, so 5/0 gives 500000.
                                    if (d1 == 0.0) d1 = .00001
                                    exprStack1.push(d2 / d1)
                                    continue
                                }
                            } else {
                                throw Exception("Invalid expression: unexpected: \"$o\"")
                            }
                        } else {
                            throw Exception("Invalid expression: unexpected: \"$o\"")
                        }
                    }
                    3.toByte() -> {
                        if (!exprStack1.empty() && exprStack1.peek() is Double) {
                            if (!exprStack2.empty() && exprStack2.peek() is Double) {
                                if (o == plusChar) {
                                    // add
                                    d1 = exprStack2.pop() as Double
                                    d2 = exprStack1.pop() as Double
                                    exprStack1.push(d2 + d1)
                                    continue
                                } else if (o == minusChar) {
                                    // subtract
                                    d1 = exprStack2.pop() as Double
                                    d2 = exprStack1.pop() as Double
                                    exprStack1.push(d2 - d1)
                                    continue
                                }
                            } else {
                                throw Exception("Invalid expression: unexpected: \"$o\"")
                            }
                        } else {
                            throw Exception("Invalid expression: unexpected: \"$o\"")
                        }
                    }
                }
                // A ')' left over after pass 0 has no matching '(' and is reported here.
                if (o == rightParenChar) {
                    // a closing paren without a matching open
                    throw Exception("Error: got unopened grouping end char: $o")
                }
                exprStack1.push(o)
            } else {
                // otherwise, push the value on the stack and move on
                exprStack1.push(o)
            }
        }
    }

    fun doNothing() {
        System.err.print("")
    }

    // this is a no-frills method that takes some string (that 
    // toReplace contains, and replaces the values with whatever
    // replaceWith is, unless replaceWith is empty or null.
    // This means we ignore things like word matching.
    @JvmStatic
    fun replaceAll(str: String, toReplace: String, replaceWith: String?): String {
        // An empty toReplace would match at every index without advancing, so it replaces nothing.
        if (toReplace.isEmpty() || str.indexOf(toReplace) < 0) return str
        var i: Int
        var lastI = 0
        val sb = StringBuilder(str.length)
        while (str.indexOf(toReplace, lastI).also { i = it } >= 0) {
            sb.append(str.substring(lastI, i))
            // A null or empty replacement deletes each match; matching resumes after the match, so
            // matches never overlap.
            if (!isEmpty(replaceWith)) sb.append(replaceWith)
            lastI = i + toReplace.length
        }
        sb.append(str.substring(lastI))
        return sb.toString()
    }

    @JvmStatic
    fun isEmpty(candidate: String?): Boolean {
        return candidate == null || candidate.isEmpty()
    }

    @JvmStatic
    fun isBlank(candidate: String?): Boolean {
        if (candidate == null) {
            return true
        }

        // an empty string is blank
        var isBlank = isEmpty(candidate)
        // begin our search.  If anything is not-whitespace, we return
        if (!isBlank) {
            // Uses Character.isWhitespace, so a string made only of whitespace counts as blank.
            for (index in candidate.length - 1 downTo 0) {
                if (!Character.isWhitespace(candidate[index])) {
                    return isBlank
                }
            }
            isBlank = true
        }
        return isBlank
    }

    @JvmStatic
    fun stripExtension(fileName: String): String {
        // The last dot is used even when it sits in a directory name or starts a hidden file name,
        // e.g. ".profile" gives "".
        val pointIdx = fileName.lastIndexOf('.')
        if (pointIdx != -1) {
            return fileName.substring(0, pointIdx)
        }
        return fileName
    }

    // return the extension after the last point, without the point
    // e.g. /foo/bar.txt would return txt
    @JvmStatic
    fun getExtensionFromFilename(fileName: String?): String? {
        if (fileName != null) {
            val pointIdx = fileName.lastIndexOf('.')
            return if (pointIdx < 0) {
                // no extension
                ""
            } else {
                fileName.substring(pointIdx + 1)
            }
        }
        return null
    }

    // remove any characters that aren't safe in file names
    private const val FILENAME_SAFE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz.^_- " // includes space
    @JvmStatic
    fun stripNonFilenameSafeCharacters(filename: String?): String {
        // StringBuilder(null as String?) throws, so a null filename is not handled here.
        val sb = StringBuilder(filename)
        // Characters are removed from the end first so that deleting one does not move the indexes
        // still to be checked.
        for (i in sb.length - 1 downTo 0) {
            // The check is case-insensitive, so upper-case letters are kept; only ASCII letters
            // and digits, '.', '^', '_', '-' and space stay.
            if (FILENAME_SAFE_CHARS.indexOf(Character.toLowerCase(sb[i])) < 0) {
                sb.replace(i, i + 1, "")
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun stripPath(filename: String?): String? {
        // this guy strips off anything before the last forward or back slash
        if (filename == null) return filename
        val slashIndex = filename.lastIndexOf('/')
        val backSlashIndex = filename.lastIndexOf('\\')
        return if (slashIndex < 0 && backSlashIndex < 0) {
            filename
        } else filename.substring(Math.max(slashIndex, backSlashIndex) + 1)
    }

    // take a possible NULL string and convert it into something you can use for
    // comparisons
    @JvmStatic
    fun getNonNull(str: String?): String {
        var str = str
        if (str == null) str = ""
        return str
    }

    @JvmStatic
    fun capitalizeFirst(string: String): String {
        // Throws on an empty string because there is no first character to read.
        val toUpperCase = Character.toUpperCase(string[0])
        return toUpperCase + string.substring(1)
    }

    /*
     * Getting minimum of three values
     */
    private fun minimum(a: Int, b: Int, c: Int): Int {
        return min(min(a, b), c)
    }

    /*
     * Compute levenshtein distance
     */
    @JvmStatic
    fun computeLevenshteinDistance(str1: CharSequence, str2: CharSequence): Int {
        // The table holds (len1+1)*(len2+1) ints, e.g. "kitten" against "sitting" gives 3.
        val distance = Array(str1.length + 1) { IntArray(str2.length + 1) }
        for (i in 0..str1.length) distance[i][0] = i
        for (j in 0..str2.length) distance[0][j] = j
        for (i in 1..str1.length) {
            for (j in 1..str2.length) {
                distance[i][j] = minimum(
                        distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1,
                        distance[i - 1][j - 1] + if (str1[i - 1] == str2[j - 1]) 0 else 1)
            }
        }
        return distance[str1.length][str2.length]
    }

    // given a list of URL parameters, add a key/value combo to the map
    // example: if parameterString is statuscode=404&msg=req%20not%20found, the map gets {"statuscode"->"404", "msg"->"req not found"}
    @JvmStatic
    fun parseURLParameters(parameterString: String, map: MutableMap<String, String>) {
        var paramStr = parameterString
        if (paramStr.startsWith("?")) paramStr = paramStr.substring(1)
        // Empty pieces from "a=1&&b=2" are stored as an empty key with an empty value.
        val paramArray = split(paramStr, '&')
        for (param in paramArray) {
            if (param != null) {
                val eqIdx = param.indexOf('=')
                if (eqIdx < 0) {
                    // A parameter with no '=' is stored with an empty value; a repeated key keeps
                    // the last value.
                    map.put(StringUtils.decodeURL(param), "")
                } else {
                    // it contains a real parameter value pair
                    map.put(StringUtils.decodeURL(param.substring(0, eqIdx)), StringUtils.decodeURL(param.substring(eqIdx + 1)))
                }
            }
        }
    }

    // build a URL parameter string from the given key/value map
    fun formatURLParameters(parameters: Map<String, String>, includeQuestionMarkIfNonEmpty: Boolean): String? {
        val sb = StringBuilder()

        for (key in parameters.keys) {
            val value = parameters[key]
            if (sb.length != 0) sb.append('&')
            sb.append(StringUtils.encodeURL(key))
            sb.append("=")
            // encodeURL is called with a value that can be null when the map's get returns null.
            sb.append(StringUtils.encodeURL(value))
        }
        if (includeQuestionMarkIfNonEmpty && sb.length > 0) sb.insert(0, '?')
        return sb.toString()
    }

    private const val CHARACTERS_TO_STRIP_FROM_FIELD_EDGES = "\" \t'"

    @JvmStatic
    fun stripExtraCharacters(string: String?): String? {
        if (string == null) {
            return ""
        }
        var str = string.trim()
        // strip quotes and whitespace from the front
        while (str.isNotEmpty() && CHARACTERS_TO_STRIP_FROM_FIELD_EDGES.indexOf(str[0]) >= 0) {
            str = str.substring(1).trim()
        }
        // strip quotes and whitespace from the end
        while (str.isNotEmpty() && CHARACTERS_TO_STRIP_FROM_FIELD_EDGES.indexOf(str[str.length - 1]) >= 0) {
            str = str.substring(0, str.length - 1).trim()
        }
        return str
    }

    @JvmStatic
    fun join(strings: List<String>?, joinString: String): String {
        if (strings == null) return ""
        when (strings.size) {
            0 -> return ""
            // A single element is returned as is even when it is null, through the elvis fallback.
            1 -> return strings[0] ?: ""
            else -> {
                val sb = StringBuilder()
                for (s in strings) {
                    // Separator placement is based on the builder's length, so leading empty
                    // strings are merged without a separator.
                    if (sb.length != 0) sb.append(joinString)
                    sb.append(s)
                }
                return sb.toString()
            }
        }
    }

    // this is a very simple approach, it just makes sure that there's a single @
    // in the address, that the part after it has at least three chars
    // ...and the part before it is not all whitespace
    @JvmStatic
    fun looksLikeEmailAddress(email: String?): Boolean {
        if (email == null) return false
        val email = email!!.trim()
        // Exactly one '@' is needed, since countFields returns separators plus one.
        if (countFields(email, '@') != 2) // too few or too many '@'s
            return false
        val fields = splitIntoList(email, '@')

        // there should be exactly 2 fields
        if (fields.size != 2) {
            return false
        }
        // there should be NO SPACES!
        for (field in fields) if (field.indexOf(' ') >= 0) {
            return false
        }

        // if the first is blank then that's a failure
        if (isBlank(fields[0])) {
            return false
        }

        // the second should be at least 3 characters
        return if (fields[1].length <= 2) {
            false
        } else true
    }

    @JvmStatic
    fun concatenatePaths(basepath: String?, relativePath: String?): String {
        var relativePath: String = relativePath ?: ""
        var basepath = basepath
        if (basepath == null) basepath = ""
        // All trailing and leading slashes are removed so that exactly one slash joins the parts.
        while (basepath!!.endsWith("/")) {
            basepath = basepath.substring(0, basepath.length - 1) // remove the trailing slash
        }
        while (relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1) // remove the lead slash
        }
        if (!StringUtils.isEmpty(basepath) && !StringUtils.isEmpty(relativePath)) {
            return basepath.trim() + "/" + relativePath.trim()
        } else {
            // When either part is empty the other is returned trimmed, with no slash added.
            return (basepath + relativePath).trim()
        }
    }

    // very simple routine to print the top X lines of the stack trace
    @JvmStatic
    fun printRecentStackFrames(numFrames: Int) {
        val stack = Thread.currentThread().stackTrace

        // line[0] is the call to Thread.getStackTrace,
        // line[1] is the call to printRecentStackFrames()
        var i = 2
        while (i < Math.min(stack.size, numFrames + 2)) {
            System.err.println("   " + stack[i])
            i++
        }
    }

    /**
     * This object links a minimum value and a format to print values of at least
     * that size with.  Smaller values are passed on to the next smaller range,
     * which uses more decimal places.
     */
    private class DoubleRange(   // if the value is >= its number then print with its format
            val minValue: Double,
            val format: DecimalFormat) {
        var nextSmallerRange: DoubleRange? = null   // for numbers that don't match this range

        // find the appropriate format for a number.  Note that this method
        // is called on all of the ranges and we start with the 'biggest' ones
        fun formatForValue(value: Double): DecimalFormat {
            // A range matches when the value is at least its minimum; the last range, with minimum
            // 0, catches everything else.
            return if (value >= minValue || nextSmallerRange == null) {
                format
            } else {
                nextSmallerRange!!.formatForValue(value)
            }
        }

    }
}
