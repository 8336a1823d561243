/*
 * Defaults to the FORM step, not loading, with null error and devOtp.
 */
package com.solbenor.android.ui.customer

data class EnquiryUiState(
    val step: EnquiryStep = EnquiryStep.FORM,
    val loading: Boolean = false,
    val error: String? = null,
    val devOtp: String? = null,
)
