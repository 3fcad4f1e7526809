package util

/**
 * A lazy value for main-thread use: computed on first read, with no synchronization.
 */
fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * A lazy value that may be read from any thread.
 */
fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)

fun throwError(message: String): Nothing = throw IllegalStateException(message)
