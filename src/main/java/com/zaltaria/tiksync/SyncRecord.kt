package com.zaltaria.tiksync

import com.zaltaria.util.StreamVector
import com.zaltaria.util.StringUtils
import java.io.InputStream
import java.io.Reader
import kotlin.jvm.JvmStatic
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.internal.commonToUtf8String

/**
 * A map of string keys to string values plus a label, serialized as one line
 * "label:key=value&key=value\n" with special characters percent-escaped. Nested lists and maps are
 * flattened into dotted keys, e.g. list [a, b] under "items" becomes items.0=a and items.1=b.
 */
open class SyncRecord : HashMap<String, String>() {

    /** A short description of this record. This value is written first, before any key-value pairs. */
    var label: String = ""
        set(newLabel) {
            // Interned because labels repeat across many records; equal labels then share one
            // String instance.
            field = newLabel.intern()
        }

    open fun putAllFromMap(map: Map<*, *>, excludingKeys: List<Any>?) {
        for (key in map.keys) {
            val rawValue: Any? = map.get(key)
            // Exclusion is checked by the map's own key object, not its string form.
            if (excludingKeys?.contains(key) == true) continue;
            if (rawValue is List<*>) put(key.toString(), rawValue)
            else if (rawValue is Map<*, *>) put(key.toString(), rawValue)
            else put(key.toString(), rawValue)
        }
    }

    fun put(name: String, sublist: List<*>?) {
        // Clearing "name." subkeys first means a shorter list replaces a longer one fully; writing
        // [x] over [a, b, c] leaves only name.0=x, not a stale name.1 and name.2.
        removeSubset(name) // perform an overwrite

        if (sublist == null) return

        val lname = "$name."

        // null entries are skipped and do not take up an index
        var i = 0
        for (value in sublist) {
            if (value == null) continue

            when (value) {
                is Map<*, *> -> put("$lname$i", value)
                is List<*> -> put("$lname$i", value)
                else -> put("$lname$i", value) // default
            }
            // The index only advances for stored entries, so [a, null, b] becomes name.0=a and
            // name.1=b, with no gap that would stop getStringList or getSublist early.
            i++
        }
    }

