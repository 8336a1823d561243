/*
 * Renders one important-date record from raw JSON as a two-line row: the date type label and the
 * formatted date on top, then the status and a vehicle-link note below. The caller decides whether
 * the date is overdue. The row only highlights the date when that flag is set and the record is
 * still active.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

/** One row in the "Dates" tab: a single important date. */
@Composable
fun DatesTabDateRow(d: JsonElement, overdue: Boolean) {
    Column {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            Text(prettyLabel(str(d, "dateType")), color = StaffColors.Ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            // Both conditions must hold. For example, overdue=true with status CLOSED, or with no
            // status at all, still renders in muted, normal-weight text.
            val late = overdue && str(d, "status") == "ACTIVE"
            Text(
                formatDate(str(d, "dateValue")),
                color = if (late) StaffColors.Red else StaffColors.Muted,
                fontSize = 11.sp, fontWeight = if (late) FontWeight.Bold else FontWeight.Normal,
            )
        }
        // A missing status becomes empty text, so a record with only a vehicle id shows just the
        // link note, including its leading separator.
        Text(
            (str(d, "status") ?: "") + (if (str(d, "customerVehicleId") != null) " · linked to a vehicle" else ""),
            color = StaffColors.Muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp),
        )
    }
}
