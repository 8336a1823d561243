package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonElement

/**
 * Holds the cases list screen's loading flag, error message, and active and history entries as raw
 * JSON.
 */
data class CasesState(
    val loading: Boolean = true,
    val error: String? = null,
    val active: List<JsonElement> = emptyList(),
    val history: List<JsonElement> = emptyList(),
)
