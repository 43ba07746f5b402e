/*
 * Drives the windows behind pelnovia: URLs through Main.showURL against one book built in start,
 * and checks what the open windows show by walking their Swing components. The book has Checking
 * with three transactions dated today, Food with a child Dining, Rent and Utilities, a monthly
 * Household budget with a Rent item, a Power bill reminder due three days ago, and a memorized
 * report. All tests share that book, so transactions added by one, such as Baker, Butcher, the
 * recorded bill and Bookshop, are present in any that run later. For that reason the checks
 * compare against the model's current numbers or against lower bounds. After each test every
 * window but the main frame is disposed, and the test fails if a modal dialog was still showing.
 */
package com.pelnovia.apps.md.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.awt.QuickSearchField;
import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.Budget;
import com.zaltaria.pelnovia.model.BudgetItem;
import com.zaltaria.pelnovia.model.OnlineTxn;
import com.zaltaria.pelnovia.model.OnlineTxnList;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.pelnovia.model.Reminder;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.zaltaria.pelnovia.model.TestBooks;
import com.zaltaria.tiksync.SyncRecord;
import com.zaltaria.util.DateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.Position;

import kotlin.Pair;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * The windows that the pelnovia: commands open on the open book, run the way -invoke and the menus
 * run them (Main.showURL, then Dispatcher), and read from the windows on screen.
 */
class CommandWindowsTest {

  // the program keeps running in the background and writing here after the class ends
  @TempDir(cleanup = CleanupMode.NEVER)
  static File home;
  static PelnoviaGUI gui;
  static Main main;
  static AccountBook book;
  static Account checking, food, dining, rent, utilities;
  static ParentTxn coffee;
  static Budget budget;
  static ReportSpec spec;
  /**
   * The decimal character from preferences, used by money() so expected amounts are formatted like
   * the windows' text.
   */
  static char dec;
  /**
   * Today as a date int, fixed when the class loads; the transactions, the reminder's due date and
   * the search results are all built from it.
   */
  static int today = DateUtil.getStrippedDateInt();

  @BeforeAll
  static void start() throws Exception {
    gui = TestGUI.start(home);
    gui.go();
    main = gui.getMain();
    book = main.getCurrentAccountBook();
    dec = gui.getPreferences().getDecimalChar();
    TestBooks t = TestBooks.INSTANCE;
    checking = t.account(book, Account.AccountType.BANK, "Checking", book.getRootAccount());
    food = t.account(book, Account.AccountType.EXPENSE, "Food", book.getRootAccount());
    dining = t.account(book, Account.AccountType.EXPENSE, "Dining", food);
    rent = t.account(book, Account.AccountType.EXPENSE, "Rent", book.getRootAccount());
    utilities = t.account(book, Account.AccountType.EXPENSE, "Utilities", book.getRootAccount());
    // Grocer spends 80.00 on Food and is cleared, Coffee Corner spends 4.50 on Dining and Landlord
    // spends 1200.00 on Rent; coffee is kept so commands can select it by id.
    t.txn(book, today, checking, "Grocer", new Pair[] {new Pair<>(food, 8000L)}, AbstractTxn.ClearedStatus.CLEARED);
    coffee = t.txn(book, today, checking, "Coffee Corner", new Pair[] {new Pair<>(dining, 450L)}, AbstractTxn.ClearedStatus.UNRECONCILED);
    t.txn(book, today, checking, "Landlord", new Pair[] {new Pair<>(rent, 120000L)}, AbstractTxn.ClearedStatus.UNRECONCILED);

    budget = new Budget(book);
    budget.setName("Household");
    budget.setPeriodType(PeriodType.MONTH);
    budget.syncItem();
    BudgetItem item = budget.createItem();
    // A single item budgets 1500.00 a month for Rent from long before today, so the current month
    // has a budget set against the 1200.00 Landlord payment.
    item.setTransferAccount(rent);
    item.setAmount(150000L);
    item.setInterval(BudgetItem.INTERVAL_MONTHLY);
    item.setIntervalStartDate(20200101);
    item.syncItem();

    Reminder bill = new Reminder(book);
    bill.setDescription("Power bill");
    bill.setReminderType(Reminder.Type.TRANSACTION);
    // Due three days before today and repeating monthly on that day of the month, so the bill
    // stays overdue until it is recorded.
    int due = DateUtil.incrementDate(today, 0, 0, -3);
    bill.setInitialDateInt(due);
    bill.setRepeatMonthly(0, new int[] {due % 100});
    ParentTxn billTxn = ParentTxn.makeParentTxn(book, due, due, System.currentTimeMillis(), "", checking, "Power Co", "", 0L,
        AbstractTxn.ClearedStatus.UNRECONCILED.getCode());
    // The reminder's transaction pays 60.00 from Checking to Utilities, so recording it adds one
    // Utilities transaction.
    billTxn.addSplit(SplitTxn.makeSplitTxn(billTxn, 6000L, 6000L, 1.0, utilities, "Power Co", -1L, billTxn.getStatus()));
    bill.setTransaction(billTxn);
    bill.syncItem();

    spec = new ReportSpec(book, "My spending", ReportSpec.ReportGenerator.EXPENSES_G);
    spec.setMemorized(true);
    SyncRecord params = new SyncRecord();
    // A single report parameter, which the report window lists as a key and value row.
    params.put("date_range", "this_month");
    spec.setReportParameters(params);
    spec.syncItem();
    Thread.sleep(600);   // lets the main window's refresh after these changes pass
  }

