/*
 * Runs as an androidx.startup Initializer with no dependencies. create starts AdProviderRegistry
 * first and only then calls initialize, which by default calls the subclass's configure.
 */
package com.zenrolio.foundation.android.advertising.provider

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.startup.Initializer

abstract class AdProviderInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        AdProviderRegistry.start(context)
        initialize(context)
    }

    abstract fun configure(context: Context)

    /**
     * Reads the meta-data bundle declared on the application element of the app's manifest.
     */
    fun getManifestMetadata(context: Context): Bundle =
        context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    open fun initialize(context: Context) {
        configure(context)
    }
}
