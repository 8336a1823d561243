/*
 * Immutable state holding a loading flag, optional error and optional JSON object.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonObject

data class ModelDetailState(
    val loading: Boolean = true,
    val error: String? = null,
    val data: JsonObject? = null,
)
