package com.zaltaria.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Reader
import java.io.StringReader
import java.io.Writer
import java.net.URL
import java.util.Collections
import java.util.Enumeration
import java.util.Locale

import okio.BufferedSink
import okio.BufferedSource

open class StreamTable : HashMap<String,Any?>, StreamObject {

    fun get(key: String, defaultVal: Any?): Any? {
        val o = super.get(key)
        return o ?: defaultVal
    }

    override fun isStreamTable(): Boolean {
        return true
    }

    override fun isStreamVector(): Boolean {
        return false
    }

    fun startingDelimiter(): Char {
        return '{'
    }

    fun merge(ht: HashMap<String,Any?>) {
        val e = ht.keys.iterator()
        while (e.hasNext()) {
            val key = e.next()
            put(key, ht[key])
        }
    }

    /**
     * Only nested StreamTable and StreamVector values are copied; other values such as strings are
     * shared with the clone.
     */
    fun deepClone(): StreamTable {
        val newTable = StreamTable()
        for (k in this.keys) {
            var value: Any? = this[k]
            if (value is StreamTable) {
                value = value.deepClone()
            } else if (value is StreamVector) {
                value = value.deepClone()
            }
            newTable[k] = value
        }
        return newTable
    }

    @Throws(StringEncodingException::class, IOException::class)
    fun readFrom(input: InputStream?) {
        // The cast picks the Reader overload; a null stream becomes a null Reader, which then
        // fails at the non-null assertion in readFrom.
        this.readFrom(input?.let { InputStreamReader(it, Charsets.UTF_8) } as Reader?)
    }

    fun readFrom(input: BufferedSource) {
        this.readFrom(input.inputStream())
    }

    constructor() : super()

    constructor(initialCapacity: Int) : super(initialCapacity)

    constructor(initialCapacity: Int, loadFactor: Float) : super(initialCapacity, loadFactor)


    @Throws(StringEncodingException::class)
    override fun readFrom(str: String?) {
        if (str == null) {
            return
        }
        val strrdr: Reader = StringReader(str)
        try {
            readFrom(strrdr)
        } catch (e: IOException) {
            throw StringEncodingException("IO exception: $e")
        }
    }

    @Throws(StringEncodingException::class, IOException::class)
    override fun readFrom(str: Reader?) {
        // Every character before the first opening brace is skipped and echoed to standard error;
        // the loop ends only when a brace is found or getNonWhitespace throws.
        while (true) {
            val ch = StreamUtil.getNonWhitespace(str!!)
            if (ch == '{') {
                break
            }
            System.err.print(ch)
        }
        // readTheRest expects the opening brace to have been consumed already.
        readTheRest(str)
    }

    @Throws(StringEncodingException::class, IOException::class)
    fun readFromFile(file: File?) {
        val reader = InputStreamReader(FileInputStream(file), Charsets.UTF_8)
        readFrom(reader)
        reader.close()
    }

    @Throws(StringEncodingException::class, IOException::class)
    fun readFromFile(fileName: String?) {
        if (fileName == null) {
            return
        }
        readFromFile(File(fileName))
    }

    @Throws(StringEncodingException::class, IOException::class)
    fun writeToFile(fileName: String?) {
        val file = File(fileName)
        writeToFile(file)
    }

    @Throws(StringEncodingException::class, IOException::class)
    fun writeToFile(file: File?) {
        // use closes the writer even if writeTo throws; readFromFile does not, so a parse error
        // there leaves its reader open.
        OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use { out -> writeTo(out) }
    }

