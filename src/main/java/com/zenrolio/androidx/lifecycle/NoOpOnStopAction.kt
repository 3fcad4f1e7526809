package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Shared do-nothing default for createLifecycleObserver's onStop parameter.
 */
internal object NoOpOnStopAction : (LifecycleOwner) -> Unit {
    override fun invoke(owner: LifecycleOwner) = Unit
}
