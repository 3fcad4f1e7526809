package com.zenrolio.foundation.android.advertising.provider

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import callbacks.ActivityLifecycleCallbacksAdapter
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * What the ad providers register at app start: their initialization tasks, which run with the
 * first activity (async ones in the background, the others in order on the main thread), the
 * package prefixes of each network's classes, and the banner unit factory and view type of a
 * configuration. Listeners hear when all tasks have finished.
 */
object AdProviderRegistry {

    fun interface InitializationFinishedListener {
        fun onInitializationFinished()
    }

    /**
     * Passes the user's consent to a network; runs again each time the consent changes.
     */
    class ConsentHandler(private val block: () -> Unit) {
        fun run() = block()
    }

    private class Registration(val async: Boolean, val task: InitializationTask)

    private var application: Application? = null
    private val tasks = mutableListOf<Registration>()
    private val finishedListeners = mutableListOf<InitializationFinishedListener>()
    private val consentHandlers = mutableListOf<ConsentHandler>()
    private val packagePrefixes = mutableMapOf<Class<out AdUnitConfiguration>, List<String>>()
    private val adUnitFactories = mutableMapOf<Class<out AdUnitConfiguration>, Class<*>>()
    private val adViewTypes = mutableMapOf<Class<out AdUnitConfiguration>, Class<out View>>()

    /**
     * Binds the registry to the app; its tasks run when the app's first activity is created.
     */
    @Synchronized
    fun start(context: Context) {
        val app = context.applicationContext as Application
        if (application === app) return
        application = app
        tasks.clear()
        finishedListeners.clear()
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                app.unregisterActivityLifecycleCallbacks(this)
                runTasks(activity)
            }
        })
    }

    private fun runTasks(activity: Activity) {
        val registrations = synchronized(this) { tasks.toList() }
        MainScope().launch {
            val background = registrations.filter { it.async }
                .map { launch(Dispatchers.Default) { it.task.initialize(activity) } }
            registrations.filter { !it.async }.forEach { it.task.initialize(activity) }
            background.joinAll()
            synchronized(this@AdProviderRegistry) { finishedListeners.toList() }
                .forEach { it.onInitializationFinished() }
        }
    }

    @Synchronized
    fun registerInitializer(async: Boolean, task: InitializationTask) {
        tasks.add(Registration(async, task))
    }

    @Synchronized
    fun addInitializationFinishedListener(listener: InitializationFinishedListener) {
        finishedListeners.add(listener)
    }

    @Synchronized
    fun registerConsentHandler(handler: ConsentHandler) {
        consentHandlers.add(handler)
    }

    /**
     * Called when the user's consent changed: every network gets it again.
     */
    fun onConsentChanged() {
        synchronized(this) { consentHandlers.toList() }.forEach { it.run() }
    }

    @Synchronized
    fun registerPackagePrefixes(configuration: Class<out AdUnitConfiguration>, vararg prefixes: String) {
        packagePrefixes[configuration] = prefixes.toList()
    }

    @Synchronized
    fun getPackagePrefixes(configuration: Class<out AdUnitConfiguration>): List<String> =
        packagePrefixes[configuration].orEmpty()

    @Synchronized
    fun registerAdUnitFactory(configuration: Class<out AdUnitConfiguration>, factory: Class<*>) {
        adUnitFactories[configuration] = factory
    }

    @Synchronized
    fun getAdUnitFactory(configuration: Class<out AdUnitConfiguration>): Class<*>? = adUnitFactories[configuration]

    @Synchronized
    fun registerAdViewType(configuration: Class<out AdUnitConfiguration>, viewType: Class<out View>) {
        adViewTypes[configuration] = viewType
    }

    @Synchronized
    fun getAdViewType(configuration: Class<out AdUnitConfiguration>): Class<out View>? = adViewTypes[configuration]

    /**
     * The bucket of a duration, for analytics: "<0.5s", "0.5-1s", "1-2s", "2-5s", "5-10s" or ">10s".
     */
    fun getTimeRange(millis: Long): String = when {
        millis < 500 -> "<0.5s"
        millis < 1000 -> "0.5-1s"
        millis < 2000 -> "1-2s"
        millis < 5000 -> "2-5s"
        millis < 10000 -> "5-10s"
        else -> ">10s"
    }
}
