package com.solbenor.android.ui.applock

import android.os.SystemClock
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/** Cancels any pending biometric prompt and its timeout when the gate is disposed. */
internal class AppLockGateBiometricDisposable(
    private val prompt: Array<BiometricPrompt?>,
    private val timeoutJob: Array<Job?>,
    private val graceUntil: LongArray,
    private val waitingForFingerprint: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        appLockGateCancelBiometric(prompt, timeoutJob, graceUntil, waitingForFingerprint)
    }
}

/** Same as AppLockGate's cancelBiometric: cancels an open sheet and starts the lifecycle grace window. */
internal fun appLockGateCancelBiometric(
    prompt: Array<BiometricPrompt?>, timeoutJob: Array<Job?>, graceUntil: LongArray, waitingForFingerprint: MutableState<Boolean>,
) {
    val p = prompt[0] ?: return
    runCatching { p.cancelAuthentication() }
    timeoutJob[0]?.cancel(); timeoutJob[0] = null; prompt[0] = null
    waitingForFingerprint.value = false
    graceUntil[0] = SystemClock.elapsedRealtime() + 2_000L
}
