package com.pelnovia.apps.md.controller.sync;

/**
 * Stand-in for Apple's iCloud container (an outside service; only macOS asks for it). This
 * program has no iCloud connection, so the container is never available.
 */
public class ICloudContainer {

    /** How available the container is. */
    public enum Availability {
        NOT_AVAILABLE
    }

    /**
     * Made when the class loads; every caller gets this one object.
     */
    private static final ICloudContainer INSTANCE = new ICloudContainer();

    private ICloudContainer() {
    }

    public static ICloudContainer getInstance() {
        return INSTANCE;
    }

    public Availability getAvailability() {
        return Availability.NOT_AVAILABLE;
    }

    /**
     * Waits until it is known whether iCloud is available; that is known at once here.
     * @return true if iCloud is available: never
     */
    public boolean blockUntilAvailabilityIsKnown() {
        // Always false, because getAvailability only returns NOT_AVAILABLE, and it returns at
        // once.
        return getAvailability() != Availability.NOT_AVAILABLE;
    }
}
