/*
 * Steps of the customer sign-in flow. The code steps carry the mobile or email and an optional
 * devOtp.
 */
package com.solbenor.android.ui.auth

sealed interface OtpStep {
    data object EnterMobile : OtpStep
    data class AddMobile(val pending: Boolean = false) : OtpStep
    data class EnterCode(val mobile: String, val devOtp: String?) : OtpStep
    data class EnterEmailCode(val email: String, val devOtp: String?) : OtpStep
    data object Success : OtpStep
}
