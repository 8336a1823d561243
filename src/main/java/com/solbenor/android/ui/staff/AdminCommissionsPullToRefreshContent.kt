/*
 * Builds the body of the staff commissions screen, stacked top to bottom: a row of three total
 * tiles, a status filter chip row, an optional error message and a scrolling list of payout rows.
 * The caller owns all state. The chips write the chosen status into filter, and every row receives
 * the same editing and form-field states.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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

import com.solbenor.android.data.model.num
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import java.util.Locale

/**
 * Works only inside a Box, being a BoxScope extension; it reads totals and rows as given and only
 * renders them.
 */
@Composable
internal fun BoxScope.PullToRefreshContent(
    filter: MutableState<String>,
    rows: JsonArray,
    totals: JsonObject,
    state: State<StaffData>,
    editing: MutableState<JsonElement?>,
    status: MutableState<String>,
    amount: MutableState<String>,
    date: MutableState<String>,
    remarks: MutableState<String>,
    formError: MutableState<String?>,
) {
    // Each total is divided by 1000 and printed with one decimal, so 12345 shows as "₹12.3k"; a
    // missing total counts as 0. Locale.US keeps the decimal point a dot whatever the device
    // locale.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth().padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Totals are shown in thousands of rupees
            listOf(Triple("Expected", num(totals, "expected"), StaffColors.gold), Triple("Received", num(totals, "received"), TEAL), Triple("Pending", num(totals, "pending"), AMBER)).forEach { (label, value, color) ->
                StatTile("\u20b9${String.format(Locale.US, "%.1f", (value ?: 0.0) / 1000)}k", label, color, Modifier.weight(1f))
            }
        }
        // Each status is paired with itself, and "All" is the extra chip label.
        ChipRow(PAYOUT_STATUSES.map { it to it }, filter.value, { filter.value = it }, "All", Modifier.padding(top = 6.dp))
        // The error message shows only when the state holds a non-null error, above the list.
        state.value.error?.let { StaffMessage(it, true) }
        // The weight makes the list fill the height left below the tiles and chips, so only the
        // list scrolls.
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With no rows, the placeholder is the only item, since items(0) adds nothing.
            if (rows.isEmpty()) item { StaffEmpty("No commission payouts yet.") }
            items(rows.size) { index ->
                PayoutItemContent(rows, editing, status, amount, date, remarks, formError).invoke(this, index)
            }
        }
    }
}

/**
 * Colour of the Pending tile.
 */
private val AMBER = Color(0xFFB4872E)

internal val PAYOUT_STATUSES = listOf("EXPECTED", "PARTIAL", "RECEIVED")

/** Small figure tile: the value in [color] over a muted label. */
@Composable
fun StatTile(value: String, label: String, color: Color, modifier: Modifier = Modifier) {
    // The background and border share one rounded shape so the outline follows the corners; the
    // padding comes last, so it sits inside the border.
    Column(modifier.background(StaffColors.card, RoundedCornerShape(12.dp)).border(1.dp, StaffColors.line, RoundedCornerShape(12.dp)).padding(10.dp)) {
        Text(value, color = color, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
        Text(label, color = StaffColors.muted, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
