package com.pelnovia.apps.md.controller;

//
// we should make this a listener so when the prefs panel is changed this can be
// refreshed with the right initial panel settings
//
public class PanelSettings 
{
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  /**
   * Panel codes start at 1, and ACCOUNTS shares the value 1 with RIGHT, so codes and columns must
   * not be mixed.
   */
  public static final int ACCOUNTS = 1;
  public static final int REMINDERS = 2;
  public static final int CALENDAR = 3;
  public static final int EXCHRATES = 4;
  public static final int STOCKQUOTES = 5;

  /**
   * The panelCodes, prefNames, panelColumns and panelRows arrays are parallel; entry i describes
   * panel code i+1.
   */
  public static final int[] panelCodes = 
  {
    ACCOUNTS,
    REMINDERS,
    CALENDAR,
    EXCHRATES,
    STOCKQUOTES
  };

  public static final String[] prefNames = 
  {
    "pnls_acc",
    "pnls_rem",
    "pnls_cal",
    "pnls_exr",
    "pnls_stk"
  };

  public static final int[] panelColumns = 
  {
    LEFT,
    RIGHT,
    RIGHT,
    LEFT,
    RIGHT
  };

  public static final int[] panelRows = 
  {
    1,
    1,
    2,
    2,
    3
  };

  private String panelName;
  private String preferenceName;
  private int panelCode;
  private int panelColumn;
  private int panelRow;

  public PanelSettings(
      String panelName,
      String preferenceName,
      int panelCode,
      int panelColumn,
      int panelRow) 
  {
    this.panelName = panelName;
    this.preferenceName = preferenceName;
    this.panelCode = panelCode;
    this.panelColumn = panelColumn;
    this.panelRow = panelRow; 
  }
  
  public PanelSettings(PanelSettings ps)
  {
    if (ps == null)
    {
    	// create a top-left panel as the default
      setPanelName("");
      setPreferenceName("");
      // The code is set to LEFT, which is 0 and matches no panel code.
      setCode(LEFT);
      setColumn(LEFT);
      setRow(0);
      return;
    }
    
    setPanelName(ps.getPanelName());
    setPreferenceName(ps.getPreferenceName());
    setCode(ps.getCode());
    setColumn(ps.getColumn());
    setRow(ps.getRow());
  }

  //
  // can be used to test default settings for a panel code
  //
  public PanelSettings(
      String panelName,
      int panelCode) 
  {
    setPanelName(panelName);
    // The panel code is used as a 1-based index, so any code outside 1..5 throws
    // ArrayIndexOutOfBoundsException.
    setPreferenceName(prefNames[panelCode - 1]);
    setCode(panelCode);
    setColumn(panelColumns[panelCode - 1]);
    setRow(panelRows[panelCode - 1]); 
  }

  /**
   * Produces the "column,row" form that setColumnRow reads back, e.g. "1,2" for the calendar
   * panel.
   */
  public String makeSettings()
  {
    // get string used to look up display settings in preferences file
    return getColumn() + "," + getRow();
  }

  // methods to be used by extensions
  public int getCode() {return panelCode;}
  public int getColumn() {return panelColumn;}
  public int getRow() {return panelRow;}
  public String getPanelName() {return panelName;}

  public String toString() {
    return panelName;
  }

  public String getPreferenceName() {
    return preferenceName;
  }
  public void setCode(int code) {
    panelCode = code;
    // should also change the preferenceName and the initialized column/row values
  }
  public void setPanelName(String panelName) {
    this.panelName = panelName;
  }
  public void setPreferenceName(String preferenceName) {
    this.preferenceName = preferenceName;
  }
  public void setColumn(int column) {
    panelColumn = column;
    // should this throw an exception?
    // if it's not LEFT or RIGHT then it's equivalent to RIGHT
  }
  public void setRow(int row) {
    panelRow = row;
    // should this throw an exception?
    // if it's less than 0 then it's 0
  }
  
  /**
   * Expects a single-digit column, a comma, then a row, e.g. "0,3". Shorter or malformed strings
   * leave the settings unchanged. Any column digit other than '0' means RIGHT, and a non-numeric
   * row throws NumberFormatException.
   */
  public void setColumnRow(String colrow)
  {
    if (colrow.length() < 3)
      return;
    if (colrow.charAt(1) != ',')
      return;
    if (colrow.charAt(0) == '0')
      setColumn(PanelSettings.LEFT);
    else
      setColumn(PanelSettings.RIGHT);
    Integer r = new Integer(colrow.substring(2));
    setRow(r.intValue());
  }
  
  public String toFullString() {
    return getPanelName() + "(" + getPreferenceName() + "," + getCode() + "," + getColumn() + "," + getRow() + ")";
  }
}
