/*
 * Custom frame that stacks a rounded, center-cropped image under a centered animated arrow.
 * animateSelection drives both layers from one fraction. The image gets a color overlay blended
 * from the previous state's tint to the current one, and the arrow's seekable vector animation is
 * scrubbed between 0 and 300 ms. Callers step the fraction from 0 to 1 to play a transition, or
 * back to reverse it. The image resource id is kept so that it can be read back.
 */
package com.zenrolio.foundation.android.userinteraction.themes

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.SeekableAnimatedVectorDrawable
import com.makeramen.roundedimageview.RoundedDrawable
import com.makeramen.roundedimageview.RoundedImageView
import com.zenrolio.foundation.android.userinteraction.R

class ThemePreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Mirrors the last id passed to setImageResource and stays 0 until then.
     */
    @DrawableRes
    private var imageResource = 0

    /**
     * ARGB overlay colors that act as blend endpoints.
     */
    private val darkThemeColor = 0x51000000
    private val selectedColor = 0xCD566071.toInt()
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Linear interpolation on times, for example start 300, end 0 and fraction 0.25 give 300 +
     * 0.25 × (−300) = 225.
     */
    private fun interpolate(start: Long, end: Long, fraction: Float) =
        (start + (fraction * (end - start))).toLong()

    @get:ColorInt
    var borderColor: Int
        get() = imageView.borderColor
        set(borderColor) {
            imageView.borderColor = borderColor
        }

    /**
     * Nullable because create can return null. It is first accessed in init, where it becomes the
     * arrow's drawable.
     */
    private val arrowDrawable: SeekableAnimatedVectorDrawable? by lazy {
        SeekableAnimatedVectorDrawable.create(context, R.drawable.theme_preview_arrow)
    }

    /**
     * Assigned in init, after imageView has been added.
     */
    private val arrowView: AppCompatImageView
    /**
     * Given the same attrs and defStyleAttr as this layout.
     */
    private val imageView =
        RoundedImageView(context, attrs, defStyleAttr)


    /**
     * Selected takes priority over dark for both endpoints; for example, going from dark to
     * selected at fraction 0.5 gives a color halfway between darkThemeColor and selectedColor.
     */
    fun animateSelection(
        isSelected: Boolean,
        wasSelected: Boolean,
        isDarkTheme: Boolean,
        wasDarkTheme: Boolean,
        fraction: Float,
    ) {
        // Overlay tint blends from the previous state to the current one
        val startColor = when {
            wasSelected -> selectedColor
            wasDarkTheme -> darkThemeColor
            else -> Color.TRANSPARENT
        }
        val finishColor = when {
            isSelected -> selectedColor
            isDarkTheme -> darkThemeColor
            else -> Color.TRANSPARENT
        }
        val color = argbEvaluator.evaluate(fraction, startColor, finishColor) as Int

        // SRC_OVER draws the blended color on top of the image.
        imageView.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER)

        // The arrow sits at 300 ms when selected and at 0 otherwise, so going from unselected to
        // selected at fraction 0.5 seeks to 150 ms.
        val startTime = if (wasSelected) 300L else 0L
        val endTime = if (isSelected) 300L else 0L

        // Does nothing if the drawable could not be created.
        arrowDrawable?.setCurrentPlayTime(interpolate(startTime, endTime, fraction))
    }

    @DrawableRes
    fun getImageResource(): Int {
        return imageResource
    }

    /**
     * Bitmap filtering is turned on after loading so that the cropped, scaled image is smoothed.
     */
    fun setImageResource(@DrawableRes imageResource: Int) {
        this.imageResource = imageResource
        imageView.setImageResource(imageResource)
        (imageView.drawable as RoundedDrawable).setFilterBitmap(true)
    }

    /**
     * The image is added first, so the arrow is drawn above it.
     */
    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        arrowView = AppCompatImageView(context)
        addView(arrowView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Gravity is set after addView so that it goes on the FrameLayout params this layout
        // attached.
        val arrowViewLayoutParams = arrowView.layoutParams as LayoutParams
        arrowViewLayoutParams.gravity = Gravity.CENTER
        arrowView.layoutParams = arrowViewLayoutParams
        arrowView.setImageDrawable(arrowDrawable)
    }
}
