/*
 * Serializable record holding only a required id string, with no default.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSummary(
    val id: String,
)
