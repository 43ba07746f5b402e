package com.pelnovia.apps.md.view.gui.quickhelper;

import com.pelnovia.apps.md.view.HelperWindow;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Component;

/**
 * Something that can help with the text typed into the search field, shown by the HelperWindow
 * in the popover under the field.
 */
public abstract class QuickHelper {

  protected final PelnoviaGUI mdGUI;
  protected final HelperWindow helperWindow;

  /**
   * Both are kept for subclasses to build their UI and to reach the window.
   */
  protected QuickHelper(PelnoviaGUI mdGUI, HelperWindow helperWindow) {
    this.mdGUI = mdGUI;
    this.helperWindow = helperWindow;
  }

  /**
   * Called whenever the search text changes; returns true if this helper has something to show
   * for the text, its UI then being up to date with it.
   */
  public abstract boolean textWasUpdated(String searchText);

  /** The panel shown in the popover while textWasUpdated answers true. */
  public abstract Component getHelperUI();

  /** The helper window has closed; forget the text. */
  public abstract void goneAway();

}
