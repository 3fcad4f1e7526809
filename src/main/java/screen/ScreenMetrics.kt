package screen

import android.app.Activity

/**
 * Height over width of the window, in steps: a LARGE ratio is a tall phone (19.5:9 and up).
 */
enum class AspectRatio(val value: Float) {
    MEDIUM(1.8f),
    LARGE(2.1f),
}

operator fun Float.compareTo(ratio: AspectRatio): Int = compareTo(ratio.value)

/**
 * Size in dp.
 */
data class ScreenSize(val width: Int, val height: Int)

class ScreenMetrics(val size: ScreenSize) {
    val aspectRatio: Float
        get() = maxOf(size.width, size.height).toFloat() / minOf(size.width, size.height).coerceAtLeast(1)

    fun getWidthDp(): Int = size.width
}

fun getScreenMetrics(activity: Activity): ScreenMetrics {
    val configuration = activity.resources.configuration
    return ScreenMetrics(ScreenSize(configuration.screenWidthDp, configuration.screenHeightDp))
}
