/*
 * Immutable lock-screen state; defaults start in CHECKING with empty strings and no error.
 */
package com.solbenor.android.ui.applock

data class LockUi(
    val status: LockStatus = LockStatus.CHECKING,
    val entered: String = "",
    val firstPin: String = "",
    val error: String? = null,
)
