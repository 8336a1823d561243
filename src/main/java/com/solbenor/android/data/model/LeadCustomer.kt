/*
 * Serializable pair of optional name and mobile strings; either field may be absent and then
 * defaults to null.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeadCustomer(
    val name: String? = null,
    val mobile: String? = null,
)
