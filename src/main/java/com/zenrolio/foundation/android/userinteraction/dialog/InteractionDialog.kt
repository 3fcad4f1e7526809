/*
 * Activity that shows a view from a configuration, either as a centered dialog or as a bottom
 * sheet, over a transparent window. The configuration comes from an intent extra and must be
 * applied in onCreate before super.onCreate, so that night mode, theme and edge-to-edge styling
 * are in place. setUpViews then lays out the container for the chosen style, wires the dismiss
 * listeners and inserts the view that the configuration's provider creates. After the first
 * layout, a spring animates the content in and may fire confetti. Every dismissal runs the reverse
 * spring and then finish, which sets the result and logs the dismiss event.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.view.isVisible
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import springs.createSpring as spring
import springs.doOnEnd
import androidx.dynamicanimation.animation.DynamicAnimation
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.R
import events.Events
import events.InteractionCallback
import interaction.ClickFeedback
import kotlin.math.roundToInt
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import logging.EventLogger as EventStream
import units.DisplayUnits
import util.lazyUnsafe as unsafeLazy
import windowinsets.InitialPadding
import windowinsets.InsetsUtils
import screen.getScreenMetrics

class InteractionDialog : BaseActivity(R.layout.interaction_dialog) {

    /**
     * Sent with RESULT_OK from finish; it stays null unless assigned elsewhere.
     */
    private var resultIntent: Intent? = null

    /**
     * The view lookups run on first access, and requireViewById throws if the id is absent, so
     * these must not be read before the layout exists.
     */
    private val konfettiViewLazy = unsafeLazy { ActivityCompat.requireViewById<KonfettiView>(this, R.id.konfetti) }

    private val overlayViewLazy = unsafeLazy { ActivityCompat.requireViewById<View>(this, R.id.overlay) }

    private val frameLayoutLazy = unsafeLazy { ActivityCompat.requireViewById<FrameLayout>(this, R.id.container) }

    /**
     * Throws IllegalStateException when the extra is missing, and the cast fails if the parcelable
     * is another type. It is first read in onCreate, before super.onCreate.
     */
    private val configLazy = lazy {
        val key = "com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG"
        check(intent.hasExtra(key)) { "Intent does not contain a value with the key: $key." }
        IntentCompat.getParcelableExtra(intent, key, Parcelable::class.java) as InteractionDialogConfig
    }

    private val clickFeedback = ClickFeedback()

    /**
     * Built on first access, including from animateDismiss's stop call even when confetti is off.
     * Particles fly in any direction from 0 to 359 degrees and live 1500 ms before fading.
     * checkNotNull throws if a shape drawable cannot be loaded.
     */
    private val confettiBuilderLazy = lazy {
        konfettiView.build().addColors(
            0xF05D72,
            0xFFE560,
            0xD1F7FF,
            0x5BB5CF,
        )
            .addShapes(
                Shape.Square,
                Shape.Circle,
                Shape.DrawableShape(checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_first_shape))),
                Shape.DrawableShape(checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_second_shape))),
                Shape.DrawableShape(checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_third_shape))),
            )
            .addSizes(Size(12, 6f), Size(10, 5f), Size(8, 4f))
            .setDirection(0.0, 359.0)
            .setTimeToLive(1500L)
            .setFadeOutEnabled(true)
            .setSpeed(2f, 5f)
    }
    private val confettiBuilder by confettiBuilderLazy

    private val config by configLazy

    private val frameLayout by frameLayoutLazy

    private val konfettiView by konfettiViewLazy

    private val overlayView by overlayViewLazy

    /**
     * All dismiss paths end here, so the result is set and Dismiss is logged once per call, before
     * the activity actually finishes.
     */
    override fun finish() {
        setResult(RESULT_OK, resultIntent)
        EventStream.log(Events.Dismiss)
        super.finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() = animateDismiss()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The portrait lock is applied on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Night mode and theme are set before super.onCreate so that inflation and styling use
        // them.
        delegate.localNightMode =
            if (config.darkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        setTheme(config.styleResId)
        applySystemBarStyle()
        super.onCreate(savedInstanceState)
        // Logged only on first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            EventStream.log(Events.Show)
        }

        // A transparent window lets only the container and overlay drawables show.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        clickFeedback.setup(vibrate = config.vibrationEnabled, sound = config.soundEnabled)
        setUpViews()
    }

    private fun setUpViews() {
        applyPresentationStyle()

        if (config.cancelable) {
            // When cancelable, tapping the root (outside content handled by children) dismisses
            // with the animation.
            findViewById<View>(R.id.root)!!.setOnClickListener { animateDismiss() }
        }

        // The close overlay exists only when showClose is set; its click plays the configured
        // vibration or sound feedback before dismissing.
        overlayView.isVisible = config.showClose

        if (overlayView.isVisible) {
            overlayView.setOnClickListener {
                clickFeedback.play()
                animateDismiss()
            }
        }

        // The callback passed is an empty object, so every InteractionCallback member keeps its
        // default.
        val view = config.viewProvider.createView(
            config,
            this,
            object : InteractionCallback {},
        )
        frameLayout.addView(view)
    }

    private fun applySystemBarStyle() {
        val isDarkTheme = config.darkTheme
        val systemBarStyle = if (isDarkTheme) {
            SystemBarStyle.dark(Color.TRANSPARENT)
        } else {
            SystemBarStyle.light(Color.TRANSPARENT, Color.BLACK)
        }
        enableEdgeToEdge(systemBarStyle, systemBarStyle)
    }

    private fun applyPresentationStyle() {
        // Only sheets pad their bottom for the navigation bar, since they sit at the screen's
        // bottom edge.
        if (config.type == PresentationStyle.SHEET) {
            InsetsUtils.doOnApplyWindowInsets(frameLayout, InsetPaddingListener)
        }

        val background = when (config.type) {
            PresentationStyle.DIALOG -> R.drawable.dialog_background
            PresentationStyle.SHEET -> R.drawable.sheet_background
        }

        frameLayout.background = checkNotNull(ContextCompat.getDrawable(this, background))
        frameLayout.updateLayoutParams<FrameLayout.LayoutParams> {
            gravity = when (config.type) {
                PresentationStyle.DIALOG -> Gravity.CENTER
                PresentationStyle.SHEET -> Gravity.BOTTOM
            }

            // On screens wider than 600dp the container takes a fixed width and is centered
            // horizontally; for example, a sheet ends up with BOTTOM|CENTER_HORIZONTAL. Otherwise
            // dialogs get 24dp side margins, which is 48px at a density of 2.0, and sheets get
            // none.
            if (getScreenMetrics(this@InteractionDialog).getWidthDp() > 600) {
                width = resources.getDimensionPixelSize(R.dimen.dialogWidth)
                gravity = gravity or Gravity.CENTER_HORIZONTAL
            } else {
                val paddingDp = when (config.type) {
                    PresentationStyle.DIALOG -> DisplayUnits.dpToPx(24, Resources.getSystem().displayMetrics).roundToInt()
                    PresentationStyle.SHEET -> 0
                }
                marginEnd = paddingDp
                marginStart = paddingDp
            }
        }

        // Animate in once the root view has been laid out.
        val rootView = ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0)
        // The listener removes itself first, so the entrance animation runs only on the first
        // layout pass.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val animator = when (config.type) {
                        PresentationStyle.DIALOG -> {
                            // A dialog fades from alpha 0 to 1. A sheet starts pushed down by the
                            // container's measured height and springs back to 0.
                            rootView.alpha = 0f
                            rootView.spring(DynamicAnimation.ALPHA).apply { spring.finalPosition = 1f }
                        }
                        PresentationStyle.SHEET -> {
                            rootView.translationY = frameLayout.height.toFloat()
                            rootView.spring(DynamicAnimation.TRANSLATION_Y).apply { spring.finalPosition = 0f }
                        }
                    }
                    animator.cancel()
                    animator.doOnEnd {
                        if (config.confetti) {
                            confettiBuilder.setPosition(
                                -50f,
                                rootView.width + 50f,
                                -150f,
                                -150f,
                            ).burst(400)
                        }
                    }.start()
                }
            },
        )
    }

    private fun animateDismiss() {
        // Stops any confetti still emitting so none keeps spawning during the exit.
        confettiBuilder.stop()
        val rootView = ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0)

        // This reverses the entrance: a dialog fades to 0, and a sheet slides down by the
        // container's current height.
        val animator = when (config.type) {
            PresentationStyle.DIALOG -> rootView.spring(DynamicAnimation.ALPHA).apply { spring.finalPosition = 0f }
            PresentationStyle.SHEET -> {
                val height = frameLayout.height
                rootView.spring(DynamicAnimation.TRANSLATION_Y).apply { spring.finalPosition = height.toFloat() }
            }
        }
        // finish is deferred until the spring ends, so the exit animation is visible.
        animator.doOnEnd { finish() }.start()
    }

    /**
     * Selects the background drawable, gravity, side margins, inset handling and animation type
     * throughout the activity.
     */
    enum class PresentationStyle {
        DIALOG,
        SHEET,
    }

    companion object {

        /**
         * Sets the bottom padding to the initial padding plus the navigation-bar inset, rather
         * than adding to the current padding, so repeated inset dispatches do not accumulate. For
         * example, 16px initial padding and a 48px inset give 64px every time.
         */
        private object InsetPaddingListener : (View, WindowInsetsCompat, InitialPadding) -> Unit {

            override fun invoke(view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding) {
                applyInsetPadding(view, insets, initialPadding)
            }

            private fun applyInsetPadding(view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding) {
                val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                view.updatePadding(bottom = initialPadding.bottom + bottomInset)
            }
        }
    }
}
