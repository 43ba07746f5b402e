/*
 * Parses a nested text table, writes it out and parses that text again, then checks that both
 * copies give the same strings, numbers, nested tables and vectors. A truncated quoted string must
 * make readFrom return null.
 */
package com.zaltaria.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class StreamTableTest {

    @Test
    fun nestedTablesAndVectorsSurviveAWriteAndRead() {
        // Mixes quoted and bare tokens, escaped quotes and tabs, braces for tables and parentheses
        // for vectors, nested inside one another.
        val text = """
            {
              "name" = "My \"Book\""
              plain = word
              "inner" = { "a key" = "tab\there" "n" = "2" }
              "list" = ( "one" { "x" = "y" } ( "deep" ) )
              "hand" = (a (b c))
            }
        """.trimIndent()
        val table = StreamTable.readFrom(text)!!
        val again = StreamTable.readFrom(table.writeToString())!!
        for (t in listOf(table, again)) {
            assertEquals("My \"Book\"", t.getStr("name", null))
            assertEquals("word", t.getStr("plain", null))
            val inner = t["inner"] as StreamTable
            assertEquals("tab\there", inner.getStr("a key", null))
            // The value is stored as the string "2"; getInt converts it and falls back to 0.
            assertEquals(2, inner.getInt("n", 0))
            val list = t["list"] as StreamVector
            assertEquals("one", list[0])
            assertEquals("y", (list[1] as StreamTable).getStr("x", null))
            assertEquals("deep", (list[2] as StreamVector)[0])
            assertEquals(listOf("a", listOf("b", "c")), (t["hand"] as StreamVector).toList())
        }
    }

    @Test
    fun unparseableTextGivesNull() {
        assertNull(StreamTable.readFrom("{ \"unterminated = "))
    }
}
