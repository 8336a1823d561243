/*
 * Builds the staff customer screens in Compose: a searchable customer list, a new-customer form,
 * and a tabbed customer detail view. Each screen works through a StaffDataViewModel. load fills
 * its state with JSON, act runs a StaffRepository request, and a busy flag is passed to the
 * buttons. The detail screen copies the loaded customer into a snapshot map. The Overview section
 * fields edit that map, and the save turns it into a PUT body, converting dd-mm-yyyy dates to ISO.
 * The other tabs keep their own local form state, post through act, and report problems into one
 * shared error line.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.parseDateMillis
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.customer.rememberDocPicker
import com.solbenor.android.ui.theme.StaffColors
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Accent for the VIP category, and for a completeness score from 60 up to 99 percent.
 */
private val AMBER = Color(0xFFB4872E)

/**
 * Colour for each customer category code; a code missing from this map gives null on lookup.
 */
private val CATEGORY_COLOR: Map<String, Color> = mapOf(
    "VIP" to AMBER,
    "HIGH_PREMIUM" to Color(0xFF0F766E),
    "LOST" to Color(0xFFEF3030),
    "DORMANT" to Color(0xFF98A2B3),
)

/**
 * Choices for the nominee relation picker; the picked text is stored in the form under
 * nomineeRelation as it is.
 */
private val NOMINEE_RELATIONS = listOf(
    "Spouse", "Son", "Daughter", "Father", "Mother", "Brother", "Sister", "Other",
)

/**
 * Customer category codes as raw upper-case codes, in this order.
 */
internal val CATEGORIES = listOf(
    "NEW", "REGULAR", "VIP", "COMMERCIAL", "FLEET", "HIGH_PREMIUM",
    "HIGH_RENEWAL_PROBABILITY", "DORMANT", "LOST", "FOLLOWUP_PENDING",
)

/**
 * Status codes; the detail form falls back to ACTIVE when the customer has none.
 */
internal val STATUSES = listOf("ACTIVE", "INACTIVE", "BLOCKED", "ARCHIVED")

/**
 * Priority codes; the detail form falls back to NORMAL when the customer has none.
 */
internal val PRIORITIES = listOf("LOW", "NORMAL", "HIGH", "URGENT")

/**
 * Customer type codes; the detail form falls back to INDIVIDUAL when the customer has none.
 */
internal val CUSTOMER_TYPES = listOf("INDIVIDUAL", "BUSINESS", "FLEET", "CORPORATE", "OTHER")

/**
 * Vehicle type codes; the add-vehicle form starts at CAR.
 */
internal val VEHICLE_TYPES = listOf("CAR", "TWO_WHEELER", "COMMERCIAL")

/**
 * Kinds of compliance date; the Dates tab form starts at INSURANCE.
 */
internal val DATE_TYPES = listOf(
    "INSURANCE", "PUC", "FITNESS", "PERMIT", "NATIONAL_PERMIT", "STATE_PERMIT",
    "TAX", "RC", "LICENCE", "LOAN_END", "EMI", "CUSTOM",
)

/**
 * Document type chips of the Documents tab; Aadhaar is preselected, and the chosen text goes with
 * the upload.
 */
private val DOCUMENT_TYPES = listOf("Aadhaar", "PAN", "RC", "Address Proof", "Other")

/** The profile's date fields, shown as dd-mm-yyyy and sent as ISO dates. */
private val CUSTOMER_DATE_KEYS = listOf("dateOfBirth", "anniversaryDate", "nomineeDateOfBirth")

/**
 * Tab labels of the detail screen. The selected label is also the key the tab switch matches on,
 * so a renamed label needs its matching branch renamed too.
 */
private val TABS = listOf("Overview", "Vehicles", "Dates", "Quotes", "Documents", "Photos", "Social")


/**
 * Loads the customer list once on entry with the current search text, and again only when the
 * search bar submits, not on each keystroke. Rows come from the view model's data as a JSON array;
 * data of any other shape shows as an empty list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffCustomersScreen(onBack: () -> Unit, onOpen: (String) -> Unit, onAdd: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    // rememberSaveable keeps the search text across recreation, so the initial load below reuses
    // it.
    val state by vm.state.collectAsState(); var search by rememberSaveable { mutableStateOf("") }
    // Keyed on Unit, so this runs once per entry into composition and not when the search text
    // changes.
    LaunchedEffect(Unit) { vm.load("customer-crm/customers", mapOf("search" to search.orNull())) }
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())
    // The floating button opens the add screen through onAdd.
    StaffScaffold("Customers", onBack, fab = { Fab(onAdd) }) {
        Column(Modifier.fillMaxSize()) {
            // Submitting the search reloads the list with the text as it is at that moment.
            SearchBar(search, { search = it }, "Search name, mobile, city...", { vm.load("customer-crm/customers", mapOf("search" to search.orNull())) })
            // The error shows above the list without hiding it.
            state.error?.let { StaffMessage(it, true) }
            // A first load replaces the list with a spinner. Pull-to-refresh keeps the list on
            // screen and shows the refreshing indicator while reload runs. weight(1f) gives the
            // box the height left under the search bar.
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                if (rows.isEmpty()) StaffEmpty("कोई customer नहीं मिला |") else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rows without an "id" are skipped entirely, because that value is passed to onOpen.
                    items(rows.size) { i ->
                        val r = rows.obj(i); val id = r.str("id") ?: return@items
                        StaffCard(onClick = { onOpen(id) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // The name falls back to display_label, then to a dash.
                                    Text(r.str("full_name") ?: r.str("display_label") ?: "—", fontWeight = FontWeight.ExtraBold)
                                    Text("${r.str("mobile_number") ?: "-"} · ${r.str("area_name") ?: "-"}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // The status falls back to kyc_status; with neither, the pill
                                // shows empty text.
                                Pill(r.str("status") ?: r.str("kyc_status") ?: "", StaffColors.muted)
                            }
                        }
                    }
                    // Trailing space after the last card, so the floating add button does not sit
                    // over it.
                    item { Spacer(Modifier.height(64.dp)) }
                }
            }
        }
    }
}

/**
 * Plain reads and writes of state holders, for callers that hold the holder itself rather than a
 * delegated property.
 */
