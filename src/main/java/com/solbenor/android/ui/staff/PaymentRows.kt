/*
 * Renders one row per "payments" entry, with the policy number, payment status and amount in the
 * subtitle and an overdue or due-date badge; tapping opens the policy through onPolicy.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solbenor.android.data.model.formatDayMonth
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

@Composable
fun PaymentRows(taskData: JsonElement, onPolicy: (String) -> Unit) {
    jsonList(taskData, "payments").forEach { p ->
        val overdue = (num(p, "daysOverdue") ?: 0.0).toInt()
        // Only the exact status "PARTIAL" reads "Partially paid"; every other value, including a
        // missing one, reads "Pending".
        val partial = str(p, "status") == "PARTIAL"
        TaskRow(
            title = str(p, "customerName").orEmpty(),
            subtitle = (str(p, "policyNumber").orEmpty() +
                " · ${if (partial) "Partially paid" else "Pending"} · ₹" +
                groupIndian(num(p, "amount") ?: 0.0)),
            badge = Pair(
                if (overdue > 0) "${overdue}d overdue" else "Due ${formatDayMonth(str(p, "paymentDate"))}",
                urgency(-overdue).second,
            ),
            onClick = remember(p, onPolicy) { {
                str(p, "policyId")?.let(onPolicy)
            } },
        )
    }
}
