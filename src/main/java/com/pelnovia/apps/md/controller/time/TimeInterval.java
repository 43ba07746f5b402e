package com.pelnovia.apps.md.controller.time;

/**
 * Intervals of time for displaying on a report or graph.
 *
 */
public enum TimeInterval {

  /** Non time interval */
  NONE('n', "graph_groupby_none", "report_subtotalby_none", "none", -1),
  /** Day interval */
  DAY ('d', "graph_groupby_day", "report_subtotalby_day", "r_daily", 0),
  /** Week interval */
  WEEK ('w', "graph_groupby_week", "report_subtotalby_week", "bdgt_int_w",1),
  /** Month interval */
  MONTH ('m', "graph_groupby_month", "report_subtotalby_month", "bdgt_int_m",2),
  /** Calendar quarterly interval */
  QUARTER ('q', "graph_groupby_quarter", "report_subtotalby_quarter","bdgt_int_q",3),
  /** Calendar Year interval */
  YEAR ('y', "graph_groupby_year", "report_subtotalby_year","bdgt_int_y", 4),
  /** Fiscal year interval */
  FISCAL_YEAR ('f', "graph_groupby_fyear", "report_subtotalby_fyear","bdgt_int_fy", 5),
  /** Fiscal quarterly interval */
  FISCAL_QUARTER ('g', "graph_groupby_fquarter", "report_subtotalby_fquarter","bdgt_int_fq", 6);
  
  /**
   * MONTH is what fromChar falls back to, while fromValue falls back to NONE instead.
   */
  public static final TimeInterval DEFAULT = MONTH;  // default value to use

  private final char _identifier;  // identifier for use with the key
  /**
   * NONE is -1; the others are 0 to 6, matching the single digits accepted by fromChar.
   */
  private final int _value;         // value for datamodel
  private final String _groupKey;
  private final String _subtotalKey;
  private final String _divisorKey;

  /**
   * Constructor for an interval type
   * @param identifier character identifying interval type
   */
  TimeInterval(char identifier, String groupKey, String subtotalKey, String divisorKey, int value) {
    this._identifier = identifier;
    this._value = value;
    this._groupKey = groupKey;
    this._subtotalKey = subtotalKey;
    this._divisorKey = divisorKey;
  }

  /**
   * Return the interval identifier used with the key.
   * @return char identifier
   */
  public char getId() {
    return this._identifier;
  }

  /**
   * Return the interval value used with data model.
   * @return int value
   */
  public int getValue() {
    return this._value;
  }


  /**
   * The config key is the one-letter identifier, so identifiers must stay unique across constants.
   */
  public String getConfigKey() {
    return String.valueOf(_identifier);
  }

  /**
   * Get the resource key to use for interval option when grouping.
   * @return String resource key
   */
  public String getGroupResourceKey() {
    return this._groupKey;
  }

  /**
   * Get the resource key to use for interval option when adding a subtotal.
   * @return String resource key
   */
  public String getSubtotalResourceKey() {
    return this._subtotalKey;
  }

  public String getDivisorResourceKey() {
    return _divisorKey;
  }

  /**
   * Convert a value to a TimeInterval enumeration value.
   * @param identifier identification letter or value digit for the interval
   * @return TimeInterval
   */
  public static TimeInterval fromChar(char identifier) {
    int index;
    // Letters match case-insensitively, so 'M' and 'm' both give MONTH. Digits are matched against
    // the value, so '2' also gives MONTH.
    if(Character.isLetter(identifier)) {
      for(TimeInterval item: TimeInterval.values()) {
        if(item.getId() == identifier || Character.toUpperCase(item.getId()) == identifier) {
          return item;
        }
      }
    } else if(Character.isDigit(identifier)) {
      // A digit can never reach NONE, because its value -1 is not a single digit.
      index = Integer.parseInt(String.valueOf(identifier));
      for(TimeInterval item: TimeInterval.values()) {
        if(item.getValue() == index) {
          return item;
        }
      }
    }

    // Unmatched characters, such as punctuation or an unknown letter, fall back to DEFAULT.
    return DEFAULT;
  }

  /**
   * Convert an integer value to a TimeInterval enumeration value.
   *
   * @param value interval value
   * @return TimeInterval
   */
  public static TimeInterval fromValue(final int value) {
    for(TimeInterval item: TimeInterval.values()) {
      if(item.getValue() == value) {
        return item;
      }
    }
    // Unknown values map to NONE, unlike fromChar, which falls back to DEFAULT.
    return TimeInterval.NONE;
  }    
}
