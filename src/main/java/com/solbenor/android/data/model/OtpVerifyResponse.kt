/*
 * Serializable reply with no defaults: decoding fails unless token and customer are present.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyResponse(
    val token: String,
    val customer: CustomerUser,
)
