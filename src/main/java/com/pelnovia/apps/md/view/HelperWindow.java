/*
 * Shows a popover of quick helpers under a component as text is typed. The constructor registers a
 * calculator helper and a new-transaction helper. updateText asks each helper whether the text
 * applies to it, fills the shared container with the UIs of those that say yes, and shows the
 * popover, or hides it if none do. The popover is held only weakly and rebuilt on demand, so close
 * and the hide path read it without creating one.
 */
package com.pelnovia.apps.md.view;

import com.zaltaria.pelnovia.model.AccountBook;
import com.pelnovia.apps.md.view.gui.AccountPanel;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.MainFrame;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Popover;
import com.pelnovia.apps.md.view.gui.quickhelper.CalculatorQuickHelper;
import com.pelnovia.apps.md.view.gui.quickhelper.NewTxnQuickHelper;
import com.pelnovia.apps.md.view.gui.quickhelper.QuickHelper;
import com.pelnovia.awt.GridC;

import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>This class provides support for the new "helper" window that opens up under
 * the search field.</p>
 */
public class HelperWindow {

  private PelnoviaGUI mdGUI;
  private final ArrayList<QuickHelper> quickHelpers = new ArrayList<QuickHelper>();
  /**
   * Weak, so a hidden popover can be collected; getPopover rebuilds one around the same container
   * when the reference is empty.
   */
  private WeakReference<Popover> popover = null;
  private final JPanel container;

  private AccountPanel accountPanel;

  public HelperWindow(final MainFrame frame, final AccountPanel acctPanel, final AccountBook book) {
    this.mdGUI = frame.getGUI();
    this.accountPanel = acctPanel;
    quickHelpers.add(new CalculatorQuickHelper(mdGUI, this));
    quickHelpers.add(new NewTxnQuickHelper(mdGUI, this, book));

    container = new JPanel(new GridBagLayout());
  }


  /**
   * Returns the live popover or builds a new one; synchronized so concurrent callers of this
   * method do not each create their own.
   */
  private synchronized Popover getPopover() {
    Popover p = popover==null? null: popover.get();
    if(p!=null) return p;
    p = new Popover(mdGUI, accountPanel.mainFrame, container);
    popover = new WeakReference<Popover>(p);
    return p;
  }

  /**
   * Unlike getPopover, this never creates a popover, so hiding one that was never shown, or was
   * already collected, does nothing.
   */
  private Popover unwrappedPopover() {
    return popover==null? null: popover.get();
  }

  /**
   * Hides the popover, tells every helper, not only those currently shown, then empties the
   * shared container.
   */
  public void close() {
    final Popover p = unwrappedPopover();
    if(p!=null) {
      p.goAway();
    }
    for (final Iterator<QuickHelper> it = quickHelpers.iterator(); it.hasNext();) {
      it.next().goneAway();
    }
    container.removeAll();
  }

  public AccountPanel getAccountPanel() {
    return accountPanel;
  }


  public void updateText(final JComponent component, final String searchString) {
    boolean oneHelperWorks = false;
    // Keeps only the helpers that accept the text, in registration order, so the popover lists
    // them in that order.
    final ArrayList<QuickHelper> helpers = new ArrayList<QuickHelper>();
    for (final Iterator<QuickHelper> it = quickHelpers.iterator(); it.hasNext();) {
      final QuickHelper qh = it.next();
      if (qh.textWasUpdated(searchString)) {
        oneHelperWorks = true;
        helpers.add(qh);
      }
    }

    if (!oneHelperWorks) {
      final Popover p = unwrappedPopover();
      if(p!=null) {
        p.goAway();
      }
    }
    else {
      container.removeAll();
      int y = 0;
      // The 300-pixel strut gives the popover's column a minimum width whatever the helpers' own
      // sizes are.
      container.add(Box.createHorizontalStrut(300), GridC.getc(0, y));
      for (final Iterator<QuickHelper> it = helpers.iterator(); it.hasNext();) {
        container.add(it.next().getHelperUI(), GridC.getc(0, y++).fillx().wx(1.0f));
      }
      container.invalidate();
      getPopover().setAllowFocusing(false);
      getPopover().showFromComponent(Popover.Type.WINDOW, component, null);
    }

  }


  public void grabFocus(final JComponent fromComponent) {
  }

  public JPanel getTitlePanel(final String title) {
    final JPanel titlePanel = new JPanel(new GridBagLayout());
    titlePanel.setBackground(MDColors.getSingleton().homePageAltBG);
    titlePanel.add(new JLabel(title), GridC.getc(0, 0));
    // The strut shares the label's cell, so the title row is at least 24 pixels tall.
    titlePanel.add(Box.createVerticalStrut(24), GridC.getc(0, 0));
    return titlePanel;
  }

}
