/*
 * Adds up this month's expense transactions by top-level expense category, converted to the base
 * currency, and drops categories whose sum is not above zero. It then sorts them largest first.
 * fill turns each category into a pie slice with a graph colour and a legend row with a colour
 * swatch and the amount, then adds a total row. The order of the map that getExpenses returns sets
 * the order of the slices, the colours and the legend rows. When no category is left, a note is
 * shown instead.
 */
package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.CurrencyUtil;
import com.zaltaria.pelnovia.model.DateRange;
import com.pelnovia.apps.md.controller.time.DateRangeOption;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.graph.JPieGraph;
import com.pelnovia.awt.graph.PieGraphDataSet;
import com.pelnovia.awt.graph.PieGraphModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This month's expenses by top-level expense category, in the base currency: a pie graph with
 * the graph colours and, beside it, each category with its colour and amount, and the total.
 */
public class ExpenseGraphView extends BasicHomeView {

  public ExpenseGraphView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.expense_graph", "report_expenses");
  }

  @Override
  protected String getTitle() {
    return toString() + " - " + mdGUI.getStr(DateRangeOption.DR_THIS_MONTH.getResourceKey());
  }

  /** The top-level expense category an expense account belongs to. */
  private static Account topCategory(Account acct) {
    Account a = acct;
    // Climbs while the parent is also an expense account, so the result is the highest expense
    // ancestor, or the account itself when its parent is missing or of another type.
    while (a.getParentAccount() != null && a.getParentAccount().getAccountType() == Account.AccountType.EXPENSE) {
      a = a.getParentAccount();
    }
    return a;
  }

  /**
   * The expenses in the date range by top-level category, largest first, in the base currency;
   * categories whose total is not above zero are left out.
   */
  static Map<Account, Long> getExpenses(AccountBook book, DateRange range) {
    CurrencyType base = book.getCurrencies().getBaseType();
    Map<Account, Long> sums = new LinkedHashMap<Account, Long>();
    // Scans every transaction in the book and keeps those in an expense account whose date lies in
    // the range.
    for (AbstractTxn txn : book.getTransactionSet().iterableTxns()) {
      Account acct = txn.getAccount();
      if (acct == null || acct.getAccountType() != Account.AccountType.EXPENSE || !range.contains(txn.getDateInt())) continue;
      Account cat = topCategory(acct);
      // Each transaction is converted from its own account's currency, so categories mixing
      // currencies can be summed.
      long amt = CurrencyUtil.convertValue(txn.getValue(), acct.getCurrencyType(), base);
      // merge starts a category at this amount or adds to its running sum.
      sums.merge(cat, amt, Long::sum);
    }
    List<Map.Entry<Account, Long>> entries = new ArrayList<Map.Entry<Account, Long>>(sums.entrySet());
    // Filtering happens after summing, so refunds can remove a whole category: 50 spent and 60
    // refunded sum to -10, and that category is left out.
    entries.removeIf(e -> e.getValue() <= 0);
    // Comparing b to a sorts in descending order; List.sort is stable, so equal sums keep the
    // order in which they were first seen.
    entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
    // The sorted entries are copied into a LinkedHashMap so the map's iteration order is largest
    // first.
    Map<Account, Long> result = new LinkedHashMap<Account, Long>();
    for (Map.Entry<Account, Long> e : entries) {
      result.put(e.getKey(), e.getValue());
    }
    return result;
  }

  /**
   * There are 23 colours; fill picks them with i % length, so a 24th category reuses the first
   * colour.
   */
  static Color[] graphColors() {
    MDColors c = MDColors.getSingleton();
    return new Color[] {
      c.graphData1, c.graphData2, c.graphData3, c.graphData4, c.graphData5, c.graphData6,
      c.graphData7, c.graphData8, c.graphData9, c.graphData10, c.graphData11, c.graphData12,
      c.graphData13, c.graphData14, c.graphData15, c.graphData16, c.graphData17, c.graphData18,
      c.graphData19, c.graphData20, c.graphData21, c.graphData22, c.graphData23
    };
  }

  @Override
  protected void fill(AccountBook book) {
    CurrencyType base = book.getCurrencies().getBaseType();
    Map<Account, Long> expenses = getExpenses(book, DateRangeOption.DR_THIS_MONTH.getDateRange());
    if (expenses.isEmpty()) {
      addWide(0, note(mdGUI.getStr("none")));
      return;
    }
    Color[] colors = graphColors();
    // One data set per category, indexed by i in the map's order.
    PieGraphDataSet[] sets = new PieGraphDataSet[expenses.size()];
    int i = 0;
    long total = 0;
    for (Map.Entry<Account, Long> e : expenses.entrySet()) {
      String amount = base.formatFancy(e.getValue(), dec());
      // The account is stored as the set's reference so the legend can look its amount up again.
      sets[i] = new PieGraphDataSet(e.getKey().getAccountName(), new String[] {amount}, e.getKey(),
                                    base.getDoubleValue(e.getValue()), colors[i % colors.length]);
      // The total covers only the categories kept, in the base currency's long units.
      total += e.getValue();
      i++;
    }
    PieGraphModel model = new PieGraphModel(sets);
    model.setThreeD(false);
    JPieGraph graph = new JPieGraph(model);
    // The right inset of 8 parts the graph from the legend, and the NORTHWEST anchor keeps it at
    // the top.
    GridC gc = GridC.getc(0, 0).insets(0, 0, 0, 8);
    gc.anchor = GridC.NORTHWEST;
    body.add(graph, gc);
    JPanel legend = new JPanel(new GridBagLayout());
    legend.setOpaque(false);
    int y = 0;
    for (PieGraphDataSet set : sets) {
      JLabel name = label(set.getName());
      name.setIcon(new ImageIcon(swatch(set.getColor())));
      legend.add(name, GridC.getc(0, y).wx(1).fillx().insets(1, 0, 1, 8));
      // The reference stored in the data set is cast back to Account to fetch its sum from the
      // map.
      legend.add(amountLabel(expenses.get((Account) set.getReference()), base), GridC.getc(1, y++).fillx().insets(1, 0, 1, 0));
    }
    // A top inset of 4 sets the total row slightly apart from the category rows.
    legend.add(label(mdGUI.getStr("total")), GridC.getc(0, y).wx(1).fillx().insets(4, 0, 1, 8));
    legend.add(amountLabel(total, base), GridC.getc(1, y).fillx().insets(4, 0, 1, 0));
    GridC lc = GridC.getc(1, 0).wx(1).fillx();
    lc.anchor = GridC.NORTH;
    body.add(legend, lc);
  }

  private static Image swatch(Color color) {
    // A 10 by 10 square filled with the slice colour becomes the legend label's icon.
    BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, 10, 10);
    // The Graphics of the image is disposed once the square is drawn.
    g.dispose();
    return img;
  }
}
