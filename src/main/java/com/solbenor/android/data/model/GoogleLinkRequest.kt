package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

/** A Google sign-in waiting for staff to confirm its claimed mobile. */
@Serializable
data class GoogleLinkRequest(
    val id: String,
    val email: String? = null,
    val mobileE164: String? = null,
    val status: String? = null,
    val createdAt: String? = null,
)
