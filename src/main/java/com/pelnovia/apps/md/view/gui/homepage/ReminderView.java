/*
 * Shows the overdue section, a separator, then the upcoming section. Each row has a date and a
 * description, plus an amount for transaction reminders. The look-ahead index sets where the
 * upcoming window ends, through getLastUpcomingDate. It is held in a field that starts at 0 (two
 * weeks), so each new view starts at two weeks. Choosing in the title-line combo box calls
 * setLookAhead, which refreshes the view.
 */
package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.DateReminderPair;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.Reminder;
import com.zaltaria.util.CustomDateFormat;
import com.zaltaria.util.DateUtil;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;

/**
 * The overdue reminders (up to today) and the upcoming ones after today, up to the look-ahead
 * chosen in the title line: two weeks, the rest of this month or one month.
 */
public class ReminderView extends BasicHomeView {

  /** The look-ahead choices, by their string keys. */
  static final String[] LOOK_AHEAD_KEYS = {"show_upcoming_two_weeks", "show_upcoming_this_month", "show_upcoming_one_month"};

  /**
   * An index into LOOK_AHEAD_KEYS, 0 to 2.
   */
  private int lookAhead = 0;
  private JComboBox<String> lookAheadChoice;

  public ReminderView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.reminders", "scheduled_items");
  }

  @Override
  protected JComponent makeHeaderControls() {
    // The items are the string keys themselves, so the selected index lines up with lookAhead; the
    // renderer shows their translated text.
    lookAheadChoice = new JComboBox<String>(LOOK_AHEAD_KEYS);
    lookAheadChoice.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                    boolean isSelected, boolean hasFocus) {
        return super.getListCellRendererComponent(list, mdGUI.getStr(String.valueOf(value)), index, isSelected, hasFocus);
      }
    });
    // The index is set before the listener is added, so the initial selection does not call
    // setLookAhead.
    lookAheadChoice.setSelectedIndex(lookAhead);
    lookAheadChoice.addActionListener(e -> setLookAhead(lookAheadChoice.getSelectedIndex()));
    return lookAheadChoice;
  }

  /** 0: two weeks, 1: this month, 2: one month. */
  public void setLookAhead(int choice) {
    // Out-of-range and unchanged choices are ignored. The unchanged check also ends the round trip
    // when the setSelectedIndex call below fires the listener again with the same index.
    if (choice < 0 || choice >= LOOK_AHEAD_KEYS.length || choice == lookAhead) return;
    lookAhead = choice;
    // Brings the combo box in line when the choice comes from a caller other than the box.
    if (lookAheadChoice != null && lookAheadChoice.getSelectedIndex() != choice) lookAheadChoice.setSelectedIndex(choice);
    refresh();
  }

  /** The last day (yyyymmdd) that counts as upcoming for the chosen look-ahead. */
  int getLastUpcomingDate(int today) {
    // Case 1 ends at the month's last day, case 2 one month on, and any other value 14 days after
    // today.
    switch (lookAhead) {
      case 1:
        return DateUtil.lastDayInMonth(today);
      case 2:
        return DateUtil.incrementDate(today, 0, 1, 0);
      default:
        return DateUtil.incrementDate(today, 0, 0, 14);
    }
  }

  /** The reminders due after today up to the look-ahead, one pair per day they fall on. */
  List<DateReminderPair> getUpcoming(AccountBook book, int today) {
    List<DateReminderPair> list = new ArrayList<DateReminderPair>();
    int last = getLastUpcomingDate(today);
    // One Calendar is reused and reset to each scanned day.
    Calendar cal = Calendar.getInstance();
    // Scanning starts the day after today, since today falls in the overdue section, and runs
    // through the last date inclusive.
    for (int day = DateUtil.incrementDate(today, 0, 0, 1); day <= last; day = DateUtil.incrementDate(day, 0, 0, 1)) {
      DateUtil.setCalendarDate(cal, day);
      for (Reminder r : book.getReminders().getRemindersOnDay(cal)) {
        // A reminder due on several days in the window yields one pair for each of those days.
        list.add(new DateReminderPair(day, r));
      }
    }
    return list;
  }

  List<DateReminderPair> getOverdue(AccountBook book, int today) {
    Calendar cal = Calendar.getInstance();
    DateUtil.setCalendarDate(cal, today);
    return book.getReminders().getOverdueItems(cal);
  }

  @Override
  protected void fill(AccountBook book) {
    int today = DateUtil.getStrippedDateInt();
    int y = 0;
    // addSection returns the next free row, so the separator and the second section follow on.
    y = addSection(y, mdGUI.getStr("overdue_items"), getOverdue(book, today), mdGUI.getStr("r_no_overdue"));
    JSeparator line = new JSeparator();
    line.setForeground(MDColors.getSingleton().reminderHomeInnerLine);
    addWide(y++, line);
    addSection(y, mdGUI.getStr("upcoming_items"), getUpcoming(book, today), mdGUI.getStr("r_no_upcoming"));
  }

  private int addSection(int y, String title, List<DateReminderPair> items, String emptyText) {
    JLabel heading = label(title);
    heading.setFont(MDFonts.getSingleton().defaultText.deriveFont(Font.BOLD));
    addWide(y++, heading);
    if (items.isEmpty()) {
      addWide(y++, note(emptyText));
      return y;
    }
    // Dates are shown in the user's short date format.
    CustomDateFormat dateFormat = prefs().getShortDateFormatter();
    for (DateReminderPair item : items) {
      Reminder r = item.reminder;
      JLabel text = label(dateFormat.format(item.date) + "   " + r.getDescription());
      // The left inset of 8 indents items under their heading.
      text.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
      // Stays null for reminders that are not transactions, so their row has no amount.
      JLabel amount = null;
      if (r.getReminderType() == Reminder.Type.TRANSACTION) {
        ParentTxn txn = r.getTransaction();
        // The amount is the reminder transaction's value in its account's currency.
        amount = amountLabel(txn.getValue(), txn.getAccount().getCurrencyType());
      }
      addRow(y++, text, amount);
    }
    return y;
  }
}
