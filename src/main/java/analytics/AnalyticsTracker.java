package analytics;

/** Receives the app's analytics events and reported (non-fatal) errors. */
public interface AnalyticsTracker {

    void track(AnalyticsEvent event);

    void reportError(String code, Throwable error);

    default void logEvent(AnalyticsEvent event) {
        track(event);
    }
}
