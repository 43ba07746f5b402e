/*
 * Checks that a DateRangeChooser, shown in its own frame so typed keys reach its fields, puts each
 * preset's range into both the chooser and its start and end fields. It then checks that typing a
 * start date switches the choice to Custom with the typed start and the earlier preset's end.
 * Last, it checks that the range and option survive a store into a SyncRecord and a load into a
 * new chooser. Every change to the range is recorded through the PROP_DATE_RANGE_CHANGED listener,
 * and the test reads that record twice.
 */
package com.pelnovia.apps.md.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.apps.md.controller.time.DateRangeOption;
import com.pelnovia.apps.md.view.resources.DisplayableChoice;
import com.pelnovia.awt.JDateField;
import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.tiksync.SyncRecord;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Choosing each preset date range, and a custom range typed into the date fields. */
class DateRangeChooserTest extends GUITestCase {


  /**
   * Each combo entry is a DisplayableChoice whose value is the DateRangeOption, so both casts hold
   * only for that kind of box.
   */
  private static DateRangeOption option(JComboBox<?> box) {
    return (DateRangeOption) ((DisplayableChoice<?>) box.getSelectedItem()).getValue();
  }

  @Test
  @Timeout(30)
  void eachPresetFillsTheDatesAndTypingADateMakesACustomRange() throws Exception {
    DateRangeChooser chooser = TestGUI.onEDT(() -> new DateRangeChooser(gui));
    List<Object> events = new ArrayList<>();
    // Keeps the new value of every range-change event in the order fired; the custom check below
    // reads the last one.
    chooser.addPropertyChangeListener(DateRangeChooser.PROP_DATE_RANGE_CHANGED, e -> events.add(e.getNewValue()));
    JComboBox<?> box = (JComboBox<?>) chooser.getChoice();
    JDateField start = (JDateField) chooser.getStartField();
    JDateField end = (JDateField) chooser.getEndField();
    TestGUI.onEDT(() -> {
      JFrame f = new JFrame("dates");
      f.getContentPane().add(chooser.getPanel());
      f.pack();
      f.setVisible(true);   // key strokes reach only a field on screen
      return null;
    });
    // Polled on the event thread until the start field is on screen, because typing before then
    // would reach nothing.
    TestGUI.waitFor(start::isShowing);

    for (int i = 0; i < box.getItemCount(); i++) {
      int index = i;
      // The selection runs on the event thread, and invokeAndWait returns only after it, so the
      // reads below see the new range.
      TestGUI.onEDT(() -> { box.setSelectedIndex(index); return null; });
      DateRangeOption option = option(box);
      // Custom is skipped here; the second half reaches it by editing a field.
      if (option == DateRangeOption.DR_CUSTOM_DATE) continue;
      DateRange expected = option.getDateRange();
      assertEquals(expected, chooser.getDateRange(), option.name());
      assertEquals(expected.getStartDateInt(), start.getDateInt(), option.name());
      assertEquals(expected.getEndDateInt(), end.getDateInt(), option.name());
    }
    assertTrue(events.contains(DateRangeOption.DR_THIS_MONTH.getDateRange()));

    // This Year is chosen first, so only the start differs afterwards. selectAll makes the typed
    // characters replace the whole text. The date is typed in the preferences' own short format,
    // so the test holds whatever that format is.
    TestGUI.onEDT(() -> {
      chooser.setOption(DateRangeOption.DR_THIS_YEAR.getResourceKey());
      start.selectAll();
      for (char ch : gui.getPreferences().getShortDateFormatter().format(20240105).toCharArray()) {
        start.dispatchEvent(new KeyEvent(start, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
      }
      // Focus-lost is handed straight to each listener instead of moving focus, and that is what
      // commits the typed text.
      for (FocusListener l : start.getFocusListeners()) l.focusLost(new FocusEvent(start, FocusEvent.FOCUS_LOST));
      return null;
    });
    DateRange custom = new DateRange(20240105, DateRangeOption.DR_THIS_YEAR.getDateRange().getEndDateInt());
    assertEquals(DateRangeOption.DR_CUSTOM_DATE, option(box), "an edited date switches to Custom");
    assertEquals(custom, chooser.getDateRange());
    assertEquals(custom, events.get(events.size() - 1));

    // Settings are written into a fresh record and read back by a new chooser, which returns true
    // when the load succeeds.
    SyncRecord settings = new SyncRecord();
    chooser.storeToParameters(settings);
    DateRangeChooser reloaded = TestGUI.onEDT(() -> new DateRangeChooser(gui));
    assertTrue(TestGUI.onEDT(() -> reloaded.loadFromParameters(settings)));
    assertEquals(custom, reloaded.getDateRange());
    assertEquals(DateRangeOption.DR_CUSTOM_DATE, option((JComboBox<?>) reloaded.getChoice()));
  }
}
