package platform

import android.content.pm.ApplicationInfo
import analytics.AnalyticsTracker
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * What the platform tells the foundation's parts: whether this is a debug build, and where
 * analytics events go.
 */
class PlatformServices private constructor() {

    fun isDebugMode(): Boolean =
        (ApplicationDelegateBase.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun getAnalytics(): AnalyticsTracker = ApplicationDelegateBase.getAnalyticsTracker()

    companion object {
        private val instance = PlatformServices()

        @JvmStatic
        fun getInstance(): PlatformServices = instance
    }
}
