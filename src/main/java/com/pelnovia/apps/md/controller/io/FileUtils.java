package com.pelnovia.apps.md.controller.io;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.TxnFilter;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.StatusMonitor;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.apps.md.view.PelnoviaUI;

import javax.crypto.Cipher;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File-level operations on account books: exports, automatic backups and the checks run when a
 * book is opened.
 */
public class FileUtils {

    /** Export format: the accounts, categories and transactions as a QIF file (QIFDataWriter). */
    public static final int EXPORT_FORMAT_QIF = 1;
    /** Export format: the transactions as tab-delimited text (TabDelDataWriter). */
    public static final int EXPORT_FORMAT_TAB_DELIMITED = 2;
    /** Export format: a zip of the whole book folder, as the automatic backups are written. */
    public static final int EXPORT_FORMAT_ARCHIVE = 3;

    /**
     * listBackups only recognises names carrying this stamp: four, two, two and six digits joined
     * by dashes, with an optional -n suffix. The two must change together.
     */
    private static final String BACKUP_DATE_PATTERN = "yyyy-MM-dd-HHmmss";

    /**
     * Writes the book to the file in the given format (one of the EXPORT_FORMAT_ constants). The
     * transaction filter applies to the QIF and tab-delimited formats; null exports everything.
     */
    public static void writeExportFile(AccountBookWrapper wrapper, File file, int format,
                                       UserPreferences prefs, TxnFilter txnFilter, PelnoviaUI ui)
        throws Exception
    {
        StatusMonitor monitor = new UIStatusMonitor(ui);
        switch (format) {
            case EXPORT_FORMAT_QIF: {
                QIFDataWriter writer = new QIFDataWriter(file, wrapper.getBook().getCurrencies().getBaseType());
                writer.setTxnFilter(txnFilter);
                writer.writeAccounts(wrapper, monitor);
                break;
            }
            case EXPORT_FORMAT_TAB_DELIMITED: {
                TabDelDataWriter writer = new TabDelDataWriter(file);
                writer.setTxnFilter(txnFilter);
                writer.writeAccounts(wrapper, monitor);
                break;
            }
            case EXPORT_FORMAT_ARCHIVE: {
                // The book is saved first so that the archive holds its current state and not only
                // what was last written to disk.
                wrapper.getBook().save();
                zipFolder(wrapper.getBook().getRootFolder(), file);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown export format: " + format);
        }
        // The archive format reports no progress of its own, so this marks every format as
        // finished.
        monitor.setPercentComplete(1f);
    }

    /**
     * Whether the data can be stored with strong (256-bit AES) encryption in this Java runtime.
     */
    public static boolean checkEncryptionOK(AccountBookWrapper wrapper) {
        try {
            // An unknown algorithm or any other failure counts as not strong enough.
            return Cipher.getMaxAllowedKeyLength("AES") >= 256;
        } catch (Exception e) {
            System.err.println("Unable to check the available encryption strength: " + e);
            return false;
        }
    }

    /**
     * Maintenance on a book that has just been opened: extra accounts that think they are the
     * root are merged into the real root, and the balances are recalculated.
     */
    public static void performValidityChecks(AccountBookWrapper wrapper) {
        if (wrapper == null) return;
        AccountBook book = wrapper.getBook();
        Account root = book.getRootAccount();
        if (root == null) {
            System.err.println("Warning: account book " + book + " has no root account");
            return;
        }
        boolean extraRoots = false;
        // Only the root's direct children are checked. fixDuplicateRoots runs only when one of
        // them has the ROOT type.
        for (Account acct : root.getSubAccounts()) {
            if (acct.getAccountType() == Account.AccountType.ROOT) {
                extraRoots = true;
                break;
            }
        }
        if (extraRoots) {
            book.fixDuplicateRoots();
        }
        // Balances are recalculated on every open, whether or not roots were merged.
        book.refreshAccountBalances();
    }

    /**
     * Writes a zip of the book folder, named after the book and the time, into the backup folder
     * (the backup.location preference, else Common.getArchiveDirectory()) and then deletes the
     * oldest backups of that book beyond prefs.getNumBackupsToKeep() (a negative number keeps
     * all). With automatic set, the backup is skipped when backup.only_once_daily is on and the
     * book was already backed up today, or when the last backup is younger than
     * backup.backup_days_interval days. main (may be null) is told that a backup is in progress.
     */
    public static void backupFileIfNecessary(File bookFolder, UserPreferences prefs, boolean automatic, Main main)
        throws IOException
    {
        if (bookFolder == null || !bookFolder.isDirectory()) {
            return;
        }
        File backupDir = getBackupFolder(prefs);
        if (backupDir == null) {
            throw new IOException("No backup folder is set");
        }
        if (!backupDir.isDirectory() && !backupDir.mkdirs()) {
            throw new IOException("Unable to create the backup folder " + backupDir);
        }
        String baseName = backupBaseName(bookFolder);
        List<File> existing = listBackups(backupDir, baseName);

        // The skip rules apply only to automatic backups that already have a predecessor. The
        // newest backup is the last one because listBackups sorts oldest first.
        if (automatic && prefs != null && !existing.isEmpty()) {
            long newest = existing.get(existing.size() - 1).lastModified();
            // Both times are formatted as yyyyMMdd in the JVM's default time zone, so "today"
            // means the same calendar day there.
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (prefs.getBoolSetting(UserPreferences.BACKUP_ONLY_AFTER_FIRST_OPEN, false)
                && today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(newest)))) {
                return;
            }
            int daysInterval = prefs.getIntSetting(UserPreferences.BACKUP_BACKUP_DAYS_INTERVAL, 0);
            // 24L keeps the product in long arithmetic. In int, an interval of 25 days or more (25
            // × 86,400,000 ms = 2,160,000,000) would overflow. A 3-day interval is 259,200,000 ms.
            if (daysInterval > 0 && System.currentTimeMillis() - newest < daysInterval * 24L * 3600L * 1000L) {
                return;
            }
        }

