/*
 * Serializable request body carrying a single required mobile string field.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestBody(
    val mobile: String,
)
