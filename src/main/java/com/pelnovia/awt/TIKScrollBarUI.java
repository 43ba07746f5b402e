package com.pelnovia.awt;

import com.pelnovia.apps.md.view.gui.MDColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Small scroll bar UI implementation.
 *
 * Handles various custom on disappearing scroll bar implementations.
 *
 */
public class TIKScrollBarUI extends BasicScrollBarUI {

  /** Thumb alpha on rollover, out of 255 */
  private static final int SCROLL_BAR_ALPHA_ROLLOVER = 150;

  /** Thumb alpha, out of 255 */
  private static final int SCROLL_BAR_ALPHA = 100; // out of 255

  private static final int THUMB_BORDER_SIZE = 0;

  /** The size of the Scroll Bar's width (vertical scroll) or height (horizontal scroll). */
  public static final int THUMB_SIZE = 8;

  /** The minimum size of the Scroll Bar's length (vertical scroll) or width (horizontal scroll). */
  private static final int MIN_THUMB_LENGTH = THUMB_SIZE * 4;

  private static final int ARC_RADIUS = 8;

  /** Whether the thumb is painted. Only the thumb is hidden, the track is always painted. */
  private boolean visible = true;

  /** Our background color so that we can draw a track that is (essentially) transparent! */
  private Color trackColor = null;

