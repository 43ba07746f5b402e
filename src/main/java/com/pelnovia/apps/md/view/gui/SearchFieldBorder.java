package com.pelnovia.apps.md.view.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * The border of the quick search field: a rounded frame with a magnifying glass at the left
 * (clicking it opens the field's menu) and, while there is text, a round "x" at the right that
 * clears it. The corners outside the frame are filled with the outer colour.
 */
public class SearchFieldBorder extends AbstractBorder {

  private static final int ICON_SIZE = 14;
  private static final int PAD = 5;
  private static final int GAP = 4;
  private static final int V_INSET = 4;

  private static final Color FRAME_COLOR = new Color(0xa0a0a0);
  private static final Color ICON_COLOR = new Color(0x808080);
  private static final Color ICON_PRESSED_COLOR = new Color(0x404040);

  private boolean cancelVisible = false;
  private boolean cancelIconPressed = false;
  private boolean searchIconPressed = false;
  private Color outerColor = null;

  public SearchFieldBorder() {
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return getBorderInsets(c, new Insets(0, 0, 0, 0));
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    insets.top = V_INSET;
    insets.bottom = V_INSET;
    // Both sides are always reserved, so the text does not shift when the cancel icon appears or
    // goes.
    insets.left = PAD + ICON_SIZE + GAP;
    insets.right = PAD + ICON_SIZE + GAP;
    return insets;
  }

  /** Where the magnifying glass is drawn in a component of the given size. */
  private Rectangle searchIconBounds(int width, int height) {
    // Centred vertically. Example: height 22 gives y = (22 - 14) / 2 = 4.
    return new Rectangle(PAD, (height - ICON_SIZE) / 2, ICON_SIZE, ICON_SIZE);
  }

  /** Where the cancel icon is drawn in a component of the given size. */
  private Rectangle cancelIconBounds(int width, int height) {
    // Example: width 200 gives x = 200 - 5 - 14 = 181.
    return new Rectangle(width - PAD - ICON_SIZE, (height - ICON_SIZE) / 2, ICON_SIZE, ICON_SIZE);
  }

  /** True if p (in c's coordinates) is on the cancel icon and the icon is showing. */
  public boolean isOverCancel(Point p, Component c) {
    // The same rectangle that paintBorder draws from, so the hit area matches the icon only when
    // the border is painted at 0,0.
    return cancelVisible && p != null && cancelIconBounds(c.getWidth(), c.getHeight()).contains(p);
  }

  /** True if p (in c's coordinates) is on the magnifying glass. */
  public boolean isOverSearch(Point p, Component c) {
    return p != null && searchIconBounds(c.getWidth(), c.getHeight()).contains(p);
  }

  /**
   * The pressed and visible setters do not repaint; the field must be repainted for a change to
   * show.
   */
  public void setCancelIconPressed(boolean pressed) {
    cancelIconPressed = pressed;
  }

  public boolean isCancelIconPressed() {
    return cancelIconPressed;
  }

  public void setSearchIconPressed(boolean pressed) {
    searchIconPressed = pressed;
  }

  public void setCancelVisible(boolean visible) {
    cancelVisible = visible;
  }

  /** The colour around the rounded frame; null uses the background of the field's parent. */
  public void setOuterColor(Color color) {
    outerColor = color;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // Everything below is measured from 0,0, as the hit tests are.
      g2.translate(x, y);
      // An arc of nearly the full height makes the ends semicircular.
      int arc = height - 2;
      // The half-pixel offset puts the 1-pixel stroke on pixel centres, so it is drawn sharp.
      RoundRectangle2D frame = new RoundRectangle2D.Float(0.5f, 0.5f, width - 1.5f, height - 1.5f, arc, arc);

      // the corners outside the frame
      Color outer = outerColor;
      // With no colour set and no parent, the corners are left unpainted.
      if (outer == null && c.getParent() != null) {
        outer = c.getParent().getBackground();
      }
      if (outer != null) {
        Area corners = new Area(new Rectangle2D.Float(0, 0, width, height));
        corners.subtract(new Area(frame));
        g2.setColor(outer);
        g2.fill(corners);
      }

      g2.setColor(FRAME_COLOR);
      g2.setStroke(new BasicStroke(1f));
      g2.draw(frame);

      // the magnifying glass: a ring with a handle to the lower right
      Rectangle s = searchIconBounds(width, height);
      g2.setColor(searchIconPressed ? ICON_PRESSED_COLOR : ICON_COLOR);
      g2.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      // 14 * 2 / 3 = 9 in integer arithmetic; the ring is drawn 8 pixels wide at offset 1.
      int ring = ICON_SIZE * 2 / 3;
      g2.drawOval(s.x + 1, s.y + 1, ring - 1, ring - 1);
      // The handle runs from the ring's lower right (offset 8) to offset 12.
      g2.drawLine(s.x + ring - 1, s.y + ring - 1, s.x + ICON_SIZE - 2, s.y + ICON_SIZE - 2);

      // the cancel icon: a filled circle with a white cross
      if (cancelVisible) {
        Rectangle r = cancelIconBounds(width, height);
        g2.setColor(cancelIconPressed ? ICON_PRESSED_COLOR : ICON_COLOR);
        g2.fillOval(r.x, r.y, r.width, r.height);
        g2.setColor(Color.white);
        g2.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The cross runs from 4 to 10 inside the 14-pixel circle.
        int m = 4;
        g2.drawLine(r.x + m, r.y + m, r.x + r.width - m, r.y + r.height - m);
        g2.drawLine(r.x + r.width - m, r.y + m, r.x + m, r.y + r.height - m);
      }
    } finally {
      g2.dispose();
    }
  }

}
