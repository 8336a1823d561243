/*
 * Holds the reply to an email OTP request; fields missing from the input decode as false or null.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailOtpRequestResponse(
    val success: Boolean = false,
    val message: String? = null,
    val devOtp: String? = null,
)
