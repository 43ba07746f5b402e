package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.CurrencyUtil;
import com.zaltaria.pelnovia.model.TotalAmount;
import com.pelnovia.apps.md.controller.BalanceType;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.JLinkLabel;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The accounts of one type with their balances and a total in the base currency. The balance
 * shown (current, future, cleared...) is chosen in the view and kept as a BalanceType int under
 * balanceTypePrefKey; the list can be collapsed to the total, kept under expandedPrefKey.
 * A click on an account opens its register.
 */
public class GenericAccountView extends BasicHomeView {

  private final Account.AccountType accountType;
  private final String balanceTypePrefKey;
  private final String expandedPrefKey;
  private JComboBox<BalanceType> balanceChoice;
  private JButton expandButton;

  public GenericAccountView(PelnoviaGUI mdGUI, String id, Account.AccountType type, String titleKey,
                            String balanceTypePrefKey, String expandedPrefKey) {
    super(mdGUI, id, titleKey);
    this.accountType = type;
    this.balanceTypePrefKey = balanceTypePrefKey;
    this.expandedPrefKey = expandedPrefKey;
  }

  public BalanceType getBalanceType() {
    // The choice is stored as the enum's ordinal, so reordering BalanceType changes what saved
    // settings mean.
    return BalanceType.fromInt(prefs().getIntSetting(balanceTypePrefKey, BalanceType.DEFAULT.ordinal()));
  }

  public void setBalanceType(BalanceType type) {
    // Cast to long so the ordinal is stored as a number and read back with getIntSetting.
    prefs().setSetting(balanceTypePrefKey, (long) type.ordinal());
    savePreferences();
    refresh();
  }

  public boolean isExpanded() {
    // A view with no stored setting starts expanded.
    return prefs().getBoolSetting(expandedPrefKey, true);
  }

  public void setExpanded(boolean expanded) {
    prefs().setSetting(expandedPrefKey, expanded);
    savePreferences();
    refresh();
  }

  @Override
  protected JComponent makeHeaderControls() {
    balanceChoice = new JComboBox<BalanceType>(BalanceType.values());
    balanceChoice.setRenderer(new DefaultListCellRenderer() {
      @Override
      public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                             boolean isSelected, boolean hasFocus) {
        // Balance types show their localized name; any other value is shown as it is.
        Object text = value instanceof BalanceType ? mdGUI.getStr(((BalanceType) value).getResourceKey()) : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
      }
    });
    balanceChoice.setSelectedItem(getBalanceType());
    balanceChoice.addActionListener(e -> {
      BalanceType chosen = (BalanceType) balanceChoice.getSelectedItem();
      // setSelectedItem in fill fires this listener. The comparison keeps that from saving and
      // refreshing again in a loop.
      if (chosen != null && chosen != getBalanceType()) setBalanceType(chosen);
    });
    expandButton = new JButton();
    expandButton.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    expandButton.setContentAreaFilled(false);
    expandButton.addActionListener(e -> setExpanded(!isExpanded()));
    JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    p.add(balanceChoice);
    p.add(expandButton);
    return p;
  }

  /** The accounts of this view's type that are shown: active and not hidden from the home page. */
  List<Account> getAccounts(AccountBook book) {
    List<Account> accounts = new ArrayList<Account>();
    for (Account acct : AccountUtil.allMatchesForSearch(book, accountType.filter())) {
      // An account is skipped if it or any parent is inactive, or if it is hidden from the home
      // page.
      if (acct.getAccountOrParentIsInactive() || acct.getHideOnHomePage()) continue;
      accounts.add(acct);
    }
    return accounts;
  }

  /**
   * The account's balance of the given type, in its own currency; the securities held in an
   * investment account are added at their value in the account's currency.
   */
  static long getBalance(Account acct, Account.BalanceType balType) {
    long bal = acct.getBalance(balType);
    for (Account sub : acct.getSubAccounts()) {
      // Only security sub-accounts are added in. Sub-accounts of this view's type are listed on
      // their own rows.
      if (sub.getAccountType() == Account.AccountType.SECURITY) {
        bal += CurrencyUtil.convertValue(sub.getBalance(balType), sub.getCurrencyType(), acct.getCurrencyType());
      }
    }
    return bal;
  }

  /** The total of the shown accounts in the base currency. */
  TotalAmount getTotal(AccountBook book) {
    Account.BalanceType balType = getBalanceType().standardBalanceType();
    TotalAmount total = new TotalAmount(book.getCurrencies().getBaseType());
    for (Account acct : getAccounts(book)) {
      // Each balance is passed with its own currency; the total is kept in the base currency.
      total.incrementBy(getBalance(acct, balType), acct.getCurrencyType());
    }
    return total;
  }

  @Override
  protected void fill(AccountBook book) {
    boolean expanded = isExpanded();
    // fill can run before the header controls exist, hence the null checks.
    if (expandButton != null) {
      expandButton.setText(expanded ? "\u25BE" : "\u25B8");
      expandButton.setToolTipText(expanded ? str("collapse", "Collapse") : str("expand", "Expand"));
    }
    // This brings the combo back in line with the stored choice when the choice was changed
    // elsewhere.
    if (balanceChoice != null && balanceChoice.getSelectedItem() != getBalanceType()) {
      balanceChoice.setSelectedItem(getBalanceType());
    }
    Account.BalanceType balType = getBalanceType().standardBalanceType();
    int y = 0;
    if (expanded) {
      for (Account acct : getAccounts(book)) {
        JLinkLabel name = new JLinkLabel(indent(acct) + acct.getAccountName(), acct, SwingConstants.LEFT);
        name.setFont(MDFonts.getSingleton().defaultText);
        name.addLinkListener((target, evt) -> mdGUI.selectAccount((Account) target));
        CurrencyType curr = acct.getCurrencyType();
        addRow(y++, name, amountLabel(getBalance(acct, balType), curr));
      }
      // The separator and the account rows appear only when expanded; the total row below is
      // always shown.
      addWide(y++, new JSeparator());
    }
    TotalAmount total = getTotal(book);
    JLabel totalLabel = label(mdGUI.getStr("total"));
    addRow(y, totalLabel, amountLabel(total.getAmount(), total.getCurrency()));
  }

  /** Sub-accounts of an account of the same type are indented under it. */
  private String indent(Account acct) {
    StringBuilder sb = new StringBuilder();
    Account p = acct.getParentAccount();
    // Four spaces are added per enclosing account of the same type, so a grandchild under two bank
    // accounts gets 8. The first parent of another type stops it.
    while (p != null && p.getAccountType() == accountType) {
      sb.append("    ");
      p = p.getParentAccount();
    }
    return sb.toString();
  }
}
