package store

import android.content.Intent

enum class StoreType {
    GOOGLE,
    HUAWEI,
    UNKNOWN,
}

/**
 * Which app store a store intent opens, from its package or its address.
 */
object StoreResolver {
    fun resolve(intent: Intent): StoreType {
        val uri = intent.data
        return when {
            intent.`package` == "com.android.vending" -> StoreType.GOOGLE
            intent.`package` == "com.huawei.appmarket" -> StoreType.HUAWEI
            uri?.scheme == "market" || uri?.host == "play.google.com" -> StoreType.GOOGLE
            uri?.scheme == "appmarket" || uri?.host == "appgallery.huawei.com" -> StoreType.HUAWEI
            else -> StoreType.UNKNOWN
        }
    }
}
