package com.pelnovia.awt;

import com.zaltaria.util.CustomDateFormat;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Text field for a date held as a dateInt, with hot keys and a popup picker. Every change of the
 * selected date fires PROP_DATE_CHANGED.
 */
public class JDateField
    extends JTextField
    implements KeyListener
{
  public static final String PROP_DATE_CHANGED = "dateChanged";

  private CustomDateFormat dateFormat = null;
  private Calendar cal = Calendar.getInstance();
  private FontMetrics fm = null;
  private boolean reformatOnFocusLost = true;

  private DatePicker picker;
  private PelnoviaGUI mdGUI;
  private int _selectedDate;

  public JDateField(PelnoviaGUI mdGUI) {
    // The delegated constructor runs before mdGUI is assigned, so showPicker falls back to
    // Main.mainObj when mdGUI is still null.
    this(mdGUI.getMain().getPreferences().getShortDateFormatter());
    this.mdGUI = mdGUI;
  }

  public JDateField(CustomDateFormat format) {
    this(format, format.format(new Date()).length());
  }

  public JDateField(CustomDateFormat format, int cols) {
    super(cols);
    this._selectedDate = Util.getStrippedDateInt();
    this.picker = null;
    this.dateFormat = format;
    this.initHotKeys();
    this.addFocusListener(new FocusAdapter() {
      @Override public void focusGained(FocusEvent evt) {
        selectAll();
      }
      @Override public void focusLost(FocusEvent evt) {
        hidePicker();
        // getDateInt may rewrite the text. JComponent fires no event when the old and new ints are
        // equal, so leaving an unchanged field is silent.
        internalSetDateInt(getDateInt());
      }
    });
    this.addMouseListener(new MouseAdapter() {
      @Override public void mouseReleased(MouseEvent evt) {
        showPicker();
      }
    });
    // Old and new dates are equal here, so the initial call fires no change event.
    setDateInt(_selectedDate);
  }

  @Override public void setVisible(boolean vis) {
    super.setVisible(vis);
    if (!vis) {
      hidePicker();
    }
  }

  /** Default is true, when focus is lost the format will be reset */
  public void setReformatOnFocusLost(boolean reformat) {
    this.reformatOnFocusLost = reformat;
  }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public Dimension getMinimumSize() {
    Dimension dim = super.getMinimumSize();
    if (fm == null) {
      Font f = getFont();
      if (f != null)
        fm = getFontMetrics(f);
    }
    // The width is measured from a fixed sample string. 35 pixels is used only until a font is
    // available.
    int strWidth = (fm == null ? 35 : fm.stringWidth("88/88/888888"));
    dim.width = Math.max(dim.width, strWidth);
    return dim;
  }

  public void updateUI() {
    // Cleared so the metrics are rebuilt for the new look-and-feel font.
    fm = null;
    super.updateUI();
  }

  public CustomDateFormat getDateFormat() {
    return dateFormat;
  }

  private void initHotKeys() {
    addKeyListener(this);
  }

  /**
   * Set the date format and update the value.
   */
  public void setDateFormat(CustomDateFormat newFormat) {
    // The date must be read with the old format before swapping it; otherwise the current text
    // would be parsed with the new one.
    int tmp = getDateInt();
    this.dateFormat = newFormat;
    setDateInt(tmp);
  }

  public void setDate(long date) {
    setDate(new Date(date));
  }

  public void setDate(Date date) {
    setText(dateFormat.format(date));
    internalSetDateInt(Util.convertDateToInt(date));
  }

  /**
   * Set the dateInt and update the text component.
   */
  public void setDateInt(int date) {
    setText(dateFormat.format(date));
    internalSetDateInt(date);
  }

  /**
   * Set the dateInt and fire the property change event
   */
  private void internalSetDateInt(int newDate) {
    int oldDate = _selectedDate;
    _selectedDate = newDate;
    // The event carries boxed ints, so listeners get the old and new dateInt values.
    firePropertyChange(PROP_DATE_CHANGED, oldDate, _selectedDate);
  }

  @Override public void setText(String text) {
    super.setText(text);
    if(picker != null) {
      // Keeps an open picker in step with whatever text is set, including reformatting by the
      // getters.
      picker.setSelectedDate(parseDateInt());
    }
  }

  public final String getStringFromDate(java.util.Date date) {
    return dateFormat.format(date);
  }

  public final String getStringFromDateInt(int date) {
    return dateFormat.format(date);
  }

  public final int getDateIntFromString(String dateStr) {
    try {
      // parseInt reads text without a digit (such as an emptied field) as a date of this month,
      // so that text, like any parse failure in the catch, yields the last selected date.
      if (!dateStr.matches(".*[0-9].*")) return this._selectedDate;
      Util.setCalendarDate(cal, dateFormat.parseInt(dateStr));
      // Let a year of 50 or less be interpreted as 20xx
      // and 51-99 be interpreted as 19xx
      int year = cal.get(Calendar.YEAR);
      // Two-digit years pivot: 25 becomes 2025 and 75 becomes 1975. Years of 100 or more are kept
      // as parsed.
      if (year <= 50) {
        year += 2000;
        cal.set(Calendar.YEAR, year);
      } else if (year < 100) {
        year += 1900;
        cal.set(Calendar.YEAR, year);
      }
      return Util.convertCalToInt(cal);
    } catch (Exception ignore) {
      return this._selectedDate;
    }
  }

  public final java.util.Date getDateFromString(String dateStr) {
    return Util.convertIntDateToLong(getDateIntFromString(dateStr));
  }

  public java.util.Date parseDate() {
    return getDateFromString(getText().trim());
  }

  public int parseDateInt() {
    return getDateIntFromString(getText().trim());
  }

  public synchronized java.util.Date getDate() {
    int date = internalGetDateInt();
    return Util.convertIntDateToLong(date);
  }

  public synchronized int getDateInt() {
    return internalGetDateInt();
  }

  /**
   * This getter has a side effect: when reformatOnFocusLost is set, it rewrites the field text
   * into canonical form.
   */
  private synchronized int internalGetDateInt() {
    // If we have formatter on focus lost we do it now as well
    String text = getText().trim();
    int date = getDateIntFromString(text);
    if (reformatOnFocusLost) {
      String newText = getStringFromDateInt(date);
      if (!newText.equals(text)) {
        setText(newText);
      }
    }
    return date;
  }

  /**
   * Go up 1 day in the field.
   */
  public void incrementDate() {
    try {
      setDateInt(Util.incrementDate(getDateInt(), 0, 0, 1));
    } catch (Exception e) {
      if (Main.DEBUG) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Go down 1 day in the field.
   */
  public void decrementDate() {
    try {
      setDateInt(Util.incrementDate(getDateInt(), 0, 0, -1));
    } catch (Exception e) {
      if (Main.DEBUG) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Go to today in the calendar.
   */
  public void gotoToday() {
    setDateInt(Util.getStrippedDateInt());
  }

  /**
   * Set the date in the calendar to the 1st day of the current month.
   * If the current date is already the first date in the month, then do the
   * first day in the previous month.
   */
  public void gotoFirstDayInMonth() {
    // For YYYYMMDD ints, % 100 is the day, so a value of 1 means the first of the month.
    int curDate = parseDateInt();
    if ((curDate % 100) == 1) {
      setDateInt(Util.incrementDate(curDate, 0, -1, 0));
    } else {
      setDateInt(Util.firstDayInMonth(curDate));
    }
  }

  /**
   * Set the date in the calendar to the last day of the current month.
   * If the current date is already the last day in the month, then do
   * the end of the next month.
   */
  public void gotoLastDayInMonth() {
    int curDate = parseDateInt();
    // From the last day, adding days lands in the next month, and its last day becomes the target.
    if (curDate == Util.lastDayInMonth(curDate)) {
      setDateInt(Util.lastDayInMonth(Util.incrementDate(curDate, 0, 0, 2)));
    } else {
      setDateInt(Util.lastDayInMonth(curDate));
    }
  }

  /**
   * Set the date in the calendar to the 1st day of the current year.
   * If the current date is already the 1st day of the year, then do
   * the first day of the previous year.
   */
  public void gotoFirstDayInYear() {
    int curDate = parseDateInt();
    // % 10000 leaves MMDD, so 101 means the first day of January.
    if ((curDate % 10000) == 101) {
      setDateInt(Util.incrementDate(curDate, -1, 0, 0));
    } else {
      setDateInt(Util.firstDayInYear(curDate));
    }
  }

  /**
   * Set the date in the calendar to the last day of the current year.
   * If the current date is already the last day of the year, then do
   * the last day of the next year.
   */
  public void gotoLastDayInYear() {
    int curDate = parseDateInt();
    if (curDate == Util.lastDayInYear(curDate)) {
      setDateInt(Util.lastDayInYear(Util.incrementDate(curDate, 0, 0, 2)));
    } else {
      setDateInt(Util.lastDayInYear(getDateInt()));
    }
  }

  private void moveCursorRight() {
    System.err.println("move cursor right...");

    // Selection is clamped to the first 10 characters of the text.
    int limit = 10;
    int cp1 = getCaretPosition();
    int cp2 = cp1;
    String text = getText();

    for (; cp1 < limit; cp1++) {
      char ch = text.charAt(cp1);
      if (ch == ' ' || (ch >= '0' && ch <= '9')) {
        cp1++;
        break;
      }
    }

    for (cp2=cp1; cp2<limit; cp2++) {
      char ch = text.charAt(cp2);
      if (ch == ' ' || (ch >= '0' && ch <= '9')) {
        cp2++;
        break;
      }
    }

    cp1 = Math.min(cp1, limit);
    cp2 = Math.min(cp2, limit);

    this.select(cp1, cp2);
  }

  private void moveCursorLeft() {
  }

  private void showPicker() {
    // Hidden, read-only or disabled fields never open the picker.
    if(!this.isVisible() || !this.isEditable() || !this.isEnabled())
      return;
    if(picker == null) {
      if(mdGUI == null) {
        if (Main.mainObj == null) return;
        mdGUI = (PelnoviaGUI)Main.mainObj.getUI();
      }
      // The picker is built once on first use and then reused. Only its popover is shown and
      // hidden.
      picker = new DatePicker(mdGUI, parseDateInt());
      picker.setListener(new ChangeListener() {
        @Override public void stateChanged(ChangeEvent evt) {
          int newDate = picker.getSelectedDate();
          // Non-positive selections are ignored and the picker stays open.
          if(newDate > 0) {
            setDateInt(newDate);
            hidePicker();
          }
        }
      });
    }
    picker.showInPopoverFromComponent(this);
  }

  private void hidePicker() {
    if(picker == null) return;
    picker.hidePopover();
  }

  // --------------------------------------------------------------------
  //  KeyListener interface - 'space' invokes picker
  // --------------------------------------------------------------------
  
  public void keyPressed(KeyEvent evt) {
    // Plain Enter moves focus to the next component. Enter with any modifier is left alone.
    if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getModifiersEx() == 0) {
      Object srcObj = evt.getSource();
      if (srcObj instanceof JComponent) {
        ((JComponent) srcObj).transferFocus();
      }
    }
  }

  public void keyReleased(KeyEvent evt) {}
  public void keyTyped(KeyEvent evt) {
    char ch = evt.getKeyChar();
    int keyCode = evt.getKeyCode();
    if (ch == ' ') {
      // consumed, so the space does not replace the selected date text
      evt.consume();
      this.showPicker();
    } else if (ch == '+' || ch == '=' || keyCode == KeyEvent.VK_UP) {
      // + increment the date
      evt.consume();
      incrementDate();
    } else if (ch == '-' || ch == '_' || keyCode == KeyEvent.VK_DOWN) {
      // - decrement the date
      evt.consume();
      decrementDate();
    } else if (ch == 't' || ch == 'T') {
      // t - go to today
      evt.consume();
      gotoToday();
    } else if (ch == 'm' || ch == 'M') {
      // m - go to first day of month (or first day of last month)
      evt.consume();
      gotoFirstDayInMonth();
    } else if (ch == 'h' || ch == 'H') {
      // h - go to last day of the month (or 'home team')
      evt.consume();
      gotoLastDayInMonth();
    } else if (ch == 'y' || ch == 'Y') {
      // y - go to first day of year (or first day of last year)
      evt.consume();
      gotoFirstDayInYear();
    } else if (ch == 'r' || ch == 'R') {
      // r - go to last day of the year (or 'red sox')
      evt.consume();
      gotoLastDayInYear();
    } else if ((ch >= 'a' && ch <= 'z') ||
               (ch >= 'A' && ch <= 'Z') ||
               ch == '!' ||
               ch == '@' ||
               ch == '#' ||
               ch == '$' ||
               ch == '%' ||
               ch == '^' ||
               ch == '&' ||
               ch == '*' ||
               ch == '(' ||
               ch == ')' ||
               ch == '{' ||
               ch == '}' ||
               ch == '[' ||
               ch == ']' ||
               ch == ';' ||
               ch == '\'' ||
               ch == '"' ||
               ch == '<' ||
               ch == '>' ||
               ch == '?' ||
               ch == '~' ||
               ch == '`') {
      // all other chars - do nothing
      evt.consume();
    } else if (keyCode == KeyEvent.VK_RIGHT &&
               (evt.isAltDown() || evt.isMetaDown())) {
      evt.consume();
      moveCursorRight();
    } else if (keyCode == KeyEvent.VK_LEFT &&
               (evt.isAltDown() || evt.isMetaDown())) {
      evt.consume();
      moveCursorLeft();
    }
  }

}
