/*
 * Renders a claim's status history from a JSON array of events, emitting rows straight into the
 * caller's layout without a wrapper of its own. Each element becomes a padded column with a status
 * label, optional notes and a formatted timestamp. The array is fixed when the object is built,
 * and invoke lets callers use the instance like a composable function.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

import com.solbenor.android.data.model.formatDateTime
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray

/** Claim status history, one row per event with a divider between rows. */
internal class StaffClaimEvents(private val events: JsonArray) {

    @Composable
    operator fun invoke() {
        // A divider goes before every row but the first, so three events give three rows and two
        // dividers; an empty array emits nothing.
        events.forEachIndexed { i, e ->
            if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp)) {
                // Prefers toStatus and falls back to status when that key yields null; if both are
                // missing, null is passed on to prettyLabel.
                val status = e.str("toStatus") ?: e.str("status")
                Text(status.prettyLabel(), color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // Blank or whitespace-only notes count as missing, so no empty text line or extra
                // padding appears.
                val notes = e.str("notes")?.takeIf { it.isNotBlank() }
                if (notes != null) {
                    Text(notes, color = StaffColors.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                }
                Text(formatDateTime(e.str("createdAt")), color = Color(0xFF98A2B3), fontSize = 10.sp, modifier = Modifier.padding(top = 3.dp))
            }
        }
    }
}
