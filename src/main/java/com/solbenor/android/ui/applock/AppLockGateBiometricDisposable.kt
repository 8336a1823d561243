package com.solbenor.android.ui.applock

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
