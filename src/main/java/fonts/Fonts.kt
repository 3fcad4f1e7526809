package fonts

import android.content.Context
import android.graphics.Typeface
import android.os.Build

enum class FontWeight(val weight: Int) {
    Medium(500),
}

/**
 * The typeface in the given weight (API 28+; before that, bold from 600 up).
 */
fun createTypeface(context: Context, typeface: Typeface, weight: FontWeight): Typeface =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(typeface, weight.weight, false)
    } else {
        Typeface.create(typeface, if (weight.weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }
