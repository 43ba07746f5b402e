/*
 * Holds the application's color palette as public mutable fields, shared through one lazily
 * created instance from getSingleton. Every instance is filled with defaults by loadDefaultColors
 * in the constructor, while the dark-theme flag, the gradients, a few derived colors and the graph
 * palette in ColorEnumerator are set only by colorsWereUpdated. After changing base colors,
 * callers must run colorsWereUpdated, or the derived values keep their old state; the gradients
 * stay null until its first call. getDefaultColorMap exposes the defaults by field name through
 * reflection.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.awt.graph.ColorEnumerator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * PelnoVia GUI color utilities.
 */
public class MDColors {

  /**
   * Private, so instances come only from getSingleton, getDefaultColorMap and getPrintableColors.
   * Each starts from the defaults, with isDarkTheme false and both gradients null.
   */
  private MDColors() {
    loadDefaultColors();
  }

  // // // // // // // // // // // // // // // // // // // // // // // // // //

  public Color defaultBackground;
  /**
   * Also used by MDAction.iconWithDefaultForeground to tint icons, so changing it affects icons
   * loaded after the next preferencesUpdated on each action.
   */
  public Color defaultTextForeground;
  public Color secondaryTextFG;
  public Color tertiaryTextFG;
  
  public Color registerBG1;
  public Color registerBG2;
  public Color registerSelectedBG;
  public Color registerUnfocusedSelectedBG;
  public Color registerSelectedFG;
  public Color registerUnconfirmedIconFG;
  public Color registerTextFG;
  public Color listBackground;
  public Color listSelectionBG;
  public Color registerGrid;
  public Color futureTxnBG;
  public Color futureTxn2BG;
  public Color futureTxnIndicator;

  public Color headerBG;
  public Color reminderHomeInnerLine;

  public Color hudBG;
  public Color hudBorderColor;
  public Color hudFG;

  public Color filterBarBG;
  public Color filterBarBtnBG;
  public Color filterBarSelBG;
  public Color filterBarFG;
  public Color filterBarSelFG;
  public Color filterBarBorderPaint;

  public Color headerBG1;
  public Color headerBG2;
  public Color graphBG1;
  public Color graphBG2;
  public Color scrollThumb;
  public Color headerFG;
  public Color headerBorder;
  
  public Color homepageSectionBG;
  public Color mainDivider;
  
  public Color positiveBalFG;
  public Color negativeBalFG;
  public Color sidebarNegativeBalanceFG;
  public Color sidebarPositiveBalanceFG;

  public Color incomeIconTint;
  public Color expenseIconTint;

  // Home Page
  public Color homePageBG;
  public Color homePageFG;
  public Color dashboardFG;
  public Color homePageAltBG;

  public Color calEventBG;
  public Color calPastEventBG;

  public Color hudBG1;
  public Color hudBG2;

  public Color selectedRowGradient1;
  public Color selectedRowGradient2;
  public Color selectedRowUFGradient1;
  public Color selectedRowUFGradient2;

  public Color tableHeaderBG;

  public Color popoverBG;
  public Color popoverTriangleBG;
  public Color popoverBorder;


  public Color mainPanelBorderColor;
  public Color budgetHealthyColor;
  public Color budgetAcceptableColor;
  public Color budgetAlertColor;

  public Color budgetGraphWarning;

  public Color errorMessageForeground;

  public Color errorPanelBG;
  public Color errorPanelFG;

  /**
   * Static, so getDefaultColorMap also lists it under the key "TRANSPARENT", with alpha 0.
   */
  public static final Color TRANSPARENT = new Color(0f, 0f, 0f, 0f);

  // Report
  public Color reportBlueFG;
  public Color reportRedFG;

  public Color sidebarBackground;
  public Color sidebarSelectedFG;
  public Color sidebarSecondaryTextFG;
  public Color sidebarSelectedBG;
  public Color sidebarUFSelectedBG;
  public Color sidebarHeader;

