package springs

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * A spring on one property of this view, with a low-bounce, medium-stiffness force; the caller
 * sets the final position.
 */
fun View.createSpring(property: DynamicAnimation.ViewProperty): SpringAnimation =
    SpringAnimation(this, property).setSpring(
        SpringForce()
            .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
            .setStiffness(SpringForce.STIFFNESS_MEDIUM)
    )

/**
 * Runs the action once, when the spring comes to rest (not when it is cancelled).
 */
fun SpringAnimation.doOnEnd(action: () -> Unit): SpringAnimation = apply {
    addEndListener(object : DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(
            animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float
        ) {
            animation?.removeEndListener(this)
            if (!canceled) action()
        }
    })
}
