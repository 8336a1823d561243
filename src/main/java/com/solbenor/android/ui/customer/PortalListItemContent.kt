/*
 * Renders list-card bodies from raw JSON elements without any typed model. PortalListItemContent
 * reads vehicle fields through the str/num/obj helpers and lays out three parts: a name line with
 * the registration beside it, a dot-joined detail line, and one row per renewal date, coloured by
 * urgency. PaymentItemContent pulls the status and linked policy out of its element and passes
 * them, with the element itself, to PolicyStatusContent inside a CardBox. Nothing is cached, so
 * every value is read again from the element each time invoke runs.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonElement

import kotlin.math.abs

/** The body of one vehicle card in the portal list. */
private class PortalListItemContent(private val element: JsonElement) {

    /**
     * As an operator, invoke lets a card be drawn by calling an instance directly, as in
     * PortalListItemContent(element)().
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Row 1 — make / model / variant on the left, registration on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Missing or blank parts are dropped, so there are no doubled spaces. For example,
                // make "Honda", no model and variant "VX" gives "Honda VX". If all three are
                // missing, the text is empty, because this line has no fallback.
                val name = listOf("make", "model", "variant")
                    .mapNotNull { str(element, it)?.takeIf { v -> v.isNotBlank() } }
                    .joinToString(" ")
                // weight(1f) gives the name whatever width the registration leaves, so a long name
                // is cut off with an ellipsis and does not push the registration off the card.
                Text(
                    name,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = CustomerColors.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // A missing registration shows as empty text, not as a placeholder.
                Text(
                    str(element, "registrationNumber") ?: "",
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = CustomerColors.blue,
                    letterSpacing = 0.3.sp,
                )
            }

            // Row 2 — colour · year · fuel, with a fallback text when all are missing.
            val meta = listOf(
                str(element, "colour"),
                num(element, "manufacturingYear")?.toLong()?.toString(),
                str(element, "fuelType"),
            ).filterNotNull().filter { it.isNotBlank() }.joinToString(" · ")
            // The year is read as a number and passed through toLong, so 2019.0 shows as "2019".
            // When colour, year and fuel are all missing or blank, the joined text is empty and
            // the translated fallback is shown instead.
            Text(
                meta.ifBlank { t("Details not available") },
                fontSize = 11.5.sp,
                color = CustomerColors.muted,
                modifier = Modifier.padding(top = 3.dp, bottom = 10.dp),
            )

            // Row 3 — compliance summary with coloured status dots.
            val summary = obj(element, "complianceSummary")
            // A null summary and an empty one are handled the same way: both show only this italic
            // note, with no divider and no date rows.
            if (summary == null || summary.isEmpty()) {
                Text(
                    t("No renewal dates on record for this vehicle yet."),
                    fontSize = 11.5.sp,
                    fontStyle = FontStyle.Italic,
                    color = FAINT,
                )
            } else {
                // A 1dp line separates the vehicle details from the renewal rows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(CustomerColors.line),
                )
                Column(
                    modifier = Modifier.padding(top = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each entry's key is a date type and its value is the entry object; rows
                    // follow the summary's own order. A missing daysRemaining falls back to 0.0,
                    // so that entry reads "0 days left" and gets the colour urgencyColor gives for
                    // zero.
                    summary.forEach { (dateType, v) ->
                        val days = num(v, "daysRemaining") ?: 0.0
                        val color = urgencyColor(days)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(7.dp)
                                    .clip(CircleShape)
                                    .background(color),
                            )
                            // Keys found in DATE_TYPE_LABEL show their label; any other key is
                            // shown as is. Either way the text is passed through t.
                            Text(
                                t(DATE_TYPE_LABEL[dateType] ?: dateType),
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold,
                                color = CustomerColors.ink,
                                modifier = Modifier.weight(1f),
                            )
                            Text(
                                formatDate(str(v, "dateValue")),
                                fontSize = 11.sp,
                                color = CustomerColors.muted,
                            )
                            // A negative count is shown as overdue, using its absolute value:
                            // -12.0 is formatted by groupIndian and reads "12 days overdue". Zero
                            // and positive counts use the "days left" wording.
                            Text(
                                if (days < 0) t("{n} days overdue", "n" to groupIndian(abs(days)))
                                else t("{n} days left", "n" to groupIndian(days)),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = color,
                                modifier = Modifier.padding(start = 8.dp),
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * This grey is used only for the note shown when a vehicle has no renewal dates.
 */
private val FAINT = Color(0xFF98A2B3)

/** Payment card: amount, status, linked policy and payment details. */
object PaymentItemContent {
    // A missing status becomes an empty string, while policy may be null and is passed on
    // unchanged.
    @Composable operator fun invoke(element: JsonElement) {
        val status = element.str("status") ?: ""
        val policy = element.obj("policy")
        CardBox {
            PolicyStatusContent(policy, element, status).Content()
        }
    }
}
