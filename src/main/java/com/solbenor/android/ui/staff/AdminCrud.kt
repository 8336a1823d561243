/*
 * Renders a generic admin list screen with an add/edit sheet, driven entirely by a CrudConfig,
 * along with config builders for banks, offers, users, colours, features and fleets.
 * AdminCrudScreen loads rows through StaffDataViewModel and draws each one with AdminCrudRowItem.
 * Remembered holders hold the sheet state: the open flag, the row being edited, the form map, the
 * error text and the delete confirmation. A row tap or the add button goes through openCrudRow,
 * which must fill the shared form map before the sheet opens. Save and delete then read that map
 * and the edited row's id to call the API through vm.act.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRoles
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDate

// Config-driven admin list screen with an add/edit bottom sheet and a delete confirmation.

private val ADMIN_USERS_ROLES: List<String> = listOf(
    "SUPER_ADMIN",
    "SALES_ADMIN",
    "FINANCE_ADMIN",
    "DEALER_MANAGER",
    "DEALER_EXECUTIVE",
    "FINANCE_EXECUTIVE",
    "INSURANCE_EXECUTIVE",
)

/**
 * Hosts the list and the sheet for one CrudConfig. Every sheet helper shares the five remembered
 * holders below, so the row items, the add button and the sheet all act on the same form and edit
 * target.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminCrudScreen(
    config: CrudConfig,
    onBack: () -> Unit,
    vm: StaffDataViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val sheetOpen = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<JsonElement?>(null) }
    val form = remember { mutableStateMapOf<String, String>() }
    val formError = remember { mutableStateOf<String?>(null) }
    val confirmDelete = remember { mutableStateOf(false) }

    // Local shorthand that passes this screen's holders to openCrudRow; a null row means add mode.
    fun open(row: JsonElement?) = openCrudRow(row, config, form, editing, formError, sheetOpen)

    // The effect is keyed on the path and the params map, so it reruns whenever a caller passes a
    // map with different contents, for example when includeArchived flips from null to "true". A
    // recomposition that passes an equal map does not reload.
    LaunchedEffect(config.listPath, config.listParams) { vm.load(config.listPath, config.listParams) }

    // Until data arrives, or if unwrapRows is given nothing, the list falls back to an empty
    // array, so the empty-state text shows instead of crashing on null.
    val rows = state.data?.let { config.unwrapRows(it) } ?: JsonArray(emptyList())

    StaffScaffold(
        title = config.title,
        onBack = onBack,
        fab = if (config.showAdd) {
            {
                // Passing null seeds the form from field defaults and leaves editing null, which
                // later makes save() POST to createPath.
                Fab(onClick = { open(null) })
            }
        } else null,
    ) {
        MessageToaster(vm = vm)
        Column(modifier = Modifier.fillMaxSize()) {
            // Both hooks are optional and sit above the loading and error states, so they stay
            // visible while the list loads.
            config.headerExtra?.invoke()
            config.listTop?.invoke(vm)
            state.error?.let { StaffMessage(it, true) }
            if (state.loading) {
                StaffLoading()
            } else {
                // weight(1f) gives the refresh box the height left under the header and error
                // message, so its inner verticalScroll has a bounded height to scroll within.
                PullToRefreshBox(
                    isRefreshing = state.refreshing,
                    onRefresh = { vm.reload() },
                    modifier = Modifier.weight(1f),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        if (rows.isEmpty()) AdminCrudEmptyRow(config)
                        rows.forEach { row -> AdminCrudRowItem(row, config, form, editing, formError, sheetOpen, vm) }
                    }
                }
            }
        }

        // add/edit bottom sheet
        if (sheetOpen.value) {
            // Edit mode is decided only by whether openCrudRow stored a row. Add mode always has
            // editing set to null.
            val isEdit = editing.value != null
            val title = "${if (isEdit) "Edit" else "Add"} ${config.itemName}"

            fun save() {
                // A field counts as missing when it is required and blank, except that a PASSWORD
                // field is skipped in edit mode. For example, editing a user with an empty
                // password passes this check, while adding one does not.
                val missing = config.fields.any { f ->
                    !f.optional && (!isEdit || f.kind != FieldKind.PASSWORD) && (form[f.key] ?: "").isBlank()
                }
                if (missing) {
                    formError.value = config.requiredMessage
                    return
                }
                // The config's own check runs only after the generic required-field check passes,
                // and a non-null string from it blocks the save.
                config.validate?.invoke(form, isEdit)?.let {
                    formError.value = it
                    return
                }
                formError.value = null
                val id = editing.value?.str("id")
                // An existing id selects updatePath and no id selects createPath. If the chosen
                // path is null, save returns silently with nothing sent and the sheet stays open.
                val path = (if (id != null) config.updatePath?.invoke(id) else config.createPath) ?: return
                // Blank entries are dropped and every remaining value is sent as a JSON string.
                // For example, {name=HDFC, city=} becomes {"name":"HDFC"}, so an empty password on
                // edit is never sent.
                val body = JsonObject(form.filter { (_, v) -> v.isNotBlank() }.mapValues { JsonPrimitive(it.value) })
                // The sheet closes only through onSuccess. On failure it stays open with the form
                // intact.
                vm.act(onSuccess = { sheetOpen.value = false }) { api ->
                    if (id != null) api.put(path, body) else api.post(path, body)
                }
            }

            FormSheet(
                title = title,
                onDismiss = { sheetOpen.value = false },
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // editOnly fields are hidden when adding, but openCrudRow still seeded their
                    // defaults into the form. Those defaults are therefore sent in the create
                    // body, such as status ACTIVE for colours.
                    config.fields.filter { isEdit || !it.editOnly }.forEach { f ->
                        if (f.kind == FieldKind.CHOICE) {
                            Text(f.label, color = StaffColors.Muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            // Choice fields show their label as separate text because InkChoice
                            // has none. A click writes the option key, not the display label, into
                            // the form.
                            InkChoice(f.options.orEmpty(), form[f.key] ?: "") { form[f.key] = it }
                        } else {
                            OutlinedTextField(
                                value = form[f.key] ?: "",
                                onValueChange = { form[f.key] = it },
                                label = { Text(f.label) },
                                placeholder = { Text(f.placeholder.orEmpty()) },
                                singleLine = true,
                                visualTransformation = if (f.kind == FieldKind.PASSWORD) {
                                    // Only the display is masked. The form map and the request
                                    // body hold the plain text.
                                    PasswordVisualTransformation()
                                } else {
                                    VisualTransformation.None
                                },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    formError.value?.let { StaffMessage(it, true) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (isEdit) {
                            // Delete appears only for an existing row, because deletion needs the
                            // id read from editing.
                            TextButton(onClick = { confirmDelete.value = true }, enabled = !busy) { Text("Delete") }
                        }
                        // In edit mode, Save is shown only when the config allows editing. In add
                        // mode it is always shown.
                        if (!isEdit || config.allowEdit) Button(onClick = { save() }, enabled = !busy, modifier = Modifier.weight(1f)) { Text("Save") }
                    }
                }
            }

            // confirm delete dialog
            if (confirmDelete.value) {
                // The dialog sits inside the sheet block, so closing the sheet also removes it.
                // Its text uses the current form value of nameKey, which may already be edited and
                // unsaved.
                ConfirmDialog(
                    title = "Delete ${config.itemName}",
                    text = config.deleteText(form[config.nameKey] ?: ""),
                    confirmLabel = "Delete", destructive = true,
                    onConfirm = {
                        confirmDelete.value = false
                        val id = editing.value?.str("id")
                        if (id != null) {
                            // A successful delete closes the sheet, but confirmDelete is already
                            // cleared before the call, so a failure leaves the sheet open with the
                            // dialog gone.
                            vm.act(onSuccess = { sheetOpen.value = false }) { api ->
                                api.delete(config.deletePath(id))
                            }
                        }
                    },
                    onDismiss = { confirmDelete.value = false },
                )
            }
        }
    }
}

// Seeds the form from a row (edit) or from the field defaults (add) and opens the sheet.
internal fun openCrudRow(
    row: JsonElement?, config: CrudConfig, form: SnapshotStateMap<String, String>, editing: MutableState<JsonElement?>,
    formError: MutableState<String?>, sheetOpen: MutableState<Boolean>,
) {
    // Storing the row first is what switches the sheet between add and edit. The error is cleared
    // so a message from the previous item does not carry over.
    editing.value = row
    formError.value = null
    // Clearing is needed because save() builds the body from every key in the map. Without it,
    // values from a previously opened item could leak into the request.
    form.clear()
    config.fields.forEach { f ->
        form[f.key] = if (row != null) {
            // In edit mode a key absent from the row falls back to the field default, but a
            // password falls back to blank. For example, a colour row without "status" gets
            // "ACTIVE", while a user row gets an empty password.
            row.str(f.key) ?: if (f.kind == FieldKind.PASSWORD) "" else f.default
        } else {
            f.default
        }
    }
    if (row != null) {
        // prefill runs after the per-field seeding, so any key it returns overrides the value
        // taken from the row.
        config.prefill?.invoke(row)?.let { form.putAll(it) }
    }
    // The flag is set last, so the sheet first composes with a fully seeded form.
    sheetOpen.value = true
}

@Composable
internal fun AdminCrudEmptyRow(config: CrudConfig) {
    Text(config.emptyText, color = StaffColors.Muted, fontSize = 13.sp)
}

/**
 * Draws one bordered row card. Tapping it opens the edit sheet through the same openCrudRow path
 * the screen uses.
 */
