/*
 * Lays out one insurance case as a left text column and a right status pill. Values come mainly
 * from the lead JSON object, with the case item and fixed text as fallbacks.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Insurance case row: customer, lead details, assignee and a status pill. */
@Composable
private fun InsuranceCaseContent(status: String, lead: JsonObject, caseItem: JsonElement) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The name comes from lead.customer.name, then caseItem.customerName, then "Unknown".
            Text(str(obj(lead, "customer"), "name") ?: (str(caseItem, "customerName") ?: "Unknown"),
                color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // Missing code, brand or model become empty strings, so the " · " separator always
            // appears even when all three are absent.
            Text(
                (str(lead, "leadCode") ?: "") + " · " + (str(obj(lead, "brand"), "name") ?: "") + " " + (str(obj(lead, "model"), "name") ?: ""),
                color = StaffColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 1.dp), maxLines = 1,
            )
            // The assignee line appears only when the lead has an insuranceExecutive name.
            str(obj(lead, "insuranceExecutive"), "name")?.let {
                Text("Assigned: $it", color = StaffColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 1.dp))
            }
        }
        // Underscores become spaces, so "A_B" shows as "A B". Statuses missing from CASE_COLOR use
        // the muted colour.
        Pill(status.replace('_', ' '), CASE_COLOR[status] ?: StaffColors.muted)
    }
}
