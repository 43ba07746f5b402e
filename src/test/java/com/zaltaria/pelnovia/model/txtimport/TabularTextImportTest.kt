/*
 * Checks that delimited text files become register transactions through two passes. A pre-scan
 * finds the delimiter, column types and date order, then a second import uses those settings. Each
 * test writes CSV text into a temp folder, imports it into one account and compares a sorted text
 * rendering of the register. Importing the same file again must leave the register unchanged. With
 * merging on, a row that matches an existing entry is attached to it rather than added.
 */
package com.zaltaria.pelnovia.model.txtimport

import com.zaltaria.pelnovia.model.Account
import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.OnlineTxn
import com.zaltaria.pelnovia.model.TestBooks
import com.zaltaria.pelnovia.online.OnlineBankingUI
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class TabularTextImportTest {

    @TempDir
    lateinit var tmp: File

    /** Pre-scans the file, takes the discovered settings, then imports it; returns the discovered spec. */
    private fun import(book: AccountBook, acct: Account, file: File, merge: Boolean): TabularTextImportSpec {
        // The anonymous OnlineBankingUI overrides nothing, so any prompt falls back to the
        // interface's default members.
        val spec = TabularTextImportSpec(book, object : OnlineBankingUI {})
        spec.account = acct
        val scan = TabularTextImporter(book, spec)
        // The first pass runs before preScanMode is cleared, and only its discoveredSpec is kept
        // from it.
        file.reader().use { scan.performImport(it) }
        val found = scan.discoveredSpec!!
        // Copies the discovered settings into the spec that the second importer reads, so the real
        // import parses with the delimiter, fields and date order found by the scan.
        spec.takeSettingsFrom(found)
        spec.preScanMode = false
        spec.shouldMergeTransactions = merge
        spec.shouldConfirmTransactions = true
        file.reader().use { TabularTextImporter(book, spec).performImport(it) }
        return found
    }

    /**
     * Renders each entry as date, quoted description, value in cents, the isNew flag and the OFX
     * transaction id. Sorting by date keeps the list independent of the order in which entries
     * were inserted.
     */
    private fun register(book: AccountBook, acct: Account) =
        book.transactionSet.getTransactionsForAccount(acct).toArray().sortedBy { it.dateInt }.map {
            "${it.dateInt} '${it.description}' ${it.value} new=${it.isNew} ${it.getFiTxnId(OnlineTxn.PROTO_TYPE_OFX)}"
        }

    @Test
    fun csvRowsBecomeTransactionsOnceAndMergeWithMatches() {
        val book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val card = TestBooks.account(book, AccountType.BANK, "Card")
        val food = TestBooks.account(book, AccountType.EXPENSE, "Food")
        // The Card side of this entry is +150000, one day before the imported Salary row of
        // 1500.00, which is why the merge attaches that row to it.
        TestBooks.txn(book, 20240119, card, "Salary", food to -150000L)
        // signed amounts; three MM/dd/yyyy dates and one dd.MM.yyyy; no description in one row
        val signed = File(tmp, "signed.csv")
        // The dd.MM.yyyy row 25.01.2024 is still read as January 25 under MDY. The empty
        // description stays empty, and +1500.00 becomes 150000.
        signed.writeText("Date,Description,Amount\n01/15/2024,Grocer,-45.00\n25.01.2024,Cafe,-7.25\n" +
            "02/03/2024,,+1500.00\n01/20/2024,Salary,1500.00\n")
        // separate debit and credit columns, semicolons, some quoted fields
        val split = File(tmp, "split.csv")
        split.writeText("\"Date\";\"Description\";\"Debit\";\"Credit\"\n\"01/15/2024\";\"Grocer\";\"45.00\";\"\"\n" +
            "25.01.2024;Cafe;7.25;\n02/03/2024;;;1500.00\n01/20/2024;Salary;;1500.00\n")

        val found = import(book, checking, signed, merge = false)
        assertEquals(',', found.delimiter)
        assertEquals(listOf(ImportFieldType.DATE, ImportFieldType.DESCRIPTION, ImportFieldType.AMOUNT), found.fields)
        assertEquals(ImportDateFieldOrder.MDY, found.dateFieldOrder)
        // Each imported id is made from the date, amount, an empty check field, the description,
        // an empty memo and index 0. Identical rows give identical ids, which fits the repeated
        // import adding nothing.
        val expected = listOf(
            "20240115 'Grocer' -4500 new=true mdtxtimport:20240115:am=-4500:ch=:de=Grocer:me=:idx=0",
            "20240120 'Salary' 150000 new=true mdtxtimport:20240120:am=150000:ch=:de=Salary:me=:idx=0",
            "20240125 'Cafe' -725 new=true mdtxtimport:20240125:am=-725:ch=:de=Cafe:me=:idx=0",
            "20240203 '' 150000 new=true mdtxtimport:20240203:am=150000:ch=:de=:me=:idx=0")
        assertEquals(expected, register(book, checking))
        import(book, checking, signed, merge = false)
        assertEquals(expected, register(book, checking))

        val foundSplit = import(book, card, split, merge = true)
        assertEquals(';', foundSplit.delimiter)
        assertEquals(listOf(ImportFieldType.DATE, ImportFieldType.DESCRIPTION, ImportFieldType.DEBIT_AMOUNT,
            ImportFieldType.CREDIT_AMOUNT), foundSplit.fields)
        // the Salary row is attached to the transaction already in the register
        val expectedCard = expected.map { it.replace("20240120 'Salary' 150000 new=true", "20240119 'Salary' 150000 new=false") }
        assertEquals(expectedCard, register(book, card))
        import(book, card, split, merge = true)
        assertEquals(expectedCard, register(book, card))
    }

    @Test
    fun monthNamesAndDatesWithoutAYear() {
        val book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val file = File(tmp, "named.csv")
        // The rows hold a month name, a two-digit year, and 12/05 with no year. Under MDY,
        // 05/01/24 reads as May 1, 2024.
        file.writeText("Date;Description;Amount\nJan 5, 2024;Grocer;-45.00\n05/01/24;Cafe;-7.25\n12/05;Bakery;-1.00\n")
        val found = import(book, checking, file, merge = false)
        assertEquals(listOf(ImportFieldType.DATE, ImportFieldType.DESCRIPTION, ImportFieldType.AMOUNT), found.fields)
        assertEquals(ImportDateFieldOrder.MDY, found.dateFieldOrder)
        val rows = register(book, checking).map { it.substringBefore(" new=") }
        // The yearless Bakery row's date is not asserted. The filter and the size check only
        // require that it was imported.
        assertEquals(listOf("20240105 'Grocer' -4500", "20240501 'Cafe' -725"), rows.filter { it.startsWith("2024") }.take(2))
        assertEquals(3, rows.size)
    }
}
