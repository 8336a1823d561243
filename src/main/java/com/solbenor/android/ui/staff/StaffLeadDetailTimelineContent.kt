/*
 * Renders the lead's activity history as a titled list. The list holds at most the first 12
 * entries of the activities array, and each row shows type, optional description and author with
 * time. An empty array shows a muted note instead. The private helpers keep the row and note
 * styling in this file.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.formatDateTime
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonElement

/**
 * Timeline section listing up to the 12 most recent lead activities.
 */
@Composable
fun StaffLeadDetailTimelineContent(lead: JsonElement) {
    Title0("Timeline")
    // take(12) keeps array order and nothing is sorted here, so which entries appear depends on
    // the order received.
    for (activity in lead.arr("activities").take(12)) {
        // Underscores become spaces, e.g. "TEST_DRIVE" shows as "TEST DRIVE". An activity without
        // a user name is credited to "System".
        ListRow0(
            (activity.str("type") ?: "").replace('_', ' '),
            activity.str("description"),
            (activity.obj("user").str("name") ?: "System") + " \u00b7 " + formatDateTime(activity.str("createdAt"))
        )
    }
    // The note appears only when the loop drew no rows.
    if (lead.arr("activities").isEmpty()) {
        Muted0("No activity yet.")
    }
}

@Composable
private fun Title0(text: String) = SectionTitle(text)

@Composable
private fun ListRow0(title: String, sub: String?, meta: String) = Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp)) {
    Text(title, color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    // A null or blank description is skipped, so that row has two lines.
    sub?.takeIf { it.isNotBlank() }?.let { Text(it, color = StaffColors.ink, fontSize = 12.5.sp, modifier = Modifier.padding(top = 2.dp)) }
    Text(meta, color = StaffColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
}

@Composable
private fun Muted0(text: String) = Text(text, color = StaffColors.muted, fontSize = 12.5.sp, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
