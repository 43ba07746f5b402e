/*
 * Lists the relative date ranges the application offers, each with a resource key, an optional
 * accelerator keystroke and a sort index. getDateRange turns the chosen option into a concrete
 * DateRange computed from today's date, taken as an int from Util.getStrippedDateInt. fromInt and
 * fromKey restore an option from a stored ordinal or key and return DEFAULT, year to date, when
 * nothing matches.
 */
package com.pelnovia.apps.md.controller.time;

import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.util.DateUtil;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.Util;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.resources.DisplayableObject;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.KeyStroke;

/**
 * Options for dates that are used internally by the application
 *
 */

public enum DateRangeOption implements DisplayableObject {
  /**
   * fromInt matches on ordinal, so reordering or inserting constants changes which option a stored
   * int maps to. Sort indexes are not unique: 0, 6 and 10 each appear more than once, so sorting
   * by them leaves some ties.
   */
  DR_YEAR_TO_DATE     		("year_to_date", KeyEvent.VK_Y, 0),
  DR_FISCAL_YEAR_TO_DATE 	("fiscal_year_to_date", KeyEvent.VK_E, 0),
  DR_QUARTER_TO_DATE 		  ("quarter_to_date", KeyEvent.VK_U, 1),
  DR_MONTH_TO_DATE      	("month_to_date", KeyEvent.VK_M, 2),
  DR_THIS_YEAR        	  ("this_year", KeyEvent.VK_1, 3),
  DR_THIS_FISCAL_YEAR     ("this_fiscal_year", KeyEvent.VK_F, 4),
  DR_THIS_QUARTER         ("this_quarter", KeyEvent.VK_2, 5),
  DR_THIS_MONTH           ("this_month", KeyEvent.VK_3, 6),
  DR_LAST_YEAR            ("last_year", KeyEvent.VK_5, 7),
  DR_LAST_FISCAL_YEAR     ("last_fiscal_year", KeyEvent.VK_L, 8),
  /**
   * A hotkey of 0 means no accelerator; the constructor maps it to a null keystroke.
   */
  DR_LAST_FISCAL_QUARTER  ("last_fiscal_quarter", 0, 0),
  DR_LAST_QUARTER         ("last_quarter", KeyEvent.VK_6, 9),
  DR_LAST_MONTH           ("last_month", KeyEvent.VK_7, 10),
  DR_LAST_12_MONTHS       ("last_12_months", KeyEvent.VK_9, 11),
  DR_ALL_DATES            ("all_dates", KeyEvent.VK_A, 15),
  DR_CUSTOM_DATE          ("custom_date", KeyEvent.VK_D, 16),
  DR_THIS_WEEK            ("this_week", KeyEvent.VK_4, 6),
  DR_LAST_30_DAYS         ("last_30_days", KeyEvent.VK_MINUS, 13),
  DR_LAST_365_DAYS        ("last_365_days", KeyEvent.VK_0, 12),
  DR_LAST_WEEK            ("last_week", KeyEvent.VK_8, 10),
  DR_LAST_1_DAY           ("last_1_day", KeyEvent.VK_T, 14);

  public static final int DEFAULT_FISCAL_YEAR_START = 101;

  public static final String CONFIG_KEY = "daterange_option";

  private final String _resourceKey;
  private final KeyStroke keyStroke;  // hotkey for accelerator
  private final int _sortIndex;

  public static final DateRangeOption DEFAULT = DR_YEAR_TO_DATE;

  DateRangeOption(String resourceKey, int hotKey, int sortIndex) {
    _resourceKey = resourceKey;
    _sortIndex = sortIndex;
    // Because of this, getKeyStroke returns null for DR_LAST_FISCAL_QUARTER.
    this.keyStroke = hotKey == 0 ? null : KeyStroke.getKeyStroke(hotKey, PelnoviaGUI.ACCELERATOR_MASK);
  }

  public String getResourceKey() {
    return _resourceKey;
  }

  public int getSortKey() {
    return _sortIndex;
  }

  /**
   * Covers ordinals 0 to 20 for the 21 constants; negative or larger values return DEFAULT.
   */
  public static DateRangeOption fromInt(int value) {
    for (DateRangeOption type: DateRangeOption.values()) {
      if (type.ordinal() == value) {
        return type;
      }
    }
    return DateRangeOption.DEFAULT;
  }

  /**
   * The match is exact and case-sensitive; a null or unknown key returns DEFAULT, because equals
   * with null is false.
   */
  public static DateRangeOption fromKey(String key) {
    for (DateRangeOption type: DateRangeOption.values()) {
      if (type.getResourceKey().equals(key)) {
        return type;
      }
    }
    return DateRangeOption.DEFAULT;
  }

