/*
 * Turns each "followUps" entry into a row whose badge shows either days overdue or the next
 * follow-up date; tapping opens the policy.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solbenor.android.data.model.formatDayMonth
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

@Composable
fun FollowUpRows(taskData: JsonElement, onPolicy: (String) -> Unit) {
    jsonList(taskData, "followUps").forEach { f ->
        val overdue = (num(f, "daysOverdue") ?: 0.0).toInt()
        TaskRow(
            title = str(f, "customerName").orEmpty(),
            subtitle = str(f, "policyNumber").orEmpty(),
            badge = Pair(
                if (overdue > 0) "${overdue}d overdue" else "Due ${formatDayMonth(str(f, "nextFollowUpAt"))}",
                urgency(-overdue).second,
            ),
            onClick = remember(f, onPolicy) { {
                str(f, "policyId")?.let(onPolicy)
            } },
        )
    }
}