  @AfterEach
  void closeWindowsAndCheckNoneWasModal() throws Exception {
    // On the event thread, every other window is disposed whatever the test left open, so later
    // tests find only their own windows by title. Titles of modal dialogs still showing are
    // collected first and asserted afterwards, so disposal happens even when the check fails.
    List<String> modal = TestGUI.onEDT(() -> {
      List<String> titles = new ArrayList<>();
      for (Window w : Window.getWindows()) {
        if (w == gui.getMainFrame()) continue;
        if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) titles.add(((Dialog) w).getTitle());
        w.dispose();
      }
      return titles;
    });
    assertEquals(List.of(), modal, "modal dialogs left open");
  }

  @AfterAll
  static void closeAll() throws Exception {
    TestGUI.closeAllWindows();
  }

  /** The window that the command opened: the showing SecondaryDialog with the title. */
  private static SecondaryDialog window(String title) {
    // The first showing SecondaryDialog whose title matches exactly; the command must already have
    // opened it when this is called.
    for (Window w : Window.getWindows()) {
      if (w instanceof SecondaryDialog && w.isShowing() && ((SecondaryDialog) w).getTitle().equals(title)) return (SecondaryDialog) w;
    }
    throw new AssertionError("no window " + title);
  }

  private static List<String> treeRows(JTree tree) {
    List<String> rows = new ArrayList<>();
    // Only rows currently visible are counted, because JTree's row count leaves out children of
    // collapsed nodes; each row's text is its node's toString.
    for (int i = 0; i < tree.getRowCount(); i++) {
      rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
    }
    return rows;
  }

  private static String money(Account acct, long amount) {
    // Formatted the way the windows format amounts, with the decimal character from preferences.
    return acct.getCurrencyType().formatFancy(amount, dec);
  }

  /** The values of the table's row whose column col holds the text. */
  private static List<String> row(JTable table, int col, String text) {
    for (int r = 0; r < table.getRowCount(); r++) {
      // Cells are compared through String.valueOf, so a null cell reads as "null". The first
      // matching row wins, and no match fails the test.
      if (text.equals(String.valueOf(table.getValueAt(r, col)))) {
        List<String> values = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
          values.add(String.valueOf(table.getValueAt(r, c)));
        }
        return values;
      }
    }
    throw new AssertionError("no row " + text);
  }

  /**
   * The register is the first JTable with seven columns, found by a depth-first search of the
   * account panel.
   */
  private static JTable register() {
    return registerIn(gui.getMainFrame().getAccountPanel());
  }

  private static JTable registerIn(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JTable && ((JTable) child).getColumnCount() == 7) return (JTable) child;
      if (child instanceof Container) {
        JTable t = registerIn((Container) child);
        if (t != null) return t;
      }
    }
    return null;
  }

  @Test
  @Timeout(30)
  void accountTreesRegistersAndItemsShowTheBook() throws Exception {
    // Falls back to the English title when the resource bundle has no chart_of_accounts key.
    String coaTitle = gui.getResources().containsKey("chart_of_accounts") ? gui.getStr("chart_of_accounts") : "Chart of Accounts";
    main.showURL("pelnovia:showcoa");
    List<String> coa = treeRows(TestGUI.find(window(coaTitle), JTree.class));
    // Only Checking appears in the chart of accounts, with its name and recursive balance
    // separated by four spaces; the expense categories show in the categories window instead.
    assertEquals(List.of("Checking    " + money(checking, checking.getRecursiveUserBalance())), coa);

    main.showURL("pelnovia:showcategories");
    JTree cats = TestGUI.find(window(gui.getStr("categories")), JTree.class);
    List<String> catRows = treeRows(cats);
    for (Account cat : List.of(food, dining, rent)) {
      assertTrue(catRows.contains(cat.getAccountName() + "    " + money(cat, cat.getRecursiveUserBalance())), catRows.toString());
    }
    // Food's recursive balance covers Dining: it is at least 80.00 + 4.50 = 84.50, and more once
    // other tests add food transactions.
    assertTrue(food.getRecursiveUserBalance() >= 8450L);

    main.showURL("pelnovia:account:" + checking.getUUID());
    assertSame(checking, gui.getMainFrame().getAccountPanel().getSelectedAccount());
    JTable reg = register();
    // One register row per Checking transaction.
    assertEquals(book.getTransactionSet().getTransactionsForAccount(checking).getSize(), reg.getRowCount());
    // Columns used: 2 description, 3 category, 4 amount from Checking's side and 6 running
    // balance; the last row's balance equals the account's.
    List<String> grocer = row(reg, 2, "Grocer");
    assertEquals("Food", grocer.get(3));
    assertEquals(money(checking, -8000L), grocer.get(4));
    assertEquals(money(checking, checking.getBalance()), reg.getValueAt(reg.getRowCount() - 1, 6).toString());

    main.showURL("pelnovia:showtxn?id=" + coffee.getUUID());
    // showtxn selects the transaction's row in the same register table.
    assertEquals("Coffee Corner", reg.getValueAt(reg.getSelectedRow(), 2));

    main.showURL("pelnovia:showobj?id=" + rent.getUUID());
    // showobj with an account's id selects that account, as pelnovia:account does.
    assertSame(rent, gui.getMainFrame().getAccountPanel().getSelectedAccount());

    // an unknown account is reported in the log, and nothing changes
    main.showURL("pelnovia:account:no-such-account");
    assertSame(rent, gui.getMainFrame().getAccountPanel().getSelectedAccount());
  }

  @Test
  @Timeout(30)
  void changesToTheBookKeepTheHomePageAndTheRegistersSelectedRow() throws Exception {
    AccountPanel panel = gui.getMainFrame().getAccountPanel();
    JTree sidebar = TestGUI.find(panel, JTree.class);
    // Opening Checking and then the home page on the event thread leaves no account selected;
    // selecting Checking's sidebar node, found by prefix match, must bring its register back.
    TestGUI.onEDT(() -> { main.showURL("pelnovia:account:" + checking.getUUID()); main.showURL("pelnovia:gohome"); return null; });
    TestGUI.onEDT(() -> { sidebar.setSelectionPath(sidebar.getNextMatch("Checking", 0, Position.Bias.Forward)); return null; });
    assertSame(checking, panel.getSelectedAccount(), "the account's node opens its register again");

    TestGUI.onEDT(() -> { main.showURL("pelnovia:gohome"); return null; });
    // The sidebar model object is replaced when the main window refreshes after a change, so
    // waiting for a new model waits for that refresh.
    Object model = sidebar.getModel();
    TestBooks.INSTANCE.txn(book, today, checking, "Baker", new Pair[] {new Pair<>(food, 300L)}, AbstractTxn.ClearedStatus.UNRECONCILED);
    TestGUI.waitFor(() -> sidebar.getModel() != model);
    assertNull(panel.getSelectedAccount(), "the home page stays");

    main.showURL("pelnovia:showtxn?id=" + coffee.getUUID());
    Object model2 = sidebar.getModel();
    // The same check with a register open: after the refresh the selected row is still Coffee
    // Corner, read on the event thread, with null when nothing is selected.
    TestBooks.INSTANCE.txn(book, today, checking, "Butcher", new Pair[] {new Pair<>(food, 900L)}, AbstractTxn.ClearedStatus.UNRECONCILED);
    TestGUI.waitFor(() -> sidebar.getModel() != model2);
    JTable reg = register();
    assertEquals("Coffee Corner", TestGUI.onEDT(() -> reg.getSelectedRow() < 0 ? null : reg.getValueAt(reg.getSelectedRow(), 2)));
  }

  @Test
  @Timeout(30)
  void showSearchPutsTheCursorInTheSearchFieldWhichListsMatchingTransactions() throws Exception {
    QuickSearchField field = TestGUI.find(gui.getMainFrame(), QuickSearchField.class);
    JTree sidebar = TestGUI.find(gui.getMainFrame(), JTree.class);
    // Focus goes to the sidebar first, so the move to the search field can only come from
    // showsearch.
    TestGUI.onEDT(sidebar::requestFocusInWindow);
    TestGUI.waitFor(() -> gui.getMainFrame().getMostRecentFocusOwner() == sidebar);
    main.showURL("pelnovia:showsearch");
    TestGUI.waitFor(() -> gui.getMainFrame().getMostRecentFocusOwner() == field);
    // Typing coffee and firing the field's action opens a window whose title carries the search
    // text.
    TestGUI.onEDT(() -> { field.setText("coffee"); field.postActionEvent(); return null; });
    String searchTitle = gui.getResources().containsKey("search") ? gui.getStr("search") : "Search";
    JTable found = TestGUI.find(window(searchTitle + ": coffee"), JTable.class);
    assertEquals(1, found.getRowCount());
    // Columns: date in short format, account, empty check number, description, full category name
    // Food:Dining and amount -4.50; Coffee Corner is the only match.
    assertEquals(List.of(gui.getPreferences().getShortDateFormatter().format(today), "Checking", "", "Coffee Corner",
        "Food:Dining", money(checking, -450L)), row(found, 3, "Coffee Corner"));
  }

  @Test
  @Timeout(30)
  void budgetHomeShowsTheBudgetAgainstActualSpending() throws Exception {
    main.showURL("pelnovia:budgethome:" + budget.getUUID());
    SecondaryDialog w = window(gui.getStr("bdgt_title"));
    // The budget list shows the named budget as selected.
    assertSame(budget, TestGUI.find(w, JList.class).getSelectedValue());
    List<String> rentRow = row(TestGUI.find(w, JTable.class), 0, "Rent");
    // The Rent row shows 1500.00 budgeted, 1200.00 spent through Landlord and 300.00 left.
    assertEquals(List.of("Rent", money(rent, 150000L), money(rent, 120000L), money(rent, 30000L)), rentRow);
  }

  @Test
  @Timeout(30)
  void remindersListTheOverdueBillAndRecordItNow() throws Exception {
    main.showURL("pelnovia:showupcomingreminders");
    JTable upcoming = TestGUI.find(window(gui.getStr("upcoming_items")), JTable.class);
    // Column 3 of the bill's row reads the overdue text, since its due date is three days past.
    assertEquals(gui.getStr("overdue"), row(upcoming, 1, "Power bill").get(3));

    main.showURL("pelnovia:editreminders");
    SecondaryDialog w = window(gui.getStr("edit_reminders_win_title"));
    JTable table = TestGUI.find(w, JTable.class);
    int before = book.getTransactionSet().getTransactionsForAccount(utilities).getSize();
    // The bill's row is selected and the record button clicked together on the event thread before
    // the transaction count is read.
    TestGUI.onEDT(() -> {
      for (int r = 0; r < table.getRowCount(); r++) {
        if ("Power bill".equals(table.getValueAt(r, 0))) table.setRowSelectionInterval(r, r);
      }
      TestGUI.button(w, gui.getStr("record_txn")).doClick();
      return null;
    });
    assertEquals(before + 1, book.getTransactionSet().getTransactionsForAccount(utilities).getSize());
    // Recording moves the reminder to one month after its due date, shown in column 1 in short
    // date format.
    int next = DateUtil.incrementDate(DateUtil.incrementDate(today, 0, 0, -3), 0, 1, 0);
    assertEquals(List.of("Power bill", gui.getPreferences().getShortDateFormatter().format(next)),
        row(table, 0, "Power bill").subList(0, 2));
  }

  @Test
  @Timeout(30)
  void reportsListTheMemorizedAndBuiltInSpecsAndShowOnesSettings() throws Exception {
    main.showURL("pelnovia:showreports");
    JTable list = TestGUI.find(window(gui.getStr("reports")), JTable.class);
    // Column 2 of the memorized report's row reads yes.
    assertEquals(gui.getStr("yes"), row(list, 0, "My spending").get(2));
    // One row per memorized item in the book.
    assertEquals(book.getMemorizedItems().getAllItems().size(), list.getRowCount());

    main.showURL("pelnovia:showgraph:" + spec.getUUID());
    JTable settings = TestGUI.find(window(gui.getStr("report") + ": My spending"), JTable.class);
    // The report window lists date_range with its value this_month.
    assertEquals(List.of("date_range", "this_month"), row(settings, 0, "date_range"));
  }

  @Test
  @Timeout(30)
  void aboutShowsTheVersionAndPreferencesAreSavedToTheSettingsFile() throws Exception {
    main.showURL("pelnovia:showabout");
    List<String> labels = new ArrayList<>();
    // All label texts in the about window, nested ones included.
    collectLabels(window(gui.getStr("about_pelnovia")), labels);
    // The version, the build number and the unregistered text must each appear as a whole label.
    assertTrue(labels.containsAll(List.of(main.getVersion(), String.valueOf(main.getBuild()), gui.getStr("unregistered"))),
        labels.toString());

    main.showURL("pelnovia:showprefs");
    SecondaryDialog w = window(gui.getStr("pref_header"));
    TestGUI.onEDT(() -> {
      // Fields are found by the label in front of them, filled in and confirmed with OK on the
      // event thread; the left panels text is comma-separated and is read back below as two
      // entries.
      fieldAfter(w, gui.getStr("proxy_host") + ":").setText("proxy.example");
      fieldAfter(w, gui.getStr("proxy_port") + ":").setText("3128");
      fieldAfter(w, gui.getStr("left_panels") + ":").setText("internal.networth, internal.bank_accts");
      TestGUI.find(w, OKButtonPanel.class).getOKButton().doClick();
      return null;
    });
    // OK closes the dialog, the proxy host is held in memory, and both proxy values reach the
    // preferences file.
    assertEquals(false, w.isShowing());
    assertEquals("proxy.example", gui.getPreferences().getSetting(UserPreferences.NET_PROXY_HOST, ""));
    String saved = new String(Files.readAllBytes(Common.getPreferencesFile().toPath()), "UTF-8");
    assertTrue(saved.contains("proxy.example") && saved.contains("3128"), saved);
    // the chosen home-page layout, read back as the next start reads it
    assertEquals(List.of("internal.networth", "internal.bank_accts"),
        new UserPreferences(Common.getPreferencesFile()).getVectorSetting(UserPreferences.GUI_VIEW_LEFT, null));
  }

  /**
   * Depth first over all children; a JLabel is itself a Container, so its children are searched
   * too.
   */
  private static void collectLabels(Container c, List<String> texts) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel) texts.add(((JLabel) child).getText());
      if (child instanceof Container) collectLabels((Container) child, texts);
    }
  }

  /** The text field placed right after the label with the text. */
  private static JTextField fieldAfter(Container c, String label) {
    // The field is the sibling that follows the label in the same container, cast to JTextField;
    // nested containers are searched depth first, and null means no such label was found.
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText())) return (JTextField) children[i + 1];
      if (children[i] instanceof Container) {
        JTextField f = fieldAfter((Container) children[i], label);
        if (f != null) return f;
      }
    }
    return null;
  }

  @Test
  @Timeout(30)
  void setStatusAndSetProgressShowOnTheStatusBar() throws Exception {
    // The + in the query stands for a space, so the status reads Saving now.
    main.showURL("pelnovia:setstatus?status=Saving+now");
    TestGUI.waitFor(() -> "Saving now".equals(TestGUI.statusText(gui)));
    // A progress of 0.4 shows as a bar value of 40 next to the status text.
    main.showURL("pelnovia:setprogress?status=Working&progress=0.4");
    JProgressBar bar = TestGUI.find(gui.getMainFrame(), JProgressBar.class);
    TestGUI.waitFor(() -> "Working".equals(TestGUI.statusText(gui)) && bar.isVisible() && bar.getValue() == 40);
  }

  @Test
  @Timeout(30)
  void netsyncMergesTheDownloadedTransactionsAndReportsTheCount() throws Exception {
    // Two downloaded entries on Checking: FIT1 has Coffee Corner's name, its -4.50 amount and
    // today's date, and FIT2 is a new 19.99 Bookshop payment.
    OnlineTxnList downloaded = checking.getDownloadedTxns();
    OnlineTxn same = downloaded.newTxn();   // the coffee already in the register
    same.setFITxnId("FIT1");
    same.setName("Coffee Corner");
    same.setAmount(-450);
    same.setDatePostedInt(today);
    downloaded.addNewTxn(same);
    OnlineTxn fresh = downloaded.newTxn();
    fresh.setFITxnId("FIT2");
    fresh.setName("Bookshop");
    fresh.setAmount(-1999);
    fresh.setDatePostedInt(today);
    downloaded.addNewTxn(fresh);
    downloaded.syncItem();
    int before = book.getTransactionSet().getTransactionsForAccount(checking).getSize();

    // netsync adds only the new entry to the register, empties the downloaded list and reports
    // both entries as processed.
    main.showURL("pelnovia:netsync");
    assertEquals(before + 1, book.getTransactionSet().getTransactionsForAccount(checking).getSize());
    assertEquals(0, checking.getDownloadedTxns().getTxnCount());
    TestGUI.waitFor(() -> (gui.getStr("online_all_txns_processed") + ": 2").equals(TestGUI.statusText(gui)));

    // A second run finds nothing downloaded, adds nothing and shows the text for no new online
    // transactions.
    main.showURL("pelnovia:netsync");
    assertEquals(before + 1, book.getTransactionSet().getTransactionsForAccount(checking).getSize());
    TestGUI.waitFor(() -> gui.getStr("no_new_online_txns").equals(TestGUI.statusText(gui)));
  }
}
