package com.pelnovia.apps.md.controller;

import com.zaltaria.util.StreamTable;
import com.pelnovia.apps.md.view.gui.MDStrings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;

/**
 * Loads extensions (feature modules) from their ".mxt" archives, which are jar files. An
 * archive holds "meta_info.dict", a StreamTable with the extension's metadata:
 * <ul>
 * <li>"minbuild": the lowest program build it works with; below MINIMUM_EXTENSION_VERSION_FOR_MD2015
 * it predates the extension API and is refused as outdated, above the program's build it needs
 * a newer program;</li>
 * <li>"module_class": for a Java extension, the name of its FeatureModule subclass;</li>
 * <li>"module_name" and other descriptive keys.</li>
 * </ul>
 * A Python extension holds "script_info.dict" (its actions, see PythonExtension), which also
 * serves as its metadata when it has no "meta_info.dict".
 * <p>
 * Extensions installed to be verified must be signed by their maker. The makers' signing keys
 * are not part of this program, so their signatures cannot be checked and such extensions are
 * refused; extensions installed without verification load unchecked.
 */
public class ModuleLoader {

    static final String META_INFO_FILE = "meta_info.dict";
    static final String SCRIPT_INFO_FILE = "script_info.dict";

    private final Main main;

    public ModuleLoader(Main main) {
        this.main = main;
    }

    /**
     * Loads (but doesn't init) the extension in the archive.
     * @throws FileNotFoundException when there is no archive
     * @throws OutdatedExtensionException when it predates the extension API
     * @throws OutdatedAppException when it needs a newer program
     * @throws SecurityException when it must be verified
     */
    public FeatureModule loadFeatureModule(String moduleID, File moduleFile, boolean verifySig) throws Exception {
        if (!moduleFile.isFile()) {
            throw new FileNotFoundException(moduleFile.getPath());
        }
        // The parent is the program's loader, so a class found in both the program and the archive
        // comes from the program.
        FMClassLoader loader = new FMClassLoader(moduleFile, ModuleLoader.class.getClassLoader());
        try {
            // A "script_info.dict" in the archive makes this a Python extension, even if its
            // metadata names a module_class.
            boolean isPython = loader.findResource(SCRIPT_INFO_FILE) != null;
            StreamTable metadata = readTable(loader, META_INFO_FILE);
            if (metadata == null) {
                // A Java archive with no "meta_info.dict" gets an empty table; its minbuild then
                // reads 0, and it is refused as outdated.
                metadata = isPython ? readTable(loader, SCRIPT_INFO_FILE) : new StreamTable();
            }

            // A missing "minbuild" reads as 0 and is refused by the check below.
            int minBuild = metadata.getInt("minbuild", 0);
            if (minBuild < Main.MINIMUM_EXTENSION_VERSION_FOR_MD2015) {
                throw new OutdatedExtensionException(moduleID);
            }
            if (minBuild > Main.CURRENT_BUILD) {
                throw new OutdatedAppException(moduleID);
            }
            // The signature check comes after the build checks, so an outdated archive is reported
            // as outdated even when verification was asked for.
            if (verifySig) {
                throw new SecurityException(MDStrings.getSingleton().err_bad_mod_sig + " '" + moduleID +
                                            "': the signing key to verify it with is not available");
            }

            FeatureModule module;
            if (isPython) {
                module = new PythonExtension(loader, metadata, main.getPythonInterpreter());
            } else {
                String className = metadata.getStr("module_class", null);
                if (className == null) {
                    throw new ClassNotFoundException("extension '" + moduleID + "' names no module_class in its " + META_INFO_FILE);
                }
                Class<?> moduleClass = Class.forName(className, true, loader);
                // The class must have a no-argument constructor. A class that isn't a
                // FeatureModule fails the cast, and the catch below closes the loader.
                module = (FeatureModule) moduleClass.getDeclaredConstructor().newInstance();
            }
            module.setup(main, moduleID, metadata, moduleFile, loader, false);
            return module;
        } catch (Exception | Error e) {
            loader.close();
            throw e;
        }
    }

    /**
     * Loads an extension that comes with the program (AppSource.getBundledExtensionIDs). This
     * build bundles none, so every ID is unknown.
     * @throws ClassNotFoundException for an unknown ID
     */
    public FeatureModule loadInternalModule(String moduleID) throws Exception {
        throw new ClassNotFoundException("no extension '" + moduleID + "' is bundled with this program");
    }

    /** The StreamTable in the archive's file, or null if there is no such file. */
    private static StreamTable readTable(FMClassLoader loader, String name) throws Exception {
        // findResource searches only the archive, not the parent, so a file of the same name in
        // the program is never taken as the extension's.
        URL url = loader.findResource(name);
        if (url == null) {
            return null;
        }
        StreamTable table = new StreamTable();
        try (InputStream in = openUncached(url)) {
            table.readFrom(in);
        }
        return table;
    }

    /**
     * Opens the resource without the JVM's jar cache, so an archive replaced at the same path
     * (an extension installed again) is read afresh.
     */
    private static InputStream openUncached(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        return connection.getInputStream();
    }

    /**
     * Loads the classes and resources of one extension archive, after the program's own.
     */
    public static class FMClassLoader extends URLClassLoader {
        private final File backingFile;

        public FMClassLoader(File backingFile, ClassLoader parent) throws Exception {
            super(new URL[]{backingFile.toURI().toURL()}, parent);
            this.backingFile = backingFile;
        }

        /** The archive this loader reads. */
        public File getBackingFile() {
            return backingFile;
        }

        /** The resource from the program or else from the archive, read afresh; null if missing. */
        public InputStream getResourceAsStream(String name) {
            // getResource asks the parent first, so a resource from the program wins over one from
            // the archive.
            URL url = getResource(name);
            try {
                return url == null ? null : openUncached(url);
            } catch (IOException e) {
                // A read failure is reported as a missing resource, because getResourceAsStream
                // returns null in that case.
                return null;
            }
        }
    }
}