private fun staffDataValue(state: State<StaffData>) = state.value

private fun searchValue(search: MutableState<String>): String = search.value

private fun setSearchValue(search: MutableState<String>, s: String) { search.value = s }

// ── New Customer ─────────────────────────────────────────────────────────────

@Composable
fun StaffNewCustomerScreen(onBack: () -> Unit, onCreated: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    // Collects a name, mobile, WhatsApp, city and email. It checks that name and mobile are not
    // blank, then posts the new customer and passes the returned id to onCreated. The fields are
    // state holders passed by reference to both the form content and the request builder, so both
    // read the latest typed values.
    val sv = vm.busy.collectAsState()
    val name = remember { mutableStateOf("") }; val mobile = remember { mutableStateOf("") }; val whatsapp = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }; val email = remember { mutableStateOf("") }
    // Validation message shown at the top of the form; it is cleared before each accepted submit.
    val errv = remember { mutableStateOf<String?>(null) }

    StaffScaffold("New Customer", onBack) {
        // Shows the view model's messages as toasts while this screen is up.
        vm.MessageToaster()
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 50.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            readError(errv)?.let { Text(it, color = StaffColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) }
            Box(Modifier.padding(top = 18.dp), contentAlignment = Alignment.TopStart) {
                // FormGroup receives a composable lambda built from the holders. The lambda reads
                // them on each recomposition, so typed text shows up in the rows.
                FormGroup(newCustomerFormContent(name, mobile, whatsapp, city, email))
            }
            Text("More fields (category, VIP, address, notes) can be filled in after creating — open the customer once it's added.", color = StaffColors.muted, fontSize = 11.sp, lineHeight = 15.sp, modifier = Modifier.padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 0.dp)
            )
            // Name and mobile are required before the customer is created
            val onClick = remember(vm, onCreated) {
                {
                    // The request lambda reads the holders when act runs it, trimming name and
                    // mobile. If the response has no id, onCreated is not called and the screen
                    // stays open.
                    if (readName(name).isBlank() || readMobile(mobile).isBlank()) writeError(errv, "Name and mobile are required.")
                    else { writeError(errv, null); vm.act(false, { j -> j.str("id")?.let(onCreated) }, newCustomerAction(name, mobile, whatsapp, city, email)) }
                }
            }
            // The view model's busy flag is passed to the button while the create request is
            // handled.
            GoldButton("Create Customer", readBusy(sv), modifier = Modifier.padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 0.dp), onClick = onClick)
        }
    }
}

// State accessors used by the new customer form.
private fun readBusy(busy: State<Boolean>): Boolean = busy.value
/**
 * Accessors that the form rows and the request builder call; each one only reads or writes the
 * holder's value.
 */
internal fun writeName(nameDelegate: MutableState<String>, s: String) { nameDelegate.value = s }
internal fun readMobile(mobileDelegate: MutableState<String>): String = mobileDelegate.value
internal fun writeMobile(mobileDelegate: MutableState<String>, s: String) { mobileDelegate.value = s }
internal fun readWhatsapp(whatsappDelegate: MutableState<String>): String = whatsappDelegate.value
internal fun writeWhatsapp(whatsappDelegate: MutableState<String>, s: String) { whatsappDelegate.value = s }
internal fun readName(nameDelegate: MutableState<String>): String = nameDelegate.value
internal fun readCity(cityDelegate: MutableState<String>): String = cityDelegate.value
internal fun writeCity(cityDelegate: MutableState<String>, s: String) { cityDelegate.value = s }
internal fun readEmail(emailDelegate: MutableState<String>): String = emailDelegate.value
internal fun writeEmail(emailDelegate: MutableState<String>, s: String) { emailDelegate.value = s }

private fun readError(errorDelegate: MutableState<String?>): String? = errorDelegate.value

private fun writeError(errorDelegate: MutableState<String?>, s: String?) { errorDelegate.value = s }
// ── Form helpers ───────────────────────────

