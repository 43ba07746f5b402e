/*
 * Drives the main window's quick search field on the Swing event thread and reads back what it
 * shows. A static setup opens the main window once and stores the field, which both tests share.
 * Each test sets the field's text, finds the popover that text brings up, and acts on it. The
 * label texts of a popover are gathered by walking its component tree. Clicks are sent as
 * synthetic events, so no real mouse or keyboard is needed.
 */
package com.pelnovia.apps.md.view.gui.quickhelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.apps.md.view.gui.GUITestCase;
import com.pelnovia.apps.md.view.gui.Popover;
import com.pelnovia.apps.md.view.gui.TestGUI;
import com.pelnovia.awt.QuickSearchField;
import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.TestBooks;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import kotlin.Pair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The main window's search field: its clear icon, and the calculator and new-transaction helpers under it. */
class QuickSearchTest extends GUITestCase {

  /**
   * Set once by showMainWindow and shared by every test in the class.
   */
  static QuickSearchField search;

  @BeforeAll
  @Timeout(60)
  static void showMainWindow() throws Exception {
    gui.go();   // shows the main window of the open book
    search = TestGUI.find(gui.getMainFrame(), QuickSearchField.class);
    // The field is only looked up in the frame's tree; this wait lets the window finish appearing
    // before any test types into it.
    TestGUI.waitFor(search::isShowing);
  }

  private static void setSearch(String text) throws Exception {
    // Swing components are changed on the event dispatch thread. The lambda returns null because
    // onEDT hands back the lambda's result.
    TestGUI.onEDT(() -> { search.setText(text); return null; });
  }

  private static List<String> labels(Popover popover) {
    List<String> texts = new ArrayList<>();
    collect(popover.getContentPane(), texts);
    return texts;
  }

  /**
   * Walks depth first in component order. A JLabel is itself a Container, so its text is added and
   * then its children are searched too.
   */
  private static void collect(java.awt.Container c, List<String> texts) {
    for (java.awt.Component child : c.getComponents()) {
      if (child instanceof JLabel) texts.add(((JLabel) child).getText());
      if (child instanceof java.awt.Container) collect((java.awt.Container) child, texts);
    }
  }

  @Test
  @Timeout(30)
  void calculatorShowsTheResultAndTheClearIconEmptiesTheField() throws Exception {
    // The expression uses the user's decimal character so it parses in any locale. With '.', (12.5
    // + 7.5) * 3 is 20 * 3 = 60.
    char dec = gui.getPreferences().getDecimalChar();
    setSearch("(12" + dec + "5 + 7" + dec + "5) * 3");
    Popover popover = TestGUI.shownPopover();
    assertNotNull(popover);
    assertTrue(labels(popover).contains("= 60"), labels(popover).toString());

    // a click on the "x" at the right end clears the text, and with it the helper
    TestGUI.onEDT(() -> {
      // Twelve pixels in from the right edge and halfway down, where the clear icon is expected to
      // sit. Only a MOUSE_RELEASED event is sent, so this passes only if the field acts on the
      // release.
      int x = search.getWidth() - 12, y = search.getHeight() / 2;
      search.dispatchEvent(new MouseEvent(search, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
      return null;
    });
    assertEquals("", search.getText());
    assertNull(TestGUI.shownPopover());
  }

  @Test
  @Timeout(30)
  void newTransactionHelperRecordsTheTypedPaymentLikeTheLastOneToThatPayee() throws Exception {
    AccountBook book = gui.getMain().getCurrentAccountBook();
    // Seeds one earlier unreconciled payment from Checking to the payee with a single 1250 split
    // to Groceries; the helper is expected to copy its category.
    Account checking = TestBooks.INSTANCE.account(book, Account.AccountType.BANK, "Checking", book.getRootAccount());
    Account groceries = TestBooks.INSTANCE.account(book, Account.AccountType.EXPENSE, "Groceries", book.getRootAccount());
    TestBooks.INSTANCE.txn(book, 20240101, checking, "Corner Shop", new Pair[] {new Pair<>(groceries, 1250L)},
                           AbstractTxn.ClearedStatus.UNRECONCILED);

    // Payee, then amount. With '.' the text ends in 45.20, which the assertions below expect as a
    // parent value of -4520.
    setSearch("Corner Shop 45" + gui.getPreferences().getDecimalChar() + "20");
    Popover popover = TestGUI.shownPopover();
    assertNotNull(popover);
    // The create button is found by its localized label; doClick runs its action on the event
    // thread.
    TestGUI.onEDT(() -> { TestGUI.button(popover, gui.getStr("create")).doClick(); return null; });

    ParentTxn created = null;
    // The seeded transaction is skipped by its date, so any other parent transaction in Checking
    // is taken as the new one. If several match, the last wins.
    for (AbstractTxn t : book.getTransactionSet().getTransactionsForAccount(checking)) {
      if (t instanceof ParentTxn && t.getDateInt() != 20240101) created = (ParentTxn) t;
    }
    assertNotNull(created, "a new transaction in Checking");
    assertEquals("Corner Shop", created.getDescription());
    assertEquals(-4520L, created.getValue());
    assertSame(groceries, created.getSplit(0).getAccount());
    assertNull(TestGUI.shownPopover());
    // Read on the event thread; onEDT returns the selected account so it can be compared.
    assertSame(checking, TestGUI.onEDT(() -> gui.getMainFrame().getAccountPanel().getSelectedAccount()), "its register is shown");
  }
}
