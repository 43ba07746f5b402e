/*
 * Implements the program's Swing user interface. It owns the one main window for the open book and
 * builds the menu bar, whose items mostly send pelnovia: commands back through the controller. It
 * answers the controller's calls to show accounts, transactions, dialogs and tool windows. Most
 * Swing work goes through runOnEDT, which runs on the event thread and waits, so dialog answers
 * come back to the caller; setStatus posts without waiting. A new window replaces the old one on
 * each book change and is shown only once go has run. With no display, dialogs are skipped and
 * text goes to standard error.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.tiksync.SyncRecord;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.FeatureInvoker;
import com.pelnovia.apps.md.controller.FeatureModule;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.controller.fileimport.FileImporter;
import com.pelnovia.apps.md.controller.io.FileUtils;
import com.pelnovia.apps.md.view.PelnoviaUI;
import com.pelnovia.apps.md.view.resources.Resources;
import com.pelnovia.security.SecretKeyCallback;
import com.pelnovia.util.Platform;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.python.util.PythonInterpreter;

/**
 * The Swing front end: the main window with its home page and registers, the program's dialogs
 * and the targets of the pelnovia: URI commands.
 */
public class PelnoviaGUI extends PelnoviaUI {

  /** The menu-shortcut modifier: Command on macOS, Control elsewhere. */
  public static final int ACCELERATOR_MASK = Platform.isOSX() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;

  /**
   * Replaced by dataFileOpened on each book change, and null when no book is open, when headless
   * or after shutdown, so callers check it for null.
   */
  private MainFrame mainFrame;
  /**
   * Set by go. A window built for a later book is shown only when this is true, so none appears
   * before go has run.
   */
  private boolean mainWindowShown = false;
  /** The last status shown; importFiles keeps a status that the import itself set. */
  private volatile String lastStatus = null;

  public PelnoviaGUI(Main main) {
    super(main);
    MDColors.getSingleton().colorsWereUpdated();
  }

  public UserPreferences getPreferences() {
    return getMain().getPreferences();
  }

  public MainFrame getMainFrame() {
    return mainFrame;
  }

  /** The root account of the open book, or null when no book is open. */
  public Account getCurrentAccount() {
    return getMain().getCurrentAccount();
  }

  private AccountBook getBook() {
    return getMain().getCurrentAccountBook();
  }

  // ----- MDResourceProvider -----

  public String getStr(String key) {
    Resources r = getResources();
    // A key with no resource text returns the key itself, so a missing string shows as its key
    // instead of failing.
    return r.containsKey(key) ? r.getString(key) : key;
  }

  public MDStrings strings() {
    return getResources().strings();
  }

  public Image getImage(String key) {
    Icon icon = getIcon(key);
    // This gives null when the icon is not an ImageIcon. MDImages hands out ImageIcons, including
    // its blank placeholder for unknown names.
    return icon instanceof javax.swing.ImageIcon ? ((javax.swing.ImageIcon) icon).getImage() : null;
  }

  public Icon getIcon(String key) {
    return MDImages.getSingletonImages().getIcon(key);
  }

  public Resources getResources() {
    return getMain().getResources();
  }

  // ----- the main window -----

  @Override
  public void go() {
    runOnEDT(() -> {
      // With no book open, the user is asked for a new book's name. Cancelling shuts the program
      // down, and a book that fails to open returns before the window is marked as shown.
      if (getMain().getCurrentAccounts() == null) {
        File bookFolder = askForAccountBookNameToSave();
        if (bookFolder == null) {
          getMain().shutdown();
          return;
        }
        if (!getMain().setCurrentBook(AccountBookWrapper.wrapperForFolder(bookFolder))) return;
      }
      mainWindowShown = true;
      if (mainFrame != null) mainFrame.setVisible(true);
    });
  }

  @Override
  public boolean dataFileOpened(AccountBookWrapper wrapper) {
    runOnEDT(() -> {
      WindowsSupport.closeWindows();   // they show the book that is being closed
      // The old window releases its views before the new one is made. A null wrapper, as for a
      // deleted book, leaves no window at all.
      if (mainFrame != null) {
        mainFrame.goAway();
        mainFrame = null;
      }
      // Headless runs keep no window, so every later check of mainFrame sees null.
      if (wrapper == null || GraphicsEnvironment.isHeadless()) return;
      mainFrame = new MainFrame(this, wrapper.getBook());
      // Before go has run, the window is built but stays hidden; go shows it.
      if (mainWindowShown) mainFrame.setVisible(true);
    });
    return true;
  }

