/*
 * Lays out the staff member's pending work as a scrolling column of task groups read from one JSON
 * object. Each group is a TaskSection that shows its title and item count, and it is skipped
 * entirely when its array is empty. The rows inside each group call back with either a customer id
 * or a policy id, depending on the group. An error message from the shared state comes first. The
 * empty-state card appears only when data has loaded, total is zero and there is no error.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

@Composable
internal fun BoxScope.StaffMyTasksBody(
    taskData: JsonElement?,
    total: Int,
    state: State<StaffData>,
    onCustomer: (String) -> Unit,
    onPolicy: (String) -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(14.dp).padding(bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Compliance dates due soon, follow-ups that have come due, and everything else waiting on you — all in one place.",
            color = StaffColors.muted, fontSize = 12.sp,
        )
        state.value.error?.let { StaffMessage(it, true) }
        // A null taskData means data is still loading, so the empty card waits for it; an error
        // suppresses the card so the two messages never show together.
        if (taskData != null && total == 0 && state.value.error == null) {
            StaffCard(padding = 28) { StaffEmpty("Nothing needs your attention right now. That's it.") }
        }

        // Groups render in this fixed order. The customer-related groups pass onCustomer and the
        // policy-related groups pass onPolicy.
        taskData?.let { data ->
            TaskSection("Follow-up Tasks", tasksOf(data, "insuranceFollowUps").size) {
                FollowUpSection(data, onCustomer)
            }
            TaskSection("Compliance Dates Due Soon", tasksOf(data, "importantDates").size) {
                ImportantDatesRows(data, onCustomer)
            }
            TaskSection("Policy Follow-ups Due", tasksOf(data, "followUps").size) {
                FollowUpRows(data, onPolicy)
            }
            // Endorsements is the only group drawn with the gold tint, on both its background and
            // its count pill.
            TaskSection("Endorsements Awaiting Approval", tasksOf(data, "endorsements").size, tint = true) {
                EndorsementRows(data, onPolicy)
            }
            TaskSection("Payment Pending", tasksOf(data, "payments").size) {
                PaymentRows(data, onPolicy)
            }
            TaskSection("Documents Awaiting Verification", tasksOf(data, "documents").size) {
                DocumentRows(data, onCustomer)
            }
            // The team workload panel uses its own bordered surface instead of TaskSection, and it
            // is shown only when its array has entries.
            val team = tasksOf(data, "teamWorkload")
            if (team.isNotEmpty()) Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = StaffColors.card, border = BorderStroke(1.dp, StaffColors.line)) {
                TeamWorkloadContent(team)
            }
        }
    }
}

/** The array of one task group, empty when absent. */
internal fun tasksOf(data: JsonElement?, key: String): JsonArray = data.arr(key)

/** A titled task group with its count; an empty group is not shown. */
@Composable
private fun TaskSection(title: String, count: Int, tint: Boolean = false, content: @Composable () -> Unit) {
    // Returning before any composable is emitted leaves no header, spacing or tint for an empty
    // group.
    if (count == 0) return
    // With tint, the background is gold at 7% alpha; otherwise it is transparent, so the rounded
    // shape is not visible.
    Column(Modifier.fillMaxWidth().background(if (tint) StaffColors.gold.copy(alpha = 0.07f) else Color.Transparent, RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
            Pill("$count", if (tint) StaffColors.gold else StaffColors.muted)
        }
        content()
    }
}

/** Open insurance requests of my customers, oldest wait first as sent. */
@Composable
private fun FollowUpSection(taskData: JsonElement, onCustomer: (String) -> Unit) {
    jsonList(taskData, "insuranceFollowUps").forEach { r ->
        val waiting = (num(r, "daysWaiting") ?: 0.0).toInt()
        TaskRow(
            title = str(r, "customerName").orEmpty(),
            subtitle = listOfNotNull(str(r, "vehicleNumber"), str(r, "item"), str(r, "status")).joinToString(" · "),
            badge = Pair(if (waiting > 0) "${waiting}d waiting" else "New", urgency(-waiting).second),
            onClick = { str(r, "customerId")?.let(onCustomer) },
        )
    }
}
