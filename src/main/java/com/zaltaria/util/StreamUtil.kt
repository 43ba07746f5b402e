package com.zaltaria.util

import java.io.IOException
import java.io.Reader

/**
 * Reading and writing the tokens of the StreamTable/StreamVector text format.
 */
object StreamUtil {

    /**
     * Skip whitespace and return the next character. The end of the input throws, which is what
     * ends a parse that runs out of text.
     */
    @Throws(StringEncodingException::class, IOException::class)
    fun getNonWhitespace(r: Reader): Char {
        while (true) {
            val c = r.read()
            if (c == -1) {
                // Throws rather than returning a marker, so callers never see -1.
                throw StringEncodingException("Unexpected end of input")
            }
            if (!Character.isWhitespace(c)) {
                return c.toChar()
            }
        }
    }

    /**
     * Read a quoted string whose opening quote has already been consumed, up to the closing
     * unescaped quote, decoding the escapes written by [encodeString].
     */
    @Throws(StringEncodingException::class, IOException::class)
    fun readString(r: Reader): String {
        val sb = StringBuilder()
        while (true) {
            val c = r.read()
            if (c == -1) {
                // The message includes the text read so far.
                throw StringEncodingException("Unexpected end of input in quoted string: \"$sb")
            }
            val ch = c.toChar()
            if (ch == '"') {
                return sb.toString()
            }
            if (ch != '\\') {
                sb.append(ch)
                continue
            }
            val e = r.read()
            if (e == -1) {
                throw StringEncodingException("Unexpected end of input after escape in quoted string")
            }
            // Only n, t, r and u decode specially, so "\b" reads as "b".
            when (e.toChar()) {
                'n' -> sb.append('\n')
                't' -> sb.append('\t')
                'r' -> sb.append('\r')
                'u' -> {
                    val hex = CharArray(4)
                    for (i in 0..3) {
                        val h = r.read()
                        if (h == -1) {
                            throw StringEncodingException("Unexpected end of input in \\u escape")
                        }
                        hex[i] = h.toChar()
                    }
                    try {
                        sb.append(String(hex).toInt(16).toChar())
                    } catch (ex: NumberFormatException) {
                        throw StringEncodingException("Invalid \\u escape: ${String(hex)}")
                    }
                }
                // \" and \\ stand for themselves, as does any other escaped character
                else -> sb.append(e.toChar())
            }
        }
    }

    /**
     * Read a token that was not quoted. It starts with [firstChar] and ends at the next whitespace
     * (which is consumed) or at the end of the input.
     */
    @Throws(IOException::class)
    fun readUndelimitedString(r: Reader, firstChar: Char): String {
        val sb = StringBuilder()
        sb.append(firstChar)
        while (true) {
            val c = r.read()
            // Only whitespace or the end of the input ends the token. The ending whitespace is
            // consumed.
            if (c == -1 || Character.isWhitespace(c)) {
                return sb.toString()
            }
            sb.append(c.toChar())
        }
    }

    /**
     * Quote the string and escape quotes, backslashes, newlines, carriage returns and tabs, so
     * [readString] reads back exactly the same text.
     */
    fun encodeString(s: String): String {
        // The extra 2 leaves room for the two quotes.
        val sb = StringBuilder(s.length + 2)
        sb.append('"')
        for (ch in s) {
            when (ch) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                else -> sb.append(ch)
            }
        }
        sb.append('"')
        return sb.toString()
    }
}
