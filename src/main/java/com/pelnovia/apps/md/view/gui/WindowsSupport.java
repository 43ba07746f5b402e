/*
 * Builds and opens the secondary windows on the Swing event thread, after doing the checks and
 * data lookups on the calling thread. Each public show method first checks the book through
 * checkBook and that a display exists through canShow. It then queues the building of the content
 * with PelnoviaGUI.runOnEDT, gets a dialog from newWindow and hands it to showWindow. newWindow
 * and closeWindows share the openWindows map, which holds one dialog per kind key, so opening a
 * kind again first closes the old one. mergeDownloadedTxns opens no window and reports only
 * through the status bar.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.Budget;
import com.zaltaria.pelnovia.model.BudgetItemDetail;
import com.zaltaria.pelnovia.model.BudgetList;
import com.zaltaria.pelnovia.model.BudgetPeriod;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.pelnovia.model.DateReminderPair;
import com.zaltaria.pelnovia.model.GenericTxnSearch;
import com.zaltaria.pelnovia.model.OnlineTxn;
import com.zaltaria.pelnovia.model.OnlineTxnList;
import com.zaltaria.pelnovia.model.PeriodType;
import com.zaltaria.pelnovia.model.Reminder;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.pelnovia.model.TxnSearch;
import com.zaltaria.pelnovia.model.TxnSet;
import com.zaltaria.pelnovia.model.TxnUtil;
import com.zaltaria.pelnovia.online.OnlineBankingUI;
import com.zaltaria.pelnovia.online.OnlineTxnMerger;
import com.zaltaria.tiksync.SyncRecord;
import com.zaltaria.tiksync.SyncableItem;
import com.zaltaria.util.CustomDateFormat;
import com.zaltaria.util.DateUtil;
import com.zaltaria.util.StreamVector;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.awt.GridC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The program's secondary windows that the pelnovia: commands open on the open book: the chart of
 * accounts and the category tree, budgets, reminders, search results, reports, about and
 * preferences; and the merge of downloaded transactions into the registers. Each window is
 * non-modal and replaces an open window of the same kind.
 */
public class WindowsSupport {

  /** The open window of each kind, so that showing one again replaces it. Used on the Swing thread only. */
  private static final Map<String, SecondaryDialog> openWindows = new HashMap<String, SecondaryDialog>();

  /**
   * Never instantiated; every member of this class is static.
   */
  private WindowsSupport() {
  }

  /** Closes every open window of these kinds. */
  static void closeWindows() {
    // Iterates over a copy because each dialog's goAway (set up in newWindow) removes itself from
    // openWindows, which would change the map while its values are being iterated.
    for (SecondaryDialog dlg : new ArrayList<SecondaryDialog>(openWindows.values())) {
      dlg.goAway();
    }
  }

  // ----- accounts and categories -----