  /**
   * Get date range object based on this option.
   *
   * @return Relative date range
   */
  public DateRange getDateRange() {
    final Main      main      = Main.mainObj;
    // Every case except DR_ALL_DATES and the default derives its bounds from this one value, so
    // all bounds share a single reading of the date.
    final int       today     = Util.getStrippedDateInt();

    switch(this) {
      case DR_YEAR_TO_DATE:
        return new DateRange(DateUtil.firstDayInYear( today ), today);
      case DR_QUARTER_TO_DATE:
        return new DateRange(DateUtil.firstDayInQuarter( today ), today);
      case DR_MONTH_TO_DATE:
        return new DateRange(DateUtil.firstDayInMonth( today ), today);
      case DR_THIS_YEAR:
        return new DateRange(DateUtil.firstDayInYear( today ), DateUtil.lastDayInYear( today ));
      case DR_THIS_FISCAL_YEAR:
        return new DateRange(DateUtil.firstDayInFiscalYear(today), DateUtil.lastDayInFiscalYear( today ));
      case DR_FISCAL_YEAR_TO_DATE:
        return new DateRange(DateUtil.firstDayInFiscalYear( today ), today);
      case DR_LAST_FISCAL_YEAR:
        // Both bounds of the current fiscal year are moved back one year, giving the previous
        // fiscal year.
        return new DateRange(DateUtil.decrementYear(DateUtil.firstDayInFiscalYear( today )),
                             DateUtil.decrementYear(DateUtil.lastDayInFiscalYear( today)));
      case DR_LAST_FISCAL_QUARTER: {
        // Stepping back three months lands in the previous fiscal quarter; its first and last days
        // become the range.
        int quarterDate = DateUtil.incrementDate(today, 0, -3, 0);
        return new DateRange( DateUtil.firstDayInFiscalQuarter(quarterDate), DateUtil.lastDayInFiscalQuarter(quarterDate));
      }
      case DR_THIS_QUARTER:
        return new DateRange( Util.firstDayInQuarter( today ), Util.lastDayInQuarter( today ));
      case DR_THIS_MONTH:
        return new DateRange( Util.firstDayInMonth( today ), Util.lastDayInMonth( today ));
      case DR_THIS_WEEK:
        return new DateRange( Util.firstDayInWeek(today), Util.lastDayInWeek( today ));
      case DR_LAST_YEAR:
        // Both bounds come from the same date one year back, so the range is the whole previous
        // calendar year.
        return new DateRange( Util.firstDayInYear( Util.decrementYear(today) ), Util.lastDayInYear( Util.decrementYear(today) ));
      case DR_LAST_QUARTER: {
        int quarterDate = DateUtil.incrementDate(today, 0, -3, 0);
        return new DateRange( DateUtil.firstDayInQuarter(quarterDate), DateUtil.lastDayInQuarter(quarterDate));
      }
      case DR_LAST_MONTH: {
        int val = Util.firstDayInMonth(today);
        // Starting from the first of the current month: if today is mid-May, one month back gives
        // the first of April and one day back gives the last day of April.
        return new DateRange( Util.incrementDate(val, 0, -1, 0), Util.incrementDate(val, 0, 0, -1));
      }
      case DR_LAST_WEEK: {
        int val = Util.firstDayInWeek(today);
        // The seven days that end the day before the current week starts.
        return new DateRange( Util.incrementDate(val, 0, 0, -7), Util.incrementDate(val, 0, 0, -1));
      }
      case DR_LAST_12_MONTHS: {
        int val = Util.firstDayInMonth(today);
        // Twelve whole months that end on the last day of the previous month, so the current month
        // is left out.
        return new DateRange( Util.incrementDate(val, 0, -12, 0), Util.incrementDate(val, 0, 0, -1));
      }
      case DR_LAST_1_DAY:
        // The range spans yesterday through today, so it covers two days inclusive.
        return new DateRange( Util.incrementDate(today, 0, 0, -1), today);
      case DR_LAST_30_DAYS:
        // Going back 29 days makes the range 30 days long once today is counted; the same
        // reasoning gives -364 for 365 days.
        return new DateRange( Util.incrementDate(today, 0, 0, -29), today);
      case DR_LAST_365_DAYS:
        return new DateRange( Util.incrementDate(today, 0, 0, -364), today);
      case DR_ALL_DATES:
        return new DateRange();
      // This branch is reached only by DR_CUSTOM_DATE, since every other constant has its own
      // case. It builds the range from Date objects rather than date ints, and the end date
      // depends on the clock time at the call.
      default: {   // DR_CUSTOM_DATE
        Calendar cal = Calendar.getInstance();  // we set the range to 1970->1+ year from now
        cal.add(Calendar.YEAR, 1);
        return new DateRange(new Date(0), cal.getTime()); // 1-1-1970->now + 1 year
      }
    }      
  }

  /**
   * Returns null for options built with a hotkey of 0.
   */
  public KeyStroke getKeyStroke() {
    return keyStroke;
  }
}
