package com.solbenor.android.ui.applock

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

/** Unregisters the lifecycle observer from [ProcessLifecycleOwner] when the gate leaves composition. */
internal class AppLockGateObserverDisposable(
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }
}
