/*
 * Shows one customer's quotes on a staff screen and lets staff add options to a quote or create a
 * new quote. QuotesTab starts loadQuotes when it enters composition and shows a loading view until
 * the first fetch ends. It then draws one card per quote, and at most one card is expanded at a
 * time. Both buttons send a repository lambda, built by addQuoteOptionAction or newQuoteAction,
 * through vm.act. The callback given to vm.act resets state and calls loadQuotes again. The
 * quotes, loading and expanded holders are passed by reference so loadQuotes can write them
 * directly.
 */
package com.solbenor.android.ui.staff

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

// Loads a customer's quotes and lists them with a link to create a new one.
@Composable
internal fun QuotesTab(
    customerId: String, vehicles: JsonArray?, vm: StaffDataViewModel, busy: Boolean,
    setError: (String?) -> Unit
) {
    // Lives across recompositions so button callbacks can start a reload outside the
    // LaunchedEffect.
    val scope = rememberCoroutineScope()
    val quotes = remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // Id of the single open quote card, where null means every card is collapsed.
    val expanded = remember { mutableStateOf<String?>(null) }
    // Option form fields, shared by all quote cards.
    var insurer by remember { mutableStateOf("") }
    var premium by remember { mutableStateOf("") }
    var idv by remember { mutableStateOf("") }

    // Keyed on customerId, so a new customer resets loading and fetches again, and the fetch
    // launches in this effect's scope.
    LaunchedEffect(customerId) {
        loading.value = true
        loadQuotes(this, vm, customerId, quotes, setError, loading)
    }

    // Only the first load and a customer change set loading to true, so reloads after actions keep
    // the current list on screen.
    if (loading.value) {
        StaffLoading(); return
    }

    TabScroll {
        quotes.value.forEach { q ->
            val id = q.str("id") ?: ""
            val items = q.arr("items")
            // Lowest premium among options, skipping options without a numeric premium: 12000,
            // 9500 and a missing premium give 9500. It is null when no option has a premium.
            val best = items.mapNotNull { it.num("premium") }.minOrNull()

            StaffCard(padding = 14) {
                // Header row with the best premium and an expand caret at its end.
                Row(modifier = Modifier.fillMaxWidth().clickable {
                    // Tapping the open card closes it, while tapping another card moves the
                    // expansion to that card.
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
                    ExpandCaret(expanded.value == id)
                }
                StaffAnimatedExpand(expanded.value == id) {
                    Column {
                        items.forEach { o ->
                            Text(
                                "${o.str("insurerName")}: ₹${o.num("premium")?.let(::fmt) ?: "-"} (IDV ₹${o.num("idv")?.let(::fmt) ?: "-"})",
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
                        // Needs only a non-blank insurer while not busy, so premium and IDV may be
                        // left empty.
                        StaffPrimaryButton(
                            if (busy) "Saving…" else "Add Option",
                            enabled = !busy && insurer.trim().isNotEmpty()
                        ) {
                            setError(null)
                            // Blank or non-numeric text becomes null, and that null is passed as
                            // the value.
                            val p = premium.toDoubleOrNull()
                            val i = idv.toDoubleOrNull()
                            // addQuoteOptionAction receives its arguments at click time, so
                            // clearing the fields in the callback does not change the request
                            // being sent.
                            vm.act(false, {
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
        if (quotes.value.isEmpty()) Text("No quotes yet.", color = StaffColors.muted, fontSize = 13.sp)
        // The callback marks the returned quote's id as expanded, so the new quote shows open once
        // the reload lands.
        AddLink(if (busy) "Creating…" else "New Quote") {
            setError(null)
            vm.act(false, {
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

/**
 * Formats money with groupIndian for both the best price and each option line.
 */
private fun fmt(v: Double) = groupIndian(v)

/**
 * Builds a deferred call that runs against the repository inside vm.act and posts the trimmed
 * insurer to this quote's items.
 */
private fun addQuoteOptionAction(id: String, insurer: String, premium: Double?, idv: Double?): suspend StaffRepository.() -> Result<JsonElement> =
    { post("quotes/$id/items", jsonOf("insurerName" to insurer.trim(), "premium" to premium, "idv" to idv)) }

/**
 * A null vehicles value is sent as an empty JsonArray.
 */
private fun newQuoteAction(customerId: String, vehicles: JsonArray?): suspend StaffRepository.() -> Result<JsonElement> =
    { postQuote(customerId, vehicles ?: JsonArray(emptyList())) }

/** Loads the customer's quotes (GET quotes?customerId=) into [quotes]. */
internal fun loadQuotes(scope: CoroutineScope, vm: StaffDataViewModel, customerId: String, quotes: MutableState<List<JsonElement>>,
                        setError: (String?) -> Unit, loading: MutableState<Boolean>) {
    // Returns at once, and the fetch finishes later in the given scope.
    scope.launch {
        // A response that is not a JsonArray empties the list. A failure keeps the previous list
        // and reports the message through setError.
        vm.repo.get("quotes", mapOf("customerId" to customerId)).onSuccess { quotes.value = it as? JsonArray ?: emptyList() }.onFailure { setError(it.message) }
        // Runs after either outcome, so the loading view never stays up after a failed fetch.
        loading.value = false
    }
}

@Composable
private fun StaffSectionHeader(text: String) = Text(text, color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)

/**
 * Shows an up triangle when open and a down triangle when closed.
 */
@Composable
private fun ExpandCaret(open: Boolean) = Text(if (open) "\u25b4" else "\u25be", color = StaffColors.muted)

@Composable
private fun StaffAnimatedExpand(visible: Boolean, content: @Composable () -> Unit) = AnimatedVisibility(visible) { content() }

/**
 * Draws the bold label above the field with 8dp of space on top.
 */
@Composable
private fun StaffLabeled(label: String, hint: String, content: @Composable () -> Unit) = Column(Modifier.padding(top = 8.dp)) {
    Text(label, color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    content()
}

/**
 * A disabled button is still drawn at half opacity, and its clicks are dropped instead of blocked.
 */
@Composable
private fun StaffPrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit) =
    GoldButton(text, modifier = Modifier.padding(top = 10.dp).alpha(if (enabled) 1f else 0.5f)) { if (enabled) onClick() }
