package com.solbenor.android.ui.applock

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The 6-digit PIN app lock. First launch → CREATE a PIN → CONFIRM it. After
 * that, the app starts LOCKED and must be unlocked with the PIN. "Reset PIN"
 * wipes the stored PIN and starts over.
 */
@HiltViewModel
class AppLockViewModel @Inject constructor(
    private val store: AppLockStore,
) : ViewModel() {

    private val _state = MutableStateFlow(LockUi())
    val state: StateFlow<LockUi> = _state

    init {
        // Cold launch with a PIN already set → start locked until it's entered.
        _state.value = LockUi(if (store.hasPin()) LockStatus.LOCKED else LockStatus.SETUP)
    }

    /** A fully-unlocked session re-locks; otherwise the current entry and error are cleared. */
    fun lockIfUnlocked() {
        if (_state.value.status == LockStatus.UNLOCKED) _state.value = LockUi(LockStatus.LOCKED)
        else _state.value = _state.value.copy(entered = "", error = null)
    }

    fun unlock() {
        _state.value = LockUi(LockStatus.UNLOCKED)
    }

    fun backspace() {
        _state.value = _state.value.copy(entered = _state.value.entered.dropLast(1), error = null)
    }

    fun digit(
        d: String,
        mismatch: String,
        wrong: String,
    ) {
        val s = _state.value
        if (s.entered.length >= 6) return
        val next = s.entered + d
        _state.value = s.copy(entered = next, error = null)
        if (next.length != 6) return
        when (s.status) {
            LockStatus.SETUP -> {
                // First entry done → confirm it (clear entry, remember the first PIN).
                _state.value = LockUi(LockStatus.SETUP_CONFIRM, firstPin = next)
            }
            LockStatus.SETUP_CONFIRM -> {
                if (next == s.firstPin) {
                    store.setPin(next)
                    unlock()
                } else {
                    _state.value = LockUi(LockStatus.SETUP, error = mismatch)
                }
            }
            LockStatus.LOCKED -> {
                if (store.verify(next)) unlock() else _state.value = s.copy(entered = "", error = wrong)
            }
            else -> Unit
        }
    }

    /** Forgot PIN — wipe it; user must create a new one. */
    fun resetPin() {
        store.clear()
        _state.value = LockUi(LockStatus.SETUP)
    }
}
