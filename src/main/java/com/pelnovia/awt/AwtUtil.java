/*
 * Builds GridBagConstraints, loads images, finds the frame or window that encloses a component,
 * sizes and places windows on screen, and offers small drawing, color and input-event helpers.
 * Every getConstraints and getC overload fills one shared static GridBagConstraints, so the object
 * returned by one call is overwritten by the next. The getConstraints overloads fill in defaults
 * and forward until they reach the thirteen-argument version. The setupWindow and
 * setWindowPosition overloads all end in the six-argument setupWindow, which packs the window,
 * picks a size, centers it, and clamps it to the screen holding its center.
 */
package com.pelnovia.awt;

import com.zaltaria.util.StringUtils;
import com.pelnovia.util.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** A bunch of helper routines to deal with Java AWT components */

public class AwtUtil {
  public static final int DEFAULT_INSET = 0;
  public static final int DEFAULT_X_INSET = 2;

  /**
   * Uses a centered anchor and DEFAULT_INSET on all four sides, forwarding through the
   * align-and-inset overload.
   */
  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  boolean fillx,
                                                  boolean filly) {
    return getConstraints(x, y, weightx, weighty, width, height, fillx, filly,
        GridBagConstraints.CENTER, DEFAULT_INSET);
  }

  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  boolean fillx,
                                                  boolean filly,
                                                  int align) {
    return getConstraints(x, y, weightx, weighty, width, height, fillx, filly,
        align, DEFAULT_INSET);
  }

  /**
   * One instance, created lazily and reused by every getConstraints and getC call; a returned
   * object has to be handed to the layout before the next call, or its fields will have changed.
   */
  private static GridBagConstraints c = null;

  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  boolean fillx,
                                                  boolean filly,
                                                  int align,
                                                  int inset) {
    // The single inset is used both horizontally and vertically.
    return getConstraints(x, y, weightx, weighty, width, height, fillx, filly,
        align, inset, inset);
  }

  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  boolean fillx,
                                                  boolean filly,
                                                  int align,
                                                  int xinset,
                                                  int yinset) {
    // The vertical inset goes to top and bottom and the horizontal one to left and right, so
    // xinset 4 and yinset 1 give Insets(1, 4, 1, 4).
    return getConstraints(x, y, weightx, weighty, width, height, fillx, filly,
        align, yinset, xinset, yinset, xinset);
  }


  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  boolean fillx,
                                                  boolean filly,
                                                  int topInset,
                                                  int leftInset,
                                                  int botInset,
                                                  int rightInset) {
    return getConstraints(x, y, weightx, weighty, width, height, fillx, filly,
        GridBagConstraints.CENTER, topInset, leftInset, botInset, rightInset);
  }


  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  int topInset,
                                                  int leftInset,
                                                  int botInset,
                                                  int rightInset) {
    // Always fills in both directions with a centered anchor.
    return getConstraints(x, y, weightx, weighty, width, height, true, true,
        GridBagConstraints.CENTER, topInset, leftInset, botInset, rightInset);
  }


  public static GridBagConstraints getConstraints(int x, int y,
                                                  float weightx,
                                                  float weighty,
                                                  int width,
                                                  int height,
                                                  boolean fillx,
                                                  boolean filly,
                                                  int align,
                                                  int topInset,
                                                  int leftInset,
                                                  int botInset,
                                                  int rightInset) {
    if (c == null) {
      c = new GridBagConstraints();
    }
    c.gridx = x;
    c.gridy = y;
    c.weightx = weightx;
    c.weighty = weighty;
    c.gridwidth  = width;
    c.gridheight = height;
    c.anchor = align;
    // A new Insets is made on each call, so the constraints never hold an Insets object that
    // belongs to the caller.
    c.insets = new Insets(topInset, leftInset, botInset, rightInset);
    // The internal padding is reset to zero because the padded getC overload may have left nonzero
    // values on the shared object.
    c.ipadx = 0;
    c.ipady = 0;
    // Maps the two flags onto one fill mode: both gives BOTH, only fillx gives HORIZONTAL, only
    // filly gives VERTICAL, and neither gives NONE.
    if(fillx && filly) {
      c.fill = GridBagConstraints.BOTH;
    }
    else if (fillx) {
      c.fill = GridBagConstraints.HORIZONTAL;
    }
    else if (filly) {
      c.fill = GridBagConstraints.VERTICAL;
    }
    else {
      c.fill = GridBagConstraints.NONE;
    }
    return c;
  }

  /**
   * Always fills BOTH with a centered anchor, and is the only overload that sets nonzero internal
   * padding.
   */
  public static GridBagConstraints getC(int x, int y,
      float weightx, float weighty, int width, int height, int padx, int pady,
      int topInset, int leftInset, int botInset, int rightInset) {
    if (c == null) c = new GridBagConstraints();

    c.gridx = x;
    c.gridy = y;
    c.weightx = weightx;
    c.weighty = weighty;
    c.gridwidth  = width;
    c.gridheight = height;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(topInset, leftInset, botInset, rightInset);
    c.fill = GridBagConstraints.BOTH;
    c.ipadx = padx;
    c.ipady = pady;
    return c;
  }

  /**
   * Shared Insets instances; the Insets overload of getC stores whatever reference it is given, so
   * changing these fields would change every constraint built from them.
   */
  public static final Insets noInsets = new Insets(0,0,0,0);
  public static final Insets tallInsets = new Insets(2,0,2,0);

  /**
   * ipadx and ipady are not set here, so they keep whatever the previous call left on the shared
   * object.
   */
  public static GridBagConstraints getC(int x, int y,
                                        float weightx,
                                        float weighty,
                                        int width,
                                        int height,
                                        boolean fillx,
                                        boolean filly,
                                        int align,
                                        Insets insets) {
    if (c == null) c = new GridBagConstraints();

    c.gridx = x;
    c.gridy = y;
    c.weightx = weightx;
    c.weighty = weighty;
    c.gridwidth  = width;
    c.gridheight = height;
    c.anchor = align;
    // The Insets reference is stored as given, not copied.
    c.insets = insets;
    if(fillx && filly) {
      c.fill = GridBagConstraints.BOTH;
    }
    else if (fillx) {
      c.fill = GridBagConstraints.HORIZONTAL;
    }
    else if (filly) {
      c.fill = GridBagConstraints.VERTICAL;
    }
    else {
      c.fill = GridBagConstraints.NONE;
    }
    return c;
  }

  /** Load an image resource */
  
  public static Image loadImage(Class base, String imageFileName) {
    // Any exception from the three-argument version becomes null, as does a resource that is not
    // found.
    try {
      return loadImage(base, imageFileName,null);
    }
    catch (Exception e) { return null; }
  }
  
  public static Image loadImage(String imageFileName) throws IOException {
    return loadImage(AwtUtil.class,imageFileName);
  }
  
  /**
   * The name is resolved with Class.getResource, so a name without a leading slash is looked up in
   * base's package. Without comp, the Toolkit image may be returned before its pixels have loaded.
   * With comp, a MediaTracker blocks until loading finishes, and a failed wait is only logged.
   */
  public static Image loadImage(Class base, String imageFileName, Component comp)
  throws IOException {
    URL url = base.getResource(imageFileName);
    if(url != null) {
      Image returnImage = Toolkit.getDefaultToolkit().getImage(url);
      if(comp != null) {
        MediaTracker mt = new MediaTracker(comp);
        mt.addImage(returnImage,0);
        try {
          mt.waitForAll();
        }
        catch (Exception e) {
          System.err.println("Image tracker error.");
        }
      }
      return returnImage;
    }
    return null;
  }

  /**
   * Walks up the parents and returns the first Frame, or the root if there is no Frame; a null
   * argument gives null.
   */
  public static final Component getTopmostParent(Component c) {
    Component newc;
    while(c != null) {
      if(c instanceof Frame) return c;
      newc = c.getParent();
      if (newc==null) return c;
      c = newc;
    }
    return c;
  }

  /**
   * Returns the nearest Frame, counting c itself, or null if there is none. The oldc == c check
   * stops the loop if a component reports itself as its own parent.
   */
  public static final Frame getFrame(Component c) {
    Component oldc = null;
    while(c != null && !(c instanceof Frame)) {
      oldc = c;
      c = c.getParent();
      if(oldc == c) return null;
    }
    return (Frame)c;
  }

  /**
  Returns the closest Frame or JDialog among the component and its ancestors.
  Component will be returned if it's a frame or a dialog. If none is found, the
  topmost ancestor is returned, or null if the component is null.
  */
  public static Component getClosestFrameOrDialogAncestor(Component c) {
    Component newc;
    while(c != null) {
      if(c instanceof Frame  
      || c instanceof JDialog) return c;
      newc = c.getParent();
      if (newc==null) return c;
      c = newc;
    }
    return null;
  }


  /**
   * Same walk as getFrame, but it looks for a JFrame.
   */
  public static final JFrame getJFrame(Component c) {
    Component oldc = null;
    while(c != null && !(c instanceof JFrame)) {
      oldc = c;
      c = c.getParent();
      if(oldc == c) return null;
    }
    return (JFrame)c;
  }

  /**
   * Guards against null before asking SwingUtilities for the window ancestor.
   */
  public static final Window getWindow(Component c) {
    if (c == null) return null;
    return SwingUtilities.getWindowAncestor(c);
  }

  public static final int WINDOW_BOTTOM_RIGHT = 0;
  public static final int WINDOW_BOTTOM_LEFT = 1;
  public static final int WINDOW_TOP_LEFT = 2;
  public static final int WINDOW_TOP_RIGHT = 3;
  public static final int WINDOW_CENTER = 4;

  /**
   * Keeps the current size; x and y of zero make setupWindow center the window on the default
   * screen.
   */
  public static final void centerWindow(Window win) {
    Dimension size = win.getSize();
    int x = 0;
    int y = 0;
    setupWindow(win, size.width, size.height, x, y, null);
  }

  /**
   * Passes zero for size and position, so the window takes its preferred size, at least 250 by
   * 250, and is centered on the default screen.
   */
  public static final void setWindowPosition(Window win, int position) {
    int width = 0;
    int height = 0;
    int x = 0;
    int y = 0;
    setupWindow(win, width, height, x, y, null);
  }

  /**
   * Keeps the child's current size and centers it on the parent's window, or on the default screen
   * if the parent has no window ancestor.
   */
  public static final void setWindowPosition(Window child, Component parent) {
    Dimension sz = child.getSize();
    int width = sz.width;
    int height = sz.height;
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, parent);
  }

  public static final void setupWindow(Window child) {
    int width = 0;
    int height = 0;
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, null);
  }

  public static final void setupWindow(Window child, int position) {
    int width = 0;
    int height = 0;
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, null);
  }

  /**
   * A zero size falls back to the preferred size, and the window is centered on the parent's
   * window.
   */
  public static final void setupWindow(Window child, Component parent) {
    int width = 0;
    int height = 0;
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, parent);
  }

  public static final void setupWindow(Window child, int width, int height) {
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, null);
  }

  public static final void setupWindow(Window child, int width, int height,
      int position) {
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, null);
  }

  /**
   * Sizes and places child in three stages: choose a size, choose a center, then clamp position
   * and size to the screen that holds that center.
   */
  public static final void setupWindow(Window child, int width, int height, int x, int y, Component parent) {

    // leave room for the menu bar at the top of the screen on Mac
    final int MENU_BAR_AFFORDANCE = Platform.isMac()?24:0;

    // get the screen size
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice defaultScreen = ge.getDefaultScreenDevice();
    GraphicsDevice windowScreen = defaultScreen; // init to the default screen, then use the chosen screen

    // pack the window so that its preferred size is known
    child.pack();

    // if the width or height is not given, use the preferred size (at least 250)
    if (width<=5 || height<=5) {
      // The preferred size is known because pack ran just before. Both dimensions are replaced if
      // either is 5 or less; width 0 with a preferred size of 180x400 gives 250x400.
      Dimension tmpSz = child.getPreferredSize();
      width = Math.max(250, tmpSz.width);
      height = Math.max(250, tmpSz.height);
    }

    // set the initial location of the panel, which will later be adjusted to stay within the bounds
    // of the parent screen. If we have no position, center on screen or parent
    if(x == 0 || y==0) {

      // If either coordinate is zero, both are recomputed, so a window asked to sit at x 0 is
      // centered instead. With a parent window at 100,100 sized 800x600, the center is (500,400),
      // and a 400x300 child gets x 300 and y 250.
      Window parentWindow = getWindow(parent);
      if (parentWindow != null) {
        // use as the center of the parent
        Rectangle parentBounds = parentWindow.getBounds();
        x = (int) parentBounds.getCenterX()-width/2;
        y =  (int) parentBounds.getCenterY()-height/2;
      } else {
        // center on the main screen
        Rectangle defaultScreenRect = defaultScreen.getDefaultConfiguration().getBounds();
        // On a 1920x1080 default screen at the origin, a 400x300 window gets x 960-200 = 760 and y
        // 540-150 = 390.
        x = defaultScreenRect.x + defaultScreenRect.width/2 - width/2;
        y = defaultScreenRect.y + defaultScreenRect.height/2 - height/2;
      }
    }

    // determine the center point for the bounds
    int centerX = x+width/2;
    int centerY = y+height/2;
    // The last screen whose bounds contain the window's center wins. If no screen contains it, the
    // default screen is kept.
    for (GraphicsDevice graphicsDevice : ge.getScreenDevices()) {
      Rectangle screenRect = graphicsDevice.getDefaultConfiguration().getBounds();
      if (screenRect.contains(centerX, centerY)) {
        windowScreen = graphicsDevice;
      }
    }

    // bounds of the screen that contains the center of the window
    Rectangle displayRect = windowScreen.getDefaultConfiguration().getBounds();

    // adjust the x and y location so it stays within the parent
    // display rect.
    x = Math.max(displayRect.x, Math.min(x, (displayRect.x+displayRect.width)-width));
    // Keeps the window's left and top edges on screen. On a 1920x1080 display, x 1700 with width
    // 400 becomes min(1700, 1520) = 1520. On Mac the top is at least 24 pixels below the display
    // top. A window wider than the display is pinned to the left edge.
    y = Math.max(displayRect.y + MENU_BAR_AFFORDANCE, Math.min(y, (displayRect.y+displayRect.height)-height));

    // adjust width and height so it stays within the bounds
    width = Math.min(width, (displayRect.x+displayRect.width) - x);
    // Shrinks the window so it does not run past the right or bottom edge; height 1200 at y 24 on
    // a 1080-high display becomes 1056.
    height = Math.min(height, (displayRect.y+displayRect.height) - y);

    // and finally show the window in the determined location
    child.setLocation(x, y);
    // setSize after pack overrides the packed size with the computed one.
    child.setSize(width, height);
  }

  public static final void setupWindow(Window child, int width, int height, int x,
      int y) {
    setupWindow(child, width, height, x, y, null);
  }

  public static final void setupWindow(Window child, int width, int height, Component parent) {
    int x = 0;
    int y = 0;
    setupWindow(child, width, height, x, y, parent);
  }

  /**
   * Prints one line per component with its class simple name, name, minimum size and preferred
   * size, indenting two spaces per level. depthLimit 0 prints only c, and 1 adds its direct
   * children.
   */
  public static void dumpSizingInformation(PrintStream out, String prefix, Component c, int depthLimit) {
    if (c == null) return;
    if (prefix == null) prefix = "";
    Dimension min = c.getMinimumSize();
    Dimension prefSz = c.getPreferredSize();
    out.println(prefix+c.getClass().getSimpleName()+":"+c.getName()+":min=("+min.width+","+min.height+");:pref=("+prefSz.width+","+prefSz.height+");");
    if (depthLimit<=0) return;
    if (c instanceof Container) {
      depthLimit--;
      Container container = (Container)c;
      for (Component subcomp : container.getComponents()) {
        dumpSizingInformation(out, prefix+"  ", subcomp, depthLimit);
      }
    }
  }


  public static void enableAntiAliasing(Graphics g) {
    try {
      if (g instanceof Graphics2D) {
        Graphics2D g2 = (Graphics2D) g;
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Applies the desktop's text rendering hints when the toolkit provides them, otherwise it
        // just turns text antialiasing on. Shape antialiasing is always enabled for a Graphics2D.
        Map map = (Map) tk.getDesktopProperty("awt.font.desktophints");
        if (map != null) {
          g2.addRenderingHints(map);
        } else {
          g2.setRenderingHint(
                  RenderingHints.KEY_TEXT_ANTIALIASING,
                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
      }
    }
    catch (NoSuchMethodError err) {
      System.err.println("error invoking rendering hint: "+err);
    }
  }


  /**
   * Fills the rectangle with right-leaning slashes. Each slash is a parallelogram 2 pixels wide
   * that moves right by two thirds of the height from top to bottom; height 30 gives a lean of 20.
   */
  public static void drawHashOverArea(Graphics2D g, int x, int y, int width, int height) {
    final int slashW = 2;  // forward slash width
    final int slashShift = height*2/3;
    // The fifth point repeats the first; fillPolygon is told to use only the first four.
    int[] xpoints = new int[] {x,x+slashW,x+slashShift+slashW,x+slashShift,x+0};
    int[] ypoints = new int[] {y,y,y+height,y+height,y+0};

    Shape prevClip = g.getClip();
    g.clipRect(x, y, width, height);
    // Slashes start 5 pixels apart (2 × 2.5). The first one starts height pixels left of x, so it
    // begins outside the clip.
    double slashIncrement = (double)slashW*2.5;

    // shift so that the first slash is out of view
    for (int i=0; i<xpoints.length; i++) xpoints[i]-= height;

    // loop through
    while (xpoints[0]<=x+width) {
      // Parts outside the rectangle are cut off by clipRect, and the caller's clip is restored
      // after the loop.
      g.fillPolygon(xpoints, ypoints, 4);
      for (int i=0; i<xpoints.length; i++) xpoints[i]+= (int)slashIncrement;
    }
    g.setClip(prevClip);
  }


  /**
   * convert and validate a hex color string
   * @param colorString the color in hex, starting with '#' or "0x"
   * @return the converted color, or null
   */
  public static Color colorFromHexString(String colorString) {
    // Null or blank input gives null.
    if (StringUtils.isBlank(colorString)) return null;
    // see if the color string starts with a #--replace with Hex
    if (colorString.startsWith("#")) colorString="0x"+colorString.substring(1);
    // validate the color string
    if (colorString.startsWith("0x")) {
      try {
        // Only strings starting with # or 0x are decoded, so "#ff8800" becomes "0xff8800", while
        // "ff8800" returns null. A decode failure is logged and also gives null.
        return Color.decode(colorString.trim());
      }
      catch (NumberFormatException nfe) {
        System.err.println("Invalid color specification: '"+colorString+"': "+nfe);
      }
    }
    return null;
  }


  /**
   * generate a hex string for the color that can be used in HTML
   * @param color the color to describe in hex
   * @return the hex string
   */
  public static String hexStringForColor(Color color) {
    if (color==null) return "";
    // There is no leading # and alpha is ignored, so (255,136,0) gives "ff8800". A null color
    // gives an empty string.
    return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /**
   * Counts Ctrl held, the middle or right button held, the platform popup trigger, or a
   * right-button mouse event as a popup request.
   */
  public static boolean isPopupTrigger(InputEvent event) {
  	if ((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) return true;
  	if ((event.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) != 0) return true;
  	if ((event.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0) return true;
  	if (event instanceof MouseEvent) {
  		MouseEvent mouseEvent = (MouseEvent)event;
  		if (mouseEvent.isPopupTrigger()) return true;
  		if (SwingUtilities.isRightMouseButton(mouseEvent)) return true;
  	}
  	return false;
  }


}
