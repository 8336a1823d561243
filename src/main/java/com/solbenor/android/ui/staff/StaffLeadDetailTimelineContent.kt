package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.formatDateTime
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonElement

/**
 * Timeline section listing up to the 12 most recent lead activities.
 */
@Composable
fun StaffLeadDetailTimelineContent(lead: JsonElement) {
    Title0("Timeline")
    // Shows at most the first 12 entries in array order. For example, type "TEST_DRIVE" displays
    // as "TEST DRIVE".
    for (activity in lead.arr("activities").take(12)) {
        ListRow0(
            (activity.str("type") ?: "").replace('_', ' '),
            activity.str("description"),
            (activity.obj("user").str("name") ?: "System") + " \u00b7 " + formatDateTime(activity.str("createdAt"))
        )
    }
    // Checks the full list, so the message appears only when there are no activities at all.
    if (lead.arr("activities").isEmpty()) {
        Muted0("No activity yet.")
    }
}
