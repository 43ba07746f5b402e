package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.Budget;
import com.zaltaria.pelnovia.model.BudgetItemDetail;
import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.util.DateUtil;
import com.pelnovia.apps.md.controller.time.DateRangeOption;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The current budget's expense items for this month as bars of actual against budgeted amount.
 * A bar is in the healthy colour while spending keeps within the part of the month that has
 * passed, the acceptable colour when it is ahead of that but within the budget, and the alert
 * colour over budget; a line in the warning colour marks how much of the month has passed.
 */
public class BudgetBarsView extends BasicHomeView {

  public BudgetBarsView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.budget_bars", "budget");
  }

  @Override
  protected String getTitle() {
    // The title can be asked for while no book is open; then it carries no budget name.
    Budget budget = book == null ? null : book.getBudgets().findCurrentBudget();
    String title = toString();
    if (budget != null) title += ": " + budget.getName();
    return title + " - " + mdGUI.getStr(DateRangeOption.DR_THIS_MONTH.getResourceKey());
  }

  /** The expense items of the budget with a budgeted amount or spending in the range. */
  static List<BudgetItemDetail> getItems(Budget budget, DateRange range) {
    Budget.CalculationResults results = budget.calculate(range.getStartDateInt(), range.getEndDateInt(), false, false);
    List<BudgetItemDetail> items = new ArrayList<BudgetItemDetail>();
    for (BudgetItemDetail item : results.getItemList()) {
      // Income items are left out, so only spending gets a bar.
      if (!item.isIncome()) items.add(item);
    }
    return items;
  }

  /** The part of the range that has passed by today, from 0 to 1. */
  static float elapsed(DateRange range, int today) {
    // Both ends count as days. For a month from the 1st to the 30th this gives 30 days; on the
    // 10th, 10 have passed, so the result is 10/30 ≈ 0.33.
    int days = DateUtil.calculateDaysBetween(range.getStartDateInt(), range.getEndDateInt()) + 1;
    int passed = DateUtil.calculateDaysBetween(range.getStartDateInt(), today) + 1;
    // Clamped so that a today before the range gives 0 and one after it gives 1.
    return Math.max(0f, Math.min(1f, passed / (float) days));
  }

  /** The bar colour for spending actual out of budgeted with the given part of the period passed. */
  static Color barColor(long actual, long budgeted, float elapsed) {
    MDColors colors = MDColors.getSingleton();
    // Over budget wins first. With nothing budgeted, any spending at all is an alert.
    if (actual > budgeted) return colors.budgetAlertColor;
    // With 300 budgeted and half the month passed, spending above 150 is acceptable rather than
    // healthy. The budgeted > 0 test leaves 0 of 0 healthy.
    if (budgeted > 0 && actual > budgeted * elapsed) return colors.budgetAcceptableColor;
    return colors.budgetHealthyColor;
  }

  @Override
  protected void fill(AccountBook book) {
    Budget budget = book.getBudgets().findCurrentBudget();
    if (budget == null) {
      addWide(0, note(mdGUI.getStr("no_bdgt_selected")));
      return;
    }
    DateRange range = DateRangeOption.DR_THIS_MONTH.getDateRange();
    float elapsed = elapsed(range, DateUtil.getStrippedDateInt());
    List<BudgetItemDetail> items = getItems(budget, range);
    if (items.isEmpty()) {
      addWide(0, note(mdGUI.getStr("none")));
      return;
    }
    int y = 0;
    for (BudgetItemDetail item : items) {
      long actual = item.getActual(0);
      long budgeted = item.getBudgeted(0);
      String name = item.getCategory() == null ? mdGUI.getStr("budget_item") : item.getCategory().getFullAccountName();
      String amounts = item.getItemCurrency().formatFancy(actual, dec()) + " / "
                       + item.getItemCurrency().formatFancy(budgeted, dec());
      // Each item takes two grid rows: the name and amounts, then its bar below them.
      addRow(y++, label(name), label(amounts));
      addWide(y++, new Bar(actual, budgeted, elapsed));
    }
  }

  /** A bar filled to actual / budgeted, with the elapsed part of the period marked. */
  static class Bar extends JComponent {
    final long actual;
    final long budgeted;
    final float elapsed;

    Bar(long actual, long budgeted, float elapsed) {
      this.actual = actual;
      this.budgeted = budgeted;
      this.elapsed = elapsed;
      // No tool tip when nothing is budgeted, which keeps the division away from zero. For
      // example, 150 of 200 shows "75%".
      setToolTipText(budgeted == 0 ? null : Math.round(actual * 100.0 / budgeted) + "%");
    }

    @Override
    public Dimension getPreferredSize() {
      return new Dimension(100, 10);
    }

    @Override
    protected void paintComponent(Graphics g) {
      MDColors colors = MDColors.getSingleton();
      // One less than the size, because drawRect(0, 0, w, h) covers w + 1 pixels; the border then
      // stays inside the component.
      int w = getWidth() - 1;
      int h = getHeight() - 1;
      g.setColor(colors.homePageAltBG);
      g.fillRect(0, 0, w, h);
      // With no budget, the bar is full if anything was spent and empty otherwise. The min keeps
      // an overspent bar from running past the end.
      double part = budgeted <= 0 ? (actual > 0 ? 1 : 0) : Math.min(1.0, actual / (double) budgeted);
      g.setColor(barColor(actual, budgeted, elapsed));
      g.fillRect(0, 0, (int) Math.round(w * part), h);
      g.setColor(colors.budgetGraphWarning);
      // The elapsed mark uses the same scale as the fill, so a bar ending left of the line is
      // within pace.
      int x = Math.round(w * elapsed);
      g.drawLine(x, 0, x, h);
      g.setColor(colors.mainPanelBorderColor);
      g.drawRect(0, 0, w, h);
    }
  }
}
