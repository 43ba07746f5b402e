/*
 * Runs a Jython extension as a feature module whose scripts and settings come from the extension's
 * own class loader. The constructor builds an info table from script_info.dict plus fallback
 * metadata. init() turns its "actions" list into ScriptReference entries, registers menu entries
 * under run-script URIs, and runs one initializer script. That script may publish an extension
 * object that later calls reach. Events, invoke URIs, unload and context-menu requests go either
 * to a script bound to that method or to the extension object. The shared interpreter gets globals
 * set before each run and is reset afterwards.
 */
package com.pelnovia.apps.md.controller

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.AppDebug
import com.zaltaria.util.StreamTable
import com.zaltaria.util.StringUtils
import com.pelnovia.apps.md.view.gui.MDAction
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.io.IOException
import java.util.Locale
import javax.swing.Action
import okio.Buffer
import org.python.core.Py
import org.python.core.PyException
import org.python.core.PyObject
import org.python.core.PyString
import org.python.util.PythonInterpreter

/**
 * Each instance owns one interpreter and one class loader, and every script and extension-object
 * call here goes through them.
 */
class PythonExtension
/**
 * Python-based extension constructor
 *
 * @param classloader Classloader specific to this extension
 * @param metadata    StreamTable with some key values
 * @param python      PythonInterpreter
 */(private val classloader: ClassLoader, metadata: StreamTable, private val python: PythonInterpreter) :
    FeatureModule() {
    // Read once before taking the lock and again inside it, so only the first init() call builds
    // the script list and runs the initializer.
    private var initialized = false
    // Keys from script_info.dict take precedence; metadata only fills keys the file lacks.
    private val info: StreamTable = StreamTable()
    // Set by an initializer script that defines pelnovia_extension, or by installRuntimeExtension;
    // while null, calls only reach scripts bound by method name.
    private var extensionObject: PyObject? = null
    // Kept in the order of the "actions" list, because registered menu URIs store an index into
    // this list.
    private val scriptActions: MutableList<ScriptReference> = ArrayList()

    init {
        // The resource is optional; without it the table holds only the metadata entries.
        val infoIn = classloader.getResourceAsStream("script_info.dict")
        if (infoIn != null) {
            try {
                info.readFrom(infoIn)
            } catch (e: Exception) {
                System.err.println("Error reading script extension information:")
                e.printStackTrace()
            }
        }
        // putIfAbsent keeps a value already read from the dict file, e.g. a file "module_name"
        // beats a metadata "module_name".
        for (key in metadata.keys) {
            info.putIfAbsent(key, metadata[key])
        }
    }

    // Maps the "type" string of an action entry to how the script is exposed or triggered.
    enum class ActionType(val typeCode: String) {
        MENU("menu"), TXN_CONTEXT("txn_menu"), ACCOUNT_CONTEXT("account_menu"), MONEYBOT("moneybot"), INITIALIZER("initializer"), METHOD(
            "method"
        ),
        OTHER("other");

        override fun toString(): String {
            return typeCode
        }

        companion object {
            /**
             * Matching is exact and case-sensitive, so null, "Menu" or any unknown code yields
             * OTHER, which no code path here runs by type.
             */
            fun fromString(str: String?): ActionType {
                if (str != null) {
                    when (str) {
                        "menu" -> return MENU
                        "txn_menu" -> return TXN_CONTEXT
                        "account_menu" -> return ACCOUNT_CONTEXT
                        "moneybot" -> return MONEYBOT
                        "initializer" -> return INITIALIZER
                        "method" -> return METHOD
                    }
                }
                return OTHER
            }
        }
    }

    // Tries the full language tag, then the bare language, then the plain key, then the default;
    // under en-US, key "name" checks "name.en-US", then "name.en", then "name".
    private fun getLocalizedValue(infoTable: StreamTable, key: String, defaultValue: String): String {
        val loc: Locale = Locale.getDefault()
        val locStr: String = loc.toLanguageTag()
        val locStrLang: String = loc.getLanguage()
        var string: String? = infoTable.getString("$key.$locStr", null)
        if (string == null) {
            string = infoTable.getString("$key.$locStrLang", null)
            if (string == null) {
                string = infoTable.getString(key, null)
                if (string == null) {
                    string = defaultValue
                }
            }
        }
        return string
    }

    // Must run before invoke URIs or context actions can find scripts, since scriptActions is only
    // filled here.
    override fun init() {
        super.init()
        if (initialized) {
            return
        }
        synchronized(this) {
            if (!initialized) {
                // A missing or non-list "actions" value leaves no scripts, and entries that are
                // not tables are skipped.
                val entryPointsObj: Any? = info.get("actions", null)
                if (entryPointsObj is List<*>) {
                    for (entryPointObj in entryPointsObj) {
                        if (entryPointObj is StreamTable) {
                            val scriptInfo = ScriptReference(entryPointObj)
                            // The size is taken before adding, so it equals the new entry's
                            // position, e.g. the third table gets index 2.
                            val scriptIdx: Int = scriptActions.size
                            scriptActions.add(scriptInfo)
                            // Only MENU actions are registered as features; context, initializer
                            // and method actions are reached through other paths.
                            if (scriptInfo.scriptType == ActionType.MENU) {
                                val invokeInfo: SyncRecord = SyncRecord()
                                // The record's label and fields are what callPythonMethod parses
                                // back when this URI is invoked.
                                invokeInfo.label = RUN_SCRIPT_URI_PREFIX
                                invokeInfo.put("action", scriptInfo.scriptName)
                                invokeInfo.put("action_idx", scriptIdx)
                                // register a special URI so that we'll know which script to run by its index
                                getContext().registerFeature(
                                    this,
                                    invokeInfo.toString(), null,
                                    scriptInfo.scriptName
                                )
                            }
                        }
                    }
                }
                // Only the first INITIALIZER entry runs; any later ones are ignored.
                var initializer: ScriptReference? =
                    scriptActions.stream().filter { obj: ScriptReference -> obj.scriptType == ActionType.INITIALIZER }
                        .findFirst().orElse(null)
                if (initializer == null) {
                    // if no initializer is found, let's run the init.py script by default
                    // This is for backwards compatibility only.
                    val moduleID = idStr
                    // Fallback used only when no initializer action is declared and the class
                    // loader has an init.py resource.
                    val extensionFile = "init.py"
                    val input =
                        classloader.getResourceAsStream(extensionFile)
                    if (input != null) {
                        val actionSample = """
  {
    "type" = "initializer"
    "script_file" = "$extensionFile"
  }
  """.trimIndent()
                        System.err.println(
                            "warning: Running init.py to initialize extension '" + extensionFile +
                                    "'. From now on, please register an 'initializer' action in the script_info.dict like so:\n " +
                                    actionSample
                        )
                        // The fallback gets an empty info table, so it has no "method" key and no
                        // fixed parameter.
                        initializer = ScriptReference(
                            ActionType.INITIALIZER, "$moduleID initializer",
                            extensionFile, StreamTable()
                        )
                    }
                }
                // Running an INITIALIZER is what can set extensionObject and call its initialize
                // method.
                if (initializer != null) {
                    runScript(initializer)
                }
                // Set even when nothing ran, so a later init() never retries the initializer.
                initialized = true
            }
        }
    }

    // A script whose "method" is handle_event wins over the extension object; either receives the
    // event string.
    override fun handleEvent(appEvent: String) {
        callPythonMethod(
            StandardExtensionMethod.handle_event, appEvent
        )
    }

    override fun unload() {
        // unload takes no parameter, so no parameter global is set and the object method is called
        // with no arguments.
        callPythonMethod(StandardExtensionMethod.unload, null)
    }

    override fun invoke(uri: String) {
        // The URI is first checked for moneybot and run-script records before falling back to the
        // generic invoke routing.
        callPythonMethod(StandardExtensionMethod.invoke, uri)
    }

    // Collects script actions for the selected transactions and accounts, then appends whatever
    // the extension object returns.
    override fun getActionsForContext(context: MDActionContext): MutableList<Action> {
        val txns = context.getTransactions()
        val accts = context.getAccounts()
        val actions: MutableList<Action> = ArrayList()
        // Transaction-menu scripts are offered only when at least one transaction is selected.
        if (!txns.isEmpty()) {
            for (scriptRef in scriptActions) {
                if (scriptRef.scriptType == ActionType.TXN_CONTEXT) {
                    // Each listener exposes the context and event as interpreter globals only for
                    // the script run, then clears them so later scripts do not see a stale
                    // selection.
                    val action: Action = MDAction.make(scriptRef.scriptName).callback(
                        ActionListener({ actionEvent: ActionEvent ->
                            python["pelnovia_action_context"] = context
                            python["pelnovia_action_event"] = actionEvent
                            runScript(scriptRef)
                            python["pelnovia_action_context"] = null
                            python["pelnovia_action_event"] = null
                        })
                    )
                    actions.add(action)
                }
            }
        }
        // Account-menu scripts are offered only when at least one account is selected, independent
        // of transactions.
        if (!accts.isEmpty()) {
            for (scriptRef in scriptActions) {
                if (scriptRef.scriptType == ActionType.ACCOUNT_CONTEXT) {
                    val action: Action = MDAction.make(scriptRef.scriptName).callback(
                        ActionListener({ actionEvent: ActionEvent ->
                            python["pelnovia_action_context"] = context
                            python["pelnovia_action_event"] = actionEvent
                            runScript(scriptRef)
                            python["pelnovia_action_context"] = null
                            python["pelnovia_action_event"] = null
                        })
                    )
                    actions.add(action)
                }
            }
        }
        // The extension object adds its own actions through its getActionsForContext method, which
        // returns a list rather than nothing.
        val method: StandardExtensionMethod =
            StandardExtensionMethod.context
        val methodName: String? = method.extensionObjectMethodName()
        val extensionObject = this.extensionObject
        if (extensionObject != null) {
            try {
                // The interpreter is prepared before the call and reset in finally, even when the
                // Python call throws.
                Main.mainObj.initializePythonInterpreter(python)
                python["pelnovia_extension_loader"] = classloader

                // here we retrieve a different type, namely a list of actions
                val pyo: PyObject = extensionObject.invoke(methodName, Py.getAdapter().adapt(context))
                // Asks Jython to convert the result to a Java list; a result that is not a list
                // does not come back as a collection and takes the warning branch.
                val returnActions: Any? = pyo.__tojava__(MutableList::class.java)
                AppDebug.log(
                    "Extension('" + getIDStr() + "')::" + methodName + "() received (" +
                            (if ((returnActions is MutableCollection<*>)) "valid" else "INVALID") + ") type: " +
                            pyo.getType() + " result: " + pyo + " which resolves to result: " + returnActions + "..",
                    type = AppDebug.MsgType.GENERAL
                )
                if (returnActions is MutableCollection<*>) {
                    // Items that are not Swing Actions are dropped without notice.
                    actions.addAll(returnActions.filterIsInstance<Action>())
                } else {
                    AppDebug.log("WARNING: Extension::" + methodName + "() invalid result! >> No context actions will be added!")
                }
            } catch (e: Throwable) {
                // Any error is logged and the script actions gathered above are still returned.
                AppDebug.log(
                    "Error invoking python extension object '" + getIDStr() +
                            "', method '" + methodName + "' with context parameter", e
                )
            } finally {
                Main.mainObj.resetPythonInterpreter(python)
            }
        }
        return actions
    }

    // Picks a handler for the method in this order: an invoke URI naming a script, then a script
    // bound to the method name, then the extension object.
    private fun callPythonMethod(method: StandardExtensionMethod, parameter: String?) {
        // Only invoke with a non-empty URI is parsed as a record; every other call goes straight
        // to the generic routing below.
        if (method == StandardExtensionMethod.invoke
            && !StringUtils.isEmpty(parameter)
        ) {
            val params: SyncRecord = SyncRecord()
            try {
                val buffer: Buffer = Buffer()
                // On a parse error the trace is printed and the record keeps whatever was read, so
                // the label checks below may simply not match.
                params.readSet(buffer.writeUtf8(parameter!!))
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // A moneybot record is matched by script name first, then by action_idx.
            if ("moneybot" == params.label) {
                val scriptName: String? = params.getStr("action", null)
                var script: ScriptReference? = null
                if (!StringUtils.isBlank(scriptName)) {
                    script = scriptActions.stream().filter { r: ScriptReference -> r.scriptName == scriptName }
                        .findFirst().orElse(null)
                }
                if (script == null) {
                    // The default of -1 and any index past the list end are rejected, so a bad
                    // index never throws here.
                    val scriptIdx: Int = params.getInt("action_idx", -1)
                    if (scriptIdx >= 0 && scriptIdx < scriptActions.size) {
                        script = scriptActions[scriptIdx]
                    }
                }
                if (script != null) {
                    runScript(script)
                    return
                }
                // When neither lookup matches, control falls through to the generic invoke routing
                // after the optional debug message.
                if (Main.DEBUG) {
                    System.err.println(
                        "extension " + idStr + " was asked to invoke URI " + parameter +
                                " but couldn't handle it"
                    )
                }
            } else if (RUN_SCRIPT_URI_PREFIX == params.label) {
                // A run-script record is matched by name only; the stored action_idx is not
                // consulted on this path.
                val scriptName: String? = params.getStr("action", "")
                val script: ScriptReference? = scriptActions.stream()
                    .filter { r: ScriptReference ->
                        r.scriptName == scriptName
                    }
                    .findFirst().orElse(null)
                if (script != null) {
                    runScript(script)
                    return
                }
            }
        }
        // A script whose "method" key equals the object method name takes priority over the
        // extension object.
        val methodName: String? = method.extensionObjectMethodName()
        val script: ScriptReference? = getScriptForMethod(methodName)
        if (script != null) {
            // Only parameterized methods publish the argument, as pelnovia_extension_parameter,
            // for the script to read.
            if (method.usesParameter()) {
                python["pelnovia_extension_parameter"] =
                    PyString(parameter)
            }
            runScript(script)
        } else {
            val extensionObject = this.extensionObject
            if (extensionObject != null) {
                // Errors from the Python call are printed, not rethrown, and the interpreter is
                // reset either way.
                try {
                    Main.mainObj.initializePythonInterpreter(python)
                    python["pelnovia_extension_loader"] = classloader
                    val result: PyObject? = if (method.usesParameter()) {
                        extensionObject.invoke(
                            methodName,
                            PyString(parameter)
                        )
                    } else {
                        extensionObject.invoke(methodName)
                    }
                } catch (e: Throwable) {
                    System.err.println(
                        "Error invoking python extension object '" + idStr +
                                "' with parameter: " + parameter + ": " + e
                    )
                    e.printStackTrace(System.err)
                } finally {
                    Main.mainObj.resetPythonInterpreter(python)
                }
            }
        }
    }

    // Returns the first script whose "method" key matches, or null when the name is null or
    // nothing matches.
    private fun getScriptForMethod(methodName: String?): ScriptReference? {
        if (methodName == null) {
            return null
        }
        return scriptActions.stream().filter { s: ScriptReference -> methodName == s.getMethodName() }
            .findFirst().orElse(null)
    }

    // Runs one script file from the extension's class loader in the shared interpreter, with the
    // fixed parameter and loader exposed as globals.
    private fun runScript(script: ScriptReference) {
        val input = classloader.getResourceAsStream(script.scriptFile)
        // A missing script resource is silently ignored; nothing runs and nothing is logged.
        if (input == null) {
            return
        }
        try {
            Main.mainObj.initializePythonInterpreter(python)
            val fixedParameter: String? = script.scriptFixedParameter
            python["pelnovia_script_fixed_parameter"] = fixedParameter
            python["pelnovia_extension_loader"] = classloader
            // The second argument names the source in Python tracebacks, e.g.
            // "extension(myid):init.py".
            python.execfile(input, "extension(" + idStr + "):" + script.scriptFile)
            // we get a reference to the actual instance if we have an initializer action
            if (script.scriptType == ActionType.INITIALIZER) {
                // If an initializer defines no pelnovia_extension this sets extensionObject back
                // to null, discarding any object installed earlier.
                extensionObject = python.get("pelnovia_extension")
                if (extensionObject != null) {
                    // The global is cleared once captured, and initialize receives the module
                    // context and this extension.
                    python["pelnovia_extension"] = null
                    extensionObject!!.invoke(
                        "initialize",
                        Py.getAdapter().adapt(context),
                        Py.getAdapter().adapt(this)
                    )
                }
            }
        } catch (pyException: PyException) {
            System.err.println(
                "Exception invoking python script: " + script.scriptFile +
                        "; actionType=" + script.scriptType
            )
            pyException.printStackTrace(System.err)
        } finally {
            // reset the script fixed parameter to null
            python["pelnovia_script_fixed_parameter"] = null
            Main.mainObj.resetPythonInterpreter(python)
        }
    }

    // Uses the localized "module_name" from the info table, falling back to the module id.
    override fun getName(): String {
        return getLocalizedValue(info, "module_name", idStr)
    }

    // Constant names are the keys for routing calls; each maps to the method name looked up on
    // scripts and on the extension object.
    enum class StandardExtensionMethod {
        handle_event, unload, invoke, context;

        /**
         * context is the only constant whose object method name differs from its own name.
         */
        fun extensionObjectMethodName(): String {
            return when (this) {
                handle_event -> "handle_event"
                unload -> "unload"
                invoke -> "invoke"
                context -> "getActionsForContext"
            }
        }

        /**
         * unload is the only method called without an argument.
         */
        fun usesParameter(): Boolean {
            return when (this) {
                handle_event -> true
                unload -> false
                invoke -> true
                context -> true
            }
        }
    }

    // Sets up a module around an existing extension object instead of running an initializer
    // script.
    fun installRuntimeExtension(
        main: Main,
        extensionID: String?,
        metadata: StreamTable?,
        classloader: ClassLoader?,
        extensionObject: PyObject?
    ) {
        // No extension file and no deferred loading, so the module is configured immediately from
        // the given metadata and loader.
        setup(
            main as FeatureModuleContext,
            extensionID,
            metadata,  /* extension file */null,
            classloader,  /* deferredLoading */false
        )
        // Assigned before the lock, so a repeated call replaces the object even when the module is
        // already initialized.
        this.extensionObject = extensionObject
        synchronized(this) {
            if (!initialized) {
                // If initialize throws, the exception propagates after the reset, leaving
                // initialized false and the module unregistered.
                if (extensionObject != null) {
                    try {
                        extensionObject.invoke(
                            "initialize",
                            Py.getAdapter().adapt(main),
                            Py.getAdapter().adapt(this)
                        )
                    } finally {
                        Main.mainObj.resetPythonInterpreter(python)
                    }
                }
                System.err.println(
                    "loaded runtime python extension " + this.idStr +
                            ", extension object: " + extensionObject
                )
                initialized = true
                // Registration happens only on the first successful call, so the module is never
                // added twice.
                main.addFeatureModule(this)
            }
        }
    }

    /**
     * Internal class to keep track of scripts we have available
     */
    inner class ScriptReference {
        /**
         * The type of invocation for this script
         */
        var scriptType: ActionType
        /**
         * Shown as the menu label and matched by name-based invoke URIs.
         */
        var scriptName: String?
        var scriptFile: String?
        var scriptFixedParameter: String?
        var info: StreamTable

        /**
         * Builds a reference from one "actions" entry; the name is localized from "name" and falls
         * back to the script file, or "?" when no file is given.
         */
        constructor(info: StreamTable) {
            this.info = info
            scriptType = ActionType.fromString(info.getStr("type", ""))
            scriptFile = info.getStr("script_file", null)
            scriptFixedParameter = info.getStr("script_fixed_parameter", null)
            val s: String = scriptFile ?: "?"
            scriptName = getLocalizedValue(info, "name", s)
        }

        /**
         * Used for the fallback initializer; the fixed parameter is always null here.
         */
        constructor(scriptType: ActionType, scriptName: String?, scriptFile: String?, info: StreamTable) {
            this.scriptType = scriptType
            this.scriptName = scriptName
            this.scriptFile = scriptFile
            scriptFixedParameter = null
            this.info = info
        }

        constructor(
            scriptType: ActionType,
            scriptName: String?,
            scriptFile: String?,
            scriptFixedParameter: String?,
            info: StreamTable
        ) {
            this.scriptType = scriptType
            this.scriptName = scriptName
            this.scriptFile = scriptFile
            this.scriptFixedParameter = scriptFixedParameter
            this.info = info
        }

        override fun toString(): String {
            return "ScriptReference{" +
                    "type=" + scriptType +
                    ", name='" + scriptName + '\'' +
                    ", file='" + scriptFile + '\'' +
                    ", fixedParameter='" + scriptFixedParameter + '\'' +
                    ", info='" + info + '\'' +
                    '}'
        }

        /**
         * Read from the info table on each call rather than cached, so scripts without a "method"
         * key are never chosen by getScriptForMethod.
         */
        fun getMethodName(): String? {
            return info.getStr("method", null)
        }
    }

    companion object {
        /**
         * Label that marks a menu invoke URI as a run-script request, matched in callPythonMethod.
         */
        private const val RUN_SCRIPT_URI_PREFIX: String = "_runscript"
    }
}
