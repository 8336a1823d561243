/*
 * Admin screens for staff: site-content settings, SLA hours, the role permission matrix,
 * promotions with prize rows, and pricing rate cards per catalogue variant, plus helpers for
 * category field definitions. Each screen gets a StaffDataViewModel from Hilt and starts a single
 * vm.load of its endpoint in a LaunchedEffect. It reads the loaded JSON array from state.data,
 * using an empty array when the data is missing or not an array, and keeps form input in
 * remembered Compose state. Saves go through vm.mutate, vm.act or direct api/repo calls and are
 * followed by a reload. The permissions and promotions screens first check for the SUPER_ADMIN
 * role and call onBack for anyone else.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Pill colour for PAUSED promotions in PROMO_COLOR.
 */
private val AMBER = Color(0xFFB4872E)
/**
 * Pill colour for APPROVED promotions in PROMO_COLOR.
 */
private val BLUE = Color(0xFF0369A1)

/** Staff-permission role codes, in display order; sent as "role" in toggle requests. */
val PERM_ROLES = listOf(
    "SUPER_ADMIN", "SALES_ADMIN", "FINANCE_ADMIN", "DEALER_MANAGER",
    "DEALER_EXECUTIVE", "FINANCE_EXECUTIVE", "INSURANCE_EXECUTIVE", "CUSTOMER",
)

/**
 * Maps each code in PERM_ROLES to a title-cased label; the keys match PERM_ROLES one to one.
 */
val PERM_ROLE_LABEL = mapOf(
    "SUPER_ADMIN" to "Super Admin",
    "SALES_ADMIN" to "Sales Admin",
    "FINANCE_ADMIN" to "Finance Admin",
    "DEALER_MANAGER" to "Dealer Manager",
    "DEALER_EXECUTIVE" to "Dealer Executive",
    "FINANCE_EXECUTIVE" to "Finance Executive",
    "INSURANCE_EXECUTIVE" to "Insurance Executive",
    "CUSTOMER" to "Customer",
)

/**
 * Promotion status codes; PROMO_COLOR has an entry for each one, and openPromotion and
 * PromotionsContent both treat a missing status as DRAFT.
 */
val PROMO_STATUSES = listOf("DRAFT", "APPROVED", "ACTIVE", "PAUSED", "COMPLETED", "CANCELLED")

/**
 * Status-pill colours for the promotion list; PromotionsContent uses StaffColors.muted for any
 * status not in this map.
 */
private val PROMO_COLOR = mapOf(
    "DRAFT" to StaffColors.muted,
    "APPROVED" to BLUE,
    "ACTIVE" to TEAL,
    "PAUSED" to AMBER,
    "COMPLETED" to StaffColors.ink,
    "CANCELLED" to StaffColors.red,
)

/**
 * Data type codes for category field definitions; openField uses TEXT when a definition has no
 * dataType.
 */
val FIELD_TYPES = listOf(
    "TEXT", "LONG_TEXT", "INTEGER", "NUMBER", "DECIMAL", "BOOLEAN", "SELECT", "MULTI_SELECT",
    "CURRENCY", "PERCENTAGE", "DATE", "VALUE_UNIT", "IMAGE", "URL",
)

/** Plain text of a JSON value; null and JSON null give an empty string. */
private fun stringify(v: JsonElement?): String =
    if (v != null && v != JsonNull) {
        // Primitives give their raw content without JSON quotes, so the string "abc" gives abc and
        // the number 5 gives 5; objects and arrays give their JSON text.
        if (v is JsonPrimitive) v.content else v.toString()
    } else {
        ""
    }

/**
 * Lists site settings grouped under headings, and opens an edit sheet when a row is tapped. Saving
 * sends a PUT of {"value": text} for that key, then closes the sheet and reloads the list so the
 * row shows the stored value.
 */
