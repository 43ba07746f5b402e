package com.pelnovia.apps.md.controller;

/**
 * Interface that needs to be implemented to be told when extensions are loaded or unloaded.
 * Main holds these listeners weakly.
 */
public interface ModuleListener {
    /**
     * Called after the list of loaded extensions has changed.
     */
    void moduleListUpdated();
}
