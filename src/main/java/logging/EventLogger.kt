package logging

import android.util.Log

/**
 * An analytics event: a name and its parameters.
 */
data class Event(val name: String, val params: Map<String, Any?> = emptyMap())

/**
 * The foundation screens' event log. Events go to the log and to every registered listener
 * (the app's analytics trackers).
 */
object EventLogger {
    private val listeners = mutableListOf<(Any) -> Unit>()

    fun addListener(listener: (Any) -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: (Any) -> Unit) {
        listeners -= listener
    }

    fun log(event: Any) {
        Log.i("EventLogger", event.toString())
        listeners.toList().forEach { it(event) }
    }

    fun logEvent(event: Any) = log(event)
}

fun logEvent(event: Any) = EventLogger.log(event)