@Composable
internal fun AdminCrudRowItem(
    row: JsonElement, config: CrudConfig, form: SnapshotStateMap<String, String>, editing: MutableState<JsonElement?>,
    formError: MutableState<String?>, sheetOpen: MutableState<Boolean>, vm: StaffDataViewModel,
) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, StaffColors.Line),
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (config.dimmed?.invoke(row) == true) 0.5f else 1f)
            .clickableNoIndication { openCrudRow(row, config, form, editing, formError, sheetOpen) },
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                config.itemTitle(row),
                color = StaffColors.Ink,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
            )
            Text(
                config.itemMeta(row),
                color = StaffColors.Muted,
                fontSize = 12.sp,
            )
            // rowExtra receives the view model so a config can place row-level actions under the
            // title and meta lines.
            config.rowExtra?.invoke(row, vm)
        }
    }
}

/**
 * Renders options as wrapping pill buttons, where each pair holds the stored key and its shown
 * label. Only the pill whose key equals value is filled, so a value that matches no key leaves
 * none highlighted.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun InkChoice(
    options: List<Pair<String, String>>,
    value: String,
    onValueChange: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            options.forEach { (k, v) ->
                val active = k == value
                Surface(
                    onClick = { onValueChange(k) },
                    shape = RoundedCornerShape(20.dp),
                    color = if (active) StaffColors.Ink else Color.Transparent,
                    border = BorderStroke(1.dp, if (active) StaffColors.Ink else StaffColors.Line),
                ) {
                    Text(
                        v,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (active) Color.White else StaffColors.Ink,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

fun Modifier.clickableNoIndication(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

/**
 * Bank meta joins the non-blank city and phone with " · ". For example, city Valsad with a blank
 * phone gives "Valsad", and neither gives "No contact details yet".
 */
