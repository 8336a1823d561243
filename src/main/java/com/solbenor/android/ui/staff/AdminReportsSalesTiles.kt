/*
 * Draws four equally weighted stat tiles in a FlowRow from one sales JSON object.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/** The four sales tiles of the reports FlowRow. */
class AdminReportsSalesTiles(private val sales: JsonElement) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(p1: FlowRowScope) = with(p1) {
        // Missing counts show as 0, and toInt drops any fraction, so 12.0 displays as 12.
        StatTile((sales.num("total") ?: 0).toInt().toString(), "Total Leads", StaffColors.gold, Modifier.weight(1f))
        StatTile((sales.num("closedCount") ?: 0).toInt().toString(), "Closed", TEAL, Modifier.weight(1f))
        StatTile((sales.num("lostCount") ?: 0).toInt().toString(), "Lost", StaffColors.red, Modifier.weight(1f))
        // The rate is read as a string and shown as-is with a percent sign, or as 0% when absent.
        StatTile("${sales.str("conversionRate") ?: 0}%", "Conversion", StaffColors.gold, Modifier.weight(1f))
    }
}
