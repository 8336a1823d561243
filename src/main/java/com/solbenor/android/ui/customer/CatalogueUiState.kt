package com.solbenor.android.ui.customer

import com.solbenor.android.data.model.VehicleRow

/**
 * Starts with loading true; each successful load replaces rows, brandNames and categories
 * together.
 */
data class CatalogueUiState(
    val loading: Boolean = true,      // initial load (no cache)
    val refreshing: Boolean = false,  // user-triggered refresh in progress
    val rows: List<VehicleRow> = emptyList(),
    val brandNames: List<String> = emptyList(),
    val categories: List<String> = emptyList(),
    val error: String? = null,
)
