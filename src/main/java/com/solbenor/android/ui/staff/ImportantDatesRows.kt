/*
 * Shows each "importantDates" entry as a customer row with a countdown badge and a button that
 * opens WhatsApp with a reminder that renewalMessage builds from the same entry; tapping the row
 * itself passes the customer id to onCustomer.
 */
package com.solbenor.android.ui.staff

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.solbenor.android.data.model.num
import com.solbenor.android.ui.customer.DATE_TYPE_LABEL
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

@Composable
fun ImportantDatesRows(taskData: JsonElement, onCustomer: (String) -> Unit) {
    val context = LocalContext.current
    jsonList(taskData, "importantDates").forEach { x ->
        val mobile = str(x, "customerMobile")?.replace(" ", "")
        val days = (num(x, "daysRemaining") ?: 0.0).toInt()
        val msg = renewalMessage(
            str(x, "customerName"), str(x, "dateType").orEmpty(),
            str(x, "dateValue"), days,
            str(x, "vehicleReg"), str(x, "vehicleMakeModel"),
        )
        TaskRow(
            title = (str(x, "customerName").orEmpty() +
                (str(x, "vehicleReg")?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")),
            subtitle = DATE_TYPE_LABEL[str(x, "dateType")] ?: str(x, "dateType").orEmpty(),
            badge = Pair(
                if (days < 0) "${-days}d overdue" else if (days == 0) "Due today" else "${days}d left",
                urgency(days).second,
            ),
            action = {
                Button(enabled = !mobile.isNullOrBlank(), onClick = {
                    launchWhatsApp(context, mobile.orEmpty(), msg)
                }) { Text("Remind on WhatsApp") }
            },
            onClick = remember(x, onCustomer) { {
                str(x, "customerId")?.let(onCustomer)
            } },
        )
    }
}
