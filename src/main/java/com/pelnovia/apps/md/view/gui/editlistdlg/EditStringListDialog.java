package com.pelnovia.apps.md.view.gui.editlistdlg;

import com.pelnovia.apps.md.view.gui.OKButtonListener;
import com.pelnovia.apps.md.view.gui.OKButtonPanel;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.SecondaryDialog;
import com.pelnovia.awt.GridC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A modal dialog for editing a list of strings: items can be added, renamed and deleted, except
 * that items in use cannot be deleted (their tooltip lists the users). After OK, getEditedList
 * tells what became of each item; after Cancel it gives null.
 */
public class EditStringListDialog extends SecondaryDialog implements OKButtonListener {

  /** One row of the list as it is being edited. */
  private static class Item {
    final String originalText;   // null for an added item
    final List<String> users;
    String text;

    Item(String originalText, String text, List<String> users) {
      this.originalText = originalText;
      this.text = text;
      this.users = users;
    }

    boolean isInUse() {
      return users != null && !users.isEmpty();
    }

    @Override
    public String toString() {
      return text;
    }
  }

  private final DefaultListModel<Item> listModel = new DefaultListModel<Item>();
  private final JList<Item> list = new JList<Item>(listModel);
  private final JTextField editField = new JTextField(20);
  private final JLabel promptLabel = new JLabel(" ");
  private final JLabel editLabel = new JLabel(" ");
  private final Component parent;

  /** Original items deleted in the dialog. */
  private final List<String> deleted = new ArrayList<String>();
  private String newItemName = "";
  private String inUseTooltip = "";
  /** Set while the edit field is filled from the selection, so that is not taken as an edit. */
  private boolean loadingEditField = false;
  private List<EditStringListResult> result = null;

