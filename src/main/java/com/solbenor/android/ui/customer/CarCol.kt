/*
 * Groups an item slug with its detail JSON object and an optional variant element.
 */
package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal data class CarCol(
    val itemSlug: String,
    val detail: JsonObject,
    val variant: JsonElement?,
)
