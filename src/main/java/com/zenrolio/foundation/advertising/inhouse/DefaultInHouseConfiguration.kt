/*
 * Turns the outcome of CrossPromoBannerShowLogic into a concrete banner variant and builds its
 * view. Each createView call makes a new logic object with this configuration and default
 * settings, then picks a variant. It creates the variant's view with a click handler that forwards
 * to onClick and reports onShow before returning the view. A Nothing outcome yields a null view.
 */
package com.zenrolio.foundation.advertising.inhouse

import inhouse.InHouseAdView

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.zenrolio.foundation.advertising.inhouse.variant.CrossPromoBanner
import com.zenrolio.foundation.advertising.inhouse.variant.InHouseAdVariant
import com.zenrolio.foundation.advertising.inhouse.variant.RemoveAdsBanner
import com.zenrolio.foundation.advertising.inhouse.variant.SubscriptionBanner
import com.zenrolio.foundation.android.advertising.banner.InHouseConfiguration

open class DefaultInHouseConfiguration : InHouseConfiguration {

    private fun createInHouseAdVariant(activity: Activity, context: Context, isDarkTheme: Boolean): InHouseAdVariant? {
        // Passing this lets the logic read the subscription and upgrade banner configurations from
        // this class or a subclass.
        return when (val bannerToShow = CrossPromoBannerShowLogic(context, this).selectBannerToShow()) {
            is BannerToShow.Promote -> CrossPromoBanner(activity, context, bannerToShow.app, isDarkTheme)
            BannerToShow.Purchase -> RemoveAdsBanner(activity, context, this, isDarkTheme)
            BannerToShow.Subscribe -> SubscriptionBanner(activity, context, this, isDarkTheme)
            BannerToShow.Nothing -> null
        }
    }

    override fun createView(activity: Activity, context: Context, parent: ViewGroup, isDarkTheme: Boolean): InHouseAdView? {
        val inHouseAdVariant = createInHouseAdVariant(activity, context, isDarkTheme)

        // A null variant returns null without calling onShow; otherwise onShow runs once, right
        // after the view is created.
        return inHouseAdVariant?.let { variant ->
            val view = variant.createInHouseView(parent) {
                variant.onClick()
            }
            variant.onShow()
            view
        }
    }
}
