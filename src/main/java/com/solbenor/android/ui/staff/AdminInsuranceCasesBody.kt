/*
 * Renders the admin list of insurance cases from raw JSON rows: a stage chip row, an optional
 * error message, then one card per case showing customer, vehicle, insurer, premium, expiry and
 * executive. The body never filters or loads rows itself; it only reads `rows` and `state`.
 * Tapping a card copies that case's fields into the editing state holders that the caller owns.
 * Stage pills are coloured through `CASE_COLOR`, keyed by the raw stage code.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.ui.theme.StaffColors
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.num

// Pull-to-refresh content of the admin insurance cases screen: stage filter, error and the case list.
internal class AdminInsuranceCasesBody(
    private val filter: MutableState<String>,
    private val rows: List<JsonElement>,
    private val state: State<StaffData>,
    private val editing: MutableState<JsonElement?>,
    private val stage: MutableState<String>,
    private val assigned: MutableState<String>,
    private val insurer: MutableState<String>,
    private val policyNo: MutableState<String>,
    private val premium: MutableState<String>,
    private val expiry: MutableState<String>,
) {
    /**
     * As an `operator fun invoke`, an instance can be called like a composable, e.g.
     * `AdminInsuranceCasesBody(...)()`.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each chip pairs the stage key with a readable label, e.g. "IN_PROGRESS" to "IN
            // PROGRESS". Selecting a chip stores the key, not the label, in `filter`.
            ChipRow(
                CASE_STAGES.map { (it to it.replace('_', ' ')) }, filter.value,
                { filter.value = it }, "All", Modifier.padding(top = 10.dp),
            )
            val cerr = state.value.error
            // The error is shown above the list, and the list is still drawn beneath it.
            if (cerr != null) StaffMessage(cerr, true)
            // `weight(1f)` makes the list take the height left under the chips and error. The
            // extra 40dp at the bottom keeps the last card clear of the screen edge.
            LazyColumn(
                Modifier.weight(1f), contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 40.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With no rows, the placeholder is the only item, because `items(0)` adds nothing.
                if (rows.isEmpty()) item { StaffEmpty("No policy cases") }
                items(rows.size) { i ->
                    val c = rows[i]
                    val lead = obj(c, "lead")
                    // A missing stage becomes "", which later shows as "-" on the pill and as
                    // "PENDING" in the editor.
                    val st = str(c, "stage").orEmpty()
                    // The click fills every edit field from this case, so no values are left over
                    // from a previous card; missing fields become "". A whole premium drops its
                    // decimal: 12500.0 becomes "12500", while 12500.5 stays "12500.5".
                    StaffCard(onClick = {
                        editing.value = c
                        stage.value = st.ifEmpty { "PENDING" }
                        assigned.value = str(obj(lead, "insuranceExecutive"), "id").orEmpty()
                        insurer.value = str(c, "insurerName").orEmpty()
                        policyNo.value = str(c, "policyNumber").orEmpty()
                        premium.value = num(c, "premiumAmount")?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }.orEmpty()
                        expiry.value = isoToDisplay(str(c, "policyExpiryDate"))
                    }) {
                        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(str(lead, "customerName") ?: "-", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, modifier = Modifier.weight(1f))
                                // The pill looks up its colour by the raw stage code, so an
                                // unknown stage or "-" falls back to `StaffColors.ink`.
                                StatusPill(if (st.isEmpty()) "-" else st)
                            }
                            SmallDetail("Insurance", insuranceLabel(lead))
                            SmallDetail("Insurer", str(c, "insurerName") ?: "-")
                            SmallDetail("Type", str(c, "insuranceType") ?: "-")
                            SmallDetail("Premium", rupee(c, "premiumAmount"))
                            SmallDetail("Expiry", isoToDisplay(str(c, "policyExpiryDate")) ?: "-")
                            SmallDetail("Executive", agentName(obj(lead, "insuranceExecutive")) ?: "-")
                        }
                    }
                }
            }
        }
    }
}

/** Insurance-case stages, in pipeline order. */
internal val CASE_STAGES = listOf("PENDING", "IN_PROGRESS", "QUOTED", "ISSUED", "LOST")

/**
 * Keys must match the `CASE_STAGES` codes exactly, underscores included, or `StatusPill` gets no
 * colour.
 */
internal val CASE_COLOR: Map<String, Color> = mapOf("PENDING" to Color(0xFFB4872E), "IN_PROGRESS" to Color(0xFF0369A1),
    "QUOTED" to Color(0xFF7C3AED), "ISSUED" to TEAL, "LOST" to Color(0xFFEF3030))

/**
 * The default foreground is resolved from `text` before underscores are turned into spaces, so
 * callers pass the raw code.
 */
@Composable
fun StatusPill(text: String, background: Color = StaffColors.line, foreground: Color = CASE_COLOR[text] ?: StaffColors.ink) =
    Text(text.replace('_', ' '), color = foreground, fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1,
        modifier = Modifier.background(background, RoundedCornerShape(20.dp)).padding(horizontal = 8.dp, vertical = 3.dp))

/** The lead's vehicle as "Brand Model", or "-". */
private fun insuranceLabel(lead: JsonObject?): String =
    listOfNotNull(str(obj(lead, "brand"), "name"), str(obj(lead, "model"), "name")).joinToString(" ").ifBlank { "-" }

/**
 * Prefixes the rupee sign to the `groupIndian` form of the number, or gives "-" when the key has
 * no number.
 */
private fun rupee(e: JsonElement?, key: String): String = num(e, key)?.let { "₹" + groupIndian(it) } ?: "-"

private fun agentName(o: JsonObject?): String? = str(o, "name")
