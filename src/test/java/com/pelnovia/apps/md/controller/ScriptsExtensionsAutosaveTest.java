/*
 * Starts the program once through Main.main with -nobackup, a book folder and three Python script
 * paths, after leaving a broken extension registered in the preferences, and keeps a copy of
 * System.err so logged errors can be checked. The tests share that running program. They check the
 * scripts' output and effects, install and uninstall an extension compiled on the fly from Java
 * source, check that extensions are refused by build number or signature, remove the refused
 * extension through the Extensions menu, and wait for autosave to put an edit on disk.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.zaltaria.pelnovia.model.TestBooks;
import com.pelnovia.apps.md.controller.platforms.PlatformHelper;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.TestGUI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Work done once the program is up: the program is started through Main.main with
 * a book folder and three Python scripts, then extensions are installed into it and its autosave
 * is watched. Main.main is given no option that ends in System.exit.
 */
@Timeout(120)
class ScriptsExtensionsAutosaveTest {

    // the program keeps running in the background and writing here after the class ends
    @TempDir(cleanup = CleanupMode.NEVER) static File home;
    static File bookFolder;
    /**
     * File that read.py fills with one "full name = balance" line per account.
     */
    static File scriptOut;
    static PrintStream savedErr;
    /**
     * Receives, through TeeStream, a copy of everything written to System.err from setup on.
     */
    static ByteArrayOutputStream errCopy = new ByteArrayOutputStream();
    static Main main;

    /**
     * Builds a book with Checking and Food and no transactions, writes three scripts, and plants
     * an extension that the start will refuse, all before the program starts.
     */
    @BeforeAll
    @Timeout(120)
    static void startProgram() throws Exception {
        System.setProperty("user.home", home.getAbsolutePath());
        AccountBook made = TestBooks.INSTANCE.create(new File(home, "books"), "USD");
        TestBooks.INSTANCE.account(made, Account.AccountType.BANK, "Checking", made.getRootAccount());
        TestBooks.INSTANCE.account(made, Account.AccountType.EXPENSE, "Food", made.getRootAccount());
        assertTrue(made.save());
        made.cleanUp();
        bookFolder = made.getRootFolder();

        scriptOut = new File(home, "accounts.txt");
        // read.py lists every account with its balance; pelnovia_data is the name these scripts
        // use for the open book.
        File read = write("read.py",
            "from com.zaltaria.pelnovia.model import AccountUtil, AcctFilter\n" +
            "out = open(r'" + scriptOut + "', 'w')\n" +
            "for a in AccountUtil.allMatchesForSearch(pelnovia_data, AcctFilter.ALL_ACCOUNTS_FILTER):\n" +
            "    out.write('%s = %d\\n' % (a.getFullAccountName(), a.getBalance()))\n" +
            "out.close()\n");
        // bad.py calls an undefined name, so it fails when run; add.py is passed after it.
        File bad = write("bad.py", "no_such_name()\n");
        // add.py enters one transaction of 1234 from Checking to Food, which leaves Checking at
        // -1234.
        File add = write("add.py",
            "from com.zaltaria.pelnovia.model import ParentTxn, SplitTxn\n" +
            "root = pelnovia_data.getRootAccount()\n" +
            "t = ParentTxn.makeParentTxn(pelnovia_data, 20240105, 20240105, 0, '', root.getAccountByName('Checking'), 'script', '', -1, 0)\n" +
            "t.addSplit(SplitTxn.makeSplitTxn(t, 1234, 1234, 1.0, root.getAccountByName('Food'), 'script', -1, 0))\n" +
            "t.syncItem()\n");

        // an earlier run installed an extension that every start refuses
        Common.initialiseDirectories(PlatformHelper.initPlatformHelper(null));
        // The module is registered in the preferences as garbage, and its .mxt file holds text
        // that is not an archive, so loading it at start fails.
        UserPreferences earlier = new UserPreferences(Common.getPreferencesFile());
        earlier.addModule("garbage", false);
        earlier.writeSettings(Common.getPreferencesFile());
        Files.writeString(new File(Common.getFeatureModulesDirectory(), "garbage.mxt").toPath(), "not an archive");

        // the log is read from the copy, or from errlog.txt where Main redirects it
        savedErr = System.err;
        // From here every error line goes both to the real stream and to errCopy; autoflush keeps
        // errCopy current.
        System.setErr(new PrintStream(new TeeStream(savedErr, errCopy), true));
        Main.main(new String[]{"-nobackup", bookFolder.getAbsolutePath(), read.getPath(), bad.getPath(), add.getPath()});
        main = Main.mainObj;
    }

