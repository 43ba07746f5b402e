/*
 * Builds the main window for one open book, with the account panel in the centre, a status bar
 * below it and the menu bar taken from the GUI object. The status bar holds a label and a progress
 * bar that starts hidden. Closing the window only sends the exit command through the controller.
 * The window is torn down by goAway.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.pelnovia.model.AccountBook;
import com.pelnovia.apps.md.controller.Main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * The program's main window: the account panel (sidebar, home page and registers) above a status
 * bar.
 */
public class MainFrame extends JFrame {

  private final PelnoviaGUI mdGUI;
  private final AccountPanel accountPanel;
  private final JLabel statusLabel = new JLabel(" ");
  private final JProgressBar progressBar = new JProgressBar(0, 100);

  public MainFrame(PelnoviaGUI gui, AccountBook book) {
    super(Main.DESCRIPTIVE_NAME + " - " + book.getName());
    this.mdGUI = gui;
    MDColors.getSingleton().decorateFrame(this);
    accountPanel = new AccountPanel(this, book);

    JPanel statusBar = new JPanel(new BorderLayout(8, 0));
    statusBar.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
    statusBar.add(statusLabel, BorderLayout.CENTER);
    progressBar.setVisible(false);
    statusBar.add(progressBar, BorderLayout.EAST);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(accountPanel, BorderLayout.CENTER);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    setJMenuBar(gui.createMenuBar());

    // The close box alone leaves the window up, so the listener below can route closing through
    // the exit command.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        mdGUI.getMain().showURL("pelnovia:exit");
      }
    });
    // The window opens at 1000x700 the first time, then at the size and place saved under mainwin.
    gui.adjustWindow(this, null, new Dimension(1000, 700), "mainwin", null);
  }

  public PelnoviaGUI getGUI() {
    return mdGUI;
  }

  public AccountPanel getAccountPanel() {
    return accountPanel;
  }

  /** Shows the status text; pct between 0 and 1 shows the progress bar, anything else hides it. */
  public void setStatus(String status, double pct) {
    statusLabel.setText(status == null || status.length() == 0 ? " " : status);
    // For example, pct 0.375 sets the bar to 38 of 100. A pct of 0, a negative pct or 1.5 hides
    // the bar.
    if (pct > 0 && pct <= 1) {
      progressBar.setValue((int) Math.round(pct * 100));
      progressBar.setVisible(true);
    } else {
      progressBar.setVisible(false);
    }
  }

  /** Releases the home-page views and closes the window. */
  public void goAway() {
    accountPanel.goneAway();
    setVisible(false);
    dispose();
  }
}
