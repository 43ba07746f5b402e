/*
 * Writes QIF text into the temporary home, imports it with Main.importQIFIntoNewAccount into new
 * books, and compares the results through balances(). That map holds every account's balance and
 * each security's price, and BackupArchiveTest uses it too. Exports go through Main.exportFile:
 * the QIF export is read back into another new book, and the tab-delimited export is read as
 * lines. Books made by newBook are not made current but opened straight from their folders, and
 * they are kept in the opened list so closeBooks can clean them up. The GUI and its Main are
 * started once for the class and shared.
 */
package com.pelnovia.apps.md.controller.io;

import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.TestGUI;
import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.ParentTxn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

/** QIF import and the QIF and tab-delimited exports, through Main's calls. */
@Timeout(120)
class QIFImportExportTest {

    /** A bank account with splits and transfers, a card account and an investment buy and sell. */
    static final String HAND_QIF = """
        !Account
        NChecking
        TBank
        ^
        !Type:Bank
        D03/01/2024
        T2,000.00
        POpening Balance
        L[Checking]
        ^
        D03/01/2024
        T-40.00
        PATM
        ^
        D03/02/2024
        T3,000.00
        PPayroll
        LSalary
        ^
        D03/05/2024
        T-120.00
        PMarket
        SGroceries
        $-80.00
        SHousehold
        $-40.00
        ^
        D03/10/2024
        T-250.00
        PCard payment
        L[Visa]
        ^
        D03/12/2024
        T-1,500.00
        PFund the brokerage
        L[Brokerage]
        ^
        !Account
        NVisa
        TCCard
        ^
        !Type:CCard
        D03/03/2024
        T-95.50
        PBistro
        LDining
        ^
        D03/10/2024
        T250.00
        PCard payment
        L[Checking]
        ^
        !Account
        NBrokerage
        TInvst
        ^
        !Type:Invst
        D03/12/2024
        NXIn
        T1,500.00
        L[Checking]
        $1,500.00
        ^
        D03/14/2024
        NBuy
        YACME Corp
        I40
        Q20
        T810.00
        O10.00
        ^
        D03/28/2024
        NSell
        YACME Corp
        I50
        Q5
        T240.00
        O10.00
        ^
        """;

