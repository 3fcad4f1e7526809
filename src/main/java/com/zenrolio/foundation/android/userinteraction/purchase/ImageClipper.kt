/*
 * Draws the children normally, then erases the two bottom corners with a CLEAR paint, leaving a
 * bowed bottom edge. The path is rebuilt from the current size on every layout and is drawn after
 * the children.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

/**
 * Clears a curved area along the bottom edge of its children.
 */
internal class ImageClipper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var clipPath = Path()
    private val clipPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = ContextCompat.getColor(context, android.R.color.white)
        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        // A software layer gives this view its own bitmap, so CLEAR turns only its own pixels
        // transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawPath(clipPath, clipPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        clipPath.reset()
        val h = height.toFloat()
        val w = width.toFloat()
        // For h = 400 the path starts at the bottom-left corner and rises to y = 340. It curves
        // down to the bottom center and back up to y = 340 on the right edge, then drops to the
        // bottom-right corner. Filling closes it along the bottom, so only the areas below the
        // curves are cleared.
        clipPath.setLastPoint(0f, h)
        clipPath.lineTo(0f, h - h * CONTROL_POINT_HEIGHT_FRACTION)
        clipPath.quadTo(w / 4, h, width * 0.5f, h)
        clipPath.quadTo(w - w / 4, h, w, h - h * CONTROL_POINT_HEIGHT_FRACTION)
        clipPath.lineTo(w, h)
    }

    companion object {
        private const val CONTROL_POINT_HEIGHT_FRACTION = 0.15f
    }
}
