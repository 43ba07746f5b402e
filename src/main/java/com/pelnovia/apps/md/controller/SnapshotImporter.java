/*
 * Reads a delimited text file of dated price rows and stores each row as a snapshot on one
 * currency. detectFormat scans the file first: it picks the column delimiter from the first
 * non-blank line, maps column positions from a header if it finds one, and counts the rows that
 * pass isValidItem. importData then reads the file again and writes snapshots using the same
 * fields. The column indexes, delimiter, decimal separator and date field order are mutable
 * instance state shared by both passes, so a non-default layout is only honoured if detectFormat
 * runs before importData. After import, the currency's current rate is taken from the newest
 * snapshot when that snapshot is newer than the stored price date.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.CurrencySnapshot;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.txtimport.FlexibleDateParser;
import com.zaltaria.pelnovia.model.txtimport.ImportDateFieldOrder;
import com.zaltaria.util.CustomDateFormat;
import com.zaltaria.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class that handles importing of text files containing currency snapshot data.
 * The file should be readable and in a common or decipherable format.
 */
public class SnapshotImporter {

  private final File _file;
  private final CurrencyType _curr;
  private final char _userDecimal;

  private ImportDateFieldOrder dateFieldOrder;

  /**
   * Default layout when no header is recognized: date in column 0, high 2, low 3, close 4, volume
   * 5; column 1 is never read by default. An index of -1 marks an absent column, which validation
   * and import then skip.
   */
  private int _dateIndex = 0, _highIndex = 2, _lowIndex = 3, _closeIndex = 4, _volumeIndex = 5;
  private CurrencyType relativeCurrency = null;

  /**
   * Column delimiter and decimal separator start as comma and period; detectFormat replaces them
   * based on the first non-blank line.
   */
  private char _columnDelim = ',', _dateDelim = '-', _decimal = '.';

  public SnapshotImporter(File fileToImport, CurrencyType currency, CustomDateFormat dateFormat, char userDecimal) {
    _file = fileToImport;
    _curr = currency;
    // The user's field order is only a starting guess; isValidItem and parseDate replace it when
    // the parser reports a different order.
    dateFieldOrder = ImportDateFieldOrder.valueForID(dateFormat.getFieldOrderString());
    _userDecimal = userDecimal;
    relativeCurrency = _curr.getRelativeCurrency();
  }

  /**
   * Does a quick scan of the file to determine the number of price items it
   * contains. A word of warning, this might take some time to complete if the
   * file is very large!
   *
   * @return the number of valid price items in the file. If a negative value is
   * returned then various failure conditions will have occurred, including the
   * chosen file is not a readable file or failed reading the file.
   */
  public int detectFormat() {
    // Each failure has its own negative code: -2 unreadable, -3 open failed, -5 read error, -6
    // empty file, -7 binary-looking first line, -8 fewer than two fields, -9 first line is neither
    // a header nor a valid row.
    if ((_file == null) || !_file.canRead() || !_file.isFile()) {
      return -2;
    }

    BufferedReader in;

    try {
      in = getInputStream();
    }
    catch (FileNotFoundException error) {
      return -3;
    }

    int validItemCount = -1;
    try {
      String header = in.readLine();
      if (header == null) {
        return -6;
      }
      // Skips leading blank lines, but in.ready() ends the loop once no more input is immediately
      // available.
      while (in.ready() && StringUtils.isBlank(header)) {
        header = in.readLine();
      }
      if (containsNoText(header)) {
        return -7;
      }
      _columnDelim = detectDelimiter(header);
      // Tab- or bar-delimited files may use the user's decimal separator, for example a comma;
      // comma-delimited files keep '.', because a comma decimal would split fields.
      if (_columnDelim != ',') {
        _decimal = _userDecimal;
      }
      if (StringUtils.countFields(header, _columnDelim) < 2) {
        return -8;
      }
      boolean headerDefined = setColumnsFromHeader(header);
      if (!headerDefined && !isValidItem(header)) {
        return -9;
      }
      // A recognized header line is not a data row, so counting starts at 0; otherwise the first
      // line already passed isValidItem and counts as 1.
      validItemCount = headerDefined ? 0 : 1;

      String lineItem = in.readLine();
      while (lineItem != null) {
        if (isValidItem(lineItem)) {
          ++validItemCount;
        }
        lineItem = in.readLine();
      }
    }
    catch (IOException error) {
      try {
        // A read error replaces any partial count; the finally block still runs after this return.
        validItemCount = -5;
        in.close();
      }
      catch (IOException error2) {
      }
      return validItemCount;
    }
    finally {
      try {
        in.close();
      }
      catch (IOException error) {
      }
    }
    return validItemCount;
  }