    @Throws(StringEncodingException::class, IOException::class)
    override fun readTheRest(str: Reader?) {
        var ch = 0.toChar()
        // The table is cleared first, so parsing replaces earlier contents instead of merging into
        // them.
        clear()
        while (true) {
            var key: String? = null
            var value: Any? = null
            ch = StreamUtil.getNonWhitespace(str!!)
            key = if (ch == '"') {
                StreamUtil.readString(str)
            } else if (ch == '}') {
                return
            } else {
                // assume this is undelimited and extra whitespace might be a problem,
                // but we've already hit it before processing the delimiter, so we'll give it a shot
                StreamUtil.readUndelimitedString(str, ch)
            }
            val eq = StreamUtil.getNonWhitespace(str)
            if (eq == '=') {
                // the "=" sign is the delimiter
            } else {
                throw StringEncodingException("Expected \"=\", got \"$eq\" ")
            }
            ch = StreamUtil.getNonWhitespace(str)
            value = if (ch == '"') {
                StreamUtil.readString(str)
            } else if (ch == '{') {
                val valTable = StreamTable()
                valTable.readTheRest(str)
                valTable
            } else if (ch == '(') {
                val vector = StreamVector()
                vector.readTheRest(str)
                vector
            } else {
                // the end of input is reported by getNonWhitespace, which throws
                StreamUtil.readUndelimitedString(str, ch)
            }
            if (DEBUG) {
                System.err.println("key=<<$key>> value=<<$value>>")
            }
            put(key, value)
        }
    }

    /** return all of this object in <nobr><code><b>{dalkjf = <I>field_value</I> \n foo = another_value } </b></code></nobr>  */
    override fun toString(): String {
        return writeToString()!!
    }

    @Throws(IOException::class)
    override fun writeTo(out: Writer?, prefix: String?) {
        var prefix = prefix
        out!!.write("{\n")
        prefix += "  "
        // Keys are written in sorted order so the same table always serializes to the same text,
        // which keeps file output stable and comparable.
        val keylist = keys.sorted()
        var value: Any? = null
        for (key in keylist) {
            // Null entries are skipped rather than written; because put removes keys on null this
            // only matters for values inserted through the superclass directly.
            value = get(key) ?: continue
            out.write(prefix)
            // Keys go through encodeString like values so a key with spaces or leading or trailing
            // whitespace reads back as the same key.
            out.write(StreamUtil.encodeString(key))    // in case key has a space, or we have leading or trailing spaces
            out.write(" = ")
            // Nested tables and vectors write themselves with the deeper prefix, giving two more
            // spaces of indent per nesting level.
            if (value is StreamObject) {
                value.writeTo(out, prefix)
            } else {
                out.write(StreamUtil.encodeString(value.toString()))
            }
            out.write("\n")
        }
        out.write("}\n")
        out.flush()
    }

    @Throws(IOException::class)
    fun writeTo(output: BufferedSink) {
        writeTo(output.outputStream())
    }

    @Throws(IOException::class)
    fun writeTo(out: OutputStream) {
        val writer = OutputStreamWriter(out, Charsets.UTF_8)
        this.writeTo(writer, "")
        writer.flush()
    }

    fun getInt(key: String, defaultVal: Int): Int {
        return try {
            // Anything that fails to parse, including a missing key (valueOf gives "null"), yields
            // defaultVal. For example "42" gives 42 and "4.2" gives the default.
            java.lang.String.valueOf((this as HashMap<*, *>)[key]).toInt()
        } catch (e: Exception) {
            defaultVal
        }
    }

    fun getInt(key: Any, defaultVal: Int): Int {
        return getInt(key.toString(), defaultVal)
    }

    fun getLong(key: String, defaultVal: Long): Long {
        return try {
            java.lang.String.valueOf((this as HashMap<*, *>)[key]).toLong()
        } catch (e: Exception) {
            defaultVal
        }
    }

    /**
     * Only the first non-blank character counts: "yes", "True" and "1" give true, "no" and "0"
     * give false, and anything else, such as "maybe" or an empty string, gives defaultVal.
     */
    fun getBoolean(key: Any, defaultVal: Boolean): Boolean {
        val str: String? = this.getStr(key.toString(), null)
        if (str == null) {
            return defaultVal
        }
        var str0: String = str.trimStart()
        if (str0.length > 0) {
            val firstChar = str0[0]
            if (firstChar == '1' || firstChar == 'y' || firstChar == 't' || firstChar == 'Y' || firstChar == 'T') {
                return true
            } else if (firstChar == '0' || firstChar == 'n' || firstChar == 'f' || firstChar == 'N' || firstChar == 'F') {
                return false
            }
        }
        return defaultVal
    }

