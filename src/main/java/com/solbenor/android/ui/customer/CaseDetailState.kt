/*
 * Case screen state, loading by default until an error or JSON data arrives.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonObject

data class CaseDetailState(
    val loading: Boolean = true,
    val error: String? = null,
    val data: JsonObject? = null,
)