  /**
   * Imports all the price data in the file. Lines that cannot be imported are
   * reported on the error stream.
   *
   * @return the number of lines that could not be imported, or a negative value
   * if the import failed.
   */
  public int importData() {
    // Negative codes: -1 unreadable, -2 open failed, -4 empty, -5 binary-looking first line, -7
    // read error; otherwise the count of rows that were skipped or failed.
    if ((_file == null) || !_file.canRead() || !_file.isFile()) {
      return -1;
    }

    System.err.println("Importing history from file: " + _file.toString());

    BufferedReader in;

    try {
      in = getInputStream();
    }
    catch (FileNotFoundException error) {
      System.err.println("Unable to import history file: " + error);
      return -2;
    }

    int errorCount = -6;
    Set<CurrencyType> updatedCurrencies = new HashSet<CurrencyType>();
    try {
      CurrencySnapshot mostRecentSnapshot = null;
      String header = in.readLine();
      if (header == null) {
        return -4;
      }
      while (in.ready() && StringUtils.isBlank(header)) {
        header = in.readLine();
      }      
      if (containsNoText(header)) {
        return -5;
      }

      String lineItem;
      // Column indexes are not re-derived here. A first line that fails validation is treated as a
      // header and skipped, and the layout from the last detectFormat call, or the defaults, is
      // used.
      if (isValidItem(header)) {
        lineItem = header;
      }
      else {
        lineItem = in.readLine();
      }
      errorCount = 0;
      while (lineItem != null) {
        if (isValidItem(lineItem)) {
          CurrencySnapshot newSnapshot = addCurrencySnapshot(lineItem);
          if (newSnapshot == null) {
            ++errorCount;
          }
          else if (mostRecentSnapshot == null || newSnapshot.getDateInt() > mostRecentSnapshot.getDateInt()) {
            mostRecentSnapshot = newSnapshot;
          }
        }
        else {
          System.err.println("Import error: skipping invalid line: " + lineItem);
          ++errorCount;
        }
        lineItem = in.readLine();
      }
      if (mostRecentSnapshot != null) {
        // Caps the latest date at the current time, so a future-dated row cannot push price_date
        // past now.
        long longLatestDate = Math.min(System.currentTimeMillis(), Util.convertIntDateToLong(mostRecentSnapshot.getDateInt()).getTime());
        long currPriceDate = _curr.getLongParameter("price_date", 0L);
        // A missing price_date reads as 0, so any imported date replaces it; otherwise the rate
        // only changes when the file holds newer data.
        if (currPriceDate < longLatestDate) {
          _curr.setRate(mostRecentSnapshot.getRate(relativeCurrency), relativeCurrency);
          _curr.setParameter("price_date", longLatestDate);
          updatedCurrencies.add(_curr);
        }
      }
    }
    catch (IOException error) {
      System.err.println("Error while importing history file: " + error);
      errorCount = -7;
    }
    finally {
      try {
        in.close();
      }
      catch (IOException error) {
      }
      for (CurrencyType curr : updatedCurrencies) {
        curr.syncItem();
      }
    }
    System.err.println("Import complete errors found: " + errorCount);
    return errorCount;
  }

  /**
   * A row is valid when its date field has a digit and parses to a positive date, and the close
   * column plus every configured high/low/volume column exists and contains at least one digit. As
   * a side effect, this can change dateFieldOrder for all later rows.
   */
  private boolean isValidItem(String line) {
    if (StringUtils.isBlank(line)) {
      return false;
    }
    int columnCount = StringUtils.countFields(line, _columnDelim);
    String dateStr = stripQuotes(StringUtils.fieldIndex(line, _columnDelim, _dateIndex));
    // fieldIndex runs before the bounds check; the index comparison is what rejects rows with too
    // few fields.
    if (_dateIndex >= columnCount || hasNoDigits(dateStr)) {
      return false;
    }
    FlexibleDateParser parser = new FlexibleDateParser(dateFieldOrder, dateStr);
    if (parser.getParsedDate() <= 0) {
      return false;
    }
    else {
      ImportDateFieldOrder actualOrder = parser.getActualDateFieldOrder();
      if (actualOrder != null && actualOrder != dateFieldOrder) {
        dateFieldOrder = actualOrder;
      }
    }

    if (_closeIndex >= columnCount || hasNoDigits(StringUtils.fieldIndex(line, _columnDelim, _closeIndex))) {
      return false;
    }

    if (_highIndex >= 0 && (_highIndex >= columnCount || hasNoDigits(StringUtils.fieldIndex(line, _columnDelim, _highIndex)))) {
      return false;
    }
    else if (_lowIndex >= 0 && (_lowIndex >= columnCount || hasNoDigits(StringUtils.fieldIndex(line, _columnDelim, _lowIndex)))) {
      return false;
    }
    else if (_volumeIndex >= 0 && (_volumeIndex >= columnCount || hasNoDigits(StringUtils.fieldIndex(line, _columnDelim, _volumeIndex)))) {
      return false;
    }
    return true;
  }