    /**
     * Stops the background thread and completes UI shutdown without System.exit. The null check
     * covers a setup that failed before main was assigned, and System.err is restored last.
     */
    @AfterAll
    static void stopProgram() {
        if (main != null) {
            main.getBackgroundThread().stopRunning();
            main.getUI().shutdownCompleted();
        }
        System.setErr(savedErr);
    }

    /**
     * Both accounts read 0 because read.py ran before add.py's transaction existed. Checking
     * reaching -1234 shows that add.py still ran after bad.py failed.
     */
    @Test
    void commandLineScriptsRunAfterStartupAndAnErrorIsLogged() throws Exception {
        assertEquals(bookFolder, main.getCurrentAccountBook().getRootFolder());
        String listed = Files.readString(scriptOut.toPath());
        assertTrue(listed.contains("Checking = 0"), listed);
        assertTrue(listed.contains("Food = 0"), listed);
        // log() joins errCopy with the program's log file, so the message is found whichever of
        // the two it went to.
        assertTrue(log().contains("Error running python script " + new File(home, "bad.py")), "the failing script is logged");
        // the script after the failing one ran
        Account checking = main.getRootAccount().getAccountByName("Checking");
        assertEquals(-1234, checking.getBalance());
    }

    /**
     * Installs the compiled extension, invokes its feature URI, saves the book and uninstalls it.
     * The record file shows the calls in order: init on install, invoke with the feature name,
     * presave and postsave from the save, and unload on uninstall. Afterwards the feature, the
     * module and its installed file are gone.
     */
    @Test
    void javaExtensionInstalledShowsInvokesHearsEventsAndUninstalls(@TempDir File dir) throws Exception {
        File record = new File(dir, "record.txt");
        File mxt = extension(dir, "1000", record);
        main.installModule(mxt, "recorder", false);
        assertNotNull(main.getModuleForID("recorder"));
        String uri = "pelnovia:fmodule:recorder:hello";
        assertEquals(List.of(uri), featureURIs());
        // The feature's label comes ahead of the two fixed items of the Extensions menu.
        assertEquals(List.of("Say hello", "Add Extension", "Manage Extensions..."), extensionsMenuItems());

        main.showURL(uri);
        main.saveCurrentAccount();
        main.uninstallModule(main.getModuleForID("recorder"));

        assertEquals(List.of("init", "invoke hello", "event md:file:presave", "event md:file:postsave", "unload"),
                     Files.readAllLines(record.toPath()));
        assertNull(main.getModuleForID("recorder"));
        assertEquals(List.of(), featureURIs());
        assertFalse(main.getFileForExternalModule("recorder").exists());
    }

    /**
     * minbuild 900 is refused as too old, 999999 as needing a newer program, and 1000 with the
     * signature check on as unverifiable, since the test archive is not signed. None reached init,
     * which would have created the record file.
     */
    @Test
    void outdatedOrUnverifiableExtensionsAreRefused(@TempDir File dir) throws Exception {
        File record = new File(dir, "record.txt");
        assertThrows(OutdatedExtensionException.class, () -> main.installModule(extension(dir, "900", record), "oldone", false));
        assertThrows(OutdatedAppException.class, () -> main.installModule(extension(dir, "999999", record), "newone", false));
        assertThrows(SecurityException.class, () -> main.installModule(extension(dir, "1000", record), "signed", true));
        assertNull(main.getModuleForID("oldone"));
        assertNull(main.getModuleForID("newone"));
        assertNull(main.getModuleForID("signed"));
        assertFalse(record.exists(), "no refused extension was initialised");
    }