@Composable
fun AdminSiteContentScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    // The screen recomposes whenever the view model publishes new state, including after a reload.
    val s by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    // The setting being edited; while it is non-null the FormSheet is shown, and closing the sheet
    // sets it back to null.
    val editing = remember { mutableStateOf<JsonElement?>(null) }
    // The text being edited, held apart from the loaded row so typing never changes state.data
    // before a save succeeds.
    val value = remember { mutableStateOf("") }
    // Keyed on Unit, so the list is fetched once when the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.load("site-settings/admin/list") }

    // Null or non-array data becomes an empty array, so the list renders with no rows instead of
    // failing a cast.
    val rows = (s.data as? JsonArray) ?: JsonArray(emptyList())
    // groupBy keeps the order in which each group first appears and the row order within it, so
    // sections follow server order; rows without a group fall under General.
    val groups = rows.groupBy { str(it, "group") ?: "General" }
    StaffScaffold("Site Content", onBack = onBack) {
        MessageToaster(vm)
        when {
            s.loading -> StaffLoading()
            else -> PullToRefreshBox(
                isRefreshing = s.refreshing, onRefresh = { vm.reload() },
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Group names serve as item keys and are unique because groupBy merges rows
                    // that share a group. Row keys fall back from _id to key to an empty string.
                    groups.forEach { (group, items) ->
                        item(key = group) { Text(group, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp, bottom = 2.dp)) }
                        items(items, key = { str(it, "_id") ?: (str(it, "key") ?: "") }) { item ->
                            Row(
                                Modifier.fillMaxWidth().clickable { editing.value = item; value.value = str(item, "value") ?: "" }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    // Shows the label when there is one and otherwise the key, so
                                    // a setting without a label still has a readable title.
                                    Text(str(item, "label") ?: str(item, "key") ?: "", maxLines = 2, overflow = TextOverflow.Ellipsis)
                                    Text(str(item, "key") ?: "", style = MaterialTheme.typography.labelSmall, color = StaffColors.muted, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The sheet reads its key from the tapped element as it was captured, not from any newer
        // list data.
        editing.value?.let { e ->
            val key = str(e, "key") ?: ""
            // The title falls back to the key when the setting has no label.
            FormSheet(title = str(e, "label") ?: key, onClose = { editing.value = null }) {
                Text("Key: $key", style = MaterialTheme.typography.labelSmall, color = StaffColors.muted)
                FormField("Value", value.value) { value.value = it }
                // Disabled while the view model is busy, so repeated taps during a save do not
                // send a second PUT.
                Button(
                    enabled = !busy,
                    onClick = {
                        vm.mutate("PUT", endpoint = "site-settings/admin/$key", body = buildJsonObject { put("value", value.value) }) { editing.value = null; vm.reload() }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Save") }
            }
        }
    }
}

/**
 * Loads SLA configuration rows and keeps one editable hour string per SLA key in a shared map.
 * Each keyed row is drawn as a StaffCard through AdminSlaRow, which gets the same map and view
 * model.
 */
@Composable
fun AdminSlaScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    // Maps SLA key to hour text. Every AdminSlaRow reads and writes this one map, so the values
    // stay in place across recompositions.
    val edits = remember { mutableStateMapOf<String, String>() }
    LaunchedEffect(Unit) { vm.load("leads/sla-config") }

    // Non-array data gives an empty list, and then no cards are drawn.
    val rows = (state.data as? JsonArray) ?: JsonArray(emptyList())

    // Seed the editable hour values from the loaded SLA rows.
    LaunchedEffect(state.data) {
        // Runs again each time state.data changes, for example after a reload, and overwrites any
        // unsaved edits for the keys it finds.
        rows.forEach { el ->
            val key = el.str("key") ?: return@forEach
            // Hours are cut down to a whole number by toLong, so 24.9 shows as 24, and a missing
            // hours value gives an empty field.
            edits[key] = el.num("hours")?.toLong()?.toString() ?: ""
        }
    }

    StaffScaffold("SLA Settings", onBack) {
        MessageToaster(vm)
        // While loading, only the spinner is shown; the explanatory text and cards appear once
        // data has arrived.
        if (state.loading) StaffLoading() else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Text("Response-time targets used to flag overdue leads and same-day deals across the CRM.", color = StaffColors.muted, fontSize = 12.sp, lineHeight = 17.sp, modifier = Modifier.padding(18.dp, 14.dp, 18.dp, 0.dp))
            state.error?.let { StaffMessage(it, true) }
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Rows without a key are skipped here, as they are when edits is seeded, so every
                // card rendered has a key to look up in edits.
                rows.forEach { r ->
                val key = r.str("key") ?: return@forEach
                StaffCard(padding = 14) { AdminSlaRow(r, key, edits, vm) }
            }
        }
        }
    }
}

/**
 * Shows the permission matrix grouped by module, with one toggle per role for each permission.
 * Toggles update a local override map at once and post the change, and a failed post puts the
 * previous value back and shows its message.
 */
@Composable
fun AdminPermissionsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val s by vm.state.collectAsState()
    // Name of the one expanded module; tapping another module collapses the previous one.
    var expanded by remember { mutableStateOf<String?>(null) }
    // Null shows toggles for every role in PERM_ROLES; a role code limits each permission to that
    // single role's toggle.
    var roleFilter by remember { mutableStateOf<String?>(null) }
    // Optimistic grants keyed "ROLE:code". Each entry is written before its request is sent and
    // flipped back if the request fails.
    var overrides = remember { mutableStateMapOf<String, Boolean>() }   // "ROLE:code" -> bool
    // Message of the last failed toggle; it is shown in place of s.error while set, and cleared
    // when the next toggle starts.
    var err by remember { mutableStateOf<String?>(null) }
    // The coroutine scope is tied to this composition, so toggle requests still running are
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    // A local toggle wins over the role's grant from the server matrix.
    fun granted(p: JsonElement, role: String): Boolean = granted(overrides, p, role)

    // Users without the SUPER_ADMIN role are sent back without the matrix ever being requested.
    LaunchedEffect(Unit) {
        if (vm.getUser()?.role != "SUPER_ADMIN") onBack() else vm.load("permissions/matrix")
    }

    // Each array entry is one permission carrying code, label, module and a roles object of
    // booleans.
    val rows = (s.data as? JsonArray) ?: JsonArray(emptyList())
    // Permissions without a module are grouped under an empty module name.
    val modules = rows.groupBy { str(it, "module") ?: "" }

    StaffScaffold("Permissions", onBack) {
        // Returns from the scaffold content early, so the header, chips and list are not composed
        // while loading.
        if (s.loading) { StaffLoading(); return@StaffScaffold }
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.padding(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 4.dp)) {
                // Worked example: 40 permission rows spread over 6 module names read "40
                // permissions across 6 modules".
                Text("${rows.size} permissions across ${modules.size} modules",
                    fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.Ink)
                Text("Pick a role to see and toggle exactly what it can do.",
                    color = StaffColors.Muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
            }

            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp).padding(top = 10.dp),
                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                // Selecting this chip clears the role filter, so every role's toggle shows again.
                Chip("All Roles", roleFilter == null, StaffColors.Ink) { roleFilter = null }
                PERM_ROLES.forEach { r ->
                    val col = ROLE_COLOR[r] ?: StaffColors.Gold
                    Surface(onClick = { roleFilter = r }, shape = RoundedCornerShape(20.dp),
                        color = if (roleFilter == r) col else StaffColors.Card,
                        border = BorderStroke(1.dp, if (roleFilter == r) col else StaffColors.Line)) {
                        Text(r.replace("_"," "), Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                            color = if (roleFilter == r) Color.White else col, fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold,
                            maxLines = 1, softWrap = false)
                    }
                }
            }

            (err ?: s.error)?.let { StaffMessage(it, true) }

            // weight(1f) lets the list take whatever height the header and chip row leave free.
            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each module is one list item holding its card, and expansion is tracked by
                // module name in expanded rather than by item state.
                modules.forEach { (mod, perms) ->
                    item {
                        Card {
                            // Tapping the expanded module collapses it; tapping any other module
                            // expands that one.
                            Column(Modifier.clickable { expanded = if (expanded == mod) null else mod }) {
                                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text("$mod module", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.Ink)
                                        Text("${perms.size} permissions", color = StaffColors.Muted, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                                    }
                                    Text(if (expanded == mod) "▾" else "▸", color = StaffColors.Muted, fontSize = 13.sp)
                                }
                                // Permission rows are composed only for the expanded module.
                                if (expanded == mod) Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                                    perms.forEach { p ->
                                        val visibleRoles = if (roleFilter != null) listOf(roleFilter!!) else PERM_ROLES
                                        Column(Modifier.padding(vertical = 6.dp)) {
                                            Text(str(p, "label") ?: "", fontSize = 12.5.sp, fontWeight = FontWeight.Bold, color = StaffColors.Ink)
                                            Text(str(p, "code") ?: "", color = StaffColors.Muted, fontSize = 10.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.padding(top = 2.dp))
                                            Row(Modifier.padding(top = 5.dp).horizontalScroll(rememberScrollState()),
                                                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                                visibleRoles.forEach { role ->
                                                    val on = granted(p, role)
                                                    // Example: SALES_ADMIN not granted code X. A tap
                                                    // sets the override to true and posts allowed=true,
                                                    // and if the post fails the override goes back to
                                                    // false and err holds the message.
                                                    Surface(
                                                        onClick = {
                                                            val v = !on
                                                            overrides["$role:${str(p, "code")}"] = v
                                                            err = null
                                                            scope.launch {
                                                                // The body names the role, the permission code (an
                                                                // empty string when it is missing) and the new
                                                                // allowed value.
                                                                vm.api.post("permissions/toggle",
                                                                    jsonOf("role" to role, "permissionCode" to (str(p, "code") ?: ""), "allowed" to v))
                                                                    .onFailure { e ->
                                                                        overrides["$role:${str(p, "code")}"] = !v
                                                                        // Shown above the list through the err-or-s.error
                                                                        // message line.
                                                                        err = e.message
                                                                    }
                                                            }
                                                        },
                                                        shape = RoundedCornerShape(7.dp),
                                                        color = if (on) StaffColors.Green else StaffColors.Bg,
                                                        border = BorderStroke(1.dp, if (on) StaffColors.Green else StaffColors.Line)
                                                    ) {
                                                        Row(Modifier.padding(horizontal = 8.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                                                            Text(if (on) "✓" else "—",
                                                                color = if (on) Color.White else StaffColors.Muted, fontSize = 10.sp); Spacer(Modifier.weight(1f).padding(start = 4.dp))
                                                            Text(role.replace("_"," "), color = if (on) Color.White else StaffColors.Ink, fontSize = 9.5.sp, fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A divider follows each permission's toggle row.
                                        HorizontalDivider(color = StaffColors.Line)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Promotions admin screen: loads promotions for super admins, holds the form state, and lays out
// the scaffold, list, toaster and form sheet.
@Composable
fun AdminPromotionsScreen(
    onBack: () -> Unit,
    vm: StaffDataViewModel = hiltViewModel(),
) {
    // Promotion rows come from state.data after the role-gated load below.
    val state by vm.state.collectAsState()
    // Kept as State and passed to the form content, which reads it when it needs it.
    val busy = vm.busy.collectAsState()

    // Controls whether the add/edit sheet is shown.
    val sheet = remember { mutableStateOf(false) }
    // Null means the sheet adds a new promotion; an element means it edits that one and sets the
    // sheet title.
    val editing = remember { mutableStateOf<JsonElement?>(null) }
    val name = remember { mutableStateOf("") }
    val rule = remember { mutableStateOf("") }
    val start = remember { mutableStateOf("") }
    val end = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("DRAFT") }
    // Starts with one blank prize row so the form always has at least one row to fill in.
    val prizes = remember { mutableStateListOf(PrizeRow()) }
    val formError = remember { mutableStateOf<String?>(null) }

    // Only super admins may see promotions; everyone else is sent back.
    LaunchedEffect(Unit) {
        // Users without the SUPER_ADMIN role are sent back before any promotions are requested.
        if (vm.user?.role != "SUPER_ADMIN") onBack() else vm.load("promotions")
    }

    // Non-array data becomes an empty array, and PromotionsContent then shows its empty message.
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())

    // Opening with an element hands off to openPromotion; opening with null resets every field to
    // add-mode defaults.
    fun open(item: JsonElement?) {
        if (item != null) return openPromotion(item, prizes, editing, formError, name, rule, start, end, status, sheet)
        // Clearing editing switches the sheet to add mode.
        editing.value = null
        formError.value = null
        prizes.clear()
        name.value = ""; rule.value = ""; status.value = "DRAFT"; start.value = ""; end.value = ""
        // A single empty prize row after clearing, matching the initial form state.
        prizes.add(PrizeRow("", "", ""))
        sheet.value = true
    }

    // The floating button always opens a blank add form.
    StaffScaffold("Promotions", onBack, fab = { Fab { open(null) } }) {
        MessageToaster(vm)
        when {
            state.loading -> StaffLoading()
            else -> PullToRefreshBox(
                isRefreshing = state.refreshing,
                onRefresh = { vm.reload() },
            ) {
                // Tapping a card passes its element to open, which fills the form for editing.
                PromotionsContent(state, rows) { open(it) }
            }
        }

        // The sheet is composed only while sheet is true; dismissing it hides the sheet but keeps
        // the field values until open resets them.
        if (sheet.value) {
            // The title depends on whether a promotion is being edited.
            FormSheet(if (editing.value != null) "Edit Promotion" else "Add Promotion",
                onDismiss = { sheet.value = false }) {
                    PromotionsFormContent(prizes, formError, name, rule, start, end, editing,
                        status, vm, sheet, busy)
                }
        }
    }
}

/**
 * Thin accessors for State values; openPromotion uses the write helpers to set the form fields.
 */
private fun readStaffData(s: androidx.compose.runtime.State<StaffData>) = s.value

private fun readBusy(b: androidx.compose.runtime.State<Boolean>) = b.value

private fun readSheet(s: androidx.compose.runtime.MutableState<Boolean>) = s.value

private fun writeSheet(s: androidx.compose.runtime.MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readEditing(s: androidx.compose.runtime.MutableState<JsonElement?>) = s.value

private fun writeEditing(s: androidx.compose.runtime.MutableState<JsonElement?>, v: JsonElement?) { s.value = v }

private fun readRule(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeRule(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readStart(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeStart(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readEnd(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeEnd(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readStatus(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeStatus(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readFormError(s: androidx.compose.runtime.MutableState<String?>) = s.value

private fun writeFormError(s: androidx.compose.runtime.MutableState<String?>, v: String?) { s.value = v }

// Loads a promotion into the edit form, rebuilds its prize rows and shows the sheet.
private fun openPromotion(
    p: JsonElement,
    prizes: androidx.compose.runtime.snapshots.SnapshotStateList<PrizeRow>,
    editing: androidx.compose.runtime.MutableState<JsonElement?>,
    formError: androidx.compose.runtime.MutableState<String?>,
    name: androidx.compose.runtime.MutableState<String>,
    rule: androidx.compose.runtime.MutableState<String>,
    start: androidx.compose.runtime.MutableState<String>,
    end: androidx.compose.runtime.MutableState<String>,
    status: androidx.compose.runtime.MutableState<String>,
    sheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Setting editing first means the sheet opens in edit mode with the title "Edit Promotion".
    writeEditing(editing, p)
    writeFormError(formError, null)
    name.value = str(p, "name") ?: ""
    writeRule(rule, str(p, "eligibilityRule") ?: "")
    // Start and end dates are turned into display form by isoToDisplay before they are placed in
    // the form.
    writeStart(start, isoToDisplay(str(p, "startAt")))
    writeEnd(end, isoToDisplay(str(p, "endAt")))
    // A promotion without a status opens as DRAFT.
    writeStatus(status, str(p, "status") ?: "DRAFT")
    // The old rows are cleared first, so prize rows from a promotion opened earlier never carry
    // over.
    prizes.clear()
    // Each prizeConfig entry becomes one PrizeRow of label, value and probability strings.
    val cfg = arr(p, "prizeConfig")
    // An empty prize config still gives one blank row. Example for the rows: value 500.0 shows as
    // 500 and 12.5 as 12.5, while probability always uses toString, so 0.25 shows as 0.25.
    if (cfg.isEmpty()) prizes.add(PrizeRow())
    else cfg.forEach {
        // Whole prize values are shown without a decimal part.
        prizes.add(PrizeRow(str(it, "label") ?: "", num(it, "value")?.let { v -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString() } ?: "", num(it, "probability")?.toString() ?: ""))
    }
    // The sheet is shown only after every field has been filled, so it never shows stale values
    // for a frame.
    writeSheet(sheet, true)
}

/** Admin pricing: rate cards and rate history per catalogue variant. */
@Composable
fun AdminPricingScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    // state holds the brand → model → variant catalogue loaded below.
    val state by vm.state.collectAsState(); val busy by vm.busy.collectAsState()
    val scope = rememberCoroutineScope()
    // The dealer list, fetched separately, feeds the dealer chips shown under the DEALER_CITY
    // scope.
    var dealers by remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    // The selected brand, model and variant ids; an empty string means nothing is selected at that
    // level.
    var brandId by remember { mutableStateOf("") }; var modelId by remember { mutableStateOf("") }; var variantId by remember { mutableStateOf("") }
    // rate-card form
    var scope2 by remember { mutableStateOf("GLOBAL") }; var dealerSel by remember { mutableStateOf("") }
    // City and the three amount fields; the amounts are plain text and are converted to paise only
    // when saved.
    var city by remember { mutableStateOf("") }; var ex by remember { mutableStateOf("") }; var rto by remember { mutableStateOf("") }; var ins by remember { mutableStateOf("") }
    var formErr by remember { mutableStateOf<String?>(null) }
    // Rate history for the selected variant, and a flag shown while it loads.
    var history by remember { mutableStateOf<List<JsonElement>>(emptyList()) }; var histLoading by remember { mutableStateOf(false) }
    // Runs once: the catalogue goes through vm.load into state, while dealers come from a direct
    // repository call.
    LaunchedEffect(Unit) {
        vm.load("catalogue/full")
        // A failed request leaves the dealer list empty, and a response that is not an array also
        // gives an empty list.
        vm.repo.get("dealers").onSuccess { dealers = it as? JsonArray ?: emptyList() }
    }
    // The catalogue is an array of brands, each with models, and each model with variants.
    val catalogue = state.data as? JsonArray ?: JsonArray(emptyList())

    // Keeps only the digits and the decimal point and returns paise, so "1,25,000.50" becomes
    // 12500050. Empty or unparseable input gives 0, which the save step treats as "not entered".
    fun paise(v: String) = v.filter { it.isDigit() || it == '.' }.toBigDecimalOrNull()?.movePointRight(2)?.toLong() ?: 0L

    // Fetches market prices for one variant in the screen's coroutine scope.
    fun loadHistory(vid: String) {
        scope.launch {
            histLoading = true
            // A failed request or a non-array response is treated as an empty history.
            val r = vm.repo.get("market-prices?variantId=$vid").getOrNull() as? JsonArray ?: emptyList()
            // The result is dropped if another variant was picked while the request was running,
            // so a slow answer for an earlier variant cannot replace the current history.
            if (vid != variantId) return@launch
            history = r
            histLoading = false
        }
    }

    // Reload the rate history whenever another variant is picked
    LaunchedEffect(variantId) {
        // Clearing the variant empties the history at once; a new id starts a fresh fetch.
        if (variantId.isNotEmpty()) loadHistory(variantId) else history = emptyList()
    }

    StaffScaffold("Pricing", onBack) {
        MessageToaster(vm)
        when {
            state.loading -> StaffLoading()
            else -> {
                // The bottom padding leaves room below the last card when scrolled to the end.
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp).padding(bottom = 50.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    state.error?.let { StaffMessage(it, error = true) }
                    Label0("Brand")
                    // Choosing a brand clears the model and variant, since those ids belong to the
                    // previous brand.
                    HScrollChips(catalogue.mapNotNull { b -> str(b, "id")?.let { it to (str(b, "name") ?: "") } }, brandId) { newId -> brandId = newId; modelId = ""; variantId = "" }
                    // No brand matches an empty id, so the model chips stay hidden until a brand
                    // is chosen.
                    val brand = catalogue.find { str(it, "id") == brandId }
                    if (brand != null) { Label0("Model")
                        // Choosing a model clears the variant for the same reason.
                        HScrollChips(arr(brand, "models").mapNotNull { m -> str(m, "id")?.let { it to (str(m, "name") ?: "") } }, modelId) { newId -> modelId = newId; variantId = "" }
                    }
                    val model = brand?.let { arr(it, "models").find { m -> str(m, "id") == modelId } }
                    // The variant chips appear only once the chosen model id is found under the
                    // chosen brand.
                    if (model != null) { Label0("Variant")
                        // The chip label joins name and fuel type, for example VX (Petrol);
                        // missing parts become empty strings.
                        HScrollChips(arr(model, "variants").mapNotNull { v -> str(v, "id")?.let { it to ((str(v, "name") ?: "") + " (" + (str(v, "fuelType") ?: "") + ")") } }, variantId) { variantId = it }
                    }
                    // The rate card and history appear only once a real variant is found under the
                    // chosen model.
                    val variant = model?.let { arr(it, "variants").find { v -> str(v, "id") == variantId } }
                    if (variant != null) {
                        // The rate-card form: pick a scope, optionally a dealer and city, then
                        // enter the amounts.
                        StaffCard(modifier = Modifier.padding(top = 16.dp)) {
                            Text("Rate card · GLOBAL rates are inherited by all dealers & customers", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                            LazyRow(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Two scope choices; the chosen one is filled with the primary
                                // colour.
                                items(listOf("GLOBAL", "DEALER_CITY")) { SuggestionChip(onClick = { scope2 = it }, label = { Text(it, style = MaterialTheme.typography.labelSmall) }, colors = if (scope2 == it) SuggestionChipDefaults.suggestionChipColors(containerColor = MaterialTheme.colorScheme.primary, labelColor = MaterialTheme.colorScheme.onPrimary) else SuggestionChipDefaults.suggestionChipColors()) } }
                            // Dealer and city inputs appear only for DEALER_CITY, while
                            // payloadBase below takes dealerId and city whenever they are
                            // non-empty.
                            if (scope2 == "DEALER_CITY") {
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
                                    // Dealer chips are labelled name (city); dealers without an id
                                    // are left out.
                                    items(dealers.mapNotNull { d -> str(d, "id")?.let { it to (str(d, "name") ?: "") + " (" + (str(d, "city") ?: "") + ")" } }) { (did, label) -> SuggestionChip(onClick = { dealerSel = did; scope2 = "DEALER_CITY" }, label = { Text(label, style = MaterialTheme.typography.labelSmall) }, colors = if (dealerSel == did) SuggestionChipDefaults.suggestionChipColors(containerColor = MaterialTheme.colorScheme.primary, labelColor = MaterialTheme.colorScheme.onPrimary) else SuggestionChipDefaults.suggestionChipColors()) }
                                }
                                FormField("City", city, { city = it })
                            }
                            // The number keyboard is only a hint; commas and other characters
                            // typed in are removed by paise.
                            FormField("Ex-showroom (₹)", ex, { ex = it }, keyboard = KeyboardType.Number)
                            FormField("Road tax (₹)", rto, { rto = it }, keyboard = KeyboardType.Number)
                            FormField("Insurance suggestion (₹)", ins, { ins = it }, keyboard = KeyboardType.Number)
                            // Builds one price record per positive amount and posts each one.
                            GoldButton("Save rate (Ex-showroom)") {
                                // Fields shared by every record; an empty dealer or city is sent
                                // as null.
                                val payloadBase = mapOf(
                                    "variantId" to variantId,
                                    "scope" to scope2,
                                    "dealerId" to dealerSel.ifEmpty { null },
                                    "city" to city.ifEmpty { null },
                                )
                                // Each positive amount becomes its own record, sharing variant,
                                // scope, dealer and city. Amounts are sent in paise, so 125000
                                // is sent as 12500000. Only the EX_SHOWROOM record also carries
                                // onRoadPrice, set to the same value. Zero or blank fields produce
                                // no record.
                                val drafts = listOfNotNull(
                                    paise(ex).takeIf { it > 0 }?.let { payloadBase + mapOf("priceType" to "EX_SHOWROOM", "price" to it, "onRoadPrice" to it) },
                                    paise(rto).takeIf { it > 0 }?.let { payloadBase + mapOf("priceType" to "ROAD_TAX", "price" to it) },
                                    paise(ins).takeIf { it > 0 }?.let { payloadBase + mapOf("priceType" to "INSURANCE_SUGGESTION", "price" to it) },
                                )
                                // With no positive amount only the error is shown. Otherwise each
                                // draft is its own POST through vm.act, and each success reloads
                                // the history, so three amounts mean three posts and three history
                                // reloads.
                                if (drafts.isEmpty()) formErr = "Enter at least one positive amount"
                                else { formErr = null; drafts.forEach { d -> vm.act(false, { loadHistory(variantId) }) { post("market-prices", jsonOf(*d.toList().toTypedArray())) } } }
                            }
                            formErr?.let { StaffMessage(it, error = true) }
                        }
                        // Rate history for the selected variant, in the order the server returns
                        // it.
                        StaffCard(modifier = Modifier.padding(top = 14.dp)) {
                            Text("Rate history", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                            // While loading, a spinner replaces the list; an empty result shows
                            // the empty state.
                            if (histLoading) StaffLoading()
                            else if (history.isEmpty()) StaffEmpty("No prices yet for this variant.", Icons.Outlined.Image)
                            else history.forEach { Text(inr(it.jsonObject["price"]) + " · " + (str(it, "scope") ?: "") + " (" + (str(it, "priceType") ?: "") + ")", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(vertical = 2.dp)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Section heading used above each chip row on the pricing screen.
 */
@Composable
fun Label0(t: String) = Text(t, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 6.dp))

// Loads the field definitions of a category; a failed or non-array response yields an empty list.
internal fun loadFields(scope: kotlinx.coroutines.CoroutineScope, vm: StaffDataViewModel,
    fieldsBy: SnapshotStateMap<String, List<JsonElement>>, showArchived: MutableState<Boolean>, cat: String) {
    // Runs in the caller's scope and writes the result into fieldsBy under the category id.
    scope.launch {
        // The archived flag is captured before the request, so the response can be checked against
        // the current flag once it arrives.
        val archived = showArchived.value
        // The archived endpoint is called without a category, while the active one is filtered by
        // categoryId on the server.
        val r = if (archived) vm.repo.get("field-definitions/archived")
            else vm.repo.get("field-definitions", mapOf("categoryId" to cat))
        // If the archived toggle changed while the request was running, the response is dropped,
        // so it cannot fill the list for the other mode.
        if (archived != showArchived.value) return@launch
        // A failed or non-array response stores an empty list for this category.
        val arr = (r.getOrNull() as? JsonArray)?.toList() ?: emptyList()
        // For archived (all categories) re-scope to this category.
        fieldsBy[cat] = if (archived) arr.filter { str(it, "categoryId") == cat } else arr
    }
}

/**
 * Fills the field-definition form from f, or resets it for a new field when f is null, then opens
 * the field sheet for category cat.
 */
internal fun openField(fieldCat: MutableState<String?>, editingField: MutableState<JsonElement?>,
    formError: MutableState<String?>,
    fName: MutableState<String>, fKey: MutableState<String>, fType: MutableState<String>,
    fUnit: MutableState<String>, fOptions: MutableState<String>, vis: MutableState<Boolean>,
    filter: MutableState<Boolean>, compare: MutableState<Boolean>, req: MutableState<Boolean>,
    fieldSheet: MutableState<Boolean>, cat: String, f: JsonElement?) {
    // Category, element being edited and error are set first; a null f means the sheet creates a
    // new definition.
    fieldCat.value = cat; editingField.value = f; formError.value = null
    fName.value = str(f, "name") ?: ""
    fKey.value = str(f, "key") ?: ""
    // A definition without a data type opens as TEXT, the first of FIELD_TYPES.
    fType.value = str(f, "dataType") ?: "TEXT"
    fUnit.value = str(f, "unit") ?: ""
    // Options are shown as one comma-separated string: objects give their label and plain strings
    // their content, so ["Red","Blue"] becomes Red, Blue.
    fOptions.value = arr(f, "options").joinToString(", ") { str(it, "label") ?: (it as? kotlinx.serialization.json.JsonPrimitive)?.content ?: "" }
    // A new field defaults to customer-visible with filtering, comparison and required all off; an
    // existing one takes its stored flags.
    vis.value = if (f != null) bool(f, "customerVisible") else true
    filter.value = if (f != null) bool(f, "filterEnabled") else false
    compare.value = if (f != null) bool(f, "comparisonEnabled") else false
    req.value = if (f != null) bool(f, "required") else false
    // The sheet opens last, after every field value has been set.
    fieldSheet.value = true
}

/** A local toggle ("ROLE:code" in [overrides]) wins over the role's grant from the server matrix. */
internal fun granted(overrides: Map<String, Boolean>, p: JsonElement, role: String): Boolean =
    overrides["$role:${str(p, "code")}"] ?: bool(obj(p, "roles"), role)

/** Scrolling (key, label) chips with a trailing-lambda onSelect. */
@Composable
fun HScrollChips(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) = ChipRow(options, selected, onSelect)

/** Price in paise → "₹1,25,000". */
private fun inr(e: JsonElement?): String = "₹" + groupIndian(((e as? JsonPrimitive)?.doubleOrNull ?: 0.0) / 100)

/** Promotion cards: name, status pill, dates and prize count; tapping one opens it. */
@Composable
private fun PromotionsContent(state: StaffData, rows: JsonArray, onOpen: (JsonElement) -> Unit) {
    // The 90dp bottom padding keeps space below the last card.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 90.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A load error is shown as the first list item, above any cards.
        state.error?.let { item { StaffMessage(it, true) } }
        // Only the empty message shows when there are no promotions; the items call below then
        // adds nothing.
        if (rows.isEmpty()) item { StaffEmpty("No promotions yet.") }
        items(rows) { p ->
            val st = str(p, "status") ?: "DRAFT"
            StaffCard(onClick = { onOpen(p) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(str(p, "name") ?: "", Modifier.weight(1f), color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // The pill colour is looked up by status, and any status not in PROMO_COLOR
                    // uses the muted colour.
                    Pill(st, PROMO_COLOR[st] ?: StaffColors.muted)
                }
                // Shows the date range through isoToDisplay and the number of prizeConfig entries,
                // for example "… → … · 3 prize(s)".
                Text("${isoToDisplay(str(p, "startAt"))} → ${isoToDisplay(str(p, "endAt"))} · ${arr(p, "prizeConfig").size} prize(s)",
                    color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}
