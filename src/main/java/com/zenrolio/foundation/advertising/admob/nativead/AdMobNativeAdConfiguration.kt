/*
 * Passes an AdMob native ad unit id and an expiry (3000 seconds by default) to the shared native
 * configuration, and creates a new AdMobNativeAdUnit for a context on each request.
 */
package com.zenrolio.foundation.advertising.admob.nativead

import nativeads.NativeAdConfiguration

import android.content.Context

import com.zenrolio.foundation.advertising.provider.content.NativeAdUnit

public class AdMobNativeAdConfiguration(
    adUnitId: String,
    expireSeconds: Int = 3000
) : NativeAdConfiguration(adUnitId, expireSeconds) {
    override fun createAdUnit(context: Context): NativeAdUnit = AdMobNativeAdUnit(context, adUnitId)
}
