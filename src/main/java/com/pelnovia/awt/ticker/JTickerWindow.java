package com.pelnovia.awt.ticker;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * Any application that wishes to have a JTicker in another window can choose to use this 
 * class.  The window is docked along one edge of the screen.
 */
public class JTickerWindow
  extends JWindow
{
  // ===== CONSTANTS ============================================================  
  public static final int TOP = 0;
  public static final int RIGHT = 1;
  public static final int LEFT = 2;
  public static final int BOTTOM = 3;

  // ===== MEMBER VARIABLES =====================================================
  private JTicker ticker;
  /**
   * Starts as -1 so the first setTickerLocation call never returns early.
   */
  private int location = -1;
  
  /** Creates the ticker window.  Locations other than TOP, RIGHT or LEFT dock
   * the window at the bottom.
   * @param t The ticker to display in the window.
   * @param parent The parent frame.  If null, one is created.
   */
  public JTickerWindow(JTicker t, JFrame parent, int location) {
    // A JWindow needs an owner, so a hidden, empty frame is made when none is given.
    super(parent==null?new JFrame(""):parent);
    this.ticker = t;
    setTickerLocation(location);
    getContentPane().add(t);
  }

  /** Gets a reference to the contained ticker */
  public JTicker getTicker() {
    return ticker;
  }

  /** Gets the position of the Ticker */
  public int getTickerLocation() {
    return location;
  }

  /** Removes the ticker from the window */
  public void removeTicker() {
    getContentPane().removeAll();
  }

  /** Changes the location that the ticker is docked, and resizes the window
   * to fit that location.
   */
  public void setTickerLocation(int newLocation) {
    if (location == newLocation)
      return;
    location = newLocation;
    Dimension scrSize = getToolkit().getScreenSize();
    switch (location) {
      case TOP:
        // A strip 20 px tall across the top; the side positions use a column 70 px wide.
        setBounds(0,0,scrSize.width, 20);
        break;
      case RIGHT:
        setBounds(scrSize.width-70,0, 70, scrSize.height);
        break;
      case LEFT:
        setBounds(0,0,70, scrSize.height);
        break;
      // Any unknown value docks at the bottom.
      default:
        setBounds(0, scrSize.height-20, scrSize.width,20);
        break;
    }
    // Re-lays out the contents so the ticker receives the new bounds.
    validate();
  }
}
