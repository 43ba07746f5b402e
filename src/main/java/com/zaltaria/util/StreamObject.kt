package com.zaltaria.util

import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * An object that reads and writes itself in the legacy text format: a StreamTable as
 * `{ key = value ... }` and a StreamVector as `( value ... )`.
 */
interface StreamObject {

    fun isStreamTable(): Boolean

    fun isStreamVector(): Boolean

    @Throws(StringEncodingException::class)
    fun readFrom(str: String?)

    @Throws(StringEncodingException::class, IOException::class)
    fun readFrom(str: Reader?)

    /** Parse the rest of the object after its opening delimiter has been consumed. */
    @Throws(StringEncodingException::class, IOException::class)
    fun readTheRest(str: Reader?)

    /**
     * StringWriter does not throw IOException, so the catch below is not expected to run.
     */
    fun writeToString(): String? {
        val sw = StringWriter()
        try {
            writeTo(sw, "")
        } catch (e: IOException) {
            e.printStackTrace(System.err) // this should never happen
        }
        return sw.toString()
    }

    @Throws(IOException::class)
    fun writeTo(out: Writer?) {
        // Top-level objects start with no indentation.
        writeTo(out, "")
    }

    /** Write the object; nested lines are indented with [prefix] plus two spaces. */
    @Throws(IOException::class)
    fun writeTo(out: Writer?, prefix: String?)
}
