package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.parseDateMillis
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import java.time.Instant
import java.time.ZoneId
import kotlinx.serialization.json.JsonElement

// State accessors used by the new customer form.
private fun readBusy(busy: State<Boolean>): Boolean = busy.value
internal fun writeName(nameDelegate: MutableState<String>, s: String) { nameDelegate.value = s }
internal fun readMobile(mobileDelegate: MutableState<String>): String = mobileDelegate.value
internal fun writeMobile(mobileDelegate: MutableState<String>, s: String) { mobileDelegate.value = s }
internal fun readWhatsapp(whatsappDelegate: MutableState<String>): String = whatsappDelegate.value
internal fun writeWhatsapp(whatsappDelegate: MutableState<String>, s: String) { whatsappDelegate.value = s }
internal fun readName(nameDelegate: MutableState<String>): String = nameDelegate.value
internal fun readCity(cityDelegate: MutableState<String>): String = cityDelegate.value
internal fun writeCity(cityDelegate: MutableState<String>, s: String) { cityDelegate.value = s }
internal fun readEmail(emailDelegate: MutableState<String>): String = emailDelegate.value
internal fun writeEmail(emailDelegate: MutableState<String>, s: String) { emailDelegate.value = s }

private fun readError(errorDelegate: MutableState<String>): String = errorDelegate.value

private fun writeError(errorDelegate: MutableState<String>, s: String) { errorDelegate.value = s }
// ── Form helpers ───────────────────────────

/** Labelled single-choice chip picker row. */
@Composable
internal fun PickerRow(
    label: String,
    options: List<String>,
    value: String,
    onChange: (String) -> Unit,
    first: Boolean = false,
) {
    // Every row except the first draws a one-pixel divider above itself, so stacked rows get
    // exactly one line between them.
    if (!first) Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp)) {
        Text(
            label,
            color = StaffColors.muted,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 4.dp),
        )
        // The chips scroll sideways instead of wrapping, so a long option list keeps the row one
        // chip high.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            options.forEach { o ->
                val active = o == value
                Surface( // selected chip is filled gold, others transparent with a line border
                    onClick = { onChange(o) },
                    shape = RoundedCornerShape(20.dp),
                    color = if (active) StaffColors.gold else Color.Transparent,
                    border = BorderStroke(1.dp, if (active) StaffColors.gold else StaffColors.line),
                ) {
                    Text(
                        prettyLabel(o),
                        color = StaffColors.ink,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    )
                }
            }
        }
    }
}

/**
 * Policy year range as "start-end", taken from the policy start and expiry dates
 * in the system time zone. Without a start date the year before the expiry year is used.
 */
private fun policyYear(p: JsonElement): String {
    // The year comes from the device's system time zone, so a date stored near midnight at New
    // Year can land in a different year on devices in different zones.
    val endYear = parseDateMillis(str(p, "policyExpiryDate"))
        ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).year }
        ?: 0
    // With no start date, the start year is the year before the expiry year, so an expiry in 2025
    // alone gives "2024-2025".
    val startYear = parseDateMillis(str(p, "policyStartDate"))
        ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).year }
        ?: (endYear - 1)
    return "$startYear-$endYear"
}