  public Color homeIconTint;
  public Color graphIconTint;
  public Color accountIconTint;
  public Color remindersIconTint;
  public Color reportIconTint;
  public Color budgetIconTint;

  public Color graphData1;
  public Color graphData2;
  public Color graphData3;
  public Color graphData4;
  public Color graphData5;
  public Color graphData6;
  public Color graphData7;
  public Color graphData8;
  public Color graphData9;
  public Color graphData10;
  public Color graphData11;
  public Color graphData12;
  public Color graphData13;
  public Color graphData14;
  public Color graphData15;
  public Color graphData16;
  public Color graphData17;
  public Color graphData18;
  public Color graphData19;
  public Color graphData20;
  public Color graphData21;
  public Color graphData22;
  public Color graphData23;

  public GradientPaint headerBGGradient;
  public GradientPaint graphBGGradient;

  /**
   * Static and shared by all instances, so colorsWereUpdated on any instance replaces it for
   * everyone. Its initial value matches the one colorsWereUpdated picks for a dark theme.
   */
  public static Color dimmedRegisterOverlay = new Color(0f, 0f, 0f, 0.2f);

  private static MDColors singleton = null;
  /**
   * Guards creation in getSingleton, so concurrent first calls build only one instance.
   */
  private static Object singletonLock = new Object();

  public static Map<String, Color> getDefaultColorMap() {
    // A fresh instance is used, so the map reports defaults even after the singleton's fields were
    // changed.
    MDColors tmpColors = new MDColors();
    HashMap<String, Color> colorMap = new HashMap<>();
    
    // getFields returns public fields only, including static ones; field.get ignores the instance
    // for those, so TRANSPARENT and dimmedRegisterOverlay appear too. GradientPaint fields fail
    // the Color check and are left out, and a field still null maps to a null value.
    for (Field field : tmpColors.getClass().getFields()) {
      if (Color.class.isAssignableFrom(field.getType())) {
        try {
          colorMap.put(field.getName(), (Color) field.get(tmpColors));
        } catch (IllegalAccessException e) {
          // Not expected for public fields; on failure the field is skipped and the rest of the
          // map is still built.
          e.printStackTrace();
        }
      }
    }
    
    return colorMap;
  }

  /**
   * The first check skips the lock once the instance exists; the second, inside the lock, stops a
   * thread that waited from creating a second instance.
   */
  public static MDColors getSingleton() {
    if (singleton != null)
      return singleton;
    synchronized (singletonLock) {
      if (singleton != null)
        return singleton;
      singleton = new MDColors();
      return singleton;
    }
  }

