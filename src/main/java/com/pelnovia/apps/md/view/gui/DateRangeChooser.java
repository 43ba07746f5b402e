package com.pelnovia.apps.md.view.gui;

import com.zaltaria.pelnovia.model.DateRange;
import com.zaltaria.tiksync.SyncRecord;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.controller.time.DateRangeOption;
import com.pelnovia.apps.md.view.resources.DisplayableChoice;
import com.pelnovia.apps.md.view.resources.MDResourceProvider;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.JDateField;
import com.pelnovia.util.BasePropertyChangeReporter;
import com.pelnovia.util.UiUtil;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** A simple controller for selecting an appropriate time range */
public class DateRangeChooser 
  extends BasePropertyChangeReporter 
  implements PropertyChangeListener 
{
  /// The string used to encode the start date of a date range for use as a parameter 
  private static final String PARAM_START_DATE = "start_date";
  /// The string used to encode the end date of a date range for use as a parameter 
  private static final String PARAM_END_DATE = "end_date";
  
  /** @deprecated */
  public static final String DR_YEAR_TO_DATE = "year_to_date";
  /** @deprecated */
  public static final String DR_QUARTER_TO_DATE = "quarter_to_date";
  /** @deprecated */
  public static final String DR_MONTH_TO_DATE = "month_to_date";

  /** @deprecated */
  public static final String DR_THIS_YEAR = "this_year";
  /** @deprecated */
  public static final String DR_THIS_QUARTER = "this_quarter";
  /** @deprecated */
  public static final String DR_THIS_MONTH = "this_month";
  
  /** @deprecated */
  public static final String DR_LAST_YEAR = "last_year";
  /** @deprecated */
  public static final String DR_LAST_QUARTER = "last_quarter";
  /** @deprecated */
  public static final String DR_LAST_MONTH = "last_month";

  /** @deprecated */
  public static final String DR_LAST_12_MONTHS = "last_12_months";

  /** @deprecated */
  public static final String DR_ALL_DATES = "all_dates";

  /** @deprecated */
  public static final String DR_CUSTOM_DATE = "custom_date";


  /// The event name for when the date range changes
  public static final String PROP_DATE_RANGE_CHANGED = "dateRangeChanged";
  
  /// The possible date range options
  private final DateRangeChoice[] dateRangeOptions;
  /// The custom dates option
  private DateRangeChoice _customOption = null;
  /// The "All Dates" option
  private DateRangeChoice _allDatesOption = null;
  /// The GUI we are linked to
  private final PelnoviaGUI mdGUI;
  
  /// The start date field
  private final JDateField startField;
  /// The end date field
  private final JDateField endField;
  /// The date range choice box
  private final JComboBox<DateRangeChoice> dateRangeChoice;
  /// The start label 
  private final JLabel startLabel;
  /// The end label
  private final JLabel endLabel;
  /// The choice label
  private final JLabel choiceLabel;

  /// The selected date range
  private DateRange _result;

  /// A flag indicating that changed dates should be ignored
  private boolean _ignoreDateChanges = false;

  /**
   * Creates a new DateRangeChooser
   */
  public DateRangeChooser(PelnoviaGUI mdGUIIn) {
    mdGUI = mdGUIIn;
    mdGUI.getPreferences();

    // get the date range options
    dateRangeOptions = createDateRangeOptions(mdGUIIn);

    // initialize the date fields
    startField = new JDateField(mdGUIIn);
    startField.addPropertyChangeListener(JDateField.PROP_DATE_CHANGED, this);
    endField = new JDateField(mdGUIIn);
    endField.addPropertyChangeListener(JDateField.PROP_DATE_CHANGED, this);
    MouseListener clickListener = new DateClickListener();
    startField.addMouseListener(clickListener);
    endField.addMouseListener(clickListener);
    startLabel = new JLabel(" ", JLabel.RIGHT);
    endLabel = new JLabel(" ", JLabel.RIGHT);
    choiceLabel = new JLabel(" ", JLabel.RIGHT);
    
    // Typing a letter in the box picks the option whose keystroke character matches it, ignoring
    // case. Only when none matches does the combo box's own key handling run.
    dateRangeChoice = new JComboBox<DateRangeChoice>();
    
    dateRangeChoice.setKeySelectionManager(new JComboBox.KeySelectionManager(){
      private JComboBox.KeySelectionManager defaultManager = dateRangeChoice.getKeySelectionManager();
      public int selectionForKey(char key, ComboBoxModel<?> aModel) {
        key = Character.toUpperCase(key);
        // check key against each of the date options
        for(int i=0; i<dateRangeOptions.length; i++) {
          DateRangeChoice choice = dateRangeOptions[i];
          if(choice != null) {
            KeyStroke ks = choice.getKeyStroke();
            if(ks != null) {
              if(ks.getKeyChar() == key) {
                // The returned index is into dateRangeOptions, which is used unchanged as the
                // combo model, so the two index spaces agree.
                return i;
              }
            }
          }
        }
        if(defaultManager!=null) {
          return defaultManager.selectionForKey(key, aModel);
        }
        return -1;
      }
    });
    dateRangeChoice.setRenderer(new DateRangeListRenderer());
    // The model is filled in preferencesUpdated, so it must run before dateRangeSelected reads the
    // selection. The item listener is added after both so that filling the model and choosing the
    // first range do not fire it.
    preferencesUpdated(); // set up date ranges

    // setup the initial date range
    dateRangeSelected();
    // now make sure we listen to anything happening to the date range box
    dateRangeChoice.addItemListener(e->{
      if(e.getStateChange() == ItemEvent.SELECTED) {
        dateRangeSelected();
      }
    });
    
    setupHotKeyMap();
  }

  private DateRangeChoice[] createDateRangeOptions(PelnoviaGUI mdGUIIn) {
    // One choice per DateRangeOption, found by ordinal through fromInt, then sorted by each
    // option's sort key. Every index into the combo box after this refers to the sorted order, not
    // the enum order.
    DateRangeChoice[] result = new DateRangeChoice[DateRangeOption.values().length];
    for(int i=0; i<DateRangeOption.values().length; i++) {
      DateRangeOption option = DateRangeOption.fromInt(i);
      result[i] = new DateRangeChoice(mdGUIIn, option, option.getKeyStroke());
      if(DateRangeOption.DR_CUSTOM_DATE.equals(option)) {
        _customOption = result[i];
      } else if(DateRangeOption.DR_ALL_DATES.equals(option)) {
        _allDatesOption = result[i];
      }
    }
    Arrays.sort(result, new DateRangeSortComparator());
    return result;
  }

  /** Initializes the map of key combinations to date ranges */
  private void setupHotKeyMap() {
    for (DateRangeChoice choice : dateRangeOptions) {
      // WHEN_IN_FOCUSED_WINDOW lets each option's keystroke select it while any component in the
      // same window has focus, not only the combo box.
      dateRangeChoice.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
              .put(choice.getKeyStroke(), choice.getActionMapKey());
      dateRangeChoice.getActionMap()
              .put(choice.getActionMapKey(), new DateRangeChoiceAction(choice));
    }
  }
  
  /** @return the start date label */
  public JComponent getStartLabel() {
    return startLabel;
  }
  
  /** @return the start date field */
  public JComponent getStartField() {
    return startField;
  }

  /** @return the end date label */
  public JComponent getEndLabel() {
    return endLabel;
  }

  /** @return the end date field */
  public JComponent getEndField() {
    return endField;
  }

  /** @return the date range choice label */
  public JComponent getChoiceLabel() {
    return choiceLabel;
  }
  
  /** @return the date range choice box */
  public JComponent getChoice() {
    return dateRangeChoice;
  }

  public boolean getAllDatesSelected() {
    // This assumes something is selected; it cannot be null once the model has been filled.
    return dateRangeChoice.getSelectedItem().equals(_allDatesOption);
  }

  public void selectAllDates() {
    dateRangeChoice.setSelectedItem(_allDatesOption);
    dateRangeSelected();
  }

  /**
   * Not intended to be public API.  Triggers a refresh of the UI to show proper preferences when they
   * are re-loaded.
   */
  void preferencesUpdated() {
    // set these date formats
    UserPreferences preferences = mdGUI.getPreferences();
    startField.setDateFormat(preferences.getShortDateFormatter());
    endField.setDateFormat(preferences.getShortDateFormatter());      
    startLabel.setText(UiUtil.getLabelText(mdGUI, "report_begindate"));
    endLabel.setText(UiUtil.getLabelText(mdGUI, "report_enddate"));
    choiceLabel.setText(UiUtil.getLabelText(mdGUI, "srch_by_date"));
    
    // that's it for the start and end fields, now on to the date range option
    int dateRangeSel = dateRangeChoice.getSelectedIndex();
    
    // clear out the current list of choices
    dateRangeChoice.setModel(new DefaultComboBoxModel<>(dateRangeOptions));
    
    // set the prototype value of the combo box so it doesn't need to re-layout for every item
    String prototypeText = "";
    DateRangeChoice protoChoice = null;
    for (DateRangeChoice choice : dateRangeOptions) {
      String text = choice.getValue().toString();
      if (text.length() > prototypeText.length()) {
        prototypeText = text;
        protoChoice = choice;
      }
    }
    if (protoChoice == null) {
      protoChoice = dateRangeOptions[0];
    }
    dateRangeChoice.setPrototypeDisplayValue(
            new DateRangeChoice(mdGUI, protoChoice.getValue(), protoChoice.getKeyStroke(), " Ctrl-m "));
    
    // make sure we take up the maximum number of rows
    dateRangeChoice.setMaximumRowCount(dateRangeOptions.length);
    
    // reset the selection
    if (dateRangeSel >= 0)
      dateRangeChoice.setSelectedIndex(dateRangeSel);
  }

  /** 
   * @return a flexible component for choosing dates 
   */
  public JPanel getPanel() {
    // make the panel
    JPanel p = new JPanel(new GridBagLayout());
    int y = 0;
    p.add(getChoiceLabel(), GridC.getc(0, y).label());
    p.add(getChoice(), GridC.getc(1, y++).field());
    p.add(getStartLabel(), GridC.getc(0, y).label());
    p.add(getStartField(), GridC.getc(1, y++).field());
    p.add(getEndLabel(), GridC.getc(0, y).label());
    p.add(getEndField(), GridC.getc(1, y).field());
    return p;
  }
  
  /**
   * @param dateOption set the selected date range option
   */
  public void setOption(String dateOption) {
    for (int i = 0; i < dateRangeOptions.length; i++) {
      DateRangeChoice choice = dateRangeOptions[i];
      // Options are matched by resource key. An unknown key leaves the current selection as it is,
      // and the range is recomputed either way.
      if (choice.getValue().getResourceKey().equals(dateOption)) {
        dateRangeChoice.setSelectedIndex(i);
        break;
      }
    }
    dateRangeSelected();
  }
  
  /** @return the resource key of the date option at the given position */
  public String getOption(int position) {
    return dateRangeOptions[position].getValue().getResourceKey();
  }

  /** @return the index of the currently selected item */
  int getSelectedIndex() {
    // With nothing selected, index 0 is used, so callers always get a valid index into
    // dateRangeOptions.
    int sel = dateRangeChoice.getSelectedIndex();
    if(sel<0)
      sel = 0;
    return sel;
  }

  /**
   * @param newval set the start date
   */
  public void setStartDate(int newval) {
    // Setting one date forces the custom option first, so the range recomputed afterwards is read
    // from the fields rather than from a preset.
    dateRangeChoice.setSelectedItem(_customOption);
    startField.setDateInt(newval);
    dateRangeSelected();
  }

  /**
   * @param newval set the end date
   */
  public void setEndDate(int newval) {
    dateRangeChoice.setSelectedItem(_customOption);
    endField.setDateInt(newval);
    dateRangeSelected();
  }

  /**
   * @return the selected range of dates
   */
  public DateRange getDateRange() {
    if(_result == null)
      dateRangeSelected();
    return _result;
  }

  /** Load the date range settings from the supplied parameter map, using
   * year to date as the default option.
   *
   * @param settings The parameter map for deserialization
   *
   * @return {@code true} if settings were found in the parameter map (meaning the date range
   * was set from the parameter map; returns {@code false} if no known parameters were found
   * (meaning the date range defaulted to the default option)
   */
  public boolean loadFromParameters(SyncRecord settings) {
    return loadFromParameters(settings, DateRangeOption.DR_YEAR_TO_DATE);
  }
  
  /** Load the date range settings from the supplied parameter map, using
   * the passed default option if no default internally-stored option is
   * available.
   *
   * @param settings The parameter map for deserialization
   * @param defaultOption The fallback option if this range does not have one
   *
   * @return {@code true} if settings were found in the parameter map (meaning the date range
   * was set from the parameter map); returns {@code false} if no known parameters were found
   * (meaning the date range defaulted to the default option)
   */
  public boolean loadFromParameters(SyncRecord settings, DateRangeOption defaultOption) {
    String defaultKey = defaultOption.getResourceKey();
    // The range is read before any setting is applied so that a stored date that is missing or
    // cannot be read falls back to the range that was in effect before loading.
    DateRange dr = this.getDateRange();
    
    //---Look to see which of the known parameters we found--- 
    boolean foundSetting = false;
    // Stored start and end dates are applied after the option, and each one switches the selection
    // to custom. So any stored date wins over a stored preset.
    if (settings.containsKey("daterange_option")) {
      this.setOption(settings.getString("daterange_option", defaultKey));
      foundSetting = true;
    } else {
      this.setOption(defaultKey);
    }
    if (settings.containsKey(PARAM_START_DATE)) {
      this.setStartDate(
              MDURLUtil.getDate(settings, PARAM_START_DATE, dr.getStartDateInt())); 
      foundSetting = true;
    }
    if (settings.containsKey(PARAM_END_DATE)) {
      this.setEndDate(
              MDURLUtil.getDate(settings, PARAM_END_DATE, dr.getEndDateInt())); 
      foundSetting = true;
    }
    return foundSetting;
  }

  /** Store the date range settings into the specified map.
   * This is the reverse operation of {@link #loadFromParameters}
   *
   * @param settings a SyncRecord to receive our persistent state
   */
  public void storeToParameters(SyncRecord settings) {
    DateRange dateRange = this.getDateRange();
    String optionConfig = this.getOption(this.getSelectedIndex());
    settings.put("daterange_option", optionConfig);
    // Dates are written only for the custom option; a preset is saved by key alone and is worked
    // out again when it is loaded.
    if (DateRangeOption.DR_CUSTOM_DATE.getResourceKey().equals(optionConfig)) {
      MDURLUtil.putDate(settings, PARAM_START_DATE, dateRange.getStartDateInt());
      MDURLUtil.putDate(settings, PARAM_END_DATE, dateRange.getEndDateInt());
    }
  }

  /** Called when the user changes the selection in the date range dropdown */
  private void dateRangeSelected() {
    DateRange dateRange = getDateRangeFromSelectedOption();

    // The flag stops the start/end fields' "dateChanged" events from reaching propertyChange while
    // they are filled from a preset; without it a preset's own dates could be treated as a user
    // edit and flip the selection to the custom option.
    _ignoreDateChanges = true;
    startField.setDateInt(dateRange.getStartDateInt());
    endField.setDateInt(dateRange.getEndDateInt());
    _ignoreDateChanges = false;
    
    setDateRange(dateRange);

    updateEnabledStatus();
  }

  private void setDateRange(DateRange dateRange) {
    // An event fires only when the range really changes; the first call fires with a null old
    // value.
    if(!dateRange.equals(_result)) {
      DateRange old = _result;
      _result = dateRange;
      _eventNotify.firePropertyChange(PROP_DATE_RANGE_CHANGED, old, dateRange);
    }
  }

  /** Should we be enabled ? */
  private boolean isEnabled = true;

  /**
   * note whether this should be enabled or not
   * @param enabled whether enabled
   */
  public void setEnabled(boolean enabled) {
    isEnabled = enabled;
    updateEnabledStatus();
  }

  private void updateEnabledStatus() {
    dateRangeChoice.setEnabled(isEnabled);
    startLabel.setEnabled(isEnabled);
    // The date fields are made read-only rather than disabled, while the labels and the choice box
    // are disabled.
    startField.setEditable(isEnabled);
    endLabel.setEnabled(isEnabled);
    endField.setEditable(isEnabled);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if(JDateField.PROP_DATE_CHANGED.equals(evt.getPropertyName()) && !_ignoreDateChanges) {
      DateRangeChoice choice = (DateRangeChoice) dateRangeChoice.getSelectedItem();
      DateRangeOption option = choice == null? null : choice.getValue();
      // A user edit to the dates of a non-custom option switches the box to the custom option, but
      // only when the fields no longer match that option's computed range. Re-entering the same
      // dates leaves the preset selected.
      if(!DateRangeOption.DR_CUSTOM_DATE.equals(option) && datesVaryFromSelectedOption()) {
        option = DateRangeOption.DR_CUSTOM_DATE;
        dateRangeChoice.setSelectedItem(_customOption);
      }
      // Only the custom option takes its range from the fields; a preset's range is set by
      // dateRangeSelected, so an edit that still matches the preset changes nothing.
      if(DateRangeOption.DR_CUSTOM_DATE.equals(option)) {
        setDateRange(new DateRange(startField.getDateInt(), endField.getDateInt()));
      }
    }
  }

  private boolean datesVaryFromSelectedOption() {
    int startDate = startField.getDateInt();
    int endDate = endField.getDateInt();
    DateRange range = getDateRangeFromSelectedOption();
    return startDate != range.getStartDateInt() || endDate != range.getEndDateInt();
  }

  private DateRange getDateRangeFromSelectedOption() {
    DateRangeOption sel = dateRangeOptions[getSelectedIndex()].getValue();
    if(DateRangeOption.DR_CUSTOM_DATE.equals(sel)) {
      // For the custom option the range comes from whatever the two fields currently parse to.
      return new DateRange(startField.parseDate(), endField.parseDate());
    } else {
      return sel.getDateRange();
    }
  }

  private class DateClickListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent event) {
      // A left double-click on either date field switches the selection to the custom option.
      if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() > 1) {
        dateRangeChoice.setSelectedItem(_customOption);
      }
    }
  }
  
  /** Custom renderer that handles the accelerator display */
  private class DateRangeListRenderer extends DefaultListCellRenderer {

    /**
     * One menu item is reused for every cell, so each call has to reset all of the state it uses:
     * text, accelerator, colors, selection and enabled.
     */
    private final JMenuItem _renderer = new JMenuItem();

    DateRangeListRenderer() {
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) 
    {
        JLabel result = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      DateRangeChoice choice = (DateRangeChoice)value;
      _renderer.setText(result.getText());
      _renderer.setOpaque(isSelected);
      boolean showAccelerator = false;
      try {
        // The accelerator is shown only for rows in the open popup. Index -1 is the closed box's
        // own display, where no shortcut is drawn.
        showAccelerator = dateRangeChoice.isPopupVisible()
                && (index>=0)
                && choice!=null;
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }
      if(showAccelerator) {
        _renderer.setAccelerator(choice.getKeyStroke());
      } else {
        _renderer.setAccelerator(null);
      }
      _renderer.setSelected(isSelected);
      _renderer.setForeground(result.getForeground());
      _renderer.setBackground(result.getBackground());
      _renderer.setEnabled(result.isEnabled());
      return _renderer;
    }
  }
  
  /** The possible time ranges we can view data in */
  private class DateRangeChoice extends DisplayableChoice<DateRangeOption> {
    /// The keystroke
    private final KeyStroke _keyStroke;

    private final String _suffix;

    public DateRangeChoice(MDResourceProvider resources, DateRangeOption option, KeyStroke keyStroke) {
      this(resources, option, keyStroke, null);
    }

    public DateRangeChoice(MDResourceProvider resources, DateRangeOption option, KeyStroke keyStroke, String suffix) {
      super(resources, option);
      _keyStroke = keyStroke;
      _suffix = suffix;
    }

    @Override
    public String toString() {
      if (_suffix == null) {
        return super.toString();
      }
      return super.toString() + _suffix;
    }

    /** @return the keystroke associated with this date range option */
    KeyStroke getKeyStroke() {
      return _keyStroke;
    }
    
    String getActionMapKey() {
      return "DateRangeChooser." + getValue().getResourceKey();
    }
  }  
  
  //
  //
  // inner classes
  //
  //
  
  private class DateRangeChoiceAction extends AbstractAction {
    private final DateRangeChoice _choice;
    
    public DateRangeChoiceAction(DateRangeChoice choice) {
      _choice = choice;
    }
    
    public void actionPerformed(ActionEvent event) {
      dateRangeChoice.setSelectedItem(_choice);
    }
  }

  /**
   * Get sort ordering for display elements in the combo box
   */
  private class DateRangeSortComparator implements Comparator<DateRangeChoice>{
    public int compare(DateRangeChoice o1, DateRangeChoice o2) {
      // Subtracting the sort keys assumes they are small enough that the difference does not
      // overflow an int.
      return o1.getValue().getSortKey() - o2.getValue().getSortKey();
    }
  }
}
