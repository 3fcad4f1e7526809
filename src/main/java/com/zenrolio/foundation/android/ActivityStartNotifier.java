package com.zenrolio.foundation.android;

import android.content.Intent;

/**
 * Told when the app starts one of its own screens, so that the stop of the current screen that
 * follows is not taken for the user leaving the app (no app-open ad on return).
 */
public final class ActivityStartNotifier {
    private static final ActivityStartNotifier INSTANCE = new ActivityStartNotifier();

    private Intent startingIntent;

    public static ActivityStartNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyStarting(Intent intent) {
        startingIntent = intent;
    }

    /**
     * The screen last announced, once: null when none was announced since the last call.
     */
    public Intent consumeStarting() {
        Intent intent = startingIntent;
        startingIntent = null;
        return intent;
    }
}
