/*
 * Renders a case's streams as a vertical list of rows, each pairing a translated stream label with
 * a status, followed by a link that opens full details. The label comes from STREAM_LABEL and the
 * status from each stream's applicable flag and status object. Only the link reads the case-level
 * data object, passing its id to the callback.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

@Composable
internal fun StreamsContent(streams: JsonArray, data: JsonObject, onFullDetails: (String) -> Unit) {
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        streams.forEach { s ->
            val status = s.obj("status")
            // A stream not marked applicable shows its own notRequiredLabel, or "Not required" if
            // that label is missing. Otherwise it shows the status title, or "Not started" when
            // there is no status or title.
            val statusText = if (!s.bool("applicable")) s.str("notRequiredLabel") ?: t("Not required")
            else status?.str("title") ?: t("Not started")
            Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // A known code such as "FINANCE" becomes t("Finance"). An unmapped code is passed
                // to t as is, and a missing code becomes an empty string.
                Text(t(STREAM_LABEL[s.str("stream")] ?: s.str("stream") ?: ""), color = CustomerColors.muted, fontSize = 12.5.sp)
                Text(
                    statusText,
                    color = CustomerColors.ink,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 10.dp),
                    textAlign = TextAlign.End,
                )
            }
        }
        // Tapping the link does nothing when data has no string id.
        Text(
            t("Finance, insurance, booking and delivery details") + " \u2192",
            color = CustomerColors.blue,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp).clickable { data.str("id")?.let(onFullDetails) },
        )
    }
}

/**
 * Maps stream codes to English strings that are translated with t before display.
 */
internal val STREAM_LABEL = mapOf(
    "SALES" to "Sales", "FINANCE" to "Finance", "INSURANCE" to "Insurance", "BOOKING" to "Booking", "DELIVERY" to "Delivery",
)
