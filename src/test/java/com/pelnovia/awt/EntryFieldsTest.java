/*
 * Builds a date field and a rate field in small visible frames and drives them with synthetic key
 * and focus events on the Swing event thread. Typing goes through type, which turns each character
 * into a key-typed event. Committing goes through leave, which calls the field's focus listeners
 * directly, so a test works whether or not its frame holds the focus. The date test also opens the
 * field's calendar popover, finds a day button in the picker and clicks it. The rate test switches
 * the decimal character and checks the fallback to a default.
 */
package com.pelnovia.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnovia.apps.md.view.gui.GUITestCase;
import com.pelnovia.apps.md.view.gui.Popover;
import com.pelnovia.apps.md.view.gui.TestGUI;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The date field, typed into and picked from its calendar, and the rate field. */
class EntryFieldsTest extends GUITestCase {


  /** Types the text as key strokes would, replacing what is selected, then leaves the field. */
  private static void type(JTextField field, String text) throws Exception {
    TestGUI.onEDT(() -> {
      for (char ch : text.toCharArray()) {
        // AWT allows only VK_UNDEFINED as the key code of a KEY_TYPED event; the character carries
        // the key. Only key-typed events are sent here, and callers commit the text with leave.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
      }
      return null;
    });
  }

  /** The field loses the keyboard focus (told to its focus listeners, whatever window has the focus). */
  private static void leave(JTextField field) throws Exception {
    TestGUI.onEDT(() -> {
      // Each listener gets a synthetic FOCUS_LOST event, so whatever the field does on losing
      // focus runs without a real focus change.
      for (FocusListener l : field.getFocusListeners()) l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
      return null;
    });
  }

  private static JFrame frameWith(Component... fields) throws Exception {
    // Built, packed and shown on the event thread so the fields are displayable; the frame is
    // returned but not closed here.
    return TestGUI.onEDT(() -> {
      JFrame f = new JFrame("fields");
      JPanel p = new JPanel(new FlowLayout());
      for (Component c : fields) p.add(c);
      f.getContentPane().add(p);
      f.pack();
      f.setVisible(true);
      return f;
    });
  }

  @Test
  @Timeout(30)
  void dateFieldTakesATypedDateHotKeysAndADayPickedInItsCalendar() throws Exception {
    JDateField field = TestGUI.onEDT(() -> new JDateField(gui));
    List<Object> changes = new ArrayList<>();
    // Collects each new value of the date-changed property, so the test can check that one commit
    // fires exactly one event.
    field.addPropertyChangeListener(JDateField.PROP_DATE_CHANGED, e -> changes.add(e.getNewValue()));
    frameWith(field);
    TestGUI.waitFor(field::isShowing);

    // Selected first so the typed date replaces whatever the new field shows.
    TestGUI.onEDT(() -> { field.selectAll(); return null; });
    // Formatted with the user's short date format, so the typed text is what the field expects to
    // parse.
    type(field, gui.getPreferences().getShortDateFormatter().format(20240315));
    leave(field);
    assertEquals(20240315, field.getDateInt());
    assertEquals(List.of(20240315), changes);
    // The + key moves the date forward one day at once, with no leave needed.
    type(field, "+");
    assertEquals(20240316, field.getDateInt());

    type(field, " ");   // space opens the calendar under the field
    Popover popover = TestGUI.shownPopover();
    assertNotNull(popover);
    DatePicker picker = TestGUI.find(popover.getContentPane(), DatePicker.class);
    assertEquals(20240316, picker.getSelectedDate());
    AbstractButton day20 = TestGUI.onEDT(() -> {
      // The picker's second child is taken as the panel of day buttons. If no button there reads
      // 20, day20 is null and the click below throws.
      for (Component c : ((JPanel) picker.getComponent(1)).getComponents()) {
        if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals("20")) {
          return (AbstractButton) c;
        }
      }
      return null;
    });
    TestGUI.onEDT(() -> { day20.doClick(); return null; });
    assertEquals(20240320, field.getDateInt());
    assertEquals(gui.getPreferences().getShortDateFormatter().format(20240320), field.getText());
    assertNull(TestGUI.shownPopover(), "the calendar closes once a day is picked");
  }

  @Test
  @Timeout(30)
  void emptiedDateFieldKeepsTheLastDate() throws Exception {
    JDateField field = TestGUI.onEDT(() -> new JDateField(gui));
    // Clearing the text and then leaving must not clear the date. The field keeps the date and
    // rewrites its text from it.
    TestGUI.onEDT(() -> { field.setDateInt(20240315); field.setText(""); return null; });
    leave(field);
    assertEquals(20240315, field.getDateInt());
    assertEquals(gui.getPreferences().getShortDateFormatter().format(20240315), field.getText());
  }

  @Test
  @Timeout(30)
  void rateFieldReadsTheTypedRateWithTheDecimalCharacter() throws Exception {
    char dec = gui.getPreferences().getDecimalChar();
    JRateField rate = TestGUI.onEDT(() -> new JRateField(dec));
    frameWith(rate);
    type(rate, "4" + dec + "25");
    leave(rate);
    assertEquals(4.25, rate.getValue(), 1e-9);
    assertEquals("4" + dec + "25", rate.getText());

    // Picks the other of '.' and ','; any decimal character other than '.' gives '.'.
    char other = dec == '.' ? ',' : '.';
    TestGUI.onEDT(() -> { rate.setDecimalCharacter(other); return null; });
    assertEquals("4" + other + "25", rate.getText(), "the rate is kept when the decimal character changes");

    // Selecting the text lets the typed letters replace the 4.25, so the field holds only text
    // that is no rate.
    TestGUI.onEDT(() -> { rate.setDefaultValue(2.5); rate.selectAll(); return null; });
    type(rate, "abc");
    leave(rate);
    assertEquals(2.5, rate.getValue(), 1e-9, "text that is no rate falls back to the default");
  }
}
