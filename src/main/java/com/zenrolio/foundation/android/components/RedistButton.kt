/*
 * Provides a button view built as a FrameLayout that holds a MaterialButton and, once the first
 * state is applied, a centred CircularProgressIndicator. The init block reads XML attributes into
 * the public properties, whose setters push values into the inner button. State changes go through
 * applyState, which switches between plain text, text with icon and a progress spinner, and also
 * updates clickability and end padding. Text and icon are kept in fields so they can be restored
 * after PROGRESS hides them. Click listeners are wrapped so callers receive this view rather than
 * the inner button.
 */
package com.zenrolio.foundation.android.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.dynamicanimation.animation.DynamicAnimation
import springs.createSpring as createSpringAnimation
import com.zenrolio.foundation.android.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import theming.resolveColorStateList
import units.dpToPx

class RedistButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * In the layout editor the inner views are built with the edit-mode theme wrapper; at run time
     * they use the caller's context as is.
     */
    private val button: MaterialButton = MaterialButton(
        if (isInEditMode)
            ContextThemeWrapper(context, R.style.Theme_RedistButton_EditMode)
        else
            context
    )

    private val progressIndicator: CircularProgressIndicator = CircularProgressIndicator(
        if (isInEditMode)
            ContextThemeWrapper(context, R.style.Theme_RedistButton_EditMode)
        else
            context
    )

    /**
     * Sizes use the system display metrics rather than the context's resources; at density 2, 48dp
     * gives 96px.
     */
    private val minHeight =
        dpToPx(48, Resources.getSystem().displayMetrics).roundToInt()

    private val cornerRadius =
        dpToPx(8f, Resources.getSystem().displayMetrics)

    private val horizontalPadding =
        dpToPx(12, Resources.getSystem().displayMetrics).roundToInt()

    private val defaultIcon: Drawable by lazy {
        checkNotNull(
            ContextCompat.getDrawable(
                context, R.drawable.ic_redist_button_icon
            )
        )
    }

    /**
     * The initial value is written straight to the field, bypassing the setter, so the icon only
     * reaches the inner button through applyState or while state is TEXT_WITH_ICON.
     */
    var icon: Drawable? = defaultIcon
        set(value) {
            field = value
            if (state == State.TEXT_WITH_ICON) {
                button.icon = field
            }
        }

    /**
     * While state is PROGRESS the value is only stored, and applyState restores it when the state
     * leaves PROGRESS.
     */
    var text: CharSequence = ""
        set(value) {
            field = value
            if (state != State.PROGRESS) {
                button.text = field
            }
        }

    /**
     * font and textStyle are applied together, so each setter passes the other's current value to
     * setTypeface.
     */
    var font: Typeface? = null
        set(value) {
            field = value
            button.setTypeface(value, textStyle)
        }

    var textStyle: Int = Typeface.NORMAL
        set(value) {
            field = value
            button.setTypeface(font, value)
        }

    /**
     * The observable runs applyState on every assignment, even when the value does not change,
     * which is how init first attaches the progress indicator.
     */
    var state: State by Delegates.observable(State.TEXT) { _, _, newValue ->
        applyState(newValue)
    }

    var backgroundTint: ColorStateList?
        get() = button.backgroundTintList
        set(value) {
            button.backgroundTintList = value
        }

    var iconColor: ColorStateList
        get() = button.iconTint
        set(value) {
            button.iconTint = value
        }

    /**
     * Reads back only the first colour of the indicator's colour array.
     */
    var progressIndicatorColor: Int
        get() = progressIndicator.indicatorColor.first()
        set(value) {
            progressIndicator.setIndicatorColor(value)
        }

    /**
     * When the inner button has no ripple colour, falls back to the theme's
     * redistButtonRippleColor attribute.
     */
    var rippleColor: ColorStateList?
        get() = button.rippleColor ?: context.resolveColorStateList(R.attr.redistButtonRippleColor)
        set(value) {
            button.rippleColor = value
        }

    var textColor: ColorStateList
        get() = button.textColors
        set(value) {
            button.setTextColor(value)
        }

    /**
     * Both directions work in pixels, and the attribute is read with getDimensionPixelSize.
     */
    var textSize: Float
        get() = button.textSize
        set(value) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    init {
        addView(button)

        // Button styling runs before attributes are read, so attribute values override these
        // defaults.
        configureButton()

        context
            .obtainStyledAttributes(attrs, R.styleable.RedistButton, 0, 0).apply {
                // An explicit backgroundTint wins over backgroundColor, which defaults to dark
                // grey.
                backgroundTint = R.styleable.RedistButton_backgroundTint
                    .takeIf { hasValue(it) }
                    ?.let { ColorStateList.valueOf(getColor(it, 0)) }
                    ?: ColorStateList.valueOf(getColor(R.styleable.RedistButton_backgroundColor, Color.DKGRAY))

                textColor = ColorStateList.valueOf(getColor(R.styleable.RedistButton_textColor, Color.WHITE))

                // Without an iconColor attribute, the icon reuses the resolved text colour.
                iconColor = R.styleable.RedistButton_iconColor
                    .takeIf { hasValue(it) }
                    ?.let { ColorStateList.valueOf(getColor(it, 0)) }
                    ?: textColor

                rippleColor =
                    getColorStateList(R.styleable.RedistButton_rippleColor)

                text = getString(R.styleable.RedistButton_text) ?: ""

                button.isAllCaps = getBoolean(R.styleable.RedistButton_textAllCaps, false)

                if (hasValue(R.styleable.RedistButton_textSize)) {
                    textSize = getDimensionPixelSize(R.styleable.RedistButton_textSize, 0).toFloat()
                }

                val typeface =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getFont(R.styleable.RedistButton_font)
                    } else {
                        null
                    }

                // Font fallback chain: the API 26+ getFont result, then a font resource id through
                // ResourcesCompat, then a non-empty family name passed to Typeface.create, then
                // Typeface.DEFAULT.
                val resolvedFont = typeface ?: getResourceId(R.styleable.RedistButton_font, -1)
                    .takeIf { id -> id != -1 }
                    ?.let { id -> checkNotNull(ResourcesCompat.getFont(context, id)) }
                    ?: getString(R.styleable.RedistButton_font)
                        ?.takeIf { it.isNotEmpty() }
                        ?.run { Typeface.create(this, Typeface.NORMAL) }
                    ?: Typeface.DEFAULT

                // textStyle is set before font so the font setter's setTypeface call uses the
                // final style.
                textStyle = getInt(R.styleable.RedistButton_textStyle, Typeface.NORMAL)

                font = resolvedFont

                icon = getDrawable(R.styleable.RedistButton_icon) ?: defaultIcon

                // Assigned after text and icon so applyState sees their final values; unknown
                // integers map to TEXT.
                state = State.fromValue(getInt(R.styleable.RedistButton_state, State.TEXT.value))

                // Goes through setEnabled, which also starts the alpha animation.
                isEnabled = getBoolean(R.styleable.RedistButton_enabled, true)

                // Defaults to the default colour of the text colours.
                progressIndicatorColor = getColor(R.styleable.RedistButton_progressIndicatorColor, textColor.defaultColor)

                // A gradientColors array resource replaces the tinted background; it must hold at
                // least two colours, or setGradientBackground's require throws.
                getResourceId(R.styleable.RedistButton_gradientColors, -1)
                    .takeIf { it != -1 }
                    ?.let {
                        resources.getIntArray(it)
                    }?.let {
                        // The integer is used as an index into the GradientDrawable.Orientation
                        // entries and defaults to TL_BR's index; a value outside the enum's range
                        // throws.
                        val orientation =
                            getInteger(
                                R.styleable.RedistButton_gradientOrientation, GradientDrawable.Orientation.TL_BR.ordinal)
                        setGradientBackground(
                            GradientDrawable.Orientation.entries[orientation],
                            *it
                        )
                    }
            }.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Disabled views spring-animate their alpha to 0.5 instead of changing colours.
        createSpringAnimation(DynamicAnimation.ALPHA).animateToFinalPosition(if (enabled) 1f else 0.5f)

        // The inner button stays unclickable in PROGRESS even when enabled.
        button.isClickable = enabled && state != State.PROGRESS
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // The listener receives this RedistButton as the clicked view, not the inner
        // MaterialButton.
        button.setOnClickListener { listener?.onClick(this) }

        // Registering a listener marks the inner button clickable, so clickability is reset from
        // isEnabled right after.
        button.isClickable = isEnabled
    }

    fun setGradientBackground(
        orientation: GradientDrawable.Orientation,
        vararg colors: Int
    ) {
        // Fewer than two colours throws IllegalArgumentException.
        require(colors.size > 1)

        val backgroundDrawable = GradientDrawable(orientation, colors).apply {
            cornerRadius = this@RedistButton.cornerRadius
        }

        val shape =
            RoundRectShape(floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
            ), null, null)

        // The opaque rounded mask keeps the ripple inside the same corners as the gradient.
        val rippleForeground = ShapeDrawable(shape).apply {
            setTint(Color.WHITE)
        }

        button.background = RippleDrawable(
            rippleColor!!,
            backgroundDrawable,
            rippleForeground
        )

        // Clearing the tint keeps backgroundTint from recolouring the gradient.
        button.backgroundTintList = null
    }

    private fun configureButton() =
        button.apply {
            elevation = 0f

            // Removing elevation and the state list animator stops the shadow lift on press.
            stateListAnimator = null

            minHeight = this@RedistButton.minHeight

            // Zero insets let the visible background fill the whole view height.
            insetBottom = 0

            insetTop = 0

            letterSpacing = 0f

            iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START

            cornerRadius = this@RedistButton.cornerRadius.roundToInt()

            setLines(1)

            ellipsize = TextUtils.TruncateAt.END

            // Top and bottom each become the sum of the current vertical padding; with 4px top and
            // 6px bottom, both become 10px.
            updatePadding(
                left = horizontalPadding,
                right = horizontalPadding,
                top = paddingTop + paddingBottom,
                bottom = paddingTop + paddingBottom
            )
        }

    private fun configureProgress() =
        progressIndicator.apply {
            // The spinner diameter is the button's minimum height less 14dp on each side: 48dp −
            // 28dp = 20dp.
            indicatorSize = this@RedistButton.minHeight -
                    (dpToPx(14, Resources.getSystem().displayMetrics).roundToInt() * 2)

            isIndeterminate = true

            trackCornerRadius = 50

            trackThickness = dpToPx(2, Resources.getSystem().displayMetrics).roundToInt()

            setIndicatorColor(progressIndicatorColor)
        }

    private fun applyState(state: State) {
        progressIndicator.isVisible = state == State.PROGRESS

        button.icon = if (state == State.TEXT_WITH_ICON) icon else null

        button.text = if (state != State.PROGRESS) text else null

        button.isClickable = isEnabled && state != State.PROGRESS

        // End padding grows by 8dp when an icon is shown; at density 2 that is 24px + 16px = 40px,
        // and otherwise 24px.
        button.setPaddingRelative(
            button.paddingStart,
            button.paddingTop,
            horizontalPadding + if (state == State.TEXT_WITH_ICON) dpToPx(8, Resources.getSystem().displayMetrics).roundToInt() else 0,
            button.paddingBottom
        )

        // The indicator is attached only once, on the first applyState, centred over the button
        // and styled at that point.
        if (progressIndicator.parent == null) {
            addView(progressIndicator, generateDefaultLayoutParams().apply {
                gravity = Gravity.CENTER
            })

            configureProgress()
        }
    }

    enum class State(val value: Int) {
        TEXT(0),
        TEXT_WITH_ICON(1),
        PROGRESS(2);

        companion object {
            /**
             * Unknown values fall back to TEXT, so 5 gives TEXT.
             */
            fun fromValue(value: Int) = entries.find { it.value == value } ?: TEXT
        }
    }
}