    /**
     * Remove all subkeys for the given prefix (eg, for prefix test, remove test.0, test.1, test.2, etc.)
     *
     * Subkeys are keys followed by a period and a delimited string (eg, test.0, test.name, test.ip).
     */
    fun removeSubset(prefix: String?) {
        if (prefix == null) return
        val lname = "$prefix."

        val iterator = keys.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Removing through the iterator avoids ConcurrentModificationException while scanning
            // the key set.
            if (next.startsWith(lname)) iterator.remove()
        }
    }

    // Setters
    //

    fun put(name: String, value: SyncRecord) {
        put(name, value as Map<*, *>)
    }

    fun put(name: String, value: Map<*, *>?) {
        removeSubset(name) // perform an overwrite

        if (value == null) return // don't set the value; it is because we have removed it (above)

        val lname = "$name."

        for (key in value.keys) {
            // Nested maps and lists go to their own puts, so they are flattened into dotted
            // subkeys as well.
            when (val v = value[key]) {
                is Map<*, *> -> put(lname + key.toString(), v)
                is List<*> -> put(lname + key.toString(), v)
                else -> put(lname + key.toString(), v)
            }
        }
    }

    open fun putInline(name: String?, value: SyncRecord) {
        // The nested record is stored as one escaped string value under name, which getSubset can
        // later parse back.
        put(name!!, value.writeToString() as String?)
    }

    /**
     * Every typed put ends here, so storing null never leaves a null value in the map; it removes
     * the key instead and returns the previous value. The typed puts pass a String? so that they
     * call this rather than HashMap.put(String, String), which a subclass's override would miss.
     */
    open fun put(key: String, value: String?): String? {
        if (value == null) return remove(key)
        return super.put(key, value)
    }

    fun put(key: String, vectorValue: StreamVector?) {
        put(key, vectorValue as List<*>?)
    }

    open fun put(key: String, value: Any?) {
        if (value == null) remove(key)
        else put(key, value.toString() as String?)
    }

    fun put(key: String, value: Long) {
        put(key, value.toString() as String?)
    }

    fun put(key: String, value: Double) {
        put(key, java.lang.Double.toString(value) as String?)
    }

    fun put(key: String, value: Int) {
        put(key, value.toString() as String?)
    }

    /**
     * Stores the ints as a comma-separated string.
     */
    fun put(key: String, value: IntArray?) {
        if (value == null) remove(key)
        else {
            val sb = StringBuilder()
            for (it in value) {
                if (sb.isNotEmpty()) sb.append(',')
                sb.append(it)
            }
            put(key, sb.toString() as String?)
        }
    }

    /**
     * Stores the bytes as a hex string.
     */
    open fun put(key: String?, value: ByteArray?) {
        if (value == null) remove(key)
        else put(key!!, StringUtils.encodeHex(value, false) as String?)
    }

    fun put(key: String, value: Boolean) {
        put(key, stringValueFor(value))
    }

    // UTILITY METHODS
    //
    @Synchronized
    fun writeSet(out: BufferedSink) {
        // The reader splits the label at the first colon, so colons in the label are escaped too.
        out.writeUtf8(escapeSpecialCharacters(label).replace(":", "%3A"))
        out.writeUtf8(":")
        var firstItem = true
        // Keys come out in HashMap iteration order, so two equal records may serialize to
        // different strings.
        for (elementKey in keys) {
            if (!firstItem) out.writeUtf8("&")
            firstItem = false
            writeEscapedTxt(out, elementKey)
            val `val` = get(elementKey)
            if (`val` != null) {
                out.writeUtf8("=")
                writeEscapedTxt(out, `val`)
            }
        }
        // The newline terminator is required by both readers; toString strips it again.
        out.writeByte(10) // newline ends the record
    }

    /** Read from the given InputStream. */
    fun readSet(source: InputStream) : Boolean {
        val line = Buffer()
        while (true) {
            val b = source.read()
            if (b < 0) break
            line.writeByte(b)
            if (b == '\n'.code) break
        }
        return readSet(line)
    }

    /** Read from the given Reader. */
    @Deprecated(message="Please use readSet(String) or readSet(BufferedSource)")
    fun readSet(source: Reader) : Boolean {
        val line = StringBuilder()
        while (true) {
            val c = source.read()
            if (c < 0) break
            line.append(c.toChar())
            if (c == '\n'.code) break
        }
        return readSet(line.toString())
    }

    /** Read from the given String. */
    fun readSet(source: String) : Boolean {
        return readSet(Buffer().writeUtf8(source))
    }

    /**
     * Read from the given BufferedSource byte by byte; an alternative to [readSetByLine].
     */
    fun readSetByByte(source: BufferedSource) : Boolean {
        // Any previous contents and label are discarded even if reading then fails.
        clear()
        label = ""
        var b: Byte
        do {
            // Leading whitespace, including blank lines, is skipped; input that holds only
            // whitespace returns false.
            if (source.exhausted()) return false;
            b = source.readByte()
        } while (Character.isWhitespace(b.toInt().toChar()))

        val bout = Buffer()
        while (true) {
            // A line with no colon is treated as a bare label with no pairs.
            if (b == newlineByte) {
                label = unescapeAndDecodeUTF8(bout.readByteArray())
                bout.clear()
                return true // end of set
            } else if (b == colonByte) {
                // the label ends with a colon
                label = unescapeAndDecodeUTF8(bout.readByteArray())
                bout.clear()
                break // continue with reading the key/value pairs
            } else {
                bout.writeByte(b.toInt())
            }

            // Input that ends before a colon or newline still sets the partial label but reports
            // false.
            if (source.exhausted()) {
                if (bout.size > 0L) {
                    // return what we read, even if we didn't complete a label
                    label = unescapeAndDecodeUTF8(bout.readByteArray())
                    bout.clear()
                }
                return false
            }
            b = source.readByte()
        }

        bout.clear()
        var key: String? = null
        while (true) {
            // The byte is read only when the source is not exhausted, so end of input finishes the
            // last pair just like a newline does.
            val finishedLine = source.exhausted() || (run {
                b = source.readByte()
                b
            } == newlineByte)
            if (finishedLine) {
                if (key == null) {
                    // The last key may have no '=' and no value afterward. In that case the value is "".
                    // This also covers an empty line.
                    put(unescapeAndDecodeUTF8(bout.readByteArray()).intern(), "")
                    bout.clear()
                } else {
                    put(key!!, unescapeAndDecodeUTF8(bout.readByteArray()))
                    bout.clear()
                    key = null
                }
                return true
            } else if (key == null && b == equalsByte) {
                key = unescapeAndDecodeUTF8(bout.readByteArray())
                bout.clear()
            } else if (b == ampersandByte) {
                if (key == null) {
                    // We should never get here, but cover our bases.
                    // This indicates non-compliance though.
                    val k = unescapeAndDecodeUTF8(bout.readByteArray()).intern()
                    put(k, "")
                    bout.clear()
                } else {
                    put(key.intern(), unescapeAndDecodeUTF8(bout.readByteArray()))
                    bout.clear()
                    key = null
                }
            } else {
                bout.writeByte(b.toInt())
            }
        }
    }

    fun printHumanReadableContents(out: BufferedSink) {
        out.writeUtf8("label: $label\n")
        for (key in keys) {
            out.writeUtf8("  $key: ${get(key)}\n")
        }
    }

    @Synchronized
    fun getSubset(prefix: String): SyncRecord {
        var prefix = prefix
        val subset = SyncRecord()
        // A value stored directly under the prefix, such as one from putInline, takes priority
        // over "prefix.*" subkeys. It is only used when it parses.
        val prefixVal = get(prefix)
        if (prefixVal != null) {
            // the value for the prefix was specified, so try using that and ignore any attributes
            try {
                subset.readSet(Buffer().writeString(prefixVal, Charsets.UTF_8))
                return subset
            } catch (ex: Exception) {
                System.err.println("unable to parse subset: $ex")
                // and continue with the sub-prefixes
            }
        }

        prefix = "$prefix."

        for (key in keys) {
            if (key.startsWith(prefix)) {
                // Subkeys keep their deeper dots, so "a.b.c" under prefix "a" becomes "b.c" in the
                // subset.
                val subkey = key.substring(prefix.length)
                subset.put(subkey, get(key))
            }
        }
        return subset
    }

    fun getStringList(keyString: String): List<String> {
        // e.g., keyString=itemList => itemList.0, itemList.1, etc.
        var i = 0
        val list = ArrayList<String>()
        val pref = "$keyString."
        while (true) {
            // Reading stops at the first missing index, so entries after a gap are never returned.
            val value = getString("$pref$i") ?: return list
            list.add(value)
            ++i
        }
    }

    /**
     * Read from the given BufferedSource.
     *
     * This version will read by line, splitting immediately lines as it goes.
     */
    fun readSet(source: BufferedSource) : Boolean {
        return readSetByLine(source)
    }

    /**
     * Read from the given BufferedSource.
     *
     * This version will read by line, splitting immediately lines as it goes.
     */
    fun readSetByLine(source: BufferedSource) : Boolean {
        clear()
        label = ""
        val line = source.readUtf8Line()
        if (line != null) {
            val line = line.trimStart()
            // With no ':' the label is empty, and substringAfter below returns the whole line, so
            // the line is parsed as pairs.
            label = unescapeSpecialCharacters(line.substringBefore(':', ""))
            val pairsString = line.substringAfter(':')
            // An empty pairs string still splits into one empty piece, so "label:" stores the key
            // "" with value "".
            for (pair in pairsString.split('&')) {
                val key = unescapeSpecialCharacters(pair.substringBefore('='))
                // A pair without '=' gets the value "", matching readSetByByte.
                val value = unescapeSpecialCharacters(pair.substringAfter('=', ""))
                put(key, value)
            }
            return true
        } else {
            return false
        }
    }

    fun getSublist(prefix: String): List<SyncRecord> {
        // e.g., prefix=itemList => itemList.0, itemList.1, etc.
        val list = ArrayList<SyncRecord>()
        var i = 0
        while (true) {
            val subrecord = getSubset("$prefix.${i++}")
            // A subset with no keys ends the list, even when higher indices exist.
            if (subrecord.size > 0) list.add(subrecord)
            else return list
        }
    }

    /**
     * Get the integer value in this record with the specified name; if not found or if the value
     * cannot be converted to an int, then the [defaultValue] is returned.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        // Throwable is caught here but getInt(key) catches only NumberFormatException. Both return
        // the fallback for text that is not a number.
        val oval = get(key) ?: return defaultValue
        return try {
            oval.toInt()
        } catch (_: Throwable) {
            defaultValue
        }
    }

    /**
     * Get the integer value in this record with the specified name; if not found or if the value
     * cannot be converted to an int, then null is returned.
     */
    fun getInt(key: String): Int? {
        val oval = get(key) ?: return null
        return try {
            oval.toInt()
        } catch (_: NumberFormatException) {
            null
        }
    }

    fun getIntArray(key: String): IntArray {
        val keyVal = get(key)
        if (keyVal == null) return IntArray(0);
        val sval = keyVal
        // Fields that fail to parse become 0 instead of being dropped, so the array length always
        // equals the comma count plus one.
        val len = StringUtils.countFields(sval, ',').toInt()
        val values = IntArray(len)
        for (i in values.indices) {
            try {
                values[i] = StringUtils.fieldIndex(sval, ',', i).toInt()
            } catch (t: Throwable) {
                values[i] = 0
            }

        }
        return values
    }

    /**
     * Get the long value in this record with the specified name; if not found or if the value
     * cannot be converted to an long, then the [defaultValue] is returned.
     */
    fun getLong(key: String, defaultValue: Long): Long {
        val oval = get(key) ?: return defaultValue
        return try {
            oval.toLong()
        } catch (_: Throwable) {
            defaultValue
        }
    }

    /**
     * Get the double value in this record with the specified name; if not found or if the value
     * cannot be converted to a double, then the [defaultValue] is returned.
     */
    fun getDouble(key: String, defaultValue: Double): Double {
        val oval = get(key) ?: return defaultValue
        return try {
            oval.toDouble()
        } catch (_: Throwable) {
            defaultValue
        }
    }

    /**
     * Get the boolean value in this record with the specified name; if not found or if the value
     * cannot be converted to a bool, then the [defaultValue] is returned.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val oval = get(key) ?: return defaultValue
        return Companion.getBoolean(oval, defaultValue)
    }

    /**
     * Get the boolean value in this record with the specified name; if not found or if the value
     * cannot be converted to a bool, then null is returned.
     */
    fun getBoolean(key: String): Boolean? {
        val oval = get(key) ?: return null
        return Companion.getBoolean(oval)
    }

    override fun clone() : SyncRecord {
        val clone = SyncRecord()
        clone.label = label
        // Values are strings, so copying the entries is enough for an independent copy.
        clone.putAll(this)
        return clone
    }

    /**
     * Get the string value in this record with the specified name; if not found, then the
     * [defaultValue] is returned.
     *
     * @param key the name of the value
     * @param defaultValue the value to return if there is no value associated with the name in this
     * record
     */
    fun getString(key: String, defaultValue: String?): String? {
        return get(key) ?: defaultValue
    }

    /**
     * Get the string value in this record with the specified name; if not found, then the
     * [defaultValue] is returned (which may be merely an empty String)
     *
     * @param key the name of the value
     * @param defaultValue the value to return if there is no value associated with the name in this
     * record
     */
    fun getStringWithDefault(key: String, defaultValue: String): String {
        return get(key) ?: defaultValue
    }

    /**
     * Equivalent of "get(key)"; will return null if there is no value associated with the key.
     *
     * @param key the name of the value
     */
    fun getString(key: String): String? {
        return get(key)
    }

    /**
     * Alias of getString(key, defaultValue)
     *
     * @param key the name of the value
     * @param defaultValue the value to return if there is no value associated with the name in this record
     */
    fun getStr(key: String, defaultValue: String?): String? {
        return getString(key, defaultValue)
    }

    /** @see toString */
    fun writeToString(): String {
        return getBuffer().readString(standardCharset)
    }

    /** Output as bytes. */
    fun writeToBytes(): ByteArray {
        val infoWriter = Buffer()
        writeSet(infoWriter)
        // Flush and close do nothing harmful for an in-memory Buffer; the bytes are still readable
        // afterward.
        infoWriter.flush() // write
        infoWriter.close() // release the buffered resources
        return infoWriter.readByteArray()
    }

    /**
     * The record in its escaped form, one line with terminating newline
     */
    fun getBuffer(): Buffer {
        val buffer = Buffer()
        writeSet(buffer)
        return buffer
    }

    // CONVENIENCE METHODS
    //

    override fun toString(): String {
        val str = writeToString()
        // drop the newline at the end
        return str.substring(0, str.length - 1)
    }

    /**
     * This output is similar to [toString] but is formatted for human readability.
     */
    fun toMultilineHumanReadableString(): String {
        val sb = StringBuilder()
        if (label.isNotEmpty()) sb.append(label).append("\n")
        // Sorted so the output is stable despite HashMap order.
        var items = ArrayList<String>(keys)
        items.sort()
        for (key in items) {
            sb.append(key).append(": ")
            sb.append(getString(key)).append('\n')
        }
        return sb.toString()
    }

    fun getByteArray(key: String): ByteArray? {
        val result = get(key)
        if (result == null) return null;
        return StringUtils.decodeHex(result)
    }

    companion object {
        /** The preferred charset for translating Strings to Bytes (and vice versa) */
        @JvmStatic
        val standardCharset = Charsets.UTF_8

        val newlineByte: Byte = '\n'.code.toByte()
        val linefeedByte: Byte = '\r'.code.toByte()
        val colonByte: Byte = ':'.code.toByte()
        val equalsByte: Byte = '='.code.toByte()
        val ampersandByte: Byte = '&'.code.toByte()


        @JvmStatic
        fun createFrom(list: List<*>): SyncRecord {
            val record = SyncRecord()
            for (i in list.indices) {
                val value: Any? = list[i]

                // A null element is stored as the text "null", unlike put(List), which skips
                // nulls.
                when (value) {
                    is Map<*, *> -> record.put(i.toString(), createFrom(value))
                    is List<*> -> record.put(i.toString(), createFrom(value))
                    else -> record.put(i.toString(), value.toString()) // default
                }
            }
            return record
        }

        @JvmStatic
        fun createFrom(map: Map<*, *>): SyncRecord {
            val record = SyncRecord()
            for (key in map.keys) {
                val rawValue: Any? = map.get(key)
                when (rawValue) {
                    is List<*> -> record.put(key.toString(), rawValue)
                    is Map<*, *> -> record.put(key.toString(), rawValue)
                    else -> record.put(key.toString(), rawValue) // default
                }
            }
            return record
        }

        /**
         * Convert a boolean value to its string representation stored in a SyncRecord.
         */
        @JvmStatic
        fun stringValueFor(value: Boolean): String? {
            // "1"/"0" are what getBoolean's first-character check reads back as true/false.
            return if (value) "1" else "0"
        }

        private fun decodeUTF8(buf: ByteArray): String {
            return buf.commonToUtf8String()
        }

        private fun unescapeAndDecodeUTF8(buf: ByteArray): String {
            return unescapeAndDecodeUTF8(buf, 0, buf.size)
        }

        fun unescapeAndDecodeUTF8(buf: ByteArray, offset: Int, length: Int): String {
            var strLoc = offset
            var strLen = length
            var b: Byte
            var i = offset
            while (i < offset + length) {
                b = buf[i]
                // A '%' with fewer than two following bytes in the whole array is kept literally.
                // The check uses buf.size, not offset + length, so a trailing escape can read
                // bytes past the requested range.
                if (b.toInt() == 37 && i + 2 < buf.size) {
                    // Decoding happens in place: strLoc never passes i, so each output byte
                    // overwrites an already-read input byte. This changes the caller's array.
                    buf[strLoc++] = decodeHexBytes(buf[i + 1], buf[i + 2])
                    i += 2 // skip ahead 2
                    strLen -= 2
                } else {
                    buf[strLoc++] = b
                }
                i++
            }

            // strLen shrinks by 2 per escape, e.g. "a%3Db" (5 bytes) decodes to "a=b" (3 bytes).
            return buf.commonToUtf8String(offset, offset + strLen)
        }

        private val HEX = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        private fun unescapeAndReset(sb: StringBuilder): String {
            var strLen = sb.length
            val buf = ByteArray(strLen)
            var bufLoc = 0
            var ch = '\u0000'
            var strLoc = 0
            while (strLoc < strLen) {
                ch = sb[strLoc]
                if (ch == '%' && strLoc + 2 < strLen) {
                    // decodeHexChar assumes hex digits. Lowercase matching extends to 'z', so
                    // characters beyond hex digits still produce some value without an error.
                    ch = decodeHexChar(sb[strLoc + 1], sb[strLoc + 2])
                    sb.setCharAt(strLoc, ch)
                    sb.delete(strLoc + 1, strLoc + 3)
                    strLen -= 2 // we are shrinking the array
                }
                // Each decoded char is truncated to one byte before UTF-8 decoding, so multi-byte
                // sequences survive only if every char is below 256.
                buf[bufLoc++] = ch.code.toByte()
                strLoc++
            }
            sb.setLength(0)
            return String(buf, 0, bufLoc, Charsets.UTF_8)
        }

        private fun decodeHexChar(ch1: Char, ch2: Char): Char {
            var ch1 = ch1
            var ch2 = ch2
            // 48..57 are '0'..'9' and 97..122 are 'a'..'z'. Anything else is treated as uppercase,
            // e.g. 'F' gives 15.
            ch1 = if (ch1.code >= 48 && ch1.code <= 57) ch1.code.toChar() - 48
            else if (ch1.code >= 97 && ch1.code <= 122) ch1.code.toChar() - 97 + 10
            else ch1.code.toChar() - 65 + 10
            ch2 = if (ch2.code >= 48 && ch2.code <= 57) ch2.code.toChar() - 48
            else if (ch2.code >= 97 && ch2.code <= 122) ch2.code.toChar() - 97 + 10
            else ch2.code.toChar() - 65 + 10
            // High digit in the upper four bits: "%3D" gives 3*16+13 = 61, which is '='.
            return ch1.code.shl(4).or(ch2.code).toChar()
        }

        private fun decodeHexBytes(ch1: Byte, ch2: Byte): Byte {
            val ch1 = if (ch1 >= '0'.code.toByte() && ch1 <= '9'.code.toByte()) ch1 - '0'.code.toByte()
            else if (ch1 >= 'a'.code.toByte() && ch1 <= 'z'.code.toByte()) ch1 - 'a'.code.toByte() + 10
            else ch1 - 'A'.code.toByte() + 10
            val ch2 = if (ch2 >= '0'.code.toByte() && ch2 <= '9'.code.toByte()) ch2 - '0'.code.toByte()
            else if (ch2 >= 'a'.code.toByte() && ch2 <= 'z'.code.toByte()) ch2 - 'a'.code.toByte() + 10
            else ch2 - 'A'.code.toByte() + 10
            val i = ch1 shl 4 or ch2
            return i.toByte()
        }

        /**
         * Characters to escape:
         * - &
         * - =
         * - \n, \r
         * - %
         * - ?
         * - ;
         */
        private fun escapeSpecialCharacters(str: String): String {
            val newStr = StringBuilder()
            for (ipos in 0..<str.length) {
                val ch = str[ipos]
                if (ch == '\n') newStr.append("%0A")
                else if (ch == '\r') newStr.append("%0D")
                else if (ch == '=') newStr.append("%3D")
                else if (ch == '&') newStr.append("%26")
                else if (ch == '%') newStr.append("%25")
                else if (ch == '?') newStr.append("%3F")
                else if (ch == ';') newStr.append("%3B")
                else newStr.append(ch)
            }
            return newStr.toString()
        }

        /**
         * If the value is a representation of boolean, then return the boolean value. If we cannot
         * determine a value, return the `defaultValue`.
         */
        fun getBoolean(stringValue: String, defaultValue: Boolean): Boolean {
            return getBoolean(stringValue) ?: defaultValue
        }

        fun getBoolean(stringValue: String): Boolean? {
            val result = stringValue.trimStart()
            if (result.isEmpty()) return null; // could not determine value
            val c0 = result.get(0)
            // Only the first non-space character counts, so "yes", "true" and "1x" are all true.
            if (c0 == '1' || c0 == 'y' || c0 == 't' || c0 == 'Y' || c0 == 'T') return true
            if (c0 == '0' || c0 == 'n' || c0 == 'f' || c0 == 'N' || c0 == 'F') return false
            return null // could not determine
        }

        private fun unescapeSpecialCharacters(str: String): String {
            val sb = StringBuilder()
            val strLen = str.length
            var ch = '\u0000'
            var strLoc = 0
            while (strLoc < strLen){
                ch = str[strLoc]
                if (ch == '%' && strLoc + 2 < strLen) {
                    // Each escape gives one char per byte, so a multi-byte UTF-8 character written
                    // as several %XX codes is not rejoined into one character here.
                    ch = decodeHexChar(str[strLoc + 1], str[strLoc + 2])
                    sb.append(ch)
                    strLoc += 2
                } else {
                    sb.append(ch)
                }
                strLoc++
            }
            return sb.toString()
        }

        private fun writeEscapedTxt(out: BufferedSink, str: String) {
            val encodedStr = escapeSpecialCharacters(str)
            out.writeUtf8(encodedStr)
        }
    }
}
