/*
 * Serializable staff record; only id is required, other fields default to null.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StaffUser(
    val id: String,
    val name: String? = null,
    val mobile: String? = null,
    val role: String? = null,
)
