/*
 * Serializable request body whose only field is the email string.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailOtpRequestBody(val email: String)
