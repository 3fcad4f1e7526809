/*
 * Hosts a banner slot as a FrameLayout that always measures to the banner's ad height plus an
 * optional separator strip. Construction builds the separator, an optional debug status view and
 * an in-house view layered beneath them, then may start a refresh loop. Listener callbacks log
 * events and update the status view; a load report removes the in-house view once it has been up
 * for at least the timeout, then shows the ad. The companion fields are shared by every instance,
 * so first-ad timing is recorded once per process. Attaching binds pause and resume to the view
 * tree's lifecycle, and detaching tears down the ad, handler and lifecycle links.
 */
package com.zenrolio.foundation.android.advertising.banner

import bannerads.BannerAdEvents
import bannerads.BannerAdListener
import bannerads.BannerAdView
import bannerads.BannerConfiguration
import bannerads.ContainerConfiguration
import bannerads.SeparatorPosition

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

import com.zenrolio.androidx.lifecycle.runWhenResumed
import com.zenrolio.foundation.android.debug.DebugSettings

import analytics.EventLogger
import anim.BannerAnim
import cache.AdCache
import inhouse.InHouseAdView
import settings.AppSettings

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

/**
 * The constructor needs an Activity and a BannerConfiguration, so the view lacks the standard
 * constructors used by layout inflation and must be created in code.
 */
