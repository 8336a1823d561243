/*
 * Customer login screen state: it starts at EnterMobile, not loading, with no error.
 */
package com.solbenor.android.ui.auth

data class CustomerLoginUiState(
    val step: OtpStep = OtpStep.EnterMobile,
    val isLoading: Boolean = false,
    val error: String? = null,
)
