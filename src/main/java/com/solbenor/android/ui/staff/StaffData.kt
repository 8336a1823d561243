/*
 * UI state holding loading flags, an optional error and raw JSON data.
 */
package com.solbenor.android.ui.staff

import kotlinx.serialization.json.JsonElement

data class StaffData(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
    val data: JsonElement? = null,
)