/** Labelled single-choice chip picker row. */
@Composable
internal fun PickerRow(
    label: String,
    options: List<String>,
    value: String,
    onChange: (String) -> Unit,
    first: Boolean = false,
) {
    // Every row except the first draws a 1 dp divider above itself, so a stack of rows shows lines
    // only between rows.
    if (!first) Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp)) {
        Text(
            label,
            color = StaffColors.muted,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 4.dp),
        )
        // Horizontal scroll keeps a long option list on one line instead of wrapping it.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Selection is exact string equality with value, so a value that matches no option
            // leaves every chip unselected; an empty category is one example. onChange receives
            // the raw option code, while the chip shows prettyLabel of it.
            options.forEach { o ->
                val active = o == value
                Surface( // selected chip is filled gold, others transparent with a line border
                    onClick = { onChange(o) },
                    shape = RoundedCornerShape(20.dp),
                    color = if (active) StaffColors.gold else Color.Transparent,
                    border = BorderStroke(1.dp, if (active) StaffColors.gold else StaffColors.line),
                ) {
                    Text(
                        prettyLabel(o),
                        color = StaffColors.ink,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    )
                }
            }
        }
    }
}

/**
 * Policy year range as "start-end", taken from the policy start and expiry dates
 * in the system time zone. Without a start date the year before the expiry year is used.
 */
private fun policyYear(p: JsonElement): String {
    // Worked example: an expiry in 2025 with no start gives endYear 2025 and startYear 2024, so
    // "2024-2025". A start in 2023 with no expiry gives "2023-2024". With neither date the result
    // is a dash.
    val endYear = parseDateMillis(str(p, "policyExpiryDate"))
        ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).year }
    val startYear = parseDateMillis(str(p, "policyStartDate"))
        ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).year }
        ?: endYear?.minus(1)
    return if (startYear == null) "—" else "$startYear-${endYear ?: (startYear + 1)}"
}

/**
 * Shows one line per vehicle with its latest policy, and folds the older policies of that vehicle
 * under an expandable "Earlier years" entry. Policies are grouped by normalizeKey of
 * vehicleNumber, so spaces, dashes and letter case do not split one vehicle into several groups.
 * Every policy without a usable number lands in the shared dash group.
 */