    /**
     * The garbage extension planted before start is the only one the start could not load. The
     * last item of the Extensions menu opens a dialog whose combo box picks the extension to
     * remove. After OK, garbage leaves the unloadable list, the preferences' module IDs and the
     * extensions folder.
     */
    @Test
    void manageExtensionsRemovesAnExtensionThatTheStartRefused() throws Exception {
        assertEquals(List.of("garbage"), main.getUnloadableExtensionIDs());
        // invokeLater rather than invokeAndWait, because the click opens a JOptionPane dialog,
        // which holds the Swing task that opened it until it is dismissed.
        SwingUtilities.invokeLater(() -> {
            JMenu menu = extensionsMenu();
            menu.setSelected(true);   // the items are made when the menu opens
            menu.getItem(menu.getItemCount() - 1).doClick();
        });
        JOptionPane[] pane = new JOptionPane[1];
        // Polls the showing windows for a JOptionPane and keeps the first one found in pane[0].
        TestGUI.waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
            .anyMatch(w -> (pane[0] = TestGUI.find(w, JOptionPane.class)) != null));
        SwingUtilities.invokeAndWait(() -> {
            TestGUI.find(pane[0], JComboBox.class).setSelectedItem("garbage");
            TestGUI.button(pane[0], "OK").doClick();
        });
        // Waited for rather than checked at once, since the removal may finish after the click
        // returns.
        TestGUI.waitFor(() -> main.getUnloadableExtensionIDs().isEmpty());
        assertFalse(Arrays.asList(main.getPreferences().getModuleIDs()).contains("garbage"));
        assertFalse(main.getFileForExternalModule("garbage").exists());
    }

    /**
     * Enters a transaction of 500 from Checking to Food without calling save, then reopens the
     * folder every two seconds until the edit is there, failing after three autosave intervals.
     */
    @Test
    void autosaveWritesAnEditWithoutASave() throws Exception {
        AccountBook book = main.getCurrentAccountBook();
        Account root = book.getRootAccount();
        ParentTxn txn = ParentTxn.makeParentTxn(book, 20240201, 20240201, 0L, "", root.getAccountByName("Checking"), "autosaved", "", -1L, (byte) 0);
        txn.addSplit(SplitTxn.makeSplitTxn(txn, 500L, 500L, 1.0, root.getAccountByName("Food"), "autosaved", -1L, (byte) 0));
        txn.syncItem();

        // If AUTO_SAVE_INTERVAL_IN_SECONDS were 30, the limit would be 90 000 ms from now.
        long giveUp = System.currentTimeMillis() + 3 * Common.AUTO_SAVE_INTERVAL_IN_SECONDS * 1000L;
        while (!onDisk("autosaved")) {
            assertTrue(System.currentTimeMillis() < giveUp, "the edit never reached the disk");
            Thread.sleep(2000);
        }
    }

    /** Whether the book's folder, opened afresh, holds a transaction with this description. */
    private static boolean onDisk(String description) throws Exception {
        // A separate wrapper loads local storage and the data model from the folder, so it sees
        // only what has been written to disk.
        AccountBookWrapper copy = AccountBookWrapper.wrapperForFolder(bookFolder);
        copy.loadLocalStorage(null);
        copy.loadDataModel(null);
        try {
            for (AbstractTxn t : copy.getBook().getTransactionSet().iterableTxns()) {
                if (description.equals(t.getDescription())) return true;
            }
            return false;
        } finally {
            // cleanUp in finally, so the copy is released even when a match returns early.
            copy.getBook().cleanUp();
        }
    }

    private static List<String> featureURIs() {
        List<String> uris = new ArrayList<>();
        for (Iterator<?> it = main.getFeatureInvokers(); it.hasNext(); ) {
            // getFeatureInvokers yields untyped items, so each one is cast to FeatureInvoker to
            // read its URI.
            uris.add(((FeatureInvoker) it.next()).getURI());
        }
        return uris;
    }

    /** The items of the main window's Extensions menu, as it shows them when opened. */
    private static List<String> extensionsMenuItems() throws Exception {
        List<String> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = extensionsMenu();
            menu.setSelected(true);
            for (int i = 0; i < menu.getItemCount(); i++) items.add(menu.getItem(i).getText());
            // Deselected again, so the menu is left closed for later tests.
            menu.setSelected(false);
        });
        return items;
    }

    private static JMenu extensionsMenu() {
        JMenuBar bar = ((PelnoviaGUI) main.getUI()).getMainFrame().getJMenuBar();
        // Extensions is expected second from the end of the menu bar; the title assertion fails at
        // once if the menus change.
        JMenu menu = bar.getMenu(bar.getMenuCount() - 2);
        assertEquals("Extensions", menu.getText());
        return menu;
    }

    /** An extension archive with a FeatureModule, compiled here, that notes its calls in the record file. */
    private static File extension(File dir, String minBuild, File record) throws Exception {
        File src = new File(dir, "rec/Recorder.java");
        src.getParentFile().mkdirs();
        // The class registers one feature, hello, labelled Say hello, in init and appends one line
        // per call to the record file. handleEvent notes only the events whose name contains save.
        Files.writeString(src.toPath(),
            "package rec;\n" +
            "public class Recorder extends com.pelnovia.apps.md.controller.FeatureModule {\n" +
            "  public void init() { getContext().registerFeature(this, \"hello\", null, \"Say hello\"); note(\"init\"); }\n" +
            "  public void invoke(String uri) { note(\"invoke \" + uri); }\n" +
            "  public void handleEvent(String event) { if (event.contains(\"save\")) note(\"event \" + event); }\n" +
            "  public void unload() { note(\"unload\"); }\n" +
            "  void note(String s) {\n" +
            "    try { java.nio.file.Files.writeString(java.nio.file.Path.of(\"" + record.getAbsolutePath() + "\"), s + \"\\n\",\n" +
            "            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); }\n" +
            "    catch (java.io.IOException e) { throw new RuntimeException(e); }\n" +
            "  }\n" +
            "}\n");
        // The classpath is the location FeatureModule was loaded from, so the source compiles
        // against the program's classes; javac returns 0 on success.
        String classpath = new File(FeatureModule.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath, src.getPath()));
        // The archive holds the compiled class and a meta-info entry naming rec.Recorder as the
        // module class with the given minbuild. The build number is also in the file name, so each
        // call writes its own file.
        File mxt = new File(dir, "recorder-" + minBuild + ".mxt");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(mxt))) {
            jar.putNextEntry(new JarEntry("rec/Recorder.class"));
            jar.write(Files.readAllBytes(new File(dir, "rec/Recorder.class").toPath()));
            jar.putNextEntry(new JarEntry(ModuleLoader.META_INFO_FILE));
            jar.write(("{\n \"module_class\" = \"rec.Recorder\"\n \"minbuild\" = \"" + minBuild + "\"\n}\n").getBytes("UTF-8"));
        }
        return mxt;
    }

    private static File write(String name, String text) throws Exception {
        File f = new File(home, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    private static String log() throws Exception {
        File errlog = main.getLogFile();
        // errCopy's text followed by the log file's text, if that file exists.
        return errCopy + (errlog.isFile() ? Files.readString(errlog.toPath()) : "");
    }

    /** Writes to two streams. */
    private static class TeeStream extends OutputStream {
        /**
         * Each byte or block goes to a first, then to b; nothing is buffered here, and an
         * exception from a stops the write to b.
         */
        private final OutputStream a, b;
        TeeStream(OutputStream a, OutputStream b) { this.a = a; this.b = b; }
        public void write(int c) throws java.io.IOException { a.write(c); b.write(c); }
        public void write(byte[] buf, int off, int len) throws java.io.IOException { a.write(buf, off, len); b.write(buf, off, len); }
    }
}
