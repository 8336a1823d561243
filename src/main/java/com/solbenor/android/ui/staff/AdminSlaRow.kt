/*
 * Renders one editable SLA target: a label, an hours field and a Save button. The field and the
 * button share only the `edits` map entry under `key`: typing writes that entry and Save reads it
 * back. A valid value is handed to `vm.act` as a block that calls the private repository extension
 * below, which sends a PUT for that key.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

@Composable
fun AdminSlaRow(
    el: JsonElement, key: String,
    edits: SnapshotStateMap<String, String>, vm: StaffDataViewModel,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Falls back to the raw key when `el` has no "label" string.
        Text(str(el, "label") ?: key, color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only digits are kept in the hours field
            FormField(
                null, edits[key] ?: "", { edits[key] = it.filter { c -> c.isDigit() } },
                Modifier.size(width = 90.dp, height = 56.dp), keyboard = KeyboardType.Number,
            )
            // The weight takes up the leftover width, pushing Save to the row's end.
            Text("hours", color = StaffColors.muted, fontSize = 12.sp,
                modifier = Modifier.weight(1f))
            // Since the field holds only digits, parsing fails only on an empty entry. Example: ""
            // gives null and "0" gives 0.0, and both show the toast. "12" becomes 12.0 and is
            // saved.
            Surface(onClick = {
                val h = edits[key]?.toDoubleOrNull()
                if (h == null || h <= 0) vm.toast("Hours must be a number greater than 0.")
                else vm.act { saveSlaHours(key, h) }
            }, shape = RoundedCornerShape(8.dp), color = StaffColors.gold) {
                Text("Save", color = StaffColors.water, fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp))
            }
        }
    }
}

/** Saves one SLA target: PUT leads/sla-config/{key} with the hours. */
private suspend fun StaffRepository.saveSlaHours(key: String, hours: Double) = put("leads/sla-config/$key", jsonOf("hours" to hours))
