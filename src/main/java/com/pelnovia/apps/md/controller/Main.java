package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.OnlineTxn;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.Reminder;
import com.zaltaria.pelnovia.model.ReminderSet;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.zaltaria.pelnovia.model.TransactionSet;
import com.zaltaria.pelnovia.model.TxnFilter;
import com.zaltaria.pelnovia.model.TxnSet;
import com.zaltaria.pelnovia.model.TxnUtil;
import com.zaltaria.tiksync.Syncer;
import com.zaltaria.util.AppDebug;
import com.zaltaria.util.AppDebugListener;
import com.zaltaria.util.IOUtils;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.io.AccountBookUtil;
import com.pelnovia.apps.md.controller.io.FileUtils;
import com.pelnovia.apps.md.controller.io.QIFDataReader;
import com.pelnovia.apps.md.controller.io.QIFDataWriter;
import com.pelnovia.apps.md.controller.io.TabDelDataWriter;
import com.pelnovia.apps.md.controller.olb.CustomURLStreamHandlerFactory;
import com.pelnovia.apps.md.controller.olb.HttpsHelper;
import com.pelnovia.apps.md.controller.olb.HttpsHelper2;
import com.pelnovia.apps.md.controller.olb.MoneybotURLStreamHandlerFactory;
import com.pelnovia.apps.md.controller.olb.ofx.OFXConnection;
import com.pelnovia.apps.md.controller.platforms.PlatformHelper;
import com.pelnovia.apps.md.controller.sync.ICloudContainer;
import com.pelnovia.apps.md.controller.uri.Dispatcher;
import com.pelnovia.apps.md.extensionapi.AccountEditor;
import com.pelnovia.apps.md.view.HomePageView;
import com.pelnovia.apps.md.view.PelnoviaUI;
import com.pelnovia.apps.md.view.gui.MDStrings;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.resources.Resources;
import com.pelnovia.awt.JLinkListener;
import com.pelnovia.security.SecretKeyCallback;
import com.pelnovia.security.SecretKeyVerifier;
import com.pelnovia.util.Platform;

import java.awt.Image;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.NoSuchFileException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.python.util.PythonInterpreter;

/**
 * This is the main controller class. The basic flow of the entire application
 * can be traced from this file.
 */
public class Main implements StatusMonitor, SecretKeyCallback, FeatureModuleContext, JLinkListener {

    /**
     * This is the minimum supported extension API.
     */
    public static final int MINIMUM_EXTENSION_VERSION_FOR_MD2015 = 1000;

    private PelnoviaUI ui = null;
    private Dispatcher dispatcher = null;
    private static boolean finishedStartup = false;
    private PlatformHelper platformHelper = null;
    private ModuleLoader moduleLoader = null;
    private List<WeakReference<ModuleListener>> moduleListeners = new ArrayList();
    
    /**
     * whether we've been initialised
     */
    private boolean isInitialized = false;

    /**
     * this is the main data file that is currently open.
     */
    private AccountBookWrapper currentBook = null;
    
    /**
     * the current preferences for this instance
     */
    private UserPreferences preferences = null;
    
    /**
     * The current file extension for pelnovia data files
     */
    public static final String FILE_EXTENSION = "md";
    
    /**
     * The current version of pelnovia
     */
    public static final String CURRENT_VERSION = "2024";

    /**
     * The current build number of pelnovia
     */
    public static final int CURRENT_BUILD = 5100;

    /**
     * The current status string (like "beta1")
     */
    public static final String CURRENT_STATUS = "";

    /**
     * The descriptive pelnovia name, which includes the version and build
     */
    public static final String DESCRIPTIVE_NAME = "Pelnovia " + CURRENT_VERSION + " (" + CURRENT_BUILD + ")";

    /**
     * If we are running as a signed applet
     */
    public static final int EXEC_MODE_APPLET = 1;
    
    /**
     * If we are running as a java application, a-la stand-alone
     */
    public static final int EXEC_MODE_APP = 2;

    /**
     * Whether we are in debugging mode
     */
    public static boolean DEBUG = false;

    /**
     * whether we have beta features enabled.
     */
    public static boolean BETA_FEATURES = false;

    /**
     * Disable backups for debugging
     */
    public static boolean SUPPRESS_BACKUPS = false;
    
    /**
     * if set, then the application should invoke this URI upon initialization and then quit
     */
    private static String invokeAndQuitURI = null;

    /**
     * if set, then the application should invoke this URI upon initialization
     */
    private static String invokeURI = null;

    /**
     * if set, then the application should open this file upon initialization
     */
    private static String initialFile = null;
    
    /**
     * scripts given on the command line
     */
    private static List<File> initialScripts = new ArrayList();
    
    /**
     * the main application object
     */
    public static Main mainObj = null;
    
    /**
     * our current execution mode
     */
    private int executionMode = EXEC_MODE_APP;
    
    /**
     * The HTTP/HTTPS helper instance
     */
    private HttpsHelper httpsHelper = null;

    private AppEventManager appEventManager = null;

    /** Our conduit to licensing and registration information */
    private LicenseInfo licenseInfo;

    private AppSource appSource = null;

    private final List<FeatureModule> featureModules = new CopyOnWriteArrayList<>();
    private final List<FeatureInvoker> featureInvokers = new CopyOnWriteArrayList<>();
    private final List<FeatureListener> featureListeners = new CopyOnWriteArrayList<>();

    private final List<ExternalViewInfo> externalViews = new CopyOnWriteArrayList<>();
    private final List<ExternalAcctEditor> externalAcctEditors = new CopyOnWriteArrayList<>();
    private final List<ViewListener> viewListeners = new CopyOnWriteArrayList<>();

    private int backupsInProgress = 0;

    private PrintStream originalErr = null;

    /**
     * Manages the global thread pool for the application.
     */
    private MDWorkerManager workerManager = new MDWorkerManager();

    private final Comparator<FeatureInvoker> featureComparator = Comparator.comparing(FeatureInvoker::getURI);

    private BackgroundOpsThread backgroundThread;

    private ArrayList<String> queuedFilePath = new ArrayList();

    private PreferencesListener propertyUpdatePreferenceListener;

    public List<String> getUnloadableExtensionIDs() {
        return unloadableExtensionIDs;
    }

    /**
     * Keep track of any extensions that where unloadable (due to being out of date, etc)
     */
    private List<String> unloadableExtensionIDs = new ArrayList<>();

    /**
     * Get the UserPreferences for this installation.
     */
    public UserPreferences getPreferences() {
        return preferences;
    }

    public MDWorkerManager getWorkerManager() {
        return workerManager;
    }

    /**
     * Shortcut for getting the Resources object from the preferences.
     */
    public Resources getResources() { return getPreferences().getResources(); }

    /**
     * The main routine
     */
    public static void main(String argv[])
    {
        System.setProperty("apple.awt.use-file-dialog-packages", "true");
        // follow the system appearance
        System.setProperty("apple.awt.application.appearance", "system");
        System.setProperty("crypto.policy", "unlimited");

        Security.setProperty("crypto.policy", "unlimited");
        // Turn off some FX debugging output
        Security.setProperty("com.sun.webkit.perf.Locks.level", "OFF");
        Security.setProperty("com.sun.webkit.perf.WCFontPerfLogger.level", "OFF");

        // process any command-line args
        for(int a = 0; a < argv.length; a++) {
            String arg = argv[a].trim();
            if(arg.length()>0) {
                if(arg.startsWith("-")) {
                    // startup parameter
                    if(arg.equals("-d")) {
                        // enable debug messaging
                        System.err.println("debugging...");
                        DEBUG = true;
                        AppDebug.setDEBUG(true);
                        AppDebug.setDEBUG_SYNC(true);
                        AppDebug.setDEBUG_UNDO_CHANGES(true);
                        AppDebug.setDEBUG_OBSOLETE(true);
                        System.setProperty("pelnovia.debug", "true");
                        AppDebug.setDEBUG(true);
                    } else if(arg.equals("-v") || arg.equals("-V") || arg.equals("--version")) {
                        // print version
                        System.out.println(DESCRIPTIVE_NAME);
                        return;
                    } else if(arg.equals("-nobeta")) {
                        // disable beta features
                        BETA_FEATURES = false;
                    } else if(arg.equals("-nobackup")) {
                        SUPPRESS_BACKUPS = true;
                        System.err.println("backups suppressed as '-nobackup' startup parameter supplied...");
                    } else if(arg.equals("-invoke_and_quit") && a + 1 < argv.length) {
                        invokeAndQuitURI = argv[++a];
                    } else if(arg.startsWith("-invoke_and_quit=")) {
                        invokeAndQuitURI = arg.substring("-invoke_and_quit=".length());
                    } else if(arg.equals("-invoke") && a + 1 < argv.length) {
                        invokeURI = argv[++a];
                    } else if(arg.startsWith("-invoke=")) {
                        invokeURI = arg.substring("-invoke=".length());
                    } else {
                        System.err.println("ignoring invalid argument: "+arg);
                    }
                } else if(arg.endsWith(".py")) {
                    File scriptFile = new File(arg);
                    if(scriptFile.exists()) {
                        initialScripts.add(scriptFile);
                    }
                } else {
                    if(initialFile == null) {
                        initialFile = arg;
                    } else {
                        System.err.println("ignoring argument: "+arg);
                    }
                }
            }
        }

        // create a debug flag listener to update the individual modules
        // when the debug status changes
        AppDebugListener debugListener = flags->{
            DEBUG = AppDebug.getDEBUG();
            Syncer.DEBUG = AppDebug.getDEBUG();
        };
        AppDebug.addFlagListener(debugListener);
        debugListener.debugFlagsUpdated(AppDebug.INSTANCE);

        IOUtils.ATOMIC_RENAME_METHOD_NAME = "renameAtomicallyWithNIO";
        IOUtils.ATOMIC_RENAME_CLASS = Util.class;

        // startup the application
        try {
            // IPv4 is preferred; this is set before any networking classes are used.
            System.setProperty("java.net.preferIPv4Stack","true");
            Main main = new Main();
            main.initializeApp();
            main.startApplication();
        } catch(Exception e) {
            System.err.println("Unable to start pelnovia: "+e);
            e.printStackTrace(System.err);
            return;
        } finally {
            finishedStartup = true;
        }
    }

