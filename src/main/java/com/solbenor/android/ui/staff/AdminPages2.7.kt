/*
 * Staff screen for setting the on-road price of one vehicle variant, either city-wide or for a
 * single dealer. Brand, model and variant lists cascade from the view model's catalog. Picking a
 * variant loads its price history, and any saved price for the chosen scope fills the three amount
 * fields. Saving validates the form, posts an upsert with the stored token, then clears the form
 * and calls the view model's refresh so that data.pricing and the autofill see the new row. All
 * form state is local remembered state shared by these closures.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

@Composable
fun AdminPricingScreen(vm: StaffDataViewModel) {
    val state by vm.state.collectAsState()
    val data = state
    val scope = rememberCoroutineScope()
    val busy by vm.busy.collectAsState()
    var dealers by remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    var brandId by remember { mutableStateOf("") }
    var modelId by remember { mutableStateOf("") }
    var variantId by remember { mutableStateOf("") }
    var scopeKind by remember { mutableStateOf("CITY") }
    var dealerId by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("GHAZIABAD") }
    var exShowroom by remember { mutableStateOf("") }
    var rto by remember { mutableStateOf("") }
    var insurance by remember { mutableStateOf("") }
    var formError by remember { mutableStateOf("") }
    var history by remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    var loadingHistory by remember { mutableStateOf(false) }
    // The job is held in remembered state so each loadHistory call can cancel the request still
    // running from the previous call.
    val historyJob = remember { mutableStateOf<Job?>(null) }

    // Loads the price history of a variant; a failed or non-array response leaves the list empty.
    fun loadHistory(v: String) {
        // Cancelling first keeps two history requests for different variants from racing to write
        // the same list.
        historyJob.value?.cancel()
        historyJob.value = scope.launch {
            loadingHistory = true
            val loaded = (vm.repo.get("pricing/history", mapOf("variantId" to v)).getOrNull() as? JsonArray) ?: emptyList()
            // If a newer call cancelled this job while the request was suspended, the job stops
            // here, so a late response for an earlier variant never replaces the current history.
            ensureActive()
            history = loaded
            loadingHistory = false
        }
    }

    // Recomputed only when the catalog changes; each brand is the value of an entry in the
    // catalog's "brands" object.
    val brands = remember(data.catalog) { asList(jget(data.catalog, "brands")?.jsonObject).map { it.value } }
    // A blank brand gives no models; otherwise the brand whose "id" equals brandId supplies its
    // "models" object. The variants line below repeats this one level down.
    val models = remember(brands, brandId) { if (brandId.isBlank()) emptyList() else asList(brands.firstOrNull { strVal(it, "id") == brandId }?.jsonObject?.get("models")?.jsonObject).map { it.value } }
    val variants = remember(models, modelId) { if (modelId.isBlank()) emptyList() else asList(models.firstOrNull { strVal(it, "id") == modelId }?.jsonObject?.get("variants")?.jsonObject).map { it.value } }
    // Non-primitive array items are skipped. The three hard-coded cities are used when config or
    // its "cities" key is absent.
    val cities = remember(data.config) { data.config?.get("cities")?.jsonArray?.mapNotNull { (it as? kotlinx.serialization.json.JsonPrimitive)?.content } ?: listOf("GHAZIABAD", "GORAKHPUR", "LUCKNOW") }

    // Runs once per composition entry. A blank token is sent as null, and a failed request leaves
    // the dealer list empty.
    LaunchedEffect(Unit) { val token = readToken(vm.store); dealers = vm.repo.getDealersAdmin(if (token.isBlank()) null else token).getOrElse { emptyList() } }
    // Re-runs on every variant change, but clearing the variant does not reload, so the old list
    // stays in state.
    LaunchedEffect(variantId) { if (variantId.isNotBlank()) loadHistory(variantId) }

    // Autofill from existing pricing for the chosen scope
    LaunchedEffect(variantId, scopeKind, dealerId, city, data.pricing) {
        if (variantId.isBlank()) return@LaunchedEffect
        val match = arrVals(data.pricing).firstOrNull { o ->
            strVal(o, "variantId") == variantId &&
                strVal(o, "scopeKind") == scopeKind &&
                strVal(o, "dealerId").ifBlank { "" } == dealerId &&
                strVal(o, "city").ifBlank { "" } == city
        }
        if (match != null) {
            exShowroom = strVal(match, "exShowroom")
            rto = strVal(match, "rto")
            insurance = strVal(match, "insurance")
        }
    }

    fun submit() {
        scope.launch {
            // Only the first validation message is shown, and nothing is sent while any error
            // remains.
            val errs = validatePricingForm(exShowroom, rto, insurance, scopeKind, dealerId)
            if (errs.isNotEmpty()) { formError = errs.values.first(); return@launch }
            formError = ""
            val token = readToken(vm.store)
            val body = buildJsonObject {
                put("variantId", variantId)
                put("scopeKind", scopeKind)
                // A dealer id is sent only for DEALER scope, so a stale id left in state never
                // reaches a city price.
                put("dealerId", if (scopeKind == "DEALER") dealerId else "")
                put("city", city)
                // Commas are removed before parsing, so "1,25,000" becomes 125000.0. Text that
                // still fails to parse is sent as 0.0.
                put("exShowroom", exShowroom.replace(",", "").toDoubleOrNull() ?: 0.0)
                put("rto", rto.replace(",", "").toDoubleOrNull() ?: 0.0)
                put("insurance", insurance.replace(",", "").toDoubleOrNull() ?: 0.0)
            }
            // Failure keeps the form as typed so it can be corrected and saved again.
            vm.repo.post("pricing/upsert", body, token).onFailure {
                formError = it.message ?: "Something went wrong"
            }.onSuccess {
                // Clearing the variant disables Save until a new variant is picked. The refresh
                // then reloads pricing for the next autofill.
                variantId = ""
                exShowroom = ""
                rto = ""
                insurance = ""
                formError = ""
                vm.refresh()
            }
        }
    }

    LazyColumn(Modifier.fillMaxSize().background(StaffColors.bgPage), contentPadding = PaddingValues(16.dp)) {
        item {
            PageHeader("Pricing & offers", "Same price item for everyone unless you add dealer or city price")
            InfoCard("How it works", "First choose the variant. Then choose if price is by dealer or city. Add ex-showroom + RTO + insurance. Save.")
            Spacer(Modifier.height(12.dp))
        }
        item { SectionCard("Choose variant") {
            // Choosing a brand resets the model so the model list and its selection stay
            // consistent. The last argument enables each dropdown only once its parent is chosen.
            Label0("Brand"); AppDrop("Brand", strVal(brands.firstOrNull { strVal(it, "id") == brandId }, "label").ifBlank { "Select" }, brands.map { strVal(it, "id") to strVal(it, "label") }, { brandId = it; modelId = "" }, true)
            Label0("Model"); AppDrop("Model", strVal(models.firstOrNull { strVal(it, "id") == modelId }, "name").ifBlank { "Select" }, models.map { strVal(it, "id") to strVal(it, "name") }, { modelId = it }, brandId.isNotBlank())
            Label0("Variant"); AppDrop("Variant", strVal(variants.firstOrNull { strVal(it, "id") == variantId }, "name").ifBlank { "Select" }, variants.map { strVal(it, "id") to strVal(it, "name") }, { variantId = it }, modelId.isNotBlank())
        } }
        item { SectionCard("Set price for") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("CITY" to "City-wise", "DEALER" to "Dealer-wise").forEach { (k, l) ->
                    val active = scopeKind == k
                    // The button for the active scope is disabled. Switching to City also clears
                    // the dealer so the autofill key has a blank dealerId.
                    PrimaryButton(text = l, onClick = { scopeKind = k; if (k == "CITY") dealerId = "" }, kind = "secondary", enabled = !active, modifier = Modifier)
                }
            }
            Spacer(Modifier.height(8.dp))
            // Picking a dealer also sets city to that dealer's "city", or GHAZIABAD if blank. A
            // dealer price is therefore stored and matched together with the dealer's city.
            if (scopeKind == "CITY") AppDrop("City", city, cities.map { it to it }, { city = it; dealerId = "" })
            else AppDrop("Dealer", strVal(dealers.firstOrNull { strVal(it, "dealerId") == dealerId }, "name").ifBlank { "Select" }, dealers.map { strVal(it, "dealerId") to strVal(it, "name") }, { dealerId = it; city = strVal(dealers.firstOrNull { d -> strVal(d, "dealerId") == it }, "city").ifBlank { "GHAZIABAD" } })
        } }
        item { SectionCard("Enter on-road parts") {
            AppField("Ex-showroom", exShowroom, { exShowroom = it }, true, keyboardType = KeyboardType.Number)
            AppField("RTO", rto, { rto = it }, keyboardType = KeyboardType.Number)
            AppField("Insurance", insurance, { insurance = it }, keyboardType = KeyboardType.Number)
            if (formError.isNotBlank()) Text(formError, color = StaffColors.red, fontSize = 12.sp)
            // Only the variant and ex-showroom are required to enable saving. RTO or insurance
            // left blank are sent as 0.0 unless the validator rejects them.
            PrimaryButton(if (busy) "Saving..." else "Save price", onClick = { submit() }, enabled = !busy && variantId.isNotBlank() && exShowroom.isNotBlank(), modifier = Modifier.fillMaxWidth().height(44.dp))
        } }
        item { SectionCard("Price changes for this variant") {
            // The loading state wins over the other messages. A row with a blank city is labelled
            // GLOBAL.
            if (loadingHistory) Text("Loading...", color = StaffColors.muted)
            else if (variantId.isBlank()) Text("Choose a variant to view price changes", color = StaffColors.muted)
            else if (history.isEmpty()) Text("No changes yet", color = StaffColors.muted)
            else history.forEach { h -> Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) { Text("${strVal(h, "scopeKind")} • ${strVal(h, "city").ifBlank { "GLOBAL" }}", color = StaffColors.text, fontSize = 12.sp); Text("₹${num(h, "exShowroom")}", fontWeight = FontWeight.Bold, color = StaffColors.accent) } }
        } }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Small bold muted caption placed above each catalog dropdown.
 */
@Composable
private fun Label0(t: String) { Text(t, modifier = Modifier.padding(top = 10.dp, bottom = 6.dp), color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
