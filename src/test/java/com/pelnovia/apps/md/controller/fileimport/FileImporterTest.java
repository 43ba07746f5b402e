/*
 * Starts the GUI once on a temporary home through TestGUI.start, adds Checking and Misc to the
 * book it opened, and imports OFX, CSV and QIF files into that shared book. Files go in through
 * the importer the GUI picks for a file, through importFiles, or through the import prompt command
 * and its file chooser. Balances are counted in hundredths, and tests read a balance first and
 * compare against it, because the book carries over from test to test.
 */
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

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** Files imported into the open book by their type, as PelnoviaGUI.importFiles imports them. */
@Timeout(120)
class FileImporterTest {

    // the program keeps running in the background and writing here after the class ends
    @TempDir(cleanup = CleanupMode.NEVER) static File home;
    static PelnoviaGUI gui;
    static AccountBook book;
    /**
     * The account the OFX and CSV imports without a prompt are checked against.
     */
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

    /**
     * The OFX debit of -42.50 and credit of 1500.00 add 145750, and the CSV rows of -4.75 and
     * 12.00 add 725. The QIF cash record makes a new bank account named after the file, at -2000.
     */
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

        // CRLF line ends; the new account takes its name from the file name, as dot.qif and
        // comma.qif below also show.
        importFile("cash.qif", "!Type:Cash\r\nD02/20/2024\r\nT-20.00\r\nPMarket\r\nLMisc\r\n^\r\n");
        Account cash = book.getRootAccount().getAccountByName("cash");
        assertEquals(Account.AccountType.BANK, cash.getAccountType());
        assertEquals(-2000, cash.getBalance());
    }

    /**
     * Amounts are read with the separator the file uses, whatever the preference. With ','
     * preferred, -1,234.50 still reads as -1234.50, and with '.' preferred, -1.234,50 does too;
     * both give -123450.
     */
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
            // Restored in finally, since the preferences are shared with the other tests.
            prefs.setSetting(UserPreferences.DECIMAL_CHAR, saved);
        }
    }

    /**
     * With an account named in the prompt, the rows go into Wallet whatever the file type. The QIF
     * -12.00 gives -1200 and makes no account named after the file, the CSV -8.00 and 6.00 bring
     * Wallet to -1400, and the OFX credit of 30.00 brings it to 1600, although the OFX names a
     * bank account. Checking is untouched.
     */
    @Test
    void importPromptWithAnAccountPutsQifCsvAndOfxFilesIntoThatAccount() throws Exception {
        Account wallet = TestBooks.INSTANCE.account(book, Account.AccountType.ASSET, "Wallet", book.getRootAccount());
        long before = checking.getBalance();
        importWithPrompt(wallet, write("spent.qif", "!Type:Bank\r\nD02/21/2024\r\nT-12.00\r\nLMisc\r\n^\r\n"));
        assertEquals(-1200, wallet.getBalance());
        assertNull(book.getRootAccount().getAccountByName("spent"));

        importWithPrompt(wallet, write("stall.csv", "Date,Description,Amount\n06/01/2024,Market stall,-8.00\n06/02/2024,Sold book,6.00\n"));
        assertEquals(-1400, wallet.getBalance());

        importWithPrompt(wallet, write("other.ofx", """
            <OFX><BANKMSGSRSV1><STMTTRNRS><STMTRS><CURDEF>USD
            <BANKACCTFROM><BANKID>021000021<ACCTID>999-000<ACCTTYPE>CHECKING</BANKACCTFROM>
            <BANKTRANLIST>
            <STMTTRN><TRNTYPE>CREDIT<DTPOSTED>20240610<TRNAMT>30.00<FITID>W1<NAME>Gift</STMTTRN>
            </BANKTRANLIST></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>
            """));
        assertEquals(1600, wallet.getBalance());
        assertEquals(before, checking.getBalance());
    }

    /** Runs pelnovia:importprompt?account= for the account and chooses the file in its file chooser. */
    private static void importWithPrompt(Account account, File f) throws Exception {
        // showURL runs on its own thread because it does not return until a file is approved in
        // the chooser; meanwhile the test thread looks for the chooser.
        Thread prompt = new Thread(() -> gui.getMain().showURL("pelnovia:importprompt?account=" + account.getUUID()));
        prompt.start();
        JFileChooser[] chooser = new JFileChooser[1];
        TestGUI.waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
            .anyMatch(w -> (chooser[0] = TestGUI.find(w, JFileChooser.class)) != null));
        // Selection and approval run on the Swing thread; join then waits for the prompt's import
        // to finish.
        SwingUtilities.invokeLater(() -> {
            chooser[0].setSelectedFile(f);
            chooser[0].approveSelection();
        });
        prompt.join();
    }

    /**
     * bad.qif has two records, one with amount abc and one with date soon, so neither can be read.
     * mixed.qif has one good record of -5.00 and one with an unreadable split amount. In
     * nodate.ofx only the Kiosk row of -2.00 has a usable date. After each import the status bar
     * keeps the skip count: 2, then 1, then 2.
     */
    @Test
    void unreadableRecordsAreSkippedAndTheSkipsStayOnTheStatusBar() throws Exception {
        // no readable record: nothing is imported, no account is made
        gui.importFiles(List.of(write("bad.qif", "!Type:Bank\r\nD02/20/2024\r\nTabc\r\nLMisc\r\n^\r\nDsoon\r\nT-1.00\r\n^\r\n")));
        assertNull(book.getRootAccount().getAccountByName("bad"));
        // Waited for, since the status text may be set after importFiles returns.
        TestGUI.waitFor(() -> (gui.getStr("qif_import_error") + ": 2").equals(TestGUI.statusText(gui)));

        gui.importFiles(List.of(write("mixed.qif", "!Type:Bank\r\nD02/20/2024\r\nT-5.00\r\nLMisc\r\n^\r\n"
                                                  + "D02/21/2024\r\nT-3.00\r\nSMisc\r\n$x\r\n^\r\n")));
        assertEquals(-500, book.getRootAccount().getAccountByName("mixed").getBalance());
        TestGUI.waitFor(() -> (gui.getStr("qif_import_error") + ": 1").equals(TestGUI.statusText(gui)));

        long before = checking.getBalance();
        gui.importFiles(List.of(write("nodate.ofx", """
            <OFX><BANKMSGSRSV1><STMTTRNRS><STMTRS><CURDEF>USD
            <BANKACCTFROM><BANKID>021000021<ACCTID>12345-678<ACCTTYPE>CHECKING</BANKACCTFROM>
            <BANKTRANLIST>
            <STMTTRN><TRNTYPE>DEBIT<TRNAMT>-7.00<FITID>B1<NAME>No date</STMTTRN>
            <STMTTRN><TRNTYPE>DEBIT<DTPOSTED>soon<TRNAMT>-8.00<FITID>B3<NAME>Bad date</STMTTRN>
            <STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20240301<TRNAMT>-2.00<FITID>B2<NAME>Kiosk</STMTTRN>
            </BANKTRANLIST></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>
            """)));
        assertEquals(before - 200, checking.getBalance());
        TestGUI.waitFor(() -> (gui.getStr("qif_import_error") + ": 2").equals(TestGUI.statusText(gui)));
    }

    private static File write(String name, String text) throws Exception {
        File f = new File(home, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    private static void importFile(String name, String text) throws Exception {
        // getFileImporter picks the importer for the written file by its type, and importFile runs
        // it.
        gui.getFileImporter(write(name, text)).importFile();
    }
}
