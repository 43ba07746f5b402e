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

  /** Shown in place of an update check; there is no update server this program can reach. */
  static final String NO_UPDATE_CHECK = "Checking for updates is not available: the update server can't be reached from this program.";

  public VersionView(PelnoviaGUI mdGUI) {
    super(mdGUI, "internal.versions", "version");
  }

  @Override
  protected void fill(AccountBook book) {
    int y = 0;
    addRow(y++, label(mdGUI.getStr("version")), label(Main.DESCRIPTIVE_NAME));
    for (FeatureModule module : mdGUI.getMain().getLoadedModules()) {
      addRow(y++, label("    " + module.getName()), null);
    }
    JTextArea text = new JTextArea(mdGUI.getStr("check_for_updates") + ": " + str("update_server_unreachable", NO_UPDATE_CHECK));
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setEditable(false);
    text.setOpaque(false);
    text.setFont(MDFonts.getSingleton().defaultText);
    text.setForeground(MDColors.getSingleton().secondaryTextFG);
    text.setColumns(20);
    addWide(y, text);
  }
}
