/*
 * Stages of the staff email OTP panel. Only EnterCode carries the email and devOtp.
 */
package com.solbenor.android.ui.auth

sealed interface StaffEmailOtpStep {
    data object Hidden : StaffEmailOtpStep
    data object EnterEmail : StaffEmailOtpStep
    data class EnterCode(val email: String, val devOtp: String?) : StaffEmailOtpStep
}
