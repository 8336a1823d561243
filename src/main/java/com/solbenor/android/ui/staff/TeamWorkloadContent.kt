/*
 * Renders a card of per-staff workload counts from a JSON array: a bold heading and a divider,
 * then one row for each array element with the name on the left and count pills on the right. Each
 * element is read by key through str and num, and missing values fall back to an empty name or to
 * zero.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray

/**
 * Used only for the compliance-due pill.
 */
private val AMBER = Color(0xFFB4872E)

/** The "Team Workload" card: one row per staff member with their overdue, open and due counts. */
@Composable
internal fun TeamWorkloadContent(team: JsonArray) {
    Column {
        Text("Team Workload", color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
        // An empty array renders only the heading and the top divider.
        team.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
            ) {
                // A missing name leaves the left side blank, but the row and its pills still
                // render.
                Text(row.str("staffName") ?: "", color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // This pill appears only when the count is above zero. toInt drops the
                    // fraction, so 2.7 shows as "2 overdue".
                    if ((row.num("followUpsOverdue") ?: 0.0) > 0) Pill("${row.num("followUpsOverdue")!!.toInt()} overdue", StaffColors.red)
                    // Unlike the other two pills, this one always shows, reading "0 open" when the
                    // key is missing.
                    Pill("${row.num("followUpsOpen")?.toInt() ?: 0} open", TEAL)
                    if ((row.num("complianceDue") ?: 0.0) > 0) Pill("${row.num("complianceDue")!!.toInt()} due", AMBER)
                }
            }
            // A fainter divider follows every row, including the last.
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0x0A0F172A)))
        }
    }
}
