package com.pelnovia.awt;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Popover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A month calendar for picking a date, shown in a Popover under a date field. Clicking a day (or
 * Today) makes it the selected date and tells the listener; the arrows page through the months.
 * Dates are dateInts (yyyymmdd).
 */
public class DatePicker
    extends JPanel
{
  private static final Color SELECTED_BG = new Color(0x3d7bd9);
  private static final Color OTHER_MONTH_FG = new Color(0xb0b0b0);

  private final PelnoviaGUI mdGUI;
  /**
   * A dateInt; 0 or less selects no day, because no button's date matches it.
   */
  private int selectedDate;
  /** The month shown, as a calendar set to its first day. */
  private final Calendar shownMonth = Calendar.getInstance();
  private ChangeListener listener = null;
  private Popover popover = null;

  private final JLabel monthLabel = new JLabel("", JLabel.CENTER);
  private final JPanel dayGrid = new JPanel(new GridLayout(0, 7, 1, 1));
  private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

  public DatePicker(PelnoviaGUI mdGUI, int dateInt) {
    super(new BorderLayout(0, 4));
    this.mdGUI = mdGUI;
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    JButton prev = makeButton("\u25C0");
    prev.addActionListener(e -> showMonth(-1));
    JButton next = makeButton("\u25B6");
    next.addActionListener(e -> showMonth(1));
    monthLabel.setFont(monthLabel.getFont().deriveFont(Font.BOLD));
    JPanel header = new JPanel(new BorderLayout());
    header.setOpaque(false);
    header.add(prev, BorderLayout.WEST);
    header.add(monthLabel, BorderLayout.CENTER);
    header.add(next, BorderLayout.EAST);

    dayGrid.setOpaque(false);

    JButton today = makeButton(mdGUI == null ? "Today" : mdGUI.getStr("today"));
    today.addActionListener(e -> dayClicked(todayInt()));
    JPanel footer = new JPanel(new BorderLayout());
    footer.setOpaque(false);
    footer.add(today, BorderLayout.CENTER);

    add(header, BorderLayout.NORTH);
    add(dayGrid, BorderLayout.CENTER);
    add(footer, BorderLayout.SOUTH);

    setSelectedDate(dateInt);
  }

  /** The one listener told when a date is picked; null for none. */
  public void setListener(ChangeListener listener) {
    this.listener = listener;
  }

  public int getSelectedDate() {
    return selectedDate;
  }

  /** Selects the date and shows its month. A date of 0 or less shows the current month. */
  public void setSelectedDate(int dateInt) {
    selectedDate = dateInt;
    // shown / 10000 is yyyy and (shown / 100) % 100 is mm, less one for Calendar's zero-based
    // months.
    int shown = dateInt > 0 ? dateInt : todayInt();
    // Clears the time fields, so the calendar holds exactly the first of the month.
    shownMonth.clear();
    shownMonth.set(shown / 10000, (shown / 100) % 100 - 1, 1);
    rebuildDays();
  }

  /** Shows the calendar in a popover under the component, which keeps the keyboard focus. */
  public void showInPopoverFromComponent(JComponent comp) {
    if (popover == null) {
      // Made once and reused for later showings.
      popover = new Popover(mdGUI, SwingUtilities.getWindowAncestor(comp), this);
      // Focus stays in the date field, so typing there goes on while the calendar is up.
      popover.setAllowFocusing(false);
    }
    popover.showFromComponent(Popover.Type.WINDOW, comp, null);
  }

  public void hidePopover() {
    // Does nothing when the calendar was never shown.
    if (popover != null) {
      popover.goAway();
    }
  }

  private void showMonth(int monthDelta) {
    // Calendar.add rolls the year over, and since the day is always 1, no month's length clamps
    // it.
    shownMonth.add(Calendar.MONTH, monthDelta);
    rebuildDays();
  }

  private void dayClicked(int dateInt) {
    // The popover stays up; hiding it is left to the listener through hidePopover.
    selectedDate = dateInt;
    rebuildDays();
    if (listener != null) {
      listener.stateChanged(new ChangeEvent(this));
    }
  }

  private static int todayInt() {
    Calendar c = Calendar.getInstance();
    return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
  }

  private static int toInt(Calendar c) {
    return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
  }

  /** Lays out the weekday names and six weeks of days around the shown month. */
  private void rebuildDays() {
    monthLabel.setText(monthFormat.format(shownMonth.getTime()));
    dayGrid.removeAll();

    int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
    String[] dayNames = new DateFormatSymbols().getShortWeekdays();
    for (int i = 0; i < 7; i++) {
      // Weekday indices run 1 (Sunday) to 7 (Saturday); with Monday (2) first, i = 0 gives 2 and i
      // = 6 gives 1.
      int dow = (firstDayOfWeek - 1 + i) % 7 + 1;
      JLabel name = new JLabel(dayNames[dow], JLabel.CENTER);
      name.setFont(name.getFont().deriveFont(Font.PLAIN, name.getFont().getSize2D() - 1));
      name.setForeground(Color.gray);
      dayGrid.add(name);
    }

    Calendar day = (Calendar)shownMonth.clone();
    // Days shown from the month before: a month starting on Wednesday (4) with Monday (2) first
    // gives (4 - 2 + 7) % 7 = 2.
    int lead = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    day.add(Calendar.DAY_OF_MONTH, -lead);
    int month = shownMonth.get(Calendar.MONTH);
    int today = todayInt();
    // Six weeks of 42 days always cover a month: at most 6 lead days plus 31 days is 37.
    for (int i = 0; i < 42; i++) {
      // Final so each button's listener keeps its own date.
      final int dateInt = toInt(day);
      JButton b = makeButton(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
      b.setHorizontalAlignment(JButton.CENTER);
      if (day.get(Calendar.MONTH) != month) {
        b.setForeground(OTHER_MONTH_FG);
      }
      if (dateInt == today) {
        b.setFont(b.getFont().deriveFont(Font.BOLD));
      }
      if (dateInt == selectedDate) {
        b.setContentAreaFilled(true);
        b.setOpaque(true);
        b.setBackground(SELECTED_BG);
        b.setForeground(Color.white);
      }
      // Removing the old buttons above drops their listeners with them.
      b.addActionListener(e -> dayClicked(dateInt));
      dayGrid.add(b);
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
    dayGrid.revalidate();
    dayGrid.repaint();
  }

  /** A flat button that never takes the focus, so the date field keeps it. */
  private static JButton makeButton(String text) {
    JButton b = new JButton(text);
    b.setFocusable(false);
    b.setBorderPainted(false);
    b.setContentAreaFilled(false);
    b.setMargin(new Insets(2, 4, 2, 4));
    b.setMinimumSize(new Dimension(24, 20));
    // Keeps cells from shrinking below a readable size in the grid.
    return b;
  }

}
