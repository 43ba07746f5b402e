/*
 * Checks the record codec, a date parser, Base64 encoding, string replacement and the command-line
 * mains of several utility classes. Records are written as single escaped lines and read back,
 * either from a string or one after another from a shared stream. runMain swaps System.out and
 * System.err for one UTF-8 capture, runs a main in this JVM and restores both streams before
 * returning the captured text.
 */
package com.zaltaria.util

import com.zaltaria.tiksync.SyncRecord
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertTimeoutPreemptively
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.Duration
import java.util.Base64

class CodecsTest {

    @TempDir
    lateinit var tmp: File

    @Test
    fun syncRecordLinesEscapeTheirSpecialCharacters() {
        val record = SyncRecord()
        record.label = "mod.txn"
        record.put("desc", "A&B = 100%\nnext line")
        record.put("list", listOf("x&y", "z=1"))
        val line = record.writeToString()
        // Only a trailing newline may remain, so the newline inside desc must have been escaped.
        assertFalse(line.trimEnd('\n').contains('\n'))
        val back = SyncRecord()
        assertTrue(back.readSet(line))
        assertEquals("mod.txn", back.label)
        assertEquals("A&B = 100%\nnext line", back.getString("desc", null))
        assertEquals(listOf("x&y", "z=1"), back.getStringList("list"))
        val plain = SyncRecord()
        // A hand-written line reads back with %26 decoded to an ampersand, and writing it again
        // gives the same text.
        plain.readSet("L:a=1%26&b=\n")
        assertEquals("1&", plain.getString("a", null))
        assertEquals("L:a=1%26&b=\n", plain.writeToString())
    }

    @Test
    fun nestedValuesPackedDatesAndRecordsReadInTurnFromOneStream() {
        val record = SyncRecord()
        record.label = "mod:txn"
        record.put("m", mapOf("a" to mapOf("b" to "1")))
        assertEquals("1", record.getString("m.a.b", null))
        // Two records sit back to back in one stream, so the first readSet must stop at the end of
        // its own line for the second to find B:y=2.
        val stream = ByteArrayInputStream((record.writeToString() + "B:y=2\n").toByteArray())
        val first = SyncRecord()
        assertTrue(first.readSet(stream))
        assertEquals("mod:txn", first.label)
        assertEquals("1", first.getString("m.a.b", null))
        val second = SyncRecord()
        assertTrue(second.readSet(stream))
        assertEquals("B", second.label)
        // The two-digit year 24 is read under the yyyy pattern as 2024, so 010824 becomes
        // 20240108.
        assertEquals(20240108, CustomDateFormat("MM/dd/yyyy").parseInt("010824"))
    }

    @Test
    fun base64IsTheStandardOneAndAnEmptySearchReplacesNothing() {
        // whole groups, one and two bytes left over, bytes above 0x7F
        for (s in listOf("user:pass", "user:pa", "user:pas", "né ÿ")) {
            assertEquals(Base64.getEncoder().encodeToString(s.toByteArray()), StringUtils.base64Encode(s), s)
        }
        // The timeout bounds the call, and the result must be the input unchanged.
        assertEquals("abc", assertTimeoutPreemptively(Duration.ofSeconds(5)) { StringUtils.replaceAll("abc", "", "x") })
    }

    /** stdout and stderr of a main, run in this JVM */
    private fun runMain(main: (Array<String>) -> Unit, vararg args: String): String {
        val bytes = ByteArrayOutputStream()
        val (out, err) = System.out to System.err
        val capture = PrintStream(bytes, true, "UTF-8")
        System.setOut(capture); System.setErr(capture)
        // Restoring in finally keeps a main that throws from leaving the test's output captured.
        try { main(arrayOf(*args)) } finally { System.setOut(out); System.setErr(err) }
        return bytes.toString("UTF-8")
    }

    @Test
    fun theCodecMainsRun() {
        val one = File(tmp, "one.txt").apply { writeText("{ \"a\" = \"x y\" \"v\" = ( \"1\" \"2\" ) }") }
        val two = File(tmp, "two.txt").apply { writeText("{ \"a\" = \"x y\" \"c\" = \"3\" }") }
        // Keys print in file order, one per line, so a, found in both files, appears twice.
        assertEquals("a\nv\na\nc\n", runMain({ StreamTable.main(it) }, "showkeys", one.path, two.path))
        assertEquals("x y\n(\n  \"1\"\n  \"2\"\n)\n", runMain({ StreamTable.main(it) }, "showvalues", one.path))
        // diffkeys prints a table that readFrom parses back; it holds v, the one key of one.txt
        // missing from two.txt.
        val diff = StreamTable.readFrom(runMain({ StreamTable.main(it) }, "diffkeys", one.path, two.path))!!
        assertEquals(listOf("v"), diff.keys.toList())
        assertTrue(runMain({ DateUtil.main(it) }, "4500", "0.9").contains("result: 4500"))
        assertTrue(runMain({ StringUtils.main(it) }).contains("5 decs  '77.123456': 77.12345"))
        val dates = runMain({ CustomDateFormat.main(it) })
        // The date main's output must start with dots and contain no !=.
        assertTrue(dates.startsWith("....") && !dates.contains("!="), dates.take(300))
    }
}
