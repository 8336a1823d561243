/*
 * Serializable login request holding a staff member's mobile number and password.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StaffLoginBody(
    val mobile: String,
    val password: String,
)
