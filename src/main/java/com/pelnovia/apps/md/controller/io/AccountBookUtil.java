package com.pelnovia.apps.md.controller.io;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.util.StreamVector;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.UserPreferences;

import java.io.File;
import java.io.IOException;

/**
 * Where account books live: books in the documents folder are the program's "internal" books and
 * are found by name; a book anywhere else is remembered by its path in the external book list of
 * the preferences.
 */
public class AccountBookUtil {

    /** True if the book's folder is directly inside Common.getDocumentsDirectory(). */
    public static boolean isWithinInternalStorage(AccountBook book) {
        // A book whose root folder is null, or a missing documents folder, counts as not internal.
        File docsDir = Common.getDocumentsDirectory();
        if (book == null || docsDir == null || book.getRootFolder() == null) {
            return false;
        }
        File parent = book.getRootFolder().getAbsoluteFile().getParentFile();
        // Canonical paths let two spellings of the same folder (relative parts, links) compare
        // equal. The parent must be the documents folder itself, so a book in a subfolder of it is
        // not internal.
        return parent != null && canonicalPath(parent).equals(canonicalPath(docsDir));
    }

    /**
     * Adds the book's folder to the preference list of external account books
     * (UserPreferences.EXTERNAL_ACCT_BOOK_LIST) unless it is listed already.
     */
    public static void registerExternalAccountBook(AccountBook book) {
        Main main = Main.mainObj;
        if (book == null || main == null || main.getPreferences() == null) {
            return;
        }
        UserPreferences prefs = main.getPreferences();
        String path = book.getRootFolder().getAbsolutePath();
        StreamVector oldList = prefs.getVectorSetting(UserPreferences.EXTERNAL_ACCT_BOOK_LIST, new StreamVector());
        StreamVector newList = new StreamVector();
        for (Object entry : oldList) {
            if (entry == null) continue;
            // Entries are compared by canonical path, so the same folder written differently is
            // not listed twice.
            if (canonicalPath(new File(String.valueOf(entry))).equals(canonicalPath(new File(path)))) {
                return; // already registered
            }
            newList.add(entry);
        }
        newList.add(path);
        // The list is stored only when the path is new. Existing entries keep their order, null
        // entries are dropped, and the new path goes last.
        prefs.setSetting(UserPreferences.EXTERNAL_ACCT_BOOK_LIST, newList);
    }

    private static String canonicalPath(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when the canonical path can't be read, so path
            // comparisons never throw.
            return f.getAbsolutePath();
        }
    }
}
