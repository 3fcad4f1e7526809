package com.zenrolio.foundation.android;

/**
 * Marks that the app itself is starting a screen, so the screen it leaves stopping is no end of a
 * session and its coming back no new one.
 */
public final class ActivityStartTracker {

    private static final ActivityStartTracker instance = new ActivityStartTracker();
    private boolean starting;

    private ActivityStartTracker() {}

    public static ActivityStartTracker getInstance() {
        return instance;
    }

    public void onActivityStarting() {
        starting = true;
    }

    public void notifyActivityStarting() {
        onActivityStarting();
    }

    public boolean isActivityStarting() {
        return starting;
    }

    /** Returns whether an in-app start was marked, and clears the mark. */
    public boolean consumeActivityStarting() {
        boolean wasStarting = starting;
        starting = false;
        return wasStarting;
    }
}
