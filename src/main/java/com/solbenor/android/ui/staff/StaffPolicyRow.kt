/*
 * Draws one policy row from a JSON object: vehicle, customer, insurer and policy number on the
 * left, and a status pill with an optional days label on the right. Status and days come from the
 * caller, and absent fields fall back to a dash or empty text.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

private val AMBER = Color(0xFFB4872E)

@Composable
fun StaffPolicyRow(p: JsonElement, status: String, days: Int?) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Weight 1 gives this column the leftover width, so long text ellipsizes instead of
        // pushing the pill aside.
        Column(Modifier.weight(1f)) {
            Text("${p.str("vehicleNumber") ?: "—"} · ${p.str("customerName") ?: ""}",
                color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(p.str("insurerName") ?: "", color = StaffColors.muted, fontSize = 11.5.sp, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
            Text(p.str("policyNumber") ?: "", color = Color(0xFF98A2B3), fontSize = 10.5.sp, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Statuses missing from POLICY_STATUS_COLOR get the muted color.
            Pill(status, POLICY_STATUS_COLOR[status] ?: StaffColors.muted)
            // Null days shows no label.
            if (days != null) {
                // days = -3 gives "Expired 3d ago"; days = 0 gives "0d left".
                val t = if (days < 0) "Expired ${-days}d ago" else "${days}d left"
                // Bands: below zero is red, 0 to 30 is amber, above 30 is muted.
                val c = when {
                    days < 0 -> StaffColors.red
                    days <= 30 -> AMBER
                    else -> StaffColors.muted
                }
                Text(t, color = c, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