    /** get the requested field. if it doesn't exist, return defaultVal
     *
     * @param key the key for which to look up the value */
    fun getStr(key: String, defaultVal: String?): String? {
        val o = this[key]
        return if (o == null) defaultVal else o.toString()
    }

    /** get the requested field. if it doesn't exist, return defaultVal
     *
     * @param key the key for which to look up the value
     * @param defaultVal the default value to return if the key doesn't exist in this StreamTable
     */
    open fun getStr(key: Any, defaultVal: String?): String? {
        val value = this[key]
        if (value != null) {
            return value.toString()
        }
        return defaultVal
    }

    /** a wrapper around getStr
     *
     * @param key the key for which to look up the value
     * @param defaultVal the default value to return if the key doesn't exist in this StreamTable
     *
     * @see .getStr
     */
    fun getString(key: String, defaultVal: String?): String? {
        return getStr(key, defaultVal)
    }

    /** get the requested field and return the result expected to be a StreamVector
     * of strings. If it isn't a StreamVector of strings, or if the results
     * didn't exist, create and return a blank StringArray
     * @param key the key for which to look up the value
     *
     * @see .getStr
     */
    fun getStrList(key: Any): Array<String?> {
        return this.getStrList(key.toString())
    }

    /** get the requested field and return the result expected to be a StreamVector
     * of strings. If it isn't a StreamVector of strings, or if the results
     * didn't exist, create and return a blank StringArray
     * @param key the key for which to look up the value
     *
     * @see .getStr
     */
    fun getStrList(key: String): Array<String?> {
        // A value that is present but not a StreamVector throws ClassCastException here, which is
        // swallowed so the caller gets an empty array.
        try {
            val sv = (this as HashMap<*, *>)[key] as StreamVector?
            if (sv != null) {
                val list = arrayOfNulls<String>(sv.size)
                for (li in list.indices) {
                    // valueOf turns null elements into the string "null" rather than leaving them
                    // null.
                    list[li] = java.lang.String.valueOf(sv[li])
                }
                return list
            }
        } catch (e: Exception) {
            // do nothing
        }
        return arrayOf()
    }

    /** get all the keys in this StreamTable as a String array
     *
     * @return a simple list of all the keys in this StreamTable
     * @see .getStr
     */
    @Synchronized
    fun getKeyArray(): Array<String> {
        val set: Set<String> = keys
        return set.toTypedArray()
    }

    /** put a value for the given key
     *
     * @param key the key to store the value to
     * @param value the value to store (if value is an object, the object's toString() function will be called upon write)
     */
    fun put(key: Any, value: Any?) {
        put(key.toString(), value)
    }

    /** return all the keys in this StreamTable  */
    @Synchronized
    fun keys(): Enumeration<Any> {
        // The keys are copied so the enumeration does not see later changes to the table and does
        // not fail if the table changes during enumeration.
        return Collections.enumeration(ArrayList<Any>(super.keys))
    }

    fun put(key: Any, value: String?) {
        put(key.toString(), value)
    }

    /**
     * A null value removes the key instead of storing null, so the table never holds null values;
     * callers of get can treat null as absent, and the returned old value is whatever the removal
     * or put replaced.
     */
    override fun put(key: String, value: Any?): Any? {
        return if (value == null) {
            super.remove(key)
        } else {
            super.put(key, value)
        }
    }

    fun put(key: Any, value: Long) {
        put(key.toString(), value)
    }

    fun put(key: String, value: Long) {
        // Longs, ints and booleans are stored as strings so they write out and read back the same
        // way as parsed text; booleans become "Y" or "N", which getBoolean reads back.
        super.put(key, value.toString())
    }

    fun put(key: Any, value: Boolean) {
        put(key.toString(), value)
    }

    fun put(key: String, value: Boolean) {
        super.put(key, if (value) "Y" else "N")
    }

    fun put(key: String, value: String?) {
        if (value == null) {
            super.remove(key)
        } else {
            super.put(key, value)
        }
    }

    fun put(key: Any, value: Int) {
        put(key.toString(), value)
    }

    fun put(key: String, value: Int) {
        super.put(key, value.toString())
    }

