/*
 * Renders one collapsible quote card keyed by id. It has a header row that toggles the shared
 * expanded state, a count of insurer entries and, when open, one row per entry plus a form for a
 * new insurer quote. The form text lives in MutableStates owned by the caller, so it survives
 * recomposition. Submitting hands postQuoteItems to vm.act together with a block that clears those
 * states and reloads the quotes through loadQuotes. Because expanded holds a single id, opening
 * this card closes any other card that reads the same state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** Expandable card comparing the insurer quotes of one quote request, with a form to add another insurer. */
@Composable
internal fun QuotesTabInsurers(
    id: String,
    items: JsonArray,
    expanded: MutableState<String?>,
    q: JsonElement,
    busy: Boolean,
    setError: (String?) -> Unit,
    vm: StaffDataViewModel,
    scope: CoroutineScope,
    customerId: String,
    best: Double?,
    insurer: MutableState<String>,
    premium: MutableState<String>,
    idv: MutableState<String>,
    quotes: MutableState<List<JsonElement>>,
    loading: MutableState<Boolean>,
) {
    Column {
        Row(
            Modifier.fillMaxWidth().clickable { expanded.value = if (expanded.value == id) null else id },
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                "Quote \u00b7 ${str(q, "status") ?: ""}",
                color = StaffColors.Ink,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(if (expanded.value == id) "\u25b4" else "\u25be", color = StaffColors.Muted)
        }
        // Only a count of exactly one drops the plural. For example, 1 gives "1 insurer compared",
        // while 0 or 3 gives "0 insurers" or "3 insurers".
        Text(
            "${items.size} insurer${if (items.size == 1) "" else "s"} compared",
            Modifier.padding(top = 2.dp),
            color = StaffColors.Muted,
            fontSize = 12.sp,
        )
        if (expanded.value == id) {
            Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items.forEach { item ->
                    Column {
                        Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.Line))
                        Text(
                            (str(item, "insurerName") ?: "") + if (num(item, "premium") == best) " \u2605 Best" else "",
                            Modifier.padding(top = 6.dp),
                            color = StaffColors.Muted,
                            fontSize = 12.sp,
                        )
                        // The IDV suffix appears only for a positive value. A missing, zero or
                        // negative IDV yields an empty string, so an idv of 0.0 shows the premium
                        // alone.
                        val idvText = num(item, "idv")?.takeIf { it > 0.0 }?.let { " \u00b7 IDV \u20b9" + groupIndian(it) } ?: ""
                        Text(
                            "\u20b9" + groupIndian(num(item, "premium") ?: 0.0) + idvText,
                            Modifier.padding(top = 2.dp),
                            color = StaffColors.Muted,
                            fontSize = 11.sp,
                        )
                    }
                }

                FormField(null, insurer.value, { insurer.value = it }, Modifier, "Insurer name")
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FormField(null, premium.value, { premium.value = it }, Modifier.weight(1f), "Premium \u20b9", KeyboardType.Number)
                    FormField(null, idv.value, { idv.value = it }, Modifier.weight(1f), "IDV \u20b9 (optional)", KeyboardType.Number)
                }
                // The button label switches to "Adding…" while busy is true.
                SmallSave(if (busy) "Adding\u2026" else "Add Insurer Quote", busy) {
                    // Only the name and premium are checked, and only for blank text. IDV may stay
                    // empty, and the premium text is not checked to be numeric here.
                    if (insurer.value.isNotBlank() && premium.value.isNotBlank()) {
                        // Any earlier error is cleared before the request starts.
                        setError(null)
                        // The first block empties all three fields and then reloads the list. The
                        // trailing lambda posts the quote using the current field states.
                        vm.act(false, {
                            insurer.value = ""
                            premium.value = ""
                            idv.value = ""
                            loadQuotes(scope, vm, customerId, quotes, setError, loading)
                        }) { postQuoteItems(id, insurer, premium, idv) }
                    } else {
                        setError("Insurer name and premium are required.")
                    }
                }
            }
        }
    }
}
