/*
 * Starts the whole program once for the class, through Main.main on a freshly saved book folder
 * under a temporary home, and checks it through the objects a user or the command line reaches:
 * the Main left in Main.mainObj, its UI cast to PelnoviaGUI, and its preferences. All tests share
 * that one running program. Tests that build another Main or run BuildInfo put the class's Main
 * back into Main.mainObj afterwards, and tests that capture System.err restore the stream saved at
 * start. Commands are sent as URIs through run, which waits for the Swing thread so their effect
 * can be checked at once. Dialogs are found by scanning every open window.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.TestBooks;
import com.pelnovia.apps.md.view.gui.MainFrame;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.TestGUI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import kotlin.Pair;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The program's start and its commands: the program is started through
 * Main.main on a book folder, as from the command line, and driven through its URIs. Nothing here
 * takes a path that ends in System.exit or opens a modal dialog.
 */
@Timeout(120)
class ProgramStartTest {

    // the program keeps running in the background and writing here after the class ends
    @TempDir(cleanup = CleanupMode.NEVER) static File home;
    /**
     * Root folder of the book built in setup; tests compare the program's open book against it.
     */
    static File bookFolder;
    /**
     * The Main that Main.main left in Main.mainObj, kept here because tests that make their own
     * Main replace Main.mainObj.
     */
    static Main main;
    static PelnoviaGUI gui;
    /**
     * System.err as it was before the program started; it is set back to this after Main.main,
     * after initializeApp and after each captured command.
     */
    static PrintStream savedErr;
    /**
     * The current_accountbook setting read right after start, before any test can change it by
     * opening or closing another book.
     */
    static String lastBookAfterStart;

    /**
     * Builds a book with one bank account, one expense account and one transaction of 1250 from
     * Checking to Food, then starts the program on that folder with no other argument.
     */
    @BeforeAll
    static void startOnABookFolder() throws Exception {
        // Set before anything else runs, so the files the program keeps under the user's home land
        // in the temporary folder.
        System.setProperty("user.home", home.getAbsolutePath());
        AccountBook made = TestBooks.INSTANCE.create(new File(home, "books"), "USD");
        Account checking = TestBooks.INSTANCE.account(made, Account.AccountType.BANK, "Checking", made.getRootAccount());
        Account food = TestBooks.INSTANCE.account(made, Account.AccountType.EXPENSE, "Food", made.getRootAccount());
        TestBooks.INSTANCE.txn(made, 20240105, checking, "Lunch", new Pair[]{new Pair<>(food, 1250L)}, AbstractTxn.ClearedStatus.UNRECONCILED);
        // Saved and cleaned up before start, so the folder on disk holds the whole book and this
        // in-memory copy is done with it when the program opens the same folder.
        assertTrue(made.save());
        made.cleanUp();
        bookFolder = made.getRootFolder();
        savedErr = System.err;
        Main.main(new String[]{bookFolder.getAbsolutePath()});
        System.setErr(savedErr);
        main = Main.mainObj;
        // Cast because the tests reach the main frame and the localized strings through
        // PelnoviaGUI.
        gui = (PelnoviaGUI) main.getUI();
        lastBookAfterStart = main.getPreferences().getSetting("current_accountbook", null);
    }

    /**
     * Restores Main.mainObj first, since a test may have left another Main there, then shuts down
     * the class's program without System.exit and closes the windows.
     */
    @AfterAll
    static void stop() throws Exception {
        Main.mainObj = main;
        stop(main);
        TestGUI.closeAllWindows();
    }

    /** What shutdown does, short of System.exit. */
    static void stop(Main m) {
        // Queued background tasks finish first, so none is still running when the UI is told
        // shutdown has completed.
        m.getBackgroundThread().waitForAllTasksToFinish();
        m.getUI().shutdownCompleted();
    }