    fun put(key: String, value: URL?) {
        if (value == null) {
            super.remove(key)
        } else {
            super.put(key, value.toString())
        }
    }

    /**
     * If this string array is null, an empty StreamVector is stored for the key.
     */
    fun setField(key: Any, strList: Array<String?>?) {
        setField(key.toString(), strList)
    }

    /**
     * A null array stores an empty vector, so the key is still present afterwards instead of being
     * removed as with put.
     */
    fun setField(key: String, strList: Array<String?>?) {
        val sv = StreamVector()
        if (strList != null) {
            for (i in strList.indices) {
                sv.add(strList[i])
            }
        }
        super.put(key, sv)
    }

    companion object {
        private var DEBUG = false

        /** @param argv command-line arguments
         */
        @JvmStatic
        @Throws(Exception::class)
        fun main(argv: Array<String>) {
            // Options starting with "-" come before the command; only -d is recognised and others
            // are ignored.
            if (argv.size <= 0) {
                System.err.println("java com.zaltaria.util.StreamTable [-d] showkeys|showvalues|diffkeys file1...")
                System.err.println(" showkeys: prints the table keys in each of the given files")
                System.err.println(" showvalues: prints the table values in each of the given files")
                System.err.println(" diffkeys: prints the keys and values that are in file1 but not file2")
                return
            }
            var argidx = 0
            while (argidx < argv.size) {
                if (argv[argidx].startsWith("-")) {
                    if (argv[argidx] == "-d") {
                        DEBUG = true
                    }
                    argidx++
                    continue
                } else {
                    break
                }
            }
            // With only options and no command this index is past the end and throws.
            val command = argv[argidx++].lowercase(Locale.getDefault())
            when (command) {
                "showkeys" -> {
                    for (i in argidx..<argv.size) {
                        printKeys(argv[i])
                    }
                }

                "diffkeys" -> {
                    // diffkeys needs exactly two files after the command; the output holds keys
                    // from file1 missing in file2, with file1's values.
                    printDiffKeys(argv[argidx], argv[argidx + 1])
                }

                "showvalues" -> {
                    for (i in argidx..<argv.size) {
                        printValues(argv[i])
                    }
                }

                else -> {}
            }
        }

        /** parse a StreamTable from the given text, or return null if it is blank or can't be parsed */
        fun readFrom(string: String?): StreamTable? {
            if (string == null) {
                return null
            }
            // Blank or null text gives null rather than an empty table, so callers can tell
            // "nothing stored" from an empty table.
            if (string.isBlank()) {
                return null
            }
            val table = StreamTable()
            try {
                table.readFrom(string)
                return table
            } catch (e: IOException) {
                AppDebug.log(error = e, lazyMessage = { "Unable to parse StreamTable from text: $string. Error: $e" })
                return null
            }
        }

        @Throws(Exception::class)
        private fun printDiffKeys(file1: String, file2: String) {
            val table1 = StreamTable()
            table1.readFromFile(file1)
            val table2 = StreamTable()
            table2.readFromFile(file2)
            val diffTable = StreamTable()
            val table1Keys = table1.getKeyArray()
            StringUtils.sortStringArray(table1Keys)
            run {
                var i = 0
                val n = table1Keys.size
                while (i < n) {
                    if (!table2.containsKey(table1Keys[i])) {
                        diffTable.put(table1Keys[i], table1[table1Keys[i]])
                    }
                    ++i
                }
            }
            val out: OutputStream = System.out
            diffTable.writeTo(out)
        }

        @Throws(Exception::class)
        private fun printValues(tableFile: String) {
            val table = StreamTable()
            table.readFromFile(tableFile)
            val keys = table.keys.iterator()
            while (keys.hasNext()) {
                val key = keys.next()
                val o = java.lang.String.valueOf(table.get(key))
                println(o)
            }
        }

        @Throws(Exception::class)
        private fun printKeys(tableFile: String) {
            val table = StreamTable()
            table.readFromFile(tableFile)
            val keys = table.keys.iterator()
            while (keys.hasNext()) {
                val o = keys.next().toString()
                println(o)
            }
        }
    }
}
