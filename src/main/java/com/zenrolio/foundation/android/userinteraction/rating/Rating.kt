package com.zenrolio.foundation.android.userinteraction.rating

/**
 * A number of stars, 0 (none chosen) to 5.
 */
data class Rating(val value: Int) {
    companion object {
        fun defaultValue() = Rating(0)
    }
}