fun banksConfig(): CrudConfig = CrudConfig(
    "Banks",
    "No banks added yet.",
    "banks",
    "banks",
    { "banks/$it" },
    { "banks/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "e.g. HDFC Bank"),
        CrudField("city", "City (optional)", placeholder = "e.g. Valsad", optional = true),
        CrudField("phone", "Phone (optional)", FieldKind.PHONE, "Contact number", true),
        CrudField("email", "Email (optional)", FieldKind.EMAIL, "email@example.com", true),
    ),
    "Bank",
    { it.str("name") ?: "" },
    { b ->
        listOfNotNull(b.str("city"), b.str("phone"))
            .filter { it.isNotBlank() }
            .joinToString(" · ")
            .ifBlank { "No contact details yet" }
    },
    "Bank / finance company name is required.",
)

/**
 * Unlike the other configs, this one passes null where a per-id path lambda usually goes, and
 * passes false after the name key.
 */
fun offersConfig(): CrudConfig = CrudConfig(
    "Offers",
    "No offers created yet.",
    "offers/admin/all",
    "offers",
    null,
    { "offers/$it" },
    listOf(
        CrudField("title", "Title", placeholder = "e.g. Festive Season Discount"),
        CrudField("description", "Description (optional)", placeholder = "Short description", optional = true),
        CrudField(
            "discountType", "Discount Type", FieldKind.CHOICE,
            options = listOf("FLAT" to "₹ Flat", "PERCENTAGE" to "% Percentage"), default = "FLAT",
        ),
        CrudField("discountValue", "Discount Value", FieldKind.NUMBER, "e.g. 25000"),
        CrudField(
            "validFrom", "Valid From (YYYY-MM-DD)", placeholder = "2026-01-01",
            default = LocalDate.now().toString(),
        ),
        CrudField(
            "validTo", "Valid To (YYYY-MM-DD)", placeholder = "2026-01-31",
            default = LocalDate.now().plusDays(30).toString(),
        ),
    ),
    "Offer",
    { it.str("title") ?: "" },
    { o ->
        val amount = if (o.str("discountType") == "PERCENTAGE") {
            "${o.str("discountValue")}% off"
        } else {
            "₹${o.str("discountValue")?.toDoubleOrNull()?.let { groupIndian(it) } ?: ""} off"
        }
        "$amount · ${o.str("validFrom")?.take(10)} → ${o.str("validTo")?.take(10)} · ${o.str("status") ?: ""}"
    },
    "Title and discount value are required.",
    { "Remove \"$it\"?" },
    "title",
    false,
    rowExtra = { o, _ ->
        o.str("description")?.takeIf { it.isNotBlank() }?.let {
            // The description appears only when it is non-blank, so rows without one keep the
            // two-line layout.
            Text(it, color = StaffColors.Muted, fontSize = 12.sp)
        }
    },
)

