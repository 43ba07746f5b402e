package com.zaltaria.util

import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.io.Writer
import java.util.Vector

/**
 * The list type of the StreamTable text format, written as `( value value ... )`. Elements are
 * strings, nested StreamTables and nested StreamVectors.
 */
open class StreamVector : Vector<Any?>, StreamObject {

    /**
     * This only carries state from a nested read back to its caller during one readTheRest. Being
     * transient, it is left out of Java serialization of the vector.
     */
    @Transient
    private var extraCloses = 0

    constructor() : super()

    constructor(initialCapacity: Int) : super(initialCapacity)

    override fun isStreamTable(): Boolean {
        return false
    }

    override fun isStreamVector(): Boolean {
        return true
    }

    /**
     * Only nested StreamTable and StreamVector elements are copied; other elements such as strings
     * are shared with the clone.
     */
    fun deepClone(): StreamVector {
        val newVector = StreamVector(size)
        for (element in this) {
            newVector.add(
                when (element) {
                    is StreamTable -> element.deepClone()
                    is StreamVector -> element.deepClone()
                    else -> element
                }
            )
        }
        return newVector
    }

    @Throws(StringEncodingException::class)
    override fun readFrom(str: String?) {
        // A null string leaves the current contents as they are; it does not clear them.
        if (str == null) {
            return
        }
        try {
            readFrom(StringReader(str))
        } catch (e: StringEncodingException) {
            throw e
        } catch (e: IOException) {
            throw StringEncodingException("IO exception: $e")
        }
    }

    @Throws(StringEncodingException::class, IOException::class)
    override fun readFrom(str: Reader?) {
        val ch = StreamUtil.getNonWhitespace(str!!)
        if (ch != '(') {
            throw StringEncodingException("Expected \"(\", got \"$ch\"")
        }
        readTheRest(str)
    }

    /**
     * Read elements up to the closing parenthesis; the opening one has been consumed. Like
     * StreamTable.readTheRest this replaces the earlier contents. A comma between elements is
     * allowed.
     */
    @Throws(StringEncodingException::class, IOException::class)
    override fun readTheRest(str: Reader?) {
        clear()
        // Reset on every read so a count left by an earlier parse can't end this one early.
        extraCloses = 0
        while (true) {
            val ch = StreamUtil.getNonWhitespace(str!!)
            when (ch) {
                ')' -> return
                ',' -> continue
                '"' -> add(StreamUtil.readString(str))
                '{' -> {
                    val table = StreamTable()
                    table.readTheRest(str)
                    add(table)
                }
                '(' -> {
                    val vector = StreamVector()
                    vector.readTheRest(str)
                    add(vector)
                    // A nested vector whose last bare token carried more ')' than it needed has
                    // already closed this vector too. For example, with "(a (b c)))" the inner
                    // vector reads "c)))" and leaves 2 extra closes. This one consumes 1 of them
                    // and passes 1 on to its own parent.
                    if (vector.extraCloses > 0) {
                        extraCloses = vector.extraCloses - 1
                        return
                    }
                }
                else -> {
                    // An unquoted element ends at whitespace, so in hand-written text such as
                    // "(a, b)" a trailing comma or the closing parenthesis is part of the token.
                    var token = StreamUtil.readUndelimitedString(str, ch)
                    var closes = 0
                    // Each trailing ')' is one close. The first ends this vector and the rest go
                    // to enclosing vectors through extraCloses. For example, "c))" adds "c" and
                    // sets extraCloses to 1.
                    while (token.endsWith(")")) {
                        token = token.substring(0, token.length - 1)
                        closes++
                    }
                    // Parentheses are stripped first, so "b,)" gives "b". Only one comma is
                    // removed.
                    if (token.endsWith(",")) {
                        token = token.substring(0, token.length - 1)
                    }
                    // No element is added for a token that held nothing but closing characters.
                    if (token.isNotEmpty()) {
                        add(token)
                    }
                    if (closes > 0) {
                        extraCloses = closes - 1
                        return
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return writeToString()!!
    }

    /**
     * Each element goes on its own line with the deeper prefix; null elements are skipped, as
     * StreamTable skips null values.
     */
    @Throws(IOException::class)
    override fun writeTo(out: Writer?, prefix: String?) {
        // A null prefix counts as empty. Each nesting level adds two spaces, so a vector at depth
        // 2 indents its elements by four.
        val outerPrefix = prefix ?: ""
        val innerPrefix = "$outerPrefix  "
        out!!.write("(\n")
        for (element in this) {
            if (element == null) continue
            out.write(innerPrefix)
            if (element is StreamObject) {
                element.writeTo(out, innerPrefix)
            } else {
                // Plain elements are written as encoded strings, so after reading back they are
                // all Strings whatever their earlier type.
                out.write(StreamUtil.encodeString(element.toString()))
            }
            out.write("\n")
        }
        out.write(outerPrefix)
        out.write(")")
        out.flush()
    }
}
