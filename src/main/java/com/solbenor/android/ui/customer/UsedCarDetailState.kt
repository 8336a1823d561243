/*
 * Snapshot of the detail screen, where the defaults mean a load is still running.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonObject

data class UsedCarDetailState(
    val loading: Boolean = true,
    val error: String? = null,
    val data: JsonObject? = null,
)
