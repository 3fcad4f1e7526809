package com.zenrolio.foundation.android.userinteraction.rating

/** The application gives the rating screen its configuration. */
interface RatingConfigProvider {
    fun getRatingConfig(): RatingConfig
}