/**
 * On create, the generic check makes name, mobile and password required. On edit, password is
 * skipped there, and validate re-checks name and mobile.
 */
fun usersConfig(): CrudConfig = CrudConfig(
    "Users",
    "No staff users yet.",
    "users",
    "users",
    { "users/$it" },
    { "users/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "Full name"),
        CrudField("mobile", "Mobile", FieldKind.PHONE, "10-digit mobile"),
        CrudField("email", "Email (optional)", FieldKind.EMAIL, "email@example.com", true),
        CrudField("password", "Password", FieldKind.PASSWORD, "Set a login password"),
        CrudField(
            "role", "Role", FieldKind.CHOICE,
            options = ADMIN_USERS_ROLES.map { it to (StaffRoles.LABEL[it] ?: it) },
            default = "DEALER_EXECUTIVE",
        ),
    ),
    "Staff User",
    { it.str("name") ?: "" },
    { u ->
        val mobile = u.str("mobile") ?: ""
        // The email is appended with a separator only when present and non-blank. For example,
        // mobile 9876543210 with no email shows just the number.
        mobile + (u.str("email")?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
    },
    "Name, mobile and password are required.",
    { "Remove \"$it\"? This cannot be undone." },
    listTop = { _ ->
        Text(
            "Tap a user to edit their details or role.",
            color = StaffColors.Muted,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    },
    rowExtra = { u, _ ->
        val role = u.str("role") ?: ""
        Text(StaffRoles.LABEL[role] ?: role, color = StaffColors.Muted, fontSize = 11.sp)
    },
    dimmed = { it.str("isActive") == "false" },
    // Password is only required when creating, so editing checks name and mobile on its own.
    validate = { f, edit ->
        if (edit && (f["name"].isNullOrBlank() || f["mobile"].isNullOrBlank())) {
            "Name and mobile are required."
        } else null
    },
)

/**
 * Status is editOnly, so a new colour is sent with the default ACTIVE. Archived colours are listed
 * only when showArchived adds includeArchived=true.
 */
fun colourConfig(showArchived: Boolean): CrudConfig = CrudConfig(
    "Colour Library",
    "No colours added yet.",
    "colours",
    "colours",
    { "colours/$it" },
    { "colours/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "e.g. Pearl White"),
        CrudField("hexCode", "Hex Code", placeholder = "#RRGGBB", default = "#000000"),
        CrudField(
            "type", "Type", FieldKind.CHOICE,
            options = listOf("EXTERIOR" to "Exterior", "INTERIOR" to "Interior"), default = "EXTERIOR",
        ),
        CrudField(
            "status", "Status", FieldKind.CHOICE,
            options = listOf("ACTIVE" to "Active", "ARCHIVED" to "Archived"), editOnly = true, default = "ACTIVE",
        ),
    ),
    "Colour",
    { it.str("name") ?: "" },
    { c ->
        val type = if (c.str("type") == "INTERIOR") "Interior" else "Exterior"
        "$type · ${c.str("hexCode") ?: ""}" + if (c.str("status") == "ARCHIVED") " · Archived" else ""
    },
    "Name is required.",
    { "Remove \"$it\"? Fails if it's still assigned to a variant." },
    // includeArchived is left out of the query when off
    listParams = mapOf("includeArchived" to if (showArchived) "true" else null),
    listTop = { _ ->
        Text(
            "Colours can be assigned to any variant.",
            color = StaffColors.Muted,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    },
    validate = { f, _ ->
        if (!Regex("^#[0-9A-Fa-f]{6}\$").matches((f["hexCode"] ?: "").trim())) {
            "Hex code must look like #RRGGBB."
        } else null
    },
)

/**
 * Follows the same archived handling as the colour config. Its meta falls back to "Uncategorised"
 * when the category is missing or blank, and appends " · Archived" for archived rows.
 */
fun featureConfig(showArchived: Boolean): CrudConfig = CrudConfig(
    "Feature Library",
    "No features added yet.",
    "features",
    "features",
    { "features/$it" },
    { "features/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "e.g. Sunroof"),
        CrudField("category", "Category (optional)", placeholder = "e.g. Comfort", optional = true),
        CrudField("icon", "Icon (optional emoji)", placeholder = "e.g. ☀️", optional = true),
        CrudField(
            "status", "Status", FieldKind.CHOICE,
            options = listOf("ACTIVE" to "Active", "ARCHIVED" to "Archived"), editOnly = true, default = "ACTIVE",
        ),
    ),
    "Feature",
    { it.str("name") ?: "" },
    { f ->
        (f.str("category")?.takeIf { it.isNotBlank() } ?: "Uncategorised") +
            if (f.str("status") == "ARCHIVED") " · Archived" else ""
    },
    "Name is required.",
    { "Remove \"$it\"? Fails if it's still assigned to a variant." },
    listParams = mapOf("includeArchived" to if (showArchived) "true" else null),
    listTop = { _ ->
        Text(
            "Features can be assigned to any variant.",
            color = StaffColors.Muted,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    },
)

/** Fleet accounts; same shape as banks. */
fun fleetsConfig(): CrudConfig = CrudConfig(
    "Fleets", "No fleets added yet.", "fleets", "fleets", { "fleets/$it" }, { "fleets/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "e.g. City Cabs"),
        CrudField("city", "City (optional)", placeholder = "e.g. Valsad", optional = true),
        CrudField("phone", "Phone (optional)", FieldKind.PHONE, "Contact number", true),
    ),
    "Fleet", { it.str("name") ?: "" }, { f -> listOfNotNull(f.str("city"), f.str("phone")).filter { it.isNotBlank() }.joinToString(" · ") },
    "Name is required.",
)

/**
 * A right-aligned labelled switch that holds no state of its own. The caller owns the checked
 * value and must pass the new value back in for the switch to move.
 */
@Composable
fun ArchivedToggle(checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 10.dp, end = 14.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Show archived",
            modifier = Modifier.padding(end = 8.dp),
            color = StaffColors.Muted,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
