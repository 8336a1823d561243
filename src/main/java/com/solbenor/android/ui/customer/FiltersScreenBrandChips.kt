/*
 * Returns FlowRow content that emits one chip per catalogue brand; each click writes a new
 * VehicleFilters copy into the draft state, with its brands produced by toggled.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solbenor.android.data.model.VehicleFilters

@Composable
internal fun FiltersScreenBrandChips(
    catalogueState: State<CatalogueUiState>,
    draftState: MutableState<VehicleFilters>,
): @Composable FlowRowScope.() -> Unit = {
    for (b in catalogueState.value.brandNames) {
        // Selection is recomputed from the draft on each recomposition, so no chip keeps its own
        // state.
        val selected = b in draftState.value.brands
        FilterChipButton(
            b,
            selected,
            onClick = {
                draftState.value = draftState.value.copy(
                    brands = draftState.value.brands.toggled(b),
                )
            },
        )
    }
}
