package sk.dorvaro.ccalc;

import com.zenrolio.foundation.android.ActivityStartTracker;
import com.zenrolio.foundation.android.ApplicationDelegateBase;

import analytics.AnalyticsEvent;

/**
 * The analytics session of the main screen: it starts when the screen starts and ends when the
 * screen stops, except when the app itself opened another screen over it.
 */
public final class SessionTracker {

    private static boolean active;

    private SessionTracker() {}

    public static void start() {
        ActivityStartTracker.getInstance().consumeActivityStarting();
        if (!active) {
            active = true;
            ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("SessionStart"));
        }
    }

    public static void stop() {
        if (!ActivityStartTracker.getInstance().isActivityStarting()) {
            active = false;
            ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("SessionEnd"));
        }
    }
}
