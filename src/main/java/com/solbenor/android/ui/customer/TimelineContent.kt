/*
 * Renders a customer-facing activity timeline from a JSON array of entries, reading each field
 * through the str and bool helpers. An empty array shows one placeholder line instead of the list.
 * Otherwise each entry becomes a row with a dot coloured by its state, beside a column of title, a
 * meta line and the optional expected date, description and next-step texts, with blank fields
 * left out.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonArray

/** The activity timeline: newest first. */
@Composable
internal fun TimelineContent(timeline: JsonArray) {
    if (timeline.isEmpty()) {
        Text(
            t("Updates will appear here as your case moves forward."),
            color = CustomerColors.muted,
            fontSize = 12.5.sp,
        )
        // Returning early keeps the Column from being emitted, so the placeholder is the only
        // content.
        return
    }
    Column {
        // reversed() draws the last array element at the top and otherwise keeps the array's
        // order.
        for (m in timeline.reversed()) {
            // A missing state becomes "", which matches no DOT_COLOR key and no meta branch, so
            // the entry gets the blue dot and no status word.
            val state = m.str("state").orEmpty()
            Row(
                Modifier.padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The 5.dp top offset moves the dot down toward the first line of the title text.
                Box(
                    Modifier
                        .padding(top = 5.dp)
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(DOT_COLOR[state] ?: CustomerColors.blue),
                )
                // weight(1f) gives the text column the row width left after the dot and spacing,
                // so long texts wrap beside the dot.
                Column(Modifier.weight(1f)) {
                    // Title "Refund" with subject "Card" reads "Refund — Card"; a blank or missing
                    // subject adds nothing.
                    Text(
                        (m.str("title").orEmpty()) +
                            (m.str("subject")?.takeIf { it.isNotBlank() }?.let { " — $it" } ?: ""),
                        color = CustomerColors.ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // A stream with no STREAM_LABEL entry falls back to the raw stream string
                    // before translation.
                    val streamLabel = t(STREAM_LABEL[m.str("stream")] ?: m.str("stream").orEmpty())
                    // Parts are joined with " · ". For example, a COMPLETED optional entry
                    // labelled "Billing" gives "Billing · Completed ✓ · Optional step · " plus the
                    // formatted date.
                    val meta = buildString {
                        append(streamLabel)
                        when (state) {
                            "IN_PROGRESS" -> append(" · ").append(t("In Progress"))
                            "COMPLETED" -> append(" · ").append(t("Completed")).append(" ✓")
                        }
                        if (m.bool("optional")) append(" · " + t("Optional step"))
                        // The date part is always appended; formatDate gets true as its second
                        // argument only when datePrecision is exactly "DERIVED".
                        append(" · " + formatDate(m.str("occurredAt"), m.str("datePrecision") == "DERIVED"))
                    }
                    Text(meta, color = CustomerColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))

                    // Expected date, shown only when present.
                    m.str("expectedDate")?.takeIf { it.isNotBlank() }?.let { d ->
                        Text(
                            t("Date") + ": " + formatDate(d),
                            color = CustomerColors.blue,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 3.dp),
                        )
                    }
                    // The description and the muted italic next step appear only when non-blank.
                    m.str("description")?.takeIf { it.isNotBlank() }?.let { desc ->
                        Text(desc, color = CustomerColors.ink, fontSize = 12.5.sp,
                            modifier = Modifier.padding(top = 3.dp))
                    }
                    m.str("nextStep")?.takeIf { it.isNotBlank() }?.let { next ->
                        Text(next, color = CustomerColors.muted, fontSize = 12.sp,
                            fontStyle = FontStyle.Italic, modifier = Modifier.padding(top = 3.dp))
                    }
                }
            }
        }
    }
}

/** Dot colour per timeline state; other states are blue. */
private val DOT_COLOR = mapOf("COMPLETED" to TEAL, "IN_PROGRESS" to CustomerColors.blue)
