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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.ui.customer.urgencyColor
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

/** The array under [key], empty when absent. */
fun jsonList(data: JsonElement?, key: String): List<JsonElement> = data.arr(key)

/** Label and colour for days remaining (negative = overdue). */
fun urgency(days: Int): Pair<String, Color> =
    (if (days < 0) "Overdue" else if (days <= 7) "Due soon" else "Upcoming") to urgencyColor(days.toDouble())

/** One My Tasks row: title, subtitle, a badge or right-hand text, and an optional action below. */
@Composable
fun TaskRow(title: String, subtitle: String, badge: Pair<String, Color>?, onClick: () -> Unit, action: (@Composable () -> Unit)? = null, right: String? = null) =
    StaffCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(title, color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(subtitle, color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp), maxLines = 2)
            }
            badge?.let { (text, color) -> Pill(text, color) }
            right?.let { Text(it, color = StaffColors.muted, fontSize = 11.sp) }
        }
        action?.let { Row(Modifier.padding(top = 8.dp)) { it() } }
    }
