/*
 * Staff login state: loading, error and success flags, with emailOtpStep starting at Hidden.
 */
package com.solbenor.android.ui.auth

data class StaffLoginUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val emailOtpStep: StaffEmailOtpStep = StaffEmailOtpStep.Hidden,
)
