/*
 * Serializable reply whose fields both default to null, so absent JSON keys still decode.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestResponse(
    val message: String? = null,
    val devOtp: String? = null,
)
