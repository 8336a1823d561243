/*
 * Renders one staff lead row from a JSON lead record. The left side shows the customer name beside
 * a pill, with a summary line of code, brand, model and mobile under it. The right side shows the
 * sales status and, in some cases, the formatted next follow-up time. StaffLeadCardContent builds
 * a FollowUpLeadContent and calls it at once, so the layout is emitted straight into the caller's
 * composition. Absent string fields render as empty text.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDue
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/**
 * Holds the row's inputs and implements the composable function type, so an instance can be
 * invoked like a composable lambda.
 */
private class FollowUpLeadContent(
    private val element: JsonElement,
    private val pillText: String,
    private val pillColor: Color,
    private val title: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The weight gives this column whatever width remains after the status column is
                // measured, so long text here shrinks instead of pushing the right column out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Weighted inside the inner row, so the name truncates with an ellipsis
                        // while the pill keeps its natural width.
                        Text(
                            str(element, "customerName").orEmpty(),
                            modifier = Modifier.weight(1f),
                            color = StaffColors.Ink,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Pill(pillText, pillColor)
                    }
                    // Absent fields leave their separators in place, e.g. no brand or model gives
                    // "code ·   · mobile"; with one line and no overflow set, extra text is
                    // clipped.
                    Text(
                        "${str(element, "leadCode").orEmpty()} · ${str(element, "brand").orEmpty()} ${str(element, "model").orEmpty()} · ${str(element, "customerMobile").orEmpty()}",
                        modifier = Modifier.padding(top = 2.dp),
                        color = StaffColors.Muted,
                        fontSize = 11.5.sp,
                        maxLines = 1,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(str(element, "salesStatus").orEmpty(), color = Color(0xFF98A2B3), fontSize = 10.5.sp)
                    // Exact string match on the caller's section title; any other title, including
                    // a differently cased one, still shows the date.
                    if (title != "No Follow-up Scheduled") {
                        // A missing nextFollowUpAt skips the date text entirely rather than
                        // showing an empty line.
                        str(element, "nextFollowUpAt")?.let {
                            Text(
                                it.formatDue(),
                                modifier = Modifier.padding(top = 2.dp),
                                color = StaffColors.Ink,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
    }
}

@Composable
internal fun StaffLeadCardContent(element: JsonElement, pillText: String, pillColor: Color, title: String) = FollowUpLeadContent(element, pillText, pillColor, title)()
