/*
 * Provides three claim screens: a list, a registration form and a detail editor. The list loads
 * "claims" and opens a claim by its id. The registration form checks that a customer is picked and
 * that the incident date parses as dd-mm-yyyy, then submits through vm.act and passes the returned
 * id on. The detail screen loads "claims/{id}" and copies its fields into a string map each time
 * the data changes. On save it converts the numbers and the settlement date back and PUTs the map.
 * A separate sheet PUTs status changes.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.CLAIM_STATUS
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Lists all claims. A load error stays on screen above the list even after data arrives.
 */
@Composable
fun StaffClaimsScreen(onBack: () -> Unit, onOpenClaim: (String) -> Unit, onCreate: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.load("claims") }
    StaffScaffold("Claims", onBack, fab = { Fab(onCreate) }) {
        Column(Modifier.fillMaxSize()) {
            state.error?.let { StaffMessage(it, true) }
            // weight(1f) gives the refresh box the height left under the error message.
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                // Data that is not an array shows as an empty list.
                with(StaffClaimsPullBody(state.data as? JsonArray ?: JsonArray(emptyList()), onOpenClaim)) { Content() }
            }
        }
    }
}

/**
 * Registers a new claim for a customer chosen by search, then navigates to it by the id the server
 * returns.
 */
@Composable
fun StaffNewClaimScreen(onBack: () -> Unit, onCreated: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val busy by vm.busy.collectAsState()
    val scope = rememberCoroutineScope()
    val customer = remember { mutableStateOf<JsonElement?>(null) }
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    val searching = remember { mutableStateOf(false) }
    // The claim type starts at the first entry of CLAIM_TYPES.
    val claimType = remember { mutableStateOf(CLAIM_TYPES.first()) }
    val incidentDate = remember { mutableStateOf("") }
    val surveyor = remember { mutableStateOf("") }
    val garage = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    // This holds only this form's own validation message, which is separate from errors the view
    // model reports.
    var error by remember { mutableStateOf<String?>(null) }
    StaffScaffold("New Claim", onBack) {
        vm.MessageToaster()
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 50.dp)) {
            error?.let { StaffMessage(it, true) }
            // Register reads customer.value, so a claim can only be sent after the search content
            // has set a customer.
            SectionTitle("CUSTOMER"); FormGroup { StaffNewClaimContent(customer, query, scope, vm, results, searching) }
            SectionTitle("CLAIM"); FormGroup { StaffNewClaimFieldsContent(claimType, incidentDate, surveyor, garage, amount, remarks)() }
            GoldButton("Register Claim", busy, Modifier.padding(18.dp)) {
                // The date is converted before validation so that the same ISO value is checked
                // and then sent.
                val cust = customer.value; val iso = displayToIsoDate(incidentDate.value)
                // The customer is checked first. With no customer and a bad date the user sees
                // only "Pick a customer.", and the date message appears once a customer is set.
                error = if (cust == null) "Pick a customer." else if (iso == null) "Incident date must be in dd-mm-yyyy format." else null
                // The success callback forwards the new claim's id to onCreated. A reply without
                // an id leaves the user on this screen.
                if (cust != null && iso != null) vm.act(false, { j -> j.str("id")?.let(onCreated) }) { submitClaim(cust, iso, claimType, surveyor, garage, amount, remarks) }
            }
        }
    }
}

/**
 * These claim fields are edited as text but sent to the server as numbers.
 */
private val CLAIM_NUMBERS = listOf("claimAmount", "approvedAmount")

@Composable
fun StaffClaimDetailScreen(claimId: String, onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    // Keys are API field names, and every key in this map goes into the PUT body on save.
    val form = remember { mutableStateMapOf<String, String>() }
    val newStatus = remember { mutableStateOf("") }
    val statusNotes = remember { mutableStateOf("") }
    val statusOpen = remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // The load reruns if the screen is reused for a different claimId.
    LaunchedEffect(claimId) { vm.load("claims/$claimId") }
    val c = state.data
    // Each new data object, for example after a refresh, overwrites whatever the user has typed
    // into the form.
    LaunchedEffect(c) {
        listOf("claimNumber", "surveyorName", "garageName", "remarks").forEach { form[it] = c.str(it).orEmpty() }
        CLAIM_NUMBERS.forEach { form[it] = numStr(c.num(it)) }
        // The settlement date is shown as dd-mm-yyyy, or blank when the claim has none.
        form["settlementDate"] = isoToDisplay(c.str("settlementDate"))
    }
    // The title falls back to "Claim" until a claim number has loaded.
    StaffScaffold(c.str("claimNumber") ?: "Claim", onBack) {
        vm.MessageToaster()
        if (state.loading) StaffLoading() else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 50.dp)) {
            (error ?: state.error)?.let { StaffMessage(it, true) }
            StaffCard(Modifier.padding(16.dp)) {
                // Null parts are dropped before joining, so a missing value leaves no stray " · "
                // separator.
                Text(listOfNotNull(c.str("customerName"), c.str("registrationNo")?.orNull(), c.str("policyNumber")).joinToString(" · "), color = StaffColors.ink, fontSize = 13.sp)
                Text("${prettyLabel(c.str("claimType"))} · Incident ${isoToDisplay(c.str("incidentDate"))}", color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(bottom = 10.dp))
                // This block receives statusOpen, which is the flag that shows the Change Status
                // sheet further down.
                StaffClaimDetailLambda(c.str("status").orEmpty(), StaffColors.gold, newStatus, statusNotes, statusOpen)()
            }
            SectionTitle("CLAIM DETAILS"); FormGroup { StaffClaimFormFields(form)() }
            GoldButton("Save Changes", busy, Modifier.padding(18.dp)) {
                val settle = form["settlementDate"].orEmpty()
                // A blank settlement date is allowed, but a filled one must parse as dd-mm-yyyy.
                error = if (settle.isNotBlank() && displayToIsoDate(settle) == null) "Settlement date must be in dd-mm-yyyy format." else null
                if (error == null) {
                    val body = form.map { (k, v) -> k to when (k) { in CLAIM_NUMBERS -> v.trim().toDoubleOrNull(); "settlementDate" -> displayToIsoDate(v); else -> v.orNull() } }
                    // A success only shows a toast. The form stays as typed until the data object
                    // next changes.
                    vm.act(onSuccess = { vm.toast("Claim updated.") }) { put("claims/$claimId", jsonOf(*body.toTypedArray())) }
                }
            }
            // The history list comes from the claim's "events" array.
            SectionTitle("HISTORY"); FormGroup { StaffClaimEvents(c.arr("events"))() }
        }
        if (statusOpen.value) FormSheet("Change Status", { statusOpen.value = false }) {
            // The offered statuses are the keys of CLAIM_STATUS, in that map's iteration order.
            InkPicker(CLAIM_STATUS.keys.toList(), newStatus.value) { newStatus.value = it }
            FormField("Notes", statusNotes.value, { statusNotes.value = it }, multiline = true)
            GoldButton("Update Status", busy, Modifier.padding(top = 16.dp)) {
                // A success closes the sheet and shows a toast. The picked status and notes remain
                // for the next time the sheet opens.
                vm.act(onSuccess = { statusOpen.value = false; vm.toast("Status updated.") }) {
                    put("claims/$claimId/status", jsonOf("status" to newStatus.value, "notes" to statusNotes.value.orNull()))
                }
            }
        }
    }
}
