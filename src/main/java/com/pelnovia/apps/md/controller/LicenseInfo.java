package com.pelnovia.apps.md.controller;

/**
 * Licensing and registration. There is no registration key format in this program: no key is
 * made, every key is refused, and the program runs unregistered.
 */
public class LicenseInfo {

    /**
     * Made early in Main.initializeApp, before the app events exist; it fires none.
     */
    public LicenseInfo(Main main) {
    }

    /** Whether the program is registered: never, as no key is accepted. */
    public boolean isRegistered() {
        // Always false; the constructor keeps no state that could change this.
        return false;
    }

    /** Whether a registration of an earlier version can be upgraded: there is none to upgrade. */
    public boolean isUpgradeable() {
        return false;
    }

    /**
     * Refuses the key: there is no key format to check it against, so it is not stored.
     * @return false
     */
    public boolean setRegistrationKey(String key) {
        // The refusal goes only to stderr; the caller learns of it through the false result.
        System.err.println("registration key refused: this program has no registration key format");
        return false;
    }
}
