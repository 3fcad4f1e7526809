/*
 * Shows a rating prompt as a bottom sheet or a centred dialog, depending on the RatingConfig
 * carried in its launch intent, and sends the user either to an in-app feedback screen or to an
 * app store. Launcher.show decides whether to start it, records state in RatingPreferences and
 * starts it for a result. Once started, onCreate applies theme and window settings, wires the
 * views and plays a star intro. Star taps update a shared Rating that drives stars, icon and texts
 * until submit picks a path. The store path calls setResult(RESULT_OK), which RatingContract reads
 * as true.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import checks.canShowRating
import com.zenrolio.androidx.lifecycle.doOnResumeOrNull as doOnResume
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider
import com.zenrolio.foundation.android.userinteraction.rating.view.StarView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import providers.throwProviderNotFound as throwNotImplemented
import fonts.FontWeight
import fonts.createTypeface
import interaction.ClickFeedback
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import intents.isIntentResolvable
import intents.startIntent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.logEvent
import navigation.ExternalNavigation
import platform.Platform
import ratingcore.RatingAction
import ratingcore.RatingCompleted
import ratingcore.RatingDecider
import ratingcore.RatingEvents
import ratingcore.RatingPreferences
import ratingcore.RatingSettings
import ratingcore.ctaTitle
import ratingcore.getRatingDrawable
import ratingcore.toSubtitle
import ratingcore.toTitle
import springs.createSpring
import springs.doOnEnd
import store.StoreResolver
import store.StoreType
import theming.defaultTypeface
import theming.resolveColor
import theming.resolveColorStateList
import events.ActionTracker
import units.dpToPx
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.InteractionEvents as RatingNotifier
import util.lazyUnsafe
import util.throwError
import kotlin.coroutines.resume
import kotlin.math.roundToInt

class EmpowerRatingScreen : BaseActivity() {

    /**
     * Current selection; star taps and setupViews replace it, and updateStars, updateRatingIcon,
     * updateRatingTexts and onSubmitClicked all read it.
     */
    private var rating: Rating = Rating.defaultValue()
    private val highRatingColor: Int by lazy { ContextCompat.getColor(this, R.color.star_color_high) }
    private val lowRatingColor: Int by lazy { ContextCompat.getColor(this, R.color.star_color_low) }
    /**
     * Kept in star_1..star_5 order, so list index plus one is the rating value used by
     * onStarClicked and updateStars.
     */
    private val starViews: List<StarView> by lazyUnsafe {
        val decorView = window.decorView
        intArrayOf(
            R.id.star_1,
            R.id.star_2,
            R.id.star_3,
            R.id.star_4,
            R.id.star_5,
        ).map { ViewCompat.requireViewById<StarView>(decorView, it) }
    }
    /**
     * Same view as the last entry of starViews; used only for the highlight played on a 5 rating.
     */
    private val finalStar: StarView by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.star_5)
    }
    private val iconView: ImageView by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_icon)
    }
    private val headerView: View by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_header)
    }
    private val footerView: View by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_footer)
    }
    private val submitButton: RedistButton by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_button)
    }
    private val contentView: View by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_content)
    }
    private val rootView: View by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_root)
    }
    private val messageView: TextView by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_message)
    }
    private val titleView: TextView by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_title)
    }
    private val subtitleView: TextView by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_subtitle)
    }
    private val placeholderView: View by lazyUnsafe {
        ActivityCompat.requireViewById(this, R.id.rating_placeholder)
    }
    /**
     * Uses a synchronized lazy, unlike the view fields. It is first read in onCreate before
     * super.onCreate, so the intent must already carry the config by then.
     */
    private val config: RatingConfig by lazy {
        intentConfigLoader()
    }
    private val preferences: RatingPreferences by lazyUnsafe { RatingPreferences(config.persistenceScope) }
    private val clickFeedback = ClickFeedback()

    private var introJob: Job? = null

    /**
     * Back presses take the same animated exit as the close button.
     */
    override fun onBackPressed() = handleExit()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Locks portrait orientation on every API level except Oreo (API 26), where the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Night mode and theme are set before super.onCreate and setContentView so the inflated
        // views pick them up.
        delegate.localNightMode =
            if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        setTheme(config.styleResId)
        super.onCreate(savedInstanceState)
        setContentView(if (config.bottomSheetLayout) R.layout.activity_rating_bottom_sheet else R.layout.activity_rating_dialog)

        clickFeedback.setup(config.isVibrationEnabled, config.isSoundEnabled)

        // The transparent window background lets only the rounded rootView show as the visible
        // card.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // In the bottom-sheet layout, the navigation bar takes the sheet's background colour so
        // the two blend. The light-icon flag comes from a resource boolean.
        if (config.bottomSheetLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.navigationBarColor = resolveColor(R.attr.ratingBackgroundColor)
            val lightNavigationBar = resources.getBoolean(R.bool.light_navigation_bar)
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = lightNavigationBar
        }

        // setupViews must run before the intro, because the intro reads config.fiveStarOnly and
        // may be cancelled by a refresh that setupViews triggers.
        setupViews()
        showIntroAnimation()
    }

    private fun intentConfigLoader(): RatingConfig {
        // Throws IllegalStateException when the screen was started without a config. The extra is
        // read as a plain Parcelable and then cast, so a different type fails with
        // ClassCastException.
        check(intent.hasExtra(KEY_CONFIG)) { "Intent does not contain a value with the key: $KEY_CONFIG." }
        return IntentCompat.getParcelableExtra(intent, KEY_CONFIG, Parcelable::class.java) as RatingConfig
    }

    /**
     * Ratings below 4 use the low colour. For example, 3 gives lowRatingColor and 4 gives
     * highRatingColor.
     */
    private fun getStarColor() =
        if (rating.value < 4) lowRatingColor else highRatingColor

    /**
     * On each frame, rootView height follows the animated Int. The views from getFadeTargets fade
     * out as alpha 1 − fraction, and the shape drawable's corner interpolation falls to 0 at the
     * end, so the rounded corners go square as the card fills the screen.
     */
    private fun addHeightUpdateListener(animator: ValueAnimator) {
        animator.addUpdateListener {
            (rootView.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = it.animatedValue as Int
            }.also {
                rootView.layoutParams = it
            }

            getFadeTargets().forEach { fadeTargets ->
                fadeTargets.alpha = 1f - it.animatedFraction
            }
            (rootView.background as? MaterialShapeDrawable)?.interpolation =
                1f - it.animatedFraction
        }
    }

    /**
     * Both widths are captured once, when the listener is added. Each frame adds the scaled
     * difference: from 320 to a full width of 400 at fraction 0.5, the width becomes 320 +
     * round(80 × 0.5) = 360.
     */
    private fun addWidthUpdateListener(animator: ValueAnimator) {
        val currentWidth = rootView.width
        val fullWidth =
            ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0).width
        val widthDelta = fullWidth - currentWidth
        animator.addUpdateListener {
            rootView.apply {
                (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.width = currentWidth + (widthDelta * it.animatedFraction).roundToInt()
                }.also {
                    this.layoutParams = it
                }
            }
        }
    }

    private fun updateRatingIcon() {
        if (!config.fiveStarOnly) {
            iconView.setImageResource(
                rating.getRatingDrawable()
            )
        } else {
            iconView.setImageResource(R.drawable.rating_icon_five_stars)
        }
    }

    private fun updateRatingTexts() {
        titleView.setText(
            rating.toTitle()
        )
        subtitleView.setText(
            rating.toSubtitle()
        )
        // Only Google and Huawei store intents are handled. Any other StoreType throws, so the
        // store intent must resolve to one of these two.
        val storeName = when (StoreResolver.resolve(config.storeIntent)) {
            StoreType.GOOGLE -> "Google Play"
            StoreType.HUAWEI -> "AppGallery"
            else -> throwError("Unknown store!")
        }
        // The call-to-action string resource is formatted with the store name as its argument.
        submitButton.text = getString(
            rating.ctaTitle(),
            storeName
        )
    }

    private fun handleExit() {
        // The bottom sheet springs the content view down by the card's height, and finish runs
        // only when the spring ends. The dialog finishes at once with the custom enter/exit
        // animations.
        if (config.bottomSheetLayout) {
            val fullHeight = rootView.height.toFloat()
            val content = ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0)
            content.createSpring(DynamicAnimation.TRANSLATION_Y).doOnEnd {
                finish()
            }.animateToFinalPosition(
                fullHeight
            )
        } else {
            finish()
            overridePendingTransition(R.anim.rating_anim_in, R.anim.rating_anim_out)
        }
    }

    private fun disableSubmitButton() {
        submitButton.isEnabled = false
    }

    /**
     * Every view that fades while the card expands toward the feedback screen. The close button
     * and text views are not included.
     */
    private fun getFadeTargets(): List<View> = listOf<View>(
        *starViews.toTypedArray(),
        iconView,
        headerView,
        footerView,
        submitButton,
        contentView,
    )

    /**
     * Feedback path: records the action and event, then grows the card to the size of the
     * content's first child while fading its contents. The activity only hands off to the feedback
     * screen after the animation completes normally.
     */
    private fun goToIssues(
        selectedRating: Int
    ) = lifecycleScope.launch {
        preferences.setLastAction(RatingAction.FEEDBACK)
        logEvent(RatingEvents.createFeedbackEvent(selectedRating))
        val animation = ValueAnimator.ofInt(
            rootView.height, ActivityCompat.requireViewById<ViewGroup>(this@EmpowerRatingScreen, android.R.id.content)
                .getChildAt(0).height
        )
        animation.interpolator = FastOutSlowInInterpolator()
        addHeightUpdateListener(animation)
        addWidthUpdateListener(animation)
        // Disabled before the animation starts, so another tap cannot begin a second submission
        // while it runs.
        disableSubmitButton()
        animation.start()
        // Waits until the animation ends; a cancelled animation cancels the coroutine
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { animation.cancel() }

            // The framework calls onAnimationEnd after onAnimationCancel as well. The active flag
            // tells the two apart: a normal end resumes the coroutine, while a cancelled animation
            // cancels it, so sendFeedbackAndFinish is skipped.
            animation.addListener(object : AnimatorListenerAdapter() {

                private var active = true

                override fun onAnimationEnd(animation: Animator) {
                    // Removes itself, so a later restart of the same animator cannot resume an
                    // already finished continuation.
                    animation.removeListener(this)
                    if (continuation.isActive) {
                        if (active) {
                            continuation.resume(Unit)
                        } else {
                            continuation.cancel()
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    active = false
                }
            })
        }

        sendFeedbackAndFinish()
    }

    private fun refreshRatingState() {
        // The first real rating change stops the intro. Its completion handler then calls
        // cancelIntroAnimation on every star.
        introJob?.cancel()

        // Swaps the initial message and placeholder for the rating-specific title, subtitle and
        // icon.
        messageView.visibility = View.INVISIBLE
        subtitleView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        placeholderView.visibility = View.INVISIBLE
        iconView.visibility = View.VISIBLE

        updateStars()
        updateRatingIcon()
        updateRatingTexts()
    }

    private fun updateStars() {
        // Tints the first rating.value stars and clears the rest. With a rating of 3, stars 1–3
        // get the colour and stars 4–5 are cleared. The tint is posted, so it applies after any
        // pending work on each star view.
        starViews.take(rating.value).forEach {
            it.post { it.setColorFilter(getStarColor()) }
        }
        starViews.takeLast(starViews.size - rating.value)
            .forEach { it.clear() }
        // The highlight is skipped in five-star-only mode, where 5 is preset rather than chosen by
        // the user.
        if (rating.value == 5 && !config.fiveStarOnly) {
            finalStar.playHighlightAnimation()
        }
    }

    private fun openFeedback() {
        val ratingConfig = config
        // Appends the chosen rating to a copy of the configured email params. For example, ["x"]
        // with rating 2 becomes ["x", "2"].
        val tags = ratingConfig.emailParams.toMutableList().apply { add(rating.value.toString()) }

        // Requires the Application to implement FeedbackConfigProvider, otherwise the cast throws.
        // The app's base feedback config is copied with this screen's theme, rating, purchase and
        // feedback settings.
        val feedbackConfig = (application as FeedbackConfigProvider).getFeedbackConfig().copy(
            isDarkTheme = ratingConfig.isDarkTheme,
            emailParams = tags,
            rating = rating.value,
            purchaseConfig = ratingConfig.purchaseInput,
            isVibrationEnabled = ratingConfig.isVibrationEnabled,
            isSoundEnabled = ratingConfig.isSoundEnabled,
        )

        FeedbackActivity.start(this, feedbackConfig)
    }

    /**
     * Store path: marks the action and the app_rated property, then waits
     * POST_RATING_TIMEOUT_MILLIS. If the store intent resolves, it records a pending store visit,
     * logs the event and launches the store. Whether or not the intent resolves, it emits
     * RatingCompleted, sets RESULT_OK and finishes.
     */
    private fun openStore(
        context: Context,
        selectedRating: Int,
        lastRating: Int
    ) = lifecycleScope.launch {
        preferences.setLastAction(RatingAction.RATE_APP)

        Platform.getInstance().getUserProperties()
            .setProperty("app_rated", "true")
        delay(POST_RATING_TIMEOUT_MILLIS)
        if (isIntentResolvable(context, config.storeIntent)) {
            // Leaves a pending flag in preferences. If the resume hook below never runs, the next
            // Launcher.show sees isStoreOpenPending and reports the rating then.
            preferences.markStoreOpened()
            ExternalNavigation.getInstance().onLeaveApp()

            // After one second, waits for the process to resume and then reports the return to the
            // app and the store rating. trackStoreRating also clears the pending flag.
            Handler(mainLooper).postDelayed({
                ProcessLifecycleOwner.get().lifecycle.doOnResume {
                    ExternalNavigation.getInstance().onReturnToApp()
                    trackStoreRating(preferences, selectedRating)
                }
            }, 1000L)

            logEvent(
                RatingEvents.createStoreOpenEvent(
                    rating.value, if (fromDrawer) "menu" else
                    preferences.getLaunchCount().toString(), lastRating
                )
            )
            ActionTracker.track(ActionTracker.Action.GoToAppStore)
            startIntent(context, config.storeIntent)
        }

        RatingNotifier.emit(RatingCompleted)
        setResult(RESULT_OK)
        finish()
    }

    private fun onCloseClicked(
        screen: EmpowerRatingScreen,
        view: View?
    ) = screen.handleExit()

    private fun setupViews() {
        ActivityCompat.requireViewById<View>(this, R.id.close_button)
            .setOnClickListener { onCloseClicked(this, it) }
        messageView.typeface = createTypeface(
            this,
            defaultTypeface(),
            FontWeight.Medium
        )
        if (config.bottomSheetLayout) {
            ActivityCompat.requireViewById<MaterialToolbar>(this, R.id.rating_toolbar)
                .setNavigationOnClickListener { onNavigateClicked(this, it) }
        }

        // Five-star-only mode presets Rating(5). Submit starts enabled only when the preset
        // differs from Rating.defaultValue().
        this.rating = if (config.fiveStarOnly) {
            Rating(5)
        } else {
            Rating.defaultValue()
        }.also {
            submitButton.isEnabled = it != Rating.defaultValue()
        }

        submitButton.setOnClickListener { onSubmitClicked(this, it) }

        // Stars take taps only when the user can choose. In five-star-only mode, the preset rating
        // is rendered right away instead.
        if (!config.fiveStarOnly) {
            starViews.forEach { it.setOnClickListener { onStarClicked(this, it) } }
        } else {
            refreshRatingState()
        }

        rootView.run {
            isClickable = true

            val shapeAppearanceModel = ShapeAppearanceModel.builder().also {
                // The bottom sheet rounds only its top corners by 16dp, and the dialog rounds all
                // four. The dp value is converted with the system display metrics.
                if (config.bottomSheetLayout) {
                    it.setTopRightCorner(
                        CornerFamily.ROUNDED,
                        dpToPx(16F, Resources.getSystem().displayMetrics)
                    )
                    it.setTopLeftCorner(
                        CornerFamily.ROUNDED,
                        dpToPx(16F, Resources.getSystem().displayMetrics)
                    )
                } else {
                    it.setAllCorners(
                        CornerFamily.ROUNDED,
                        dpToPx(16F, Resources.getSystem().displayMetrics)
                    )
                }
            }.build()

            background = MaterialShapeDrawable(shapeAppearanceModel).apply {
                fillColor = resolveColorStateList(R.attr.ratingBackgroundColor)
            }
        }

        // Waits for the first layout, when rootView has a height. It then places the content that
        // far below its resting position and springs it back to 0 to slide the sheet in. The
        // listener removes itself, so this runs once.
        if (config.bottomSheetLayout) {
            ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0).apply {
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        translationY = this@EmpowerRatingScreen.rootView.height.toFloat()
                        createSpring(DynamicAnimation.TRANSLATION_Y).apply {
                            cancel()
                            animateToFinalPosition(0f)
                        }
                    }
                })
            }
        }
    }

    private fun onNavigateClicked(
        screen: EmpowerRatingScreen,
        view: View?
    ) {
        clickFeedback.play()
        screen.handleExit()
    }

    private fun onSubmitClicked(
        screen: EmpowerRatingScreen,
        view: View?
    ) {
        screen.clickFeedback.play()
        // Ratings below minRatingToRedirectToStore go to feedback, and all others go to the store.
        if (screen.rating.value < screen.config.minRatingToRedirectToStore) {
            screen.goToIssues(screen.rating.value)
        } else {
            // getLastRating is read as an argument before setLastRating runs below, so openStore
            // receives the previous rating. For example, if the stored rating was 3 and the user
            // chose 5, lastRating is 3.
            screen.openStore(
                screen, screen.rating.value, screen.preferences.getLastRating()
            )
        }
        screen.preferences.setLastRating(
            screen.rating.value
        )
    }

    private fun onStarClicked(
        screen: EmpowerRatingScreen,
        view: View?
    ) {
        screen.clickFeedback.play()
        // Maps the tapped star to a rating: the third star has index 2, giving Rating(3). The UI
        // refreshes only when the rating actually changes, but the submit button is enabled on
        // every tap.
        Rating(
            screen.starViews.indexOf(view) + 1
        ).apply {
            if (screen.rating != this) {
                screen.rating = this
                screen.refreshRatingState()
            }
        }
        screen.submitButton.isEnabled = true
    }

    private fun showIntroAnimation() {
        if (!config.fiveStarOnly) {
            // After 600 ms, all star intros run at the same time, each given its index.
            // coroutineScope waits for every one to finish, then after 300 ms more each star's
            // intro is finished.
            introJob = lifecycleScope.launch {
                delay(600L)
                coroutineScope {
                    starViews.forEachIndexed { index, star ->
                        launch { star.playIntroAnimation(index) }
                    }
                }
                delay(300L)
                starViews.forEach { it.finishIntroAnimation() }
            }
            // Cancellation at any point, whether from refreshRatingState or the lifecycle scope
            // ending, makes every star cancel its intro. Normal completion does not call
            // cancelIntroAnimation.
            introJob?.invokeOnCompletion { if (it is CancellationException) starViews.forEach { it.cancelIntroAnimation() } }
        }
    }

    private fun sendFeedbackAndFinish() {
        openFeedback()
        // The feedback screen replaces this one with no transition, continuing the expanded-card
        // look.
        overridePendingTransition(0, 0)
        finish()
    }

    class RatingContract : ActivityResultContract<RatingConfig, Boolean>() {

        override fun createIntent(context: Context, input: RatingConfig): Intent =
            newIntent(context, input)

        /**
         * True only for RESULT_OK, which only the store path sets. Exiting or taking the feedback
         * path leaves the default result, read as false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) = resultCode == Activity.RESULT_OK

        companion object IntentFactory {
            fun newIntent(context: Context, input: RatingConfig): Intent {
                return Intent(null, null, context, EmpowerRatingScreen::class.java).apply {
                    putExtra(KEY_CONFIG, input)
                }
            }
        }

    }

    companion object Launcher {

        private const val POST_RATING_TIMEOUT_MILLIS = 200L
        private const val REQUEST_CODE = 3669
        private const val KEY_CONFIG = "KEY_CONFIG"

        /**
         * Static and shared across instances: written by show, read later by openStore for event
         * labelling.
         */
        private var fromDrawer = false

        /**
         * Clears the pending store-visit flag and logs a store-rated event. The rating defaults to
         * the stored last rating when no value is passed.
         */
        fun trackStoreRating(ratingSettings: RatingSettings, rating: Int = ratingSettings.getLastRating()) {
            ratingSettings.clearStoreOpened()
            logEvent(RatingEvents.createStoreRatedEvent(ratingSettings.getEventValue(), rating))
        }

        @JvmStatic
        fun show(
            activity: Activity,
            config: RatingConfig?,
            fromDrawer: Boolean
        ): Boolean {
            // Uses the given config, or else asks the application delegate as a
            // RatingConfigProvider. Any failure there is rethrown through throwNotImplemented.
            val ratingConfig = runCatching {
                config ?: (ApplicationDelegateBase.getInstance() as RatingConfigProvider).getRatingConfig()
            }.getOrElse { throwNotImplemented(RatingConfigProvider::class.java) }
            val preferences = RatingPreferences(ratingConfig.persistenceScope)
            // Refreshes the app_rated user property from the last stored action on every call,
            // even when the prompt is not shown.
            Platform.getInstance().getUserProperties().setProperty(
                "app_rated",
                if (preferences.getLastAction() == RatingAction.RATE_APP) "true" else "false"
            )

            // Reports a store rating left pending by an earlier store visit whose resume hook did
            // not run.
            if (preferences.isStoreOpenPending()) {
                trackStoreRating(preferences)
            }

            // Multi-window mode blocks the prompt on API 24 and above; the check is skipped on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (activity.isInMultiWindowMode) {
                    return false
                }
            }

            // showAlways overrides a negative canShowRating, but the decider below still has to
            // approve.
            if (!canShowRating(activity) && !ratingConfig.showAlways) {
                return false
            }

            return RatingDecider(ratingConfig).decide().run {
                if (shouldShow()) {
                    // A next-show launch of −1 is not stored, so any earlier stored value stays in
                    // place.
                    if (getNextShowLaunch() != -1) {
                        RatingPreferences(ratingConfig.persistenceScope).setNextShowLaunch(
                            getNextShowLaunch()
                        )
                    }
                    Launcher.fromDrawer = fromDrawer
                    activity.startActivityForResult(
                        RatingContract.newIntent(activity, ratingConfig),
                        REQUEST_CODE
                    )
                    // Only the dialog layout gets the activity transition; the bottom sheet
                    // animates itself in setupViews.
                    if (!ratingConfig.bottomSheetLayout) {
                        @Suppress("DEPRECATION")
                        activity.overridePendingTransition(R.anim.rating_anim_in, R.anim.rating_anim_out)
                    }
                    logEvent(
                        RatingEvents.createShowEvent(
                            preferences.getLastRating(),
                            if (fromDrawer) "menu" else preferences.getLaunchCount().toString()
                        )
                    )
                    // Marked as shown only after the activity has been started and the show event
                    // logged.
                    preferences.markShown()

                    true
                } else {
                    false
                }
            }
        }

    }

}
