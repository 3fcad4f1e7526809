/*
 * Builds one NativeAdLoader per NativeAdConfiguration, with all loaders sharing a single
 * AdMobClient, and keys them by ad unit id. Each loader's load callback goes to notifyAdLoaded,
 * which forwards to adLoadedListener when one is set. An observer registered on the application
 * lifecycle pauses every loader on pause and resumes every loader on resume. Both steps are
 * skipped while isPaused is set.
 */
package com.zenrolio.foundation.android.advertising.integration.nativeads

import admob.AdMobClient
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zenrolio.foundation.advertising.provider.content.IAdLoadedListener
import com.zenrolio.foundation.android.ApplicationDelegateBase
import logging.LogFactory
import logging.Logger
import nativead.NativeAdConfiguration
import nativead.NativeAdLoader

class BaseNativeAds internal constructor(
    useSingleAdUnit: Boolean,
    private val logger: Logger,
    vararg adConfigurations: NativeAdConfiguration
) {
    /**
     * Keyed by adUnitId, so two configurations with the same id leave only the later loader in the
     * map, and only that one is paused and resumed.
     */
    private val loaders: MutableMap<String, NativeAdLoader> = HashMap()

    private var adLoadedListener: IAdLoadedListener? = null

    private var isPaused = false

    /**
     * Public entry point, with useSingleAdUnit false and a logger tagged "BaseNativeAds".
     */
    constructor(vararg adConfigurations: NativeAdConfiguration) :
            this(false, LogFactory.getLogger("BaseNativeAds"), *adConfigurations)

    init {
        // Empty input fails fast with a RuntimeException before any loader or lifecycle observer
        // is created.
        if (adConfigurations.isEmpty()) {
            throw RuntimeException("No native configurations were provided!")
        }

        val adMobClient = AdMobClient()
        adConfigurations.forEach {
            NativeAdLoader(it, adMobClient, useSingleAdUnit, logger).also { adLoader ->
                adLoader.setOnAdLoadedListener { notifyAdLoaded() }
                loaders[it.adUnitId] = adLoader
            }
        }

        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (isPaused) {
                    return
                }

                resumeAds()
            }

            override fun onPause(owner: LifecycleOwner) {
                if (isPaused) {
                    return
                }

                pauseAds()
            }
        }

        ApplicationDelegateBase
            .getInstance()
            .getApplicationLifecycle()
            .addObserver(lifecycleObserver)
    }

    private fun notifyAdLoaded() {
        adLoadedListener?.onAdLoaded()
    }

    private fun pauseAds() {
        loaders.forEach {
            it.value.pause()
        }
    }

    private fun resumeAds() {
        loaders.forEach {
            it.value.resume()
        }
    }
}
