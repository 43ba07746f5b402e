package com.pelnovia.apps.md.controller.platforms;

import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.util.Platform;

import java.awt.Desktop;
import java.io.File;

/**
 * Where the program keeps its settings and books on this platform, and the platform's hooks.
 * The settings folder is "~/Library/Application Support/Pelnovia" on macOS, "%APPDATA%\Pelnovia"
 * on Windows and "~/.pelnovia" elsewhere (Linux); books live in its "Documents" folder. The
 * folders are worked out from user.home (and APPDATA) each time they are asked for.
 */
public class PlatformHelper {

    private final Main main;

    protected PlatformHelper(Main main) {
        this.main = main;
    }

    public static PlatformHelper initPlatformHelper(Main main) {
        return new PlatformHelper(main);
    }

    /** The folder for the settings (config.dict), extensions, logs and temporary files. */
    public String getRootPath() {
        String home = System.getProperty("user.home");
        if (Platform.isMac()) {
            // On macOS, APPDATA is never consulted.
            return new File(new File(new File(home, "Library"), "Application Support"), "Pelnovia").getAbsolutePath();
        }
        String appData = System.getenv("APPDATA");
        // A Windows system without a non-empty APPDATA falls through to the ~/.pelnovia folder, as
        // other platforms do. APPDATA set on another platform is ignored.
        if (Platform.isWindows() && appData != null && appData.length() > 0) {
            return new File(appData, "Pelnovia").getAbsolutePath();
        }
        return new File(home, ".pelnovia").getAbsolutePath();
    }

    /** The folder that holds the program's own account books. */
    public String getDocumentsPath() {
        return new File(getRootPath(), "Documents").getAbsolutePath();
    }

    /** Whether the program runs in the macOS app sandbox. */
    public boolean isSandboxed() {
        // Only whether the variable exists counts, not its value.
        return System.getenv("APP_SANDBOX_CONTAINER_ID") != null;
    }

    /** Whether file access is limited to what the user picks, as in the sandbox. */
    public boolean isConstrainedToSandbox() {
        return isSandboxed();
    }

    /**
     * Where the desktop can hand files to the program (macOS "open document"), a book folder
     * handed over becomes the book to open and any other file is queued for import.
     */
    public void runPostInitializationTasks() {
        // In headless mode, or where the desktop offers no open-file action, no handler is set and
        // nothing fails.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
            return;
        }
        // The handler runs each time the desktop hands over files, long after startup.
        Desktop.getDesktop().setOpenFileHandler(event -> {
            for (File file : event.getFiles()) {
                // A book is a folder whose name ends with the book extension. If one event holds
                // several books, each call replaces the last, so the last one is opened.
                if (file.isDirectory() && file.getName().endsWith(Common.ACCOUNT_BOOK_EXTENSION)) {
                    main.setInitialFile(file);
                } else {
                    main.queueFile(file.getAbsolutePath());
                }
            }
        });
    }
}
