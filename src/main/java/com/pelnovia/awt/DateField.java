/*
 * A text field holds one date in a given SimpleDateFormat, and its own key listener steps that
 * date by one day when + or - is pressed. It beeps instead if the text cannot be parsed.
 */
package com.pelnovia.awt;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateField extends TextField implements KeyListener {
  private SimpleDateFormat dateFormat = null;

  public DateField(SimpleDateFormat format) {
    super();
    dateFormat = format;
    initHotKeys();
  }

  public DateField(SimpleDateFormat format, int cols) {
    super(cols);
    dateFormat = format;
    initHotKeys();
  }

  private void initHotKeys() {
    addKeyListener(this);
  }

  public void setDate(Date date) {
    setText(dateFormat.format(date));
  }

  public Date getDate() {
    try {
      // Parsing from position zero reports failure by returning null rather than throwing. Text
      // after a parsed date is ignored.
      return dateFormat.parse(getText(), new ParsePosition(0));
    }
    catch(Exception e) {
      return null;
    }
  }

  public void incrementDate() {
    Date dt = getDate();
    if(dt == null) {
      getToolkit().beep();
    }
    else {
      // Adds one calendar day in the format's calendar, so daylight-saving changes do not matter.
      setDate(addDays(dt, 1));
    }
  }

  public void decrementDate() {
    Date dt = getDate();
    if(dt == null) {
      getToolkit().beep();
    }
    else {
      setDate(addDays(dt, -1));
    }
  }

  private Date addDays(Date dt, int days) {
    // Works on a clone so the format's own calendar, which it uses for parsing and formatting,
    // keeps its state.
    Calendar cal = (Calendar) dateFormat.getCalendar().clone();
    cal.setTime(dt);
    cal.add(Calendar.DAY_OF_MONTH, days);
    return cal.getTime();
  }

  /**
   * The key is consumed so the + or - does not also go into the text.
   */
  public void keyPressed(KeyEvent evt) {
    char ch = evt.getKeyChar();

    if(ch=='+') {
      evt.consume();
      incrementDate();
    }
    else if (ch=='-') {
      evt.consume();
      decrementDate();
    }
  }

  public void keyReleased(KeyEvent evt) {
    // Nothing to do here
  }

  public void keyTyped(KeyEvent evt) {
    // Nothing to do here
  }
}
