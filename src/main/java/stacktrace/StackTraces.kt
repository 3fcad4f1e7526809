package stacktrace

/**
 * Whether a stack trace has a frame of the given class and method.
 */
object StackTraces {
    @JvmStatic
    fun hasFrame(stackTrace: Array<StackTraceElement>, className: String, methodName: String): Boolean =
        stackTrace.any { it.className == className && it.methodName == methodName }
}
