/*
 * Converts density-independent pixels to pixels for the given display metrics; the object only
 * forwards to the top-level function.
 */
package units

import android.util.DisplayMetrics
import android.util.TypedValue

fun dpToPx(dp: Number, displayMetrics: DisplayMetrics): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics)

object DisplayUnits {
    fun dpToPx(dp: Number, displayMetrics: DisplayMetrics): Float = units.dpToPx(dp, displayMetrics)
}
