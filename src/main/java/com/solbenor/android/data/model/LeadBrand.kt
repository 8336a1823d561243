/*
 * Serializable brand class whose single name field defaults to null when absent.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeadBrand(
    val name: String? = null,
)
