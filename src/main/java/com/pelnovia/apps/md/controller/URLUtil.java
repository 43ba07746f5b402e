package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.Budget;
import com.zaltaria.util.CustomDateFormat;
import com.zaltaria.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * A class that standardizes the handling of URLs within Pelnovia.
 */
public class URLUtil {

  // commands to be passed to Pelnovia via the URL "pelnovia:command?param=value&param2=value"
  // ----------------------------------

  /**
   * Show the home page
   */
  public static final String MD_HOME = "gohome";
  /**
   * Show the graphs
   */
  public static final String MD_SHOWGRAPHS = "showgraphs";
  /**
   * Show the reports
   */
  public static final String MD_SHOWREPORTS = "showreports";
  /**
   * Same as viewing a specific graph
   */
  public static final String MD_SHOWGRAPH = "showgraph";
  /**
   * Same as viewing a specific report
   */
  public static final String MD_SHOWREPORT = "showreport";

  /**
   * Show the accounts
   */
  public static final String MD_SHOWCOA = "showcoa";
  /**
   * Show the categories
   */
  public static final String MD_SHOWCATEGORIES = "showcategories";
  /**
   * Show the budgets
   */
  public static final String MD_SHOWBUDGETS = "showbudgets";
  /**
   * Connect to online services
   */
  public static final String MD_NETSYNC = "netsync";
  public static final String MD_SHOWSEARCH = "showsearch";
  public static final String MD_EXIT = "exit";
  public static final String MD_SHOWABOUT = "showabout";
  public static final String MD_SHOWPREFS = "showprefs";

  /**
   * Sets the current status.
   */
  public static final String MD_SETSTATUS = "setstatus";
  public static final String MD_SETPROGRESS = "setprogress";
  /**
   * Shows the specified object
   */
  public static final String MD_SHOW_OBJECT = "showobj";

  /**
   * Imports the specified file
   */
  public static final String MD_IMPORTFILE = "importfile";
  public static final String MD_IMPORTPROMPT = "importprompt";

  public static final String MD_SHOWTXN = "showtxn";

  /**
   * Edit the reminders
   **/
  public static final String MD_SHOWREMINDERS = "editreminders";

  /**
   * Show the list of reminders
   */
  public static final String MD_REMINDERSHOME = "remindershome";

  /**
   * Show the budgets page
   */
  public static final String MD_BUDGETHOME = "budgethome";

  /**
   * Show the upcoming reminders
   */
  public static final String MD_SHOWUPCOMINGREMINDERS = "showupcomingreminders";

  /** Extension prefix used to customize extensions to handle Pelnovia URLS */
  public static final String MD_EXTSN_PREFIX = "fmodule";

  /**
   * command keyword for linking to an account
   */
  public static final String MD_ACCOUNT = "account";


  /**
   * UTF-8 is always supported by the platform, so the catch below is not expected to run.
   */
  private final static String URL_ENC = "UTF-8";
  private final static CustomDateFormat dateFmt = new CustomDateFormat("yyyy.MM.dd");

  public static String encode(String sourceString) {
    try {
      return URLEncoder.encode(sourceString, URL_ENC);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return sourceString;
    }
  }

  /** Build a URL to navigate to an account */
  public static String getAccountURL(Account acct) {
    // Gives "pelnovia:account:" followed by the account UUID; the UUID is not URL-encoded.
    StringBuilder sb = new StringBuilder(URLUtil.getPelnoviaURLPrefix());
    sb.append(':');
    sb.append(MD_ACCOUNT);
    sb.append(':');
    sb.append(acct.getUUID());
    return sb.toString();
  }

  /** Build a URL which opens the budgets page to display a specific budget */
  public static String getBudgetURL(String uuid) {
    StringBuilder sb = new StringBuilder(URLUtil.getPelnoviaURLPrefix());
    sb.append(':');
    sb.append(MD_BUDGETHOME);
    sb.append(':');
    sb.append(uuid);
    return sb.toString();
  }

  /** Build a URL which opens the budgets page to display a specific budget */
  public static String getBudgetURL(Budget budget) {
    StringBuilder sb = new StringBuilder(URLUtil.getPelnoviaURLPrefix());
    sb.append(':');
    sb.append(MD_BUDGETHOME);
    sb.append(':');
    sb.append(budget.getUUID());
    return sb.toString();
  }