  public EditStringListDialog(Frame parent, PelnoviaGUI mdGUI) {
    super(mdGUI, parent, mdGUI.getStr("editlist_title"), true);
    this.parent = parent;

    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setVisibleRowCount(10);
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> jlist, Object value, int index,
                                                    boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(jlist, value, index, isSelected, cellHasFocus);
        Item item = (Item)value;
        // The renderer component is reused for every row, so the tooltip must be cleared for rows
        // not in use, or the last one shown would stick.
        setToolTipText(item != null && item.isInUse() ? usersTooltip(item) : null);
        return this;
      }
    });
    list.addListSelectionListener(e -> selectionChanged());

    editField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { editFieldChanged(); }
      public void removeUpdate(DocumentEvent e) { editFieldChanged(); }
      public void changedUpdate(DocumentEvent e) { editFieldChanged(); }
    });

    JButton addButton = new JButton(mdGUI.getStr("add"));
    addButton.addActionListener(e -> addItem());
    JButton deleteButton = new JButton(mdGUI.getStr("delete"));
    deleteButton.addActionListener(e -> deleteSelectedItem());

    JPanel buttons = new JPanel(new GridBagLayout());
    buttons.add(addButton, GridC.getc(0, 0).fillx().insets(0, 0, 4, 0));
    buttons.add(deleteButton, GridC.getc(0, 1).fillx());
    buttons.add(new JLabel(), GridC.getc(0, 2).wxy(0, 1));

    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
    p.add(promptLabel, GridC.getc(0, 0).fillx().insets(0, 0, 4, 0));
    p.add(new JScrollPane(list), GridC.getc(0, 1).wxy(1, 1).fillboth());
    p.add(buttons, GridC.getc(1, 1).fillboth().insets(0, 8, 0, 0));
    p.add(editLabel, GridC.getc(0, 2).fillx().insets(10, 0, 4, 0));
    p.add(editField, GridC.getc(0, 3).fillx());

    JPanel main = new JPanel(new GridBagLayout());
    main.add(p, GridC.getc(0, 0).wxy(1, 1).fillboth());
    main.add(new OKButtonPanel(mdGUI, this, OKButtonPanel.QUESTION_OK_CANCEL),
             GridC.getc(0, 1).wx(1).fillx().insets(12, 12, 12, 12));
    getContentPane().add(main);
  }

  /**
   * Fills the dialog.
   * @param items the list to edit
   * @param inUse for each item, who uses it (an empty list when nobody does)
   * @param prompt names what the items are, e.g. "Stock Subtype"
   * @param newItemName the text of an added item
   * @param inUseTooltip the heading of the tooltip that lists an item's users
   */
  public void init(List<String> items, List<List<String>> inUse, String prompt,
                   String newItemName, String inUseTooltip) {
    // Null becomes "" so addItem and the tooltip builder never see null.
    this.newItemName = newItemName == null ? "" : newItemName;
    this.inUseTooltip = inUseTooltip == null ? "" : inUseTooltip;
    listModel.clear();
    deleted.clear();
    result = null;
    for (int i = 0; i < items.size(); i++) {
      // Items with no entry in inUse, or a null inUse list, count as not in use and can be
      // deleted.
      List<String> users = inUse != null && i < inUse.size() ? inUse.get(i) : null;
      listModel.addElement(new Item(items.get(i), items.get(i), users == null ? Collections.<String>emptyList() : users));
    }
    promptLabel.setText(prompt);
    editLabel.setText(String.format(mdGUI.getStr("editlist_prompt_fmt"), prompt) + ":");
    if (!listModel.isEmpty()) {
      list.setSelectedIndex(0);
    }
    // Called directly because an empty list makes no selection event, and the edit field must
    // still be cleared and disabled.
    selectionChanged();
    pack();
    mdGUI.adjustWindow(this, parent, new Dimension(380, 420), null, null);
  }

  /**
   * What became of each item after OK, in list order, followed by the deleted ones; null when the
   * dialog was cancelled or is still open.
   */
  public List<EditStringListResult> getEditedList() {
    return result;
  }

  @Override
  public void isNowVisible() {
    list.requestFocusInWindow();
  }

  public void buttonPressed(int answerCode) {
    // Every answer but OK counts as Cancel and leaves the result null.
    if (answerCode != OKButtonPanel.ANSWER_OK) {
      result = null;
      goAway();
      return;
    }
    // Trimmed names must be non-empty and unique (case-sensitive). On the first bad row it is
    // selected and the dialog stays open. For example, "Bonds" and "Bonds " collide.
    Set<String> names = new HashSet<String>();
    for (int i = 0; i < listModel.size(); i++) {
      String text = listModel.get(i).text.trim();
      if (text.length() == 0 || !names.add(text)) {
        JOptionPane.showMessageDialog(this, mdGUI.getStr("editlist_error"), getTitle(), JOptionPane.ERROR_MESSAGE);
        list.setSelectedIndex(i);
        return;
      }
    }
    List<EditStringListResult> edits = new ArrayList<EditStringListResult>();
    for (int i = 0; i < listModel.size(); i++) {
      Item item = listModel.get(i);
      String text = item.text.trim();
      // An added item is always ADD, even if it was renamed after adding.
      if (item.originalText == null) {
        edits.add(new EditStringListResult(EditCommandType.ADD, null, text));
      } else if (item.originalText.equals(text)) {
        edits.add(new EditStringListResult(EditCommandType.NONE, item.originalText, text));
      } else {
        edits.add(new EditStringListResult(EditCommandType.EDIT, item.originalText, text));
      }
    }
    // Deletions come after all list items, in the order they were deleted.
    for (String original : deleted) {
      edits.add(new EditStringListResult(EditCommandType.DELETE, original, original));
    }
    result = edits;
    goAway();
  }

  private String usersTooltip(Item item) {
    StringBuilder sb = new StringBuilder("<html>");
    sb.append(escape(inUseTooltip));
    for (String user : item.users) {
      sb.append("<br>&nbsp;&nbsp;").append(escape(user));
    }
    return sb.append("</html>").toString();
  }

  private static String escape(String s) {
    // The & must be replaced first, or the & of the entities added next would be escaped again.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private void selectionChanged() {
    Item item = list.getSelectedValue();
    // setText fires remove and insert events synchronously; without the flag each would be written
    // back as an edit.
    loadingEditField = true;
    editField.setText(item == null ? "" : item.text);
    loadingEditField = false;
    // With no selection there is no row to take typed text, so the field is disabled.
    editField.setEnabled(item != null);
  }

  private void editFieldChanged() {
    if (loadingEditField) {
      return;
    }
    int index = list.getSelectedIndex();
    if (index < 0) {
      return;
    }
    // Stored untrimmed; trimming happens only in the name check and on OK.
    listModel.get(index).text = editField.getText();
    // tells the list the row changed so it is drawn and sized again
    listModel.set(index, listModel.get(index));
  }

  /** Adds an item named newItemName (numbered if that name is taken) and selects it for editing. */
  private void addItem() {
    String name = newItemName;
    // Numbering starts at 2, for example "New", "New 2", "New 3", until a name is free.
    for (int n = 2; nameIsTaken(name); n++) {
      name = newItemName + " " + n;
    }
    listModel.addElement(new Item(null, name, Collections.<String>emptyList()));
    int index = listModel.size() - 1;
    list.setSelectedIndex(index);
    list.ensureIndexIsVisible(index);
    // The whole name is selected so typing replaces the default at once.
    editField.requestFocusInWindow();
    editField.selectAll();
  }

  private boolean nameIsTaken(String name) {
    for (int i = 0; i < listModel.size(); i++) {
      // Both sides are trimmed, as in the OK check, so a generated name never fails it.
      if (listModel.get(i).text.trim().equals(name.trim())) {
        return true;
      }
    }
    return false;
  }

  private void deleteSelectedItem() {
    int index = list.getSelectedIndex();
    if (index < 0) {
      return;
    }
    Item item = listModel.get(index);
    // Items in use are never removed; the user is only warned.
    if (item.isInUse()) {
      JOptionPane.showMessageDialog(this, mdGUI.getStr("editlist_inuse_msg"), getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    // An item added in this session leaves no DELETE entry; it simply disappears.
    if (item.originalText != null) {
      deleted.add(item.originalText);
    }
    listModel.remove(index);
    if (!listModel.isEmpty()) {
      // Selects the row that moved into its place, or the new last row. For example, deleting
      // index 4 of 5 selects index 3.
      list.setSelectedIndex(Math.min(index, listModel.size() - 1));
    }
    selectionChanged();
  }

}
