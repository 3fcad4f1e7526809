/*
 * Picks which in-house banner to show on each call and records what was shown in InHouseSettings,
 * so that later calls rotate through the banners. Each pass tries the subscribe banner once, then
 * one cross-promo app from the current priority group, then the upgrade banner. If none of these
 * applies, the pass returns Nothing. Flags are reset when a cycle ends, which is why
 * selectBannerToShow retries once. The package, exclusion, install and localization checks are
 * protected open, so they can be overridden.
 */
package com.zenrolio.foundation.advertising.inhouse

import I2.f_2

import R1.a_2

import S2.c_2

import android.content.Context

import com.zenrolio.foundation.android.advertising.banner.InHouseConfiguration

open class CrossPromoBannerShowLogic @JvmOverloads constructor(
    private val context: Context,
    private val inHouseConfiguration: InHouseConfiguration,
    private val settings: InHouseSettings = InHouseSettings()
) {

    /**
     * Resets both shown flags so the next pass restarts with the subscribe banner; the per-app
     * promoted marks are left untouched.
     */
    private fun clearSettings() {
        with(settings) {
            subscribeBannerWasShown = false
            crossPromoBannerWasShown = false
        }
    }

    private fun selectBannerToShowInternal(): BannerToShow {
        if (shouldShowSubscribeBanner()) {
            settings.subscribeBannerWasShown = true
            return BannerToShow.Subscribe
        }

        // At most one cross-promo banner is shown per cycle; once the flag is set, passes skip
        // straight to the upgrade check.
        if (!settings.crossPromoBannerWasShown) {
            val thisPackage = getThisAppPackageName()
            val entries = CrossPromoBannerApp.entries

            // An app stays a candidate only if it is not excluded, not yet promoted, not
            // installed, has a localized title and description, and is not this app.
            val appsToPromote = entries
                .asSequence()
                .filter { !isAppExcluded(it) }
                .filter { !settings.getAppWasPromoted(it) }
                .filter { !isApplicationInstalled(it) }
                .filter { isLocalized(it) }
                .filter { it.zenrolioApp.packageName != thisPackage }
                .toList()

            val priorityGroup: InHouseAppPriority = settings.inHouseBannerPriorityGroup
            // Only apps in the current priority group count; apps in other groups wait until
            // updatePriorityGroup moves to their group.
            val sameGroupApps = appsToPromote.filter {
                it.priority == priorityGroup
            }

            sameGroupApps.randomOrNull()?.let { crossPromoBannerApp ->
                settings.crossPromoBannerWasShown = true

                // When only one candidate is left, the group is exhausted: its marks are cleared
                // and the group advances. For example, with three apps in a group, the first two
                // calls mark an app each, and the third call clears the marks and advances.
                if (sameGroupApps.size == 1) {
                    settings.clearAllAppWasPromoted()
                    settings.updatePriorityGroup()
                } else {
                    settings.setAppWasPromoted(crossPromoBannerApp)
                }

                // With no upgrade banner to follow, the cycle ends here, so the subscribe banner
                // can be offered again on the next call.
                if (!shouldShowUpgradeBanner()) {
                    clearSettings()
                }

                return BannerToShow.Promote(crossPromoBannerApp)
            } ?: run {
                settings.clearAllAppWasPromoted()
                settings.updatePriorityGroup()
            }
        }

        if (shouldShowUpgradeBanner()) {
            clearSettings()
            return BannerToShow.Purchase
        }

        // Reset so that the retry in selectBannerToShow starts a fresh cycle.
        clearSettings()
        return BannerToShow.Nothing
    }

    private fun shouldShowSubscribeBanner(): Boolean {
        return !a_2.a() &&
                inHouseConfiguration.subscriptionBannerConfiguration != null &&
                !settings.subscribeBannerWasShown
    }

    private fun shouldShowUpgradeBanner(): Boolean {
        return !a_2.a() && inHouseConfiguration.upgradeBannerConfiguration != null
    }

    // The first pass may only reset the shown flags, so a second pass gets a chance to pick a banner
    fun selectBannerToShow(): BannerToShow {
        val bannerToShow = selectBannerToShowInternal()
        return if (bannerToShow is BannerToShow.Nothing) {
            selectBannerToShowInternal()
        } else {
            bannerToShow
        }
    }

    protected open fun getThisAppPackageName(): String {
        return f_2.g(context)
    }

    protected open fun isAppExcluded(app: CrossPromoBannerApp): Boolean {
        return InHouseAdProvider.isAppExcluded(app)
    }

    protected open fun isApplicationInstalled(app: CrossPromoBannerApp): Boolean {
        return f_2.j(context, app.zenrolioApp.packageName)
    }

    protected open fun isLocalized(app: CrossPromoBannerApp): Boolean {
        return c_2.a(context, app.titleResId) && c_2.a(context, app.descriptionResId)
    }
}
