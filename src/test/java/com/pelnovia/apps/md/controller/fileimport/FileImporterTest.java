package com.pelnovia.apps.md.controller.fileimport;

import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.TestGUI;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.TestBooks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** Files imported into the open book by their type (job F3), as PelnoviaGUI.importFiles imports them. */
@Timeout(120)
class FileImporterTest {

    // the program keeps running in the background and writing here after the class ends
    @TempDir(cleanup = CleanupMode.NEVER) static File home;
    static PelnoviaGUI gui;
    static AccountBook book;
    static Account checking;

    @BeforeAll
    static void start() throws Exception {
        gui = TestGUI.start(home);
        book = gui.getMain().getCurrentAccountBook();
        checking = TestBooks.INSTANCE.account(book, Account.AccountType.BANK, "Checking", book.getRootAccount());
        TestBooks.INSTANCE.account(book, Account.AccountType.EXPENSE, "Misc", book.getRootAccount());
    }

    @AfterAll
    static void closeBook() throws Exception {
        book.save();
        book.cleanUp();   // its syncer stops writing into the folder before the folder is deleted
        TestGUI.closeAllWindows();
    }

    @Test
    void ofxCsvAndQifFilesImportIntoTheBook() throws Exception {
        long before = checking.getBalance();
        importFile("statement.ofx", """
            OFXHEADER:100
            DATA:OFXSGML

            <OFX><BANKMSGSRSV1><STMTTRNRS><STMTRS><CURDEF>USD
            <BANKACCTFROM><BANKID>021000021<ACCTID>12345-678<ACCTTYPE>CHECKING</BANKACCTFROM>
            <BANKTRANLIST>
            <STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20240205120000.000[-5:EST]<TRNAMT>-42.50<FITID>A1<NAME>Grocer &amp; Deli</STMTTRN>
            <STMTTRN><TRNTYPE>CREDIT<DTPOSTED>20240215<TRNAMT>1500.00<FITID>A2<NAME>Payroll</STMTTRN>
            </BANKTRANLIST></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>
            """);
        assertEquals(before + 145750, checking.getBalance());

        importFile("rows.csv", """
            Date,Description,Amount
            02/03/2024,Coffee shop,-4.75
            02/04/2024,Refund,12.00
            """);
        assertEquals(before + 145750 + 725, checking.getBalance());

        importFile("cash.qif", "!Type:Cash\r\nD02/20/2024\r\nT-20.00\r\nPMarket\r\nLMisc\r\n^\r\n");
        Account cash = book.getRootAccount().getAccountByName("cash");
        assertEquals(Account.AccountType.BANK, cash.getAccountType());
        assertEquals(-2000, cash.getBalance());
    }

    @Test
    void qifAmountsAreReadWithTheDecimalCharacterTheFileUses() throws Exception {
        UserPreferences prefs = gui.getMain().getPreferences();
        String saved = prefs.getSetting(UserPreferences.DECIMAL_CHAR, ".");
        try {
            prefs.setSetting(UserPreferences.DECIMAL_CHAR, ",");   // our own exports use '.'
            importFile("dot.qif", "!Type:Bank\r\nD02/20/2024\r\nT-1,234.50\r\nLMisc\r\n^\r\n");
            assertEquals(-123450, book.getRootAccount().getAccountByName("dot").getBalance());
            prefs.setSetting(UserPreferences.DECIMAL_CHAR, ".");
            importFile("comma.qif", "!Type:Bank\r\nD20.02.2024\r\nT-1.234,50\r\nLMisc\r\n^\r\n");
            assertEquals(-123450, book.getRootAccount().getAccountByName("comma").getBalance());
        } finally {
            prefs.setSetting(UserPreferences.DECIMAL_CHAR, saved);
        }
    }

    private static void importFile(String name, String text) throws Exception {
        File f = new File(home, name);
        Files.writeString(f.toPath(), text);
        gui.getFileImporter(f).importFile();
    }
}
