package com.pelnovia.apps.md.view.gui;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Base of the program's secondary windows. Closing the window goes through goAway, and
 * isNowVisible is called each time the window has opened, for subclasses to put the focus.
 */
public class SecondaryDialog extends JDialog {

  protected PelnoviaGUI mdGUI;

  public SecondaryDialog(PelnoviaGUI mdGUI, Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    this.mdGUI = mdGUI;
    // A click on the title bar's close button does nothing by itself; the listener below routes it
    // to goAway, which subclasses may override.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        // goAway disposes the window, so this comes again each time it is shown anew.
        isNowVisible();
      }

      @Override
      public void windowClosing(WindowEvent e) {
        goAway();
      }
    });
  }

  /** Called once the window is showing; does nothing unless overridden. */
  public void isNowVisible() {
  }

  /** Closes the window and releases its resources; a modal show returns. */
  public void goAway() {
    setVisible(false);
    // dispose comes after hiding. A later show then opens the window anew, and windowOpened and
    // isNowVisible run again.
    dispose();
  }

}
