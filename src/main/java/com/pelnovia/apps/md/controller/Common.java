/*
 * Holds app-wide constants (storage file extensions, QIF mode and format codes, check-number
 * delimiters, resource paths and lookup URLs), country-code tables, and the static directory
 * locations. The directory getters return null until initialiseDirectories has run. That method
 * derives every directory except documents from the helper's root path, creates any that are
 * missing, and then clears the temporary directory. The country tables are filled once by the
 * static initializer and read by getCountryName.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.platforms.PlatformHelper;
import com.pelnovia.util.Platform;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Common {
  
  // here are a set of applications-wide constants, used by all the other classes.
  
  // these are all to do with defining our account book storage structure
  public static final String ACCOUNT_BOOK_EXTENSION = ".pelnovia";
  public static final String ARCHIVE_FILE_EXTENSION = ".moneydancearchive";
  public static final String ROOT_ACCOUNT_EXTENSION = ".mdinternal";
  /**
   * Resolves to "root.mdinternal".
   */
  public static final String ROOT_ACCOUNT_FILE      = "root"+ROOT_ACCOUNT_EXTENSION;
  public static final String ACCOUNT_BOOK_CHECKPOINT_SUBDIR = "checkpt";
  public static final String ACCOUNT_BOOK_ATTACHMENTS_SUBDIR = "attach";
  public static final String OLD_FILE_EXTENSION = ".md";

  /** Type of file extensions for Pelnovia-related files. */
  public static enum FileExtension {
    /**
     * Values are bare lowercase extensions with no leading dot, unlike the String constants above,
     * which include the dot.
     */
    XML("xml"),
    MD_XML("moneydancexml"),
    MD_ACCOUNT_BOOK("pelnovia"),
    MD_ARCHIVE("moneydancearchive"),
    MD_ROOT_FILE("mdinternal"),
    MD_OLD_FILE("md"),
    QIF("qif"),
    QMTD("qmtf");

    private String stringValue;

    private FileExtension(String stringValue) {
      this.stringValue = stringValue;
    }

    /** Determine if a file extension matches ours.
     * @param extensionString   String with possible file extension ("xml", ".xml")
     * @return  true if the string matches our file extension
     */
    public boolean matchesString(String extensionString) {
      // Null input never matches.
      if (extensionString == null) {
        return false;
      }
      extensionString = extensionString.trim().toLowerCase();
      // Removes every leading dot, so " ..XML" becomes "xml" and matches XML.
      while (extensionString.startsWith(".")) {
        extensionString = extensionString.substring(1);
      }
      return extensionString.equalsIgnoreCase(stringValue);
    }
    /**
     * Returns null when the filename's extension matches no constant.
     */
    public static FileExtension fromFilename(String filename) {
      return fromString(StringUtils.getExtensionFromFilename(filename));
    }

    /**
     * Normalizes exactly as matchesString does, then returns the first constant in declaration
     * order that matches, or null if none does.
     */
    public static FileExtension fromString(String extensionString) {
      if (extensionString == null) {
        return null;
      }
      extensionString = extensionString.trim().toLowerCase();
      while (extensionString.startsWith(".")) {
        extensionString = extensionString.substring(1);
      }
      for (FileExtension ext : FileExtension.values()) {
        if (ext.matchesString(extensionString)) {
          return ext;
        }
      }
      return null;
    }
  }

  /**
   * Interval in seconds between periodic auto-saves.
   */
  public static final long AUTO_SAVE_INTERVAL_IN_SECONDS = 20;

    
  /**
   * Evaluated once when the class loads.
   */
  public static final boolean isMac  = Platform.isOSX();

  /**
   * QIF mode codes are bytes starting at 0.
   */
  public static final byte QIF_MODE_TRANSFER = 0;  // just transfers transactions from the current account
  public static final byte QIF_MODE_DOWNLOAD = 1;  // downloads an entire QIF file as an account

  /**
   * QIF date-format codes, 0 to 3; 0 leaves the order to be guessed.
   */
  public static final byte QIF_FORMAT_AUTO = 0;    // try to guess the correct format
  public static final byte QIF_FORMAT_MMDDYY = 1;  // force to month-first -- mm/dd/yy
  public static final byte QIF_FORMAT_DDMMYY = 2;  // force to day-first -- dd/mm/yy
  public static final byte QIF_FORMAT_YYMMDD = 3;  // year-first -- yy/mm/dd
  
  /**
   * The default number of decimal places for securities.
   */
  public static final int DEFAULT_SECURITY_DEC_PLACES = 5;
  
  /**
   * Delimiters around a secondary check number embedded in a printed check number,
   * as in "checknum{checknum2}".
   */
  public static final String PRINT_CHECKNUM_PREFIX = "{";
  public static final String PRINT_CHECKNUM_SUFFIX = "}";

  /**
   * Delimiters around a secondary check number embedded in a check number,
   * as in "checknum<checknum2>".
   */
  public static final String NEXT_CHECKNUM_PREFIX = "<";
  public static final String NEXT_CHECKNUM_SUFFIX = ">";
  
  /**
   * The resource location of the license file.
   */
  public static final String LICENSE_RSRC = "/com/pelnovia/apps/md/etc/license.txt";

  /**
   * The location of the help file.
   */
  public static final String HELP_RSRC = "/com/pelnovia/modules/features/palmsync/help_en.html";
  /**
   * The URL of the list of extensions that can be downloaded.
   */
  public static final String EXTENSION_LIST_URL = "https://vendor.example/app/md/extensions.dct";
  public static final String EXTENSION_LIST_DEBUG_URL = "https://vendor.example/app/md.debug/extensions.dct";

  /** this is the prefix for all installed extensions */
  public static final String FMODULE_URI_PREFIX    = "pelnovia:fmodule:";

  public static final String LOOKUP_FI_BASE_URL        = "https://vendor.example/app/md/";
  public static final String LOOKUP_FI_ALTERNATE_BASE_URL = "https://vendor.example/app/md.debug/";
  public static final String LOOKUP_FI_FILENAME  = "fi2004.dict";
  public static final String LOOKUP_FI_SIG_FILENAME  = "fi2004.sig";

  /**
   * The tag which indicates we're talking about an attachment.
   */
  public static final String ATTACHMENT_TAG_PREFIX = "attach.";

  /**
   * Every directory field stays null until initialiseDirectories assigns it.
   */
  private static File rootDir = null;
  private static File documentsRootDir = null;
  private static File certDir = null;
  private static File pythonDir = null;
  private static File featureModuleDir = null;
  private static File archiveDir = null;
  private static File tempDir = null;
  /**
   * Changed only through setNewInstallation; false until then.
   */
  private static boolean newInstallation = false;
  private static File preferencesFile = null;

  /**
   * Country codes supported for OFX.
   */
  public static final List<String> OFX_COUNTRY_CODES = 
      List.of("BEL", "CAN", "CHE", "DEU", "ESP", "FRA", "GBR", "ITA", "NLD", "USA");


  /**
   * Keys are two-letter codes, values are three-letter codes that are also keys of
   * COUNTRY_NAME_TABLE.
   */
  public static final Map<String,String> TWO_LETTER_COUNTRY_MAP = new HashMap<>();
  public static final Map<String,String> COUNTRY_NAME_TABLE = new HashMap<>();
  
  static {
    // Keyed by the same ten three-letter codes as OFX_COUNTRY_CODES.
    COUNTRY_NAME_TABLE.put("BEL", "Belgium");
    COUNTRY_NAME_TABLE.put("CAN", "Canada");
    COUNTRY_NAME_TABLE.put("CHE", "Switzerland");
    COUNTRY_NAME_TABLE.put("DEU", "Germany");
    COUNTRY_NAME_TABLE.put("ESP", "Spain");
    COUNTRY_NAME_TABLE.put("FRA", "France");
    COUNTRY_NAME_TABLE.put("GBR", "Great Britain");
    COUNTRY_NAME_TABLE.put("ITA", "Italy");
    COUNTRY_NAME_TABLE.put("NLD", "Netherlands");
    COUNTRY_NAME_TABLE.put("USA", "United States of America");
    
    TWO_LETTER_COUNTRY_MAP.put("CA", "CAN");
    TWO_LETTER_COUNTRY_MAP.put("US", "USA");
    TWO_LETTER_COUNTRY_MAP.put("BE", "BEL");
    TWO_LETTER_COUNTRY_MAP.put("CH", "CHE");
    TWO_LETTER_COUNTRY_MAP.put("DE", "DEU");
    TWO_LETTER_COUNTRY_MAP.put("ES", "ESP");
    TWO_LETTER_COUNTRY_MAP.put("FR", "FRA");
    TWO_LETTER_COUNTRY_MAP.put("GB", "GBR");
    // Both "GB" and "UK" map to GBR.
    TWO_LETTER_COUNTRY_MAP.put("UK", "GBR");
    TWO_LETTER_COUNTRY_MAP.put("IT", "ITA");
    TWO_LETTER_COUNTRY_MAP.put("NL", "NLD");
  }

  /**
   * Trims, converts a known two-letter code to three letters, then looks up the name: " UK " gives
   * "GBR" and then "Great Britain", "XX" is returned as "XX", and null returns null.
   */
  public static final String getCountryName(String countryCode) {
	if (countryCode == null) return null;
	countryCode = countryCode.trim();
	// The lookup is case-sensitive, so "us" is not converted and is returned unchanged.
	if (countryCode.length() == 2 && TWO_LETTER_COUNTRY_MAP.containsKey(countryCode)) countryCode = TWO_LETTER_COUNTRY_MAP.get(countryCode);
	Object val = COUNTRY_NAME_TABLE.get(countryCode);
	if (val == null) {
		// An unknown code is returned as-is rather than null.
		return countryCode;
	} else {
		return String.valueOf(val);
	}
  }

  /**
   * Same as getRootDirectory.
   */
  public static File getDataRootDirectory() {
    return getRootDirectory();
  }
  public static File getRootDirectory() {
    return rootDir;
  }
  public static File getDocumentsDirectory() {
    return documentsRootDir;
  }
  public static File getCertificateDirectory() {
    return certDir;
  }
  public static File getFeatureModulesDirectory() {
    return featureModuleDir;
  }
  public static File getArchiveDirectory() {
    return archiveDir;
  }
  public static File getTemporaryDirectory() {
    return tempDir;
  }
  public static File getPythonDirectory() {
    return pythonDir;
  }
  public static boolean isNewInstallation() {
    return newInstallation;
  }
  public static void setNewInstallation(boolean newInstallation) {
    Common.newInstallation = newInstallation;
  }
  public static File getPreferencesFile() {
    return preferencesFile;
  }

  /**
   * Sets up the paths.
   */
  public static void initialiseDirectories(PlatformHelper helper) {
    // The preferences file is "config.dict" directly under the root.
    String rootPath = helper.getRootPath();
    rootDir = new File(rootPath);
    preferencesFile = new File(rootPath, "config"+".dict");
    
    // Documents come from their own helper path and are not necessarily under the root.
    String documentsPath = helper.getDocumentsPath();
    documentsRootDir = new File(documentsPath);
    
    // These four directories sit directly under the root.
    featureModuleDir = new File(rootPath, "fmodules");
    tempDir = new File(rootPath, "tmp");
    certDir = new File(rootPath, "cert");
    pythonDir = new File(rootPath, "python");
    archiveDir = new File(rootPath, "archive");

    // The root is created outside any try, so an exception here stops the whole method, while a
    // false return from mkdirs is ignored.
    File dataRootDirectory = getRootDirectory();
    if (!dataRootDirectory.exists()) {
      dataRootDirectory.mkdirs();
    }

    // Each later mkdirs is wrapped on its own, so a failure on one directory does not stop the
    // others from being created.
    try {
      if (!documentsRootDir.exists()) {
        documentsRootDir.mkdirs();
      }
    } catch (Exception ignore) { }

    try {
      if (!featureModuleDir.exists()) {
        featureModuleDir.mkdirs();
      }
    } catch (Exception ignore) { }

    try {
      if (!archiveDir.exists()) {
        archiveDir.mkdirs();
      }
    } catch (Exception ignore) { }

    try {
      if (!tempDir.exists()) {
        tempDir.mkdirs();
      }
    } catch (Exception ignore) { }
    
    try {
      if (!pythonDir.exists()) {
        pythonDir.mkdirs();
      }
    } catch (Exception ignore) { }
    
    // tempDir was just assigned, so this check always passes.
    if (tempDir!=null) {
      try {
        // listFiles returns null when the path is not a readable directory, and the
        // NullPointerException that follows is swallowed by the outer catch.
        for (File f : tempDir.listFiles()) {
          if (f==null) continue;
          try {
            // delete returns false on an ordinary failure, such as a non-empty subdirectory, so
            // those entries stay and nothing is printed.
            f.delete();
          } catch (Exception e) {
            System.err.println("Couldn't delete: "+f);
          }
        }
      } catch (Exception ignore) { }
    }
  }

}
