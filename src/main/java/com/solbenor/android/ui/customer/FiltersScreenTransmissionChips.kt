/*
 * Returns FlowRow content with one chip per TRANS_OPTIONS entry; each click stores a draft copy
 * with its transmissions produced by toggled, and selection is read back from them.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.VehicleFilters
import com.solbenor.android.i18n.t

@Composable
internal fun FiltersScreenTransmissionChips(draftState: MutableState<VehicleFilters>): @Composable FlowRowScope.() -> Unit = {
    for (tr in TRANS_OPTIONS) {
        val label = t(tr)
        // Comparison uses the raw option, while only the label is translated.
        val selected = tr in draftState.value.transmissions
        FilterChipButton(
            label,
            selected,
            onClick = {
                draftState.value = draftState.value.copy(
                    transmissions = draftState.value.transmissions.toggled(tr),
                )
            },
        )
    }
}