  /**
   * Only the vertical bar is handled, and only when it already uses this UI; otherwise nothing
   * happens.
   */
  public static void registerViewForDisappearingThumbs(JScrollPane scrollPane, JComponent view, Color trackBackground) {
    final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
    final ScrollBarUI scrollBarUI = scrollBar == null ? null : scrollBar.getUI();
    if (scrollBarUI instanceof TIKScrollBarUI) {
      TIKScrollBarUI tikScrollBarUI = (TIKScrollBarUI) scrollBarUI;
      tikScrollBarUI.setupMouseListenerToAutoHideScrollBar(view, scrollPane);
      tikScrollBarUI.setTrackColor(trackBackground);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Dimension getMinimumThumbSize() {
    if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
      return new Dimension(THUMB_SIZE, MIN_THUMB_LENGTH);
    } else {
      return new Dimension(MIN_THUMB_LENGTH, THUMB_SIZE);
    }
  }

  public static ComponentUI createUI(JComponent c) {
    return new TIKScrollBarUI();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getPreferredSize(JComponent c) {
    return (scrollbar.getOrientation() == JScrollBar.VERTICAL) ?
        new Dimension(10, 48) :
        new Dimension(48, 10);
  }

  /** Sets whether the thumb is painted. */
  public void setVisible(boolean newVisibility) {
    this.visible = newVisibility;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JButton createDecreaseButton(int orientation) {
    return new TIKScrollBarButton();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JButton createIncreaseButton(int orientation) {
    return new TIKScrollBarButton();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void paintTrack(Graphics graphics, JComponent c, Rectangle trackBounds) {
    final int orientation = scrollbar.getOrientation();
    final Graphics2D g = (Graphics2D) graphics.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    Color bgColor = trackColor;
    if (bgColor == null) {
      bgColor = c.getBackground();
    }
    g.setColor(bgColor);

    // fill the track background
    g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void paintThumb(Graphics g, JComponent c, Rectangle bounds) {
    if (!visible) return;

    final MDColors colors = MDColors.getSingleton();

    final int orientation = scrollbar.getOrientation();

    // Insets the thumb by 1 pixel on the thin sides and 6 pixels on the ends; the size shifts are
    // twice the offsets, so the thumb stays centred in its bounds.
    final int widthShift = (orientation == JScrollBar.VERTICAL ? -2 * (THUMB_BORDER_SIZE + 1) : -2 * (THUMB_BORDER_SIZE + 6)); // Shave off the ends

    final int heightShift = (orientation == JScrollBar.VERTICAL ? -2 * (THUMB_BORDER_SIZE + 6) : -2 * (THUMB_BORDER_SIZE + 1)); // Shave off the ends

    final int xShift = (orientation == JScrollBar.VERTICAL ? 1 * (THUMB_BORDER_SIZE + 1) : 1 * (THUMB_BORDER_SIZE + 6)); // Shave off the ends

    final int yShift = (orientation == JScrollBar.VERTICAL ? 1 * (THUMB_BORDER_SIZE + 6) : 1 * (THUMB_BORDER_SIZE + 1)); // Shave off the ends

    Graphics2D graphics2D = (Graphics2D) g.create();
    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    graphics2D.setColor(colors.scrollThumb);
    graphics2D.fillRoundRect(bounds.x + xShift, bounds.y + yShift, bounds.width + widthShift, bounds.height + heightShift, ARC_RADIUS, ARC_RADIUS);

    graphics2D.dispose();
  }

  public Color getTrackColor() {
    return trackColor;
  }

  public void setTrackColor(Color trackColor) {
    this.trackColor = trackColor;
  }

  public final void setupMouseListenerToAutoHideScrollBar(final JComponent containerView, final JScrollPane scrollPane) {
    final MouseScrollTracker mouseScrollTracker = new MouseScrollTracker(containerView, scrollPane);

    addMouseListenerToSubviews(containerView, mouseScrollTracker);
    containerView.addMouseListener(mouseScrollTracker);

    scrollPane.addMouseWheelListener(mouseScrollTracker); // For mouse scrolling context
    scrollPane.getVerticalScrollBar().addAdjustmentListener(mouseScrollTracker); // For keyboard shortcut context

    // The thumb starts hidden until the mouse enters or the bar is adjusted.
    setVisible(false);
  }

  private class MouseScrollTracker extends MouseAdapter implements AdjustmentListener {
    // weak references so the tracker doesn't keep the view or scroll pane alive
    private final WeakReference<JComponent> container;
    private final WeakReference<JScrollPane> scrollPane;
    private final Timer autohideTimer;

    /**
     * Each tracker has its own one-second timer, which is stopped on every hide and restarted on
     * every show.
     */
    MouseScrollTracker(final JComponent containerView, final JScrollPane scrollPane) {
      container = new WeakReference<>(containerView);
      this.scrollPane = new WeakReference<>(scrollPane);
      // Hide the thumb after a second
      autohideTimer = new Timer(1000, e -> hideScrollBar());
    }

    private void hideScrollBar() {
      if (visible) {
        setVisible(false);
        final JScrollPane scrollPane = this.scrollPane.get();
        if (scrollPane != null) {
          scrollPane.repaint();
        }
        final JComponent container = this.container.get();
        if (container != null) {
          container.repaint();
        }

      }
      // Stopped even when already hidden, so a leftover tick does not fire again.
      autohideTimer.stop();
    }

    private void showScrollBar() {
      if (!visible) {
        setVisible(true);
        final JScrollPane scrollPane = this.scrollPane.get();
        if (scrollPane != null) {
          scrollPane.repaint();
        }
      }
      // restart the autohide countdown
      autohideTimer.stop();
      autohideTimer.start();
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
      showScrollBar();
    }

    @Override
    public void mouseExited(final MouseEvent event) {
      final JComponent container = this.container.get();
      if (container == null) return;
      // Exit events also come from child components; the thumb is hidden only when the pointer is
      // outside the whole container.
      final Component c = SwingUtilities.getDeepestComponentAt(event.getComponent(), event.getX(), event.getY());
      if (c == null || !SwingUtilities.isDescendingFrom(c, container)) { // left the container
        hideScrollBar();
      }
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
      showScrollBar();
    }
  }

  public static void addMouseListenerToSubviews(final Container container, final MouseAdapter ml) {
    for (Component subcomp : container.getComponents()) {
      // Removing first keeps a second registration from adding the listener twice.
      subcomp.removeMouseListener(ml);
      subcomp.addMouseListener(ml);
      if (subcomp instanceof Container) addMouseListenerToSubviews((Container) subcomp, ml);
    }
  }

  /**
   * An empty, unpainted button used in place of the scroll bar arrow buttons.
   */
  private static class TIKScrollBarButton extends JButton {

    private TIKScrollBarButton() {
      super();
      setOpaque(false);
      setFocusable(false);
      setFocusPainted(false);
      setBorderPainted(false);
      setBorder(BorderFactory.createEmptyBorder());
    }
  }
}
