/*
 * All of a star's animations change scaleX and scaleY together through scale; the intro animator
 * is kept in introAnimator so finishIntroAnimation or cancelIntroAnimation can stop it and set the
 * scale back to 1.
 */
package com.zenrolio.foundation.android.userinteraction.rating.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * One star of the rating screen: tinted when chosen, with an intro pop and a highlight bounce.
 */
class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var introAnimator: ValueAnimator? = null

    fun clear() = clearColorFilter()

    /**
     * Pops the star in, each star 80 ms after the one before it; returns when it has played.
     */
    suspend fun playIntroAnimation(index: Int) = suspendCancellableCoroutine<Unit> { continuation ->
        val animator = ValueAnimator.ofFloat(1f, 1.3f, 1f).apply {
            // For index 3 the pop starts after 240 ms and ends at 540 ms.
            startDelay = index * INTRO_STEP_MILLIS
            duration = INTRO_MILLIS
            addUpdateListener { scale(it.animatedValue as Float) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // A cancelled coroutine is no longer active, so the end that cancel() also
                    // reports does not resume it a second time.
                    if (continuation.isActive) continuation.resume(Unit)
                }
            })
        }
        introAnimator = animator
        continuation.invokeOnCancellation { animator.cancel() }
        animator.start()
    }

    fun finishIntroAnimation() {
        // end() jumps to the last value and reports the end, which resumes a caller suspended in
        // playIntroAnimation.
        introAnimator?.end()
        introAnimator = null
        scale(1f)
    }

    fun cancelIntroAnimation() {
        // cancel() also reports the end, so a suspended caller resumes here too; scale(1f) then
        // undoes the partly played scale.
        introAnimator?.cancel()
        introAnimator = null
        scale(1f)
    }

    fun playHighlightAnimation() {
        ValueAnimator.ofFloat(1f, 1.5f, 1f).apply {
            duration = INTRO_MILLIS
            addUpdateListener { scale(it.animatedValue as Float) }
            start()
        }
    }

    private fun scale(value: Float) {
        scaleX = value
        scaleY = value
    }

    private companion object {
        const val INTRO_STEP_MILLIS = 80L
        const val INTRO_MILLIS = 300L
    }
}
