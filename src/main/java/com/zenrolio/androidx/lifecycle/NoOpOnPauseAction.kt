package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Shared do-nothing default for createLifecycleObserver's onPause parameter.
 */
internal object NoOpOnPauseAction : (LifecycleOwner) -> Unit {
    override fun invoke(owner: LifecycleOwner) = Unit
}
