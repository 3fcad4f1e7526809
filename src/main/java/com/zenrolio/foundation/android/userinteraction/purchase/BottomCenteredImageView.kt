/*
 * Draws its drawable through an image matrix that scales it uniformly to fit inside the padded
 * content area, then centers it horizontally and sets it flush with the bottom. The matrix is
 * computed once: at construction if the view is already laid out, otherwise on the first layout
 * change, whose listener then removes itself.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.scaleMatrix
import androidx.core.graphics.translationMatrix
import androidx.core.view.ViewCompat

import kotlin.math.min

/**
 * Scales the drawable to fit the view and places it at the bottom, centered horizontally.
 */
internal class BottomCenteredImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        scaleType = ScaleType.MATRIX
        val callback = {
            drawable?.let {
                val contentWidth = width - (paddingLeft + paddingRight)
                val contentHeight = height - (paddingTop + paddingBottom)

                val originalWidth = it.intrinsicWidth.toFloat()
                val originalHeight = it.intrinsicHeight.toFloat()

                val widthRatio = contentWidth / originalWidth
                val heightRatio = contentHeight / originalHeight

                // The smaller ratio keeps the whole drawable visible. For a 300x200 content area
                // and a 100x100 drawable, the ratios are 3 and 2, so the scale is 2 and the image
                // becomes 200x200. That gives dx = (300-200)/2 = 50 and dy = 0. A 200x400 area
                // gives dx 0 and dy 200, which pushes the image to the bottom.
                val scale = min(widthRatio, heightRatio)

                val dx = (contentWidth - originalWidth * scale).coerceAtLeast(0f) / 2f
                val dy = (contentHeight - originalHeight * scale).coerceAtLeast(0f)

                val translate = translationMatrix(dx, dy)
                val scaleMatrix = scaleMatrix(scale, scale)
                // preConcat makes the scale apply before the translation, so dx and dy are offsets
                // in already scaled view pixels.
                Matrix(translate).apply {
                    preConcat(scaleMatrix)
                }
            }.also {
                // With no drawable, let yields null, and null is what gets assigned.
                imageMatrix = it
            }
        }
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            callback()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    view.removeOnLayoutChangeListener(this)
                    callback()
                }
            })
        }
    }
}