@SuppressLint("ViewConstructor")
public class BannerAdContainer @JvmOverloads constructor(
    private val activity: Activity,
    context: Context = activity,
    private val bannerConfiguration: BannerConfiguration,
    private val inHouseConfiguration: InHouseConfiguration = InHouseConfiguration.createDefault(),
    private val containerConfiguration: ContainerConfiguration = ContainerConfiguration()
) : FrameLayout(context) {
    /**
     * Static state spans all containers: once firstAdShown is true, no instance updates
     * requestStartTime or logs the first-ad event again.
     */
    public companion object {
        private var firstAdShown = false
        private var requestStartTime: Long = 0L
        private var requestedFromCache = false
    }

    /**
     * Minimum time the in-house view stays visible, measured from loadStartTime, before a loaded
     * ad may replace it.
     */
    private val timeout: Duration = 4.toDuration(DurationUnit.SECONDS)
    private var isDarkTheme = false
    private var separatorView: View? = null
    private var inHouseView: InHouseAdView? = null
    private var adView: BannerAdView? = null
    private var statusView: StatusView? = null
    /**
     * Marked only when init adds an in-house view; the refresh loop swaps that view without
     * resetting this mark.
     */
    private var loadStartTime: TimeSource.Monotonic.ValueTimeMark? = null
    private var handler: Handler? = null
    private var lifecycle: Lifecycle? = null

    // Recreates the in-house view and reschedules itself every 3 seconds
    private val refreshRunnable = object : Runnable {
        override fun run() {
            inHouseView?.let { removeView(it.view) }
            inHouseView = null

            inHouseConfiguration.createView(activity, context, this@BannerAdContainer, isDarkTheme)?.let {
                val params = LayoutParams(MATCH_PARENT, MATCH_PARENT)
                when (containerConfiguration.separatorPosition) {
                    SeparatorPosition.TOP -> params.topMargin = containerConfiguration.separatorHeight
                    SeparatorPosition.BOTTOM -> params.bottomMargin = containerConfiguration.separatorHeight
                }
                // Index 0 keeps the new view below the separator and status view, and the margin
                // on the separator's side stops it covering the strip.
                addView(it.view, 0, params)
                inHouseView = it
            }

            // Reschedules only while a handler exists; onDetachedFromWindow clears its pending
            // callbacks, which ends the loop.
            handler?.postDelayed(this, 3000)
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so refreshRunnable is ready here, but
     * lifecycleObserver and listener below are not yet set and must not be used in this block.
     */
    init {
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // The night bits of uiMode decide the theme that the first in-house view is created with.
        isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
        setBackgroundColor(containerConfiguration.backgroundColor)
        // A zero height creates no separator, leaves separatorView null and adds no margin to the
        // in-house view.
        if (containerConfiguration.separatorHeight > 0) {
            val view = View(context).apply {
                setBackgroundColor(containerConfiguration.separatorColor)
            }
            val params = LayoutParams(MATCH_PARENT, containerConfiguration.separatorHeight).apply {
                when (containerConfiguration.separatorPosition) {
                    SeparatorPosition.TOP -> gravity = Gravity.TOP
                    SeparatorPosition.BOTTOM -> gravity = Gravity.BOTTOM
                }
            }
            addView(view, params)
            separatorView = view
        }

        if (AppSettings.getInstance().isAdDebugEnabled()) {
            val statusView = StatusView(context)
            this.statusView = statusView
            val params = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            addView(statusView, params)
        }

        // With separatorHeight 2 and TOP, the separator fills the top 2 px by gravity and the
        // in-house view gets topMargin 2, so the two never overlap.
        inHouseView = inHouseConfiguration.createView(activity, context, this, isDarkTheme)
        if (inHouseView != null) {
            val bannerView = checkNotNull(inHouseView)
            val params = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            when (containerConfiguration.separatorPosition) {
                SeparatorPosition.TOP -> params.topMargin = containerConfiguration.separatorHeight
                SeparatorPosition.BOTTOM -> params.bottomMargin = containerConfiguration.separatorHeight
            }
            addView(bannerView.view, 0, params)
            bannerView.view.startAnimation(AnimationUtils.loadAnimation(context, BannerAnim.enter))
            statusView?.setState(StatusView.State.SHOWING, "InHouse")
            loadStartTime = TimeSource.Monotonic.markNow()
        }

        // Runs after the in-house view exists, so the first refresh, if enabled, replaces it after
        // 3000 ms.
        scheduleRefresh()
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            resumeAd()
        }

        override fun onPause(owner: LifecycleOwner) {
            pauseAd()
        }
    }

    /**
     * Maps the SDK callbacks to this class's logging and display steps; a per-provider failure
     * only logs an event.
     */
    private val listener = object : BannerAdListener {
        override fun onFailed() {
            handleAdFailure()
        }

        override fun onProviderFailed(provider: String) {
            logLoadFailure(provider)
        }

        override fun onRequested() {
            handleAdRequest()
        }

        override fun onLoaded(provider: String) {
            showInHouseAd(provider)
        }
    }

    private fun logLoadFailure(provider: String) {
        EventLogger.log(BannerAdEvents.providerFailed(provider))
    }

    /**
     * The first-ad event reports wall-clock time since the last recorded request: a request at
     * 1000 ms and a display at 3500 ms logs 2500.
     */
    private fun onAdShown(provider: String) {
        EventLogger.log(BannerAdEvents.adDisplayed(provider))
        if (!firstAdShown) {
            firstAdShown = true
            EventLogger.log(
                BannerAdEvents.firstAdDisplayed(
                    System.currentTimeMillis() - requestStartTime,
                    requestedFromCache
                )
            )
        }
        statusView?.setState(StatusView.State.SHOWING, provider)
    }

    private fun handleAdFailure() {
        EventLogger.log(BannerAdEvents.adFailed())
        statusView?.setState(StatusView.State.FAILED)
    }

    /**
     * If the in-house view has been up 1.5 s, the delay is 4 − 1.5 = 2.5 s. The retry runs through
     * runWhenResumed on the held lifecycle, and when no lifecycle is held nothing runs. The retry
     * then finds the timeout elapsed and removes the in-house view.
     */
    private fun showInHouseAd(provider: String) {
        val elapsedTimeSinceInHouseAdStart = loadStartTime?.elapsedNow()
        if (inHouseView != null && elapsedTimeSinceInHouseAdStart != null) {
            if (elapsedTimeSinceInHouseAdStart < timeout) {
                val delay = (timeout - elapsedTimeSinceInHouseAdStart).inWholeMilliseconds
                postDelayed({
                    lifecycle?.runWhenResumed { showInHouseAd(provider) }
                }, delay)
                statusView?.setState(StatusView.State.SHOWING, "InHouse, delayed $provider")
                return
            }
            checkNotNull(inHouseView)
            removeView(inHouseView!!.view)
            inHouseView = null
        }
        // Visibility is written only when it differs from VISIBLE.
        adView?.view?.takeIf { it.visibility != VISIBLE }?.visibility = VISIBLE
        EventLogger.log(BannerAdEvents.adLoaded(provider))
        onAdShown(provider)
    }

    private fun handleAdRequest() {
        EventLogger.log(BannerAdEvents.adRequested())
        // Until the first ad shows, each request overwrites the start time, so the first-ad
        // duration counts from the most recent request.
        if (!firstAdShown) {
            requestStartTime = System.currentTimeMillis()
            requestedFromCache = AdCache.isCached()
        }
        statusView?.setState(StatusView.State.REQUESTING)
    }

    private fun pauseAd() {
        adView?.pause()
        // A pause before any ad is shown also counts as shown, so the first-ad event is then never
        // logged in this process.
        firstAdShown = true
    }

    private fun resumeAd() {
        adView?.resume()
    }

    private fun scheduleRefresh() {
        if (DebugSettings.isEnabled() && DebugSettings.isInHouseRefreshEnabled()) {
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed(refreshRunnable, 3000)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Looked up on each attach; when no owner is in the view tree, pause and resume are not
        // forwarded.
        lifecycle =
            findViewTreeLifecycleOwner()?.lifecycle
        lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        inHouseView = null
        separatorView = null
        adView?.setListener(null)
        adView?.destroy()
        adView = null
        // Drops pending refresh runs and delayed callbacks posted to this handler; delayed swaps
        // from showInHouseAd are posted on the view itself instead.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val contentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val adHeight = bannerConfiguration.getAdHeight(context, contentWidth)
        val totalHeight =
            adHeight + containerConfiguration.separatorHeight
        // The height is forced EXACTLY whatever the parent asks: an ad height of 50 px with a 1 px
        // separator measures 51 px tall.
        val totalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, totalHeightMeasureSpec)
    }

    public fun setInHouseViewDarkTheme(isDarkTheme: Boolean) {
        // Passes no separator color, so only the stored theme and the in-house view change.
        applyDarkTheme(isDarkTheme)
    }

    public fun applyDarkTheme(isDarkTheme: Boolean, separatorColor: Int? = null) {
        // Stored so in-house views recreated by the refresh loop pick up the current theme.
        this.isDarkTheme = isDarkTheme
        inHouseView?.setDarkTheme(isDarkTheme)
        if (separatorColor != null && containerConfiguration.separatorHeight > 0) {
            separatorView?.setBackgroundColor(separatorColor)
        }
    }
}
