/*
 * Puts a stock security whose subtype is "Mid Cap" under an investment account and stores a
 * preference list with one extra subtype. The test then checks that SecuritySubtypeManager lists
 * the defaults with that extra one after them. Next it drives the modal list editor: a tooltip
 * must name the security using a subtype, one subtype is replaced, another is removed, and OK
 * closes the editor. The edited list then goes through processSubtypeEdits into the manager and is
 * saved. That rename must reach the security, and a new manager must read the same list back. A
 * cancelled editor must give no list.
 */
package com.pelnovia.apps.md.view.gui.editlistdlg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.apps.md.controller.EditSecuritySubtypes;
import com.pelnovia.apps.md.controller.SecuritySubtypeManager;
import com.pelnovia.apps.md.view.gui.GUITestCase;
import com.pelnovia.apps.md.view.gui.TestGUI;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.SecurityType;
import com.zaltaria.pelnovia.model.TestBooks;
import com.zaltaria.util.StreamVector;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Adding, renaming and deleting security subtypes in the list editor, kept by SecuritySubtypeManager. */
class EditSecuritySubtypesTest extends GUITestCase {


  /**
   * Selects the last row whose text matches, and leaves the selection alone when none does.
   */
  private static void select(JList<?> list, String text) {
    for (int i = 0; i < list.getModel().getSize(); i++) {
      if (list.getModel().getElementAt(i).toString().equals(text)) list.setSelectedIndex(i);
    }
  }

  @Test
  @Timeout(30)
  void subtypesAreAddedRenamedAndDeletedThroughTheListEditor() throws Exception {
    AccountBook book = gui.getMain().getCurrentAccountBook();
    Account broker = TestBooks.INSTANCE.account(book, Account.AccountType.INVESTMENT, "Broker", book.getRootAccount());
    Account acme = TestBooks.INSTANCE.account(book, Account.AccountType.SECURITY, "ACME", broker);
    acme.setSecurityType(SecurityType.STOCK);
    acme.setSecuritySubType("Mid Cap");
    acme.syncItem();
    // The extra name is not among the defaults, so it shows where the manager merges it in.
    StreamVector fromOlderVersion = new StreamVector();
    fromOlderVersion.add("Dividend Growth");
    gui.getPreferences().setSetting("gui.secSubType_stock", fromOlderVersion);

    // the defaults, with the subtypes the preferences held merged in
    SecuritySubtypeManager manager = new SecuritySubtypeManager(book, gui.getPreferences(), gui);
    // Mid Cap, which the security uses, is already a default and appears only once.
    assertEquals(List.of("Large Cap", "Mid Cap", "Small Cap", "Growth", "Value", "Dividend Growth"),
                 manager.getSubTypeList(SecurityType.STOCK));

    EditStringListDialog dialog = TestGUI.onEDT(() ->
      EditSecuritySubtypes.buildSubtypeEditor(gui, gui.getMainFrame(), manager, SecurityType.STOCK));
    // The editor is modal, so it is shown with invokeLater, and the test waits for it to appear.
    SwingUtilities.invokeLater(() -> dialog.setVisible(true));   // modal: OK below closes it
    TestGUI.waitFor(dialog::isShowing);
    TestGUI.onEDT(() -> {
      // The first list and text field found depth first in the editor.
      @SuppressWarnings("unchecked") JList<Object> list = TestGUI.find(dialog.getContentPane(), JList.class);
      JTextField field = TestGUI.find(dialog.getContentPane(), JTextField.class);
      select(list, "Mid Cap");
      // Renders the selected row unselected and without focus; the tooltip on that component must
      // name the account using Mid Cap.
      String tip = ((JComponent) list.getCellRenderer().getListCellRendererComponent(
        list, list.getSelectedValue(), list.getSelectedIndex(), false, false)).getToolTipText();
      assertTrue(tip != null && tip.contains(acme.getFullAccountName()), "in use by " + tip);
      field.setText("Mid-Cap Blend");
      // With Mid Cap selected, the expected list below has "Mid-Cap Blend" in Mid Cap's place, not
      // added at the end.
      TestGUI.button(dialog, gui.getStr("add")).doClick();
      field.setText("Dividend");
      select(list, "Value");
      TestGUI.button(dialog, gui.getStr("delete")).doClick();
      TestGUI.button(dialog, gui.getStr("ok")).doClick();
      return null;
    });
    TestGUI.waitFor(() -> !dialog.isShowing());

    // getEditedList gives the list as it stood when OK closed the editor; the processed result is
    // the one stored and saved.
    List<String> edited = EditSecuritySubtypes.processSubtypeEdits(SecurityType.STOCK, dialog.getEditedList(), gui.getCurrentAccount());
    manager.setSubTypeList(SecurityType.STOCK, edited);
    manager.save();
    List<String> expected = List.of("Large Cap", "Mid-Cap Blend", "Small Cap", "Growth", "Dividend Growth", "Dividend");
    assertEquals(expected, edited);
    assertEquals("Mid-Cap Blend", acme.getSecuritySubType(), "the rename reaches the securities using it");
    // A new manager built from the book and preferences must see the saved order.
    assertEquals(expected, new SecuritySubtypeManager(book, gui.getPreferences(), gui).getSubTypeList(SecurityType.STOCK),
                 "kept in the book");

    // Cancel gives no edits
    EditStringListDialog cancelled = TestGUI.onEDT(() ->
      EditSecuritySubtypes.buildSubtypeEditor(gui, gui.getMainFrame(), manager, SecurityType.STOCK));
    SwingUtilities.invokeLater(() -> cancelled.setVisible(true));
    TestGUI.waitFor(cancelled::isShowing);
    TestGUI.onEDT(() -> { TestGUI.button(cancelled, gui.getStr("cancel")).doClick(); return null; });
    TestGUI.waitFor(() -> !cancelled.isShowing());
    // A null edited list is how Cancel reports that nothing changed.
    assertNull(cancelled.getEditedList());
  }
}
