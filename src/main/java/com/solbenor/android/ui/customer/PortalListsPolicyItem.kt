/*
 * Renders one insurance policy from a raw JSON record as a card. The card shows the insurer with
 * an active or expired pill, the vehicle, the registration and policy numbers, and a row of dates
 * with an optional IDV. Below that comes either a share button or a notice that no copy exists.
 * Each field is read by key through str or num, so a missing key falls back to an empty or
 * placeholder text instead of failing. The caller decides whether the policy is expired and owns
 * shareError, which receives whatever shareDataUri returns after a tap.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import kotlinx.serialization.json.JsonElement

@Composable
internal fun PolicyCard(
    element: JsonElement,
    context: Context,
    expired: Boolean,
    shareError: MutableState<String?>
) {
    Column {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the insurer name the width left over, so the pill stays at the
            // right edge. A missing insurerName shows as empty text.
            Text(
                str(element, "insurerName").orEmpty(),
                Modifier.weight(1f),
                color = CustomerColors.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // The label and the colour both follow expired, so the two cannot disagree.
            StatusPill(if (expired) t("Expired") else t("Active"), if (expired) CustomerColors.red else TEAL)
        }
        // Null parts are dropped and blank ones filtered out. For example, make "Honda", model ""
        // and version null give "Honda". If every part is null or blank, the joined string is
        // empty and the localized fallback is shown.
        val vehicle = listOfNotNull(str(element, "vehicleMake"), str(element, "vehicleModel"), str(element, "vehicleVersion"))
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { t("Vehicle details not available") }
        Text(vehicle, Modifier.padding(top = 6.dp), color = CustomerColors.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // A missing vehicleNumber shows a placeholder, while a missing policyNumber leaves nothing
        // after the word Policy.
        Text(
            "${str(element, "vehicleNumber") ?: t("Reg. no. \u2014")} \u00b7 ${t("Policy")} ${str(element, "policyNumber") ?: ""}",
            Modifier.padding(top = 2.dp, bottom = 10.dp),
            color = CustomerColors.muted,
            fontSize = 11.5.sp
        )
        // Start and expiry entries are always present. The IDV entry appears only when sumInsured
        // exists and is above zero, so a value of 0 yields just two entries.
        MetaRow(
            listOfNotNull(
                "${t("Start")}: ${formatDate(str(element, "policyStartDate"))}",
                "${t("Expiry")}: ${formatDate(str(element, "policyExpiryDate"))}",
                num(element, "sumInsured")?.takeIf { it > 0 }?.let { "${t("IDV")}: ${formatInr(it)}" }
            ),
            Modifier.padding(bottom = 12.dp)
        )
        val copyUrl = str(element, "policyCopyUrl")
        // A null or blank URL shows the notice, and no share action is offered.
        if (copyUrl.isNullOrBlank()) {
            Text(
                t("Policy copy not uploaded yet \u2014 contact us if you need it."),
                color = Color(0xFF98A2B3),
                fontSize = 11.5.sp,
                fontStyle = FontStyle.Italic
            )
        } else {
            // Keyed on context, copyUrl and element, the lambda is reused across recompositions
            // until one of these changes. The share call falls back to "policy" when the record
            // has no policy number.
            val shareUrl = remember(context, copyUrl, element) {
                {
                    // Each tap overwrites the previous shareError value with the latest result.
                    shareError.value = shareDataUri(
                        context,
                        copyUrl,
                        str(element, "policyNumber") ?: "policy"
                    )
                }
            }
            Surface(
                onClick = shareUrl,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = CustomerColors.blue
            ) {
                Row(
                    Modifier.padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Icon(Icons.Rounded.Share, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Text(
                        t("Share Policy Copy"),
                        Modifier.padding(start = 8.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
