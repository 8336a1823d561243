package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys decode as false or null.
 */
@Serializable
data class EmailOtpVerifyResponse(
    val success: Boolean = false,
    val token: String? = null,
    val customer: CustomerUser? = null,
    val user: StaffUser? = null,
    val newAccount: Boolean = false,
    /** Whether the customer still needs to provide a mobile number. */
    val needsMobile: Boolean = false
)
