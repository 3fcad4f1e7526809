package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Shared do-nothing default for createLifecycleObserver's onResume parameter.
 */
internal object NoOpOnResumeAction : (LifecycleOwner) -> Unit {
    override fun invoke(owner: LifecycleOwner) = Unit
}
