/*
 * Runs a multi-stage feedback screen whose FeedbackConfig arrives as the "KEY_CONFIG" intent
 * extra. Each stage is a FeedbackStageFragment placed in one container, and a single action button
 * either moves to the next stage or submits. Callbacks wired to each attached fragment record the
 * selected stage id, the typed message and the button mode, which proceed and submitFeedback later
 * read. The purchase and rate options hand off to other screens through result launchers and
 * finish on success. Submitting logs the choice, opens an email and finishes; start can skip the
 * screen and send the email directly.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import logging.EventLogger as Analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.IntentCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import viewbindingdelegate.ActivityViewBinder

import viewbindingdelegate.activityViewBinding

import com.zenrolio.foundation.android.ActivityStartTracker
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.InteractionEvents
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityFeedbackBinding
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseActivity
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import com.zenrolio.foundation.android.userinteraction.rating.EmpowerRatingScreen
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfigProvider

import email.sendEmail

import interaction.ClickFeedback

import java.util.Locale

import providers.throwProviderNotFound

import events.FeedbackTrackingEvents

import ui.WindowSetup

import util.lazyValue

class FeedbackActivity : BaseActivity(R.layout.activity_feedback) {
    /**
     * Registered as field initializers because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val purchaseLauncher: ActivityResultLauncher<PurchaseConfig?> = registerForActivityResult(PurchaseActivity.PurchaseContract()) {
        onPurchaseResult(it)
    }
    private val ratingLauncher: ActivityResultLauncher<RatingConfig> = registerForActivityResult(EmpowerRatingScreen.RatingContract()) {
        onRatingResult(it)
    }
    private val binding: ActivityFeedbackBinding by activityViewBinding(
        this,
        (ActivityViewBinder(ActivityFeedbackBinding::class.java) { activity ->
            // The layout root is the first child of the content frame
            ActivityCompat.requireViewById<ViewGroup>(activity, android.R.id.content).getChildAt(0)
        })::bind
    )
    /**
     * Throws IllegalStateException through error when the intent lacks the extra, so the activity
     * must be launched through start or with the extra already set.
     */
    private val configLazy = lazyValue {
        IntentCompat.getParcelableExtra(intent, "KEY_CONFIG", FeedbackConfig::class.java)
            ?: error("Intent does not contain a parcelable value with the key: KEY_CONFIG.")
    }
    private val config: FeedbackConfig
        get() = configLazy.value
    private val clickFeedback = ClickFeedback()
    /**
     * -1 means no option has been chosen yet; submitFeedback skips option logging in that case.
     * The same value is also the map key of the root question stage.
     */
    private var currentStageId = -1
    /**
     * Stays empty until a stage fragment reports typed text.
     */
    private var feedbackMessage = ""
    /**
     * Any selection enables the button. An issue is recorded when the stage mapped to the id is an
     * IssueStage or the id is the issue option itself; a missing map key gives null, which fails
     * the type check.
     */
    private val onStageChanged: (Int) -> Unit = { stageId ->
        binding.actionButton.isEnabled = true
        currentStageId = stageId
        clickFeedback.play()
        if (config.stages[stageId] is IssueStage || stageId == R.string.feedback_option_issue) {
            FeedbackPreferences().setIssueReported(true)
        }
    }
    /**
     * Replaces the click listener set in setupListeners, so the button's action always matches the
     * mode the current fragment last reported.
     */
    private val onSubmitStateChanged: (Boolean) -> Unit = { showSubmitButton ->
        if (showSubmitButton) {
            binding.actionButton.text = getString(R.string.feedback_submit)
            binding.actionButton.setOnClickListener {
                InteractionEvents.emit(SendFeedbackClicked)
                clickFeedback.play()
                submitFeedback()
            }
        } else {
            binding.actionButton.text = getString(R.string.feedback_next)
            binding.actionButton.setOnClickListener {
                clickFeedback.play()
                proceed()
            }
        }
    }
    /**
     * A whitespace-only message such as "   " keeps the button disabled.
     */
    private val onMessageChanged: (String) -> Unit = {
        feedbackMessage = it
        binding.actionButton.isEnabled = !it.isBlank()
    }

    /**
     * Wiring happens on attach rather than in showStage, so fragments the fragment manager
     * restores after recreation receive the same callbacks.
     */
    init {
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is FeedbackStageFragment) {
                fragment.setOnStageSelectedListener(onStageChanged)
                fragment.setOnSubmitModeListener(onSubmitStateChanged)
                fragment.setOnMessageChangedListener(onMessageChanged)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the night mode and theme apply when the views are inflated.
        delegate.localNightMode =
            if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        setTheme(config.theme)
        super.onCreate(savedInstanceState)
        // Emitted only on a first launch, so recreation does not count as a second opening.
        if (savedInstanceState == null) {
            InteractionEvents.emit(FeedbackOpened)
        }
        // Must run before any click listener can call play.
        clickFeedback.setup(config.isVibrationEnabled, config.isSoundEnabled)
        setupListeners()
        // On recreation the fragment manager restores the stage the user was on and its back stack.
        if (savedInstanceState == null) {
            showInitialStage()
        }
        WindowSetup.setup(this)
    }

    /**
     * Every exit path passes through here, including success after a purchase or rating, so the
     * caller always receives RESULT_OK.
     */
    override fun finish() {
        InteractionEvents.emit(FeedbackClosed)
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    /**
     * Hides the soft keyboard, using the focused view when there is one and the content root
     * otherwise.
     */
    override fun onBackPressed() {
        binding.actionButton.isEnabled = false
        val view = currentFocus ?: ActivityCompat.requireViewById<View>(this, android.R.id.content)
        val controller = WindowCompat.getInsetsController(window, view)
        controller.hide(WindowInsetsCompat.Type.ime())
        // With an empty back stack the root stage is showing and back leaves the screen, so only
        // that case counts as a cancellation.
        if (supportFragmentManager.backStackEntryCount == 0) {
            InteractionEvents.emit(FeedbackCancelled)
        }
        super.onBackPressed()
    }

    /**
     * With a single stage, the map's first entry is shown. Otherwise the root question at key -1
     * is copied with its options filtered: purchase stays only when a purchaseConfig exists, and
     * rate stays only when rating is -1.
     */
    private fun showInitialStage() {
        val stageFragment = when {
            config.isSingleFeedbackStage -> FeedbackStageFragment.newInstance(config.stages.entries.first().value)
            else -> {
                // Throws if the stage at key -1 is not a QuestionStage, or NoSuchElementException
                // if that key is missing.
                val stage = config.stages.getValue(-1) as QuestionStage
                val stageWithMonetization = stage.copy(
                    questionTextItemsRes = stage.questionTextItemsRes.filter { option ->
                        when (option) {
                            R.string.feedback_option_purchase -> config.purchaseConfig != null
                            R.string.feedback_option_rate -> config.rating == -1
                            else -> true
                        }
                    }
                )
                FeedbackStageFragment.newInstance(stageWithMonetization)
            }
        }
        showStage(stageFragment, isRoot = true)
    }

    /**
     * Purchase and rate open other screens and leave this one in place. Any other id is the key of
     * the next stage; getValue throws when no stage is mapped to it.
     */
    private fun proceed() {
        when (currentStageId) {
            R.string.feedback_option_purchase -> {
                purchaseLauncher.launch(config.purchaseConfig)
            }

            R.string.feedback_option_rate -> {
                // Throws ClassCastException if the application does not implement
                // RatingConfigProvider.
                val ratingConfig = (application as RatingConfigProvider).getRatingConfig()
                val ratingScreenConfig = ratingConfig.copy(
                    fiveStarOnly = true,
                    isDarkTheme = config.isDarkTheme
                )
                ratingLauncher.launch(ratingScreenConfig)
            }

            else -> {
                // The next-stage event is logged only when the flow was opened with a rating.
                if (config.rating != -1) {
                    Analytics.logEvent(FeedbackTrackingEvents.nextStageEvent(config.rating))
                }
                showStage(FeedbackStageFragment.newInstance(config.stages.getValue(currentStageId)), isRoot = false)
                // The new stage starts with the button disabled until it reports a selection or a
                // message.
                binding.actionButton.isEnabled = false
            }
        }
    }

    /**
     * A failed or cancelled purchase keeps the user on the current stage.
     */
    private fun onPurchaseResult(purchased: Boolean) {
        Analytics.logEvent(FeedbackTrackingEvents.purchaseResultEvent(purchased))
        if (purchased) {
            finish()
        }
    }

    private fun onRatingResult(rated: Boolean) {
        if (rated) {
            finish()
        }
    }

    private fun submitFeedback() {
        // The option's string is resolved in an English configuration and its HTML is stripped
        // before logging, so the logged text does not depend on the device language.
        if (currentStageId != -1) {
            // The selected option is logged with its English text
            val feedbackConfiguration = Configuration(resources.configuration)
            feedbackConfiguration.setLocale(Locale.ENGLISH)
            val feedbackContext = createConfigurationContext(feedbackConfiguration)
            val feedbackText = HtmlCompat.fromHtml(feedbackContext.getString(currentStageId), 0).toString()
            Analytics.logEvent(FeedbackTrackingEvents.optionSelectedEvent(feedbackText))
        }
        // The stage id, typed message, email parameters and rating all go into the email's subject
        // and body.
        val message = FeedbackEmail(this, currentStageId, feedbackMessage, config.emailParams, config.rating)
        sendEmail(this, config.appEmail, message.subject, message.body)
        finish()
    }

    private fun setupListeners() {
        binding.actionButton.setOnClickListener {
            clickFeedback.play()
            proceed()
        }
        binding.toolbar.setNavigationOnClickListener {
            clickFeedback.play()
            onBackPressed()
        }
    }

    /**
     * The root stage is not added to the back stack, so back from it exits; later stages are
     * added, so back returns to the previous stage.
     */
    private fun showStage(fragment: FeedbackStageFragment, isRoot: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            if (!isRoot) {
                addToBackStack(null)
            }
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }

    companion object {
        /**
         * Builds the email from the parameters and rating alone, since no stage or message exists
         * yet.
         */
        private fun sendFeedbackEmail(context: Context, feedbackConfig: FeedbackConfig) {
            val message = FeedbackEmail(context, emailParams = feedbackConfig.emailParams, rating = feedbackConfig.rating)
            sendEmail(context, feedbackConfig.appEmail, message.subject, message.body)
        }

        @JvmStatic
        fun start(activity: Activity, config: FeedbackConfig?) {
            // An explicit config takes priority. Otherwise the application delegate must provide
            // one, and any failure, including a failed cast, is turned into throwProviderNotFound.
            val feedbackConfig = runCatching {
                config ?: (ApplicationDelegateBase.getInstance() as FeedbackConfigProvider).getFeedbackConfig()
            }.getOrElse {
                throwProviderNotFound(FeedbackConfigProvider::class.java)
            }
            if (feedbackConfig.openEmailDirectly) {
                sendFeedbackEmail(activity, feedbackConfig)
            } else {
                val intent = Intent(null, null, activity, FeedbackActivity::class.java)
                intent.putExtra("KEY_CONFIG", feedbackConfig)
                // The tracker is told before the activity starts.
                ActivityStartTracker.getInstance().onActivityStarting()
                activity.startActivityForResult(intent, 0x171d, null)
            }
            // The opened event is logged in both branches and tells a normal opening from one that
            // came with a rating.
            if (feedbackConfig.rating == -1) {
                Analytics.logEvent(FeedbackTrackingEvents.openedEvent())
            } else {
                Analytics.logEvent(FeedbackTrackingEvents.openedFromRatingEvent(feedbackConfig.rating))
            }
        }
    }
}