    // the program keeps running in the background and writing here after the class ends
    @TempDir(cleanup = CleanupMode.NEVER) static File home;
    static PelnoviaGUI gui;
    static Main main;
    /**
     * Every book opened by newBook, so closeBooks can clean each one up.
     */
    static final List<AccountBookWrapper> opened = new java.util.ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        gui = TestGUI.start(home);
        main = gui.getMain();
    }

    @AfterAll
    static void closeBooks() throws Exception {
        // Cleans up the books opened here as well as Main's current book.
        for (AccountBookWrapper w : opened) w.getBook().cleanUp();
        main.getCurrentAccountBook().cleanUp();
        TestGUI.closeAllWindows();
    }

    @Test
    void handWrittenQifImportsWithTheRightBalances() throws Exception {
        AccountBook book = importHandQif("Imported").getBook();

        // Worked numbers: Checking is 2000.00 - 40.00 + 3000.00 - 120.00 - 250.00 - 1500.00 =
        // 3090.00. Visa is 250.00 - 95.50 = 154.50. Brokerage is 1500.00 - 810.00 (20 shares at 40
        // plus a 10.00 fee) + 240.00 (5 at 50 less 10.00) = 930.00, holding 15 shares last priced
        // at 50.00. The ATM line has no category and lands in Uncategorized, and the two 10.00
        // commissions make Fees 20.00.
        Map<String, String> expected = new TreeMap<>(Map.ofEntries(
            Map.entry("Checking", "3090.00"), Map.entry("Visa", "154.50"), Map.entry("Brokerage", "930.00"),
            Map.entry("Brokerage:ACME Corp", "15"), Map.entry("ACME Corp price", "50.00"),
            Map.entry("Uncategorized", "40.00"), Map.entry("Salary", "-3000.00"), Map.entry("Groceries", "80.00"),
            Map.entry("Household", "40.00"), Map.entry("Dining", "95.50"), Map.entry("Fees", "20.00")));
        assertEquals(expected, balances(book));
        // The opening line, a transfer from Checking to itself, becomes its 2000.00 start balance
        // rather than a transaction.
        assertEquals(200000, book.getRootAccount().getAccountByName("Checking").getStartBalance());
        // The TCCard header makes Visa a credit card account. Eight parent transactions are
        // expected below: five in Checking besides the opening line, Bistro in Visa, and the Buy
        // and Sell.
        assertEquals(Account.AccountType.CREDIT_CARD, book.getRootAccount().getAccountByName("Visa").getAccountType());
        // each transfer is imported once, though it is written in both of its accounts
        assertEquals(8, parentTxns(book).size());
    }

    @Test
    void exportsReadBackIntoTheSameBalancesAndListEveryTransaction() throws Exception {
        AccountBookWrapper wrapper = importHandQif("Exported");
        AccountBook book = wrapper.getBook();

        File qif = new File(home, "export.qif");
        assertTrue(main.exportFile(wrapper, qif, FileUtils.EXPORT_FORMAT_QIF, null));
        // The export is read back only after the status bar shows the export_done text.
        TestGUI.waitFor(() -> gui.getStr("export_done").equals(TestGUI.statusText(gui)));
        AccountBook again = newBook("Reimported").getBook();
        // Reimporting the exported file into an empty book must give the same balances and
        // transaction count as the original.
        main.importQIFIntoNewAccount(again, qif, Common.QIF_FORMAT_AUTO, '.', null, Common.QIF_MODE_DOWNLOAD, false);
        assertEquals(balances(book), balances(again));
        assertEquals(parentTxns(book).size(), parentTxns(again).size());

        File tab = new File(home, "export.txt");
        assertTrue(main.exportFile(wrapper, tab, FileUtils.EXPORT_FORMAT_TAB_DELIMITED, null));
        List<String> lines = Files.readAllLines(tab.toPath());
        for (ParentTxn txn : parentTxns(book)) {
            // The yyyymmdd date int splits into year, month and day by dividing by 10000, dividing
            // by 100 then taking modulo 100, and taking modulo 100, and is written with dashes.
            String date = String.format("%04d-%02d-%02d", txn.getDateInt() / 10000, txn.getDateInt() / 100 % 100, txn.getDateInt() % 100);
            // Each parent transaction must begin exactly one line: account, date, check number and
            // description, tab-separated. The trailing tab stops a description that is a prefix of
            // another from matching it.
            String row = txn.getAccount().getFullAccountName() + "\t" + date + "\t" + txn.getCheckNumber() + "\t" + txn.getDescription() + "\t";
            assertEquals(1, lines.stream().filter(l -> l.startsWith(row)).count(), row);
        }
        // the other side of a transfer, in the account it goes into
        assertTrue(lines.contains("Visa\t2024-03-10\t\tCard payment\tChecking\t\t\t250.00"));
    }

    @Test
    void aClearedFlagMarksOnlyTheSideOfTheRegisterItIsIn() throws Exception {
        File qif = new File(home, "cleared.qif");
        // CRLF-separated lines: Visa's side of the card payment is flagged R, Checking's pay is
        // flagged X and Checking's side of the card payment is flagged *.
        Files.writeString(qif.toPath(), String.join("\r\n", "!Account", "NVisa", "TCCard", "^", "!Type:CCard",
            "D03/10/2024", "T500.00", "CR", "PCard payment", "L[Checking]", "^",
            "!Account", "NChecking", "TBank", "^", "!Type:Bank", "D03/01/2024", "T1000.00", "CX", "PPay", "LSalary", "^",
            "D03/10/2024", "T-500.00", "C*", "PCard payment", "L[Visa]", "^", ""));
        AccountBook book = newBook("Cleared").getBook();
        main.importQIFIntoNewAccount(book, qif, Common.QIF_FORMAT_AUTO, '.', null, Common.QIF_MODE_DOWNLOAD, false);
        Account checking = book.getRootAccount().getAccountByName("Checking");
        // Visa's cleared balance includes the 500.00 card payment flagged there. Checking's
        // cleared balance counts only the 1000.00 pay, so the * on its side of the same transfer
        // does not clear it, and its balance is 1000.00 - 500.00.
        assertEquals(50000, book.getRootAccount().getAccountByName("Visa").getClearedBalance());
        assertEquals(100000, checking.getClearedBalance());
        assertEquals(50000, checking.getBalance());
        // The card payment is the only Checking transaction of -500.00, and its * shows as
        // RECONCILING.
        for (AbstractTxn t : book.getTransactionSet().getTxnsForAccount(checking)) {
            if (t.getValue() == -50000) assertEquals(AbstractTxn.ClearedStatus.RECONCILING, t.getClearedStatus());
        }
    }

    /** The hand-written QIF imported into a new book. */
    private static AccountBookWrapper importHandQif(String name) throws Exception {
        File qif = new File(home, name + ".qif");
        // The text block has \n line ends, and they are turned into \r\n before writing.
        Files.writeString(qif.toPath(), HAND_QIF.replace("\n", "\r\n"));
        AccountBookWrapper wrapper = newBook(name);
        main.importQIFIntoNewAccount(wrapper.getBook(), qif, Common.QIF_FORMAT_AUTO, '.', null,
                                     Common.QIF_MODE_DOWNLOAD, false);
        return wrapper;
    }

    /** A new book folder, opened the way Main.setCurrentBook opens one. */
    private static AccountBookWrapper newBook(String name) throws Exception {
        // A folder named for the book under the temporary home; the test fails unless both loads
        // report success, and the wrapper is kept for cleanUp in closeBooks.
        AccountBookWrapper wrapper = AccountBookWrapper.wrapperForFolder(AccountBook.getBookFileForName(home, name));
        assertTrue(wrapper.loadLocalStorage(null));
        assertTrue(wrapper.loadDataModel(null));
        opened.add(wrapper);
        return wrapper;
    }

    /** Each account's balance by full name, and each security's price. */
    static Map<String, String> balances(AccountBook book) {
        Map<String, String> m = new TreeMap<>();
        // The root account is skipped. Other accounts are keyed by full name, so a security shows
        // under its investment account, as in Brokerage:ACME Corp, with amounts formatted using
        // '.'.
        for (Account a : AccountUtil.allMatchesForSearch(book, AcctFilter.ALL_ACCOUNTS_FILTER)) {
            if (a.getAccountType() == Account.AccountType.ROOT) continue;
            m.put(a.getFullAccountName(), a.getCurrencyType().format(a.getBalance(), '.'));
            if (a.getAccountType() == Account.AccountType.SECURITY) {
                // A security's price is the inverse of its currency rate, to two places: a rate of
                // 0.02 gives 50.00.
                m.put(a.getAccountName() + " price", String.format("%.2f", 1 / a.getCurrencyType().getRate(null)));
            }
        }
        return m;
    }

    static List<ParentTxn> parentTxns(AccountBook book) {
        List<ParentTxn> txns = new java.util.ArrayList<>();
        // Only ParentTxn entries are kept, so each transaction counts once whatever else the set
        // yields.
        for (AbstractTxn t : book.getTransactionSet()) {
            if (t instanceof ParentTxn) txns.add((ParentTxn) t);
        }
        return txns;
    }
}
