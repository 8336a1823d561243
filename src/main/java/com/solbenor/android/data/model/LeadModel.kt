/*
 * Serializable wrapper for one optional name, which is null when the field is absent.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeadModel(
    val name: String? = null,
)
