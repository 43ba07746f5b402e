/*
 * Shows one OKButtonWindow around a text field twice and checks what showDialog returns each time.
 * The first time, the default button is clicked; this must return ANSWER_OK and pass ANSWER_OK
 * once to the listener. The second time, the window gets WINDOW_CLOSING; this must return
 * ANSWER_CANCEL and leave the listener untouched.
 */
package com.pelnovia.apps.md.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The modal OK/Cancel window around an input component, answering which button closed it. */
class OKButtonWindowTest extends GUITestCase {


  @Test
  @Timeout(30)
  void okWindowAnswersTheButtonPressedAndCancelWhenClosed() throws Exception {
    // Holds every answer passed to the window's listener.
    List<Integer> heard = new ArrayList<>();
    JTextField input = new JTextField("Checking", 20);
    OKButtonWindow window = TestGUI.onEDT(() ->
      new OKButtonWindow(gui, gui.getMainFrame(), "Account name", heard::add, OKButtonPanel.QUESTION_OK_CANCEL));
    // Written from the event thread when showDialog returns; -1 means no answer yet.
    int[] answer = {-1};

    // showDialog is started with invokeLater, not onEDT, because onEDT would block the test thread
    // until the window closed.
    SwingUtilities.invokeLater(() -> answer[0] = window.showDialog(input));   // modal: returns when closed
    TestGUI.waitFor(window::isShowing);
    // showDialog must have placed the input inside this window.
    assertSame(window, SwingUtilities.getWindowAncestor(input));
    // Enter presses the default button, OK
    TestGUI.onEDT(() -> { window.getRootPane().getDefaultButton().doClick(); return null; });
    TestGUI.waitFor(() -> answer[0] != -1);
    assertEquals(OKButtonPanel.ANSWER_OK, answer[0]);
    assertEquals(List.of(OKButtonPanel.ANSWER_OK), heard);

    // The same window is shown again, so the marker is reset first.
    answer[0] = -1;
    SwingUtilities.invokeLater(() -> answer[0] = window.showDialog(input));
    TestGUI.waitFor(window::isShowing);
    TestGUI.onEDT(() -> { window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)); return null; });
    TestGUI.waitFor(() -> answer[0] != -1);
    assertEquals(OKButtonPanel.ANSWER_CANCEL, answer[0]);
    assertEquals(List.of(OKButtonPanel.ANSWER_OK), heard, "closing the window presses no button");
  }
}
