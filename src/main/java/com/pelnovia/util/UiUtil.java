package com.pelnovia.util;

import com.pelnovia.apps.md.view.resources.MDResourceProvider;

/**
 * Small helpers for building user-interface text.
 */
public class UiUtil {

  /**
   * The localized string for key as a field label, that is followed by a colon: "report_begindate"
   * gives "Start Date:". A string that already ends in a colon is returned as it is.
   */
  public static String getLabelText(MDResourceProvider resources, String key) {
    String text = resources.getStr(key);
    // A missing string falls back to the key, so the label reads e.g. "report_begindate:" rather
    // than failing.
    if (text == null) {
      text = key;
    }
    // Trimmed first, so "Start Date: " is not given a second colon.
    text = text.trim();
    if (text.endsWith(":")) {
      return text;
    }
    return text + ":";
  }

}