@Composable
private fun RenewalBook(policies: JsonArray, onOpenPolicy: (String) -> Unit) {
    // Keys of the groups whose earlier years are expanded. This uses plain remember, so the set
    // resets when the book leaves composition.
    var open by remember { mutableStateOf(setOf<String>()) }
    val groups = policies.groupBy { normalizeKey(str(it, "vehicleNumber")) }
    // Within a group, the latest expiry comes first and becomes the headline row. A missing expiry
    // counts as 0, so such a policy sorts last and heads a group only when no policy in it has a
    // date. For expiries 2023, 2025 and 2024, the 2025 policy is the headline and 2024, 2023 are
    // the earlier ones. Groups are then ordered by headline expiry, ascending.
    val rows = groups.values.map { list ->
        val sorted = list.sortedByDescending { parseDateMillis(str(it, "policyExpiryDate")) ?: 0L }
        sorted.first() to sorted.drop(1)
    }.sortedBy { parseDateMillis(str(it.first, "policyExpiryDate")) ?: 0L }   // due-first
    Column(
        Modifier.padding(horizontal = 14.dp)
            .padding(top = 12.dp)
            .fillMaxWidth().background(StaffColors.card, RoundedCornerShape(12.dp))
            .border(1.dp, StaffColors.line, RoundedCornerShape(12.dp)).padding(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 14.dp)
    ) {
        Text("INSURANCE RENEWAL BOOK", fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp, color = StaffColors.muted, modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
        rows.forEach { (p, earlier) ->
            val key = normalizeKey(str(p, "vehicleNumber"))
            val expiry = parseDateMillis(str(p, "policyExpiryDate"))
            // A missing expiry maps to Long.MAX_VALUE, so it never shows Expired. A RENEWED status
            // also hides the badge, even past the expiry date.
            val expired = (expiry ?: Long.MAX_VALUE) < System.currentTimeMillis() && str(p, "status") != "RENEWED"
            Column(Modifier.padding(bottom = 4.dp)) {
                // Tapping a line opens that policy by id; tapping a policy with no id does
                // nothing.
                Row(Modifier.fillMaxWidth().clickable { str(p, "id")?.let(onOpenPolicy) }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(str(p, "vehicleNumber") ?: "—", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = StaffColors.ink, maxLines = 1)
                            // The policy year badge, for example 2024-2025.
                            Text(policyYear(p), fontSize = 10.5.sp, fontWeight = FontWeight.Bold, color = StaffColors.muted, modifier = Modifier.background(StaffColors.bg, RoundedCornerShape(4.dp)).padding(horizontal = 5.dp))
                        }
                        // Missing parts show as empty text between the separators.
                        Text("${str(p, "customerName") ?: ""} · ${str(p, "insurerName") ?: ""} · ${str(p, "policyNumber") ?: ""}", fontSize = 11.sp, color = StaffColors.muted, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
                    }
                    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        if (expired) Text("Expired", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFFB42318), modifier = Modifier.background(Color(0xFFFEF3F2), RoundedCornerShape(4.dp)).padding(6.dp, 1.dp))
                        Text(formatDate(str(p, "policyExpiryDate")), fontSize = 11.sp, color = StaffColors.muted)
                    }
                }
                if (earlier.isNotEmpty()) Column(Modifier.padding(start = 8.dp, top = 2.dp)) {
                    val isOpen = key in open
                    // Tapping adds this vehicle's key to the open set or removes it; the new set
                    // causes recomposition, which flips the arrow and shows or hides the list.
                    Text((if (isOpen) "▾" else "▸") + " Earlier years (${earlier.size})", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = StaffColors.muted, modifier = Modifier.clickable { open = if (key in open) open - key else open + key })
                    if (key in open) Column(Modifier.padding(start = 10.dp, top = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        earlier.forEach { e ->
                            Row(Modifier.fillMaxWidth().clickable { str(e, "id")?.let(onOpenPolicy) }.padding(vertical = 3.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("${policyYear(e)} · ${str(e, "insurerName") ?: ""} · ${str(e, "policyNumber") ?: ""}", fontSize = 11.sp, color = StaffColors.muted, maxLines = 1, modifier = Modifier.weight(1f))
                                Text(formatDate(str(e, "policyExpiryDate")), fontSize = 11.sp, color = StaffColors.muted)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Grouping key: the vehicle number reduced to uppercase A–Z/0–9, or a dash when nothing is left. */
private fun normalizeKey(v: String?): String {
    // Example: "mh-12 ab 1234" becomes "MH12AB1234". Null, blank or punctuation-only input becomes
    // the dash, so all such vehicles are grouped together.
    val k = (v ?: "").replace(Regex("[^A-Za-z0-9]"), "").uppercase()
    return k.ifEmpty { "—" }
}

/**
 * Profile fields scored by the completeness gauge, each as a form key plus the label used in the
 * missing list. Each key must be one the detail screen seeds into its form map, or it always
 * counts as missing.
 */
private val COMPLETENESS = listOf("mobile" to "Mobile", "whatsapp" to "WhatsApp (RC cards deliver here)",
    "email" to "Email", "addressLine1" to "Address", "city" to "City", "pincode" to "Pincode",
    "dateOfBirth" to "Date of birth", "anniversaryDate" to "Anniversary", "occupation" to "Occupation",
    "nomineeName" to "Nominee", "nomineeRelation" to "Nominee relation")

/**
 * Loads one customer by id, shows the renewal book when the customer has policies, and switches
 * between seven tabs. The Overview tab edits a snapshot map seeded from the loaded JSON and saves
 * it with a PUT. The other tabs get the matching part of the JSON and report problems through the
 * shared error line.
 */
@Composable
fun StaffCustomerDetailScreen(
    customerId: String, onBack: () -> Unit, onOpenPolicy: (String) -> Unit,
    vm: StaffDataViewModel = hiltViewModel()
) {
    val state by vm.state.collectAsState(); val busy by vm.busy.collectAsState()
    // Form values keyed by API field name. All Overview sections share them, and both the
    // completeness gauge and the save read them.
    val form = remember { mutableStateMapOf<String, String>() }
    // vipState goes as a holder to the profile section, while vip is its delegate for the seed and
    // the save. tab survives recreation; the form map is refilled from the data instead.
    val vipState = remember { mutableStateOf(false) }; var vip by vipState; var tab by rememberSaveable { mutableStateOf("Overview") }
    var error by remember { mutableStateOf<String?>(null) }
    // Reloads whenever customerId changes.
    LaunchedEffect(customerId) { vm.load("customer-crm/customers/$customerId") }
    val c = state.data
    // Runs again whenever the loaded data changes, overwriting every seeded key, so edits not yet
    // saved are replaced by the fresh values.
    LaunchedEffect(c) {
        c?.let {
            listOf("name", "mobile", "whatsapp", "email", "city", "businessName", "occupation",
                "addressLine1", "addressLine2", "state", "pincode", "alternateMobile", "leadSource",
                "internalNotes", "gender", "fatherHusbandName", "nomineeName", "nomineeRelation",
                "nomineeMobile").forEach { k -> form[k] = it.str(k) ?: "" }
            // Picker fields get a fallback so that a chip is selected. customerCategory stays
            // empty, so no category chip is selected until one is tapped.
            form["customerType"] = it.str("customerType") ?: "INDIVIDUAL"
            form["customerCategory"] = it.str("customerCategory") ?: ""
            form["priority"] = it.str("priority") ?: "NORMAL"
            form["status"] = it.str("status") ?: "ACTIVE"
            // Dates arrive as ISO text and are shown as dd-mm-yyyy through isoToDisplay.
            CUSTOMER_DATE_KEYS.forEach { k -> form[k] = it.str(k).isoToDisplay() }
            vip = it.bool("vipFlag")
        }
    }
    // The title falls back to "Customer" while no data has arrived.
    StaffScaffold(c.str("name") ?: "Customer", onBack) {
        MessageToaster(vm)
        when {
            // Loading takes precedence. If there is still no data once loading ends, the load
            // error or a not-found text shows.
            state.loading -> StaffLoading(); c == null -> StaffMessage(state.error ?: "Customer not found.")
            else -> {
                val policies = c.arr("insurancePolicies")
                Column(Modifier.fillMaxSize()) {
                    // The renewal book sits above the tab bar, so it stays visible on every tab.
                    if (policies.isNotEmpty()) RenewalBook(policies, onOpenPolicy)
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp).background(StaffColors.card)
                        .horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        // The selected chip is gold with white text. A tap only sets tab; no data
                        // is reloaded.
                        TABS.forEach { t ->
                            Surface(onClick = { tab = t }, shape = RoundedCornerShape(20.dp),
                                color = if (tab == t) StaffColors.gold else StaffColors.bg) {
                                Text(t, fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold,
                                    color = if (tab == t) Color.White else StaffColors.muted,
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
                            }
                        }
                    }
                    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
                    // One error line for all tabs: each tab writes it through its setError lambda,
                    // and the Overview save writes it directly.
                    error?.let { Text(it, color = StaffColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) }
                    val vehicles = c.arr("vehicles")
                    when (tab) {
                        "Overview" -> {
                            // Completeness gauge: bar plus a "still missing" line.
                            val missing = COMPLETENESS.filter { form[it.first].orEmpty().isBlank() }
                            // Worked example: with 11 fields and 3 blank, round(8 × 100 / 11) =
                            // round(72.7) = 73 percent, shown amber. With 5 blank, round(54.5) =
                            // 55, shown red. Only when all 11 are filled does the score reach 100
                            // and turn green.
                            val pct = Math.round((COMPLETENESS.size - missing.size) * 100.0 / COMPLETENESS.size).toInt()
                            val bar = when { pct == 100 -> Color(0xFF0F9D58); pct >= 60 -> AMBER; else -> StaffColors.red }
                            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(bottom = 50.dp)) {
                                Column(Modifier.padding(horizontal = 14.dp).padding(top = 12.dp).fillMaxWidth()
                                    .background(StaffColors.card, RoundedCornerShape(12.dp))
                                    .border(1.dp, StaffColors.line, RoundedCornerShape(12.dp)).padding(14.dp)) {
                                    Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), Arrangement.SpaceBetween, Alignment.Top) {
                                        Text("PROFILE COMPLETENESS", color = StaffColors.muted, fontSize = 10.5.sp,
                                            fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp)
                                        Text("$pct%", color = bar, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold)
                                    }
                                    Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(StaffColors.bg)) {
                                        // The inner bar's width is the score as a fraction of the
                                        // track; 73 percent gives 0.73 of the width.
                                        Box(Modifier.fillMaxWidth(pct / 100f).height(6.dp).background(bar, RoundedCornerShape(3.dp)))
                                    }
                                    // Lists the labels of the blank fields, in COMPLETENESS order.
                                    if (missing.isNotEmpty()) Text("Still missing: " + missing.joinToString(", ") { it.second },
                                        color = StaffColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 8.dp))
                                }
                                // Each section renders a part of the same form map; only the
                                // profile section receives the VIP holder.
                                SectionTitle("CONTACT"); FormGroup { FormFields(form, 0) }
                                SectionTitle("ADDRESS"); FormGroup { FormFields(form, 1) }
                                SectionTitle("PROFILE"); FormGroup { FormFields(form, 2, vipState) }
                                SectionTitle("NOMINEE"); FormGroup { FormFields(form, 3) }
                                SectionTitle("INTERNAL NOTES"); FormGroup { FormFields(form, 4) }
                                GoldButton("Save Changes", busy, Modifier.padding(start = 18.dp, top = 22.dp, end = 18.dp)) {
                                    // Name and mobile are required and any typed date must be
                                    // valid. Any other field may be blank.
                                    if (form["name"].orEmpty().isBlank() || form["mobile"].orEmpty().isBlank()) error = "Name and mobile are required."
                                    else if (CUSTOMER_DATE_KEYS.any { form[it].orEmpty().isNotBlank() && form[it].orEmpty().displayToIsoDate() == null }) error = "Please enter valid dates."
                                    else { error = null
                                        // Blank dates are sent as null. A filled date is converted
                                        // from dd-mm-yyyy to ISO, which the check above has
                                        // already confirmed will work. Other fields go through
                                        // orNull, and vipFlag is added as a Boolean. Every key in
                                        // the form is sent, including unchanged ones.
                                        val body = form.mapValues { (k, v) ->
                                            if (k in CUSTOMER_DATE_KEYS) v.ifBlank { null }.let { if (it.isNullOrBlank()) null else it.displayToIsoDate() } else v.orNull()
                                        } + ("vipFlag" to vip)
                                        // On success only a toast is shown; the form keeps the
                                        // edited values.
                                        vm.act(onSuccess = { vm.toast("Customer updated.") }) { customerUpdate(customerId, body) } }
                                }
                            }
                        }
                        "Vehicles" -> VehiclesTab(customerId, c.str("name") ?: "", c.str("mobile") ?: "", vehicles, vm, busy) { error = it }
                        "Dates" -> DatesTab(customerId, vehicles, c.arr("importantDates"), vm, busy) { error = it }
                        "Quotes" -> QuotesTab(customerId, vehicles, vm, busy) { error = it }
                        "Social" -> SocialTab(customerId, c.obj("socialProfile"), vm, busy) { error = it }
                        "Documents" -> DocumentsTab(customerId, c.arr("documents"), vm) { error = it }
                        "Photos" -> PhotosTab(customerId, c.arr("photos"), vm) { error = it }
                    }
                }
            }
        }
    }
}

// ── Small shared bits ─────────────────────────────────────────────────

@Composable
internal fun TabScroll(content: @Composable () -> Unit) {
    // Scrollable, padded column used by every tab body, with 8 dp between items and extra space at
    // the bottom.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp).padding(bottom = 50.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

/**
 * Full-width gold text link with a circled plus in front, used both to open forms and to start
 * uploads.
 */
@Composable
fun AddLink(label: String, onClick: () -> Unit) {
    Text("⊕  $label", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = StaffColors.gold,
        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp))
}

/**
 * Gold full-width button. Taps are dropped while busy, but its look does not change, so callers
 * change the label to show progress.
 */
@Composable
fun SmallSave(label: String, busy: Boolean, onClick: () -> Unit) {
    Surface(color = StaffColors.gold, shape = RoundedCornerShape(10.dp), modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        onClick = { if (!busy) onClick() }) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(vertical = 11.dp)) {
            Text(label, color = onGold, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold) }
    }
}