  @Override
  public void showMainView() {
    if (mainFrame == null) return;
    mainFrame.getAccountPanel().showHomePage();
    mainFrame.toFront();
  }

  /**
   * Items with a URI send it through showURL when chosen. Items given a null URI get their own
   * listener from the caller.
   */
  JMenuBar createMenuBar() {
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu(getStr("file"));
    addMenuItem(file, "new_file_from_import", "pelnovia:importprompt");
    addMenuItem(file, "export___", null).addActionListener(e -> exportFile());
    addMenuItem(file, "archive_txns", null).addActionListener(e -> archiveTxns());
    addMenuItem(file, "delete_book___", null).addActionListener(e -> deleteCurrentBook());
    addMenuItem(file, "quit", "pelnovia:exit");
    bar.add(file);
    JMenu view = new JMenu(getStr("view"));
    addMenuItem(view, "home_page", "pelnovia:gohome");
    addMenuItem(view, "coa", "pelnovia:showcoa");
    addMenuItem(view, "categories", "pelnovia:showcategories");
    addMenuItem(view, "srch", "pelnovia:showsearch");
    bar.add(view);
    JMenu tools = new JMenu(getStr("tools"));
    addMenuItem(tools, "budgets", "pelnovia:showbudgets");
    addMenuItem(tools, "scheduled_items", "pelnovia:editreminders");
    addMenuItem(tools, "reports", "pelnovia:showreports");
    addMenuItem(tools, "download___", "pelnovia:netsync");
    addMenuItem(tools, "pref_header", "pelnovia:showprefs");
    bar.add(tools);
    JMenu extensions = new JMenu(getStr("xtnsns"));
    // The menu is emptied and rebuilt each time it opens, so extensions installed or removed since
    // the last opening are listed without rebuilding the bar.
    extensions.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        // lists the features the loaded extensions registered, as they are when the menu opens
        extensions.removeAll();
        for (Iterator<?> it = getMain().getFeatureInvokers(); it.hasNext(); ) {
          FeatureInvoker invoker = (FeatureInvoker) it.next();
          extensions.add(new JMenuItem(invoker.getText())).addActionListener(ev -> getMain().showURL(invoker.getURI()));
        }
        addMenuItem(extensions, "add_module", null).addActionListener(ev -> addExtension());
        addMenuItem(extensions, "manage_extensions", null).addActionListener(ev -> manageExtensions());
      }
      public void menuDeselected(MenuEvent e) {}
      public void menuCanceled(MenuEvent e) {}
    });
    bar.add(extensions);
    JMenu help = new JMenu(getStr("help"));
    addMenuItem(help, "about_pelnovia", "pelnovia:showabout");
    bar.add(help);
    return bar;
  }

  /**
   * The item is returned so a caller can attach a direct action where there is no command URI.
   */
  private JMenuItem addMenuItem(JMenu menu, String labelKey, String uri) {
    JMenuItem item = new JMenuItem(getStr(labelKey));
    if (uri != null) item.addActionListener(e -> getMain().showURL(uri));
    menu.add(item);
    return item;
  }

  /** Archives the transactions before a date that the user gives into a new book. */
  private void archiveTxns() {
    String date = askForInput(getStr("archive_txns"), getStr("txn_date"), "", false);
    if (date == null) return;
    if (!date.matches(".*\\d.*")) {   // parseInt reads text without a number as a date near today
      showErrorMessage(getStr("parse_error") + ": " + date);
      return;
    }
    // The archive goes into a folder in the documents directory, named from the book's name plus "
    // archive".
    File archiveFolder = AccountBook.getUnusedFileNameWithBase(Common.getDocumentsDirectory(), getBook().getName() + " archive");
    // The date text is read with the user's short date format into a yyyymmdd int. That int is the
    // cutoff passed to the controller, together with the current book and the archive folder's
    // wrapper.
    int cutoff = getPreferences().getShortDateFormatter().parseInt(date);
    try {
      getMain().archiveTxns(getMain().getCurrentAccounts(), AccountBookWrapper.wrapperForFolder(archiveFolder), cutoff, true, false, true);
    } catch (Exception e) {
      showErrorMessage(getStr("archive_error") + ": " + e);
    }
  }

  /** Exports the book as QIF or as tab-delimited text, by the file type chosen. */
  private void exportFile() {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(getStr("choose_exp_file_title"));
    FileNameExtensionFilter qif = new FileNameExtensionFilter(getStr("qif"), "qif");
    fc.setAcceptAllFileFilterUsed(false);
    fc.addChoosableFileFilter(qif);
    fc.addChoosableFileFilter(new FileNameExtensionFilter(getStr("tab_delimited"), "txt"));
    fc.setFileFilter(qif);
    if (fc.showSaveDialog(mainFrame) != JFileChooser.APPROVE_OPTION) return;
    // The format follows the filter selected when the dialog closed: QIF for the QIF filter,
    // tab-delimited text otherwise. The file is passed as chosen, with no extension added here.
    getMain().exportFile(getMain().getCurrentAccounts(), fc.getSelectedFile(),
        fc.getFileFilter() == qif ? FileUtils.EXPORT_FORMAT_QIF : FileUtils.EXPORT_FORMAT_TAB_DELIMITED, null);
  }

  /**
   * Installs the extension file chosen. Its maker's signing key isn't available to check a file
   * from disk with, so it is installed unverified, after the user confirms the warning.
   */
  private void addExtension() {
    File f = chooseFile("mxt", getStr("choose_ext_file"));
    if (f == null) return;
    // The ID is the file name without its extension, so a.mxt gives a, and that ID is named in the
    // warning.
    String id = StringUtils.stripExtension(f.getName());
    if (!askQuestion(getStr("update_ext_msg") + "\n" + getStr("unsigned_ext_warning_short").replace("{name}", id))) return;
    try {
      getMain().installModule(f, id, false);
    } catch (Exception e) {
      showErrorMessage(getStr("error_loading_module") + ": " + e);
    }
  }

  /** Lists the loaded extensions and those that could not be loaded, and uninstalls the one chosen. */
  private void manageExtensions() {
    FeatureModule[] modules = getMain().getLoadedModules();
    List<String> unloadable = new ArrayList<>(getMain().getUnloadableExtensionIDs());
    // Loaded modules fill the first part of the list and unloadable IDs the rest, so the index of
    // the choice tells which uninstall call applies.
    String[] names = new String[modules.length + unloadable.size()];
    for (int i = 0; i < modules.length; i++) {
      names[i] = modules[i].getName() + " (" + modules[i].getIDStr() + ")";
    }
    for (int i = 0; i < unloadable.size(); i++) {
      names[modules.length + i] = unloadable.get(i);
    }
    Object chosen = JOptionPane.showInputDialog(mainFrame, getStr("unsigned_ext_uninstall"), getStr("manage_extensions"),
        JOptionPane.PLAIN_MESSAGE, null, names, null);
    // A cancelled dialog returns null, giving -1 here and ending the method. indexOf takes the
    // first equal entry, so two entries with the same text both map to the first.
    int i = java.util.Arrays.asList(names).indexOf(chosen);
    if (i < 0) return;
    try {
      if (i < modules.length) {
        getMain().uninstallModule(modules[i]);
      } else {
        getMain().uninstallUnloadableModule(unloadable.get(i - modules.length));
      }
    } catch (Exception e) {
      showErrorMessage(getStr("error_loading_module") + ": " + e);
    }
  }

  private void deleteCurrentBook() {
    // Nothing happens unless the user confirms and the delete succeeds; otherwise the window stays
    // as it is.
    if (askQuestion(getStr("delete_book___") + ": " + getBook().getName() + "?") && getMain().deleteAccountBook()) {
      dataFileOpened(null); // closes the deleted book's window
      go(); // with no book open, asks for a new one
    }
  }

  /**
   * Sizes and places a window: the size and location saved under the name, else the default
   * size centred over the parent; no larger than maxSize or the screen. A null name saves nothing.
   */
  public void adjustWindow(Window w, Component parent, Dimension defaultSize, String name, Dimension maxSize) {
    UserPreferences prefs = getPreferences();
    // The default size is copied, so the clamping below never changes the caller's Dimension.
    Dimension size = defaultSize != null ? new Dimension(defaultSize) : w.getPreferredSize();
    if (name != null) size = prefs.getSizeSetting(UserPreferences.GUI_SIZE_PREFIX + name, size.width, size.height);
    // Headless there is no screen to ask, so a fixed 1600x1200 area bounds the size.
    Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, 1600, 1200)
        : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    if (maxSize != null) {
      size.width = Math.min(size.width, maxSize.width);
      size.height = Math.min(size.height, maxSize.height);
    }
    // Example: a saved 2000x900 on a 1920x1040 work area, with no maxSize, becomes 1920x900.
    size.width = Math.min(size.width, screen.width);
    size.height = Math.min(size.height, screen.height);
    w.setSize(size);
    Point loc = name == null ? null : prefs.getXYSetting(UserPreferences.GUI_LOC_PREFIX + name, -1, -1);
    // The -1 default means no place was saved, so the window is centred on the parent, or on the
    // screen when the parent is null.
    if (loc == null || loc.x < 0) {
      w.setLocationRelativeTo(parent);
    } else {
      w.setLocation(loc);
    }
    if (name != null) {
      // Every resize or move saves the new bounds under the name at once, so the next call with
      // the same name restores them.
      w.addComponentListener(new java.awt.event.ComponentAdapter() {
        @Override
        public void componentResized(java.awt.event.ComponentEvent e) {
          prefs.setSizeSetting(UserPreferences.GUI_SIZE_PREFIX + name, w.getSize());
        }

        @Override
        public void componentMoved(java.awt.event.ComponentEvent e) {
          prefs.setXYSetting(UserPreferences.GUI_LOC_PREFIX + name, w.getLocation());
        }
      });
    }
  }

  // ----- messages and questions -----

  @Override
  public void showErrorMessage(String message) {
    // Written to standard error before the headless check, so headless runs still log it.
    System.err.println("error: " + message);
    if (GraphicsEnvironment.isHeadless()) return;
    runOnEDT(() -> JOptionPane.showMessageDialog(mainFrame, message, getStr("error"), JOptionPane.ERROR_MESSAGE));
  }

  @Override
  public void showInfoMessage(String s) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(s);
      return;
    }
    runOnEDT(() -> JOptionPane.showMessageDialog(mainFrame, s, Main.DESCRIPTIVE_NAME, JOptionPane.INFORMATION_MESSAGE));
  }

  @Override
  public boolean askQuestion(String s) {
    // Without a display the answer is always no.
    if (GraphicsEnvironment.isHeadless()) return false;
    // One-element arrays carry the answer out of the lambda; runOnEDT has finished running it
    // before the return reads the answer.
    boolean[] answer = new boolean[1];
    runOnEDT(() -> answer[0] = JOptionPane.showConfirmDialog(mainFrame, s, Main.DESCRIPTIVE_NAME,
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
    return answer[0];
  }

  @Override
  public String askForInput(String title, String msg, String initVal, boolean password) {
    if (GraphicsEnvironment.isHeadless()) return null;
    String[] answer = new String[1];
    runOnEDT(() -> {
      if (password) {
        JPasswordField field = new JPasswordField(20);
        int r = JOptionPane.showConfirmDialog(mainFrame, new Object[] {msg, field}, title, JOptionPane.OK_CANCEL_OPTION);
        // Cancel or closing the dialog gives null, as cancelling the plain input dialog does.
        answer[0] = r == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
      } else {
        answer[0] = (String) JOptionPane.showInputDialog(mainFrame, msg, title, JOptionPane.QUESTION_MESSAGE, null, null, initVal);
      }
    });
    return answer[0];
  }

  @Override
  public String getPassphrase(String message) {
    return getPassphrase(message, null);
  }

  @Override
  public String getPassphrase(String message, String reply) {
    // With no message, the prompt title is used as the message too. The reply becomes initVal,
    // which the password branch of askForInput does not use.
    return askForInput(getStr("enter_passwd"), message == null ? getStr("enter_passwd") : message, reply, true);
  }

  @Override
  public SecretKeyCallback getSecretKeyCallback(AccountBookWrapper wrapper) {
    // The verifier is ignored. Each passphrase request goes to the same prompt, with the book's
    // name as the message when only a hint is given.
    return new SecretKeyCallback() {
      public void setVerifier(com.pelnovia.security.SecretKeyVerifier verifier) {
      }

      public String getPassphrase(String hint) {
        return getPassphrase(wrapper.getBook().getName(), hint);
      }

      public String getPassphrase(String filename, String hint) {
        // The outer class is named because the bare call would reach this inner method and call
        // itself.
        return PelnoviaGUI.this.getPassphrase(filename, hint);
      }
    };
  }

  @Override
  public File askForAccountBookNameToSave() {
    String name = askForInput(getStr("new_file_header"), getStr("name"), getStr("new_account_book"), false);
    // A blank or cancelled name returns null, which go treats as quitting.
    if (name == null || name.trim().length() == 0) return null;
    File folder = AccountBook.getBookFileForName(Common.getDocumentsDirectory(), name.trim());
    // An existing folder of that name is never reused; another base name is handed to
    // getUnusedFileNameWithBase.
    return folder.exists() ? AccountBook.getUnusedFileNameWithBase(Common.getDocumentsDirectory(), name.trim()) : folder;
  }

  @Override
  public void setStatus(String status, double pct) {
    // Recorded before anything else, so importFiles can tell whether an import set its own status.
    lastStatus = status;
    if (mainFrame == null) {
      System.err.println("status: " + status);
      return;
    }
    // not waited for: background work (the backup at shutdown) reports status while the Swing thread waits for it
    MainFrame frame = mainFrame;
    SwingUtilities.invokeLater(() -> frame.setStatus(status, pct));
  }

  @Override
  public void showInternetURL(String url) {
    try {
      if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
          && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
    } catch (Exception e) {
      System.err.println("error opening " + url + ": " + e);
    }
    // When no browser could be opened, the URL is shown in the status line; -1 keeps the progress
    // bar hidden.
    setStatus(url, -1);
  }

  @Override
  public boolean shutdownApp(boolean doDie) {
    // This only hides the window; shutdownCompleted disposes of it.
    runOnEDT(() -> {
      if (mainFrame != null) mainFrame.setVisible(false);
    });
    return true;
  }

  @Override
  public void shutdownCompleted() {
    runOnEDT(() -> {
      if (mainFrame != null) mainFrame.goAway();
      mainFrame = null;
    });
  }

  // ----- accounts, registers and items -----

  @Override
  public boolean selectAccount(Account account) {
    // Returns false when there is nothing to show in; otherwise the register opens on the Swing
    // thread.
    if (account == null || mainFrame == null) return false;
    runOnEDT(() -> {
      mainFrame.getAccountPanel().showRegister(account);
      mainFrame.toFront();
    });
    return true;
  }

  @Override
  public void showTxn(AbstractTxn txn) {
    if (txn == null || mainFrame == null) return;
    runOnEDT(() -> mainFrame.getAccountPanel().showTxn(txn.getAccount(), txn));
  }

  @Override
  public void showTxnFromURI(String uri) {
    AccountBook book = getBook();
    if (book == null) return;
    // Leading ? and : characters and an id= prefix are stripped, so ?id=abc and :abc both give
    // abc.
    String id = uri == null ? "" : uri.replaceFirst("^[?:]*(id=)?", "");
    AbstractTxn txn = book.getTransactionSet().getTxnByID(id);
    if (txn == null) {
      showErrorMessage(getStr("item_not_found") + ": " + id);
    } else {
      showTxn(txn);
    }
  }

  @Override
  public void showObject(SyncRecord record) {
    AccountBook book = getBook();
    String id = record == null ? null : record.getStr("id", null);
    // A missing book, a missing id or an item of any other type is reported as not found.
    Object item = book == null || id == null ? null : book.getItemForID(id);
    if (item instanceof Account) {
      selectAccount((Account) item);
    } else if (item instanceof AbstractTxn) {
      showTxn((AbstractTxn) item);
    } else if (item instanceof ReportSpec) {
      showReport((ReportSpec) item);
    } else {
      showErrorMessage(getStr("item_not_found") + ": " + id);
    }
  }

  // ----- windows reached through URI commands -----

  @Override
  public void showCOA(String coaID) {
    WindowsSupport.showAccountTree(this, getBook(), false, coaID);
  }

  @Override
  public void showCategories(String catID) {
    WindowsSupport.showAccountTree(this, getBook(), true, catID);
  }

  @Override
  public void showBudgetTool(String budgetID) {
    WindowsSupport.showBudgets(this, getBook(), budgetID);
  }

  @Override
  public void showBudget(String budgetID) {
    // Opens the same budget window as showBudgetTool.
    WindowsSupport.showBudgets(this, getBook(), budgetID);
  }

  @Override
  public void showReminders() {
    WindowsSupport.showReminders(this, getBook(), false);
  }

  @Override
  public void showUpcomingReminders() {
    WindowsSupport.showReminders(this, getBook(), true);
  }

  @Override
  public void showSearch() {
    // The search field sits in the main window's account panel, so with no window there is nothing
    // to focus.
    if (mainFrame == null) return;
    runOnEDT(() -> {
      mainFrame.toFront();
      mainFrame.getAccountPanel().focusSearchField();
    });
  }

  /** Lists the transactions of the open book that match the text. */
  public void showSearchResults(String text) {
    WindowsSupport.showSearchResults(this, getBook(), text);
  }

  @Override
  public void showReports() {
    WindowsSupport.showReports(this, getBook());
  }

  @Override
  public void showReport(ReportSpec spec) {
    WindowsSupport.showReport(this, spec);
  }

  @Override
  public void showAbout() {
    WindowsSupport.showAbout(this);
  }

  @Override
  public void showPreferences() {
    WindowsSupport.showPreferences(this);
  }

  @Override
  public void doNetSync() {
    WindowsSupport.mergeDownloadedTxns(this, getBook());
  }

  // ----- importing -----

  @Override
  public void showImportUI(String type, Account acct) {
    File f = chooseFile(type, null);
    // A file chosen for a given account is imported into that account.
    if (f != null) importFiles(java.util.Collections.singletonList(f), acct);
  }

  @Override
  public void importFile(String ext) {
    showImportUI(ext, null);
  }

  private File chooseFile(String ext, String title) {
    // Headless returns null, which callers treat as a cancelled choice.
    if (GraphicsEnvironment.isHeadless()) return null;
    File[] chosen = new File[1];
    runOnEDT(() -> {
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(title);
      if (ext != null && ext.length() > 0) {
        // The extension is both the filter's label and its suffix, with dots removed, so .qif
        // filters on qif.
        fc.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(ext, ext.replace(".", "")));
      }
      if (fc.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) chosen[0] = fc.getSelectedFile();
    });
    return chosen[0];
  }

  @Override
  public void importFile(File f) {
    List<File> files = new ArrayList<File>();
    files.add(f);
    importFiles(files);
  }

  @Override
  public void importFiles(List<File> files) {
    importFiles(files, null);
  }

  /** Imports the files; a QIF file goes into the account when one is given. */
  private void importFiles(List<File> files, Account acct) {
    for (File f : files) {
      try {
        // Cleared before each file, so the check below sees only a status set by this file's
        // import.
        lastStatus = null;
        (acct == null ? getFileImporter(f) : new FileImporter(getMain(), f, acct)).importFile();
        // what the import reported (the records it skipped) stays shown
        if (lastStatus == null) setStatus(getStr("import_done") + ": " + f.getName(), 0);
      } catch (Exception e) {
        // A failing file is reported and the loop goes on to the next one.
        showErrorMessage(getStr("import_error") + ": " + f.getName() + ": " + e);
      }
    }
    // The panel is refreshed once after all files, whether or not any of them failed.
    if (mainFrame != null) runOnEDT(() -> mainFrame.getAccountPanel().refresh());
  }

  @Override
  public FileImporter getFileImporter(File file) throws Exception {
    return new FileImporter(getMain(), file);
  }

  // ----- python -----

  @Override
  public void initializePythonInterpreter(PythonInterpreter interp) {
    // Scripts reach this object under the name pelnovia_ui; resetPythonInterpreter sets it back to
    // null.
    interp.set("pelnovia_ui", this);
  }

  @Override
  public void resetPythonInterpreter(PythonInterpreter interp) {
    interp.set("pelnovia_ui", null);
  }

  /** Runs the task on the Swing thread and waits for it. */
  static void runOnEDT(Runnable r) {
    // On the event thread the task runs directly, since invokeAndWait throws when called from that
    // thread.
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      // invokeAndWait wraps the task's exception, so its cause is rethrown inside a
      // RuntimeException. An interrupt has no cause and is wrapped as it is.
      throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
    }
  }
}
