package com.pelnovia.apps.md.view.gui.homepage;

import com.zaltaria.pelnovia.model.AccountBook;
import com.pelnovia.apps.md.controller.FeatureModule;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.view.gui.MDColors;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;

import javax.swing.JTextArea;

/**
 * The version of the program and the extensions that are loaded. Checking for a newer version
 * needs the vendor's update server, a host this program can't reach: the view says so instead of
 * checking, and never reports an update.
 */
public class VersionView extends BasicHomeView {

  public VersionView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.versions", "version");
  }

  @Override
  protected void fill(AccountBook book) {
    int y = 0;
    // The program's name and version, with one indented row per loaded module below it.
    addRow(y++, label(mdGUI.getStr("version")), label(Main.DESCRIPTIVE_NAME));
    for (FeatureModule module : mdGUI.getMain().getLoadedModules()) {
      addRow(y++, label("    " + module.getName()), null);
    }
    // The update check is never run; this text stands in its place.
    JTextArea text = new JTextArea(mdGUI.getStr("check_for_updates") + ": " + mdGUI.getStr("update_server_unreachable"));
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    // Not editable and not opaque, so it reads like a label.
    text.setEditable(false);
    text.setOpaque(false);
    text.setFont(MDFonts.getSingleton().defaultText);
    text.setForeground(MDColors.getSingleton().secondaryTextFG);
    // Gives the area a preferred width, so a long message wraps onto more lines instead of
    // widening the view.
    text.setColumns(20);
    addWide(y, text);
  }
}
