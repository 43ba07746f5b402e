package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The currencies the book's accounts use, against the base currency: "1 BASE = rate CUR". With
 * the preference gui.home.invert_rates the rates are flipped ("1 CUR = rate BASE"); the button in
 * the title line flips them and keeps the choice.
 */
public class ExchangeRateView extends BasicHomeView {

  public ExchangeRateView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.exch_rates", "currency_rate");
  }

  public boolean isInverted() {
    // By default (false) the rates read "1 BASE = rate CUR".
    return prefs().getBoolSetting(UserPreferences.GUI_HOME_INVERT_RATES, false);
  }

  public void setInverted(boolean inverted) {
    prefs().setSetting(UserPreferences.GUI_HOME_INVERT_RATES, inverted);
    savePreferences();
    refresh();
  }

  @Override
  protected JComponent makeHeaderControls() {
    JButton flip = new JButton("\u21C4");
    flip.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    flip.setContentAreaFilled(false);
    flip.setToolTipText(str("invert_rates", "Invert rates"));
    // This flips the stored preference; setInverted saves it and redraws the view.
    flip.addActionListener(e -> setInverted(!isInverted()));
    return flip;
  }

  /**
   * The currencies shown: those (not securities) that accounts of the book are kept in, except
   * the base and hidden ones. A new book's table holds dozens of currencies nobody uses.
   */
  static List<CurrencyType> getCurrencies(AccountBook book) {
    CurrencyType base = book.getCurrencies().getBaseType();
    Set<CurrencyType> used = new HashSet<CurrencyType>();
    // This collects the currency of every account, so that only currencies in use are listed.
    for (Iterator<Account> it = AccountUtil.getAccountIterator(book); it.hasNext();) {
      used.add(it.next().getCurrencyType());
    }
    List<CurrencyType> list = new ArrayList<CurrencyType>();
    for (CurrencyType curr : book.getCurrencies()) {
      // The base is matched by identity. The type test leaves out securities, which live in the
      // same table.
      if (curr == base || !used.contains(curr) || curr.getHideInUI() || curr.getCurrencyType() != CurrencyType.Type.CURRENCY) continue;
      list.add(curr);
    }
    return list;
  }

  /** Units of curr for one unit of the base currency, or the inverse when inverted. */
  double getShownRate(CurrencyType curr, CurrencyType base) {
    double rate = curr.getRate(base);
    // A rate of 0.8 shows as 1.25 when inverted. A rate of 0 would give Infinity.
    return isInverted() ? 1.0 / rate : rate;
  }

  @Override
  protected void fill(AccountBook book) {
    CurrencyType base = book.getCurrencies().getBaseType();
    List<CurrencyType> currencies = getCurrencies(book);
    if (currencies.isEmpty()) {
      addWide(0, note(mdGUI.getStr("none")));
      return;
    }
    boolean inverted = isInverted();
    int y = 0;
    for (CurrencyType curr : currencies) {
      // The labels are swapped exactly when getShownRate inverts, so the text and the number
      // agree.
      String from = inverted ? curr.getIDString() : base.getIDString();
      String to = inverted ? base.getIDString() : curr.getIDString();
      JLabel rate = label("1 " + from + " = " + StringUtils.formatRate(getShownRate(curr, base), dec()) + " " + to);
      rate.setHorizontalAlignment(SwingConstants.RIGHT);
      addRow(y++, label(curr.getName()), rate);
    }
  }
}
