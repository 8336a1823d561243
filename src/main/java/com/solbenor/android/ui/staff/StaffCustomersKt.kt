package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

// Loads a customer's quotes and lists them with a link to create a new one.
@Composable
private fun QuotesTab(
    customerId: String, vehicles: JsonArray?, vm: StaffDataViewModel, busy: Boolean,
    setError: (String?) -> Unit
) {
    val scope = rememberCoroutineScope()
    val quotes = remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val expanded = remember { mutableStateOf<String?>(null) }
    // Option form fields, shared by all quote cards.
    var insurer by remember { mutableStateOf("") }
    var premium by remember { mutableStateOf("") }
    var idv by remember { mutableStateOf("") }

    // Keyed on the customer, so quotes reload when a different customer is shown.
    LaunchedEffect(customerId) {
        loadQuotes(scope, vm, customerId, quotes, setError, loading)
    }

    // While quotes load, only the spinner is composed and the list below is skipped.
    if (loading.value) {
        StaffLoading(); return
    }

    TabScroll {
        quotes.value.forEach { q ->
            val id = q.str("id") ?: ""
            val items = q.arr("items")
            // Lowest premium across the quote's options; options without a numeric premium are
            // ignored. For premiums 12000 and 9500 this is 9500, and with none it is null and the
            // header shows no price.
            val best = items.mapNotNull { it.num("premium") }.minOrNull()

            StaffCard(padding = 14) {
                // Header row with the best premium and an expand caret at its end.
                Row(modifier = Modifier.fillMaxWidth().clickable {
                    // Only one quote is open at a time: tapping the open card closes it, and
                    // tapping another moves the expansion there.
                    expanded.value = if (expanded.value == id) null else id
                }, verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        StaffSectionHeader("Quote")
                        Text(q.str("customerVehicleId") ?: "", color = StaffColors.muted, fontSize = 12.sp)
                    }
                    if (best != null) Text(
                        "₹${fmt(best)}",
                        color = StaffColors.primaryContainer,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(Modifier.width(8.dp))
                    // Caret state follows the same expanded id as the section below.
                    ExpandCaret(expanded.value == id)
                }
                StaffAnimatedExpand(expanded.value == id) {
                    Column {
                        items.forEach { o ->
                            Text(
                                "${o.str("insurer")}: ₹${o.num("premium")?.let(::fmt) ?: "-"} (IDV ₹${o.num("idv")?.let(::fmt) ?: "-"})",
                                color = StaffColors.muted,
                                fontSize = 12.sp
                            )
                        }
                        StaffLabeled("Insurer", "Insurer") { StaffField(insurer, { insurer = it }) }
                        StaffLabeled("Premium", "Premium") {
                            StaffField(
                                premium,
                                { premium = it },
                                keyboardType = KeyboardType.Number
                            )
                        }
                        StaffLabeled("IDV", "IDV") {
                            StaffField(
                                idv,
                                { idv = it },
                                keyboardType = KeyboardType.Number
                            )
                        }
                        StaffPrimaryButton(
                            if (busy) "Saving…" else "Add Option",
                            enabled = !busy && insurer.trim().isNotEmpty()
                        ) {
                            setError(null)
                            val p = premium.toDouble()
                            val i = idv.toDouble()
                            vm.act(false, {
                                // Clears the shared option fields before reloading, so the next
                                // option starts blank in whichever card is opened.
                                insurer = ""; premium = ""; idv = ""; loadQuotes(
                                scope,
                                vm,
                                customerId,
                                quotes,
                                setError,
                                loading
                            )
                            }, addQuoteOptionAction(id, insurer, p, i))
                        }
                    }
                }
            }
        }
        // Shown after the (empty) list so the New Quote link still appears below it.
        if (quotes.value.isEmpty()) Text("No quotes yet.", color = StaffColors.muted, fontSize = 13.sp)
        AddLink(if (busy) "Creating…" else "New Quote") {
            setError(null)
            vm.act(false, {
                // Opens the newly created quote by the id in the callback's result, then reloads
                // so that card appears.
                expanded.value = it.str("id"); loadQuotes(
                    scope,
                    vm,
                    customerId,
                    quotes,
                    setError,
                    loading
                )
            }, newQuoteAction(customerId, vehicles))
        }
    }
}
