/*
 * Builds the main window's content from one account book: a tree of its accounts, a card area that
 * switches between a two-column home page of views and a read-only register table, and the
 * quick-search field. Selecting a tree node picks the card, and showRegister and showTxn drive the
 * same path from code. BookWatcher hears changes to the book and the view list and schedules
 * refresh through a one-shot timer; refresh rebuilds the tree and home page and reloads the shown
 * register. The constructor registers listeners with Main and the book, and goneAway removes them,
 * so it must be called when the panel is discarded.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountListener;
import com.zaltaria.pelnovia.model.TransactionListener;
import com.zaltaria.pelnovia.model.TxnSet;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.controller.ViewListener;
import com.pelnovia.apps.md.view.HelperWindow;
import com.pelnovia.apps.md.view.HomePageView;
import com.pelnovia.apps.md.view.ViewFactory;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.QuickSearchField;
import com.zaltaria.util.StreamVector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The inside of the main window: the account sidebar with the quick-search field on the left,
 * and on the right either the home page or the register of the selected account.
 */
public class AccountPanel extends JPanel {

  /**
   * These are the names of the two cards in the cards panel; CardLayout.show must be passed one of
   * them.
   */
  private static final String HOME_CARD = "home";
  private static final String REGISTER_CARD = "register";

  public MainFrame mainFrame;
  private final PelnoviaGUI mdGUI;
  private final AccountBook book;
  private final ViewFactory viewFactory;
  /**
   * Holds the views placed by the last layout, so they can be deactivated before the next layout
   * and refreshed whenever the home page is shown.
   */
  private final List<HomePageView> activeViews = new ArrayList<HomePageView>();
  private final JTree accountTree = new JTree();
  private final JPanel cards = new JPanel(new CardLayout());
  private final JPanel homePage = new JPanel(new GridLayout(1, 2, 10, 0));
  private final JLabel registerTitle = new JLabel();
  /**
   * Cells can't be edited in place; rows are only replaced by loadRegister.
   */
  private final DefaultTableModel registerModel = new DefaultTableModel(0, 0) {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };
  private final JTable registerTable = new JTable(registerModel);
  private final QuickSearchField searchField = new QuickSearchField();
  private final HelperWindow helperWindow;
  /**
   * Holds the account whose register is shown, or null while the home page is shown; refresh uses
   * it to reload the register.
   */
  private Account selectedAccount;
  /** Refreshes once on the Swing thread after a burst of book changes (an import makes many). */
  private final Timer refreshTimer = new Timer(200, e -> refresh());
  /** Listens to the book and to the list of home-page views; held here as the book keeps it only weakly. */
  private final BookWatcher bookWatcher = new BookWatcher();