  /**
   * Returns true for blank text or text without a digit; a single digit anywhere, as in "n/a 0",
   * is enough to count as numeric.
   */
  private static boolean hasNoDigits(String text) {
    if (StringUtils.isBlank(text)) {
      return true;
    }
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (Character.isDigit(ch)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null only when the date parses to 0. Missing high, low and volume columns are skipped,
   * and blank values fall back to defaults.
   */
  private CurrencySnapshot addCurrencySnapshot(String record) {
    int date = parseDate(stripQuotes(StringUtils.fieldIndex(record, _columnDelim, _dateIndex)));
    if (date == 0) {
      System.err.println("Import error: discarding currency snapshot with zero date: " + record);
      return null;
    }
    // A blank close field yields the default 1.0 directly as the rate, without inversion.
    double rate = parseUserRate(StringUtils.fieldIndex(record, _columnDelim, _closeIndex), 1.0D);
    CurrencySnapshot snap = _curr.setSnapshotInt(date, rate, relativeCurrency);
    if (_volumeIndex >= 0) {
      snap.setDailyVolume(parseLong(StringUtils.fieldIndex(record, _columnDelim, _volumeIndex), 0L));
    }
    if (_lowIndex >= 0) {
      snap.setDailyLow(parseUserRate(StringUtils.fieldIndex(record, _columnDelim, _lowIndex), 0D), relativeCurrency);
    }
    if (_highIndex >= 0) {
      snap.setDailyHigh(parseUserRate(StringUtils.fieldIndex(record, _columnDelim, _highIndex), 0D), relativeCurrency);
    }
    // Each snapshot is synced on its own as soon as its fields are set.
    snap.syncItem();
    return snap;
  }

  private int parseDate(String dateStr) {
    if (StringUtils.isBlank(dateStr)) {
      return 0;
    }
    FlexibleDateParser parser = new FlexibleDateParser(dateFieldOrder, dateStr);
    int date = parser.getParsedDate();
    if (date > 0) {
      ImportDateFieldOrder actualDateOrder = parser.getActualDateFieldOrder();
      if (actualDateOrder != null && actualDateOrder != dateFieldOrder) {
        dateFieldOrder = actualDateOrder;
      }
    }
    return date;
  }

  /**
   * The stored rate is the reciprocal of the parsed price after Util.safeRate. Blank input returns
   * the default unchanged and not inverted, so the defaults are rates rather than prices.
   */
  private double parseUserRate(String doubleStr, double defaultValue) {
    String value = stripQuotes(doubleStr);
    if (StringUtils.isBlank(value)) {
      return defaultValue;
    }
    double userPrice = StringUtils.parseDouble(value, defaultValue, _decimal);
    return 1D / Util.safeRate(userPrice);
  }

  private long parseLong(String longStr, long defaultValue) {
    String value = stripQuotes(longStr);
    if (StringUtils.isBlank(value)) {
      return defaultValue;
    }
    try {
      // Long.valueOf rejects grouped or decimal text such as "1,200" or "12.0"; those log a
      // message and give the default.
      return Long.valueOf(value);
    }
    catch (NumberFormatException e) {
      System.err.println("encountered bad integer value: " + value);
      return defaultValue;
    }
  }

  private char detectDelimiter(String header) {
    int commaCount = 0, tabCount = 0, barCount = 0;
    for (int i = 0; i < header.length(); i++) {
      char ch = header.charAt(i);
      if (ch == ',') {
        ++commaCount;
      }
      if (ch == '\t') {
        ++tabCount;
      }
      if (ch == '|') {
        ++barCount;
      }
    }
    // Any bar wins outright; otherwise a tab wins ties with commas. "Date,Close" has 0 tabs and 1
    // comma, so it gives ','; "Date" has neither, so it gives a tab.
    if (barCount != 0) {
      return '|';
    }
    return tabCount >= commaCount ? '\t' : ',';
  }

  /**
   * Names match only exactly, after quote stripping and lowercasing.
   */
  private static final List<String> DATE_HEADERS = Arrays.asList("date", "timestamp");
  private static final List<String> TIME_HEADERS = Arrays.asList("time");
  private static final List<String> CLOSE_HEADERS = Arrays.asList("close");
  private static final List<String> HIGH_HEADERS = Arrays.asList("high");
  private static final List<String> LOW_HEADERS = Arrays.asList("low");
  private static final List<String> VOLUME_HEADERS = Arrays.asList("volume", "vol");

  /**
   * @param header the first line of the file
   *
   * @return True if the first line of the file was configured as header
   * information.
   */
  public boolean setColumnsFromHeader(String header) {
    int columnCount = StringUtils.countFields(header, _columnDelim);

    boolean hasAnyHeader = false;
    boolean hasDate = false, hasTime = false, hasClose = false, hasHigh = false, hasLow = false, hasVolume = false;
    for (int column = 0; column < columnCount; column++) {
      String columnName = stripQuotes(StringUtils.fieldIndex(header, _columnDelim, column)).toLowerCase();

      if (DATE_HEADERS.contains(columnName)) {
        hasAnyHeader = true;
        hasDate = true;
        _dateIndex = column;
        continue;
      }

      // A time column only marks the line as a header; its position is not stored.
      if (TIME_HEADERS.contains(columnName)) {
        hasAnyHeader = true;
        hasTime = true;
        continue;
      }

      if (CLOSE_HEADERS.contains(columnName)) {
        hasAnyHeader = true;
        hasClose = true;
        _closeIndex = column;
        continue;
      }

      if (HIGH_HEADERS.contains(columnName)) {
        hasAnyHeader = true;
        hasHigh = true;
        _highIndex = column;
        continue;
      }

      if (LOW_HEADERS.contains(columnName)) {
        hasAnyHeader = true;
        hasLow = true;
        _lowIndex = column;
        continue;
      }

      if (VOLUME_HEADERS.contains(columnName)) {
        hasAnyHeader = true;
        hasVolume = true;
        _volumeIndex = column;
        continue;
      }
    }

    // Indexes assigned in the loop stay changed even when this method returns false.
    if (!hasAnyHeader) {
      return false;
    }

    if (!hasDate) {
      return false;
    }

    // Without a close column, close is assumed to be next to the date. "date,price" gives date 0
    // and close 1; "price,date" has the date last, so close becomes 0.
    if (!hasClose) {
      if (_dateIndex == columnCount - 1) {
        _closeIndex = _dateIndex - 1;
      }
      else {
        _closeIndex = _dateIndex + 1;
      }
    }

    // Unnamed optional columns become -1, so their default positions are not read from a file that
    // has a header.
    if (!hasHigh) {
      _highIndex = -1;
    }

    if (!hasLow) {
      _lowIndex = -1;
    }

    if (!hasVolume) {
      _volumeIndex = -1;
    }

    return true;
  }

  @SuppressWarnings("deprecation")
  private BufferedReader getInputStream() throws FileNotFoundException {
    InputStream oldIn = new FileInputStream(_file);
    return new BufferedReader(new InputStreamReader(oldIn));
  }

  /**
   * Scans from the end and stops at the first character that is not whitespace, a letter, a digit
   * or an accepted punctuation type; that character makes the result true. An empty string returns
   * false.
   */
  private static boolean containsNoText(String candidate) {
    boolean containsText = true;
    for (int i = candidate.length() - 1; i >= 0; i--) {
      char ch = candidate.charAt(i);
      containsText = Character.isWhitespace(ch) || Character.isLetterOrDigit(ch) || isPunctuation(ch);
      if (!containsText) {
        break;
      }
    }
    // if all characters are a blank, letter, digit or punctuation we have good text
    // if one or more characters is something else, we can assume to be binary data
    return !containsText;
  }

  /**
   * Only these categories count; modifier and other symbols, such as '^' or '`', make a line look
   * non-textual.
   */
  private static boolean isPunctuation(char ch) {
    switch (Character.getType(ch)) {
    case Character.ENCLOSING_MARK:
    case Character.OTHER_PUNCTUATION:
    case Character.MATH_SYMBOL:
    case Character.CURRENCY_SYMBOL:
    case Character.DASH_PUNCTUATION:
    case Character.START_PUNCTUATION:
    case Character.END_PUNCTUATION:
    case Character.CONNECTOR_PUNCTUATION:
      return true;
    default:
      return false;
    }
  }

  /**
   * Without quotes, only trims. With any quote, it drops every quote and every whitespace
   * character, so "\"12 345\"" becomes "12345". Blank input gives "".
   */
  private static String stripQuotes(String input) {
    if (StringUtils.isBlank(input)) {
      return "";
    }
    if (!input.contains("\"") && !input.contains("'")) {
      return input.trim();
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (!Character.isWhitespace(ch) && ch != '\'' && ch != '"') {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

}
