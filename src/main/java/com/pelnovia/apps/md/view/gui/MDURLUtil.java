package com.pelnovia.apps.md.view.gui;

import com.zaltaria.tiksync.SyncRecord;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes values of settings records in the text form that the program's URLs use.
 * Dates are written as yyyy.MM.dd, the form URLUtil.getDate reads.
 */
public class MDURLUtil {

  private static final Pattern DATE_PATTERN = Pattern.compile("(\\d{4})\\.(\\d{1,2})\\.(\\d{1,2})");

  /**
   * The date stored under key as a dateInt (yyyymmdd), or defaultDate when the key is missing or
   * its value is not a date. A value written as a plain dateInt is read too.
   */
  public static int getDate(SyncRecord settings, String key, int defaultDate) {
    String value = settings.getString(key, null);
    if (value == null) {
      return defaultDate;
    }
    value = value.trim();
    Matcher m = DATE_PATTERN.matcher(value);
    if (m.matches()) {
      // Month and day may have one or two digits. For example, "2024.3.7" gives 20240307.
      int month = Integer.parseInt(m.group(2));
      int day = Integer.parseInt(m.group(3));
      // Only the field ranges are checked, not the length of the month.
      if (month < 1 || month > 12 || day < 1 || day > 31) {
        return defaultDate;
      }
      return Integer.parseInt(m.group(1)) * 10000 + month * 100 + day;
    }
    // A plain eight-digit value is taken as it is, without a range check.
    if (value.matches("\\d{8}")) {
      return Integer.parseInt(value);
    }
    return defaultDate;
  }

  /** Stores the dateInt (yyyymmdd) under key as yyyy.MM.dd. */
  public static void putDate(SyncRecord settings, String key, int dateInt) {
    // For example, 20240307 is written as "2024.03.07".
    settings.put(key, String.format("%04d.%02d.%02d", dateInt / 10000, (dateInt / 100) % 100, dateInt % 100));
  }

}
