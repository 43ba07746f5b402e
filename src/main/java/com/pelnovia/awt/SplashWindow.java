/*
 * Builds a window owned by the given frame that shows an image panel centred in a BorderLayout,
 * sizes itself to its preferred size and positions itself through AwtUtil.setWindowPosition with
 * 4. A count of zero or more creates a progress bar running from zero to that count, which
 * setProgressValue updates and repaints; a negative count leaves it null.
 */
package com.pelnovia.awt;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Window that displays a splash image, with an optional progress bar
 * when a non-negative maximum progress value is given.
 */
public class SplashWindow extends Window {

  public SplashWindow(JFrame mainWin, String imageUrl, int numItemsToShowProgressBar) {
    super(mainWin);

    getToolkit();

    JPanel cp = new JPanel();
    cp.setLayout(new BorderLayout());
    this.add(cp);

    // add the image component
    ImagePanel ip = new ImagePanel(imageUrl);

    cp.add(ip, BorderLayout.CENTER);

    if (numItemsToShowProgressBar>=0) {
      progressBar = new JProgressBar();

      progressBar.setMinimum(0);
      progressBar.setMaximum(numItemsToShowProgressBar);
      progressBar.setValue(0);
    }

    this.setSize(getPreferredSize());
    AwtUtil.setWindowPosition(this, 4);
  }

  public void setVisible(boolean val) {
    super.setVisible(val);
  }

  public void setStatusText(String value) {
  }

  public void setProgressValue(int value) {
    if (progressBar != null) {
      progressBar.setValue(value);
      progressBar.repaint();
    }
  }

  /**
   * This initializer runs right after super(mainWin), before the constructor body, so it does not
   * undo the bar created there.
   */
  private JProgressBar progressBar = null;

}
