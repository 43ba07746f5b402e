/*
 * Draws bar, line and pie graphs and a key into off-screen images and checks them by searching the
 * pixels for each data set's colour. A packed window gives the components their sizes. paint
 * renders one of them on the event dispatch thread, find locates a small solid area of a colour,
 * and count totals one colour's pixels. Points found inside a bar or slice are sent back as mouse
 * moves, and the balloon help is then looked for as yellow pixels.
 */
package com.pelnovia.awt.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.apps.md.view.gui.TestGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Bar, line and pie graphs drawn from data sets, with their key, axis labels and balloon help. */
class GraphsTest {

  /**
   * Each data set has its own colour, distinct from the others and from the balloon's yellow, so a
   * search for one colour picks out that data set's drawing.
   */
  private static final Color INCOME = new Color(0x268BD2);
  private static final Color EXPENSES = new Color(0xDC322F);
  private static final Color BALANCE = new Color(0x859900);
  private static final Color RENT = new Color(0xB58900);
  private static final Color FOOD = new Color(0x6C71C4);
  private static final Color BALLOON = Color.yellow;

  @AfterAll
  static void closeWindows() {
    TestGUI.closeAllWindows();
  }

  private static BufferedImage paint(Component c) throws Exception {
    return TestGUI.onEDT(() -> {
      // The component must already be laid out, since a zero width or height makes the
      // BufferedImage constructor throw.
      BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
      c.paint(img.getGraphics());
      return img;
    });
  }

  /** A point inside an area drawn in the colour (the colour also 3 pixels right and down), or null. */
  private static Point find(BufferedImage img, Color color) {
    // Both loops stop 3 short of the edge so the checks at x + 3 and y + 3 stay inside the image;
    // the point returned is one pixel inside the matched area.
    for (int y = 0; y < img.getHeight() - 3; y++) {
      for (int x = 0; x < img.getWidth() - 3; x++) {
        if (is(img, x, y, color) && is(img, x + 3, y, color) && is(img, x, y + 3, color)) return new Point(x + 1, y + 1);
      }
    }
    return null;
  }

  private static int count(BufferedImage img, Color color) {
    int n = 0;
    for (int y = 0; y < img.getHeight(); y++) {
      for (int x = 0; x < img.getWidth(); x++) {
        if (is(img, x, y, color)) n++;
      }
    }
    return n;
  }

  private static boolean is(BufferedImage img, int x, int y, Color color) {
    // The alpha byte is masked off on both sides, so only red, green and blue are compared.
    return (img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff);
  }

  private static void moveMouse(Component c, Point p) throws Exception {
    TestGUI.onEDT(() -> {
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
      return null;
    });
  }

  @Test
  void barGraphDataHoldsTheDataSetsItIsGiven() {
    // Two values, 1200 and 1500, with two interval labels give one data set, two intervals and a
    // maximum of 1500.
    BarGraphData data = new BarGraphData(new BarGraphDataSet[] {
      new BarGraphDataSet("Income", new String[] {"Salary"}, null, new double[] {1200, 1500}, INCOME)}, new String[] {"Jan", "Feb"});
    assertEquals(1, data.getDataSetCount());
    assertEquals(2, data.getIntervalCount());
    assertEquals(1500, data.getMaxValue());
  }

  @Test
  @Timeout(30)
  void graphsDrawEachDataSetWithKeyLabelsAndBalloonHelp() throws Exception {
    List<Double> labelled = new ArrayList<>();
    BarGraphModel barModel = new BarGraphModel(new BarGraphDataSet[] {
      new BarGraphDataSet("Income", new String[] {"Salary"}, null, new double[] {1200, 1500, 900}, INCOME),
      new BarGraphDataSet("Expenses", new String[] {"Rent, food"}, null, new double[] {800, 1100, 1300}, EXPENSES)},
      new String[] {"Jan", "Feb", "Mar"});
    // The labeler records every value it is asked to label, so the test can see which axis values
    // the bar graph picked.
    barModel.setValueLabeler((value, type) -> {
      labelled.add(value);
      return "$" + value;
    });
    JBarGraph bar = new JBarGraph(barModel);
    JLineGraph line = new JLineGraph(new LineGraphModel(new XYGraphDataSet[] {
      new XYGraphDataSet("Balance", new String[] {"Checking"}, null, new double[] {1, 2, 3}, new double[] {100, 250, 180}, BALANCE)}));
    JPieGraph pie = new JPieGraph(new PieGraphModel(new PieGraphDataSet[] {
      new PieGraphDataSet("Rent", new String[] {"900.00"}, null, 900, RENT),
      new PieGraphDataSet("Food", new String[] {"300.00"}, null, 300, FOOD)}));
    KeyPanel key = new KeyPanel();
    key.setDataSets(barModel);

    TestGUI.onEDT(() -> {
      JFrame f = new JFrame("graphs");
      f.getContentPane().setLayout(new GridLayout(1, 4));
      f.getContentPane().add(bar);
      f.getContentPane().add(line);
      f.getContentPane().add(pie);
      f.getContentPane().add(key);
      f.pack();   // displayable and laid out: each graph renders at its size
      return null;
    });

    BufferedImage barImg = paint(bar);
    Point incomeBar = find(barImg, INCOME);
    assertNotNull(incomeBar, "income bars drawn");
    assertNotNull(find(barImg, EXPENSES), "expense bars drawn");
    // With bar values from 800 to 1500, the labelled values must include 0 and reach at least
    // 1500, the highest bar.
    assertTrue(labelled.contains(0.0) && labelled.stream().anyMatch(v -> v >= 1500), "axis labelled up to the highest bar: " + labelled);
    BufferedImage lineImg = paint(line);
    // A pixel count is used rather than find, since a line may be too thin for find's checks three
    // pixels apart.
    assertTrue(count(lineImg, BALANCE) > 50, "line drawn (its ribbon outlined in the data set's colour)");
    BufferedImage pieImg = paint(pie);
    Point rentSlice = find(pieImg, RENT);
    assertNotNull(rentSlice, "rent slice drawn");
    assertNotNull(find(pieImg, FOOD), "food slice drawn");
    BufferedImage keyImg = paint(key);
    assertNotNull(find(keyImg, INCOME), "key shows income");
    assertNotNull(find(keyImg, EXPENSES), "key shows expenses");

    // the balloon with the data set's name shows while the mouse is over its bar or slice
    assertEquals(null, find(barImg, BALLOON));
    // The point from find lies inside an income bar, so the move lands on a drawn data set.
    moveMouse(bar, incomeBar);
    assertNotNull(find(paint(bar), BALLOON), "balloon over the bar");
    moveMouse(pie, rentSlice);
    assertNotNull(find(paint(pie), BALLOON), "balloon over the slice");
    TestGUI.onEDT(() -> {
      // A MOUSE_EXITED event is sent straight to the pie on the event dispatch thread.
      pie.dispatchEvent(new MouseEvent(pie, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
      return null;
    });
    assertEquals(null, find(paint(pie), BALLOON), "balloon gone when the mouse leaves");

    // a line graph shorter than its margins asks for ticks on a negative height
    assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> DataSetUtilities.getTickValues(15, -20, 100, 250, DataSetUtilities.TYPE_FLOAT));
  }
}
