/*
 * List state that starts loading, with an empty JSON array and no error.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonArray

data class PortalListState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
    val items: JsonArray = JsonArray(emptyList()),
)
