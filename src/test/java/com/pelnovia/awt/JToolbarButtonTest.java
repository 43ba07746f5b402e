/*
 * Checks that a toolbar image button fires its action listeners on a click only while it is
 * enabled. The click helper dispatches a press and a release on the event dispatch thread, and the
 * test counts the events one listener collects after a disabled click and then an enabled one.
 */
package com.pelnovia.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnovia.apps.md.view.gui.TestGUI;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** An image button for toolbars. */
class JToolbarButtonTest {

  private static void click(JToolbarButton button) throws Exception {
    TestGUI.onEDT(() -> {
      // A left-button press followed by a release at (4, 4), inside the 16 by 16 button, make up
      // one click.
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
        button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 4, 4, 1, false, MouseEvent.BUTTON1));
      }
      return null;
    });
  }

  @Test
  void aClickFiresTheActionUnlessTheButtonIsDisabled() throws Exception {
    JToolbarButton button = new JToolbarButton(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
    button.setSize(16, 16);
    List<ActionEvent> fired = new ArrayList<>();
    button.addActionListener(fired::add);
    button.setEnabled(false);
    click(button);
    assertEquals(0, fired.size());
    button.setEnabled(true);
    click(button);
    assertEquals(1, fired.size());
  }
}
