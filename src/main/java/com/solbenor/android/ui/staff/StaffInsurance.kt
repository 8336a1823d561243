/*
 * Covers the insurance CRM hub, the policy list and new-policy creation. The hub draws one card
 * per HUB_LINKS entry and hands that entry's route to onOpen. The policy list sends its saveable
 * search text as "q" and opens a policy by id. The new-policy form is one string map filled by
 * three field groups. Create checks the map, converts dates and numbers, POSTs it, and passes the
 * returned id to onCreated.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

/**
 * Each entry is (title, subtitle, route), and the cards follow this order. The route is passed to
 * onOpen exactly as written here.
 */
private val HUB_LINKS = listOf(
    Triple("Customers", "Insurance customers, vehicles, dates, quotes", "staff/insurance/customers"),
    Triple("Policies", "All policies; add a new one", "staff/insurance/policies"),
    Triple("Renewals", "Compliance and policy dates due", "staff/renewals"),
    Triple("Insurance Requests", "Requests sent in by customers", "staff/insurance-requests"),
    Triple("Claims", "Registered claims and their status", "staff/insurance/claims"),
    Triple("Business Report", "Premium and commission by period", "staff/insurance/business-report"),
    Triple("My Tasks", "Follow-ups, payments, documents", "staff/my-tasks"),
    Triple("Search", "Customers, vehicles and policies", "staff/search"),
)

@Composable
fun StaffInsuranceHubScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    StaffScaffold("Insurance CRM", onBack) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            HUB_LINKS.forEach { (label, sub, route) ->
                StaffCard(onClick = { onOpen(route) }) {
                    Text(label, color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                    Text(sub, color = StaffColors.muted, fontSize = 11.sp)
                }
            }
        }
    }
}

@Composable
fun StaffPoliciesScreen(onBack: () -> Unit, onOpenPolicy: (String) -> Unit, onCreate: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    // rememberSaveable keeps the search text across configuration changes and process recreation.
    var search by rememberSaveable { mutableStateOf("") }
    // The initial load and the search bar's submit share this function, which sends whatever
    // search text is current.
    fun load() = vm.load("insurance-policies", mapOf("q" to search.orNull()))
    // The Unit key means only the first load happens here. Later loads come from the search bar or
    // a pull to refresh.
    LaunchedEffect(Unit) { load() }
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())
    StaffScaffold("Policies", onBack, fab = { Fab(onCreate) }) {
        Column(Modifier.fillMaxSize()) {
            SearchBar(search, { search = it }, "Policy no, customer, vehicle, insurer", ::load)
            state.error?.let { StaffMessage(it, true) }
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                // The 80dp bottom padding leaves room below the last card for the floating button.
                if (rows.isEmpty()) StaffEmpty("No policies found.") else LazyColumn(contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 80.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(rows.size) { i ->
                        val p = rows[i]
                        // A policy without an id does nothing when tapped. A missing status is
                        // passed as an empty string.
                        StaffCard(onClick = { p.str("id")?.let(onOpenPolicy) }) { StaffPolicyRow(p, p.str("status") ?: "", p.num("daysRemaining")?.toInt()) }
                    }
                }
            }
        }
    }
}

/**
 * These fields are typed as text and sent as numbers.
 */
private val NEW_POLICY_NUMBERS = listOf("sumInsured", "grossPremium", "netPremium")
/**
 * These fields are typed as dd-mm-yyyy and sent in ISO form.
 */
private val NEW_POLICY_DATES = listOf("policyStartDate", "policyExpiryDate")

@Composable
fun StaffNewPolicyScreen(onBack: () -> Unit, onCreated: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val busy by vm.busy.collectAsState()
    // A key exists only once its field has been written, so fields the user never touched are left
    // out of the POST body.
    val form = remember { mutableStateMapOf<String, String>() }
    var error by remember { mutableStateOf<String?>(null) }
    StaffScaffold("New Policy", onBack) {
        vm.MessageToaster()
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 50.dp)) {
            error?.let { StaffMessage(it, true) }
            SectionTitle("CUSTOMER & VEHICLE"); FormGroup { CustomerFields(form).Content() }
            SectionTitle("POLICY"); FormGroup { PolicyFields(form).Content() }
            SectionTitle("PREMIUM"); FormGroup { PremiumFields(form).Content() }
            GoldButton("Create Policy", busy, Modifier.padding(18.dp)) {
                // The map is copied once so that validation and the body use the same values.
                val f = form.toMap()
                // Required fields are checked first, then the expiry date, which must always
                // parse. The start date is checked only when filled in, and only the first failing
                // rule is reported.
                error = when {
                    listOf("customerName", "customerMobile", "insurerName", "policyNumber").any { f[it].isNullOrBlank() } -> "Customer name, mobile, insurer and policy number are required."
                    displayToIsoDate(f["policyExpiryDate"].orEmpty()) == null -> "Policy expiry date must be in dd-mm-yyyy format."
                    !f["policyStartDate"].isNullOrBlank() && displayToIsoDate(f["policyStartDate"].orEmpty()) == null -> "Policy start date must be in dd-mm-yyyy format."
                    else -> null
                }
                if (error == null) {
                    // Dates become ISO and numbers are trimmed and parsed, so "15000.50 " becomes
                    // 15000.5. A number that fails to parse is sent as null.
                    val body = f.map { (k, v) ->
                        k to when (k) { in NEW_POLICY_DATES -> displayToIsoDate(v); in NEW_POLICY_NUMBERS -> v.trim().toDoubleOrNull(); else -> v.orNull()?.trim() }
                    }
                    // Success forwards the new policy's id to onCreated. A reply without an id
                    // keeps the user on the form.
                    vm.act(false, { j -> j.str("id")?.let(onCreated) }) { post("insurance-policies", jsonOf(*body.toTypedArray())) }
                }
            }
        }
    }
}
