package com.pelnovia.apps.md.extensionapi;

/**
 * An editor that an extension provides for accounts of one type. Extensions register it with
 * FeatureModuleContext.registerAccountEditor; the program keeps it until the extension is
 * unloaded (Main.getExternalAccountEditors).
 */
public interface AccountEditor {
}
