package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Shared do-nothing default for createLifecycleObserver's onDestroy parameter.
 */
internal object NoOpOnDestroyAction : (LifecycleOwner) -> Unit {
    override fun invoke(owner: LifecycleOwner) = Unit
}
