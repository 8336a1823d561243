/*
 * Serializable body with a required mobile string that has no default, so decoding fails without
 * it.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LinkMobileBody(
    val mobile: String,
)
