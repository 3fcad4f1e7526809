package com.zenrolio.foundation.android;

/** App-wide lifecycle notices from the app's own code. */
public final class AppLifecycle {

    private static final AppLifecycle instance = new AppLifecycle();

    private AppLifecycle() {}

    public static AppLifecycle getInstance() {
        return instance;
    }

    /** The app restarts its main screen itself (e.g. after a theme change): no new app open. */
    public void notifyRestart() {
        ActivityStartTracker.getInstance().onActivityStarting();
    }
}