    /**
     * Captures System.out while the version is printed for -v, for --version and by BuildInfo with
     * -b and -d. The expected text shows each line ends in a newline except the last, and that the
     * BuildInfo output puts the build number before the same version text.
     */
    @Test
    @Timeout(30)
    void versionIsPrintedByMainAndBuildInfo() {
        PrintStream savedOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer before the assertion reads it.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[]{"-v"});
            Main.main(new String[]{"--version"});
            BuildInfo.main(new String[]{"-b", "-d"});
        } finally {
            System.setOut(savedOut);
            Main.mainObj = main;   // BuildInfo makes a Main of its own
        }
        assertEquals("Pelnovia 2024 (5100)\nPelnovia 2024 (5100)\n5100 Pelnovia 2024 (5100)", out.toString());
    }

    /**
     * The book from the command line is open and its absolute path is stored as the last book, the
     * main frame is showing, and the book's local storage records 5100 as its last build number.
     */
    @Test
    @Timeout(30)
    void bookFolderOnTheCommandLineOpensInTheMainWindow() throws Exception {
        assertEquals(bookFolder, main.getCurrentAccountBook().getRootFolder());
        assertEquals(bookFolder.getAbsolutePath(), lastBookAfterStart);   // a book outside the documents folder
        // isShowing is read on the Swing thread through TestGUI.onEDT, since Swing state belongs
        // to that thread.
        assertTrue(TestGUI.onEDT(() -> gui.getMainFrame().isShowing()));
        assertEquals(5100, main.getCurrentAccountBook().getLocalStorage().getInt("internal.last_build_num", 0));
    }

    /**
     * Two life cycles on new Main objects. The first creates the book named Household in the
     * documents folder, adds Savings to it, and closes it. The second starts normally and must
     * reopen that folder with Savings in it.
     */
    @Test
    @Timeout(60)
    void newBookIsCreatedUnderItsNameAndOpensAgainAsTheLastBook() throws Exception {
        Main first = new Main();
        first.initializeApp();
        System.setErr(savedErr);
        // the folder PelnoviaGUI.go makes of the name the user gives when there is no book to open
        File folder = AccountBook.getBookFileForName(Common.getDocumentsDirectory(), "Household");
        // setCurrentBook returns true once the book for the name is made and open, and the new
        // book already has a base currency.
        assertTrue(first.setCurrentBook(AccountBookWrapper.wrapperForFolder(folder)));
        AccountBook book = first.getCurrentAccountBook();
        assertNotNull(book.getCurrencies().getBaseType());
        TestBooks.INSTANCE.account(book, Account.AccountType.BANK, "Savings", book.getRootAccount());
        assertTrue(first.setCurrentBook(null));   // saved and closed, as at shutdown
        stop(first);
        // Unlike the book from the command line, a book inside the documents folder is remembered
        // by its name alone, not by its path.
        assertEquals("Household", first.getPreferences().getSetting("current_accountbook", null));

        Main second = new Main();
        try {
            second.initializeApp();
            System.setErr(savedErr);
            // startApplication opens the last book from the preferences, so the assertion shows
            // that the stored name was read back.
            second.startApplication();
            assertEquals(folder, second.getCurrentAccountBook().getRootFolder());
            assertNotNull(second.getCurrentAccountBook().getRootAccount().getAccountByName("Savings"));
        } finally {
            stop(second);
            // Restored in finally, so a failed assertion doesn't leave this Main in place for the
            // remaining tests and the class shutdown.
            Main.mainObj = main;
        }
    }

    /**
     * Sends each supported URI to the running program and checks where it lands. Navigation
     * commands change the selected account, status commands change the status bar, each window
     * command opens a dialog whose title starts with the expected text, importfile adds a
     * transaction, and an unknown command only logs a message.
     */
    @Test
    @Timeout(60)
    void everyCommandReachesItsWindowOrView() throws Exception {
        AccountBook book = main.getCurrentAccountBook();
        Account checking = book.getRootAccount().getAccountByName("Checking");
        Account food = book.getRootAccount().getAccountByName("Food");
        // Setup made just one transaction in Checking, the Lunch one, so index 0 is that
        // transaction.
        String txnID = book.getTransactionSet().getTransactionsForAccount(checking).getTxnAt(0).getUUID();
        MainFrame frame = gui.getMainFrame();

        run("pelnovia:account:" + checking.getUUID());
        assertSame(checking, frame.getAccountPanel().getSelectedAccount());
        run("pelnovia:gohome");
        // gohome clears the account selection.
        assertNull(frame.getAccountPanel().getSelectedAccount());
        run("pelnovia:showobj?id=" + food.getUUID());
        assertSame(food, frame.getAccountPanel().getSelectedAccount());
        run("pelnovia:showtxn:" + txnID);
        // showtxn selects Checking, the account the transaction was entered in, not Food, its
        // split's account.
        assertSame(checking, frame.getAccountPanel().getSelectedAccount());

        // The status bar is whatever sits in the SOUTH slot of the main frame's BorderLayout
        // content pane.
        Container statusBar = (Container) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        // The '+' in the query decodes to a space, as the expected label text shows.
        run("pelnovia:setstatus?status=hello+there");
        assertEquals("hello there", TestGUI.find(statusBar, JLabel.class).getText());
        // progress is a fraction: 0.5 shows as 50 on the progress bar.
        run("pelnovia:setprogress?status=half&progress=0.5");
        assertEquals(50, TestGUI.find(statusBar, JProgressBar.class).getValue());
        // netsync reports through the same status label; with this book it shows the localized
        // no-new-online-transactions text.
        run("pelnovia:netsync");
        assertEquals(gui.getStr("no_new_online_txns"), TestGUI.find(statusBar, JLabel.class).getText());

        // Pairs of command and expected title prefix. Several commands share one window (budgets,
        // reminders, reports and graphs), and the two report commands are matched only on the text
        // that starts the title.
        String[][] windows = {
            {"showabout", gui.getStr("about_pelnovia")}, {"showprefs", gui.getStr("pref_header")},
            {"showcoa", "Chart of Accounts"}, {"showcategories", gui.getStr("categories")},
            {"showbudgets", gui.getStr("bdgt_title")}, {"budgethome", gui.getStr("bdgt_title")},
            {"showreports", gui.getStr("reports")}, {"showgraphs", gui.getStr("reports")},
            {"showreport:networthgraph", gui.getStr("report") + ": "}, {"showgraph?id=networthgraph", gui.getStr("report") + ": "},
            {"editreminders", gui.getStr("edit_reminders_win_title")}, {"remindershome", gui.getStr("edit_reminders_win_title")},
            {"showupcomingreminders", gui.getStr("upcoming_items")}};
        for (String[] w : windows) {
            // Dialogs left open by the previous command are closed first, so the check sees only
            // what this command opened.
            closeDialogs();
            run("pelnovia:" + w[0]);
            List<String> titles = shownDialogTitles();
            assertTrue(titles.stream().anyMatch(t -> t.startsWith(w[1])), w[0] + " showed " + titles);
        }

        File qif = new File(home, "statement.qif");
        // A one-record QIF bank statement; importfile takes its path as the file parameter.
        Files.writeString(qif.toPath(), "!Type:Bank\nD01/15/2024\nT-42.50\nPGrocer\n^\n");
        run("pelnovia:importfile?file=" + qif.getAbsolutePath());
        assertTrue(hasTxn(book, "Grocer"));

        // An unknown command opens nothing; its only trace is the line that run captures from
        // System.err.
        String log = run("pelnovia:nosuchcommand:x");
        assertTrue(log.contains("pelnovia:nosuchcommand: unknown command"), log);
    }

    /**
     * On the Swing thread, queues a status update on the background thread and waits up to ten
     * seconds for it. If setStatus from the background thread waited for the Swing thread, the two
     * would block each other and the latch would time out, leaving done false.
     */
    @Test
    @Timeout(30)
    void statusFromBackgroundWorkDoesNotWaitForTheSwingThread() throws Exception {
        // shutdown waits on the Swing thread for the background thread, which reports the backup
        CountDownLatch reported = new CountDownLatch(1);
        // One-element array, so the lambda can hand its result out.
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            main.getBackgroundThread().runOnBackgroundThread(() -> {
                gui.setStatus("backing up", -1);
                reported.countDown();
            });
            try {
                done[0] = reported.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(done[0]);
    }

    /**
     * Turns the proxy on through the preferences and checks that the proxy system properties
     * follow, that the settings survive a write and a fresh read of the preferences file, and that
     * turning the proxy off clears the properties. It then checks the decimal and thousands
     * characters chosen for a new preferences object with a German locale.
     */
    @Test
    @Timeout(30)
    void preferencesAreSavedInConfigDictReadBackAndTheProxyApplied() throws Exception {
        UserPreferences prefs = main.getPreferences();
        try {
            prefs.setSetting("net.use_proxy", true);
            prefs.setSetting("net.proxy_host", "proxy.example");
            prefs.setSetting("net.proxy_port", "3128");
            // The properties are checked only after firePreferencesUpdated. The host appears in
            // https.proxyHost and the port in http.proxyPort, so one setting feeds both schemes.
            prefs.firePreferencesUpdated();
            assertEquals("proxy.example", System.getProperty("https.proxyHost"));
            assertEquals("3128", System.getProperty("http.proxyPort"));
            main.savePreferences();

            // what the next start reads
            UserPreferences read = new UserPreferences(Common.getPreferencesFile());
            assertTrue(read.getBoolSetting("net.use_proxy", false));
            assertEquals("proxy.example", read.getSetting("net.proxy_host", null));
            assertEquals("3128", read.getSetting("net.proxy_port", null));
        } finally {
            // Reset in finally, so a failure here leaves no proxy switched on for the other tests
            // that share this program.
            prefs.setSetting("net.use_proxy", false);
            prefs.firePreferencesUpdated();
        }
        assertNull(System.getProperty("https.proxyHost"));

        // a first start in a locale that writes 1,1 stores a comma as the decimal character
        UserPreferences german = new UserPreferences(new File(home, "none.dict"));
        german.setSetting(UserPreferences.LOCALE_LANGUAGE, "de");
        german.setSetting(UserPreferences.LOCALE_COUNTRY, "DE");
        assertEquals(',', german.getDecimalChar());
        assertEquals('.', german.getThousandsSeparator());
        // Reading the decimal character also stores it in the settings, as this last assertion
        // shows.
        assertEquals(",", german.getSetting(UserPreferences.DECIMAL_CHAR, null));
    }

    /**
     * Every key tried, the empty one included, is refused, and the program stays unregistered, not
     * upgradeable and limited.
     */
    @Test
    @Timeout(30)
    void everyRegistrationKeyIsRefused() {
        for (String key : new String[]{"", "PELNOVIA-2024-5100", "0000-0000-0000-0000"}) {
            assertFalse(main.setRegistrationKey(key), key);
        }
        assertFalse(main.isRegistered());
        assertFalse(main.isUpgradeable());
        assertTrue(main.isLimited());
    }

    /** Runs the URI as the program does and waits for the Swing thread; returns what it logged. */
    private static String run(String uri) throws Exception {
        // Only System.err is captured; System.out is left as it is.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            main.showURL(uri);
            // An empty task on the Swing thread returns only after the Swing tasks that showURL
            // queued before it, so their effects are visible when run returns. Work sent to the
            // background thread is not waited for.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setErr(savedErr);
        }
        return log.toString();
    }

    /**
     * Disposes every JDialog on the Swing thread, visible or not.
     */
    private static void closeDialogs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog) w.dispose();
            }
        });
    }

    /**
     * Titles of the JDialogs that are showing, read on the Swing thread; hidden and disposed
     * dialogs are left out.
     */
    private static List<String> shownDialogTitles() throws Exception {
        return TestGUI.onEDT(() -> {
            List<String> titles = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) titles.add(((JDialog) w).getTitle());
            }
            return titles;
        });
    }

    /**
     * Scans every transaction in the book for an exact description match; returns false if there
     * is none.
     */
    private static boolean hasTxn(AccountBook book, String description) {
        for (AbstractTxn t : book.getTransactionSet()) {
            if (description.equals(t.getDescription())) return true;
        }
        return false;
    }
}