/**
 * Inline form that records a policy for one vehicle. Insurer, policy number, and an expiry that
 * converts from dd-mm-yyyy to ISO are required; the other fields are optional. On success onDone
 * runs, which the Vehicles tab uses to close the card. The field values live in local state, so
 * they are lost once the card leaves composition.
 */
@Composable
private fun BuyInsuranceCard(
    vehicle: JsonElement,
    customerName: String,
    customerMobile: String,
    vm: StaffDataViewModel,
    busy: Boolean,
    onDone: () -> Unit,
    onCancel: () -> Unit,
    setError: (String?) -> Unit,
) {
    var insurer by remember { mutableStateOf("") }; var policyNo by remember { mutableStateOf("") }
    var startDate by remember { mutableStateOf("") }; var expiryDate by remember { mutableStateOf("") }
    var sumInsured by remember { mutableStateOf("") }; var grossPremium by remember { mutableStateOf("") }
    var netPremium by remember { mutableStateOf("") }
    StaffCard {
        Column(verticalArrangement = Arrangement.Top) {
            Text(
                text = "Buy Insurance \u2014 ${vehicle.str("registrationNumber") ?: ""}", fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold, color = StaffColors.ink,
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 10.dp)) {
                FormField(value = insurer, onValueChange = { insurer = it }, label = "Insurer name *")
                FormField(value = policyNo, onValueChange = { policyNo = it }, label = "Policy number *")
                DateFormField(value = startDate, onValueChange = { startDate = it }, label = "Policy start date (dd-mm-yyyy)")
                DateFormField(value = expiryDate, onValueChange = { expiryDate = it }, label = "Policy expiry date * (dd-mm-yyyy)")
                FormField(value = sumInsured, onValueChange = { sumInsured = it }, label = "Sum insured (IDV)", keyboard = KeyboardType.Number)
                FormField(value = grossPremium, onValueChange = { grossPremium = it }, label = "Gross premium", keyboard = KeyboardType.Number)
                FormField(value = netPremium, onValueChange = { netPremium = it }, label = "Net premium", keyboard = KeyboardType.Number)
            }
            // The label changes to Saving… while busy.
            SmallSave(if (busy) "Saving\u2026" else "Save Policy", busy) {
                // The date fields hold dd-mm-yyyy; convert the expiry to ISO for the API.
                val expiryIso = displayToIsoDate(expiryDate)
                if (insurer.isNotBlank() && policyNo.isNotBlank() && expiryIso != null) {
                    setError(null)
                    vm.act(onSuccess = { onDone() }) {
                        submitBuyInsurance(customerName, customerMobile, vehicle, expiryIso, mutableStateOf(insurer), mutableStateOf(policyNo), mutableStateOf(startDate), mutableStateOf(sumInsured), mutableStateOf(grossPremium), mutableStateOf(netPremium))
                    }
                } else {
                    // Nothing is sent; the message appears on the screen's shared error line.
                    setError("Insurer, policy number and a valid expiry date are required.")
                }
            }
            // Cancel stays tappable even while busy.
            SmallSave("Cancel", false, onCancel)
        }
    }
}

