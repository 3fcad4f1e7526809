/*
 * Builds the app's single analytics tracker. It writes each tracked event at info level and each
 * reported error at warning level, both under the log tag Analytics.
 */
package sk.dorvaro.ccalc;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

/** The app's analytics trackers: events and reported errors go to the log. */
public final class TrackerFactory {

    private TrackerFactory() {}

    public static List<AnalyticsTracker> createTrackers() {
        // The returned list is immutable and holds exactly one tracker.
        return Collections.singletonList(new AnalyticsTracker() {
            @Override
            public void track(AnalyticsEvent event) {
                Log.i("Analytics", event.toString());
            }

            @Override
            public void reportError(String code, Throwable error) {
                Log.w("Analytics", code, error);
            }
        });
    }
}
