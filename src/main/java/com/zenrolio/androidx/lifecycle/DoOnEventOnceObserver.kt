/*
 * Passes each lifecycle event to predicate and removes itself from lifecycle once predicate
 * returns true; set both lateinit fields before registering it.
 */
package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DoOnEventOnceObserver : LifecycleEventObserver {

    lateinit var predicate: (owner: LifecycleOwner, event: Lifecycle.Event) -> Boolean

    lateinit var lifecycle: Lifecycle

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (predicate(source, event)) {
            lifecycle.removeObserver(this)
        }
    }
}
