/*
 * Extension helpers that build a lifecycle observer, add it to the receiver Lifecycle and return
 * it so the caller can remove it later. The doOn...OrNull helpers go through
 * createNullableLifecycleObserver, whose observer removes itself before running its action, so
 * that action fires at most once. doOnStart, doOnDestroy and createLifecycleObserver keep their
 * observer attached and fill unset callbacks with shared no-op objects. doOnEvent wraps a
 * two-argument action in a LifecycleEventObserver that also stays attached.
 */
@file:JvmName("Lifecycle")

package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

fun Lifecycle.doOnStart(action: (owner: LifecycleOwner) -> Unit): LifecycleObserver =
    createLifecycleObserver(onStart = action)

/**
 * Only the first ON_RESUME runs action; removing the returned observer before then means it never
 * runs.
 */
fun Lifecycle.doOnResumeOrNull(action: (owner: LifecycleOwner) -> Unit): LifecycleObserver =
    createNullableLifecycleObserver(lifecycle = this, onResume = action)

fun Lifecycle.doOnDestroyOrNull(action: (owner: LifecycleOwner) -> Unit): LifecycleObserver =
    createNullableLifecycleObserver(lifecycle = this, onDestroy = action)

/**
 * The observer stays registered, so action sees every dispatched event until the caller removes
 * the returned observer.
 */
fun Lifecycle.doOnEvent(
    action: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit
): LifecycleObserver = LifecycleEventObserver(action::invoke).also {
    // addObserver brings a new observer up to the lifecycle's current state, so action can already
    // run for catch-up events before this returns.
    addObserver(it)
}

fun Lifecycle.doOnDestroy(action: (owner: LifecycleOwner) -> Unit): LifecycleObserver {
    return createLifecycleObserver(onDestroy = action)
}

/**
 * Unlike the OrNull variant, the observer is never removed here, so each supplied action runs on
 * every matching event, for example onStart after each stop/start cycle.
 */
fun Lifecycle.createLifecycleObserver(
    onCreate: (owner: LifecycleOwner) -> Unit = NoOpOnCreateAction,
    onResume: (owner: LifecycleOwner) -> Unit = NoOpOnResumeAction,
    onPause: (owner: LifecycleOwner) -> Unit = NoOpOnPauseAction,
    onStart: (owner: LifecycleOwner) -> Unit = NoOpOnStartAction,
    onStop: (owner: LifecycleOwner) -> Unit = NoOpOnStopAction,
    onDestroy: (owner: LifecycleOwner) -> Unit = NoOpOnDestroyAction
): LifecycleObserver {
    val observer = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) = onCreate.invoke(owner)
        override fun onStart(owner: LifecycleOwner) = onStart.invoke(owner)
        override fun onResume(owner: LifecycleOwner) = onResume.invoke(owner)
        override fun onPause(owner: LifecycleOwner) = onPause.invoke(owner)
        override fun onStop(owner: LifecycleOwner) = onStop.invoke(owner)
        override fun onDestroy(owner: LifecycleOwner) = onDestroy.invoke(owner)
    }
    addObserver(observer)
    return observer
}

/**
 * Each non-null action removes the observer before running. With one action it runs once. With
 * several, only the first of them whose event arrives ever runs, because the observer is gone
 * afterwards.
 */
private fun createNullableLifecycleObserver(
    lifecycle: Lifecycle,
    onCreate: ((owner: LifecycleOwner) -> Unit)? = null,
    onResume: ((owner: LifecycleOwner) -> Unit)? = null,
    onPause: ((owner: LifecycleOwner) -> Unit)? = null,
    onStart: ((owner: LifecycleOwner) -> Unit)? = null,
    onStop: ((owner: LifecycleOwner) -> Unit)? = null,
    onDestroy: ((owner: LifecycleOwner) -> Unit)? = null
): LifecycleObserver {
    val observer = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onCreate?.let {
                // Detaching before invoking means an action that throws or triggers further events
                // cannot run a second time.
                lifecycle.removeObserver(this)
                it(owner)
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            onStart?.let {
                lifecycle.removeObserver(this)
                it(owner)
            }
        }

        override fun onResume(owner: LifecycleOwner) {
            onResume?.let {
                lifecycle.removeObserver(this)
                it(owner)
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            onPause?.let {
                lifecycle.removeObserver(this)
                it(owner)
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            onStop?.let {
                lifecycle.removeObserver(this)
                it(owner)
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            onDestroy?.let {
                lifecycle.removeObserver(this)
                it(owner)
            }
        }
    }
    // If the lifecycle is already past the target state, the catch-up dispatch inside addObserver
    // can run the action and detach the observer before it is returned.
    lifecycle.addObserver(observer)
    return observer
}
