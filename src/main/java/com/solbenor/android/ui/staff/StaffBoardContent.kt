/*
 * Draws a board of deals, held as JSON elements, under a strip with a same-day count and toggle.
 * The caller supplies the count, the deal list, the error state and the open callback; this class
 * only reads them, except for the toggle flag. Tapping the toggle flips that flag, which is shared
 * with the caller; nothing here filters the deals by it. Each status key in BOARD_COLUMNS takes
 * the matching deals from the list and shows them as cards. Tapping a card reads its id and passes
 * it to onOpen.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

// Content of the staff board's pull-to-refresh box: same-day toggle,
// error message and one column per sales status.
internal class StaffBoardContent(
    private val sameDayCount: Int,
    private val sameDayOnly: MutableState<Boolean>,
    private val staffState: State<StaffData>,
    private val visible: List<JsonElement>,
    private val onOpen: (String) -> Unit,
) {
    /**
     * As a member extension on BoxScope, this can only be called where both this instance and a
     * BoxScope receiver are in scope, for example inside a Box within with(content).
     */
    @Composable
    operator fun BoxScope.invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Same-day strip + toggle
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only a count of exactly 1 takes the singular, so 0 reads "0 same-day deals".
                val noun = if (sameDayCount == 1) "same-day deal" else "same-day deals"
                Text(
                    text = "$sameDayCount $noun in progress right now.",
                    modifier = Modifier.weight(1f),
                    color = StaffColors.muted,
                    fontSize = 12.sp,
                )
                // Reading sameDayOnly.value here makes the chip recompose on each toggle: it gets
                // a gold fill and border when on, and the card colour with a line border when off.
                Surface(
                    onClick = {
                        sameDayOnly.value = !sameDayOnly.value
                    },
                    shape = RoundedCornerShape(20.dp),
                    color = if (sameDayOnly.value) Color(0xFFB4872E) else StaffColors.card,
                    border = BorderStroke(
                        1.dp,
                        if (sameDayOnly.value) Color(0xFFB4872E) else StaffColors.line,
                    ),
                ) {
                    // The label switches to white when the flag is on, so it stays readable on the
                    // gold fill.
                    sameDayToggleContent(sameDayOnly)
                }
            }

            // The check and the display are separate reads of the state, so the second read needs
            // its own null fallback instead of a smart cast.
            if (staffState.value.error != null) {
                StaffMessage(text = staffState.value.error ?: "", isError = true)
            }

            // weight(1f) gives the board the height left after the strip and any error message.
            // Columns have a fixed width, so the row scrolls sideways: four columns would need
            // 4×210 + 3×10 + 28 = 898dp.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .horizontalScroll(rememberScrollState())
                    .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each column filters the whole visible list, so the work grows with columns times
                // deals. A deal whose salesStatus matches no key, or is missing, appears in no
                // column.
                BOARD_COLUMNS.forEach { (key, label) ->
                    val col = visible.filter { str(it, "salesStatus") == key }
                    Column(
                        modifier = Modifier.width(210.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 2.dp, vertical = 0.dp)
                                .padding(bottom = 8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(
                                text = label,
                                color = StaffColors.ink,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            // The count is the size of this column's filtered list, so the header
                            // counts add up to the visible size only when every deal's status has
                            // a column.
                            Text(
                                text = col.size.toString(),
                                color = StaffColors.muted,
                                fontSize = 11.sp,
                            )
                        }
                        // Each column has its own remembered scroll state, so columns scroll
                        // independently. The background is set before verticalScroll, so the
                        // tinted area stays still while cards move. The padding comes after it, so
                        // it scrolls with the content.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .background(
                                    StaffColors.muted.copy(alpha = 0.06f),
                                    RoundedCornerShape(14.dp),
                                )
                                .verticalScroll(rememberScrollState())
                                .padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // An empty column shows a centred dash instead of leaving its tinted
                            // area blank.
                            if (col.isEmpty()) {
                                Text(
                                    text = "—",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 16.dp),
                                    color = Color(0xFF98A2B3),
                                    fontSize = 11.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                            // The id is read when the card is tapped, not when it is drawn. A deal
                            // without an id returns from the click lambda, so the tap does
                            // nothing.
                            col.forEach { d ->
                                DealCard(
                                    d,
                                    onClick = {
                                        val id = str(d, "id") ?: return@DealCard
                                        onOpen(id)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Board columns in pipeline order: status key to label. */
private val BOARD_COLUMNS: List<Pair<String, String>> = SALES_STATUS_LABEL.toList()

@Composable
private fun sameDayToggleContent(sameDayOnly: MutableState<Boolean>) =
    Text("Same-day only", Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = if (sameDayOnly.value) Color.White else StaffColors.ink,
        fontSize = 11.5.sp, fontWeight = FontWeight.Bold)

/**
 * The bottom padding puts 8dp between the cards in a column.
 */
@Composable
private fun DealCard(deal: JsonElement, onClick: () -> Unit) = StaffCard(Modifier.padding(bottom = 8.dp), padding = 10, onClick = onClick) {
    // A missing customer name shows "Unknown", cut to a single line.
    Text(str(deal, "customerName") ?: "Unknown", color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    // A missing brand or model becomes empty, so a deal with neither shows only the joining space.
    Text("${str(deal, "brand").orEmpty()} ${str(deal, "model").orEmpty()}", color = StaffColors.muted, fontSize = 11.sp, maxLines = 1)
    // The lead code is drawn in a lighter grey and has no line limit.
    Text(str(deal, "leadCode").orEmpty(), color = Color(0xFF98A2B3), fontSize = 10.sp)
}
