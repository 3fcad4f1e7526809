package logging

import analytics.AnalyticsEvent
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * The foundation screens' event log: hands each event to the app's analytics trackers. An event
 * that is no AnalyticsEvent (a marker object such as Events.Show) goes under its name.
 */
object EventLogger {
    fun log(event: Any) {
        ApplicationDelegateBase.getAnalyticsTracker().track(event as? AnalyticsEvent ?: AnalyticsEvent(event.toString()))
    }

    fun logEvent(event: Any) = log(event)
}

fun logEvent(event: Any) = EventLogger.log(event)
