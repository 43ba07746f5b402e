/*
 * Lays three weighted segments out in a graph offset from the frame's left edge and clicks them
 * with synthetic presses on the event thread. Each press selects the segment under it, and
 * pressing the selected one again clears the selection. Every change is reported to item
 * listeners, whose events are collected and checked in order.
 */
package com.pelnovia.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnovia.apps.md.view.gui.TestGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The thermometer's segments, laid out in proportion and chosen by clicking them. */
class ThermometerGraphTest {

  @AfterAll
  static void closeWindows() {
    TestGUI.closeAllWindows();
  }

  private static void press(ThermometerGraph graph, int x) throws Exception {
    TestGUI.onEDT(() -> {
      // Coordinates are in the graph's own space, so its offset in the frame does not enter. y is
      // fixed at 8 for every press.
      graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 8, 1, false, MouseEvent.BUTTON1));
      return null;
    });
  }

  @Test
  @Timeout(30)
  void clickingASegmentSelectsItWhereverTheGraphSits() throws Exception {
    ThermometerGraph graph = new ThermometerGraph();
    graph.addSegment("Cash", 30, "cash");
    graph.addSegment("Stocks", 50, "stocks");
    graph.addSegment("Bonds", 20, "bonds");
    List<ItemEvent> events = new ArrayList<>();
    graph.addItemListener(events::add);
    TestGUI.onEDT(() -> {
      JFrame f = new JFrame("thermometer");
      JLabel label = new JLabel("Holdings:");
      label.setPreferredSize(new Dimension(80, 20));
      f.getContentPane().add(label, BorderLayout.WEST);   // the graph sits 80 pixels in
      f.getContentPane().add(graph, BorderLayout.CENTER);
      // 201 pixels wide, so the weights 30, 50 and 20 share 200 pixels as 60, 100 and 40.
      graph.setPreferredSize(new Dimension(201, 45));
      f.pack();
      return null;
    });
    // The press positions below are relative to the graph, so this offset checks that selection
    // does not depend on where the graph sits.
    assertEquals(80, graph.getX());

    press(graph, 190);   // Cash 1-60, Stocks 61-160, Bonds 161-200
    assertEquals("Bonds", graph.getSelectedSegment().getLabel());
    assertEquals("bonds", graph.getSelectedTarget());
    press(graph, 20);
    assertEquals("Cash", graph.getSelectedSegment().getLabel());
    press(graph, 20);    // the selected segment again: nothing is selected
    assertNull(graph.getSelectedSegment());
    assertEquals(List.of(ItemEvent.SELECTED, ItemEvent.SELECTED, ItemEvent.DESELECTED),
                 events.stream().map(ItemEvent::getStateChange).toList());
  }
}
