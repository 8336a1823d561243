/*
 * Serializable login result with a success flag, where error, token and user default to null when
 * absent.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StaffLoginResponse(
    val success: Boolean,
    val error: String? = null,
    val token: String? = null,
    val user: StaffUser? = null,
)
