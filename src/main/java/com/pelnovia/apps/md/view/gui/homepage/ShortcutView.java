/*
 * Shows one link per memorized report or graph of the book, each placed on its own full-width row
 * from row 0 down. Clicking a link opens its report through mdGUI.showReport. A book with no
 * memorized items gets a single "none" note instead.
 */
package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.JLinkLabel;

import java.util.List;

import javax.swing.SwingConstants;

/**
 * Links to the memorized graphs and reports of the book; a click shows the report.
 */
public class ShortcutView extends BasicHomeView {

  public ShortcutView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.shortcuts", "shortcuts");
  }

  static List<ReportSpec> getItems(AccountBook book) {
    return book.getMemorizedItems().getAllMemorizedItems();
  }

  @Override
  protected void fill(AccountBook book) {
    List<ReportSpec> items = getItems(book);
    if (items.isEmpty()) {
      addWide(0, note(mdGUI.getStr("none")));
      return;
    }
    int y = 0;
    for (ReportSpec spec : items) {
      // The spec is the link's target, and the listener casts it back to ReportSpec on a click.
      JLinkLabel link = new JLinkLabel(spec.getName(), spec, SwingConstants.LEFT);
      link.setFont(MDFonts.getSingleton().defaultText);
      link.addLinkListener((target, evt) -> mdGUI.showReport((ReportSpec) target));
      addWide(y++, link);
    }
  }
}
