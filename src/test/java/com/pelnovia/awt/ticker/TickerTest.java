/*
 * Checks that a ticker strip scrolls and draws its items, and that the ticker's own thread is a
 * daemon. The tickers go into a packed window so their threads start drawing. Snapshots are then
 * painted into images from the test thread and compared over time, with white pixels taken as the
 * sign that items are drawn. Both tickers are stopped in a finally block whatever the checks do.
 */
package com.pelnovia.awt.ticker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.apps.md.view.gui.TestGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A ticker strip scrolling text and stock items. */
class TickerTest {

  @AfterAll
  static void closeWindows() {
    TestGUI.closeAllWindows();
  }

  /** The strip as painted now (from this thread, as the ticker's own thread paints it). */
  private static int[] snapshot(JTicker ticker) {
    BufferedImage img = new BufferedImage(ticker.getWidth(), ticker.getHeight(), BufferedImage.TYPE_INT_RGB);
    ticker.paintComponent(img.getGraphics());
    // The pixels come back as one packed RGB int per pixel, row by row, so two snapshots can be
    // compared with Arrays.equals.
    return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
  }

  private static boolean hasWhite(int[] pixels) {
    return Arrays.stream(pixels).anyMatch(p -> (p & 0xffffff) == (Color.white.getRGB() & 0xffffff));
  }

  @Test
  @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)   // a ticker that never finishes drawing blocks its caller
  void tickerScrollsTextAndStockItems() throws Exception {
    JTicker mixed = new JTicker();
    mixed.addTickerItem(new TextTickerItem("News:", "markets up"));
    mixed.addTickerItem(new StockTickerItem("ACME", 12.5f));
    JTicker stocksOnly = new JTicker();
    stocksOnly.replaceTickerItems(new TickerItem[] {new StockTickerItem("GLOBEX", 101.25f)});
    try {
      TestGUI.onEDT(() -> {
        JFrame f = new JFrame("ticker");
        f.getContentPane().setLayout(new GridLayout(2, 1));
        for (JTicker t : new JTicker[] {mixed, stocksOnly}) {
          t.setPreferredSize(new Dimension(400, 24));
          f.getContentPane().add(t);
        }
        f.pack();   // displayable: the ticker threads start drawing
        return null;
      });
      int[] before = snapshot(mixed);
      // Polls every 50 ms until white shows, so the reference frame is taken only once the mixed
      // strip has drawn something.
      while (!hasWhite(before)) {
        Thread.sleep(50);
        before = snapshot(mixed);
      }
      // Then 600 ms of scrolling must change at least one pixel of the strip.
      Thread.sleep(600);
      assertFalse(Arrays.equals(before, snapshot(mixed)), "the strip moved on");
      Thread.sleep(300);
      assertTrue(hasWhite(snapshot(stocksOnly)), "a strip of stock items alone shows them");
    } finally {
      // Stopping here also runs when an assertion fails or a sleep is interrupted.
      mixed.stopTicking();
      stocksOnly.stopTicking();
    }
  }

  @Test
  void theAwtTickersThreadDoesNotKeepTheProgramRunning() throws Exception {
    new Ticker();
    Thread.sleep(300);   // the thread is inside its loop
    // A thread counts as the ticker's when any frame of its stack trace belongs to the Ticker
    // class; at least one must be found and every one must be a daemon.
    List<Thread> tickerThreads = Thread.getAllStackTraces().entrySet().stream()
        .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(Ticker.class.getName())))
        .map(e -> e.getKey()).collect(Collectors.toList());
    assertFalse(tickerThreads.isEmpty());
    assertTrue(tickerThreads.stream().allMatch(Thread::isDaemon));
  }
}
