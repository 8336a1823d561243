/*
 * Renders lead cards for a staff list from raw JSON lead objects. LeadItem picks one lead by
 * index, derives its sales status and pill colour, and wraps LeadRowContent in a StaffCard whose
 * tap reports the lead's "id" through onOpen. LeadRowContent lays out an initials avatar, the text
 * lines and a status pill, plus an optional Delete link that writes into the caller-owned deleteId
 * state. Status labels come from the keys of SALES_STATUS_COLOR.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/**
 * Pure layout: the caller decides the pill colour and whether deletion is offered.
 */
@Composable
private fun LeadRowContent(
    element: JsonElement,
    status: String,
    pillColor: Color,
    canDelete: Boolean,
    deleteId: MutableState<String?>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(StaffColors.bg),
            contentAlignment = Alignment.Center,
        ) {
            Text(initials(element.obj("customer").str("name")), fontSize = 11.sp, fontWeight = FontWeight.Bold, color = StaffColors.muted)
        }
        Column(Modifier.weight(1f)) {
            Text(
                element.obj("customer").str("name") ?: "",
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                color = StaffColors.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Missing parts become empty around the separator, so leadCode "L12" with no mobile
            // shows "L12 · ".
            Text(
                (element.str("leadCode") ?: "") + " · " + (element.obj("customer").str("mobile") ?: ""),
                fontSize = 11.sp,
                color = StaffColors.muted,
                modifier = Modifier.padding(top = 1.dp),
                maxLines = 1,
            )
            // Only the brand decides this line: a model without a brand still shows "—", and a
            // brand without a model leaves a trailing space.
            Text(
                if (element.obj("brand").str("name") != null) "${element.obj("brand").str("name")} ${element.obj("model").str("name") ?: ""}" else "—",
                fontSize = 11.sp,
                color = StaffColors.muted,
                modifier = Modifier.padding(top = 1.dp),
                maxLines = 1,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
            // A status with no label, including "", is shown as the raw string.
            Pill(SALES_STATUS_LABEL[status] ?: status, pillColor)
            if (canDelete) {
                // Tapping only records this lead's "id" in deleteId; whoever holds that state
                // performs the deletion. A lead without "id" sets it to null.
                Text(
                    "Delete",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = StaffColors.red,
                    modifier = Modifier.clickable { deleteId.value = element.str("id") },
                )
            }
        }
    }
}

/**
 * Built once from the colour map's keys, so every coloured status also has a label.
 */
val SALES_STATUS_LABEL: Map<String, String> = SALES_STATUS_COLOR.keys.associateWith { prettyLabel(it) }

/** Up to two initials of a name, "?" when blank. */
fun initials(name: String?): String =
    name.orEmpty().split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }.ifEmpty { "?" }

/** One lead card of the list; a tap opens the lead. */
@Composable
fun LeadItem(list: List<JsonElement>, onOpen: (String) -> Unit, canDelete: Boolean, deleteId: MutableState<String?>, idx: Int) {
    // idx must lie within list, or list[idx] throws.
    val l = list[idx]
    // A missing salesStatus becomes "", which has no colour entry and falls back to
    // StaffColors.muted.
    val status = l.str("salesStatus").orEmpty()
    // A lead without "id" ignores taps rather than calling onOpen.
    StaffCard(onClick = { l.str("id")?.let(onOpen) }) { LeadRowContent(l, status, SALES_STATUS_COLOR[status] ?: StaffColors.muted, canDelete, deleteId) }
}

/**
 * Empty-state card with wider padding of 28.
 */
@Composable
fun LeadsEmptyItem() = StaffCard(padding = 28) { StaffEmpty("No leads yet.") }
