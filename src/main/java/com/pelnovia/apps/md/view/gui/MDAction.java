package com.pelnovia.apps.md.view.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Swing action whose name, tooltip and icon can come from the GUI's string resources by key, and
 * whose actionPerformed forwards to a replaceable callback. The builder-style methods return this,
 * so settings can be chained.
 */
public class MDAction
        extends AbstractAction {

  public static final String ICON_DIR = "/com/pelnovia/apps/md/view/gui/icons/";

  protected PelnoviaGUI mdGUI;
  private String          labelKey = null;
  private String          cmd;
  private ActionListener  callback;
  private Object          targetObject;
  private boolean         usesKey;
  private String          iconName;
  private Color           iconColor;

  /**
   * Constructs a new Action whose resources are obtained by {@code mdGUI}
   * and where {@code labelKey} is used to both to locate a label and an
   * icon found in the {@link #ICON_DIR}. {@code labelKey} is also used as
   * the command for this action.
   *
   * @param mdGUI The GUI that holds the resources to lookup
   * @param labelKey The label key to lookup with {@code mdGUI}.
   */
  public MDAction(final PelnoviaGUI mdGUI, final String labelKey) {
    // The label key doubles as the action command, so matchesCommand can match events by that key.
    this(mdGUI, labelKey, labelKey, null);
  }

  public MDAction(final PelnoviaGUI mdGUI, final String labelKey, final ActionListener listener) {
    // NOTE: we use the labelKey as the command key here too!
    this(mdGUI, labelKey, labelKey, listener);
  }

  public MDAction(final PelnoviaGUI mdGUI, final String labelKey, final String command, final ActionListener listener) {
    // the label is looked up by key, or is the key itself when there is no GUI;
    // if the key is null, we use blank
    super(labelKey==null
            ? ""
            : mdGUI == null ? labelKey : mdGUI.getStr(labelKey));
    // usesKey is only true when a GUI exists, which is what lets preferencesUpdated call mdGUI
    // without a null check.
    this.usesKey = mdGUI != null;
    this.mdGUI = mdGUI;
    this.labelKey = labelKey; // Text... e.g., "Cancel"
    this.callback = listener;
    this.cmd = command; // more like the commandKey actually
    // The constructor and command(...) both set cmd together with this property, which is what
    // getCommand and matchesCommand compare against.
    super.putValue(ACTION_COMMAND_KEY, command);
    // Looked up from the classpath by the key, e.g. key "cancel" reads ICON_DIR + "cancel". If
    // there is no such resource, the icon is null.
    super.putValue(SMALL_ICON, getIcon(ICON_DIR + labelKey));
    // Runs last so the tooltip resource is applied. iconName is still null here, so the icon
    // loaded above is kept.
    preferencesUpdated();
  }

  /**
   * With no GUI and no callback, preferencesUpdated never reads resources and actionPerformed does
   * nothing until callback(...) is set.
   */
  public MDAction(){
    super();
  }

  public static MDAction make(String name){
    return new MDAction().name(name);
  }

  public static MDAction make(){
    return new MDAction();
  }

  public static MDAction make(Icon smallIcon){
    return new MDAction().smallIcon(smallIcon);
  }

  /**
   * Sets the name of this action.
   * @param name the method does not make use of resources for you.  You must specify the name yourself.
   * @return this action
   */
  public MDAction name(String name){
    super.putValue(NAME,            name);
    return this;
  }

  public MDAction smallIcon(Icon icon){
    super.putValue(SMALL_ICON,      icon);
    return this;
  }

  public MDAction largeIcon(Icon icon){
    // This string is the value of Action.LARGE_ICON_KEY.
    super.putValue("SwingLargeIconKey", icon);
    return this;
  }

  public MDAction tooltip(String tooltip) {
    super.putValue(SHORT_DESCRIPTION, tooltip);
    return this;
  }

  public MDAction longDescription(String description){
    super.putValue("LongDescription", description);
    return this;
  }

  public MDAction command(String command){
    this.cmd = command;
    super.putValue(ACTION_COMMAND_KEY, command);
    return this;
  }

  public MDAction callback(ActionListener callback){
    this.callback = callback;
    return this;
  }

  public MDAction shortcut(KeyStroke stroke){
    super.putValue(ACCELERATOR_KEY, stroke);
    return this;
  }

  public MDAction shortcut(boolean isControl, boolean isShift, boolean isAlt, int key){
    // Example: (true, true, false, VK_S) gives VK_S with ACCELERATOR_MASK | SHIFT_DOWN_MASK.
    super.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
            key,
            (isControl ? PelnoviaGUI.ACCELERATOR_MASK : 0)
                    | (isShift ? InputEvent.SHIFT_DOWN_MASK : 0)
                    | (isAlt ? InputEvent.ALT_DOWN_MASK : 0)
    ));
    return this;
  }

  /**
   * A key-enabled create() will label the button with whatever value is associated with <code>labelKey</code> .
   * It will also try to create an icon based on the filename <code>ICON_DIR + labelKey</code>.
   */
  public static MDAction makeKeyedAction(PelnoviaGUI mdGUI, String labelKey,
                                         String command, ActionListener listener) {
    return new MDAction(mdGUI,labelKey,command,listener);
  }

  // This create()-method uses the given label as the action name as is, without a resource lookup.
  public static MDAction makeNonKeyedAction(PelnoviaGUI mdGUI, String label,
                                            String command, ActionListener listener) {
    MDAction action = new MDAction(mdGUI,label, command, listener);
    // Replaces the looked-up name with the raw label and clears usesKey, so a later
    // preferencesUpdated will not overwrite it.
    action.setNonKeyLabel(label);
    return action;
  }

  /**
   * Creates an action with no label at all and adds the given icon to it.
   * Therefore, the action can only be visualized with the icon.
   */
  public static MDAction makeIconAction(PelnoviaGUI mdGUI, Icon icon,
                                        ActionListener listener) {
    MDAction action = new MDAction(mdGUI,null,listener);
    // Replaces whatever icon the constructor found; the null key already left the name empty.
    action.addIcon(icon);
    return action;
  }

  public void setNonKeyLabel(String nonKeyLabel) {
    labelKey = nonKeyLabel;
    usesKey = false;
    super.putValue(NAME, nonKeyLabel);
  }

  public PelnoviaGUI getPelnoviaGUI() {
    return mdGUI;
  }

  public void setLabelString(String newLabelStr) {
    // you can only set the labelString of an action that has no key
    usesKey = (mdGUI!=null && newLabelStr==null);
    if (!usesKey) {
      if(newLabelStr == null){
        newLabelStr = "?";
      }
      super.putValue(NAME, newLabelStr);
    }
  }

  public MDAction addIcon(final Icon icon) {
    super.putValue(SMALL_ICON, icon);
    return this;
  }

  public void setTargetObject(Object obj) {
    targetObject = obj;
  }

  public Object getTargetObject() {
    return targetObject;
  }

  public String getCommand() {
    return cmd;
  }

  public String getName() {
    final Object name = getValue(NAME);
    // Returns the string "null", never null, when no name has been set.
    return String.valueOf(name);
  }

  /**
   * Reloads the label and tooltip from the GUI resources when this action
   * uses a key, and reloads the icon from {@link MDImages} when one is set.
   */
  public void preferencesUpdated(){

    // Also reached from setLabelString, which only sets usesKey when mdGUI is non-null.
    if(usesKey && labelKey!=null) {
      super.putValue(NAME, mdGUI.getStr(labelKey));
      // maybe we have a tooltip?
      final String tooltipKey = labelKey + "_tooltip";
      if (mdGUI.getResources().containsKey(tooltipKey)) {
        super.putValue(SHORT_DESCRIPTION, mdGUI.getStr(tooltipKey));
      }
    }

    // An icon set through icon(...) is reloaded here on each preference update, so colour changes
    // reach it, and it overrides the ICON_DIR icon.
    if(iconName != null){
      if (iconColor!=null) {
        addIcon(MDImages.getSingletonImages().getIconWithColor(iconName, iconColor));
      } else {
        addIcon(MDImages.getSingletonImages().getIcon(iconName));
      }
    }
  }

  public void setLabelKey(final String newLabelKey) {
    final String old = labelKey;
    labelKey = newLabelKey;
    // Looked up in MDStrings, not mdGUI, falling back to the key itself. usesKey is left
    // unchanged.
    super.putValue(NAME, MDStrings.getSingleton().getString(labelKey, labelKey));
    // This event carries the old and new keys, not the displayed names.
    super.firePropertyChange(NAME, old, newLabelKey);
  }

  public void setMnemonicKey(final int key) {
    putValue(MNEMONIC_KEY, key);
  }

  /**
   * sets the shortcut for a cmd.
   * 
   * @param mdGUI The base GUI
   * @param keyCode one of <code>KeyEvent.VK_KEY</code>
   */
  public void setShortcut(PelnoviaGUI mdGUI, int keyCode) {
    // Always the accelerator mask, with no shift or alt.
    setShortcut(true, false, false, keyCode);
  }

  /**
   * sets the shortcut for a cmd.
   * 
   * @param mdGUI The base GUI
   * @param keyCode one of <code>KeyEvent.VK_KEY</code>
   */
  public void setShiftShortcut(PelnoviaGUI mdGUI, int keyCode) {
    setShortcut(true, true, false, keyCode);
  }

  /**
   * sets the shortcut for a cmd.
   * 
   * @param accelMask if control/cmd should be pressed
   * @param shiftMask if shift should be pressed
   * @param altMask if alt should be pressed (option on the Mac)
   * @param keyCode one of <code>KeyEvent.VK_KEY</code>
   */
  public void setShortcut(boolean accelMask, boolean shiftMask, boolean altMask,
                          int keyCode) {
    KeyStroke ks = KeyStroke.getKeyStroke(keyCode, (accelMask ? PelnoviaGUI.ACCELERATOR_MASK : 0) | (shiftMask
        ? InputEvent.SHIFT_DOWN_MASK
        : 0) | (altMask
        ? InputEvent.ALT_DOWN_MASK
        : 0));
    putValue(ACCELERATOR_KEY, ks);
  }

  public void setAccelerator(KeyStroke ks) {
    putValue(ACCELERATOR_KEY, ks);
  }

  public void setShortDescription(String shortDesc) {
    putValue(SHORT_DESCRIPTION, shortDesc);
  }

  public String getShortDescription() {
    final Object val = getValue(SHORT_DESCRIPTION);
    return val == null ? "" : String.valueOf(val);
  }

  public void setAccelerator(String stroke) {
    // KeyStroke.getKeyStroke returns null for a string it cannot parse, which clears the
    // accelerator.
    KeyStroke ks = KeyStroke.getKeyStroke(stroke);
    this.setAccelerator(ks);
  }

  public ImageIcon getIcon(final String name) {
    URL url = getClass().getResource(name);
    if (url != null) {
      return new ImageIcon(url);
    }
    return null;
  }

  @Override
  public void actionPerformed(final ActionEvent evt) {
    // With no callback, the event is ignored.
    if(callback!=null) {
      callback.actionPerformed(evt);
    }
  }

  /**
   * Matches in order: this action as the source, then the command, then the displayed name.
   */
  public boolean matchesCommand(final ActionEvent evt){
    if(evt.getSource() == this){
      return true;
    }

    String tmp = getCommand();
    if(tmp != null && tmp.equals(evt.getActionCommand())){
      return true;
    }

    tmp = getName();
    if (tmp != null && tmp.equals(evt.getActionCommand())) {
      return true;
    }

    return false;
  }

  public void setCallback(final ActionListener callback){
    this.callback = callback;
    // Unlike callback(...), this also disables the action when the callback is null.
    this.setEnabled(callback != null);
  }

  public static MDAction create(final PelnoviaGUI mdGUI, final String keyedLabel,
                                final ActionListener callback) {
    return MDAction.create(mdGUI, keyedLabel, keyedLabel, false, 0, callback);
  }

  public static MDAction create(final PelnoviaGUI mdGUI, final String keyedLabel,
                                final String          command,
                                final ActionListener callback) {
    return MDAction.create(mdGUI, keyedLabel, command, false, 0, callback);
  }

  public static MDAction create(final PelnoviaGUI mdGUI, final String keyedLabel,
                                final boolean isShiftKeyDown, final int shortcutKey,
                                final ActionListener callback) {
    return MDAction.create(mdGUI, keyedLabel, keyedLabel, isShiftKeyDown, shortcutKey, callback);
  }

  public static MDAction create(final PelnoviaGUI mdGUI, final String keyedLabel,
                                final String command,
                                final int shortcutKey,
                                final boolean setAsAccelerator,
                                final boolean isShiftKeyDown,
                                final boolean altKeyDown,
                                final ActionListener callback) {
    MDAction action = new MDAction(mdGUI, keyedLabel, command, callback);
    // A shortcutKey of 0 means no shortcut. setAsAccelerator only controls the ctrl/cmd mask.
    if (shortcutKey != 0) action.setShortcut(setAsAccelerator, isShiftKeyDown, altKeyDown, shortcutKey);
    return action;
  }

  public static MDAction create(final PelnoviaGUI mdGUI,
                                final String keyedLabel,
                                final String command,
                                final boolean isShiftKeyDown,
                                final int shortcutKey,
                                final ActionListener callback) {
    // The accelerator mask is applied whenever a key is given. Alt is never added here.
    return create(mdGUI, keyedLabel, command, shortcutKey, shortcutKey != 0, isShiftKeyDown, false, callback);
  }

  public MDAction icon(final String name){
    return icon(name, null);
  }

  public MDAction iconWithDefaultForeground(final String name){
    return icon(name, MDColors.getSingleton().defaultTextForeground);
  }

  public MDAction icon(final String name, final Color color){
    // store the values so the icon is reloaded whenever the preferences are updated
    this.iconName = name;
    this.iconColor = color;
    // Applies the icon immediately as well as on later preference updates.
    preferencesUpdated();
    return this;
  }

  public MDAction put(final String key, final Object value){
    this.putValue(key, value);
    return this;
  }

  public MDAction enabled(final boolean enabled) {
    this.setEnabled(enabled);
    return this;
  }

  /**
   * Sets an arbitrary target object for this object for use with your own callback.
   * @return this action
   */
  public MDAction target(final Object target){
    this.targetObject = target;
    return this;
  }

  public MDAction mnemonicKey(final int key){
    setMnemonicKey(key);
    return this;
  }

}
