/*
 * Serializable request body pairing a mobile with a code; neither field has a default.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyBody(
    val mobile: String,
    val code: String,
)