/**
 * Lists the customer's vehicles and lets one vehicle at a time replace its card with the Buy
 * Insurance form. An add-vehicle form sits behind a link. The add-form fields are held here as
 * state holders and passed to the form content, so they keep their values when the form card is
 * closed and reopened within this tab.
 */
@Composable
private fun VehiclesTab(customerId: String, customerName: String, customerMobile: String, vehicles: JsonArray, vm: StaffDataViewModel, busy: Boolean, setError: (String?) -> Unit) {
    // Vehicle add-form fields and the toggle that shows the form card.
    val showVForm  = remember { mutableStateOf(false) }
    // The vehicle type starts at CAR.
    val vReg = remember { mutableStateOf("") }; val vType = remember { mutableStateOf("CAR") }; val vMake = remember { mutableStateOf("") }
    val vModel     = remember { mutableStateOf("") }; val vVariant = remember { mutableStateOf("") }; val vFuel = remember { mutableStateOf("") }
    val vColour   = remember { mutableStateOf("") }
    // Tracks which vehicle's card has the "Buy Insurance" form open (vehicle id, or null = none).
    val buyingForId    = remember { mutableStateOf<String?>(null) }
    TabScroll {
        // Vehicles appear in the order of the JSON array.
        vehicles.forEach { vEl ->
            val v: JsonElement = vEl
            // The vehicle whose Buy Insurance form is open shows that form in place of its card.
            if (buyingForId.value == v.str("id")) {
                // Both callbacks clear the open id, which puts the vehicle's normal card back.
                val close = remember { { buyingForId.value = null } }
                val done = remember { { buyingForId.value = null } }
                BuyInsuranceCard(
                    v, customerName, customerMobile, vm, busy,
                    close,
                    done,
                    setError,
                )
            } else {
                // The number of compliance dates attached to this vehicle, shown on its card.
                val dateCount = v.arr("importantDates").size
                // The card content receives the holder, so its Buy Insurance action can set this
                // vehicle's id.
                StaffCard { VehicleCardContent(v, dateCount, buyingForId) }
            }
        }
        if (vehicles.isEmpty()) Text("No vehicles added yet.", color = StaffColors.muted, fontSize = 13.sp)
        // Add vehicle: a link until tapped, then the form card.
        if (showVForm.value) {
            // The form content receives showVForm, so it can close itself.
            StaffCard { VehiclesTabContent(busy, setError, vm, customerId, vReg, vType, vMake, vModel, vVariant, vFuel, vColour, showVForm) }
        } else {
            // Tapping the link only sets the flag; the form card appears on the next
            // recomposition.
            val openVForm = remember { { showVForm.value = true } }
            AddLink("Add Vehicle", openVForm)
        }
    }
}

