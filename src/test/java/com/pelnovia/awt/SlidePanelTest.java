/*
 * Places a SlidePanel holding a main label in a frame without a layout manager, sets its size by
 * hand and checks the bounds its layout gives both children. Showing the slide takes its preferred
 * height from the bottom of the panel and shortens the main component to match. Hiding it gives
 * the full height back.
 */
package com.pelnovia.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnovia.apps.md.view.gui.TestGUI;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The slide-over panel showing and hiding its slide at the bottom. */
class SlidePanelTest {

  @AfterAll
  static void closeWindows() {
    TestGUI.closeAllWindows();
  }

  @Test
  @Timeout(30)
  void slideComesUpAtTheBottomAndGoesAway() throws Exception {
    JLabel main = new JLabel("main");
    JLabel slide = new JLabel("slide");
    slide.setPreferredSize(new Dimension(300, 100));
    SlidePanel panel = TestGUI.onEDT(() -> {
      SlidePanel p = new SlidePanel(main);
      p.setSlideComponent(slide);
      JFrame f = new JFrame("slide");
      // With no layout manager, the frame leaves the panel's bounds as set below, so the expected
      // rectangles stay fixed.
      f.getContentPane().setLayout(null);
      f.getContentPane().add(p);
      f.pack();
      p.setBounds(0, 0, 300, 400);
      p.validate();
      return p;
    });
    assertEquals(new Rectangle(0, 0, 300, 400), main.getBounds());

    TestGUI.onEDT(() -> { panel.showSlideComponent(); return null; });
    // The slide keeps its preferred height of 100, placed at 400 - 100 = 300.
    assertEquals(new Rectangle(0, 300, 300, 100), slide.getBounds());
    assertEquals(new Rectangle(0, 0, 300, 300), main.getBounds());

    TestGUI.onEDT(() -> { panel.hideSlideComponent(); return null; });
    assertFalse(slide.isVisible());
    assertEquals(new Rectangle(0, 0, 300, 400), main.getBounds());
  }
}
