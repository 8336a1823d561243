/*
 * Response pairing a token with a CustomerUser; needsMobile defaults to false when absent.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GoogleCustomerResponse(
    val token: String,
    val customer: CustomerUser,
    val needsMobile: Boolean = false,
)
