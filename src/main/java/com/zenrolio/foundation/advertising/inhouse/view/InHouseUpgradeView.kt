/*
 * Draws an upgrade banner inside an ad slot of given size: a start-side icon, a description
 * painted straight onto the canvas from a StaticLayout, and one child MaterialButton at the end
 * side. onMeasure tries tighter and tighter options until the text height fits the slot minus
 * vertical padding, keeping the result in textLayout and showIcon. onLayout then places the button
 * and onDraw paints icon and text from what measuring left behind. Colors come from the config's
 * resource ids, read through a context forced into day or night mode, and setDarkTheme can apply
 * them again.
 */
package com.zenrolio.foundation.advertising.inhouse.view

import inhouse.InHouseAdView
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import com.zenrolio.foundation.advertising.inhouse.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import fonts.FontStyles
import fonts.TypefaceLoader
import inhouseconfig.InHouseUpgradeConfig
import textlayout.TextLayoutBuilder
import units.DisplayUnits
import kotlin.math.roundToInt

/**
 * Only a constructor that takes the config exists, so the view is built in code, and the lint
 * warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
internal class InHouseUpgradeView(
    context: Context,
    private val config: InHouseUpgradeConfig,
    isDarkTheme: Boolean,
) : ViewGroup(context), InHouseAdView {

    /*
    - Icon is not shown when the text cannot fit into the ad.
    - Text has a max lines limit (5).
    - Text has a set ellipsize method (end).
    - Text is never auto-sized (has a static size).
    - Ad Icon does not go through a tint.
     */

    // Layout coordinates
    private val verticalPadding = DisplayUnits.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt()
    /**
     * Padding goes at both edges and between each pair of elements: four gaps with the icon (edge,
     * icon–text, text–button, button–edge) and three without it.
     */
    private val horizontalPadding = DisplayUnits.dpToPx(12f, Resources.getSystem().displayMetrics).roundToInt()
    private val iconSize = DisplayUnits.dpToPx(28f, Resources.getSystem().displayMetrics).roundToInt()
    /**
     * Passed to setTextSize as plain numbers, so in sp; onMeasure drops to the smaller one only
     * after hiding the icon has failed to make the text fit.
     */
    private val buttonMinTextSize = 12f
    private val buttonMaxTextSize = 13f

    // Text params
    private val textSize = DisplayUnits.spToPx(14f, Resources.getSystem().displayMetrics).roundToInt().toFloat()
    private val textMaxLines = 5
    private val textMinLines = 2

    // Elements
    private lateinit var textLayout: StaticLayout

    /**
     * measureButton changes its text size on each measure pass, so the size set here is only a
     * starting value.
     */
    val button = MaterialButton(context, null, R.style.Widget_MaterialComponents_Button).apply {
        setText(R.string.localization_upgrade_short)
        letterSpacing = 0f
        setLines(1)
        // With auto-size off, the measured width depends only on the size onMeasure picks.
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        setTextSize(13f)
        // Insets and minHeight are cleared so the measured height is just the text plus the 6dp
        // vertical padding.
        insetTop = 0
        insetBottom = 0
        setPadding(
            DisplayUnits.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt(),
            DisplayUnits.dpToPx(6f, Resources.getSystem().displayMetrics).roundToInt(),
            DisplayUnits.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt(),
            DisplayUnits.dpToPx(6f, Resources.getSystem().displayMetrics).roundToInt(),
        )
        minHeight = 0
        typeface = TypefaceLoader.load(context, Typeface.create("sans-serif-medium", Typeface.NORMAL), FontStyles.BUTTON)
    }

    /**
     * Read from the base context, not the themed one, so setDarkTheme does not change it;
     * checkNotNull throws during construction if the drawable can't be loaded.
     */
    private val icon = checkNotNull(ContextCompat.getDrawable(context, config.icon))
    /**
     * Written by onMeasure and read by onDraw.
     */
    private var showIcon = true
    private val text = context.getString(R.string.localization_upgrade_ad_description)
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = this@InHouseUpgradeView.textSize
        typeface = TypefaceLoader.load(context, Typeface.create("sans-serif-medium", Typeface.NORMAL), FontStyles.LABEL)
    }

    /**
     * The button must be a child before the first measure pass, and textPaint only gets its
     * configured color in setColors.
     */
    init {
        addView(button)
        setColors(isDarkTheme)
    }

    /**
     * Each attempt in onMeasure comes through here with its own width, line cap and ellipsize
     * choice; the RTL flag follows the view's current layout direction.
     */
    private fun buildTextLayout(textWidth: Int, maxLines: Int, ellipsize: Boolean): StaticLayout {
        return TextLayoutBuilder.obtain(text, textPaint, textWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .setIsRtl(layoutDirection == View.LAYOUT_DIRECTION_RTL)
            .setEllipsize(if (ellipsize) TextUtils.TruncateAt.END else null)
            .setMaxLines(maxLines)
            .build()
    }

    /**
     * The height cap is the slot minus top and bottom padding, so callers pass the full height.
     */
    private fun measureButton(viewWidth: Int, viewHeight: Int, fontSize: Float) {
        button.setTextSize(fontSize)
        button.measure(
            MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(viewHeight - verticalPadding * 2, MeasureSpec.AT_MOST),
        )
    }

    /**
     * Copies the resource configuration and replaces only the night bits of uiMode. For example,
     * with the system in night mode and isDarkTheme false, the copy gets UI_MODE_NIGHT_NO, so day
     * resources are read.
     */
    private fun setColors(isDarkTheme: Boolean) {
        val nightMode = when (isDarkTheme) {
            false -> Configuration.UI_MODE_NIGHT_NO
            true -> Configuration.UI_MODE_NIGHT_YES
        }
        val configuration = Configuration(context.resources.getConfiguration())
        configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or nightMode
        val themedContext: Context = context.createConfigurationContext(configuration)

        val background = checkNotNull(ContextCompat.getDrawable(themedContext, config.background))
        setBackground(background)

        button.setTextColor(ContextCompat.getColor(themedContext, config.buttonText))
        // The fill comes from a color state list, so the button's color can change with its state;
        // corners are 4dp.
        button.setBackground(
            MaterialShapeDrawable(
                ShapeAppearanceModel.builder()
                    .setAllCornerSizes(DisplayUnits.dpToPx(4f, Resources.getSystem().displayMetrics).roundToInt().toFloat())
                    .build(),
            ).apply {
                setFillColor(
                    checkNotNull(
                        ContextCompat.getColorStateList(
                            themedContext,
                            config.buttonBackground,
                        ),
                    ),
                )
            },
        )

        // The paint gets the text color because onDraw draws the description itself.
        textPaint.color = ContextCompat.getColor(themedContext, config.text)
    }

    /**
     * super.onMeasure sets this view's size from the specs; the rest only fits the text and button
     * inside that size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        // height is the room left for the text; heightCache keeps the full size for measureButton,
        // which takes off the padding itself.
        val height = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding * 2
        val heightCache = MeasureSpec.getSize(heightMeasureSpec)

        // Reset on every pass so a fallback from a smaller slot does not carry over.
        showIcon = true
        button.setText(R.string.localization_upgrade_short)
        measureButton(width, heightCache, buttonMaxTextSize)

        // Example: width 400px, icon 56px, button 120px and padding 24px leave 400 - 56 - 120 - 96
        // = 128px for the text.
        textLayout = buildTextLayout(
            width - iconSize - button.measuredWidth - 4 * horizontalPadding,
            textMaxLines,
            ellipsize = false,
        )
        if (textLayout.height <= height) {
            return
        }

        showIcon = false

        // Without the icon, the same example gives 400 - 120 - 72 = 208px.
        textLayout = buildTextLayout(width - button.measuredWidth - 3 * horizontalPadding, textMaxLines, ellipsize = false)
        if (textLayout.height <= height) {
            return
        }

        // Reduce button text size
        measureButton(width, heightCache, buttonMinTextSize)

        // After the button is measured again at the smaller size, its measuredWidth is narrower
        // and the text gains the difference.
        textLayout = buildTextLayout(width - button.measuredWidth - 3 * horizontalPadding, textMaxLines, ellipsize = false)
        if (textLayout.height <= height) {
            return
        }

        // Reduce lines
        for (i in textMaxLines downTo textMinLines) {
            // Tries 5, 4, 3 and then 2 lines, each with an end ellipsis, and keeps the first that
            // fits; if none fits, the two-line layout stays and is drawn.
            textLayout = buildTextLayout(width - button.measuredWidth - 3 * horizontalPadding, i, ellipsize = true)
            if (textLayout.height <= height) {
                return
            }
        }
    }

    /**
     * Only the button is placed here, at the end side and centered vertically; for example, in LTR
     * with width 400, button 120 and padding 24, its left edge is at 256.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        val actualLeft = when (layoutDirection) {
            LAYOUT_DIRECTION_RTL -> {
                horizontalPadding
            }
            else -> {
                width - horizontalPadding - button.measuredWidth
            }
        }
        val top = (height - button.measuredHeight) / 2
        val actualRight = actualLeft + button.measuredWidth
        button.layout(
            actualLeft,
            top,
            actualRight,
            top + button.measuredHeight,
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // textLayout is set only by onMeasure, so a draw before the first measure pass paints just
        // the background.
        if (!::textLayout.isInitialized) {
            return
        }

        // Centers the text block by its real height, which can be less than the room available.
        val top = (height - textLayout.height).toFloat() / 2f

        if (showIcon) {
            val left = when (layoutDirection) {
                LAYOUT_DIRECTION_RTL -> {
                    width - iconSize - horizontalPadding
                }
                else -> {
                    horizontalPadding
                }
            }
            val iconTop = (height - iconSize) / 2
            icon.setBounds(left, iconTop, left + iconSize, iconTop + iconSize)

            icon.draw(canvas)

            // In RTL the text's right edge sits one padding left of the icon, so the layout width
            // is subtracted; in LTR the text starts one padding after the icon.
            val tx = when (layoutDirection) {
                LAYOUT_DIRECTION_RTL -> {
                    (left - horizontalPadding).toFloat() - textLayout.width
                }
                else -> {
                    (left + iconSize + horizontalPadding).toFloat()
                }
            }

            canvas.withTranslation(x = tx, y = top) {
                textLayout.draw(this)
            }
        } else {
            // Without the icon the text keeps one padding from the start edge.
            val tx = when (layoutDirection) {
                LAYOUT_DIRECTION_RTL -> {
                    (width - horizontalPadding).toFloat() - textLayout.width
                }
                else -> {
                    horizontalPadding.toFloat()
                }
            }

            canvas.withTranslation(x = tx, y = top) {
                textLayout.draw(this)
            }
        }
    }

    override fun getView(): View = this

    /**
     * Applies the background, button colors and text color again through a newly themed context.
     */
    override fun setDarkTheme(isDarkTheme: Boolean) = setColors(isDarkTheme)
}
