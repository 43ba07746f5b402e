/*
 * Runs a full Main with user.home pointed at a temporary folder and checks what closing, archiving
 * and deleting books leave on disk. Books are switched with setCurrentBook through open(), which
 * closes the previous book. That close and its backup run later on Main's background thread, so
 * each check first calls waitForBackgroundTasks to drain the queue. Backups are found by name in
 * the archive directory with backups(), and the archive book is reopened through a new wrapper on
 * its folder. Main, its preferences and the static SUPPRESS_BACKUPS flag are shared by both tests,
 * so the flag is set back to false around its use.
 */
package com.pelnovia.apps.md.controller.io;

import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.view.gui.TestGUI;
import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.TestBooks;

import kotlin.Pair;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/** Backups when a book is closed; archiving transactions and deleting the book. */
@Timeout(120)
class BackupArchiveTest {

    // the program keeps running in the background and writing here after the class ends
    @TempDir(cleanup = CleanupMode.NEVER) static File home;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        // Set before Main is created, so the app takes the temporary folder as the user's home.
        System.setProperty("user.home", home.getAbsolutePath());
        main = new Main();
        // System.err is saved here and put back after initializeApp, so later output still reaches
        // the original stream even if initialization replaced it.
        PrintStream err = System.err;
        main.initializeApp();
        System.setErr(err);
        main.getUI();   // as startApplication makes it, with the background thread that closes books
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing the current book queues its close and backup on the background thread; waiting
        // for that queue before stopping the thread lets the close finish.
        main.setCurrentBook(null);
        waitForBackgroundTasks();
        main.getBackgroundThread().stopRunning();
        TestGUI.closeAllWindows();
    }

    @Test
    void closingABookLeavesBackupsUpToTheConfiguredNumberUnlessSuppressed() throws Exception {
        Main.SUPPRESS_BACKUPS = false;   // "-nobackup" sets it; another test's start may have
        // With a limit of two, the three extra backups below must leave exactly two of Kept's.
        main.getPreferences().setNumBackupsToKeep(2);
        File kept = open("Kept");
        open("Other");   // closing Kept backs it up
        // Only one close of Kept has run so far, so exactly one backup is expected.
        waitForBackgroundTasks();
        Set<String> backups = backups("Kept");
        assertEquals(1, backups.size());
        // The backup is a zip of the book folder, so the folder name appears as an entry.
        try (ZipFile zip = new ZipFile(new File(Common.getArchiveDirectory(), backups.iterator().next()))) {
            assertNotNull(zip.getEntry("Kept.pelnovia/"));
        }

        open("Kept-2");
        open("Other");   // a book whose name goes on from Kept's keeps its backup
        waitForBackgroundTasks();
        // Three more backups of Kept in a row go past the limit, so the count of two checked below
        // shows that the older ones were pruned.
        for (int i = 0; i < 3; i++) {
            FileUtils.backupFileIfNecessary(kept, main.getPreferences(), true, main);
        }
        backups = backups("Kept");
        assertEquals(2, backups.size());
        // Kept-2's backup is not counted among Kept's: after the prefix Kept its name goes on with
        // -2-, which fails the four-digit match in backups().
        assertEquals(1, backups("Kept-2").size());

        open("Kept");
        Main.SUPPRESS_BACKUPS = true;
        try {
            open("Other");
            waitForBackgroundTasks();
        } finally {
            Main.SUPPRESS_BACKUPS = false;
        }
        // The set is unchanged, so closing Kept with the flag set wrote no new backup.
        assertEquals(backups, backups("Kept"));
    }

    @Test
    void archivingAtACutOffSplitsTheTransactionsAndTheBookCanBeDeleted() throws Exception {
        open("Current");
        AccountBook book = main.getCurrentAccountBook();
        Account checking = TestBooks.INSTANCE.account(book, Account.AccountType.BANK, "Checking", book.getRootAccount());
        Account savings = TestBooks.INSTANCE.account(book, Account.AccountType.BANK, "Savings", book.getRootAccount());
        Account salary = TestBooks.INSTANCE.account(book, Account.AccountType.INCOME, "Salary", book.getRootAccount());
        Account food = TestBooks.INSTANCE.account(book, Account.AccountType.EXPENSE, "Food", book.getRootAccount());
        // Worked numbers: Checking starts at 1000.00, Pay brings in 3000.00 from Salary, Save
        // moves 500.00 to Savings and Lunch spends 200.00 on Food, leaving Checking at 3300.00.
        checking.setStartBalance(100000);
        checking.syncItem();
        txn(book, 20240105, checking, "Pay", salary, -300000);
        txn(book, 20240110, checking, "Save", savings, 50000);
        txn(book, 20240120, checking, "Lunch", food, 20000);

        File archiveFolder = AccountBook.getBookFileForName(home, "Current archive");
        AccountBookWrapper archived = AccountBookWrapper.wrapperForFolder(archiveFolder);
        // The cut-off falls after Pay and Save and before Lunch, so those two move to the archive
        // book and Lunch stays.
        assertTrue(main.archiveTxns(main.getCurrentAccounts(), archived, 20240115, true, false, true));
        archived.getBook().cleanUp();

        // the current book keeps its balances: the start balances take up what was archived
        assertEquals(Map.of("Checking", "3300.00", "Savings", "500.00", "Salary", "0.00", "Food", "200.00"),
                     QIFImportExportTest.balances(book));
        // Checking's new start balance is 1000.00 + 3000.00 - 500.00 = 3500.00, its balance at the
        // cut-off; Savings takes the 500.00 it had received.
        assertEquals(350000, checking.getStartBalance());
        assertEquals(50000, savings.getStartBalance());
        assertEquals(Set.of("Lunch"), descriptions(book));

        // A new wrapper on the same folder reads the archive back, and both loads must succeed
        // before its book is checked.
        AccountBookWrapper archive = AccountBookWrapper.wrapperForFolder(archiveFolder);
        assertTrue(archive.loadLocalStorage(null));
        assertTrue(archive.loadDataModel(null));
        // The archive holds only the archived transactions on the original start balance: Checking
        // 1000.00 + 3000.00 - 500.00, Salary -3000.00, Food nothing.
        assertEquals(Map.of("Checking", "3500.00", "Savings", "500.00", "Salary", "-3000.00", "Food", "0.00"),
                     QIFImportExportTest.balances(archive.getBook()));
        assertEquals(Set.of("Pay", "Save"), descriptions(archive.getBook()));
        archive.getBook().cleanUp();

        // Deleting leaves no current book; the folder is checked only after the background queue
        // has run, since the close happens there.
        assertTrue(main.deleteAccountBook());
        assertNull(main.getCurrentAccountBook());
        waitForBackgroundTasks();
        assertFalse(book.getRootFolder().exists());
    }

    /**
     * Makes the named book in the temporary home current, which closes whatever book was current
     * before, and returns its folder for the backup calls.
     */
    private static File open(String name) {
        File folder = AccountBook.getBookFileForName(home, name);
        assertTrue(main.setCurrentBook(AccountBookWrapper.wrapperForFolder(folder)));
        return folder;
    }

    /** Books are closed and backed up on the background thread, which runs its tasks in order. */
    private static void waitForBackgroundTasks() throws InterruptedException {
        // A task that only counts down is queued behind every pending task; since tasks run in
        // order, the await returns once all earlier ones have finished.
        CountDownLatch done = new CountDownLatch(1);
        main.getBackgroundThread().runOnBackgroundThread(done::countDown);
        done.await();
    }

    private static Set<String> backups(String bookName) {
        // list() gives null when the directory can't be listed, and that is read as no backups.
        String[] names = Common.getArchiveDirectory().list();
        // A name counts as the book's backup when the book name is followed by a dash, four
        // digits, two two-digit groups and six digits, an optional -number, and the archive
        // extension; the TreeSet compares equal whatever the listing order.
        return Arrays.stream(names == null ? new String[0] : names)
            .filter(n -> n.startsWith(bookName + "-") && n.endsWith(Common.ARCHIVE_FILE_EXTENSION)
                && n.substring(bookName.length()).matches("-\\d{4}-\\d\\d-\\d\\d-\\d{6}(-\\d+)?\\..*"))
            .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Records a transaction on acct with a single split of the given amount to other.
     */
    private static void txn(AccountBook book, int date, Account acct, String desc, Account other, long amount) {
        TestBooks.INSTANCE.txn(book, date, acct, desc, new Pair[]{new Pair<>(other, amount)},
                               AbstractTxn.ClearedStatus.UNRECONCILED);
    }

    /**
     * Descriptions of the book's parent transactions, used to tell which transactions a book
     * holds.
     */
    private static Set<String> descriptions(AccountBook book) {
        return QIFImportExportTest.parentTxns(book).stream().map(AbstractTxn::getDescription).collect(Collectors.toSet());
    }
}