  /**
   * The chart of accounts (every account that is not a category) or the category tree (income and
   * expense), each account with its balance including sub-accounts. Double-clicking an account
   * shows its register; selectID (an account UUID, may be null) is selected.
   */
  public static void showAccountTree(PelnoviaGUI gui, AccountBook book, boolean categories, String selectID) {
    // An ID that matches no account shows an error but still opens the tree, just with nothing
    // selected.
    if (!checkBook(gui, book)) return;
    Account selected = null;
    if (!isBlank(selectID)) {
      selected = book.getAccountByUUID(selectID.trim());
      if (selected == null) gui.showErrorMessage(notFound(gui, selectID));
    }
    final Account toSelect = selected;
    String title = categories ? gui.getStr("categories") : str(gui, "chart_of_accounts", "Chart of Accounts");
    if (!canShow(title)) return;
    // Everything below builds Swing components, so it runs on the event thread; the account lookup
    // above ran on the calling thread.
    PelnoviaGUI.runOnEDT(() -> {
      char dec = gui.getPreferences().getDecimalChar();
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(book.getName());
      // Keeps only top-level accounts whose category flag equals the requested one; accountNode
      // applies the same test lower down, so a sub-account of the other kind is dropped together
      // with all of its descendants.
      for (Account acct : book.getRootAccount().getSubAccounts()) {
        if (acct.getAccountType().isCategory() == categories) rootNode.add(accountNode(acct, categories, dec));
      }
      JTree tree = new JTree(new DefaultTreeModel(rootNode));
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      // getRowCount grows as rows are expanded, so this loop also reaches the newly shown child
      // rows and ends with the whole tree open.
      for (int i = 0; i < tree.getRowCount(); i++) {
        tree.expandRow(i);
      }
      tree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() != 2) return;
          TreePath path = tree.getPathForLocation(e.getX(), e.getY());
          // path is null when the click misses every row; the hidden root holds the book name
          // rather than an AccountItem, so the instanceof test ignores it.
          Object value = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
          if (value instanceof AccountItem) gui.selectAccount(((AccountItem) value).acct);
        }
      });
      if (toSelect != null) {
        // Finds the node by identity of its Account in breadth-first order and selects the first
        // match only.
        for (java.util.Enumeration<?> e = rootNode.breadthFirstEnumeration(); e.hasMoreElements();) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
          if (node.getUserObject() instanceof AccountItem && ((AccountItem) node.getUserObject()).acct == toSelect) {
            TreePath path = new TreePath(node.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            break;
          }
        }
      }
      // Separate kind keys let the chart of accounts and the category tree stay open together;
      // each one replaces only a window of its own kind.
      SecondaryDialog dlg = newWindow(gui, categories ? "categories" : "coa", title);
      JPanel panel = windowPanel(new JScrollPane(tree), dlg, gui);
      showWindow(gui, dlg, panel, new Dimension(450, 550), categories ? "categories" : "coa");
    });
  }

  /**
   * The label is the account name, four spaces, then the balance including sub-accounts, formatted
   * with the user's decimal character.
   */
  private static DefaultMutableTreeNode accountNode(Account acct, boolean categories, char dec) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new AccountItem(acct,
        acct.getAccountName() + "    " + acct.getCurrencyType().formatFancy(acct.getRecursiveUserBalance(), dec)));
    for (Account sub : acct.getSubAccounts()) {
      if (sub.getAccountType().isCategory() == categories) node.add(accountNode(sub, categories, dec));
    }
    return node;
  }

  /** A tree or list entry that remembers its account. */
  private static final class AccountItem {
    final Account acct;
    final String text;

    AccountItem(Account acct, String text) {
      this.acct = acct;
      this.text = text;
    }

    @Override
    public String toString() {
      // JTree and JList show entries by their toString, so this text is what the user sees.
      return text;
    }
  }

  // ----- budgets -----

  /**
   * The budgets of the book, and for the chosen one (budgetID, a budget UUID or key, else the
   * current budget) its items budgeted against actual amounts for its current period.
   */
  public static void showBudgets(PelnoviaGUI gui, AccountBook book, String budgetID) {
    if (!checkBook(gui, book)) return;
    BudgetList budgets = book.getBudgets();
    Budget chosen = null;
    if (!isBlank(budgetID)) {
      // Looks the text up first as a budget ID and then as a key; if neither matches, an error is
      // shown and the current budget is used instead.
      chosen = budgets.getBudgetWithID(budgetID.trim());
      if (chosen == null) chosen = budgets.getBudgetWithKey(budgetID.trim());
      if (chosen == null) gui.showErrorMessage(notFound(gui, budgetID));
    }
    // first can still be null when the book has no current budget, in which case the table starts
    // empty.
    if (chosen == null) chosen = budgets.findCurrentBudget();
    final Budget first = chosen;
    String title = gui.getStr("bdgt_title");
    if (!canShow(title)) return;
    PelnoviaGUI.runOnEDT(() -> {
      JList<Budget> list = new JList<Budget>(new Vector<Budget>(budgets.getAllBudgets()));
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JLabel periodLabel = new JLabel(gui.getStr("no_bdgt_selected"));
      DefaultTableModel model = readOnlyModel(gui.getStr("category"), gui.getStr("bdgt_amt_s"),
          gui.getStr("bdgt_actual_s"), gui.getStr("bdgt_diff_s"));
      // Skips the in-between events of a drag selection. Because the listener is attached before
      // setSelectedValue below, that initial selection also fills the table.
      list.addListSelectionListener(e -> {
        if (!e.getValueIsAdjusting()) loadBudget(gui, book, list.getSelectedValue(), periodLabel, model);
      });
      if (first != null) list.setSelectedValue(first, true);

      JPanel right = new JPanel(new BorderLayout(0, 6));
      right.add(periodLabel, BorderLayout.NORTH);
      right.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), right);
      split.setDividerLocation(180);
      SecondaryDialog dlg = newWindow(gui, "budgets", title);
      showWindow(gui, dlg, windowPanel(split, dlg, gui), new Dimension(750, 450), "budgets");
    });
  }

  /** Fills the table with the budget's items against actual amounts for its current period. */
  private static void loadBudget(PelnoviaGUI gui, AccountBook book, Budget budget, JLabel periodLabel, DefaultTableModel model) {
    // Clearing first keeps rows from a previously selected budget out of the table.
    model.setRowCount(0);
    if (budget == null) {
      periodLabel.setText(gui.getStr("no_bdgt_selected"));
      return;
    }
    char dec = gui.getPreferences().getDecimalChar();
    CustomDateFormat dateFormat = gui.getPreferences().getShortDateFormatter();
    PeriodType periodType = budget.getPeriodType();
    // The period is the one of the budget's period type that contains today; for a monthly type
    // that is the whole current month.
    BudgetPeriod period = new BudgetPeriod(periodType.getFirstDayInPeriod(DateUtil.getStrippedDateInt()), periodType);
    // A single date range is passed, so every per-period value below is read at index 0.
    Budget.CalculationResults results = budget.calculate(new DateRange[] {period.getDateRange()}, false, false);
    periodLabel.setText(budget.getName() + " - " + gui.getStr("current_period") + ": "
        + dateFormat.format(period.getStartDate()) + " - " + dateFormat.format(period.getEndDate()));
    for (BudgetItemDetail item : results.getItemList()) {
      CurrencyType curr = item.getItemCurrency();
      model.addRow(new Object[] {
        item.getCategory() == null ? "" : item.getCategory().getFullAccountName(),
        curr.formatFancy(item.getBudgeted(0), dec),
        curr.formatFancy(item.getActual(0), dec),
        curr.formatFancy(item.getDiff(0), dec)});
    }
    // The totals come out of the results in one figure each and are formatted in the book's base
    // currency, not in the item currencies.
    CurrencyType base = book.getCurrencies().getBaseType();
    long budgetedIncome = results.getBudgetedIncome(0);
    long actualIncome = results.getActualIncome(0);
    long budgetedExpenses = results.getBudgetedExpenses(0);
    long actualExpenses = results.getActualExpenses(0);
    // The difference columns are signed so that a positive number is favourable. For example,
    // budgeted income 1000 with actual 1200 shows +200, while budgeted expenses 800 with actual
    // 900 shows 800 - 900 = -100.
    model.addRow(new Object[] {gui.getStr("total_income"), base.formatFancy(budgetedIncome, dec),
        base.formatFancy(actualIncome, dec), base.formatFancy(actualIncome - budgetedIncome, dec)});
    model.addRow(new Object[] {gui.getStr("total_expenses"), base.formatFancy(budgetedExpenses, dec),
        base.formatFancy(actualExpenses, dec), base.formatFancy(budgetedExpenses - actualExpenses, dec)});
  }

  // ----- reminders -----

  /**
   * upcomingOnly false: every reminder with its next date, to delete one or to record its next
   * occurrence now. upcomingOnly true: the overdue reminders and those due in the next two weeks.
   */
  public static void showReminders(PelnoviaGUI gui, AccountBook book, boolean upcomingOnly) {
    if (!checkBook(gui, book)) return;
    String title = gui.getStr(upcomingOnly ? "upcoming_items" : "edit_reminders_win_title");
    if (!canShow(title)) return;
    PelnoviaGUI.runOnEDT(() -> {
      // "upcoming" and "reminders" are separate kinds, so both windows can be open together.
      SecondaryDialog dlg = newWindow(gui, upcomingOnly ? "upcoming" : "reminders", title);
      JPanel panel;
      if (upcomingOnly) {
        DefaultTableModel model = readOnlyModel(gui.getStr("txn_date"), gui.getStr("r_desc"), gui.getStr("amount"),
            gui.getStr("status"));
        int today = DateUtil.getStrippedDateInt();
        Calendar cal = Calendar.getInstance();
        DateUtil.setCalendarDate(cal, today);
        // Overdue items are taken as of today and each is labelled overdue.
        for (DateReminderPair pair : book.getReminders().getOverdueItems(cal)) {
          model.addRow(reminderRow(gui, pair.date, pair.reminder, gui.getStr("overdue")));
        }
        int last = DateUtil.incrementDate(today, 0, 0, 14);
        // Visits each of the 14 days after today (today + 1 through today + 14 inclusive) and
        // lists the reminders falling on that day.
        for (int day = DateUtil.incrementDate(today, 0, 0, 1); day <= last; day = DateUtil.incrementDate(day, 0, 0, 1)) {
          DateUtil.setCalendarDate(cal, day);
          for (Reminder r : book.getReminders().getRemindersOnDay(cal)) {
            model.addRow(reminderRow(gui, day, r, gui.getStr("upcoming")));
          }
        }
        panel = windowPanel(new JScrollPane(new JTable(model)), dlg, gui);
      } else {
        // rows holds the reminders in the same order as the table rows. The table has no sorter,
        // so a selected row index can be used directly as an index into rows.
        List<Reminder> rows = new ArrayList<Reminder>();
        DefaultTableModel model = readOnlyModel(gui.getStr("r_desc"), gui.getStr("date_due"), gui.getStr("amount"),
            gui.getStr("status"));
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Runnable reload = () -> {
          rows.clear();
          rows.addAll(book.getReminders().getAllReminders());
          // Sorts by description ignoring case; reload rebuilds both rows and the table so that
          // they stay aligned.
          Collections.sort(rows, (r1, r2) -> r1.getDescription().compareToIgnoreCase(r2.getDescription()));
          model.setRowCount(0);
          int today = DateUtil.getStrippedDateInt();
          for (Reminder r : rows) {
            int next = nextOccurrence(r);
            // No occurrence in the next two years gives an empty status. A next date equal to
            // today or earlier counts as overdue, so a reminder due today shows as overdue.
            String status = next == 0 ? "" : gui.getStr(next <= today ? "overdue" : "upcoming");
            Object[] row = reminderRow(gui, next, r, status);
            // reminderRow puts the date first; the columns are reordered here so that the
            // description comes first.
            model.addRow(new Object[] {row[1], row[0], row[2], row[3]});
          }
        };
        reload.run();
        JButton delete = new JButton(gui.getStr("r_remove"));
        delete.addActionListener(e -> {
          int i = table.getSelectedRow();
          if (i < 0) return;
          Reminder r = rows.get(i);
          // The deletion happens only after the user confirms; the reload then removes the row.
          if (!gui.askQuestion(gui.getStr("confirm_delete_reminder") + r.getDescription())) return;
          book.getReminders().removeReminder(r);
          reload.run();
        });
        JButton record = new JButton(gui.getStr("record_txn"));
        record.addActionListener(e -> {
          int i = table.getSelectedRow();
          if (i < 0) return;
          // Records without asking for confirmation, then reloads so the row shows the reminder's
          // following occurrence.
          recordNextOccurrence(gui, book, rows.get(i));
          reload.run();
        });
        // The extra buttons appear in the order Delete, Record, and then windowPanel's Close
        // button.
        panel = windowPanel(new JScrollPane(table), dlg, gui, delete, record);
      }
      showWindow(gui, dlg, panel, new Dimension(650, 400), upcomingOnly ? "upcoming" : "reminders");
    });
  }

  /** The next unacknowledged occurrence of the reminder within two years, or 0 when there is none. */
  private static int nextOccurrence(Reminder r) {
    // Looks no further than two years from today, so a reminder whose next date is further out
    // counts as having none.
    return r.getNextOccurance(DateUtil.incrementDate(DateUtil.getStrippedDateInt(), 2, 0, 0));
  }

  /** date, description, amount, status; the amount is that of a transaction reminder's transaction. */
  private static Object[] reminderRow(PelnoviaGUI gui, int date, Reminder r, String status) {
    // The amount stays empty for a note reminder, and also for a transaction whose account is
    // null.
    String amount = "";
    if (r.getReminderType() == Reminder.Type.TRANSACTION) {
      AbstractTxn txn = r.getTransaction();
      if (txn.getAccount() != null) {
        amount = txn.getAccount().getCurrencyType().formatFancy(txn.getValue(), gui.getPreferences().getDecimalChar());
      }
    }
    // A date of 0 means "no occurrence" and shows as an empty cell.
    String dateText = date == 0 ? "" : gui.getPreferences().getShortDateFormatter().format(date);
    return new Object[] {dateText, r.getDescription(), amount, status};
  }

  /**
   * Records the reminder's next occurrence now: a transaction reminder commits its transaction on
   * that date, as auto-commit does; a note is acknowledged through that date.
   */
  private static void recordNextOccurrence(PelnoviaGUI gui, AccountBook book, Reminder r) {
    int next = nextOccurrence(r);
    // With no occurrence within two years nothing is recorded; only a status message appears.
    if (next == 0) {
      gui.setStatus(gui.getStr("r_no_upcoming"), 0);
      return;
    }
    try {
      if (r.getReminderType() == Reminder.Type.TRANSACTION) {
        // The reminder list commits the transaction dated on the next occurrence, with the int
        // date converted to the long form autoCommitReminder takes.
        book.getReminders().autoCommitReminder(DateUtil.convertIntDateToLong(next), r, true);
      } else {
        // A note is marked acknowledged through its next date and then synced so that the change
        // is kept.
        r.setAcknowledgedInt(next);
        r.syncItem();
      }
    } catch (Exception e) {
      // On failure the error is shown and the method returns before the status line and the
      // main-window refresh.
      gui.showErrorMessage(gui.getStr("error") + ": " + r.getDescription() + ": " + e);
      return;
    }
    gui.setStatus(gui.getStr("record_txn") + ": " + r.getDescription() + " "
        + gui.getPreferences().getShortDateFormatter().format(next), 0);
    refreshMainWindow(gui);
  }

  // ----- search -----

  /**
   * The transactions that match the text: any text field, or also dates and amounts when the text
   * holds a digit. Double-clicking one shows it in its register.
   */
  public static void showSearchResults(PelnoviaGUI gui, AccountBook book, String text) {
    if (!checkBook(gui, book)) return;
    if (isBlank(text)) return;
    String query = text.trim();
    UserPreferences prefs = gui.getPreferences();
    char dec = prefs.getDecimalChar();
    CustomDateFormat dateFormat = prefs.getShortDateFormatter();
    // Any digit in the query widens the search to dates and amounts. For example, "12" searches
    // every field, while "rent" searches text fields only.
    GenericTxnSearch.Field field = query.matches(".*\\d.*") ? GenericTxnSearch.Field.ANY : GenericTxnSearch.Field.ANY_TEXT;
    TxnSearch search = new GenericTxnSearch(field, query, dec, dateFormat);
    // The search and the date sort run on the calling thread; only the table building is queued
    // for the event thread.
    TxnSet found = book.getTransactionSet().getTransactions(search);
    found.sortWithComparator(TxnUtil.DATE_COMPARATOR);
    String title = str(gui, "search", "Search") + ": " + query;
    if (!canShow(title)) return;
    PelnoviaGUI.runOnEDT(() -> {
      List<AbstractTxn> txns = new ArrayList<AbstractTxn>();
      DefaultTableModel model = readOnlyModel(gui.getStr("table_column_date"), gui.getStr("table_column_account"),
          gui.getStr("table_column_checknum"), gui.getStr("table_column_description"), gui.getStr("table_column_category"),
          gui.getStr("table_column_amount"));
      for (int i = 0; i < found.getSize(); i++) {
        AbstractTxn t = found.getTxnAt(i).getParentTxn();   // each transaction once, from its account's side
        // Several matched splits can share one parent, so the parent is added only the first time
        // it is seen; txns then stays index-aligned with the model rows.
        if (txns.contains(t)) continue;
        txns.add(t);
        model.addRow(new Object[] {
          dateFormat.format(t.getDateInt()),
          t.getAccount().getFullAccountName(),
          t.getCheckNumber(),
          t.getDescription(),
          t.getOtherTxnCount() == 1 ? t.getOtherTxn(0).getAccount().getFullAccountName()
              : t.getOtherTxnCount() > 1 ? gui.getStr("split") : "",
          t.getAccount().getCurrencyType().formatFancy(t.getValue(), dec)});
      }
      JTable table = new JTable(model);
      table.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          int row = table.rowAtPoint(e.getPoint());
          // The row index is converted to a model index, which matches the txns index because both
          // were filled in the same loop.
          if (e.getClickCount() == 2 && row >= 0) gui.showTxn(txns.get(table.convertRowIndexToModel(row)));
        }
      });
      JPanel inside = new JPanel(new BorderLayout(0, 6));
      // The count is of distinct transactions after removing duplicates, not of raw search
      // matches.
      inside.add(new JLabel(txns.size() + " " + gui.getStr("report_transactions")), BorderLayout.NORTH);
      inside.add(new JScrollPane(table), BorderLayout.CENTER);
      SecondaryDialog dlg = newWindow(gui, "search", title);
      showWindow(gui, dlg, windowPanel(inside, dlg, gui), new Dimension(800, 450), "search");
    });
  }

  // ----- reports -----

  /**
   * The built-in and memorized reports and graphs of the book. Double-clicking one shows its
   * settings; the reports themselves are made by the reports extension, which is not part of this
   * program.
   */
  public static void showReports(PelnoviaGUI gui, AccountBook book) {
    if (!checkBook(gui, book)) return;
    // The spec list is read once, here; table row indexes map straight into it when a row is
    // double-clicked.
    List<ReportSpec> specs = book.getMemorizedItems().getAllItems();
    String title = gui.getStr("reports");
    if (!canShow(title)) return;
    PelnoviaGUI.runOnEDT(() -> {
      DefaultTableModel model = readOnlyModel(gui.getStr("name"), gui.getStr("type"), gui.getStr("memorized"));
      for (ReportSpec spec : specs) {
        model.addRow(new Object[] {specName(spec), specKind(gui, spec), spec.isMemorized() ? gui.getStr("yes") : ""});
      }
      JTable table = new JTable(model);
      table.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          int row = table.rowAtPoint(e.getPoint());
          if (e.getClickCount() == 2 && row >= 0) gui.showReport(specs.get(table.convertRowIndexToModel(row)));
        }
      });
      JPanel inside = new JPanel(new BorderLayout(0, 6));
      inside.add(note(gui.getStr("reports_ext_note")), BorderLayout.NORTH);
      inside.add(new JScrollPane(table), BorderLayout.CENTER);
      SecondaryDialog dlg = newWindow(gui, "reports", title);
      showWindow(gui, dlg, windowPanel(inside, dlg, gui), new Dimension(550, 500), "reports");
    });
  }

  /** One report or graph: its name, kind and stored settings, and that producing it needs the reports extension. */
  public static void showReport(PelnoviaGUI gui, ReportSpec spec) {
    // A null spec shows a not-found error and opens no window.
    if (spec == null) {
      gui.showErrorMessage(notFound(gui, gui.getStr("report")));
      return;
    }
    String title = gui.getStr("report") + ": " + specName(spec);
    if (!canShow(title)) return;
    PelnoviaGUI.runOnEDT(() -> {
      ReportSpec.ReportGenerator generator = spec.getReportGenerator();
      JPanel form = new JPanel(new GridBagLayout());
      int y = 0;
      y = addFormRow(form, y, gui.getStr("name"), new JLabel(specName(spec)));
      y = addFormRow(form, y, gui.getStr("type"), new JLabel(specKind(gui, spec)));
      y = addFormRow(form, y, gui.getStr("memorized"), new JLabel(spec.isMemorized() ? gui.getStr("yes") : gui.getStr("no")));
      // The ID row appears only for memorized specs.
      if (spec.isMemorized()) y = addFormRow(form, y, "ID", new JLabel(spec.getUUID()));

      DefaultTableModel model = readOnlyModel(gui.getStr("settings"), "");
      SyncRecord params = spec.getReportParameters();
      List<String> keys = new ArrayList<String>(params.keySet());
      // Sorting the parameter keys gives the settings table a stable alphabetical order.
      Collections.sort(keys);
      for (String key : keys) {
        model.addRow(new Object[] {key, params.get(key)});
      }
      JPanel inside = new JPanel(new BorderLayout(0, 6));
      inside.add(form, BorderLayout.NORTH);
      inside.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
      // The generator's long ID is appended to the note only when the spec has a generator.
      inside.add(note(gui.getStr("report_ext_note") + (generator == null ? "" : " " + generator.getLongID())), BorderLayout.SOUTH);
      SecondaryDialog dlg = newWindow(gui, "report", title);
      showWindow(gui, dlg, windowPanel(inside, dlg, gui), new Dimension(550, 450), "report");
    });
  }

  private static String specName(ReportSpec spec) {
    // Falls back from the spec's name to the generator's short ID, and then to the spec's UUID
    // when there is no generator.
    if (!isBlank(spec.getName())) return spec.getName();
    ReportSpec.ReportGenerator generator = spec.getReportGenerator();
    return generator != null ? generator.getShortID() : spec.getUUID();
  }

  private static String specKind(PelnoviaGUI gui, ReportSpec spec) {
    ReportSpec.ReportGenerator generator = spec.getReportGenerator();
    // Without a generator the kind is empty; otherwise it is the word for graph or report followed
    // by the generator's short ID in parentheses.
    if (generator == null) return "";
    String type = generator.getReportType() == ReportSpec.Type.GRAPH ? gui.getStr("graph") : gui.getStr("report");
    return type + " (" + generator.getShortID() + ")";
  }

  // ----- about and preferences -----

  /** The program's name, version and build, and its licence state. */
  public static void showAbout(PelnoviaGUI gui) {
    String title = gui.getStr("about_pelnovia");
    if (!canShow(title)) return;
    Main main = gui.getMain();
    PelnoviaGUI.runOnEDT(() -> {
      JPanel form = new JPanel(new GridBagLayout());
      JLabel name = new JLabel(Main.DESCRIPTIVE_NAME);
      // The program name is bold and four points larger than the default label font.
      name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() + 4));
      // The name cell spans both form columns with 10 pixels below it, so the rows below start at
      // row 1.
      GridC nameCell = GridC.getc(0, 0).insets(0, 0, 10, 0);
      nameCell.gridwidth = 2;
      form.add(name, nameCell);
      int y = 1;
      y = addFormRow(form, y, gui.getStr("version"), new JLabel(main.getVersion()));
      y = addFormRow(form, y, gui.getStr("build"), new JLabel(String.valueOf(main.getBuild())));
      addFormRow(form, y, str(gui, "license", "Licence"),
          new JLabel(main.isRegistered() ? str(gui, "registered", "Registered") : gui.getStr("unregistered")));
      SecondaryDialog dlg = newWindow(gui, "about", title);
      // A null size makes showWindow pack the dialog to its preferred size.
      showWindow(gui, dlg, windowPanel(form, dlg, gui), null, null);
    });
  }

  /**
   * The settings the program reads: data folder, backup folder and number of backups to keep, proxy,
   * home-page layout (view IDs of the left and right columns), date format and locale. OK stores
   * them in the preferences and saves the preferences file.
   */
  public static void showPreferences(PelnoviaGUI gui) {
    String title = gui.getStr("pref_header");
    if (!canShow(title)) return;
    UserPreferences prefs = gui.getPreferences();
    PelnoviaGUI.runOnEDT(() -> {
      JTextField dataDir = new JTextField(prefs.getSetting(UserPreferences.DATA_DIR, ""), 25);
      JTextField backupDir = new JTextField(prefs.getSetting(UserPreferences.BACKUP_LOCATION, ""), 25);
      // The spinner accepts whole numbers from -1 to 9999 in steps of 1.
      JSpinner backupsToKeep = new JSpinner(new SpinnerNumberModel(prefs.getNumBackupsToKeep(), -1, 9999, 1));
      JCheckBox useProxy = new JCheckBox(gui.getStr("use_proxy"), prefs.getBoolSetting(UserPreferences.NET_USE_PROXY, false));
      JTextField proxyHost = new JTextField(prefs.getSetting(UserPreferences.NET_PROXY_HOST, ""), 20);
      JTextField proxyPort = new JTextField(prefs.getSetting(UserPreferences.NET_PROXY_PORT, ""), 6);
      // The stored view ID lists are shown comma-separated; splitToVector turns the edited text
      // back into a list on OK.
      JTextField leftViews = new JTextField(joinVector(prefs.getVectorSetting(UserPreferences.GUI_VIEW_LEFT, new StreamVector())), 30);
      JTextField rightViews = new JTextField(joinVector(prefs.getVectorSetting(UserPreferences.GUI_VIEW_RIGHT, new StreamVector())), 30);
      String oldDateFormat = prefs.getShortDateFormat();
      JTextField dateFormat = new JTextField(oldDateFormat, 12);
      Locale oldLocale = prefs.getLocale();
      Vector<LocaleItem> locales = new Vector<LocaleItem>();
      LocaleItem current = null;
      for (Locale loc : prefs.getAvailableLocales()) {
        LocaleItem item = new LocaleItem(loc);
        if (loc.equals(oldLocale)) current = item;
        locales.add(item);
      }
      // If the current locale is not among the available ones it is added at the top, so the combo
      // box can still show it as selected.
      if (current == null) {
        current = new LocaleItem(oldLocale);
        locales.add(0, current);
      }
      JComboBox<LocaleItem> locale = new JComboBox<LocaleItem>(locales);
      locale.setSelectedItem(current);

      JPanel form = new JPanel(new GridBagLayout());
      int y = 0;
      y = addHeading(form, y, gui.getStr("pref_general"));
      y = addFormRow(form, y, gui.getStr("data_folder"), dataDir);
      y = addFormRow(form, y, gui.getStr("date_format"), dateFormat);
      y = addFormRow(form, y, gui.getStr("locale"), locale);
      y = addHeading(form, y, gui.getStr("pref_backup"));
      y = addFormRow(form, y, gui.getStr("p_bkup_s_l"), backupDir);
      y = addFormRow(form, y, gui.getStr("p_b_destroy_msg1"), backupsToKeep);
      y = addHeading(form, y, gui.getStr("pref_network"));
      y = addFormRow(form, y, "", useProxy);
      y = addFormRow(form, y, gui.getStr("proxy_host"), proxyHost);
      y = addFormRow(form, y, gui.getStr("proxy_port"), proxyPort);
      y = addHeading(form, y, gui.getStr("pref_homepage"));
      y = addFormRow(form, y, gui.getStr("left_panels"), leftViews);
      addFormRow(form, y, gui.getStr("right_panels"), rightViews);

      SecondaryDialog dlg = newWindow(gui, "prefs", title);
      OKButtonPanel buttons = new OKButtonPanel(gui, answer -> {
        // Any answer other than OK closes the window and stores nothing.
        if (answer != OKButtonPanel.ANSWER_OK) {
          dlg.goAway();
          return;
        }
        String port = proxyPort.getText().trim();
        // A non-empty port must be one to five digits: "8080" passes, while "80a" and "123456"
        // fail. A failure shows an error and returns before anything is stored, leaving the window
        // open.
        if (port.length() > 0 && !port.matches("\\d{1,5}")) {
          gui.showErrorMessage(gui.getStr("proxy_port") + ": " + port);
          return;
        }
        // A blank folder field leaves the stored folder unchanged instead of clearing it.
        if (!isBlank(dataDir.getText())) prefs.setSetting(UserPreferences.DATA_DIR, dataDir.getText().trim());
        if (!isBlank(backupDir.getText())) prefs.setSetting(UserPreferences.BACKUP_LOCATION, backupDir.getText().trim());
        prefs.setNumBackupsToKeep(((Number) backupsToKeep.getValue()).intValue());
        prefs.setSetting(UserPreferences.NET_USE_PROXY, useProxy.isSelected());
        prefs.setSetting(UserPreferences.NET_PROXY_HOST, proxyHost.getText().trim());
        prefs.setSetting(UserPreferences.NET_PROXY_PORT, port);
        prefs.setSetting(UserPreferences.GUI_VIEW_LEFT, splitToVector(leftViews.getText()));
        prefs.setSetting(UserPreferences.GUI_VIEW_RIGHT, splitToVector(rightViews.getText()));
        prefs.setSetting(UserPreferences.GUI_VIEW_CFGRD, true);   // else the next start writes the default views back
        // The date format is set only when it is non-blank and differs from the value shown when
        // the window opened.
        if (!isBlank(dateFormat.getText()) && !dateFormat.getText().trim().equals(oldDateFormat)) {
          prefs.setShortDateFormat(dateFormat.getText().trim());
        }
        Locale newLocale = ((LocaleItem) locale.getSelectedItem()).locale;
        if (!newLocale.equals(oldLocale)) prefs.setLocale(newLocale);
        // Listeners are told of the new settings before the file is saved.
        prefs.firePreferencesUpdated();
        try {
          gui.getMain().savePreferences();
        } catch (Exception e) {
          // A failed save is reported, but the main window is still refreshed and the dialog
          // closed, with the new settings kept in memory.
          gui.showErrorMessage(gui.getStr("error_saving_file") + ": " + e);
        }
        refreshMainWindow(gui);
        dlg.goAway();
      }, OKButtonPanel.QUESTION_OK_CANCEL);
      JPanel panel = new JPanel(new BorderLayout(0, 10));
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.add(form, BorderLayout.CENTER);
      panel.add(buttons, BorderLayout.SOUTH);
      // A null size makes the dialog fit the form.
      showWindow(gui, dlg, panel, null, "prefs");
    });
  }

  /** A locale shown by its display name. */
  private static final class LocaleItem {
    final Locale locale;

    LocaleItem(Locale locale) {
      this.locale = locale;
    }

    @Override
    public String toString() {
      // The display name is in the default locale's language.
      return locale.getDisplayName();
    }
  }

  /**
   * Joins the entries with a comma and a space; for example, entries a and b give "a, b".
   */
  private static String joinVector(StreamVector v) {
    StringBuilder sb = new StringBuilder();
    for (Object o : v) {
      if (sb.length() > 0) sb.append(", ");
      sb.append(o);
    }
    return sb.toString();
  }

  /**
   * Splits on commas, trims each part and drops empty ones; for example, "a, ,b" gives a and b.
   */
  private static StreamVector splitToVector(String s) {
    StreamVector v = new StreamVector();
    for (String part : s.split(",")) {
      if (part.trim().length() > 0) v.add(part.trim());
    }
    return v;
  }

  // ----- downloaded transactions -----

  /**
   * Stand-in for netsync: this program holds no bank connection code and cannot reach bank servers,
   * so nothing is downloaded here. What it does is the local half: the downloaded transactions that
   * each account already holds (its OnlineTxnList, filled by an earlier download or import) are
   * merged into the account's register by OnlineTxnMerger and then taken off the list; the count
   * goes to the status bar.
   */
  public static void mergeDownloadedTxns(PelnoviaGUI gui, AccountBook book) {
    if (!checkBook(gui, book)) return;
    // The lists that hold transactions. Account.getDownloadedTxns() makes an empty list for an
    // account that has none, so it is only asked for accounts whose list is among these: the list
    // at "<account id>.oltxns" or the one named by the account's "ol_txns_list_id".
    Set<String> pendingLists = new HashSet<String>();
    // Only lists holding at least one transaction are recorded, by UUID.
    for (SyncableItem item : book.getItemsWithType(OnlineTxnList.SYNCABLE_TYPE_VALUE)) {
      if (item instanceof OnlineTxnList && ((OnlineTxnList) item).getTxnCount() > 0) {
        pendingLists.add(((OnlineTxnList) item).getUUID());
      }
    }
    int count = 0;
    List<Account> accounts = new ArrayList<Account>();
    // The account tree is walked only when some list has transactions; otherwise count stays 0 and
    // the status reports that there is nothing new.
    if (!pendingLists.isEmpty()) addAllAccounts(book.getRootAccount(), accounts);
    for (Account acct : accounts) {
      // An account is skipped unless one of its two possible list IDs is among the pending lists.
      if (!pendingLists.contains(acct.getUUID() + ".oltxns")
          && !pendingLists.contains(acct.getParameter("ol_txns_list_id", ""))) continue;
      OnlineTxnList list = acct.getDownloadedTxns();
      if (list == null || list.getTxnCount() == 0) continue;
      List<OnlineTxn> txns = new ArrayList<OnlineTxn>();
      for (int i = 0; i < list.getTxnCount(); i++) {
        OnlineTxn t = list.getTxn(i);
        // Null entries in the list are left out of the merge.
        if (t != null) txns.add(t);
      }
      try {
        new OnlineTxnMerger(new OnlineBankingUI() { }, acct).mergeTransactionsIntoRegister(txns);
      } catch (Exception e) {
        // A failed merge is reported and that account's list is kept as it is; the loop then goes
        // on to the next account.
        gui.showErrorMessage(acct.getFullAccountName() + ": " + e);
        continue;
      }
      // Only after a successful merge is the list emptied and synced, and the account told that
      // its downloaded transactions changed.
      list.removeAllTxns();
      list.syncItem();
      acct.downloadedTxnsUpdated();
      // count adds up the merged transactions across accounts; for example, 3 in one account and 2
      // in another report 5.
      count += txns.size();
    }
    gui.setStatus(count == 0 ? gui.getStr("no_new_online_txns") : gui.getStr("online_all_txns_processed") + ": " + count, 0);
    if (count > 0) refreshMainWindow(gui);
  }

  /**
   * Depth-first walk that adds each account before its sub-accounts; the root itself is not added.
   */
  private static void addAllAccounts(Account parent, List<Account> accounts) {
    for (Account acct : parent.getSubAccounts()) {
      accounts.add(acct);
      addAllAccounts(acct, accounts);
    }
  }

  // ----- shared parts -----

  /** Reports a missing book and returns false. */
  private static boolean checkBook(PelnoviaGUI gui, AccountBook book) {
    if (book != null) return true;
    gui.showErrorMessage(gui.getStr("no_file_opened_error"));
    return false;
  }

  /** False, with a note on stderr, when there is no display to open a window on. */
  private static boolean canShow(String title) {
    // Each show method calls this before queuing any Swing work, so a headless run only prints a
    // note.
    if (!GraphicsEnvironment.isHeadless()) return true;
    System.err.println("no display: cannot open the window " + title);
    return false;
  }

  private static String notFound(PelnoviaGUI gui, String id) {
    return str(gui, "item_not_found", "Item not found") + ": " + id;
  }

  /** The string for the key, or the English text when the key is not among the strings. */
  private static String str(PelnoviaGUI gui, String key, String english) {
    // Lets windows still get a title when the resource bundle lacks a key.
    return gui.getResources().containsKey(key) ? gui.getStr(key) : english;
  }

  private static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  private static DefaultTableModel readOnlyModel(Object... columns) {
    // Keeps every cell read-only; the model starts with zero rows and takes its columns from the
    // identifiers passed in.
    DefaultTableModel model = new DefaultTableModel(0, 0) {
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    model.setColumnIdentifiers(columns);
    return model;
  }

  private static JComponent note(String text) {
    // A read-only, see-through text area that wraps at word boundaries, used as a multi-line
    // label.
    JTextArea area = new JTextArea(text);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setEditable(false);
    area.setOpaque(false);
    return area;
  }

  private static int addHeading(JPanel form, int y, String text) {
    JLabel label = new JLabel(text);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    // Every heading but the first gets 10 pixels above it; each heading spans both columns and
    // returns the next free row.
    GridC cell = GridC.getc(0, y).insets(y == 0 ? 0 : 10, 0, 2, 0);
    cell.gridwidth = 2;
    cell.anchor = GridC.WEST;
    form.add(label, cell);
    return y + 1;
  }

  private static int addFormRow(JPanel form, int y, String label, JComponent field) {
    // The colon is added only to a non-empty label, so the proxy checkbox row has a bare empty
    // label.
    form.add(new JLabel(label.length() > 0 ? label + ":" : label), GridC.getc(0, y).label());
    form.add(field, GridC.getc(1, y).field());
    return y + 1;
  }

  /** The window's content with a row of buttons below it, Close last. */
  private static JPanel windowPanel(JComponent content, SecondaryDialog dlg, PelnoviaGUI gui, JButton... buttons) {
    JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    for (JButton b : buttons) {
      buttonRow.add(b);
    }
    // Close always comes last and disposes the dialog through goAway.
    JButton close = new JButton(gui.getStr("close"));
    close.addActionListener(e -> dlg.goAway());
    buttonRow.add(close);
    JPanel panel = new JPanel(new BorderLayout(0, 10));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(content, BorderLayout.CENTER);
    panel.add(buttonRow, BorderLayout.SOUTH);
    return panel;
  }

  /** A new non-modal window over the main window, closing an open one of the same kind. */
  private static SecondaryDialog newWindow(PelnoviaGUI gui, String kind, String title) {
    // The old window is unregistered before it is closed, so its own goAway finds a different
    // entry, or none, and leaves the map alone.
    SecondaryDialog old = openWindows.remove(kind);
    if (old != null) old.goAway();
    // Non-modal and owned by the main frame.
    SecondaryDialog dlg = new SecondaryDialog(gui, gui.getMainFrame(), title, false) {
      @Override
      public void goAway() {
        // Removes the entry only if this dialog is still the registered one, so a replaced window
        // closing later cannot unregister its successor.
        if (openWindows.get(kind) == this) openWindows.remove(kind);
        super.goAway();
      }
    };
    openWindows.put(kind, dlg);
    return dlg;
  }

  private static void showWindow(PelnoviaGUI gui, SecondaryDialog dlg, JComponent content, Dimension size, String name) {
    dlg.getContentPane().add(content);
    // Packs only when no size is given; otherwise the size goes to adjustWindow.
    if (size == null) dlg.pack();
    gui.adjustWindow(dlg, gui.getMainFrame(), size, name, null);
    // Returns at once because the dialog is non-modal.
    dlg.setVisible(true);
  }

  /** Reloads the main window's account tree, home page and shown register. */
  private static void refreshMainWindow(PelnoviaGUI gui) {
    MainFrame frame = gui.getMainFrame();
    // Does nothing while there is no main frame; the refresh itself is queued on the event thread.
    if (frame != null) PelnoviaGUI.runOnEDT(() -> frame.getAccountPanel().refresh());
  }
}