  /**
   * Assigns only base colors. Calling it again resets them but leaves the derived values alone, so
   * follow it with colorsWereUpdated.
   */
  public void loadDefaultColors() {
    defaultBackground = new Color(0xFFFFFF);                         // White
    defaultTextForeground = new Color(0x4A4A4A);                     // Gray
    secondaryTextFG = new Color(0x888B90);
    tertiaryTextFG = new Color(0xC7C7CC);

    registerBG1 = new Color(0xFFFFFF);
    registerBG2 = new Color(0xF1FAFE);                    // Light Blue
    registerSelectedBG = new Color(0x54A2F9);                        // Blue
    registerUnfocusedSelectedBG = new Color(0xA0A0A0);               // Gray
    registerSelectedFG = new Color(0xFFFFFF);                        // White
    registerUnconfirmedIconFG = new Color(0x54A2F9);
    registerTextFG = new Color(0x4A4A4A);                            // Gray
    listBackground = new Color(0xF4F4F5);
    listSelectionBG = new Color(0x54A2F9);
    registerGrid = new Color(0xE5E5E5);
    futureTxnBG = new Color(0xFFFFEE);
    futureTxn2BG = new Color(0xFFFFF4);
    futureTxnIndicator = new Color(0xFFBB00);

    headerBG = new Color(0xFFFFFF);

    // Reminder stuff
    reminderHomeInnerLine = new Color(0xD1EBFA);

    // HUD stuff
    hudBG = new Color(0x3D3D3D);
    hudBorderColor = new Color(0xECECEC);
    hudFG = new Color(0xFFFFFF);

    // Filter Bar stuff
    filterBarBG = new Color(0xEEEEEE);
    filterBarBtnBG = new Color(0xEFE4CC);
    filterBarFG = new Color(0x4F4F4F);
    filterBarBorderPaint = new Color(0xE4D7BA);
    filterBarSelBG = new Color(0xEFB680);
    // Copies the reference at this moment; assigning filterBarFG later does not change
    // filterBarSelFG.
    filterBarSelFG = filterBarFG;

    headerBG1 = new Color(0xFFFFFF);
    headerBG2 = new Color(0xF0F0F0);
    graphBG1 = new Color(0xFFFFFF);
    graphBG2 = new Color(0xEBEBED);
    scrollThumb = new Color(0xC7C7CC);
    headerFG = new Color(0x494949);

    headerBorder = new Color(0xDCDDDD);

    homepageSectionBG = new Color(0xF9F9F9);

    homePageAltBG = new Color(0xFEFEFE);


    mainDivider = new Color(0xEFEFF3);

    positiveBalFG = new Color(0x000AD3);
    negativeBalFG = new Color(0xB30000);

    incomeIconTint = new Color(0x6DC772);
    expenseIconTint = new Color(0xDE5252);

    homePageBG = new Color(0xFFFFFF);
    homePageFG = new Color(0x4A4A4A);     // Normal Forground Color
    dashboardFG = new Color(0x4A4A4A);

    calEventBG = new Color(0xFFFF99);
    calPastEventBG = new Color(0xCCFFFF);

    // HUD
    hudBG1 = new Color(0x565656);
    hudBG2 = new Color(0x4E4E4E);

    selectedRowGradient1 = new Color(0x4192D0);
    selectedRowGradient2 = new Color(0x1550A9);
    selectedRowUFGradient1 = new Color(0xDBDBDB);
    selectedRowUFGradient2 = new Color(0xA9A9A9);

    tableHeaderBG = new Color(0xFFFFFF);

    popoverBG = new Color(0xF9F9F9);
    popoverTriangleBG = new Color(0xF9F9F9);
    popoverBorder = new Color(0x979797);

    mainPanelBorderColor = new Color(0xDEDEDE);

    budgetHealthyColor = new Color(0x00B200);
    budgetAcceptableColor = new Color(0xB2B200);
    budgetAlertColor = new Color(0xB20000);
    budgetGraphWarning = new Color(0xF1A948);

    errorMessageForeground = new Color(0xBB0000);

    // Report
    reportBlueFG = new Color(0x0050A4);
    reportRedFG = new Color(0xE23E30);

    // Sidebar background
    sidebarBackground = new Color(0xFFFFFF);
    sidebarSecondaryTextFG = new Color(0x989898);
    sidebarSelectedBG = new Color(0xF6A523);
    sidebarUFSelectedBG = new Color(0x808080);
    sidebarHeader = new Color(0x494949);
 
    // These aliases rely on sidebarSecondaryTextFG and registerSelectedFG having been assigned
    // above, and later reassigning those sources does not update them.
    sidebarPositiveBalanceFG = sidebarSecondaryTextFG;
    sidebarNegativeBalanceFG = sidebarSecondaryTextFG;
    sidebarSelectedFG = registerSelectedFG;

    // Sidebar Icon tints
    homeIconTint = new Color(0xBD67EF);
    graphIconTint = new Color(0x0B8C13);
    accountIconTint = new Color(0xF9671E);
    remindersIconTint = new Color(0x0076FF);
    reportIconTint = new Color(0xF4A536);
    budgetIconTint = new Color(0xF9671E);

    // Graph Colors
    graphData1 = new Color(0x268BD2);
    graphData2 = new Color(0xDC322F);
    graphData3 = new Color(0x6C71C4);
    graphData4 = new Color(0xB58900);
    graphData5 = new Color(0x859900);
    graphData6 = new Color(0xCB4B16);
    graphData7 = new Color(0x252525);
    graphData8 = new Color(0xFFCC66);
    graphData9 = new Color(0x009999);
    graphData10 = new Color(0x000099);
    graphData11 = new Color(0x660066);
    graphData12 = new Color(0x990000);
    graphData13 = new Color(0x666600);
    graphData14 = new Color(0x006600);
    graphData15 = new Color(0x006666);
    graphData16 = new Color(0x66CCFF);
    graphData17 = new Color(0x9999FF);
    graphData18 = new Color(0x0000CC);
    graphData19 = new Color(0xCC66FF);
    graphData20 = new Color(0xFF6666);
    graphData21 = new Color(0xFF9966);
    graphData22 = new Color(0xFFFF99);
    graphData23 = new Color(0x99FF99);
  }

