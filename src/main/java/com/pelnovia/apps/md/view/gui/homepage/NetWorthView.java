package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.NetWorthCalculator;
import com.zaltaria.pelnovia.model.TotalAmount;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

/**
 * The net worth of the open book, in the base currency, as NetWorthCalculator adds it up: the
 * current balances of all active accounts that count towards net worth.
 */
public class NetWorthView extends BasicHomeView {

  public NetWorthView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.networth", "net_worth");
  }

  TotalAmount getNetWorth(AccountBook book) {
    // A new calculator each time, so every fill reflects the book as it is now.
    return new NetWorthCalculator(book).calculateTotal();
  }

  @Override
  protected void fill(AccountBook book) {
    TotalAmount total = getNetWorth(book);
    addRow(0, label(mdGUI.getStr("total")), amountLabel(total.getAmount(), total.getCurrency()));
  }
}
