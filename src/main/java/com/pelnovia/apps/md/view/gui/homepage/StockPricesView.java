package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.CurrencySnapshot;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The securities of the book with their latest price (in the currency they are priced in) and
 * the change since the price before it. Rates of securities are stored as shares per currency
 * unit, so a price is 1 / rate.
 */
public class StockPricesView extends BasicHomeView {

  public StockPricesView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.stock_prices", "securities");
  }

  /**
   * Keeps the book's order of currencies and leaves out ordinary currencies and securities hidden
   * in the UI.
   */
  static List<CurrencyType> getSecurities(AccountBook book) {
    List<CurrencyType> list = new ArrayList<CurrencyType>();
    for (CurrencyType curr : book.getCurrencies()) {
      if (curr.getCurrencyType() == CurrencyType.Type.SECURITY && !curr.getHideInUI()) list.add(curr);
    }
    return list;
  }

  /** The latest price of the security, relative to its relative currency. */
  static double getPrice(CurrencyType sec) {
    double rate = sec.getRelativeRate();
    // A rate of 0 shows as a price of 0 instead of dividing by zero. A rate of 0.04 shares per
    // unit gives a price of 25.
    return rate == 0 ? 0 : 1.0 / rate;
  }

  /**
   * The change of the price: the latest price history entry against the one before it, or the
   * stored daily change when the history has fewer than two entries.
   */
  static double getChange(CurrencyType sec) {
    List<CurrencySnapshot> snaps = sec.getSnapshots();
    // With no two history entries to compare, the stored daily change is used as it is.
    if (snaps.size() < 2) return sec.getDailyChange();
    double last = snaps.get(snaps.size() - 1).getRate();
    double prev = snaps.get(snaps.size() - 2).getRate();
    // Either rate being 0 has no price, so the change is shown as 0.
    if (last == 0 || prev == 0) return 0;
    // The change in price, not in rate: rates of 0.04 after 0.05 give 25 - 20 = +5.
    return 1.0 / last - 1.0 / prev;
  }

  @Override
  protected void fill(AccountBook book) {
    List<CurrencyType> securities = getSecurities(book);
    if (securities.isEmpty()) {
      addWide(0, note(mdGUI.getStr("none")));
      return;
    }
    MDColors colors = MDColors.getSingleton();
    char dec = dec();
    int y = 0;
    for (CurrencyType sec : securities) {
      CurrencyType rel = sec.getRelativeCurrency();
      double price = getPrice(sec);
      double change = getChange(sec);
      String name = sec.getName();
      // The ticker symbol is added only when the security has one.
      if (sec.getTickerSymbol().length() > 0) name += " (" + sec.getTickerSymbol() + ")";
      JLabel priceLabel = label(rel.formatFancy(rel.getLongValue(price), dec));
      priceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      // The price the change is measured from: 25 - 5 = 20, so the percentage is taken of 5 / 20 =
      // 0.25. A base of 0 shows no percentage.
      double before = price - change;
      String pct = before == 0 ? "" : "  (" + StringUtils.formatPercentage(change / before, dec) + "%)";
      // Only a positive change gets a sign added here.
      JLabel changeLabel = label((change > 0 ? "+" : "") + StringUtils.formatRate(change, dec) + pct);
      changeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      if (change < 0) changeLabel.setForeground(colors.negativeBalFG);
      addRow(y, label(name), priceLabel);
      // Column 2 of the row addRow just filled; y moves on only after the change label is placed.
      body.add(changeLabel, com.pelnovia.awt.GridC.getc(2, y++).fillx().insets(1, 8, 1, 0));
    }
  }
}
