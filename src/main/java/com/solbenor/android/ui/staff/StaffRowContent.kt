/*
 * Renders one policy row from a JSON element, with every field read through str so that a null
 * result hides or blanks that part. The left column stretches to fill the width, and the right
 * column holds the optional status pill and expiry line.
 */
package com.solbenor.android.ui.staff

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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDayMonth
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/** Two-line row: policy number + customer/vehicle/insurer, status pill, expiry. */
@Composable
private fun StaffRowContent(policy: JsonElement) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives this column all the width the right column leaves, so long text
        // ellipsizes instead of squeezing the pill.
        Column(Modifier.weight(1f)) {
            // A null policy number still renders as an empty Text, so the detail line keeps its
            // position.
            Text(
                str(policy, "policyNumber") ?: "",
                color = StaffColors.ink,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Nulls and blank values are both dropped before joining, so separators never double
            // up; for example, name "A", vehicle null and insurer "  " yield just "A".
            val detail = listOfNotNull(
                str(policy, "customerName"),
                str(policy, "vehicleNumber"),
                str(policy, "insurerName"),
            ).filter { it.isNotBlank() }.joinToString(" · ")
            Text(
                detail,
                modifier = Modifier.padding(top = 2.dp),
                color = StaffColors.muted,
                fontSize = 11.5.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Without a weight, this column takes only the width its contents need.
        Column(
            horizontalAlignment = Alignment.End,
        ) {
            // The pill and the expiry line each appear only when str returns a value, so this
            // column can end up empty.
            str(policy, "status")?.let {
                Pill(prettyLabel(it), StaffColors.gold)
            }
            str(policy, "policyExpiryDate")?.let {
                Text(
                    "Exp ${formatDayMonth(it)}",
                    modifier = Modifier.padding(top = 4.dp),
                    color = StaffColors.muted,
                    fontSize = 10.5.sp,
                )
            }
        }
    }
}
