package com.pelnovia.apps.md.controller;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fires application events ("md:file:opened", "md:app:exiting", ...) to the registered
 * listeners and then on to the loaded extensions.
 */
public class AppEventManager {

    private final Main main;
    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is fired; the
     * loop keeps seeing the list as it was when the event started.
     */
    private final CopyOnWriteArrayList<AppEventListener> listeners = new CopyOnWriteArrayList<>();

    public AppEventManager(Main main) {
        this.main = main;
    }

    /** Adds the listener; a listener already added, or null, is ignored. */
    public void addAppEventListener(AppEventListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    /** @return true if the listener was registered */
    public boolean removeAppEventListener(AppEventListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Tells every listener, then every extension, about the event. An exception from one
     * listener is logged and the others are still told.
     */
    public void fireEvent(String appEvent) {
        // A null event goes neither to the listeners nor to the extensions.
        if (appEvent == null) {
            return;
        }
        for (AppEventListener listener : listeners) {
            try {
                listener.handleEvent(appEvent);
            } catch (Throwable t) {
                System.err.println("Exception dispatching event " + appEvent + " to listener " + listener);
                t.printStackTrace(System.err);
            }
        }
        // Without a Main, only the listeners are told.
        if (main != null) {
            main.sendEventToExtensions(appEvent);
        }
    }
}