/**
 * Lists the customer's compliance dates with an overdue flag, and ends with a form to add a date,
 * optionally tied to a vehicle. The form state lives here, so it persists while the tab
 * recomposes.
 */
@Composable
private fun DatesTab(
    customerId: String, vehicles: JsonArray, dates: JsonArray, vm: StaffDataViewModel,
    busy: Boolean, setError: (String?) -> Unit,
) {
    val dateType = remember { mutableStateOf("INSURANCE") }
    val dateValue = remember { mutableStateOf("") }
    // An empty string means no vehicle is picked.
    val vehicleId = remember { mutableStateOf("") }

    TabScroll {
        dates.forEach { dt ->
            // A date that can't be parsed is never treated as overdue.
            val overdue = (parseDateMillis(str(dt, "dateValue")) ?: Long.MAX_VALUE) < System.currentTimeMillis()
            StaffCard(padding = 14) {
                DatesTabDateRow(dt, overdue)
            }
        }
        if (dates.isEmpty()) Text("No compliance dates yet.", color = StaffColors.muted, fontSize = 13.sp)

        StaffCard(padding = 14) {
            // DatesTabContent returns a composable lambda, which the trailing call invokes at
            // once.
            DatesTabContent(vehicles, busy, setError, vm, customerId, dateType, vehicleId, dateValue)()
        }
    }
}

// ── Documents tab ─────────────────────────────────────────────────────────────

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DocumentsTab(customerId: String, documents: JsonArray, vm: StaffDataViewModel, setError: (String?) -> Unit) {
    // Lists uploaded documents by type and URL, and uploads a picked file under the selected
    // document type. The type chip is chosen before picking, and the holder itself goes to the
    // request. uploading is set before act starts and cleared in onDone; while it is set, the link
    // shows Uploading… and taps do nothing.
    val type = remember { mutableStateOf("Aadhaar") }
    val uploading = remember { mutableStateOf(false) }
    val picker = rememberDocPicker(
        onFile = { uri ->
            uploading.value = true
            vm.act(onDone = { uploading.value = false }) { postCustomerDocument(customerId, uri, type) }
        },
        onError = { setError(it) },
    )

    TabScroll {
        documents.forEach { d ->
            StaffCard(padding = 14) {
                Column {
                    Text(str(d, "type") ?: "Document", color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // A document without a url shows only its type line.
                    str(d, "url")?.let { Text(it, color = StaffColors.subtle, fontSize = 12.sp, maxLines = 2) }
                }
            }
        }
        if (documents.isEmpty()) Text("No documents uploaded yet.", color = StaffColors.muted, fontSize = 13.sp)

        StaffCard(padding = 14) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Document type", color = StaffColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    DOCUMENT_TYPES.forEach { opt ->
                        FilterChip(selected = type.value == opt, onClick = { type.value = opt }, label = { Text(opt, fontSize = 11.sp) })
                    }
                }
                // While uploading, an empty lambda takes the place of the picker action.
                AddLink(if (uploading.value) "Uploading…" else "Choose File", if (uploading.value) { {} } else picker.file)
            }
        }
    }
}

// ── Photos tab ────────────────────────────────────────────────────────────────

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PhotosTab(customerId: String, photos: JsonArray, vm: StaffDataViewModel, setError: (String?) -> Unit) {
    // Shows photos as a wrapping grid of 90 dp cropped tiles, each with a remove button. A picked
    // photo is uploaded through act, with the same uploading guard the Documents tab uses.
    val uploading = remember { mutableStateOf(false) }
    val picker = rememberDocPicker(
        false,
        { uri -> uploading.value = true; vm.act(onDone = { uploading.value = false }) { postCustomerPhoto(customerId, uri) } },
        { setError(it) },
    )
    TabScroll {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            photos.forEach { photo ->
                Box(Modifier.size(90.dp).clip(RoundedCornerShape(10.dp)).background(StaffColors.layer)) {
                    AsyncImage(str(photo, "url"), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    // Tapping the cross runs deactivatePhoto through act at once, with no
                    // confirmation step.
                    Box(
                        Modifier.align(Alignment.TopEnd).padding(2.dp).size(22.dp).clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.9f))
                            .clickable { vm.act { deactivatePhoto(photo) } }
                            .padding(3.dp),
                    ) { Icon(androidx.compose.material.icons.Icons.Filled.Close, "Remove photo", tint = StaffColors.danger) }
                }
            }
        }
        if (photos.isEmpty()) Text("No photos yet.", color = StaffColors.muted, fontSize = 13.sp)
        // Taps during an upload are ignored.
        AddLink(if (uploading.value) "Uploading…" else "Upload Photo", { if (!uploading.value) picker.photo() })
    }
}

