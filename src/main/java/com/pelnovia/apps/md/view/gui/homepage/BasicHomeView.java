package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.view.HomePageView;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.JLinkLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The common frame of the internal home-page views: a section with a title line (and optional
 * controls on its right) over a body that is filled again from the open book on every refresh.
 * The book is the one last passed to getGUIView; reset drops it.
 */
abstract class BasicHomeView implements HomePageView {

  protected final PelnoviaGUI mdGUI;
  private final String id;
  private final String titleKey;
  protected AccountBook book;
  protected boolean active = false;
  private JPanel view;
  private JLabel titleLabel;
  /** The body, a GridBagLayout panel the subclasses fill in fill(). */
  protected JPanel body;

  BasicHomeView(PelnoviaGUI mdGUI, String id, String titleKey) {
    this.mdGUI = mdGUI;
    this.id = id;
    this.titleKey = titleKey;
  }

  public String getID() {
    return id;
  }

  @Override
  public String toString() {
    return mdGUI.getStr(titleKey);
  }

  /**
   * The book is stored first so the refresh below fills from it. The panel is built once; later
   * calls only swap the book and refresh.
   */
  public JComponent getGUIView(AccountBook book) {
    this.book = book;
    if (view == null) {
      MDColors colors = MDColors.getSingleton();
      view = new JPanel(new BorderLayout(0, 4));
      view.setBackground(colors.homepageSectionBG);
      view.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createLineBorder(colors.mainPanelBorderColor),
          BorderFactory.createEmptyBorder(6, 8, 8, 8)));
      JPanel header = new JPanel(new BorderLayout(6, 0));
      header.setOpaque(false);
      titleLabel = new JLabel(toString());
      titleLabel.setFont(MDFonts.getSingleton().header);
      titleLabel.setForeground(colors.headerFG);
      header.add(titleLabel, BorderLayout.CENTER);
      // Called before body exists, so subclasses must not touch body here.
      JComponent controls = makeHeaderControls();
      if (controls != null) {
        controls.setOpaque(false);
        header.add(controls, BorderLayout.EAST);
      }
      view.add(header, BorderLayout.NORTH);
      body = new JPanel(new GridBagLayout());
      body.setOpaque(false);
      // extra height goes below the rows, not around them
      JPanel rest = new JPanel(new BorderLayout());
      rest.setOpaque(false);
      rest.add(body, BorderLayout.NORTH);
      view.add(rest, BorderLayout.CENTER);
    }
    refresh();
    return view;
  }

  public void setActive(boolean visible) {
    active = visible;
  }

  /** Fills the body again from the book. */
  public void refresh() {
    // Before the first getGUIView there is no panel to fill.
    if (view == null) return;
    titleLabel.setText(getTitle());
    body.removeAll();
    // With no book (after reset) the body stays empty.
    if (book != null) {
      fill(book);
    }
    body.revalidate();
    body.repaint();
  }

  /**
   * Keeps the panel and title. The body is null-checked because reset may come before getGUIView.
   */
  public void reset() {
    book = null;
    if (body != null) {
      body.removeAll();
      body.revalidate();
      body.repaint();
    }
  }

  /** The text of the title line; subclasses may add to it (a total, a budget name). */
  protected String getTitle() {
    return toString();
  }

  /** Controls shown at the right of the title line, or null. Called once. */
  protected JComponent makeHeaderControls() {
    return null;
  }

  /** Puts the rows for the book into the body. */
  protected abstract void fill(AccountBook book);

  // ----- helpers for the subclasses -----

  protected UserPreferences prefs() {
    return mdGUI.getPreferences();
  }

  protected char dec() {
    return prefs().getDecimalChar();
  }

  /** The localized string for key, or the fallback when the string table has no such key. */
  protected String str(String key, String fallback) {
    String s = mdGUI.getStr(key);
    // Both null and the key echoed back are treated as a missing string.
    return s == null || s.equals(key) ? fallback : s;
  }

  /** Writes the preferences to disk, so a setting changed in a view outlives a crash. */
  protected void savePreferences() {
    try {
      mdGUI.getMain().savePreferences();
    } catch (Exception e) {
      // A failed save is only logged, so the view keeps working.
      System.err.println("error saving preferences: " + e);
    }
  }

  protected JLabel label(String text) {
    JLabel l = new JLabel(text);
    l.setFont(MDFonts.getSingleton().defaultText);
    l.setForeground(MDColors.getSingleton().homePageFG);
    return l;
  }

  /** A right-aligned amount, in the negative-balance colour when below zero. */
  protected JLabel amountLabel(long amount, CurrencyType curr) {
    JLabel l = label(curr.formatFancy(amount, dec()));
    l.setHorizontalAlignment(SwingConstants.RIGHT);
    // Zero keeps the normal colour; only strictly negative amounts are coloured.
    if (amount < 0) l.setForeground(MDColors.getSingleton().negativeBalFG);
    return l;
  }

  /** Adds a row of a left component and a right-aligned one at the given grid row. */
  protected void addRow(int y, Component left, Component right) {
    // The left column takes all extra width. The right cell has no weight and the 8-pixel gap
    // separates them.
    GridC c = GridC.getc(0, y).wx(1).insets(1, 0, 1, 8);
    c.anchor = GridC.WEST;
    body.add(left, c);
    if (right != null) body.add(right, GridC.getc(1, y).fillx().insets(1, 0, 1, 0));
  }

  /** Adds a component spanning the whole width at the given grid row. */
  protected void addWide(int y, Component comp) {
    GridC c = GridC.getc(0, y).wx(1).insets(1, 0, 1, 0);
    // Spans both columns of addRow rows.
    c.gridwidth = GridC.REMAINDER;
    c.anchor = GridC.WEST;
    // Link labels keep their own width; other components stretch across the row.
    if (!(comp instanceof JLinkLabel)) c.fill = GridC.HORIZONTAL;
    body.add(comp, c);
  }

  /** A line in the secondary text colour, for "nothing to show" notes. */
  protected JLabel note(String text) {
    JLabel l = label(text);
    l.setForeground(MDColors.getSingleton().secondaryTextFG);
    return l;
  }
}
