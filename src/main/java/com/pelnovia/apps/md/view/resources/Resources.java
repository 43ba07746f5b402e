package com.pelnovia.apps.md.view.resources;

import com.zaltaria.util.StreamTable;
import com.pelnovia.apps.md.view.gui.MDStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The user-interface strings as a ResourceBundle. The strings themselves are held by MDStrings:
 * its fields are the English defaults, and setLocale lays the locale's dictionary over them.
 * Loaded by class name through ResourceBundle.getBundle, so it must stay a class with a public
 * no-argument constructor.
 */
public class Resources extends ResourceBundle {

	/**
	 * A string dictionary whose entries take precedence over the defaults and over the locale's
	 * dictionary: a resource path on the class path, or else a file path. Set at start-up from the
	 * AppSource; null when there is none.
	 */
	public static String OVERRIDE_DICTIONARY = null;

	/** Where the dictionaries of the translations are, named like es_ES.dict or es.dict. */
	private static final String DICTIONARY_FOLDER = "/localized/strings/";

	/**
	 * ResourceBundle.getBundle creates the bundle through this constructor.
	 */
	public Resources() {
	}

	/** The string table behind this bundle. */
	public MDStrings strings() {
		return MDStrings.getSingleton();
	}

	/**
	 * Loads the strings of the locale: the dictionary for language and country if there is one,
	 * else the one for the language; with neither, the English defaults apply. The override
	 * dictionary, if any, is laid over the result.
	 */
	public void setLocale(Locale loc) {
		InputStream in = null;
		if (loc != null) {
			// The country-specific dictionary is tried first, then the language one.
			if (loc.getCountry().length() > 0) {
				in = getClass().getResourceAsStream(DICTIONARY_FOLDER + loc.getLanguage() + "_" + loc.getCountry() + ".dict");
			}
			if (in == null && loc.getLanguage().length() > 0) {
				in = getClass().getResourceAsStream(DICTIONARY_FOLDER + loc.getLanguage() + ".dict");
			}
		}
		// A null stream clears any earlier locale's strings, leaving the defaults.
		strings().loadFromStream(in);

		// The override is laid over the locale's strings on every locale change, since loading the
		// locale resets them.
		String override = OVERRIDE_DICTIONARY;
		if (override == null || override.trim().length() == 0) {
			return;
		}
		try {
			// The class path is tried first, a file only when the resource is not found.
			InputStream overrideIn = getClass().getResourceAsStream(override);
			if (overrideIn == null && new File(override).isFile()) {
				overrideIn = new FileInputStream(override);
			}
			if (overrideIn == null) {
				// A missing or unreadable override only prints a message; the locale's strings
				// stay in use.
				System.err.println("String override dictionary not found: " + override);
				return;
			}
			StreamTable table = new StreamTable();
			try {
				table.readFrom(overrideIn);
			} finally {
				// Closed even when reading fails.
				overrideIn.close();
			}
			strings().loadFromInfo(table);
		} catch (Exception e) {
			System.err.println("Unable to load string override dictionary " + override + ": " + e);
		}
	}

	/**
	 * The string for a key; a key with no string gives the key itself, so a missing translation
	 * shows as its key instead of failing.
	 */
	@Override
	protected Object handleGetObject(String key) {
		// Never null, so getString on this bundle gives back a missing key instead of throwing
		// MissingResourceException.
		return strings().getString(key, key);
	}

	/** True if there is a string for the key, under the key or under its field name. */
	@Override
	public boolean containsKey(String key) {
		// Unlike getString, a key with no string is reported as absent.
		return key != null && strings().getString(key, null) != null;
	}

	@Override
	protected Set<String> handleKeySet() {
		return strings().getKeys();
	}

	@Override
	public Enumeration<String> getKeys() {
		return Collections.enumeration(handleKeySet());
	}

	/**
	 * The message to show a user for an exception: the localized string when the exception's
	 * message is a string key, else the message itself, else the exception's class name.
	 */
	public String getString(Throwable e) {
		if (e == null) {
			return "";
		}
		String msg = e.getLocalizedMessage();
		if (msg == null || msg.trim().length() == 0) {
			// No message: the exception's toString, which starts with its class name.
			return e.toString();
		}
		msg = msg.trim();
		// Only a single word can be a key; a sentence is already the message.
		if (msg.matches("[A-Za-z0-9_.?#]+")) {
			return strings().getString(msg, msg);
		}
		return msg;
	}

}