// Social handles and contact permissions of a customer, seeded from the profile.
@Composable private fun SocialTab(customerId: String, profile: JsonObject?, vm: StaffDataViewModel, busy: Boolean, setError: (String) -> Unit) {
    // Each holder is seeded from the profile only on first composition, because remember has no
    // key here, so a later profile value does not refill the fields. The holders themselves, not
    // their values, go to putSocialProfile.
    val igS = remember { mutableStateOf(str(profile, "instagramHandle") ?: "") }; var ig by igS
    val fbS = remember { mutableStateOf(str(profile, "facebookHandle") ?: "") }; var fb by fbS
    val bdS = remember { mutableStateOf(bool(profile, "birthdayPermission")) }; var bd by bdS
    val mkS = remember { mutableStateOf(bool(profile, "marketingPermission")) }; var mk by mkS
    TabScroll {
        StaffCard {
            OutlinedTextField(ig, { ig = it }, label = { Text("Instagram") }, leadingIcon = { Text("@") },
                singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth())
            OutlinedTextField(fb, { fb = it }, label = { Text("Facebook") },
                singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth())
            SwitchRow("Birthday permission", bd) { bd = it }
            SwitchRow("Marketing messages", mk) { mk = it }
            Spacer(Modifier.height(4.dp))
            // Errors from this save reach the shared error line through onError; the button is
            // disabled while busy.
            Button(onClick = { vm.act(onError = { setError(it) }) { putSocialProfile(customerId, igS, fbS, bdS, mkS) } },
                enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Save links") }
        }
    }
}

/**
 * Label on the left and switch on the right, spread across the full width.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        Switch(checked, onChange)
    }

// ── Requests and form pieces ──────────────────────────────────────────────────

/** The new customer's fields (rows of the form card). */
private fun newCustomerFormContent(
    name: MutableState<String>, mobile: MutableState<String>, whatsapp: MutableState<String>, city: MutableState<String>, email: MutableState<String>,
): @Composable ColumnScope.() -> Unit = {
    LineField("Name *", readName(name), { writeName(name, it) }, first = true)
    LineField("Mobile *", readMobile(mobile), { writeMobile(mobile, it) }, type = KeyboardType.Phone)
    LineField("WhatsApp", readWhatsapp(whatsapp), { writeWhatsapp(whatsapp, it) }, type = KeyboardType.Phone)
    LineField("City", readCity(city), { writeCity(city, it) })
    LineField("Email", readEmail(email), { writeEmail(email, it) }, type = KeyboardType.Email)
}

/** POST customer-crm/customers. */
private fun newCustomerAction(
    name: MutableState<String>, mobile: MutableState<String>, whatsapp: MutableState<String>, city: MutableState<String>, email: MutableState<String>,
): suspend StaffRepository.() -> Result<JsonElement> = {
    post("customer-crm/customers", jsonOf("name" to name.value.trim(), "mobile" to mobile.value.trim(),
        "whatsapp" to whatsapp.value.orNull(), "city" to city.value.orNull(), "email" to email.value.orNull()))
}

/** PUT customer-crm/customers/{id}. */
private suspend fun StaffRepository.customerUpdate(customerId: String, body: Map<String, Any?>) =
    put("customer-crm/customers/$customerId", jsonOf(*body.toList().toTypedArray()))

/** Overview sections: 0 contact, 1 address, 2 profile, 3 nominee, 4 internal notes. */
@Composable
private fun FormFields(form: SnapshotStateMap<String, String>, section: Int, vip: MutableState<Boolean> = mutableStateOf(false)) {
    // Any section number outside 0 to 3 renders the internal notes field. Only section 2 uses vip;
    // the other calls get a fresh default holder that nothing reads.
    when (section) {
        0 -> StaffCustomerContactFields(form)
        1 -> StaffCustomerAddressFields(form)
        2 -> StaffCustomerFormContent(form, vip)
        3 -> {
            LineField("Nominee Name", formValue(form, "nomineeName"), { form["nomineeName"] = it }, first = true)
            PickerRow("Nominee Relation", NOMINEE_RELATIONS, formValue(form, "nomineeRelation"), { form["nomineeRelation"] = it })
            LineField("Nominee Mobile", formValue(form, "nomineeMobile"), { form["nomineeMobile"] = it }, type = KeyboardType.Phone)
            // date = true marks this as a dd-mm-yyyy field; the save rejects it if it is filled
            // but cannot be converted.
            LineField("Nominee Date of Birth", formValue(form, "nomineeDateOfBirth"), { form["nomineeDateOfBirth"] = it }, date = true)
        }
        else -> LineField("Internal Notes", formValue(form, "internalNotes"), { form["internalNotes"] = it }, multiline = true, first = true)
    }
}