    /**
     * Constructor for Main instance
     */
    public Main() {
        executionMode = EXEC_MODE_APP;
            mainObj = this;
    }
    
    /**
     * gets our current execution mode, either EXEC_MODE_APPLET or
     * EXEC_MODE_APP
     */
    public int getExecutionMode() {
        return executionMode;
    }
    
    public final boolean isRegistered() {
        return licenseInfo != null && licenseInfo.isRegistered();
    }
    
    public final boolean isUpgradeable() {
        return licenseInfo != null && licenseInfo.isUpgradeable();
    }
        
    /** Get our LicenseInfo instance */
    public LicenseInfo getLicenseInfo() { return licenseInfo; }
    
    public final boolean setRegistrationKey(String key) {
        boolean result = licenseInfo.setRegistrationKey(key);
        appEventManager.fireEvent("md:licenseupdated");
        return result;
    }
    
    /**
     * Whether we are running with limited functionality, i.e. unregistered.
     */
    public final boolean isLimited() {
        return !isRegistered();
    }
    
    /**
     * Gets the source information for this application, creating it on first use.
     */
    public AppSource getSourceInformation() {
        // This uses double-checked creation: the fast path reads without a lock, and creation
        // happens at most once under the lock.
        if(this.appSource!=null) return this.appSource;
        synchronized(this) {
            if(this.appSource==null) {
                this.appSource = new AppSource();
            }
            return this.appSource;
        }
    }

    public void queueFile(String filePath) { queuedFilePath.add(filePath); }

    public boolean isInitialized() { return isInitialized; }

    public void setInitialFile(File initialFile) {
        Main.initialFile = initialFile.getAbsolutePath();
    }

    public PlatformHelper getPlatformHelper() { return platformHelper; }

    public File getLogFile() {
        return new File(Common.getRootDirectory(), "errlog.txt");
    }

    /**
     * Initialize the application
     */
    public void initializeApp() throws Exception {
        // The platform helper is created here, and the overload creates another only if this one
        // is null.
        initializeApp(PlatformHelper.initPlatformHelper(this), null);
    }

