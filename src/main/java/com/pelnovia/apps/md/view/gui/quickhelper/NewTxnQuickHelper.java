package com.pelnovia.apps.md.view.gui.quickhelper;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.view.HelperWindow;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.GridC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Offers to record the text typed into the search field as a new transaction dated today:
 * "Grocery Store 45.20" is a payment of 45.20 to Grocery Store, "+45.20" a deposit, "-45.20" a
 * payment. It goes in the account whose register is shown, else in the account of the latest
 * transaction with the same payee. The category, and the direction when no sign is typed, come
 * from the latest transaction with that payee in the account; without one the category is the
 * account's default and the amount a payment.
 */
public class NewTxnQuickHelper extends QuickHelper {

  /** A payee holding at least one letter, then spaces and an amount with an optional sign. */
  private static final Pattern TXN_TEXT = Pattern.compile("(.*\\p{L}.*?)\\s+([+-]?)\\s*(\\p{Sc}?\\d[\\d.,]*)");

  private final AccountBook book;

  private final JPanel panel = new JPanel(new GridBagLayout());
  private final JLabel payeeLabel = new JLabel(" ");
  private final JLabel amountLabel = new JLabel(" ", JLabel.RIGHT);
  private final JLabel detailLabel = new JLabel(" ");

  /** What textWasUpdated worked out; null when there is nothing to record. */
  private Account account = null;
  private Account category = null;
  private String payee = null;
  private long amount = 0;

  public NewTxnQuickHelper(PelnoviaGUI mdGUI, HelperWindow helperWindow, AccountBook book) {
    super(mdGUI, helperWindow);
    this.book = book;

    payeeLabel.setFont(payeeLabel.getFont().deriveFont(Font.BOLD));
    amountLabel.setFont(amountLabel.getFont().deriveFont(Font.BOLD));
    detailLabel.setForeground(Color.gray);
    JButton createButton = new JButton(mdGUI.getStr("create"));
    createButton.setFocusable(false);
    createButton.addActionListener(e -> recordTxn());

    panel.setOpaque(false);
    panel.add(helperWindow.getTitlePanel(mdGUI.getStr("new_transaction")), GridC.getc(0, 0).wx(1).fillx());
    JPanel row = new JPanel(new GridBagLayout());
    row.setOpaque(false);
    row.add(payeeLabel, GridC.getc(0, 0).wx(1).fillx());
    row.add(amountLabel, GridC.getc(1, 0).insets(0, 10, 0, 0));
    row.add(detailLabel, GridC.getc(0, 1).wx(1).fillx());
    row.add(createButton, GridC.getc(1, 1).insets(4, 10, 0, 0));
    panel.add(row, GridC.getc(0, 1).wx(1).fillx().insets(6, 10, 8, 10));
  }

  @Override
  public boolean textWasUpdated(String searchText) {
    // Cleared first, so any text that doesn't lead to a transaction leaves the Create button doing
    // nothing.
    clear();
    if (searchText == null || book == null) {
      return false;
    }
    Matcher m = TXN_TEXT.matcher(searchText.trim());
    if (!m.matches()) {
      return false;
    }
    // The reluctant payee group stops at the last run of spaces before the amount: "Coffee 2 Go 5"
    // gives payee "Coffee 2 Go" and amount "5".
    String typedPayee = m.group(1).trim();
    String sign = m.group(2);

    Account acct = helperWindow.getAccountPanel() == null ? null : helperWindow.getAccountPanel().getSelectedAccount();
    // With a register shown, the payee is matched only in that account; otherwise anywhere in the
    // book.
    ParentTxn match = acct == null ? latestTxnWithPayee(typedPayee, null) : latestTxnWithPayee(typedPayee, acct);
    if (acct == null && match != null) {
      // With no register shown, the account of the latest matching transaction is used.
      acct = match.getAccount();
    }
    // The root account can't hold a transaction.
    if (acct == null || acct.getAccountType() == Account.AccountType.ROOT) {
      return false;
    }

    char dec = mdGUI.getPreferences().getDecimalChar();
    CurrencyType curr = acct.getCurrencyType();
    // Any sign is dropped here, because the direction comes from the sign group or the matched
    // transaction.
    long value = Math.abs(curr.parse(m.group(3), dec));
    // A zero amount has nothing to record.
    if (value == 0) {
      return false;
    }
    // "+" is a deposit. With no sign, a deposit only when the latest matching transaction was one;
    // "-" and everything else is a payment.
    boolean deposit = "+".equals(sign) || (sign.length() == 0 && match != null && match.getValue() > 0);

    Account cat = null;
    // Only a single-split match gives a category; a split transaction falls back to the default.
    if (match != null && match.getSplitCount() == 1 && match.getSplit(0) != null) {
      cat = match.getSplit(0).getAccount();
    }
    // A category equal to the account itself is also replaced by the default.
    if (cat == null || cat == acct) {
      cat = AccountUtil.getDefaultCategoryForAcct(acct);
    }

    account = acct;
    category = cat;
    payee = typedPayee;
    // Deposits are stored positive and payments negative.
    amount = deposit ? value : -value;

    payeeLabel.setText(payee);
    amountLabel.setText(curr.formatFancy(amount, dec));
    detailLabel.setText(mdGUI.getPreferences().getShortDateFormatter().format(Util.getStrippedDateInt())
                        + "   " + account.getFullAccountName() + "  \u2192  " + category.getFullAccountName());
    return true;
  }

  /**
   * The latest-dated transaction whose description is the payee (ignoring case), in acct or, for
   * a null acct, anywhere in the book.
   */
  private ParentTxn latestTxnWithPayee(String payeeText, Account acct) {
    ParentTxn latest = null;
    for (AbstractTxn txn : book.getTransactionSet()) {
      if (!(txn instanceof ParentTxn)) continue;
      if (acct != null && txn.getAccount() != acct) continue;
      // A missing description compares as empty, so it never matches the payee, which holds a
      // letter.
      if (!payeeText.equalsIgnoreCase(txn.getDescription() == null ? "" : txn.getDescription().trim())) continue;
      // With >=, the later transaction in the set's order wins among those sharing the latest
      // date.
      if (latest == null || txn.getDateInt() >= latest.getDateInt()) {
        latest = (ParentTxn)txn;
      }
    }
    return latest;
  }

  /** Records the transaction worked out from the text, shows it and closes the helper window. */
  private void recordTxn() {
    // Nothing was worked out from the current text.
    if (account == null) {
      return;
    }
    int today = Util.getStrippedDateInt();
    ParentTxn ptxn = ParentTxn.makeParentTxn(book, today, today, System.currentTimeMillis(), "",
                                             account, payee, "", 0L, AbstractTxn.ClearedStatus.UNRECONCILED.getCode());
    // the split's parent amount is negated into the parent, so the parent's value is the amount
    SplitTxn split = SplitTxn.makeSplitTxn(ptxn, -amount, -amount, 1.0, category, payee, -1L, ptxn.getStatus());
    ptxn.addSplit(split);
    ptxn.syncItem();
    // The helper window is closed before the new transaction is shown.
    helperWindow.close();
    mdGUI.showTxn(ptxn);
  }

  private void clear() {
    account = null;
    category = null;
    payee = null;
    amount = 0;
  }

  @Override
  public Component getHelperUI() {
    return panel;
  }

  @Override
  public void goneAway() {
    clear();
  }

}
