package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Shared do-nothing default for createLifecycleObserver's onCreate parameter.
 */
internal object NoOpOnCreateAction : (LifecycleOwner) -> Unit {
    override fun invoke(owner: LifecycleOwner) = Unit
}