  /**
   * Formats a URL used to show an object within Pelnovia suitable for click callbacks
   * (e.g. html anchor objects and buttons).  Use this to generate URLs to show objects
   * within the Pelnovia application.
   *
   * @return a string containing an encoded URL
   */
  public static final String getPelnoviaURL(String action) {
    return getPelnoviaURL(action, null);
  }

  /**
   * Formats a URL used to show an object within Pelnovia suitable for click callbacks
   * (e.g. html anchor objects and buttons).  Use this to generate URLs to show objects
   * within the Pelnovia application.
   *
   * @return a string containing an encoded URL
   */
  public static final String getPelnoviaURL(String action, Map parameters) {
    StringBuilder sb = new StringBuilder(URLUtil.getPelnoviaURLPrefix());
    sb.append(':');
    sb.append(action);
    // Keys and values are each encoded, while the action is appended as given; parameter order
    // follows the map's key iteration order.
    if (parameters != null && !parameters.isEmpty()) {
      sb.append("?");
      boolean firstItem = true;
      for (Object key : parameters.keySet()) {
        Object val = parameters.get(key);
        if (!firstItem) {
          sb.append('&');
        }
        firstItem = false;
        sb.append(encode(String.valueOf(key)));
        sb.append('=');
        sb.append(encode(String.valueOf(val)));
      }
    }
    return sb.toString();
  }

  /**
   * Gets the standard Pelnovia URL prefix (e.g. "pelnovia").
   * @return the Pelnovia prefix string
   */
  public static final String getPelnoviaURLPrefix() {
    return "pelnovia";
  }

  /**
   * Simple URL parser method.
   *
   * @param uri the URI to parse
   * @return the part of the URI before the first ':' or '?', or the whole URI if it contains neither.
   */
  public static final String parseNextItem(String uri) {
    int colIdx = uri.indexOf(':');
    int qIdx = uri.indexOf('?');
    // For "showobj?id=5" the result is "showobj"; for "account:abc" it is "account".
    if (colIdx < 0 && qIdx < 0) { return uri; }

    if (colIdx < 0) { return uri.substring(0, qIdx); }
    if (qIdx < 0) { return uri.substring(0, colIdx); }

    return uri.substring(0, Math.min(colIdx, qIdx));
  }

  public static final int getInt(Hashtable settings, String param, int defaultVal) {
    if (!settings.containsKey(param)) {return defaultVal; }
    try {
      return Integer.parseInt(String.valueOf(settings.get(param)));
    }
    catch (Exception e) { return defaultVal; }
  }

  public static final boolean getBoolean(Hashtable settings, String param, boolean defaultVal) {
    if (!settings.containsKey(param)) { return defaultVal; }
    String val = String.valueOf(settings.get(param)).toUpperCase();
    // Any value starting with T or Y in any case is true, so "yes" and "True" pass; every other
    // present value, including "1", is false.
    return val.startsWith("T") || val.startsWith("Y");
  }

  public static final Date getDate(Hashtable settings, String param, Date defaultVal) {
    Object dt = settings.get(param);
    if (dt == null) {return defaultVal;}
    // Date objects are returned as given; other values must match the yyyy.MM.dd pattern or the
    // default is returned.
    if (dt instanceof Date) {return (Date)dt;}
    try {
      return dateFmt.parse(String.valueOf(dt));
    } catch (Throwable e) {
      return defaultVal;
    }
  }

  public static int getURLStartIndex(String fullUrl, String token) {
    int index = fullUrl.indexOf(token);
    // A token found at index 0 is left at 0, not moved past; otherwise the index skips the token
    // and one separator, so for "a:account:x" with token "account" it is 10. Not found returns -1.
    if (index > 0){
      index += token.length() + 1;
    }
    return index;
  }

  /**
   * Try to parse a URL and return the resulting URL object or null if there is a problem.
   * @param urlString the URL text to check
   * @return the parsed URL, or null if it is not valid
   */
  public static URL checkURLIsValid(String urlString) {
    if (StringUtils.isEmpty(urlString)) {
      return null;
    }
    // first check if there is a spacing problem
    urlString = urlString.trim();
    // if no protocol supplied, default to https
    String lower = urlString.toLowerCase(Locale.ROOT);
    if (!lower.contains("://") && !lower.contains("://")) {
      urlString = "https://" + urlString;
    }
    try {
      URL url = new URL(urlString);
      if (StringUtils.isEmpty(url.getProtocol()) || StringUtils.isEmpty(url.getHost())) {
        return null;
      }
      return url;
    }
    catch (MalformedURLException ex) {
      System.err.println("Invalid URL: "+urlString);
      return null;
    }
  }

}
