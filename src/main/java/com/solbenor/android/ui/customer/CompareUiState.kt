/*
 * Carries the compare screen's loading flag and detail objects keyed by string.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonObject

data class CompareUiState(
    val loading: Boolean = true,
    val details: Map<String, JsonObject> = emptyMap(),
)
