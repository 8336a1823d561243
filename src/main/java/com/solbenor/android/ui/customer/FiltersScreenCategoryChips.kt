/*
 * Returns FlowRow content with one chip per catalogue category; each click stores a draft copy
 * with its categories produced by toggled.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solbenor.android.data.model.VehicleFilters
import com.solbenor.android.i18n.t

@Composable
internal fun FiltersScreenCategoryChips(
    catalogueState: State<CatalogueUiState>,
    draftState: MutableState<VehicleFilters>,
): @Composable FlowRowScope.() -> Unit = {
    for (c in catalogueState.value.categories) {
        // A category missing from CATEGORY_ICON gets the car emoji, and one missing from
        // CATEGORY_LABEL passes its raw key to t.
        val label = "${CATEGORY_ICON[c] ?: "🚗"} ${t(CATEGORY_LABEL[c] ?: c)}"
        val selected = c in draftState.value.categories
        FilterChipButton(
            label,
            selected,
            onClick = {
                draftState.value = draftState.value.copy(
                    categories = draftState.value.categories.toggled(c),
                )
            },
        )
    }
}
