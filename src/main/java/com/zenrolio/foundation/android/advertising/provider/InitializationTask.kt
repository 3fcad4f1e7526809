package com.zenrolio.foundation.android.advertising.provider

import android.app.Activity

/**
 * Work an ad provider needs done once an activity exists, run by AdProviderRegistry.
 */
interface InitializationTask {
    suspend fun initialize(activity: Activity)
}
