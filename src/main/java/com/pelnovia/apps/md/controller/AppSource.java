package com.pelnovia.apps.md.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes the edition of the program that is running: its name, the extensions that come with
 * it or are kept out of it, and which parts are turned on. This is the plain downloadable
 * edition: no bundled or excluded extensions, no replacement string dictionary, and
 * multi-currency, extensions and the version notice all on.
 */
public class AppSource {

    public AppSource() {
    }

    /** The program's name as shown to the user. */
    public String getAppName() {
        return "Pelnovia";
    }

    /**
     * The name of a string dictionary that replaces some of the program's texts in this edition,
     * or null for none.
     */
    public String getOverrideDictionary() {
        return null;
    }

    /** IDs of the extensions bundled with this edition, loaded at every start. */
    public Collection<String> getBundledExtensionIDs() {
        // A new list on each call, so a caller that changes it changes nothing else; it is empty,
        // so no extension is bundled.
        return new ArrayList<>();
    }

    /** IDs (lower case) of extensions that must not be loaded in this edition. */
    public List<String> getExcludedExtensions() {
        // Empty, so no extension is kept out; a new list on each call, as above.
        return new ArrayList<>();
    }

    public boolean getMultiCurrencyEnabled() {
        return true;
    }

    public boolean getExtensionsEnabled() {
        return true;
    }

    public boolean getUpdatesEnabled() {
        return true;
    }
}