  public AccountPanel(MainFrame frame, AccountBook book) {
    super(new BorderLayout());
    this.mainFrame = frame;
    this.mdGUI = frame.getGUI();
    this.book = book;
    this.viewFactory = new ViewFactory(mdGUI.getMain(), mdGUI);
    // The view factory and the watcher are both view listeners of Main; goneAway removes both
    // again.
    mdGUI.getMain().addViewListener(viewFactory);
    mdGUI.getMain().addViewListener(bookWatcher);
    // The timer is one-shot, so each restart in BookWatcher delays a single refresh rather than
    // starting repeated ones.
    refreshTimer.setRepeats(false);
    book.addAccountListener(bookWatcher);
    book.getTransactionSet().addTransactionListener(bookWatcher);
    // Made before the search listeners below, which send each text change to it.
    this.helperWindow = new HelperWindow(frame, this, book);

    searchField.setPlaceholderText(mdGUI.getStr("srch"));
    searchField.getDocument().addDocumentListener(new DocumentListener() {
      // Inserts and removals both pass the current text on. changedUpdate covers attribute changes
      // only, which don't alter the text.
      public void insertUpdate(DocumentEvent e) { helperWindow.updateText(searchField, searchField.getText()); }
      public void removeUpdate(DocumentEvent e) { helperWindow.updateText(searchField, searchField.getText()); }
      public void changedUpdate(DocumentEvent e) { }
    });
    // Pressing Enter in the field runs the full search.
    searchField.addActionListener(e -> mdGUI.showSearchResults(searchField.getText()));

    accountTree.setRootVisible(true);
    accountTree.addTreeSelectionListener(e -> {
      if (!e.isAddedPath()) return;   // a path left, as when refresh replaces the tree model
      Object node = e.getPath().getLastPathComponent();
      // Every node is built by refresh or nodeFor, so it is a DefaultMutableTreeNode. Only the
      // root holds no account: it holds the home page title.
      Object value = ((DefaultMutableTreeNode) node).getUserObject();
      if (value instanceof Account) {
        showRegister((Account) value);
      } else {
        showHomePage();
      }
    });
    JPanel sidebar = new JPanel(new BorderLayout(0, 4));
    sidebar.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    sidebar.add(searchField, BorderLayout.NORTH);
    sidebar.add(new JScrollPane(accountTree), BorderLayout.CENTER);

    registerModel.setColumnIdentifiers(new Object[] {
      mdGUI.getStr("table_column_date"), mdGUI.getStr("table_column_checknum"), mdGUI.getStr("table_column_description"),
      mdGUI.getStr("table_column_category"), mdGUI.getStr("table_column_amount"), mdGUI.getStr("table_column_clearedchar"),
      mdGUI.getStr("table_column_balance")});
    JPanel register = new JPanel(new BorderLayout(0, 4));
    register.add(registerTitle, BorderLayout.NORTH);
    register.add(new JScrollPane(registerTable), BorderLayout.CENTER);
    homePage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    cards.add(new JScrollPane(homePage), HOME_CARD);
    cards.add(register, REGISTER_CARD);

    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidebar, cards);
    split.setDividerLocation(240);
    add(split, BorderLayout.CENTER);
    // Fills the tree and home page once every component exists; later refreshes come from
    // BookWatcher.
    refresh();
  }

  public AccountBook getBook() {
    return book;
  }

  public Account getSelectedAccount() {
    return selectedAccount;
  }

  /** Rebuilds the account tree and the home page, and reloads the shown register, keeping its selected row. */
  public void refresh() {
    // The root's text is the home page title, so selecting it shows the home page. The book's own
    // root account is not shown, only its sub-accounts.
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(mdGUI.getStr("home_page"));
    for (Account acct : book.getRootAccount().getSubAccounts()) {
      rootNode.add(nodeFor(acct));
    }
    // A new model drops the tree's selection and expansion; the register's node is selected again
    // below.
    accountTree.setModel(new DefaultTreeModel(rootNode));
    layoutHomePage();
    if (selectedAccount != null) {
      // The selected row is read before showRegister or showTxn clears the model. With no selected
      // row the register is just reloaded; otherwise the same transaction is found in the reloaded
      // rows and selected again.
      int row = registerTable.getSelectedRow();
      if (row < 0) showRegister(selectedAccount);
      else showTxn(selectedAccount, ((TxnDate) registerModel.getValueAt(row, 0)).txn);
    }
  }

  /**
   * Recurses over sub-accounts, so the tree's depth follows the account hierarchy.
   */
  private DefaultMutableTreeNode nodeFor(Account acct) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(acct);
    for (Account sub : acct.getSubAccounts()) {
      node.add(nodeFor(sub));
    }
    return node;
  }

  /** Puts the views named in the home-page layout preferences into the two columns. */
  private void layoutHomePage() {
    // Views from the last layout are deactivated first; those placed again are activated below.
    for (HomePageView v : activeViews) {
      v.setActive(false);
    }
    activeViews.clear();
    homePage.removeAll();
    UserPreferences prefs = mdGUI.getPreferences();
    // Collects every ID in the left, right and unused lists. A view in the unused list is
    // therefore neither shown nor added as a new one.
    List<Object> listed = new ArrayList<Object>();
    for (String key : new String[] {UserPreferences.GUI_VIEW_LEFT, UserPreferences.GUI_VIEW_RIGHT, UserPreferences.GUI_VIEW_UNUSED}) {
      listed.addAll(prefs.getVectorSetting(key, new StreamVector()));
    }
    for (String key : new String[] {UserPreferences.GUI_VIEW_LEFT, UserPreferences.GUI_VIEW_RIGHT}) {
      JPanel column = new JPanel(new GridBagLayout());
      List<Object> ids = new ArrayList<Object>(prefs.getVectorSetting(key, new StreamVector()));
      if (key.equals(UserPreferences.GUI_VIEW_RIGHT)) {
        // views named in no list (new ones, such as an extension's) go at the end of the right column
        for (HomePageView v : viewFactory.getAllViews()) {
          if (!listed.contains(v.getID())) ids.add(v.getID());
        }
      }
      int y = 0;
      for (Object id : ids) {
        // IDs are stored as objects, and String.valueOf turns each into the key the factory knows.
        // An unknown ID, or a view with no component for this book, is skipped.
        HomePageView view = viewFactory.viewForID(String.valueOf(id));
        if (view == null) continue;
        JComponent comp = view.getGUIView(book);
        if (comp == null) continue;
        view.setActive(true);
        activeViews.add(view);
        // Each view takes the next row at full width, with 10 pixels below it.
        column.add(comp, GridC.getc(0, y++).fillx().wx(1).insets(0, 0, 10, 0));
      }
      // The glue in the last row takes the spare height, so the views stay at the top.
      column.add(Box.createVerticalGlue(), GridC.getc(0, y).wxy(1, 1));
      homePage.add(column);
    }
    // Needed because components were removed and added after the panel may already be on screen.
    homePage.revalidate();
    homePage.repaint();
  }

  public void showHomePage() {
    // Cleared so that refresh doesn't reload a register while the home page is shown.
    selectedAccount = null;
    for (HomePageView v : activeViews) {
      v.refresh();
    }
    ((CardLayout) cards.getLayout()).show(cards, HOME_CARD);
    accountTree.setSelectionRow(0);   // the home page's node, so that an account's node can be clicked again
  }

  /** Puts the cursor in the quick-search field, whose helpers and search work on what is typed. */
  public void focusSearchField() {
    searchField.requestFocusInWindow();
  }

  /** Shows the register of the account and selects it in the sidebar. */
  public void showRegister(Account acct) {
    // Set before the tree selection changes, because selecting the node calls back into the tree
    // listener.
    selectedAccount = acct;
    loadRegister(acct);
    ((CardLayout) cards.getLayout()).show(cards, REGISTER_CARD);
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) accountTree.getModel().getRoot();
    // A breadth-first search of the current tree for the node that holds this exact account
    // object.
    for (java.util.Enumeration<?> e = rootNode.breadthFirstEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      if (node.getUserObject() == acct) {
        TreePath path = new TreePath(node.getPath());
        // An already-selected path is not selected again. A new path fires the tree listener,
        // which calls showRegister once more; there the paths match, so the calls stop.
        if (!path.equals(accountTree.getSelectionPath())) accountTree.setSelectionPath(path);
        accountTree.scrollPathToVisible(path);
        break;
      }
    }
  }

  /** Selects the transaction's row in the register of the given account. */
  public void showTxn(Account acct, AbstractTxn txn) {
    // showRegister reloads the rows first, so the search runs over the fresh model. If the
    // transaction isn't in this account's register, no row is selected.
    showRegister(acct);
    for (int i = 0; i < registerModel.getRowCount(); i++) {
      if (registerModel.getValueAt(i, 0) instanceof TxnDate && ((TxnDate) registerModel.getValueAt(i, 0)).txn == txn) {
        registerTable.setRowSelectionInterval(i, i);
        // Scrolls so that the selected row is visible.
        registerTable.scrollRectToVisible(registerTable.getCellRect(i, 0, true));
        break;
      }
    }
  }

  private void loadRegister(Account acct) {
    registerTitle.setText(acct.getFullAccountName());
    registerModel.setRowCount(0);
    // The account's transactions are sorted by date, so the running balance adds up in date order.
    TxnSet txns = book.getTransactionSet().getTransactionsForAccount(acct);
    txns.sortWithComparator(com.zaltaria.pelnovia.model.TxnUtil.DATE_COMPARATOR);
    // The running balance is kept as a long: a start of 1000 with values 250 and -100 gives
    // balances 1250, then 1150.
    long balance = acct.getStartBalance();
    char dec = mdGUI.getPreferences().getDecimalChar();
    for (int i = 0; i < txns.getSize(); i++) {
      AbstractTxn t = txns.getTxnAt(i);
      long value = t.getValue();
      balance += value;
      // The date cell keeps its transaction, so showTxn and refresh can find rows again. The
      // category column names the other account when there is exactly one other side, and shows
      // the split text for any other count.
      registerModel.addRow(new Object[] {
        new TxnDate(t, mdGUI.getPreferences().getShortDateFormatter().format(t.getDateInt())),
        t.getCheckNumber(),
        t.getDescription(),
        t.getOtherTxnCount() == 1 ? t.getOtherTxn(0).getAccount().getFullAccountName() : mdGUI.getStr("split"),
        acct.getCurrencyType().formatFancy(value, dec),
        String.valueOf(t.getStatusChar()),
        acct.getCurrencyType().formatFancy(balance, dec)});
    }
  }

  /**
   * Undoes each registration made in the constructor, stops a pending refresh, and closes the
   * helper window and the view factory.
   */
  public void goneAway() {
    mdGUI.getMain().removeViewListener(viewFactory);
    mdGUI.getMain().removeViewListener(bookWatcher);
    book.removeAccountListener(bookWatcher);
    book.getTransactionSet().removeTransactionListener(bookWatcher);
    refreshTimer.stop();
    helperWindow.close();
    viewFactory.goneAway();
  }

  /** Any change to the book's accounts or transactions, or to the set of views, refreshes the panel. */
  private final class BookWatcher implements AccountListener, TransactionListener, ViewListener {
    private void changed() {
      // Restarting on the Swing thread debounces the changes. With changes 10 ms apart, the 200 ms
      // delay restarts each time, so refresh runs once, 200 ms after the last change.
      SwingUtilities.invokeLater(refreshTimer::restart);
    }
    public void accountAdded(Account parentAccount, Account newAccount) { changed(); }
    public void accountDeleted(Account parentAccount, Account deletedAccount) { changed(); }
    public void accountBalanceChanged(Account account) { changed(); }
    public void accountModified(Account account) { changed(); }
    public void transactionAdded(AbstractTxn t) { changed(); }
    public void transactionRemoved(AbstractTxn t) { changed(); }
    public void transactionModified(AbstractTxn t) { changed(); }
    public void viewListModified() { changed(); }
  }

  /** A register date cell that remembers its transaction. */
  private static final class TxnDate {
    /**
     * showTxn compares this by identity, not by equals.
     */
    final AbstractTxn txn;
    final String text;

    TxnDate(AbstractTxn txn, String text) {
      this.txn = txn;
      this.text = text;
    }

    @Override
    public String toString() {
      // The JTable shows this text in the date column.
      return text;
    }
  }
}
