/*
 * Reads colours from the current theme's attributes and gives the platform default typeface.
 */
package theming

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

@ColorInt
fun Context.resolveColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // Throws IllegalStateException when the theme does not set the attribute;
    // resolveColorStateList returns null instead.
    check(theme.resolveAttribute(attr, value, true)) { "Theme attribute not set: $attr" }
    // A nonzero resourceId means the attribute points to a colour resource; otherwise data holds
    // the literal colour.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

/**
 * Null when the theme does not set the attribute.
 */
fun Context.resolveColorStateList(@AttrRes attr: Int): ColorStateList? {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return null
    return if (value.resourceId != 0) ContextCompat.getColorStateList(this, value.resourceId)
    else ColorStateList.valueOf(value.data)
}

fun defaultTypeface(): Typeface = Typeface.DEFAULT
