/*
 * Renders four stacked text lines from a lead JSON object: customer name, mobile number, vehicle
 * and lead code with city. Absent fields fall back to empty text or placeholders. Only the mobile
 * line reacts to taps, opening the dialer through the passed Context. As a ColumnScope extension
 * it must be called inside a Column.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

/**
 * Header block of the lead detail: customer name, tappable mobile number, vehicle and lead code / city.
 */
@Composable
fun ColumnScope.StaffLeadDetailHeaderContent(lead: JsonElement, context: Context) {
    // When str returns null, the name shows as empty text.
    Text(
        lead.obj("customer").str("name") ?: "",
        color = StaffColors.Ink,
        fontSize = 18.sp,
        fontWeight = FontWeight.ExtraBold
    )
    // Read once and reused for the label, the click switch and the tel: URI.
    val mobile = lead.obj("customer").str("mobile")
    // Taps are disabled when there is no number, so the placeholder can never dial "tel:null".
    Text(
        if (mobile != null) "\ud83d\udcde $mobile" else "No mobile number on file",
        modifier = Modifier
            .padding(top = 4.dp)
            .clickable(enabled = mobile != null) {
                // Opens the dialer; failures (e.g. no dialer app) are ignored
                runCatching {
                    // ACTION_DIAL only pre-fills the dialer and needs no call permission;
                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
                    context.startActivity(
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            },
        color = StaffColors.Gold,
        fontSize = 13.5.sp,
        fontWeight = FontWeight.Bold
    )
    val brand = lead.obj("brand").str("name") ?: ""
    val model = lead.obj("model").str("name") ?: ""
    // The dash separator is added only when a variant exists, e.g. "A", "B", "C" gives "A B — C",
    // and without a variant it gives "A B".
    val variant = lead.obj("variant").str("name")?.let { " \u2014 $it" } ?: ""
    Text(
        "$brand $model$variant",
        modifier = Modifier.padding(top = 8.dp),
        color = StaffColors.Ink,
        fontSize = 13.5.sp,
        fontWeight = FontWeight.SemiBold
    )
    val leadCode = lead.str("leadCode") ?: ""
    // The lead's own city wins, then the customer's city, then a dash.
    val city = lead.str("city") ?: lead.obj("customer").str("city") ?: "\u2014"
    Text(
        "$leadCode \u00b7 $city",
        modifier = Modifier.padding(top = 3.dp),
        color = Color(0xFF98A2B3),
        fontSize = 11.sp
    )
}
