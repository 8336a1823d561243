/*
 * Renders follow-up leads for staff as a scrolling column. The column starts with an open-lead
 * count and any current error, then has one section per entry in sections. Each section shows a
 * header with an accent bar, its title and its row count, then either its empty text or one
 * clickable card per lead. The leads array only feeds the headline count; the rows drawn come from
 * the sections. A card's pill colour and label come from TEMP, and a tap passes the lead's id to
 * onOpen.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

// Pull-to-refresh content of the follow-ups screen: one titled section per entry, each listing its leads.
@Composable
internal fun BoxScope.StaffFollowUpsContent(
    leads: JsonArray,
    sections: List<Pair<Triple<String, Color, List<JsonElement>>, String>>,
    state: State<StaffData>,
    onOpen: (String) -> Unit,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
    ) {
        // The wording follows the exact count, so 1 gives "1 open lead" while 0 or 3 give "leads".
        Text("${leads.size} open lead${if (leads.size == 1) "" else "s"} needing attention.", color = StaffColors.muted, fontSize = 12.5.sp, modifier = Modifier.padding(bottom = 4.dp))
        // Reads the state on each recomposition, so the error shows or hides as StaffData changes.
        state.value.error?.let { StaffMessage(it, true) }
        // Each entry pairs a (title, accent, rows) triple with the text shown when its rows are
        // empty.
        for ((sec, emptyText) in sections) {
            val (title, accent, rows) = sec
            Row(Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.width(3.dp).height(16.dp).background(accent))
                    Text(title, color = accent, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(start = 10.dp))
                }
                // The count is rows.size, so an empty section shows 0 beside its empty text.
                Text("${rows.size}", color = StaffColors.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 4.dp))
            }
            if (rows.isEmpty()) Text(emptyText, color = Color(0xFF98A2B3), fontSize = 12.5.sp, modifier = Modifier.padding(10.dp))
            for (l in rows) {
                // An unrecognised temperature such as "LUKEWARM" falls back to the WARM colour and
                // label, and getValue succeeds because WARM is a key of TEMP.
                val (tc, tl) = TEMP[l.str("temperature")] ?: TEMP.getValue("WARM")
                Box(Modifier.padding(bottom = 8.dp)) {
                    // A lead without an id still renders, but tapping it calls nothing.
                    StaffCard(onClick = { l.str("id")?.let(onOpen) }) { StaffLeadCardContent(l, tl, tc, title) }
                }
            }
        }
    }
}

/** Lead temperature → pill colour and label. */
private val TEMP: Map<String, Pair<Color, String>> = mapOf(
    "HOT" to (Color(0xFFEF3030) to "Hot"), "WARM" to (Color(0xFFB4872E) to "Warm"), "COLD" to (Color(0xFF0369A1) to "Cold"),
)
