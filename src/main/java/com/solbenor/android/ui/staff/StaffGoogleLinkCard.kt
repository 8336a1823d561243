/*
 * Renders one Google-link request card: the customer's name, email and claimed mobile, then a line
 * saying whether a matching customer already holds that number, and Approve and Reject buttons.
 * Both buttons post to google-link/decide with the given number as requestId, differing only in
 * the approve flag and toast, and ask the model to refresh afterwards.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** One Google-link request, with a note on which customer (if any) already has the given mobile. */
@Composable
internal fun StaffGoogleLinkCard(customer: JsonElement, match: JsonObject, model: StaffDataViewModel, number: String, busy: State<Boolean>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(customer.str("name") ?: "Customer", color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        Text(customer.str("email") ?: "", color = StaffColors.muted, fontSize = 12.sp)
        Text("Says their mobile is ${customer.str("mobile") ?: ""}", color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        // A non-null match id picks the first branch. For example, a match with an email and a
        // policies value of 2.0 reads "…already has Gmail <email> · 2 policies". A missing
        // policies value counts as 0.
        val line = if (match.str("id") != null)
            "That number belongs to customer “${match.str("name") ?: ""}”${match.str("email")?.let { " — already has Gmail $it" } ?: ""} · " +
                "${(customer.num("policies") ?: 0.0).toInt()} policies"
        else "No customer has that number yet · ${(customer.num("policies") ?: 0.0).toInt()} policies entered for it"
        Text(line, color = StaffColors.muted, fontSize = 11.5.sp)
        Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Reading busy.value here makes this row recompose whenever the busy state changes.
            // Only the Approve button receives it.
            val b = busy.value
            // Keying remember on model and number keeps the same click lambda across
            // recompositions. It is rebuilt only when either of them changes.
            val approve = remember(model, number) { approveLink(model, number) }
            GoldButton("Approve", b, Modifier.weight(1f), onClick = approve)
            val reject = remember(model, number) { rejectLink(model, number) }
            GhostButton("Reject", Modifier.weight(1f), onClick = reject)
        }
    }
}

// Decide the link request [id] through google-link/decide, as the Gmail-links screen does.
private fun approveLink(model: StaffDataViewModel, id: String): () -> Unit =
    { model.mutate("google-link/decide", mapOf("requestId" to id, "approve" to true), toast = "Approved", refresh = true) }

/**
 * Same call as approveLink but with approve set to false, so the request is declined and the
 * "Rejected" toast is shown.
 */
private fun rejectLink(model: StaffDataViewModel, id: String): () -> Unit =
    { model.mutate("google-link/decide", mapOf("requestId" to id, "approve" to false), toast = "Rejected", refresh = true) }
