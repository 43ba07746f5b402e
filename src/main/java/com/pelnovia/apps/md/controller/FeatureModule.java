package com.pelnovia.apps.md.controller;

import com.zaltaria.util.StreamTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Base class of an extension (feature module). The ModuleLoader creates the extension and calls
 * setup; Main then calls init, and later handleEvent, invoke and unload.
 */
public abstract class FeatureModule {

    private FeatureModuleContext context = null;
    private String idStr = null;
    private StreamTable metadata = null;
    private File sourceFile = null;

    public FeatureModule() {
    }

    /**
     * Gives the module its context, ID, metadata (from the extension's archive), the archive it
     * came from (null for runtime and internal extensions). The module's classes come from the
     * given loader already, so it is not kept. Called once by the loader, before init.
     */
    public final void setup(FeatureModuleContext context, String id, StreamTable metadata, File sourceFile,
                            ClassLoader loader, boolean deferredLoading) {
        // setup is final, so a subclass can't change how these fields are set; the loader and
        // deferredLoading are not stored.
        this.context = context;
        this.idStr = id;
        // Null metadata becomes an empty table, so getName falls back to the ID.
        this.metadata = metadata == null ? new StreamTable() : metadata;
        this.sourceFile = sourceFile;
    }

    /**
     * Called after the module is loaded; a module registers its features, home page views and
     * account editors with the context here. The base class registers nothing.
     */
    public void init() {
    }

    /**
     * Called when the module is unloaded or uninstalled. The base class holds nothing to release.
     */
    public void unload() {
    }

    /**
     * Drops the references to the program after the module was unloaded.
     */
    public void _cleanup() {
        // Only the context is cleared; the ID, metadata and source file stay, so getIDStr, getName
        // and getURI still work after unload.
        context = null;
    }

    /**
     * Called for every application event, e.g. "md:file:opened". The base class ignores them.
     */
    public void handleEvent(String appEvent) {
    }

    /**
     * Runs a command of this module: the part of a "pelnovia:fmodule:&lt;id&gt;:&lt;command&gt;"
     * URI after the module ID.
     */
    public abstract void invoke(String uri);

    /** The ID of this module, which is also the name of its archive without ".mxt". */
    public String getIDStr() {
        return idStr;
    }

    /** The URI that invokes this module: "pelnovia:fmodule:&lt;id&gt;". */
    public String getURI() {
        // Before setup the ID is null, so the result is the prefix followed by "null".
        return Common.FMODULE_URI_PREFIX + idStr;
    }

    /** The archive this module was loaded from, or null. */
    public File getSourceFile() {
        return sourceFile;
    }

    /** The module's name from its metadata ("module_name"), or its ID. */
    public String getName() {
        // Before setup the metadata and the ID are both null, so the result is null.
        String name = metadata == null ? null : metadata.getStr("module_name", null);
        return name == null ? idStr : name;
    }

    public FeatureModuleContext getContext() {
        return context;
    }

    /**
     * Returns the actions this module offers for the selected transactions or accounts, for a
     * context menu. The base class offers none.
     */
    public List<Action> getActionsForContext(MDActionContext actionContext) {
        // A new list on each call, so a subclass or caller may add to it.
        return new ArrayList<>();
    }
}
