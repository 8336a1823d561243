/*
 * Renders one claim card from raw JSON. The header holds the claim type and a status pill,
 * followed by a vehicle line, a metadata row and, when expanded, a dated timeline of status
 * changes. Claim and event codes are mapped through CLAIM_TYPE or CLAIM_STATUS and then passed to
 * t, falling back to the raw code when no mapping exists. The expanded flag belongs to the caller:
 * this composable only reads it, so toggling must happen elsewhere.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

// Content of a claim card; the status timeline is shown only while expanded.
@Composable
internal fun ClaimRow(
    vehicle: JsonObject?,
    claim: JsonElement,
    events: JsonArray,
    status: String,
    statusColor: Color,
    expandedState: MutableState<Boolean>,
) {
    // The delegated read subscribes this composable to expandedState, so a change made by the
    // caller recomposes the card.
    val expanded by expandedState
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Label fallback runs mapped label, then raw code, then empty string, so an unmapped
            // code "X" is shown as t("X") and a missing claimType as t("").
            val ct = str(claim, "claimType")
            Text(
                t(CLAIM_TYPE[ct] ?: ct ?: ""),
                color = CustomerColors.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The status is non-null here, so only the mapping can fall back, to the raw status
            // code.
            StatusPill(t(CLAIM_STATUS[status] ?: status), statusColor)
        }
        // A missing registration still leaves the separator, so a vehicle with only make "A"
        // renders " · A"; a null vehicle shows a translated placeholder instead.
        val vline = if (vehicle != null) {
            (str(vehicle, "registrationNumber") ?: "") +
                " · " + listOfNotNull(str(vehicle, "make"), str(vehicle, "model")).joinToString(" ")
        } else {
            t("Vehicle not linked")
        }
        Text(
            vline,
            color = CustomerColors.ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The incident entry is always present, even when the date is missing, while the claim
        // number is dropped when absent or blank and each amount when null or not above zero.
        MetaRow(
            listOfNotNull(
                "${t("Incident")}: ${formatDate(str(claim, "incidentDate"))}",
                str(claim, "claimNumber")?.takeIf { it.isNotBlank() }?.let { "${t("Claim")} #$it" },
                num(claim, "claimAmount")?.takeIf { it > 0 }?.let { "${t("Claimed")}: ${formatInr(it)}" },
                num(claim, "approvedAmount")?.takeIf { it > 0 }?.let { "${t("Approved")}: ${formatInr(it)}" },
            ),
            modifier = Modifier.padding(top = 8.dp),
        )
        // The divider and timeline need both the expanded flag and at least one event, so an
        // expanded card with an empty array shows only the hint.
        if (expanded && events.isNotEmpty()) {
            Box(
                Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(CustomerColors.line),
            )
            Column(
                modifier = Modifier.padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Events are drawn in array order; nothing here sorts them by date.
                for (ev in events) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Box(
                            Modifier
                                .padding(top = 4.dp)
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(CustomerColors.blue),
                        )
                        // The weight lets the text column take the width left after the dot, so
                        // long notes wrap instead of overflowing.
                        Column(Modifier.weight(1f)) {
                            // A missing toStatus becomes an empty string and goes through the same
                            // lookup and translation as the header status.
                            val to = str(ev, "toStatus") ?: ""
                            Text(
                                t(CLAIM_STATUS[to] ?: to),
                                color = CustomerColors.ink,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(
                                formatDate(str(ev, "createdAt")),
                                color = CustomerColors.muted,
                                fontSize = 10.5.sp,
                            )
                            // Notes render only when present and non-blank, so most events show
                            // just status and date.
                            str(ev, "notes")?.takeIf { it.isNotBlank() }?.let { note ->
                                Text(
                                    note,
                                    color = CustomerColors.muted,
                                    fontSize = 11.sp,
                                    fontStyle = FontStyle.Italic,
                                    modifier = Modifier.padding(top = 3.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The hint wording follows the same expanded flag that gates the timeline.
        Text(
            if (expanded) t("Tap to collapse") else t("Tap to see status timeline"),
            color = CustomerColors.blue,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}
