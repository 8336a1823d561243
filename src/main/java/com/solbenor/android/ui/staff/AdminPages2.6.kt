package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardType
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/** Admin pricing: rate cards and rate history per catalogue variant. */
@Composable
fun AdminPricingScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState(); val busy by vm.busy.collectAsState()
    val scope = rememberCoroutineScope()
    var dealers by remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    var brandId by remember { mutableStateOf("") }; var modelId by remember { mutableStateOf("") }; var variantId by remember { mutableStateOf("") }
    // rate-card form
    var scope2 by remember { mutableStateOf("GLOBAL") }; var dealerSel by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }; var ex by remember { mutableStateOf("") }; var rto by remember { mutableStateOf("") }; var ins by remember { mutableStateOf("") }
    var formErr by remember { mutableStateOf<String?>(null) }
    var history by remember { mutableStateOf<List<JsonElement>>(emptyList()) }; var histLoading by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        vm.load("catalogue/full")
        // If the dealer request fails or does not return an array, the dealer list stays empty and
        // no dealer chips appear under DEALER_CITY.
        vm.repo.get("dealers").onSuccess { dealers = it as? JsonArray ?: emptyList() }
    }
    // Anything other than an array is treated as an empty catalogue, so no brand chips are shown.
    val catalogue = state.data as? JsonArray ?: JsonArray(emptyList())

    // Keeps only the digits, so "1,25,000" becomes 125000. Empty input, input with no digits, or a
    // digit string too long for a Long all give 0, which the save step treats as "not entered".
    fun int(v: String) = v.filter { it.isDigit() }.toLongOrNull() ?: 0L

    fun loadHistory(vid: String) {
        scope.launch {
            histLoading = true
            // A failed request or a non-array reply leaves the history empty, which shows the "No
            // prices yet" message.
            history = vm.repo.get("market-prices?variantId=$vid").getOrNull() as? JsonArray ?: emptyList()
            histLoading = false
        }
    }

    // Reload the rate history whenever another variant is picked
    LaunchedEffect(variantId) {
        // Clearing the variant also empties the history, so no rows from a previous variant are
        // shown.
        if (variantId.isNotEmpty()) loadHistory(variantId) else history = emptyList()
    }

    StaffScaffold("Pricing", onBack) {
        MessageToaster(vm)
        when {
            // While the catalogue is loading, the whole form is replaced by the loading indicator.
            state.loading -> StaffLoading()
            else -> {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp).padding(bottom = 50.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    state.error?.let { StaffMessage(it, error = true) }
                    Label0("Brand")
                    // Picking a brand clears the model and variant so that ids from the old brand
                    // cannot stay selected.
                    HScrollChips(catalogue.mapNotNull { b -> str(b, "id")?.let { it to (str(b, "name") ?: "") } }, brandId) { newId -> brandId = newId; modelId = ""; variantId = "" }
                    val brand = catalogue.find { str(it, "id") == brandId }
                    if (brand != null) { Label0("Model")
                        // Picking a model clears the variant for the same reason.
                        HScrollChips(arr(brand, "models").mapNotNull { m -> str(m, "id")?.let { it to (str(m, "name") ?: "") } }, modelId) { newId -> modelId = newId; variantId = "" }
                    }
                    val model = brand?.let { arr(it, "models").find { m -> str(m, "id") == modelId } }
                    if (model != null) { Label0("Variant")
                        // Variant chips read "name (fuelType)". A missing part shows as empty
                        // text.
                        HScrollChips(arr(model, "variants").mapNotNull { v -> str(v, "id")?.let { it to ((str(v, "name") ?: "") + " (" + (str(v, "fuelType") ?: "") + ")") } }, variantId) { variantId = it }
                    }
                    val variant = model?.let { arr(it, "variants").find { v -> str(v, "id") == variantId } }
                    if (variant != null) {
                        StaffCard(modifier = Modifier.padding(top = 16.dp)) {
                            Text("Rate card · GLOBAL rates are inherited by all dealers & customers", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                            LazyRow(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                items(listOf("GLOBAL", "DEALER_CITY")) { SuggestionChip(onClick = { scope2 = it }, label = { Text(it, style = MaterialTheme.typography.labelSmall) }, colors = if (scope2 == it) SuggestionChipDefaults.suggestionChipColors(containerColor = MaterialTheme.colorScheme.primary, labelColor = MaterialTheme.colorScheme.onPrimary) else SuggestionChipDefaults.suggestionChipColors()) } }
                            if (scope2 == "DEALER_CITY") {
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
                                    // `to` binds more loosely than `+`, so each pair is id to
                                    // "name (city)". Dealers without an id are skipped.
                                    items(dealers.mapNotNull { d -> str(d, "id")?.let { it to (str(d, "name") ?: "") + " (" + (str(d, "city") ?: "") + ")" } }) { (did, label) -> SuggestionChip(onClick = { dealerSel = did; scope2 = "DEALER_CITY" }, label = { Text(label, style = MaterialTheme.typography.labelSmall) }, colors = if (dealerSel == did) SuggestionChipDefaults.suggestionChipColors(containerColor = MaterialTheme.colorScheme.primary, labelColor = MaterialTheme.colorScheme.onPrimary) else SuggestionChipDefaults.suggestionChipColors()) }
                                }
                                StaffField("City", city, { city = it })
                            }
                            StaffField("Ex-showroom (₹)", ex, { ex = it }, KeyboardType.Number)
                            StaffField("Road tax (₹)", rto, { rto = it }, KeyboardType.Number)
                            StaffField("Insurance suggestion (₹)", ins, { ins = it }, KeyboardType.Number)
                            StaffActionButton("Save rate (Ex-showroom)") {
                                // Empty dealer and city are sent as null rather than "".
                                val payloadBase = mapOf(
                                    "variantId" to variantId,
                                    "scope" to scope2,
                                    "dealerId" to dealerSel.ifEmpty { null },
                                    "city" to city.ifEmpty { null },
                                )
                                // Each positive amount becomes its own record, sharing variant,
                                // scope, dealer and city. Amounts are multiplied by 100 before
                                // sending, so 125000 is sent as 12500000. Only the EX_SHOWROOM
                                // record also carries onRoadPrice, set to the same value. Zero or
                                // blank fields produce no record.
                                val drafts = listOfNotNull(
                                    int(ex).takeIf { it > 0 }?.let { payloadBase + mapOf("priceType" to "EX_SHOWROOM", "price" to (it * 100), "onRoadPrice" to (it * 100)) },
                                    int(rto).takeIf { it > 0 }?.let { payloadBase + mapOf("priceType" to "ROAD_TAX", "price" to (it * 100)) },
                                    int(ins).takeIf { it > 0 }?.let { payloadBase + mapOf("priceType" to "INSURANCE_SUGGESTION", "price" to (it * 100)) },
                                )
                                // Nothing is saved unless at least one amount is positive.
                                // Otherwise one save is issued per record, and then the history
                                // for this variant is reloaded.
                                if (drafts.isEmpty()) formErr = "Enter at least one positive amount"
                                else { formErr = null; drafts.forEach { vm.save("market-prices", it) }; loadHistory(variantId) }
                            }
                            formErr?.let { StaffMessage(it, error = true) }
                        }
                        StaffCard(modifier = Modifier.padding(top = 14.dp)) {
                            Text("Rate history", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                            if (histLoading) StaffLoading()
                            else if (history.isEmpty()) StaffEmpty("No prices yet for this variant.", Icons.Outlined.Image)
                            else history.forEach { Text(inr(it.jsonObject["onRoadPrice"]) + " · " + (str(it, "scope") ?: "") + " (" + (str(it, "priceType") ?: "") + ")", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(vertical = 2.dp)) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Label0(t: String) = Text(t, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 6.dp))
