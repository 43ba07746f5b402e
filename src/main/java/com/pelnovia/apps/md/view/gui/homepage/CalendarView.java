/*
 * Builds a grid of the current month under a centred month title. The grid has a row of short
 * weekday names starting at the locale's first day of the week, then empty cells so that day 1
 * falls in its weekday's column, then one label per day. Days with reminders get a coloured
 * background and an HTML tool tip, and today gets a border and bold text. The title goes in row 0
 * and the grid in row 1 of body.
 */
package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.Reminder;
import com.zaltaria.util.DateUtil;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.GridC;

import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This month as a calendar. Days with reminders that are not yet acknowledged are marked: in the
 * overdue colour (calPastEventBG) before today, in the event colour (calEventBG) from today on;
 * their tool tip lists the reminders.
 */
public class CalendarView extends BasicHomeView {

  /** The short day names by Calendar.SUNDAY..SATURDAY. */
  private static final String[] DAY_KEYS = {"sun_s", "mon_s", "tue_s", "wed_s", "thu_s", "fri_s", "sat_s"};

  public CalendarView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.calendar", "cal");
  }

  @Override
  protected void fill(AccountBook book) {
    Locale locale = prefs().getLocale();
    int today = DateUtil.getStrippedDateInt();
    int first = DateUtil.firstDayInMonth(today);
    int last = DateUtil.lastDayInMonth(today);
    Calendar cal = Calendar.getInstance(locale);
    int firstDayOfWeek = cal.getFirstDayOfWeek();
    // The calendar is set to the first of the month before the title is formatted and before the
    // day of week is read for the blanks; from there on it is reset to each day in the loop.
    DateUtil.setCalendarDate(cal, first);

    JLabel month = label(new SimpleDateFormat("MMMM yyyy", locale).format(cal.getTime()));
    month.setFont(MDFonts.getSingleton().calendarTitle.deriveFont(Font.BOLD));
    month.setHorizontalAlignment(SwingConstants.CENTER);
    addWide(0, month);

    // Zero rows lets GridLayout add rows as needed while keeping seven columns, so headings,
    // blanks and days wrap into weeks.
    JPanel grid = new JPanel(new GridLayout(0, 7, 1, 1));
    grid.setOpaque(false);
    String[] shortDays = new DateFormatSymbols(locale).getShortWeekdays();
    for (int i = 0; i < 7; i++) {
      // Maps column i to a Calendar weekday constant 1..7, counted from firstDayOfWeek; with
      // Monday (2) first, i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday. getShortWeekdays is indexed by
      // these constants, while DAY_KEYS starts at 0, hence dow versus dow - 1.
      int dow = (firstDayOfWeek - 1 + i) % 7 + 1;
      JLabel day = label(str(DAY_KEYS[dow - 1], shortDays[dow]));
      day.setHorizontalAlignment(SwingConstants.CENTER);
      day.setForeground(MDColors.getSingleton().secondaryTextFG);
      grid.add(day);
    }
    // Counts the empty cells before day 1; adding 7 keeps the result non-negative. A Wednesday (4)
    // first with a Sunday (1) start gives 3, and a Sunday first with a Monday (2) start gives (1 -
    // 2 + 7) % 7 = 6.
    int blanks = (cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    for (int i = 0; i < blanks; i++) {
      grid.add(new JLabel());
    }
    MDColors colors = MDColors.getSingleton();
    for (int date = first; date <= last; date = DateUtil.incrementDate(date, 0, 0, 1)) {
      // The yyyymmdd int ends in the day of the month, so its last two digits are the label.
      JLabel day = label(String.valueOf(date % 100));
      day.setHorizontalAlignment(SwingConstants.CENTER);
      DateUtil.setCalendarDate(cal, date);
      List<Reminder> reminders = book.getReminders().getRemindersOnDay(cal);
      if (!reminders.isEmpty()) {
        day.setOpaque(true);
        // yyyymmdd ints compare in date order, so this splits the month's days into past days and
        // the days from today on.
        day.setBackground(date < today ? colors.calPastEventBG : colors.calEventBG);
        StringBuilder tip = new StringBuilder("<html>");
        for (Reminder r : reminders) {
          // & is escaped before < so that the & produced by &lt; is not escaped a second time.
          tip.append(r.getDescription().replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
        }
        day.setToolTipText(tip.append("</html>").toString());
      }
      if (date == today) {
        day.setBorder(BorderFactory.createLineBorder(colors.homePageFG));
        day.setFont(day.getFont().deriveFont(Font.BOLD));
      }
      grid.add(day);
    }
    body.add(grid, GridC.getc(0, 1).wx(1).fillx().insets(4, 0, 0, 0));
  }
}
