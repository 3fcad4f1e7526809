/*
 * Shows a purchase screen for the product in a PurchaseConfig read from the launching intent, and
 * reports whether it was bought. onCreate applies the configured night mode and theme, wires up
 * the views and connects to PurchaseManager. Its listener fills in the price, shows a no-internet
 * dialog on connection or query failures, or records a purchase and finishes. finish returns
 * RESULT_OK with the purchased flag and placement, and PurchaseContract builds the launching
 * intent and turns that result into a Boolean.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import logging.EventLogger as Analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.IntentCompat

import billing.PurchaseManager

import billingapi.ErrorType
import billingapi.PurchaseListener
import billingapi.SkuInfo

import com.zenrolio.androidx.view.CompositeTouchDelegate
import com.zenrolio.androidx.view.HitRectTouchDelegate
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityPurchaseBinding

import providers.throwProviderNotFound as throwMissingImplementation

import dialogs.NoInternetDialog

import units.dpToPx

import events.PurchaseEvents

import interaction.ClickFeedback

import java.util.Calendar

import kotlin.math.roundToInt

import util.lazyUnsafe as createLazy

import screen.getScreenMetrics

import screen.AspectRatio
import screen.compareTo

import timeformat.ElapsedTimeFormatter

import viewbindingdelegate.ActivityViewBinder

import viewbindingdelegate.activityViewBinding

public class PurchaseActivity : BaseActivity(R.layout.activity_purchase) {
    /**
     * The layout root is taken as the first child of the content frame, so it must be in place
     * before the binding is first read.
     */
    private val binding by activityViewBinding(
        this,
        (ActivityViewBinder(ActivityPurchaseBinding::class.java) { activity: Activity ->
            ActivityCompat.requireViewById<ViewGroup>(activity, android.R.id.content).getChildAt(0)
        })::bind
    )

    /**
     * Read lazily on first use. A missing extra throws IllegalStateException through error()
     * rather than yielding null.
     */
    private val config by createLazy {
        IntentCompat.getParcelableExtra(intent, KEY_CONFIG, PurchaseConfig::class.java)
            ?: error("Intent does not contain a parcelable value with the key: $KEY_CONFIG.")
    }

    private val clickFeedback: ClickFeedback = ClickFeedback()
    /**
     * Set when the activity object is constructed; the purchase click measures time on screen from
     * this point.
     */
    private var startTimeMillis: Long = Calendar.getInstance().timeInMillis
    private var purchased: Boolean = false

    private fun applyNightMode() {
        delegate.setLocalNightMode(
            if (config.isDarkTheme) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }

    private fun setupViews() {
        // 16 dp in pixels from the system display metrics, for example 32 px at density 2.
        val closeButtonHitSlop = dpToPx(16, Resources.getSystem().displayMetrics).roundToInt()
        val closeButton = binding.closeButton
        // Enlarges the touch area of the close button
        closeButton.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            // Runs once, after the first layout when the hit rect is known, then unregisters
            // itself. The rect is in the parent's coordinates, so the delegate goes on the parent.
            // A 48x48 px button with 32 px of slop becomes touchable over 112x112 px.
            override fun onGlobalLayout() {
                closeButton.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val hitRect = Rect()
                closeButton.getHitRect(hitRect)
                hitRect.left -= closeButtonHitSlop
                hitRect.top -= closeButtonHitSlop
                hitRect.right += closeButtonHitSlop
                hitRect.bottom += closeButtonHitSlop
                val bottomBar = closeButton.parent as View
                // A plain delegate already on the parent is wrapped into the
                // CompositeTouchDelegate, so it keeps working next to the close button's delegate.
                if (bottomBar.touchDelegate !is CompositeTouchDelegate) {
                    val rootTouchDelegate = CompositeTouchDelegate(bottomBar)
                    bottomBar.touchDelegate?.let {
                        rootTouchDelegate.addDelegate(it)
                    }
                    bottomBar.touchDelegate = rootTouchDelegate
                }
                val singleCloseTouchDelegate = HitRectTouchDelegate(hitRect, closeButton)
                (bottomBar.touchDelegate as CompositeTouchDelegate).addDelegate(singleCloseTouchDelegate)
            }
        })
        binding.closeButton.setOnClickListener {
            Analytics.logEvent(PurchaseEvents.createCloseEvent(config.placement))
            clickFeedback.play()
            onBackPressed()
        }
        binding.purchaseButton.setOnClickListener {
            // The time from construction to this click is logged with the SKU and placement before
            // the purchase flow starts; success arrives later through onPurchased.
            val timeSpentMillis = Calendar.getInstance().timeInMillis - startTimeMillis
            val timeSpent = ElapsedTimeFormatter.format(timeSpentMillis)
            Analytics.logEvent(
                PurchaseEvents.createPurchaseEvent(
                    purchasedSku = config.product.sku,
                    purchasePlacement = config.placement,
                    timeSpentBeforePurchaseSec = timeSpent
                )
            )
            clickFeedback.play()
            PurchaseManager.getInstance().purchase(this, config.product)
        }

        val metrics = getScreenMetrics(this)
        // Sets the image height as a fraction of its constraint parent: 0.3 at LARGE aspect ratio
        // or above, 0.25 at MEDIUM, 0.2 otherwise, and 0.33 on wider screens. Reassigning
        // layoutParams applies the change.
        if (metrics.size.width < 600) {
            // Small screens
            with(binding.image) {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentHeight = when {
                    metrics.aspectRatio >= AspectRatio.LARGE -> 0.3f
                    metrics.aspectRatio >= AspectRatio.MEDIUM -> 0.25f
                    else -> 0.2f
                }
                layoutParams = params
            }
        } else {
            // Big screens
            with(binding.image) {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentHeight = 0.33f
                layoutParams = params
            }
        }

        // listOfNotNull drops the product entry when both its title and summary are blank, so the
        // list holds two or three items.
        val featureItems = listOfNotNull(
            FeatureItem(
                title = getString(R.string.purchase_feature_premium),
                summary = getString(R.string.purchase_feature_access)
            ),

            // Product features
            if (config.featureTitle.isBlank() && config.featureSummary.isBlank()) null
            else FeatureItem(title = config.featureTitle, summary = config.featureSummary),

            // Customer support
            FeatureItem(
                title = getString(R.string.purchase_feature_support),
                summary = config.supportSummary.ifBlank {
                    // A blank support summary falls back to a string formatted with the configured
                    // app name.
                    getString(R.string.purchase_feature_support_summary, getString(config.appName))
                }
            )
        )
        binding.featuresList.adapter = FeaturesAdapter(featureItems)
    }

    /**
     * The result code is RESULT_OK on every exit, including close and errors. Only the purchased
     * extra tells a purchase apart, and parseResult reads it by the same key.
     */
    override fun finish() {
        setResult(
            RESULT_OK, Intent().apply {
                putExtra("com.zenrolio.foundation.android.userinteraction.EXTRA_PURCHASED", purchased)
                putExtra("com.zenrolio.foundation.android.userinteraction.EXTRA_PLACEMENT", config.placement)
            }
        )
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode and theme are applied before super.onCreate, ahead of any base-class setup;
        // this is also the first read of config.
        applyNightMode()
        setTheme(config.theme)
        super.onCreate(savedInstanceState)
        clickFeedback.setup(
            config.isVibrationEnabled,
            config.isSoundEnabled
        )
        setupViews()
        PurchaseManager.getInstance().connect(
            this,
            object : PurchaseListener {
                override fun onError(errorType: ErrorType?) {
                    // Only connection and query failures are handled; any other error type,
                    // including null, is ignored. The dialog's callback finishes with purchased
                    // still false.
                    if (errorType == ErrorType.FailedToConnect ||
                        errorType == ErrorType.FailedToQuery
                    ) {
                        Analytics.logEvent(PurchaseEvents.createErrorEvent(config.placement))
                        NoInternetDialog.show(
                            context = this@PurchaseActivity,
                            themeResId = config.noInternetDialogTheme,
                            isDarkTheme = config.isDarkTheme,
                            isVibrationEnabled = config.isVibrationEnabled,
                            isSoundEnabled = config.isSoundEnabled
                        ) {
                            finish()
                        }
                    }
                }

                override fun onSkusLoaded(skus: List<SkuInfo>) {
                    // The price text stays empty when no loaded SKU matches the configured
                    // product.
                    binding.priceText.text = skus.firstOrNull {
                        it.sku == config.product.sku
                    }?.price ?: ""
                    Analytics.logEvent(PurchaseEvents.createPricesLoadedEvent(config.placement))
                }

                override fun onPurchased(sku: String) {
                    // Set before finish so the result extra reports true.
                    purchased = true
                    finish()
                }
            }
        )
        Analytics.logEvent(PurchaseEvents.createOpenEvent(config.placement))
    }

    public class PurchaseContract : ActivityResultContract<PurchaseConfig?, Boolean>() {

        override fun createIntent(context: Context, input: PurchaseConfig?): Intent {
            return Companion.createIntent(context, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            // Any other result code, or a null intent, counts as not purchased.
            return if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getBooleanExtra("com.zenrolio.foundation.android.userinteraction.EXTRA_PURCHASED", false)
            } else {
                false
            }
        }

        public companion object {
            public fun createIntent(context: Context, config: PurchaseConfig?): Intent {
                // A passed config is used as is; otherwise the application delegate must implement
                // PurchaseConfigProvider. Any exception from the cast or from getPurchaseConfig is
                // replaced by the missing-implementation error.
                val config = runCatching {
                    config ?: (ApplicationDelegateBase.getInstance() as PurchaseConfigProvider).getPurchaseConfig()
                }.getOrElse {
                    throwMissingImplementation(PurchaseConfigProvider::class.java)
                }

                // An explicit intent with no action or data, carrying the config under KEY_CONFIG
                // for the lazy config property.
                val intent = Intent(null, null, context, PurchaseActivity::class.java)
                intent.putExtra(KEY_CONFIG, config)

                return intent
            }
        }
    }

    companion object {
        private const val KEY_CONFIG: String = "KEY_CONFIG"
    }
}
