package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.Main;
import com.zaltaria.pelnovia.model.AccountBook;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * For the widget tests: starts the program's own Main and PelnoviaGUI with the settings under a
 * given home folder and a new book open in it, and finds the parts of the windows it builds.
 */
public final class TestGUI {

  /** Starts Main with user.home at home, opens a new book "Test" there, and returns its GUI. */
  public static PelnoviaGUI start(File home) throws Exception {
    // Set before Main is created, so its settings go under the test's temporary home.
    System.setProperty("user.home", home.getAbsolutePath());
    Main main = new Main();
    PrintStream err = System.err;
    main.initializeApp();   // sends stderr to the settings folder's errlog.txt; keep it for the tests
    System.setErr(err);
    PelnoviaGUI gui = (PelnoviaGUI) main.getUI(false);
    // The book is made in the home folder itself; failing here stops the class before any test
    // runs.
    if (!main.setCurrentBook(AccountBookWrapper.wrapperForFolder(AccountBook.getBookFileForName(home, "Test")))) {
      throw new IllegalStateException("the book did not open");
    }
    return gui;
  }

  /** Closes the book, so its syncer stops writing into the home folder before it is deleted, and every window. */
  public static void stop(PelnoviaGUI gui) {
    // When no book is open, only the windows are closed.
    AccountBook book = gui.getMain().getCurrentAccountBook();
    if (book != null) book.cleanUp();
    closeAllWindows();
  }

  /** Closes every window, modal or not, that a test left open (queued on the event thread, so it never waits). */
  public static void closeAllWindows() {
    SwingUtilities.invokeLater(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  /**
   * Runs the call on the event thread and waits for it; a thrown exception reaches the caller
   * wrapped by invokeAndWait. It must not be called on the event thread itself, where
   * invokeAndWait throws.
   */
  public static <T> T onEDT(Callable<T> call) throws Exception {
    // An array, since the lambda can only pass a result out through a captured object.
    Object[] result = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = call.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    @SuppressWarnings("unchecked") T t = (T) result[0];
    return t;
  }

  /** Waits (a test's @Timeout bounds it) until the condition, read on the event thread, holds. */
  public static void waitFor(BooleanSupplier condition) throws Exception {
    // Each check runs on the event thread, so Swing state is read where it is written; polls every
    // 50 ms.
    while (!onEDT(condition::getAsBoolean)) {
      Thread.sleep(50);
    }
  }

  /** The first component of the type in the container, depth first. */
  public static <T> T find(Container c, Class<T> type) {
    // A match is returned before its own children are searched; null when nothing matches.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof Container) {
        T t = find((Container) child, type);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** The button with the text in the container, depth first. */
  public static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton b = button((Container) child, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** The text on the main window's status bar. */
  public static String statusText(PelnoviaGUI gui) {
    // Takes the content pane's second component as the status bar.
    return find((Container) gui.getMainFrame().getContentPane().getComponent(1), JLabel.class).getText();
  }

  /** The popover now on screen, or null. */
  public static Popover shownPopover() {
    for (Window w : Window.getWindows()) {
      if (w instanceof Popover && w.isShowing()) return (Popover) w;
    }
    return null;
  }

  private TestGUI() {
  }
}