        if (main != null) main.setBackupInProgress(true);
        try {
            String stamp = new SimpleDateFormat(BACKUP_DATE_PATTERN).format(new Date());
            File backupFile = new File(backupDir, baseName + "-" + stamp + Common.ARCHIVE_FILE_EXTENSION);
            // Two backups stamped with the same second get -2, -3, ... instead of overwriting each
            // other. listBackups accepts this suffix.
            for (int i = 2; backupFile.exists(); i++) {
                backupFile = new File(backupDir, baseName + "-" + stamp + "-" + i + Common.ARCHIVE_FILE_EXTENSION);
            }
            // The zip is written under a .part name, which listBackups never matches, and renamed
            // only when complete. A failed write therefore can't count as a backup or push out an
            // older one.
            File partFile = new File(backupDir, backupFile.getName() + ".part");
            zipFolder(bookFolder, partFile);
            if (!partFile.renameTo(backupFile)) {
                partFile.delete();
                throw new IOException("Unable to write the backup " + backupFile);
            }
            System.err.println("backed up " + bookFolder + " to " + backupFile);

            int numToKeep = prefs == null ? -1 : prefs.getNumBackupsToKeep();
            if (numToKeep >= 0) {
                // The list is read again so that the backup just written is counted.
                List<File> backups = listBackups(backupDir, baseName);
                int keep = Math.max(numToKeep, 1); // never the backup just written
                // Deletes from the oldest end. For example, 7 backups with keep = 5 delete the
                // first 2. A numToKeep of 0 still keeps one.
                for (int i = 0; i < backups.size() - keep; i++) {
                    if (!backups.get(i).delete()) {
                        System.err.println("Unable to delete old backup " + backups.get(i));
                    }
                }
            }
        } finally {
            // Cleared in finally so that a failed backup doesn't leave the flag set.
            if (main != null) main.setBackupInProgress(false);
        }
    }

    /** The folder that backups go to: the backup.location preference, else the archive folder. */
    static File getBackupFolder(UserPreferences prefs) {
        String location = prefs == null ? null : prefs.getSetting(UserPreferences.BACKUP_LOCATION, null);
        if (!StringUtils.isBlank(location)) {
            // The preference is trimmed; a blank one falls through to the archive folder.
            return new File(location.trim());
        }
        return Common.getArchiveDirectory();
    }

    /** The book folder's name without the ".pelnovia" extension. */
    private static String backupBaseName(File bookFolder) {
        String name = bookFolder.getName();
        if (name.endsWith(Common.ACCOUNT_BOOK_EXTENSION)) {
            name = name.substring(0, name.length() - Common.ACCOUNT_BOOK_EXTENSION.length());
        }
        return name;
    }

    /** The backups of the named book in the folder, oldest first. */
    private static List<File> listBackups(File backupDir, String baseName) {
        File[] files = backupDir.listFiles();
        List<File> backups = new ArrayList<File>();
        if (files == null) return backups;
        String prefix = baseName + "-";
        for (File f : files) {
            String name = f.getName();
            // Only "base-" + stamp + archive extension matches. A book named "Home-Old" therefore
            // never counts as a backup of "Home", because its middle part isn't a stamp.
            if (f.isFile() && name.startsWith(prefix) && name.endsWith(Common.ARCHIVE_FILE_EXTENSION)
                && name.length() > prefix.length() + Common.ARCHIVE_FILE_EXTENSION.length()
                && name.substring(prefix.length(), name.length() - Common.ARCHIVE_FILE_EXTENSION.length())
                    .matches("\\p{Nd}{4}-\\p{Nd}{2}-\\p{Nd}{2}-\\p{Nd}{6}(-\\p{Nd}+)?")) {
                backups.add(f);
            }
        }
        // Ordered by modification time, not by name. The name breaks ties, so the order is fixed
        // even for equal times.
        backups.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return backups;
    }

    /**
     * Writes a zip of the folder and everything in it, with the folder's own name as the top
     * entry, leaving out the book's temporary files.
     */
    static void zipFolder(File folder, File zipFile) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Entries start with the folder's own name, so the archive unpacks into a folder of
            // that name.
            addToZip(zip, folder, folder.getName() + "/");
        }
    }

    private static void addToZip(ZipOutputStream zip, File dir, String path) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) throw new IOException("Unable to list folder " + dir);
        // Sorted so that the same folder contents always give the same entry order.
        Arrays.sort(children);
        // Every folder gets its own "/" entry, so empty folders are kept in the archive.
        zip.putNextEntry(new ZipEntry(path));
        zip.closeEntry();
        byte[] buf = new byte[65536];
        for (File child : children) {
            if (child.isDirectory()) {
                // Only a tmp folder directly in the book folder is left out. Its path then has a
                // single slash, at the end; a tmp folder deeper down is zipped.
                if (path.indexOf('/') == path.length() - 1 && child.getName().equals("tmp")) {
                    continue; // the book's temporary folder
                }
                addToZip(zip, child, path + child.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(path + child.getName());
                // Entries keep the files' modification times.
                entry.setTime(child.lastModified());
                zip.putNextEntry(entry);
                try (InputStream in = new FileInputStream(child)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
    }

    /** Shows the progress of an export in the UI's status bar (if there is a UI). */
    private static class UIStatusMonitor implements StatusMonitor {
        private final PelnoviaUI ui;
        private String status;

        UIStatusMonitor(PelnoviaUI ui) {
            this.ui = ui;
            // Without a UI the status text is empty and never shown.
            this.status = ui == null ? "" : ui.getStr("exporting_file");
        }

        public void setPercentComplete(float percentage) {
            if (ui != null) ui.setStatus(status, percentage);
        }

        public void setStatus(String status) {
            // The text is kept so that later percentage updates show it.
            this.status = status;
            if (ui != null) ui.setStatus(status, -1);
        }

        public boolean isCanceled() {
            // Exports can't be canceled through this monitor.
            return false;
        }
    }
}
