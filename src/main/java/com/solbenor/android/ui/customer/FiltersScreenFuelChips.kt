/*
 * Returns FlowRow content with one chip per FUEL_OPTIONS entry, not drawn from the catalogue; each
 * click stores a draft copy with its fuels produced by toggled.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.VehicleFilters
import com.solbenor.android.i18n.t

@Composable
internal fun FiltersScreenFuelChips(draftState: MutableState<VehicleFilters>): @Composable FlowRowScope.() -> Unit = {
    for (f in FUEL_OPTIONS) {
        val label = t(f)
        // The draft stores and compares the untranslated option; only the label goes through t.
        val selected = f in draftState.value.fuels
        FilterChipButton(
            label,
            selected,
            onClick = {
                draftState.value = draftState.value.copy(
                    fuels = draftState.value.fuels.toggled(f),
                )
            },
        )
    }
}
