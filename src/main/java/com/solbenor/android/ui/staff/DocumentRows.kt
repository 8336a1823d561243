/*
 * Renders one task row per entry of the "documents" list in the staff task data, with each field
 * read straight from the entry's JSON; tapping a row passes its customer id to onCustomer.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solbenor.android.data.model.formatDayMonth
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

@Composable
fun DocumentRows(taskData: JsonElement, onCustomer: (String) -> Unit) {
    jsonList(taskData, "documents").forEach { x ->
        val waiting = (num(x, "daysWaiting") ?: 0.0).toInt()
        TaskRow(
            title = str(x, "customerName").orEmpty(),
            subtitle = str(x, "documentTitle")?.takeIf { it.isNotBlank() }
                ?: prettyLabel(str(x, "documentType")),
            badge = null,
            right = if (waiting > 0) "${waiting}d waiting" else "Uploaded ${formatDayMonth(str(x, "uploadedAt"))}",
            onClick = remember(x, onCustomer) { {
                str(x, "customerId")?.let(onCustomer)
            } },
        )
    }
}
