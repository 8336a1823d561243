/*
 * Lists each "endorsements" entry as a row showing the customer, the policy number with a readable
 * endorsement type, and the creation date; tapping it passes the policy id to onPolicy.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solbenor.android.data.model.formatDayMonth
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

@Composable
fun EndorsementRows(taskData: JsonElement, onPolicy: (String) -> Unit) {
    jsonList(taskData, "endorsements").forEach { e ->
        TaskRow(
            title = str(e, "customerName").orEmpty(),
            subtitle = (str(e, "policyNumber").orEmpty() + " · " +
                prettyLabel(str(e, "endorsementType"))),
            badge = null,
            right = formatDayMonth(str(e, "createdAt")),
            onClick = remember(e, onPolicy) { {
                str(e, "policyId")?.let(onPolicy)
            } },
        )
    }
}
