/*
 * Returns FlowRow content with one chip per PRICE_PRESETS entry; a click overwrites the draft's
 * maxPrice, so these chips act as a single choice matched by exact equality.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.VehicleFilters
import com.solbenor.android.i18n.t
import java.util.Locale

@Composable
internal fun FiltersScreenPriceChips(draftState: MutableState<VehicleFilters>): @Composable FlowRowScope.() -> Unit = {
    for (p in PRICE_PRESETS) {
        // Zero shows Any; others are divided by 100000 and rounded with Locale.US, e.g. 500000.0
        // gives 5.
        val label = if (p == 0.0) t(
            "Any",
        ) else t(
            "Under ₹{n}L",
            "n" to String.format(Locale.US, "%.0f", p / 100000),
        )
        FilterChipButton(
            label,
            draftState.value.maxPrice == p,
            onClick = { draftState.value = draftState.value.copy(maxPrice = p) },
        )
    }
}
