package com.pelnovia.apps.md.controller;

import com.zaltaria.internal.AccountBookFileStorage;
import com.zaltaria.internal.AccountBookStorage;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.LocalStorage;
import com.pelnovia.security.SecretKeyCallback;

import java.io.File;
import java.io.IOException;

/**
 * An account book folder and the two steps that open it: loadLocalStorage gives the book its
 * storage (the "safe" folder inside the book folder, with the book's local settings and its sync
 * log), then loadDataModel reads the data through the book's Syncer. A folder that holds no
 * accounts yet is opened as a new book with a root account and the default currency table.
 * <p>
 * The storage keeps the data unencrypted (AccountBookFileStorage has no encryption), so opening
 * a book asks for no passphrase and there is no encryption key.
 */
public class AccountBookWrapper {

    /** local setting: whether the book syncs through Dropbox */
    private static final String SYNC_ENABLED_KEY = "netsync.dropbox_enabled";

    /** local setting: the folder the book was last opened from */
    private static final String BOOK_FOLDER_KEY = "internal.book_folder";

    private final AccountBook book;
    /**
     * Set only at the end of a successful load, so an exception from the load leaves it false and
     * the next call tries again.
     */
    private boolean dataLoaded = false;

    private AccountBookWrapper(AccountBook book) {
        this.book = book;
    }

    /** A wrapper for the book in the given folder (a "&lt;name&gt;.pelnovia" folder). */
    public static AccountBookWrapper wrapperForFolder(File folder) {
        // The book keeps the absolute folder, so a relative path keeps its meaning if the working
        // directory changes later.
        return new AccountBookWrapper(AccountBook.accountBookForFolder(folder.getAbsoluteFile()));
    }

    /**
     * A wrapper for the book with the given name in the documents folder (the program's internal
     * storage), or null if there is no such book. The name may end in ".pelnovia".
     */
    public static AccountBookWrapper wrapperForName(String name) {
        if (name == null) {
            return null;
        }
        String bookName = name;
        // Only one extension is removed: "Home.pelnovia" gives "Home", and
        // "Home.pelnovia.pelnovia" gives "Home.pelnovia".
        if (bookName.endsWith(Common.ACCOUNT_BOOK_EXTENSION)) {
            bookName = bookName.substring(0, bookName.length() - Common.ACCOUNT_BOOK_EXTENSION.length());
        }
        File folder = AccountBook.getBookFileForName(Common.getDocumentsDirectory(), bookName);
        // A plain file with the book's name counts as no book, the same as nothing at that path.
        if (!folder.isDirectory()) {
            return null;
        }
        return wrapperForFolder(folder);
    }

    public AccountBook getBook() {
        return book;
    }

    /**
     * Gives the book its local storage, creating the book folder if it doesn't exist yet. Does
     * nothing if the book has its storage already.
     * @param callback would supply the passphrase of an encrypted book; the storage has no
     *                 encryption, so it isn't asked
     * @return true when the book has its storage
     */
    public synchronized boolean loadLocalStorage(SecretKeyCallback callback) throws Exception {
        // An existing storage is kept as it is, and the callback is not asked.
        if (book.getLocalStorage() != null) {
            return true;
        }
        File folder = book.getRootFolder();
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, and that must not count as a failure.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Unable to create the account book folder " + folder);
        }
        AccountBookFileStorage fileStorage = new AccountBookFileStorage(book, folder.getAbsolutePath(), false, null);
        fileStorage.createParents();
        book.setLocalStorage(new AccountBookStorage(book, fileStorage));
        return true;
    }

    /**
     * Reads the book's data and checks it (root account, orphans, currencies). A book with no
     * accounts is set up as a new book in the default currency. Does nothing the second time.
     * @return true when the data is loaded
     */
    public synchronized boolean loadDataModel(SecretKeyCallback callback) throws Exception {
        if (dataLoaded) {
            return true;
        }
        if (!loadLocalStorage(callback)) {
            return false;
        }
        // This must come after loadLocalStorage: isMasterSyncNode reads the local settings, which
        // are there only once the storage is set.
        book.doInitialLoad(isMasterSyncNode());
        // Post-load verification runs only on books that already had accounts; a new book gets its
        // root account and currency table here instead.
        if (book.getItemsWithType(Account.SYNCABLE_TYPE_VALUE).isEmpty()) {
            System.err.println("no accounts in " + book.getRootFolder() + ": setting up a new account book");
            book.initializeNewEmptyAccounts(getDefaultCurrencyID());
        } else {
            book.performPostLoadVerification();
        }
        dataLoaded = true;
        return true;
    }

    /**
     * The currency of a new book: the "default_currency" of the program's language, or blank
     * (which the currency table takes as USD) when the program's resources aren't set up.
     */
    private static String getDefaultCurrencyID() {
        Main main = Main.mainObj;
        // With no Main, or no preferences yet, the currency is blank.
        if (main == null || main.getPreferences() == null) {
            return "";
        }
        return main.getResources().getString("default_currency");
    }

    /**
     * The passphrase the book was opened with, which also opens copies of it. The storage has no
     * encryption, so no passphrase is used: null.
     */
    public String getEncryptionKey() {
        return null;
    }

    /**
     * A book that was copied or moved to another folder must not sync as the original: when the
     * folder differs from the one the book was last opened from, its Dropbox file ID is removed
     * and Dropbox syncing is turned off (as for an archive copy). The current folder is then
     * recorded.
     */
    public synchronized void resetSyncInfoIfNecessary() {
        LocalStorage storage = book.getLocalStorage();
        if (storage == null) {
            return;
        }
        String folder = book.getRootFolder().getAbsolutePath();
        String lastFolder = storage.getString(BOOK_FOLDER_KEY, null);
        // When the folder is unchanged, nothing is written or saved.
        if (folder.equals(lastFolder)) {
            return;
        }
        // On the first open no folder is recorded yet, so the sync info is kept; it is reset only
        // when a different folder was recorded.
        if (lastFolder != null) {
            System.err.println("account book " + this + " was moved or copied from " + lastFolder + "; resetting its sync info");
            storage.remove(AccountBook.DROPBOX_SYNC_UUID);
            storage.put(SYNC_ENABLED_KEY, false);
        }
        storage.put(BOOK_FOLDER_KEY, folder);
        // The recorded folder is saved, so it is compared again after a restart.
        storage.save();
    }

    /** Whether the book syncs with other devices (Dropbox syncing is on in its local settings). */
    public boolean isSyncingEnabled() {
        LocalStorage storage = book.getLocalStorage();
        // Before the storage is loaded this is false, so isMasterSyncNode is true.
        return storage != null && storage.getBoolean(SYNC_ENABLED_KEY, false);
    }

    /**
     * Whether this copy of the book is the primary one. Without syncing it is the only one, so it
     * is; with syncing, no copy is recorded as the primary, so it is taken as a secondary one.
     */
    public boolean isMasterSyncNode() {
        return !isSyncingEnabled();
    }

    public String toString() {
        return book.getName();
    }
}
