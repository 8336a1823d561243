/*
 * Serializable customer record: only id is required, and name and mobile default to null when
 * missing from input.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerUser(
    val id: String,
    val name: String? = null,
    val mobile: String? = null
)
