/*
 * Material radio button that, on construction, replaces its button tint with a two-entry color
 * list: the theme's checked color while checked, and a fixed unchecked color resource otherwise.
 */
package com.zenrolio.foundation.android.userinteraction.component

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import com.google.android.material.radiobutton.MaterialRadioButton
import com.zenrolio.foundation.android.userinteraction.R
import theming.resolveColor

class RadioButtonRedist @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.radioButtonStyle,
) : MaterialRadioButton(context, attrs, defStyleAttr) {

    init {
        // Entries are matched in order, so a checked button takes the checked color even though it
        // is also enabled, and an enabled unchecked button falls through to the unchecked color.
        CompoundButtonCompat.setButtonTintList(
            this,
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_enabled),
                ),
                intArrayOf(
                    context.resolveColor(R.attr.radioButtonCheckedColor),
                    ContextCompat.getColor(context, R.color.radioButtonUncheckedColor),
                ),
            ),
        )
    }
}
