package com.solbenor.android.ui.customer

import kotlinx.serialization.json.JsonArray

/** UI state for the sell-car screen. */
data class SellCarUi(
    val brands: JsonArray = JsonArray(emptyList()),
    val catalogueFailed: Boolean = false,
    val submitting: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
)
