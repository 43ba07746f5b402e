package com.pelnovia.apps.md.view.gui;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

/**
 * A borderless panel floating over its owner window, next to the component it was shown from,
 * with a triangle pointing at that component. It goes away when asked, on Escape, and when its
 * owner is moved, resized, hidden or minimized.
 * The GUI passed to the constructor is the one the popover belongs to; the popover itself needs
 * nothing from it.
 */
public class Popover extends JWindow {

  /** How the popover is shown. */
  public enum Type {
    /** In a window of its own, above the owner. */
    WINDOW
  }

  /**
   * The triangle's height. The panel's border adds it above or below the content, so that the
   * content never overlaps the triangle.
   */
  private static final int TRIANGLE_HEIGHT = 9;
  private static final int TRIANGLE_HALF_WIDTH = 10;
  private static final int ARC = 10;
  private static final int PAD = 6;

  private final JComponent content;
  private final PopoverPanel panel = new PopoverPanel();

  /** True when the triangle is at the top, pointing up at a component above the popover. */
  private boolean pointsUp = true;
  /** Where the tip of the triangle is, across the popover. */
  private int triangleX = 0;

  public Popover(PelnoviaGUI mdGUI, Window owner, JComponent content) {
    super(owner);
    this.content = content;
    panel.add(content, BorderLayout.CENTER);
    setContentPane(panel);
    // The border is set once here so that the first pack already reserves room for the triangle.
    panel.setDirection(true);

    // Escape reaches this binding only while the popover's own window has the focus. With focusing
    // disallowed, Escape typed elsewhere does not hide it.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "popover.goAway");
    getRootPane().getActionMap().put("popover.goAway", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        goAway();
      }
    });

    // Without an owner, nothing hides the popover when the window behind it moves; only goAway and
    // Escape do.
    if (owner != null) {
      owner.addComponentListener(new ComponentAdapter() {
        @Override public void componentMoved(ComponentEvent e) { goAway(); }
        @Override public void componentResized(ComponentEvent e) { goAway(); }
        @Override public void componentHidden(ComponentEvent e) { goAway(); }
      });
      owner.addWindowListener(new WindowAdapter() {
        @Override public void windowIconified(WindowEvent e) { goAway(); }
        @Override public void windowClosed(WindowEvent e) { goAway(); }
      });
    }
  }

  /**
   * Whether the popover may take the keyboard focus. Without it, typing stays in the component
   * it was shown from while the mouse still works in the popover.
   */
  public void setAllowFocusing(boolean allow) {
    setFocusableWindowState(allow);
  }

  /**
   * Shows the popover (again) under the anchor component, or above it when there is no room
   * below, with its triangle pointing at the middle of area, a rectangle in the anchor's
   * coordinates; a null area stands for the whole anchor. The size follows the content as it is
   * now.
   */
  public void showFromComponent(Type type, JComponent anchor, Rectangle area) {
    // getLocationOnScreen throws for a component that is not showing, so such an anchor shows
    // nothing.
    if (anchor == null || !anchor.isShowing()) {
      return;
    }
    if (area == null) {
      area = new Rectangle(0, 0, anchor.getWidth(), anchor.getHeight());
    }
    Point anchorOnScreen = anchor.getLocationOnScreen();
    Rectangle target = new Rectangle(anchorOnScreen.x + area.x, anchorOnScreen.y + area.y, area.width, area.height);

    // Both directions add the same TRIANGLE_HEIGHT to the height, so the size packed here fits
    // whichever direction is chosen below.
    panel.setDirection(true);
    content.revalidate();
    pack();
    int w = getWidth();
    int h = getHeight();

    Rectangle screen = usableScreenBounds(anchor.getGraphicsConfiguration());
    int centerX = target.x + target.width / 2;
    // Centred on the area, then pushed back inside the screen. Example: screen 0..1000, w 300,
    // centre 950 gives x = min(800, 700) = 700.
    int x = Math.max(screen.x, Math.min(centerX - w / 2, screen.x + screen.width - w));
    int y = target.y + target.height;
    boolean up = true;
    // Flips above only when it overflows below and fits entirely above. If it fits neither way it
    // stays below, partly off screen.
    if (y + h > screen.y + screen.height && target.y - h >= screen.y) {
      up = false;
      y = target.y - h;
    }
    // Keeps the tip clear of the rounded corners. Example: w 200 allows 20 to 180. The tip then
    // may not reach the area's centre when the popover was pushed against a screen edge.
    triangleX = Math.max(ARC + TRIANGLE_HALF_WIDTH, Math.min(centerX - x, w - ARC - TRIANGLE_HALF_WIDTH));
    panel.setDirection(up);
    panel.revalidate();

    setLocation(x, y);
    updateShape();
    // A popover that is already visible is only moved and reshaped.
    if (!isVisible()) {
      setVisible(true);
    }
    panel.repaint();
  }

  /** Hides the popover; it can be shown again with showFromComponent. */
  public void goAway() {
    if (isVisible()) {
      setVisible(false);
    }
  }

  private Rectangle usableScreenBounds(GraphicsConfiguration gc) {
    if (gc == null) {
      // Without a configuration, the primary screen's full size is used, with no insets taken off.
      return new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    }
    Rectangle bounds = gc.getBounds();
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
      bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
  }

  /** The body with its triangle, in the popover's own coordinates. */
  private Area outline(int w, int h) {
    int bodyTop = pointsUp ? TRIANGLE_HEIGHT : 0;
    // One pixel less in each direction so the 1-pixel outline drawn along the right and bottom
    // edges stays inside the component.
    Area area = new Area(new RoundRectangle2D.Float(0, bodyTop, w - 1, h - TRIANGLE_HEIGHT - 1, ARC, ARC));
    area.add(new Area(triangle(h)));
    return area;
  }

  private Polygon triangle(int h) {
    if (pointsUp) {
      // The base sits one pixel inside the body's top edge so that body and triangle join without
      // a gap.
      return new Polygon(new int[] {triangleX - TRIANGLE_HALF_WIDTH, triangleX, triangleX + TRIANGLE_HALF_WIDTH},
                         new int[] {TRIANGLE_HEIGHT + 1, 0, TRIANGLE_HEIGHT + 1}, 3);
    }
    // One pixel above the body's bottom edge, for the same overlap as the upward triangle.
    int base = h - TRIANGLE_HEIGHT - 2;
    return new Polygon(new int[] {triangleX - TRIANGLE_HALF_WIDTH, triangleX, triangleX + TRIANGLE_HALF_WIDTH},
                       new int[] {base, h - 1, base}, 3);
  }

  /** Cuts the window to the outline where the system allows shaped windows. */
  private void updateShape() {
    GraphicsDevice device = getGraphicsConfiguration().getDevice();
    if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT)) {
      // Sized one pixel larger so that the shape's body reaches the window's full width and
      // height, leaving the painted outline inside it.
      setShape(outline(getWidth() + 1, getHeight() + 1));
    }
  }

  /** Paints the body, the triangle and the outline, and keeps the content clear of the triangle. */
  private class PopoverPanel extends JPanel {

    PopoverPanel() {
      super(new BorderLayout());
      setOpaque(true);
    }

    void setDirection(boolean up) {
      pointsUp = up;
      // PAD on every side, plus TRIANGLE_HEIGHT on the side the triangle is on.
      setBorder(BorderFactory.createEmptyBorder(PAD + (up ? TRIANGLE_HEIGHT : 0), PAD,
                                                PAD + (up ? 0 : TRIANGLE_HEIGHT), PAD));
    }

    @Override
    protected void paintComponent(Graphics g) {
      MDColors colors = MDColors.getSingleton();
      // A copy, so the antialiasing hint and the colours set here do not leak into the content's
      // painting.
      Graphics2D g2 = (Graphics2D)g.create();
      try {
        int w = getWidth();
        int h = getHeight();
        // outside the outline (seen only where the window cannot be shaped)
        g2.setColor(colors.popoverBG);
        g2.fillRect(0, 0, w, h);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Area outline = outline(w, h);
        g2.fill(outline);
        // The triangle is filled again in its own colour over the body colour.
        g2.setColor(colors.popoverTriangleBG);
        g2.fill(triangle(h));
        g2.setColor(colors.popoverBorder);
        g2.draw(outline);
      } finally {
        g2.dispose();
      }
    }
  }

}
