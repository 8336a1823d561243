/*
 * Body for verifying an emailed code; all three fields are required because none has a default.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailOtpVerifyBody(
    val email: String,
    val code: String,
    val audience: String,
)