  /**
   * Sets only the background; foreground and child components are left alone.
   */
  public void decorateFrame(final JFrame frame){
    frame.setBackground(defaultBackground);
  }

  public void decorateTopLevelPanel(final JPanel panel){
    panel.setBackground(defaultBackground);
  }

  /**
   * Stays false until colorsWereUpdated runs, whatever the colors are.
   */
  private boolean isDarkTheme = false;

  public boolean isDarkTheme(){
    return isDarkTheme;
  }

  /**
   * Recomputes the dark theme flag and the derived colors, gradients and
   * graph color list after the base colors have changed.
   */
  public void colorsWereUpdated(){
    // Brightness is judged from registerBG1 alone, as the mean of its red, green and blue parts in
    // 0..1. For example, 0xFFFFFF gives 1.0 and a light theme, while 0x3D3D3D gives about 0.24 and
    // a dark theme.
    float[] rgbValues = registerBG1.getRGBColorComponents(null);
    float total = 0;
    for (float v : rgbValues) {
      total += v;
    }
    final float averageRef = total/rgbValues.length;
    // A mean of exactly 0.5 counts as light.
    isDarkTheme = averageRef < 0.5;

    // Dark themes get a 20% black overlay, light themes a 30% white one.
    dimmedRegisterOverlay = isDarkTheme
            ? new Color(0f, 0f, 0f, 0.2f)
            : new Color(1f, 1f, 1f, 0.3f);

    // These overwrite the values loadDefaultColors gave homePageBG, homePageFG and listBackground,
    // so those three follow the base colors only after this call.
    homePageBG = defaultBackground;
    homePageFG = defaultTextForeground;
    listBackground = sidebarBackground;

    // Vertical gradients: the header fades from headerBG1 at y=0 to headerBG2 at y=65, and the
    // graph runs the other way, from graphBG2 at the top to graphBG1 at y=90.
    headerBGGradient = new GradientPaint(0, 0, headerBG1, 0, 65, headerBG2);
    graphBGGradient = new GradientPaint(0, 0, graphBG2, 0, 90, graphBG1);


    // Replaces the static palette with a new array of the 23 graph colors in numeric order, so
    // graphs drawn earlier keep the old array while later lookups use this one.
    ColorEnumerator.colors = new Color[] {
            graphData1, graphData2, graphData3,
            graphData4, graphData5, graphData6,
            graphData7, graphData8, graphData9,
            graphData10, graphData11, graphData12,
            graphData13, graphData14, graphData15,
            graphData16, graphData17, graphData18,
            graphData19, graphData20, graphData21,
            graphData22, graphData23
    };

  }

  /**
   * Returns a fresh default instance instead of the singleton, so user color changes are ignored.
   * Its gradients are null, since colorsWereUpdated has not run on it.
   */
  public static MDColors getPrintableColors(){
    // just return the default colors!
    return new MDColors();
  }

  /**
   * Prints the int literal in decimal to standard error and touches no palette state.
   */
  public static final void main(String[] argv) {
    System.err.println(0xFCB040);
  }
}
