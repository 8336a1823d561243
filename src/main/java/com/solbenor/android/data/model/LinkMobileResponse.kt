/*
 * Serializable reply with a required status; mobile, token and customer become null when their
 * keys are absent.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LinkMobileResponse(
    val status: String,
    val mobile: String? = null,
    val token: String? = null,
    val customer: CustomerUser? = null,
)