    public void initializeApp(PlatformHelper platform, File preferencesFile) throws Exception {
        System.err.println("current directory: "+new File(".").getCanonicalPath());

        if(Platform.isMac()) {
            String libPath = System.getProperty("java.library.path");
            if (libPath != null) {
                System.err.println("java.library.path at startup: " + libPath);
                // On macOS, extra framework and bundled JVM lib folders are appended to the
                // library path. Each later entry is resolved relative to the path built so far.
                File jvmLibPathFile = new File(libPath, "../PlugIns/vm.jdk/Contents/Home/lib");
                libPath += File.pathSeparator + "/System/Library/Frameworks";
                libPath += File.pathSeparator + jvmLibPathFile.getCanonicalPath();

                libPath += File.pathSeparator + (new File(libPath, "../Frameworks")).getCanonicalPath();
                libPath += File.pathSeparator + (new File(libPath, "../../../../../Frameworks")).getCanonicalPath();

                System.err.println("Setting new library path: " + libPath);
                System.setProperty("java.library.path", libPath);
            }
            ICloudContainer icloud = ICloudContainer.getInstance();
            if(icloud!=null) {
                System.err.println("initial iCloud availability: "+icloud.getAvailability());
                long startTime = System.currentTimeMillis();
                // Startup blocks here until iCloud reports its availability, so sync decisions
                // later see a known state.
                if(icloud.blockUntilAvailabilityIsKnown()){
                    System.err.println("iCloud is available (after "+(System.currentTimeMillis()-startTime)/1000f+" seconds)");
                }
            }
        }

        // initialize the command dispatch
        getDispatcher();

        // load the platform-specific helper and, more importantly, find out what
        // platform we're actually on
        if (platform != null) {
            this.platformHelper = platform;
        } else {
            try {
                this.platformHelper = PlatformHelper.initPlatformHelper(this);
            } catch(Throwable t) {
                System.err.println("Warning: unable to initialize platform-specific helper");
            }
        }

        // need to initialise the directories early on, as both Preferences and
        // other bits depend on the location of some files/folders
        Common.initialiseDirectories(platformHelper);

        if(Platform.isUnix()) {
        }

        // initialise the preferences right away
        preferences = UserPreferences.getInstance(preferencesFile);

        if(DEBUG) {
            System.err.println("loaded platform-specific helper");
        }

        // if we are not in debug, redirect error output to a log file
        if (!DEBUG) {
            try {
                File logFile = getLogFile();
                // make sure the log directory exists
                logFile.getParentFile().mkdirs();

                // stderr is redirected only once, and the original stream is kept. In debug mode
                // output stays on the console.
                if (originalErr == null) {
                    originalErr = System.err;
                    // The log file is truncated on each start, not appended to.
                    System.setErr(new PrintStream(new FileOutputStream(logFile)));
                }
            } catch (Throwable err) {
                System.err.println("Could not redirect debug output to the log file: " + getLogFile());
                err.printStackTrace(System.err);
            }
        }
        System.err.println("Starting "+DESCRIPTIVE_NAME+" at " + new Date());
        System.err.println("Settings Folder: " + Common.getRootDirectory().getPath());
        System.err.println("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        System.err.println("Architecture: " + Platform.architecture());
        System.err.println("Java: "+System.getProperty("java.version")+" ("+System.getProperty("java.vendor")+")");
        System.err.println("Is in sandbox: "+getPlatformHelper().isSandboxed()+"; restricted file access: "+getPlatformHelper().isConstrainedToSandbox());
        System.err.println("Library path: "+System.getProperty("java.library.path"));

        Resources.OVERRIDE_DICTIONARY = getSourceInformation().getOverrideDictionary();

        // initialise the license key manager as early as possible, as other
        // components depend on it.
        licenseInfo = new LicenseInfo(this);


        appEventManager = new AppEventManager(this);

        // disable the HTTP/2 loader of the embedded web view
        System.setProperty("com.sun.webkit.useHTTP2Loader", "false");

        MoneybotURLStreamHandlerFactory.initialize(true);
        initHTTPS();

        // record the current app version in the preferences
        preferences.setSetting("current_version", CURRENT_VERSION);

        // call any additional post-initialization tasks
        if(platformHelper!=null)
            platformHelper.runPostInitializationTasks();

        String defaultDir = preferences.getSetting("gen.data_dir",null);
        if (defaultDir==null) {
            String homeDir = System.getProperty("user.home",null);
            if(homeDir!=null) {
                try {
                    File docDir = new File(homeDir, "My Documents");
                    if (docDir.exists() && docDir.isDirectory()) {
                        defaultDir = docDir.getAbsolutePath();
                    }
                } catch(Exception e) {
                    if(DEBUG) {
                        System.err.println("Error trying to locate ~/Documents directory");
                        e.printStackTrace(System.err);
                    }
                }

                if (defaultDir==null) {
                    try {
                        File docDir = new File(homeDir, "Documents");
                        if (docDir.exists() && docDir.isDirectory()) {
                            defaultDir = docDir.getAbsolutePath();
                        }
                    } catch(Exception e) {
                        if(DEBUG) {
                            System.err.println("Error trying to locate ~/Documents directory");
                            e.printStackTrace(System.err);
                        }
                    }
                }
            }
        }

        isInitialized = true;
    }

    public void addAppEventListener(AppEventListener listener) {
        appEventManager.addAppEventListener(listener);
    }
    public boolean removeAppEventListener(AppEventListener listener) {
        return appEventManager.removeAppEventListener(listener);
    }
    public void fireAppEvent(String event) {
        appEventManager.fireEvent(event);
    }


    /**
     * Initializes our HTTPS handler
     */
    private final void initHTTPS() {
       try {
           httpsHelper = new HttpsHelper2();
           httpsHelper.init(this);
       } catch (Throwable err) {
           System.err.println("Warning: unable to initialize https: " + err);
           if (DEBUG) {
               err.printStackTrace(System.err);
           }
       }
       String defaultUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.1 Safari/605.1.15";
       CustomURLStreamHandlerFactory.setDefaultAgent(defaultUserAgent);
       System.err.println("initialised custom http handler");
   }

    /**
     * @throws java.lang.Exception This method loads (but does not initialize) a an external feature module. Intended
     *                             for use with extensions.
     */
    public synchronized FeatureModule getExternalFeatureModule(String moduleID, File moduleFile, boolean verifySig)
            throws Exception {
        return getModuleLoader().loadFeatureModule(moduleID, moduleFile, verifySig);
    }

    /**
     * @throws java.lang.Exception This method loads (but does not initialize) an internal feature module.
     */
    public synchronized FeatureModule getInternalFeatureModule(String moduleID) throws Exception {
        return getModuleLoader().loadInternalModule(moduleID);
    }

    private synchronized ModuleLoader getModuleLoader() {
        if (moduleLoader == null) {
            moduleLoader = new ModuleLoader(this);
        }
        return moduleLoader;
    }

    /**
     * Gets the file associated with the specified external module ID
     */
    public final File getFileForExternalModule(String moduleID) throws Exception {
        File modulesDir = Common.getFeatureModulesDirectory();
        // Installed extensions are stored as "<id>.mxt" in the modules folder.
        return new File(modulesDir, moduleID + ".mxt");
    }


    /** Load an internal extension.
     * @param moduleID
     * @throws Exception
     */
    public synchronized FeatureModule loadInternalFeatureModule(String moduleID) throws Exception {
        FeatureModule module = getInternalFeatureModule(moduleID);
        addFeatureModule(module);
        return module;
    }


    /**
     * @throws java.lang.Exception This method is intended to load external modules. Intended for use with extensions.
     */
    public synchronized FeatureModule loadExternalFeatureModule(String moduleID, File moduleFile, boolean verifySig)
                                                                                                throws Exception {
        FeatureModule module = getExternalFeatureModule(moduleID, moduleFile, verifySig);
        addFeatureModule(module);
        return module;
    }



    /**
     * This method is intended to load external modules after installation. Intended for use with extensions.
     */
    public synchronized FeatureModule loadInstalledExternalFeatureModule(String moduleID) throws Exception {
        // Should we verify the signature of the module
        StreamTable moduleInfo = preferences.getModuleInfo(moduleID);
        // Signature checking defaults to on when the module info has no "verify" entry.
        boolean verifySig = moduleInfo.getBoolean("verify", true);
        return loadExternalFeatureModule(moduleID, getFileForExternalModule(moduleID), verifySig);
    }

    /**
     * Gets the FeatureModule with the given ID
     */
    public synchronized FeatureModule getModuleForID(String moduleID) {
        for (FeatureModule module : getLoadedModules()) {
            if (module != null && module.getIDStr().equals(moduleID)) {
                return module;
            }
        }

        return null;
    }

    /**
     * Any already-loaded module with the same ID is unloaded first, so at most one module per ID
     * stays registered. Iterating while unloading is fine because the list is copy-on-write.
     */
    synchronized void addFeatureModule(FeatureModule module) {
        // first unload any old modules with this same name
        try {
            for(FeatureModule fm : featureModules) {
                if(module.getIDStr().equals(fm.getIDStr())) {
                    unloadModule(fm);
                }
            }
        } catch(Exception e) {
            if(DEBUG) {
                System.err.println("Error unloading old version of extension: " + e);
                e.printStackTrace(System.err);
            }
        }

        featureModules.add(module);

        // and now init
        try {
            long moduleInitStart = System.currentTimeMillis();
            module.init();
            System.err.println("initialized extension "+module.getIDStr()+" in "+(System.currentTimeMillis() - moduleInitStart)/1000.0+" seconds");
        } catch(java.lang.IncompatibleClassChangeError classErr) {
            System.err.println("Error loading extension module " + module.getIDStr() + ": ");
            classErr.printStackTrace();
            try {
                uninstallModule(module);
            } catch (Throwable t) {
                // no matter
            }
            return;
        } catch(Throwable t) {
            System.err.println("Error loading extension module " + module.getIDStr() + ": ");
            t.printStackTrace();
            getUI().showInfoMessage(getResources().getString("error_loading_module") + ": " + t);
            // continue on (do not unload)
        }

        // notify listeners that the module list changed
        notifyModulesUpdated();
    }

    /** Add a listener for notifications about feature modules starting */
    public void addModuleListener(ModuleListener l) {
        if (l == null) {
            return;
        }
        // Listeners are held weakly and compared by identity. Adding the same listener twice does
        // nothing, and collected listeners are skipped when notifying.
        for (WeakReference<ModuleListener> refs : moduleListeners) {
            if (refs.get() == l) {
                return;
            }
        }
        moduleListeners.add(new WeakReference<ModuleListener>(l));
    }

    /** Remove a listener for notifications about feature modules starting */
    public void removeModuleListener(ModuleListener l) {
        moduleListeners.removeIf(ref -> ref.get() == l);
    }

    private void notifyModulesUpdated() {
        for (WeakReference<ModuleListener> ref : moduleListeners) {
            ModuleListener listener = ref.get();
            if (listener == null) {
                continue;
            }
            // One failing listener does not stop the others from being notified.
            try {
                listener.moduleListUpdated();
            } catch (Throwable t) {
                if(DEBUG) {
                    t.printStackTrace(System.err);
                }
            }
        }
    }
    
    public synchronized FeatureModule[] getLoadedModules() {
        return featureModules.toArray(new FeatureModule[0]);
    }
    
    /**
     * Unload and cleanup errors are swallowed so the module's invokers, views and editors are
     * always removed. The loop removes every occurrence of the module.
     */
    private synchronized void unloadModule(FeatureModule module) throws Exception {
        try {
            module.unload();
        } catch(Throwable e) {
        }
        /* Remove any references to the module from Pelnovia */
        try {
            module._cleanup();
        } catch(Throwable t) {
            // not always fatal
        }
        featureInvokers.removeIf(invoker -> invoker.getModule() == module);
        externalViews.removeIf(viewInfo -> viewInfo.getExtension() == module);
        externalAcctEditors.removeIf(editorInfo -> editorInfo.getExtension() == module);
        while (featureModules.remove(module)); // remove it
        // notify listeners modules have updated
        notifyFeatureListeners();
        notifyViewListeners();
        notifyModulesUpdated();
    }

    public synchronized void uninstallModule(FeatureModule module) throws Exception {
        unloadModule(module);
        removeInstalledModule(module.getIDStr(), module.getSourceFile());
    }

    /** Removes an extension that could not be loaded (see getUnloadableExtensionIDs): its prefs entry and its file. */
    public synchronized void uninstallUnloadableModule(String moduleID) throws Exception {
        unloadableExtensionIDs.remove(moduleID);
        removeInstalledModule(moduleID, getFileForExternalModule(moduleID));
    }

    private void removeInstalledModule(String moduleID, File moduleFile) {
        preferences.removeModule(moduleID);
        try { savePreferences(); } catch(Exception e) { }
        // A collection is requested before deleting the file, presumably so that unreferenced
        // class loaders release their handle on it. If deletion still fails, the file is renamed
        // with an ".old" suffix.
        System.gc();
        try {
            if(moduleFile != null) {
                if(!moduleFile.delete()) {
                    // something must hold it open because we cannot delete it
                    // renaming is ok
                    File newPath = new File(moduleFile.toString()+".old");
                    if(DEBUG) System.err.println("renaming "+moduleFile+" to "+newPath);
                    if(!moduleFile.renameTo(newPath)) {
                        if(DEBUG) System.err.println("can't rename "+moduleFile);
                    }
                }
            }
        } catch(Exception e) {
            if(DEBUG) {
                System.err.println("Unable to clean out module file: " + e);
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Installs an extension into the Pelnovia environment. This method will first unload any module with the same
     * ID.
     */
    public synchronized void installModule(File fromFile, String moduleID, boolean verifySig) throws Exception {
        // first unload any module with the same ID
        Optional<FeatureModule> oldMod = featureModules.stream().filter(mod->mod.getIDStr().equals(moduleID)).findFirst();
        if(oldMod.isPresent()) {
            unloadModule(oldMod.get());
        }
        // and now copy the file in
        File toFile = getFileForExternalModule(moduleID);
        try {
            if(toFile.exists()) {
                if(!toFile.delete()) {
                    // something must hold it open because we cannot delete it
                    // renaming is ok
                    File newPath = new File(toFile.toString()+".old");
                    if(DEBUG) System.err.println("renaming "+toFile+" to "+newPath);
                    if(!toFile.renameTo(newPath)) {
                        if(DEBUG) System.err.println("can't rename "+toFile);
                    }
                }
                // The path is recomputed after a delete or rename attempt; the copy always targets
                // the standard module path.
                toFile = Main.this.getFileForExternalModule(moduleID);
            }
        } catch(Throwable e) {
            // ignore
        }

        IOUtils.copyFile(fromFile, toFile);

        // The module is recorded in preferences before it is loaded, because loading reads its
        // verify flag from there.
        preferences.addModule(moduleID, verifySig);
        loadInstalledExternalFeatureModule(moduleID);

        try { savePreferences(); } catch(Exception e) { }
    }

    /**
     * Initialize the Pelnovia application
     */
    public void startApplication() {

        // Extensions

        // load internal (bundled) extensions
        Set<String> internalExtensionIDs = new HashSet<>();
        // This ID is loaded as a bundled extension and is also in the suppressed list, so it is
        // never loaded a second time as an installed one.
        internalExtensionIDs.add("moneyforesight"); // always load Reports
        // check for other bundled extensions
        internalExtensionIDs.addAll(getSourceInformation().getBundledExtensionIDs());
        // load the extensions
        for(String extID : internalExtensionIDs) {
            if (extID == null || extID.trim().length() <= 0) continue;
            try {
                loadInternalFeatureModule(extID);
            } catch(Throwable e) {
                // shouldn't be any initialisation errors with these, but to be on the safe side
                System.err.println("Error loading extension: "+e+" for supposedly bundled extension '"+extID+"'");
            }
        }

        // load feature modules stored in the modules directory
        System.err.println("initializing extensions at "+new Date());
        String[] moduleIDs = preferences.getModuleIDs();
        StringUtils.sortStringArray(moduleIDs);

        // Suppressed IDs are matched in lower case after trimming, so the suppression list must
        // hold lower-case IDs.
        List<String> suppressedExtensionIDs = getSuppressedExtensionIDs();

        // Outdated extensions are collected locally and published in one assignment at the end, so
        // getUnloadableExtensionIDs never sees a half-built list.
        ArrayList<String> unloadableExtensionIDs = new ArrayList<>();
        for (String moduleID : moduleIDs) {
            // do a check to see whether we should skip extensions
            if(suppressedExtensionIDs.contains(moduleID.trim().toLowerCase())) continue;
            try {
                loadInstalledExternalFeatureModule(moduleID);
            } catch(OutdatedExtensionException e) {
                System.err.println("  outdated extension: "+moduleID);
                unloadableExtensionIDs.add(moduleID);

            } catch(OutdatedAppException e) {
                System.err.println("  extension: " + moduleID +" is too new for this version of " + getSourceInformation().getAppName());
                unloadableExtensionIDs.add(moduleID);
            } catch(FileNotFoundException | NoSuchFileException fnfe) {
                System.err.println("  file not found for "+moduleID+" extension");
            } catch(Throwable e) {
                System.err.println("Error loading extension: "+e+" for module '"+moduleID+"'");
                e.printStackTrace(System.err);
            }
        }
        this.unloadableExtensionIDs = new ArrayList<>(unloadableExtensionIDs);
        System.err.println("finished initializing all extensions at "+new Date());

        // create a listener to listen for preference updates
        propertyUpdatePreferenceListener = new PreferencesListener() {
            public void preferencesUpdated() {
                Properties props = System.getProperties();
                // With proxy on, the same host and port serve http and https, and the defaults are
                // localhost and 80. Proxy credentials are read at each authentication request, so
                // edits take effect without re-registering.
                if (preferences.getBoolSetting("net.use_proxy", false)) {
                    String proxyHost = preferences.getSetting("net.proxy_host", "localhost");
                    String proxyPort = preferences.getSetting("net.proxy_port", "80");
                    props.setProperty("http.proxyHost", proxyHost);
                    props.setProperty("http.proxyPort", proxyPort);
                    props.setProperty("https.proxyHost", proxyHost);
                    props.setProperty("https.proxyPort", proxyPort);

                    if (preferences.getBoolSetting("net.auth_proxy", false)) {
                        Authenticator.setDefault(new Authenticator() {
                            @Override
                            protected PasswordAuthentication getPasswordAuthentication() {
                                String proxyUser = preferences.getSetting("net.proxy_user", "");
                                String proxyPass = preferences.getSetting("net.proxy_pass", "");
                                return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
                            }
                        });
                    } else {
                        Authenticator.setDefault(null);
                    }
                } else {
                        props.remove("http.proxyHost");
                        props.remove("http.proxyPort");
                        props.remove("https.proxyHost");
                        props.remove("https.proxyPort");
                    Authenticator.setDefault(null);
                }
                OnlineTxn.PREFER_AMT_SIGN_TO_TXN_TYPE = preferences.getBoolSetting(
                                  "prefer_amt_sign_to_txn_type", false);
                OFXConnection.DEFAULT_APP_ID = preferences.getSetting("ofx.app_id", OFXConnection.DEFAULT_APP_ID);
                OFXConnection.DEFAULT_APP_VER = preferences.getSetting("ofx.app_version", OFXConnection.DEFAULT_APP_VER);
            }
        };
        preferences.addListener(propertyUpdatePreferenceListener);
        // The listener is run once right away so the current settings apply at startup as well as
        // on change.
        propertyUpdatePreferenceListener.preferencesUpdated();

                if (invokeAndQuitURI == null) {
                    ui = getUI();
                }

        String startupAction = getPreferences().getSetting("startup_action", "recent");
        AccountBookWrapper startBook = null;
        System.err.println("starting file opening routines at "+new Date());
        try {
            // Importable and legacy files named on the command line are queued for import after
            // the UI starts, not opened as books. Clearing initialFile stops them from being
            // treated as a book folder below.
            if(initialFile!=null && (
                    initialFile.toUpperCase().endsWith(".OFX") ||
                    initialFile.toUpperCase().endsWith(".QIF") ||
                    initialFile.toUpperCase().endsWith(".QFX") ||
                    initialFile.toUpperCase().endsWith(".OFC") ||
                    initialFile.toUpperCase().endsWith(".CSV") ||
                    initialFile.toUpperCase().endsWith(".TAB") ||
                    initialFile.toUpperCase().endsWith(".TXT") ||
                    initialFile.toUpperCase().endsWith(".TEXT")||
                    initialFile.toUpperCase().endsWith(".MD") )) {
                queueFile(initialFile);
                initialFile = null;
            }

            // load the default account folder
            if(startBook==null && initialFile!=null) {
                try {
                    // An invalid book is dropped so setCurrentBook receives null rather than a
                    // broken book.
                    startBook = AccountBookWrapper.wrapperForFolder(new File(initialFile));
                    if(startBook!=null && startBook.getBook().isValid()) {
                        // great, it's ok
                    } else {
                        startBook = null;
                    }
                    initialFile = null;
                } catch(Exception e) {
                    if(DEBUG) {
                        System.err.println("error opening file: "+e);
                        e.printStackTrace(System.err);
                    }
                }
            } else if(startBook==null && startupAction.equalsIgnoreCase("recent")) {
                // The stored value can end in ".pelnovia", be a bare name without a separator,
                // or be something else. The first two are tried by name and then as a folder;
                // anything else falls back to the older single-file setting.
                String accountBookStr = preferences.getSetting("current_accountbook");
                System.err.println("opening last file: "+accountBookStr);
                if(accountBookStr!=null && accountBookStr.endsWith(".pelnovia")) {
                    startBook = AccountBookWrapper.wrapperForName(accountBookStr);
                    if(startBook==null && AccountBook.isValidBookFile(accountBookStr)) {
                        startBook = AccountBookWrapper.wrapperForFolder(new File(accountBookStr));
                    }
                } else if(accountBookStr!=null && accountBookStr.indexOf(File.separatorChar)<0) {
                    startBook = AccountBookWrapper.wrapperForName(accountBookStr);
                    if(startBook==null && AccountBook.isValidBookFile(accountBookStr)) {
                        startBook = AccountBookWrapper.wrapperForFolder(new File(accountBookStr));
                    }
                } else {
                    // no book file but we may have a current account file
                    String oldAccountPath = preferences.getSetting("current_account_file");
                    if(!StringUtils.isEmpty(oldAccountPath)) {
                        File oldAccountFile = new File(oldAccountPath);
                        // there was previously open a single account
                        if(oldAccountFile.exists() && oldAccountFile.isFile()) {
                            if(oldAccountPath.toUpperCase().endsWith(".MD")) {
                                queueFile(oldAccountPath);
                            }
                        } else {
                            // file doesn't exist or is a folder.  we have to ignore this
                            preferences.setSetting("current_account_file", (String)null);
                        }
                    }
                }
            }
        } catch(Exception e) {
            if(DEBUG) {
                System.err.println("error opening file: "+e);
                e.printStackTrace(System.err);
            }
        }
        // This is called even with null, so the UI is always told the startup outcome.
        setCurrentBook(startBook);
        System.err.println("finished file opening routines at "+new Date());

                // In invoke-and-quit mode no UI is created up front. The URI runs, the book is
                // saved, and the app exits.
                if (invokeAndQuitURI != null) {
                    try {
                        showURL(invokeAndQuitURI);
                        saveCurrentAccount();
                        shutdown();
                    } catch(Exception e) {
                        System.err.println("Error invoking pelnovia: "+e);
                        e.printStackTrace(System.err);
                    }
                } else {
                    getUI().go();
                    if (invokeURI != null) {
                        showURL(invokeURI);
                    }
                    for (File script : initialScripts) {
                        try {
                            getPythonInterpreter().execfile(script.getAbsolutePath());
                        } catch (Throwable t) {
                            System.err.println("Error running python script "+script+": "+t);
                            t.printStackTrace(System.err);
                        }
                    }

                    ArrayList<File> queuedFiles = new ArrayList();
                    // The queue is swapped for a fresh list before iterating, so files queued
                    // while importing go to the new list and do not disturb this loop.
                    ArrayList<String> localQueuedPaths = queuedFilePath;
                    queuedFilePath = new ArrayList();
                    for (String path : localQueuedPaths) {
                        File f = new File(path);
                        // Files that have gone missing or are unreadable since they were queued
                        // are silently dropped.
                        if (f.exists() && f.canRead())
                            queuedFiles.add(f);
                    }
                    if (queuedFiles.size() > 0)
                        getUI().importFiles(queuedFiles);

                }
    }

    public final List<String> getSuppressedExtensionIDs() {
        ArrayList<String> suppressedExtensionIDs = new ArrayList();
        List<String> excludeExtIDs = getSourceInformation().getExcludedExtensions();
        if(excludeExtIDs!=null) suppressedExtensionIDs.addAll(excludeExtIDs);
        // extensions that are built in should not be installable
        suppressedExtensionIDs.add("jpython");
        suppressedExtensionIDs.add("python");
        suppressedExtensionIDs.add("moneyforesight"); // loaded as a bundled extension
        suppressedExtensionIDs.add("updater");
        return suppressedExtensionIDs;
    }

    /**
     * Gets the command dispatcher, creating it on first use
     */
    protected synchronized Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }

    public synchronized PelnoviaUI getUI() {
        return getUI(true);
    }

    public synchronized PelnoviaUI getUI(boolean doBackgroundSyncing) {
        if (ui == null) {
            ui = new PelnoviaGUI(this);
            // we must do this after the ui, because the next step looks to fire
            // ui events, which won't happen if there isn't one defined
            if (doBackgroundSyncing) {
                startBackgroundSyncing();
            }
        }
        return ui;
    }

    /**
     * Initialize a python interpreter so that it can be used by Pelnovia, either internal or 3rd party
     * @param python
     */
    public void initializePythonInterpreter(PythonInterpreter python) {
        // The book and UI are set as they are at the time of the call. An interpreter made before
        // a book switch keeps the old book until it is reset or initialised again.
        AccountBook book = getCurrentAccountBook();
        python.set("pelnovia", this);
        python.set("pelnovia_data", book);
        python.set("pelnovia_ui", ui);
        if (ui != null) {
            ui.initializePythonInterpreter(python);
        }
    }

    public void resetPythonInterpreter(PythonInterpreter python) {
        python.set("pelnovia", null);
        python.set("pelnovia_data", null);
        python.set("pelnovia_ui", null);
        if (ui != null) {
            ui.resetPythonInterpreter(python);
        }
    }

    private static boolean PYTHON_INTERPRETER_INITIALISED = false;
    private static final Object PYTHON_INTERPRETER_LOCK = new Object();
    public PythonInterpreter getPythonInterpreter() {
        // the global python runtime is initialised only once, under a lock
        synchronized(PYTHON_INTERPRETER_LOCK) {
            if(!PYTHON_INTERPRETER_INITIALISED) {
                // keep the python path and the cache folder within our own python directory
                File pythonDir = Common.getPythonDirectory();
                File cacheDir = new File(pythonDir, "cache");
                cacheDir.mkdirs();

                System.setProperty("python.path", pythonDir.getAbsolutePath());
                System.setProperty("python.cachedir", cacheDir.getAbsolutePath());
                System.setProperty("python.cachedir.skip", "false");

                System.err.println("python.path: " + System.getProperty("python.path"));
                System.err.println("python.cachedir: " + System.getProperty("python.cachedir"));
                System.err.println("python.cachedir.skip: " + System.getProperty("python.cachedir.skip"));

                String pythonPath = pythonDir.getAbsolutePath();
                // These properties start from the current system properties, with install.root
                // pointing at the app's Python folder.
                Properties preProps = new Properties(System.getProperties());
                preProps.putAll(System.getProperties());
                preProps.setProperty("install.root", pythonPath);
                Properties postProps = new Properties();
                postProps.setProperty("python.path", pythonPath);
                postProps.setProperty("python.cachedir", cacheDir.getAbsolutePath());
                postProps.setProperty("python.cachedir.skip", "false");
                postProps.setProperty("path", pythonPath);
                postProps.setProperty("cachedir", cacheDir.getAbsolutePath());
                postProps.setProperty("cachedir.skip", "false");
                PythonInterpreter.initialize(preProps, postProps, new String[]{""});
                PYTHON_INTERPRETER_INITIALISED = true;
            }
        }

        if(DEBUG) {
            System.err.println("initialising python interpreter");
        }
        PythonInterpreter python=new PythonInterpreter();
        // use utf8 rather than the default ascii encoding
        python.getSystemState().setdefaultencoding("utf8");
        initializePythonInterpreter(python);
        return python;
    }

    private synchronized void startBackgroundSyncing() {
        if(backgroundThread==null || !backgroundThread.isRunning()) {
            backgroundThread = new BackgroundOpsThread(this);
            backgroundThread.start();
        }
    }

    public BackgroundOpsThread getBackgroundThread() { return backgroundThread; }
    
    // ===============================================================
    // JLinkListener interface
    // ===============================================================

    public void linkActivated(Object target, InputEvent evt) {
        if (target instanceof ReportSpec) {
            getUI().showReport((ReportSpec) target);
        } else {
                showURL(String.valueOf(target));
        }
    }

    public void showURL(String url) {
        // web links go to the browser; pelnovia links are dispatched as commands
        final String command = URLUtil.parseNextItem(url).toLowerCase();
        if (command.equals("http") || command.equals("https")) {
            if(ui!=null) getUI().showInternetURL(url);

        } else if(command.equals(URLUtil.getPelnoviaURLPrefix())) {
            // The scheme and then the command name are stripped, each followed by one optional
            // colon. For example, with the Pelnovia prefix, a URI like "<prefix>:fmodule:abc:go"
            // leaves "abc:go" for the extension.
            String restOfCommand = url.substring(command.length());
            if(restOfCommand.startsWith(":")) {
                restOfCommand = restOfCommand.substring(1);
            }
            String mdCommand = URLUtil.parseNextItem(restOfCommand).toLowerCase();

            // get rid of the rest of the command
            restOfCommand = restOfCommand.substring(mdCommand.length());
            if(restOfCommand.startsWith(":")) {
                restOfCommand = restOfCommand.substring(1);
            }

            // special case.  intercept pelnovia:fmodule:<mod_id>[:command]
            if (mdCommand.equals("fmodule")) {
                invokeFeatureModuleURI(restOfCommand);
            } else {
                getDispatcher().invoke(mdCommand, restOfCommand);
            }
        }
    }


    public void showWebsite(String url) {
        // only web links are shown here
        String command = URLUtil.parseNextItem(url).toLowerCase();
        if (command.equals("http") || command.equals("https")) {
            if(ui!=null) getUI().showInternetURL(url);

        } 
    }



    /**
     * This method should be called by a non-gui thread. It waits (up to 20 seconds) until startup has finished.
     */
    public boolean waitForUI() {
        // On the event thread this never blocks and never creates the UI; it only reports whether
        // one exists.
        if(SwingUtilities.isEventDispatchThread()) {
            // if someone calls this from an event dispatch thread, return the ui if it has been initialized, but
            // don't open it if it hasn't been, because that will cause the event thread to block until the initialization is completed
            return (ui==null? false:true);
        } else {
            // not an awt thread.  it can block.
            long waitLimit = System.currentTimeMillis()+(20*1000);
            while(!finishedStartup && waitLimit>System.currentTimeMillis()) {
                try { Thread.sleep(1000); } catch(Throwable e) { }
            }
            return (ui==null? false:true);
        }
    }
    
    
    public void setVerifier(SecretKeyVerifier verifier) {
        // we currently don't set a verifier for the data file
    }
    
    public String getPassphrase(String hint) {
        return getUI().getPassphrase(null, hint);
    }
    
    public String getPassphrase(String filename, String hint) {
        return getUI().getPassphrase(filename, hint);
    }

    /**
     * Gets a handle to the https helper
     */
    public HttpsHelper getHttpsHelper() {
        return httpsHelper;
    }

    /**
     * This only warns when encryption is unavailable; the export still goes ahead.
     */
    private final void checkCanSaveWithEncryption(AccountBookWrapper localStorage) {
        if(FileUtils.checkEncryptionOK(localStorage)==false) {
            getUI().showErrorMessage(getResources().getString("encrypt_not_available"));
        }
    }

    /**
     * Copies the current book into the archive book, then removes from the archive all
     * transactions dated on or after the cut-off date. Optionally the archived
     * transactions are removed from the current book, adjusting the start balances
     * of the affected accounts.
     * @param fromBookWrapper
     * @param archiveBookWrapper
     * @param cutOffDate An integer date, in YYYYMMDD format.
     * @param removeTxnsFromNew
     * @param onlyRemoveUnclearedTxns
     * @param keepReminders
     * @return
     * @throws java.lang.Exception
     */
    public final boolean archiveTxns(
        AccountBookWrapper fromBookWrapper, AccountBookWrapper archiveBookWrapper,
        int cutOffDate, boolean removeTxnsFromNew, boolean onlyRemoveUnclearedTxns, boolean keepReminders)
        throws Exception
    {
        AccountBook fromBook = fromBookWrapper.getBook();
        AccountBook archiveBook = archiveBookWrapper.getBook();
        try {
            System.err.println("Archiving to "+archiveBook);
            // first we save the current book
            saveAccountBook(fromBookWrapper);
            // then we copy the entire folder
            try { 
                IOUtils.copyFolder(fromBook.getRootFolder(), archiveBook.getRootFolder()); 
            } catch(Throwable t) {
                System.err.println("Warning: syncing file descriptor threw an exception: "+t);
            }
            IOUtils.copyDirectoryContents(fromBook.getRootFolder(), archiveBook.getRootFolder());
            
            // The archive is an exact copy of the current book, so its passphrase is answered with
            // the current book's key and the user is not prompted.
            SecretKeyCallback passwdCallback = new SecretKeyCallback() {
                
                public void setVerifier(SecretKeyVerifier verifier) {
                    // we currently don't set a verifier for the data file
                }
                
                public String getPassphrase(String hint) {
                    return getPassphrase(null, hint);
                }

                public String getPassphrase(String filename, String hint) {
                    return fromBookWrapper.getEncryptionKey();
                }
            };

            // The archive must load both local storage and the data model before it can be edited;
            // if either fails, nothing is changed and false is returned.
            if(!archiveBookWrapper.loadLocalStorage(passwdCallback)) {
                return false;
            }
            if(!archiveBookWrapper.loadDataModel(passwdCallback)) {
                return false;
            }
        } catch (Exception e) {
            System.gc();
            e.printStackTrace(System.err);
            getUI().showErrorMessage(getResources().getString("archive_error") + ": " + e);
            return false;
        }

        // Reminders are copied along with the folder, so unless they are kept they are cleared
        // from the archive to avoid reminders firing in two books.
        if(!keepReminders) {
            // remove all reminders from the archive file.
            ReminderSet archiveReminders = archiveBook.getReminders();
            for(Reminder r : archiveReminders.getAllReminders()) {
                archiveReminders.removeReminder(r);
            }
        }
        System.gc();
        TransactionSet archiveTxns = archiveBook.getTransactionSet();
        TransactionSet currentTxns = fromBook.getTransactionSet();
        TxnSet txns = archiveTxns.getAllTxns();
        AbstractTxn atxn, atxn2;
        boolean archiveIt = true;
        boolean removeIt = false;
        
        // we don't need all this recalculation and interim repaint stuff
        currentBook.getBook().setRecalcBalances(false);
        archiveBook.setRecalcBalances(false);

        // ok, DISABLE DROPBOX for the archive file.  Just remove the root key from both stores
        archiveBook.getRootAccount().removeParameter("netsync.dropbox.fileid");
        archiveBook.getRootAccount().setParameter("netsync.dropbox_enabled", false);
        archiveBook.getLocalStorage().remove("netsync.dropbox.fileid");
        archiveBook.getLocalStorage().put("netsync.dropbox_enabled", false);
        archiveBook.getLocalStorage().save();

        System.err.println("Archiving transactions on or before "+cutOffDate+"  remove from current: "+removeTxnsFromNew+";  onlyRemoveCleared: "+onlyRemoveUnclearedTxns);
        
        try {
        HashMap<Account, String> changedAccounts = new HashMap<Account, String>();
        Account acct;
        int sn2;
        for(Iterator it = txns.iterator(); it.hasNext(); ) {
            atxn = (AbstractTxn)it.next();
            // Only parent transactions are walked here; their splits are handled through the
            // parent, so a split seen on its own is skipped to avoid counting it twice.
            if(atxn.getParentTxn()!=atxn) {
                continue; // only operate on parent transactions
            }
            // The comparison is strict, so a transaction dated exactly on cutOffDate stays out of
            // the archive. For example, with cutOffDate 20230101, a transaction dated 20221231 is
            // archived and one dated 20230101 is not.
            archiveIt = atxn.getDateInt() < cutOffDate;
            removeIt = removeTxnsFromNew;

            // never remove investment transactions from the current file.
            if(removeIt && TxnUtil.txnTouchesInvestment(atxn)) {
                removeIt = false;
            }

            // if we have said only remove cleared ones
            // then we must make sure the txn is cleared.
            if (onlyRemoveUnclearedTxns) {
                if (!TxnUtil.txnIsClearedForArchiving(atxn)) {
                    removeIt = false;
                }
            }
            
            // A transaction that is not archived is taken out of the archive copy and always stays
            // in the current book.
            if(!archiveIt) {
                removeIt = false;
                archiveTxns.removeTxn(atxn);
            }

            if(archiveIt && removeIt) {
                // look up the matching txn in the current book by ID
                atxn2 = currentBook.getBook().getTransactionSet().getTxnByID(atxn.getParentTxn().getUUID());
                if(atxn2!=null) {
                    if(atxn2 instanceof ParentTxn) {
                        ParentTxn ptxn2 = (ParentTxn)atxn2;
                        currentTxns.removeTxn(ptxn2);
                        // adjust the accounts from the txn
                        acct = ptxn2.getAccount();
                        if(!AcctFilter.CATEGORY_FILTER.matches(acct)) {
                            // Removing a transaction also removes its effect on the running
                            // balance, so the start balance absorbs it to keep later balances
                            // unchanged. For example, with an unadjusted start balance of 1000 and
                            // a parent value of -250, the new start balance is 750. Categories
                            // are skipped because they carry no start balance here.
                            acct.setStartBalance(acct.getUnadjustedStartBalance() + ptxn2.getValue());
                            // The map is used as a set, so each changed account is synced once,
                            // however many transactions touched it.
                            changedAccounts.put(acct, "");
                        }
                        // Every non-category split account is adjusted in the same way, by
                        // adding the split's value to its unadjusted start balance.
                        for(sn2=ptxn2.getSplitCount()-1; sn2>=0; sn2--) {
                            SplitTxn split = ptxn2.getSplit(sn2);
                            acct = split.getAccount();
                            if(!AcctFilter.CATEGORY_FILTER.matches(acct)) {
                                acct.setStartBalance(acct.getUnadjustedStartBalance() + split.getValue());
                                changedAccounts.put(acct, "");
                            }
                        }
                    } else {
                        System.err.println("Error: transaction with ID "+atxn.getParentTxn().getUUID()+" does not have a matching archive txn ("+atxn.getParentTxn()+")");
                    }
                }
            }
        }
            // fix up accounts
            for(Iterator aIt = changedAccounts.keySet().iterator(); aIt.hasNext(); ) {
                // Start balances are written back only after all removals, so each account is
                // synced once with its final value.
                acct = (Account)aIt.next();
                acct.syncItem();
            }
        } finally {
            // this will call the recalculate method for all the accounts
            fromBook.setRecalcBalances(true);
        }

        try {
            // save the archive book
            saveAccountBook(archiveBookWrapper);
            return(true);
        } catch(Exception e) {
            e.printStackTrace(System.err);
            getUI().showErrorMessage(getResources().getString("error_saving_file") + ": " + e);
            return false;
        }
    }

    /**
     * Saves the current account book.
     */
    public boolean saveCurrentAccount() {
        // A local copy is taken so a concurrent book switch cannot change the book between save
        // and sync.
        AccountBookWrapper currentBook = this.currentBook;
        
        if(appEventManager!=null)
            appEventManager.fireEvent("md:file:presave");


        boolean result = false;
        // With no book open there is nothing to save, which counts as success. The pre-save event
        // has already fired at this point.
        if(currentBook == null) return true;
        
        try {
            result = currentBook.getBook().save();
            if(result)
                getUI().setStatus(getUI().getStr("did_save_data"), 0);
        } catch (Exception e) {
            getUI().showErrorMessage(getResources().getString("error_saving_file") + ": " + e);
            e.printStackTrace(System.err);
        }
        
        if(appEventManager!=null)
            appEventManager.fireEvent("md:file:postsave");

        // The syncer is woken after every save attempt, even a failed one.
        Syncer syncer = currentBook.getBook().getSyncer();
        if(syncer!=null) {
            syncer.wakeUp();
        }

        return result;
    }

    public boolean saveAccountBook(AccountBookWrapper currentAccount) {
        if(currentAccount==null) {
            System.err.println("Asked to save null book");
            return false; // nothing to do
        } else {
            return currentAccount.getBook().save();
        }
    }
    
    public boolean exportFile(AccountBookWrapper rootAccount, File f, int format, TxnFilter txnFilter) {
        try {
            checkCanSaveWithEncryption(rootAccount);
            FileUtils.writeExportFile(rootAccount, f, format, preferences, txnFilter, ui);
            if(ui!=null) {
                getUI().setStatus(getUI().getStr("export_done"), 0);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            getUI().showErrorMessage(getResources().getString("error_saving_file") + ": " + e);
            return false;
        }
    }
    
    /**
     * Changes to a new book, and saves the old book automatically.
     * @param wrapper Pass in null to just close the previous account book.
     */
    public boolean setCurrentBook(AccountBookWrapper wrapper) {
        // Reopening the same book is refused, so the current book is not saved, closed and
        // reloaded onto itself.
        if(wrapper!=null && currentBook!=null && wrapper.getBook().equals(currentBook.getBook())) {
            // we can safely ignore switching the current file to the current file
            System.err.println("Was asked to re-open same account book: "+currentBook+"\n no-op'ing");
            return false;
        }

        // save off our old book
        AccountBookWrapper previousBook = currentBook;

        // The UI may replace the requested wrapper or return null. From here on, the returned
        // wrapper is the one that gets opened.
        wrapper = getUI().prepareToOpenData(wrapper);

        // load the new book, asking again for the password while it is wrong
        if (wrapper != null) {
            boolean badPassword = true;
            Exception exception = null;

            SecretKeyCallback passwordCallback = getUI().getSecretKeyCallback(wrapper);
            
            // The load is retried for as long as the error is a bad password, so the user can
            // retry entering it. Any other failure ends the loop through the exception branch
            // below.
            while(badPassword) {
                badPassword = false;
                try {
                    if(!wrapper.loadLocalStorage(passwordCallback))
                        return false;
                    if(!wrapper.loadDataModel(passwordCallback)) {
                        return false;
                    }
                } catch (MDException e) {
                    // Code 1004 is the bad-password case. It re-prompts instead of failing.
                    if (e.getCode() == 1004) { // bad password
                        badPassword = true;
                        getUI().showErrorMessage(getResources().getString("bad_password"));
                    } else {
                        e.printStackTrace(System.err);
                        badPassword = false;
                        exception = e;
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    badPassword = false;
                    exception = e;
                }
                
                // Once any error other than a bad password is recorded, the user is shown an error
                // dialog and the switch is abandoned. The previous book stays current.
                if (exception != null) {
                    getUI();
                    Object[] options = {MDStrings.getSingleton().ok, MDStrings.getSingleton().help_support_site};
                    String errorMessage = "<html>" + getUI().getErrorMessageHTML(exception) + "</html>";
                    int choice = JOptionPane.showOptionDialog(null,
                            errorMessage,
                            MDStrings.getSingleton().error_loading_title,
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE, null,
                            options, options[0]);
                    switch (choice) {
                        case 1:
                            getUI().showInternetURL("https://support.example/help");
                            break;
                    }

                    return false; // we have displayed an error. not much else we can do here.
                }

            }

            // Books stored outside internal storage are registered so they can be found again by
            // path.
            if(!AccountBookUtil.isWithinInternalStorage(wrapper.getBook())) {
                AccountBookUtil.registerExternalAccountBook(wrapper.getBook());
            }
        }
        
        // get rid of the old book
        if(previousBook!=null) {
            appEventManager.fireEvent("md:file:closing");
            // save current account
            if(!saveCurrentAccount())
                return false;

            appEventManager.fireEvent("md:file:closed");
            // clean up and back up the old book on the background thread
            getBackgroundThread().runOnBackgroundThread(new Runnable() {
                public void run() {
                    PelnoviaUI ui = Main.this.ui;
                    if (ui!=null) {
                        ui.setStatus(ui.getStr("closing_and_syncing_changes"), -1);
                    }
                    previousBook.getBook().cleanUp();
                    // backup the previous book
                    if (!SUPPRESS_BACKUPS) {
                        try {
                            if (ui!=null) {
                                ui.setStatus(ui.getStr("backing_up")+": "+previousBook, -1);
                            }
                            FileUtils.backupFileIfNecessary(previousBook.getBook().getRootFolder(), preferences, true, Main.this);
                        } catch(Throwable th) {
                            System.err.println("Unable to automatically backup file:"+th.toString());
                        }
                    }
                }
            });
        }

        // The new book becomes current only after the old one is saved; passing null leaves no
        // book open.
        currentBook = wrapper;
        
        if(currentBook!=null) {
            // remember the book that was opened last
            String lastOpenedFile;
            // Books in internal storage are remembered by name, while external books are
            // remembered by absolute path. The startup logic below tells the two apart by whether
            // the value contains a path separator.
            if(AccountBookUtil.isWithinInternalStorage(wrapper.getBook())) {
                lastOpenedFile = wrapper.getBook().getName();
            } else {
                lastOpenedFile = wrapper.getBook().getRootFolder().getAbsolutePath();
            }
            preferences.setSetting("current_accountbook", lastOpenedFile);
            
            appEventManager.fireEvent("md:file:opening");
        }
        
        // now let the ui open the file
        boolean returnVal = true;
        if (this.ui!=null && wrapper!=null) {
            // perform maintenance
        	wrapper.resetSyncInfoIfNecessary();            
            FileUtils.performValidityChecks(wrapper);
            returnVal = getUI().dataFileOpened(wrapper);
        }
        // The build number is stored only once a book has fully opened, recording the last build
        // that opened it.
        if(returnVal && currentBook!=null) {
            appEventManager.fireEvent("md:file:opened");
            currentBook.getBook().getLocalStorage().put("internal.last_build_num", getBuild());
        }
        return returnVal;
    }
    
    /**
     * Gets the current account book for the application. Generally, you should call this method rather than getRootAccount() or getCurrentAccounts().getBook()
     */
    public AccountBook getCurrentAccountBook() {
        return currentBook==null?null:currentBook.getBook();
    }

    /**
     * Gets the current account book wrapper for the application.
     */
    public AccountBookWrapper getCurrentAccounts() {
        return currentBook;
    }
    
    /**
     * Returns the root account of the current account book, or null if none is open
     */
    public Account getCurrentAccount() {
        AccountBook book = getCurrentAccountBook();
        return book==null?null:book.getRootAccount();
    }
    
    /**
     * Shuts down the entire application
     */
    public boolean shutdown() {
        preferences.getBoolSetting("save_workspace_on_exit", true);
        System.err.println("Beginning shutdown process");

        // save the data associated with this file
        if (!setCurrentBook(null)) {
            System.err.println("cannot save data!");
            return false;
        }
        
        saveWorkSpace();

        // Notify extensions that we will close
        if(appEventManager!=null) {
            appEventManager.fireEvent("md:app:exiting");
        }
        
        // clean up the current book and all syncing threads
        if(currentBook!=null) {
            currentBook.getBook().cleanUp();
            currentBook = null;
        }
        
        try {
            savePreferences();
        } catch (Exception e) {
            System.err.println("Error saving preferences file: " + e);
            e.printStackTrace(System.err);
        }
        
        System.err.println("waiting for background tasks to complete...");
        // The process waits for queued background work, such as the old book's backup, before
        // exiting.
        getBackgroundThread().waitForAllTasksToFinish();
        System.err.println("Tasks complete.  Goodbye!");

        if (ui!=null) ui.shutdownCompleted();

        System.exit(0);


        return true;
    }
    
    /**
     * Saves all preferences to the preferences file
     */
    public void savePreferences() throws Exception {
        getPreferences().writeSettings(Common.getPreferencesFile());
    }
    
    /**
     * Saves the work space to the preferences
     */
    public void saveWorkSpace() {
        // no work space to save
    }
    
    /**
     * Set the percent complete for progress bars. Ignored here.
     * @see #setStatus
     */
    public void setPercentComplete(float percentComplete) {}
    
    /**
     * Sets the status to the given string
     * @see #setPercentComplete
     */
    public void setStatus(String descriptiveText) {
        if (ui!=null)
            getUI().setStatus(descriptiveText, 0);

    }
    
    /**
     * Gets whether the user has requested to cancel the operation.
     */
    public boolean isCanceled() {
        return false;
    }
    
    public Account getRootAccount() {
        return currentBook!=null?currentBook.getBook().getRootAccount():null;
    }
    
    public String getVersion() {
        return CURRENT_VERSION;
    }
    
    public int getBuild() {
        return CURRENT_BUILD;
    }
    
    public Iterator getFeatureInvokers() {
      return featureInvokers.iterator();
    }
    
    private void notifyFeatureListeners() {
        for(FeatureListener listener : featureListeners) {
            listener.featureListModified();
        }
    }

    public void addFeatureListener(FeatureListener listener) {
      featureListeners.add(listener);
    }

    public void removeFeatureListener(FeatureListener listener) {
      while(featureListeners.remove(listener));
    }
    
    /**
     * From FeatureModuleContext, registers a FeatureModule URI and related info.
     * 
     * @param module The module associated with this feature
     * @param parameters Additional info that will get passed back to the module when this feature is invoked
     * @param buttonImage The image to display on the button
     * @param buttonText The text to display on the button 
     */
    public void registerFeature(FeatureModule module, String parameters, Image buttonImage, String buttonText) {
        // The invoker URI is the module URI plus ":" and the parameters. The list is re-sorted by
        // URI after each add so invokers stay in URI order.
        featureInvokers.add(new FeatureInvoker(module, module.getURI()+":"+parameters, buttonImage, buttonText));
        featureInvokers.sort(featureComparator);
        notifyFeatureListeners();
    }

    private void notifyViewListeners() {
        for(ViewListener l : viewListeners) {
            l.viewListModified();
        }
    }
    public void addViewListener(ViewListener l) {
      viewListeners.add(l);
    }
    public void removeViewListener(ViewListener l) {
        viewListeners.removeIf(vl->vl==l);
    }

    public void registerHomePageView(FeatureModule extension, HomePageView view) {
        // Null extensions or views are rejected because unloading matches registrations by
        // extension.
        if(extension==null || view==null) {
            throw new NullPointerException();
        }
        externalViews.add(new ExternalViewInfo(extension, view));
        notifyViewListeners();
    }
    
    public void registerAccountEditor(FeatureModule extension, int accountType, AccountEditor editor) {
        if(extension==null || editor==null) {
            throw new NullPointerException();
        }
        externalAcctEditors.add(new ExternalAcctEditor(extension,  editor));
    }
    
    public List<HomePageView> getExternalViews() {
        // These are snapshots of the current registrations; later registrations are not reflected.
        return externalViews.stream().map(ExternalViewInfo::getView).toList();
    }
    
    public List<AccountEditor> getExternalAccountEditors() {
        return externalAcctEditors.stream().map(extEditor -> { return extEditor.editor; }).toList();
    }


    private static class ExternalViewInfo {
        FeatureModule extension;
        HomePageView view;
        
        ExternalViewInfo(FeatureModule ext, HomePageView hpv) {
            this.extension = ext;
            this.view = hpv;
        }
        
        FeatureModule getExtension() {
            return extension;
        }
        
        HomePageView getView() {
            return view;
        }
    }
    
    private static class ExternalAcctEditor {
        FeatureModule extension;
        AccountEditor editor;
        
        ExternalAcctEditor(FeatureModule ext, AccountEditor editor) {
            this.extension = ext;
            this.editor = editor;
        }
        
        FeatureModule getExtension() {
            return extension;
        }
        
        AccountEditor getEditor() {
            return editor;
        }
    }

    
    private static class InvokerComparator extends Util.Comparator {
        public int compare(Object o1, Object o2) {
            return (((FeatureInvoker)o1).getURI()).compareTo(((FeatureInvoker)o2).getURI());
        }
    }

    /**
     * Sends an event to all extensions, so that they can run if they want to
     */
    public synchronized void sendEventToExtensions(String eventID) {
        for(FeatureModule extension : featureModules) {
            try {
                long startTime = System.currentTimeMillis();
                extension.handleEvent(eventID);
                double elapsedTime = (System.currentTimeMillis()-startTime)/1000.0;
                // Handlers taking over 0.2 seconds are logged. An exception from one extension is
                // shown and the loop continues.
                if(elapsedTime>0.2) {
                    System.err.println("extension "+extension.getIDStr()+" took a while ("+elapsedTime+" seconds) to respond to event "+eventID);
                }
            } catch(Throwable t) {
                System.err.println("Exception dispatching event "+eventID+" to extension");
                t.printStackTrace(System.err);
                getUI().showErrorMessage(String.valueOf(t));
            }
        }
    }

    /**
     * Processes a URI containing a feature module command of the form
     * <p>
     * <blockquote>
     * <em>extension_id:command</em>
     * </blockquote>
     */
    public synchronized void invokeFeatureModuleURI(String uri) {
        // Only the first colon splits the module ID from the command. For example, "abc:x:y" gives
        // module "abc" and command "x:y", while "abc" alone gives an empty command. Only the first
        // module with a matching ID is invoked.
        int colIdx = uri.indexOf(':');
        String moduleID = uri;
        if(colIdx>=0) {
            moduleID = uri.substring(0, colIdx);
            uri = uri.substring(moduleID.length()+1);
        } else {
            uri = "";
        }
        for(FeatureModule extension : featureModules) {
            if(!moduleID.equals(extension.getIDStr())) {
                continue;
            }
            try {
                extension.invoke(uri);
            } catch(Throwable t) {
                t.printStackTrace(System.err);
                getUI().showErrorMessage(String.valueOf(t));
            }
            break;
        }
    }

    
   public void importQIFIntoAccount(AccountBook book, File qifFile, byte dateFormat, char dec, CurrencyType currency,
                                     Account account, byte importMode, boolean acctsOnly)
   throws Exception {
      // first, create a qif reader for this file
      QIFDataReader qifReader = new QIFDataReader(book, qifFile, ui,
                              dec, currency, account, importMode, acctsOnly, dateFormat, getResources());
      Account commissionAcct = book.getRootAccount().getInvstCommissionAcct();
      // set the commission account description in order to support commissions
      if(commissionAcct==null) {
        qifReader.setCommissionAcctStr(getResources().getString("sec_commission"));
      } else {
        qifReader.setCommissionAcctStr(commissionAcct.getFullAccountName());
      }
      // start reading transactions from the given file
      qifReader.readTransactions(this);
   }

   public void importQIFIntoNewAccount(AccountBook book, File qifFile, byte dateFormat, char dec,
                                       CurrencyType currency, byte importMode, boolean acctsOnly)
   throws Exception {
     // first, create a qif reader for this file
     QIFDataReader qifReader = new QIFDataReader(book, qifFile, ui,
        dec, currency, importMode, acctsOnly, dateFormat, getResources());
     Account commissionAcct = book.getRootAccount().getInvstCommissionAcct();
     // set the commission account description in order to support commissions
     if(commissionAcct==null) {
        qifReader.setCommissionAcctStr(getResources().getString("sec_commission"));
     } else {
        qifReader.setCommissionAcctStr(commissionAcct.getFullAccountName());
     }
     // start reading transactions from the given file
     qifReader.readTransactions(this);
   }

   public void exportAllAccountsIntoQIF(AccountBookWrapper wrapper, File qifFile,
                                        CurrencyType secCurr, TxnFilter txnFilter)
   throws Exception {
      exportAllAccountsIntoQIF(wrapper, qifFile, secCurr, txnFilter, (AcctFilter)null);
   }

   /**
    * Export all or some of the accounts.
    * @param secCurr  The currency passed to the QIF writer
    * @param txnFilter transaction filter to apply
    * @param acctFilter account filter to apply
    */
   public void exportAllAccountsIntoQIF(AccountBookWrapper wrapper, File qifFile,
                                        CurrencyType secCurr, TxnFilter txnFilter,
                                        AcctFilter acctFilter)
   throws Exception {
      // first, initialize writer for this file.
      QIFDataWriter qifWriter = new QIFDataWriter(qifFile, secCurr);
      // set the transaction filter
      qifWriter.setTxnFilter(txnFilter);
      // set the account filter
      qifWriter.setAccountFilter(acctFilter);
      // now start writing all accounts
      StatusMonitor statusMonitor = new ExportStatusMonitor(ui);
      qifWriter.writeAccounts(wrapper, statusMonitor);
      // show a message when the writing has been done.
      if(ui!=null) {
         getUI().setStatus(getUI().getStr("export_done"), 0);
      }
   }

   public void exportAllAccountsIntoTD(AccountBookWrapper wrapper, File file, TxnFilter filter)
   throws Exception {
      // By default every account is exported.
      exportAllAccountsIntoTD(wrapper, file, filter, AcctFilter.ALL_ACCOUNTS_FILTER);
   }
   
   /**
    * Export all accounts according to the provided account filter.
    */
   public void exportAllAccountsIntoTD(AccountBookWrapper wrapper, File file, TxnFilter filter, 
                                       AcctFilter accountFilter) throws Exception
   {
      // first, initialize writer for this file.
      TabDelDataWriter writer = new TabDelDataWriter(file);
      // set the transaction filter
      writer.setTxnFilter(filter);
      // set the account filter
      writer.setAccountFilter(accountFilter);
      // now start writing all accounts
      StatusMonitor statusMonitor = new ExportStatusMonitor(ui);
      writer.writeAccounts(wrapper, statusMonitor);
      // show a message when the writing has been done.
      if(ui!=null) {
         getUI().setStatus(getUI().getStr("export_done"), 0);
      }
   }
   
    /**
     * Calls with true and false must be paired; the counter tracks how many backups are running at
     * once.
     */
    public synchronized void setBackupInProgress(boolean yes) {
        if(yes) {
            appEventManager.fireEvent("md:file:backupstarted");
            backupsInProgress++;
        } else {
            backupsInProgress--;
            appEventManager.fireEvent("md:file:backupfinished");
        }
    }
    
    public int getBackupsInProgress() {
        return backupsInProgress;
    }

    public boolean deleteAccountBook() {
        try {
            // The root folder is taken before closing, because closing clears currentBook. A null
            // current book ends up in the catch and returns false.
            File currentRootFolder = currentBook.getBook().getRootFolder();
            // close the datafile before deleting it
            setCurrentBook(null);
            // closing finishes (clean-up, backup) on the background thread, which runs its tasks in
            // order: deleting there keeps the clean-up from writing into the deleted folder again
            getBackgroundThread().runOnBackgroundThread(new Runnable() {
                public void run() {
                    IOUtils.deleteFolder(currentRootFolder);
                }
            });
            return(true);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return(false);
        }
    }

    private static class ExportStatusMonitor implements StatusMonitor {
        private final PelnoviaUI _mdUI;
        private String _text;
        /**
         * The percent starts just above zero, likely so the bar shows progress from the start.
         */
        private double _percent = 0.001;
        ExportStatusMonitor(PelnoviaUI mdUI) {
            _mdUI = mdUI;
            // With no UI, updates are dropped and the text starts empty.
            _text = mdUI!=null ? mdUI.getStr("exporting_file") : "";
            update();
        }
        public void setPercentComplete(float percentComplete) {
            _percent = percentComplete;
            update();
        }
        public void setStatus(String descriptiveText) {
            _text = descriptiveText;
            update();
        }
        /**
         * Gets whether the user has requested to cancel the operation.
         */
        public boolean isCanceled() {
            return false;
        }
        private void update() {
            if (_mdUI!=null) {
                _mdUI.setStatus(_text, _percent);
            }
        }
    };

}
