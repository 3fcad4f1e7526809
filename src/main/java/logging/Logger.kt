package logging

import android.util.Log

/**
 * Writes to the Android log under its tag.
 */
class Logger(private val tag: String) {
    fun info(message: String) {
        Log.i(tag, message)
    }

    companion object {
        /**
         * Reports an error that was caught and handled.
         */
        @JvmStatic
        fun error(throwable: Throwable) {
            Log.e("Error", throwable.message, throwable)
        }
    }
}
