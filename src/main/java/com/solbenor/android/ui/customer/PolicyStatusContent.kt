/*
 * Renders one payment as a summary block built from a payment JSON element, an optional linked
 * policy object and a status string. The status picks both the pill label and its colour from the
 * PAY_STATUS and PAY_COLOR maps, and the payment mode is looked up in PAY_MODE. Content reads
 * every field through the str, num and formatDate helpers and runs each visible label through t.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class PolicyStatusContent(
    private val policy: JsonObject?,
    private val element: JsonElement,
    private val status: String,
) {
    @Composable
    fun Content() {
        // Amount and status pill, linked policy line, then payment date/mode/receipt meta
        Column {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // A missing amount, where num returns null, is shown as formatInr(0.0) rather than
                // hidden.
                Text(
                    formatInr(element.num("amount") ?: 0.0),
                    color = CustomerColors.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold
                )
                // A status with no map entry falls back to the raw status text and the muted
                // colour.
                StatusPill(t(PAY_STATUS[status] ?: status), PAY_COLOR[status] ?: CustomerColors.muted)
            }
            // Only a null policy gives "Policy not linked". A policy missing both fields still
            // renders the bare " · " separator.
            val policyLine = policy?.let { "${it.str("insurerName") ?: ""} · ${it.str("policyNumber") ?: ""}" }
                ?: t("Policy not linked")
            Text(
                policyLine,
                color = CustomerColors.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 4.dp)
            )
            // listOfNotNull can drop only the receipt entry, when it is null or blank. The date
            // and mode entries always stay, so the mode is an empty string when paymentMode is
            // absent.
            MetaRow(
                listOfNotNull(
                    "${t("Date")}: ${formatDate(element.str("paymentDate"))}",
                    t(PAY_MODE[element.str("paymentMode")] ?: element.str("paymentMode") ?: ""),
                    element.str("receiptNumber")?.takeIf { it.isNotBlank() }?.let { "${t("Receipt")} #$it" }
                ),
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }

}
