package com.pelnovia.apps.md.controller;

/**
 * Receives application events such as "md:file:opened" or "md:app:exiting".
 */
public interface AppEventListener {
    /**
     * Called for every application event fired through the AppEventManager.
     * @param appEvent the event name, e.g. "md:file:presave"
     */
    public void handleEvent(String appEvent);
}
