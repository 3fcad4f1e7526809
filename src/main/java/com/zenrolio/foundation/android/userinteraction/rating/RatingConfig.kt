/*
 * Holds the settings for a rating prompt as a Parcelable value, built through a nested builder.
 * The builder starts from defaults and lets callers change the style and the dark-theme flag
 * through chained setters. build() then copies the builder's current fields into a new
 * RatingConfig. An optional PurchaseConfig can be nested, and it travels inside the same parcel.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import android.content.Intent
import android.os.Parcelable
import androidx.annotation.StyleRes
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import kotlinx.parcelize.Parcelize

@Parcelize
data class RatingConfig(
    val storeIntent: Intent,
    @StyleRes
    val styleResId: Int,
    val purchaseInput: PurchaseConfig?,
    val showAlways: Boolean,
    val emailParams: List<String>,
    val minRatingToRedirectToStore: Int,
    val fiveStarOnly: Boolean,
    val isDarkTheme: Boolean,
    val forcePortraitOrientation: Boolean,
    val isVibrationEnabled: Boolean,
    val isSoundEnabled: Boolean,
    val openEmailDirectly: Boolean,
    val persistenceScope: String?,
    val bottomSheetLayout: Boolean
) : Parcelable {

    class RatingConfigBuilder(
        private val storeIntent: Intent
    ) {
        /**
         * Default style, used when setStyleResId is never called.
         */
        @StyleRes
        private var styleResId: Int = R.style.Style_ase_Mb

        private var purchaseInput: PurchaseConfig? = null
        private var showAlways = false
        private var emailParams: List<String> = emptyList()
        /**
         * Starts at 5, and no setter in the builder changes it, so every built config carries 5.
         */
        private var minRatingToRedirectToStore = 5
        private var fiveStarOnly = false
        private var isDarkTheme = false
        private var forcePortraitOrientation = false
        private var isVibrationEnabled = false
        private var isSoundEnabled = false
        private var openEmailDirectly = false
        private var persistenceScope: String? = null
        private var bottomSheetLayout: Boolean = false

        /**
         * The arguments are positional, so they must follow the constructor's parameter order, or
         * same-typed Boolean fields would silently swap. Each call creates a new config, so the
         * builder can be reused after build().
         */
        fun build(): RatingConfig {
            return RatingConfig(
                storeIntent,
                styleResId,
                purchaseInput,
                showAlways,
                emailParams,
                minRatingToRedirectToStore,
                fiveStarOnly,
                isDarkTheme,
                forcePortraitOrientation,
                isVibrationEnabled,
                isSoundEnabled,
                openEmailDirectly,
                persistenceScope,
                bottomSheetLayout
            )
        }

        /**
         * Returns the builder itself so setters can be chained before build().
         */
        fun setDarkTheme(isDarkTheme: Boolean): RatingConfigBuilder {
            this.isDarkTheme = isDarkTheme
            return this
        }

        fun setStyleResId(@StyleRes styleResId: Int): RatingConfigBuilder {
            this.styleResId = styleResId
            return this
        }

    }
}
