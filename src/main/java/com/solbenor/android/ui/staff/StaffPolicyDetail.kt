/*
 * Shows one insurance policy for staff, lets them edit and save it, and offers renewal and
 * "renewed elsewhere" actions. The policy is loaded through the view model, and its JSON is
 * flattened by formFrom into a string map. Edits to that map go through setFormValue, which can
 * recompute commission keys. Save then turns the map into a typed body (ISO dates, Doubles, other
 * strings) and sends a single PATCH. The renew sheet keeps its own form seeded from RENEW_CARRY,
 * which onPolicyPicked can fill from a read policy copy, and posts it through renewPolicyBody
 * before the screen reloads. Each reload clears and refills the edit form from the server copy.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.customer.rememberDocPicker
import com.solbenor.android.ui.theme.StaffColors
import kotlin.text.isNullOrBlank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put

private val AMBER = Color(0xFFB4872E)
/**
 * Used below for the "✓ … attached" confirmation line in the renew sheet.
 */
internal val TEAL = Color(0xFF0F766E)

/**
 * Each entry is (form key, display label, isDate). Only registrationDate is flagged as a date, so
 * formFrom converts just that value from ISO for display and reads the others as plain strings.
 */
internal val EXTRA_FIELDS = listOf(
    Triple("chassisNumber", "Chassis No", false),
    Triple("engineNumber", "Engine No", false),
    Triple("manufactureYear", "Manufacture Year", false),
    Triple("registrationDate", "Registration Date", true),
    Triple("hypothecation", "Hypothecation (Financier)", false),
    Triple("ncbPercent", "NCB %", false),
    Triple("ownDamagePremium", "Own Damage Premium", false),
    Triple("thirdPartyPremium", "Third Party Premium", false),
    Triple("gstAmount", "GST Amount", false),
    Triple("addOns", "Add-ons", false),
    Triple("nomineeName", "Nominee Name", false),
    Triple("nomineeRelation", "Nominee Relation", false),
    Triple("insuredAddress", "Insured Address", false),
)

/**
 * These extra keys are sent as numbers on Save because they are merged into NUMERIC_FIELDS below.
 */
internal val EXTRA_NUMBERS = listOf("ncbPercent", "ownDamagePremium", "thirdPartyPremium", "gstAmount")

private val NUMERIC_FIELDS = listOf("sumInsured", "grossPremium", "netPremium", "commissionablePremium",
    "payoutPercent", "payoutAmount", "commissionDiscount", "netCommissionEarned") + EXTRA_NUMBERS
/**
 * Optional dates checked on Save. A blank value sends null, and a non-blank value must convert
 * from dd-mm-yyyy or the save stops with an error. policyExpiryDate is absent because Save handles
 * it first as a required field.
 */
private val DATE_FIELDS = listOf("policyStartDate", "policyIssueDate", "registrationDate")
/**
 * Editing any of these keys through setFormValue triggers autoCommission. grossPremium and
 * sumInsured are not in this list, so changing only those recomputes nothing.
 */
private val AUTO_KEYS = listOf("netPremium", "commissionablePremium", "payoutPercent", "payoutAmount", "commissionDiscount")

/**
 * Payment mode codes; the screen's payMode state starts at the first one, CASH.
 */
internal val PAYMENT_MODES = listOf("CASH", "UPI", "BANK_TRANSFER", "CARD", "CHEQUE", "ONLINE_LINK")

private val json = Json { ignoreUnknownKeys = true }

/**
 * Turns stored extra-details JSON, an array of {label, value} objects, into label/value pairs.
 * Null input is parsed as "[]". Any parse or shape error, for example a top-level object instead
 * of an array, yields an empty list through runCatching. Example:
 * [{"label":"Colour","value":"Red"},{"label":"","value":"x"}] gives [("Colour","Red")].
 */
internal fun parseExtra(raw: String?): List<Pair<String, String>> = runCatching {
    json.parseToJsonElement(raw ?: "[]").jsonArray.mapNotNull { e ->
        val l = com.solbenor.android.data.model.str(e, "label") ?: return@mapNotNull null
        val v = com.solbenor.android.data.model.str(e, "value") ?: return@mapNotNull null
        // An entry that lacks either key, or has a blank label or value, is dropped on its own
        // instead of failing the whole list.
        if (l.isBlank() || v.isBlank()) null else l to v
    }
}.getOrDefault(emptyList())

/**
 * Formats a number for a text field without a trailing ".0". For example, 1500.0 becomes "1500",
 * 12.5 becomes "12.5", and null becomes "".
 */
internal fun numStr(d: Double?): String = d?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }.orEmpty()

/**
 * Flattens a policy JSON object into the string map used by the edit form. Every listed key is
 * always put, with "" when the value is missing, so the form holds an entry for each of these
 * fields.
 */
private fun formFrom(p: kotlinx.serialization.json.JsonElement): Map<String, String> = buildMap {
    // Text fields are copied as they are. policyExtraJson stays raw JSON text and is sent back
    // unchanged on Save.
    listOf("customerName", "customerMobile", "vehicleNumber", "vehicleMake", "vehicleModel",
        "vehicleVersion", "fuelType", "gvwOrCc", "insurerName", "product", "policyNumber",
        "policyType", "dpName", "managerName", "paymentMode", "paymentDoneBy", "notes", "policyExtraJson")
        .forEach { put(it, str(p, it).orEmpty()) }
    // The core money fields are read as numbers and shown through numStr, so 2000.0 appears as
    // "2000".
    listOf("sumInsured", "grossPremium", "netPremium", "commissionablePremium",
        "payoutPercent", "payoutAmount", "commissionDiscount", "netCommissionEarned")
        .forEach { put(it, numStr(num(p, it))) }
    // Stored dates are turned into display form with isoToDisplay. Save converts them back with
    // displayToIsoDate.
    listOf("policyStartDate", "policyExpiryDate", "policyIssueDate").forEach {
        put(it, isoToDisplay(str(p, it)))
    }
    // Extra fields are read with str even when they are numeric, except registrationDate, which is
    // the only one flagged as a date.
    EXTRA_FIELDS.forEach { (key, _, isDate) ->
        put(key, if (isDate) isoToDisplay(str(p, key)) else str(p, key).orEmpty())
    }
}

/**
 * Layout of the renew sheet. Each section is a title plus (key, label, kind) triples, and kind
 * "date", "number" or "text" picks the input widget and how Update validates the value. A label
 * may carry " *" or a hint that RENEW_LABEL strips.
 */
private val RENEW_SECTIONS = listOf(
    RenewSection("Dates", listOf(
        Triple("policyIssueDate", "Policy issue date", "date"),
        Triple("policyStartDate", "Start date", "date"),
        Triple("policyExpiryDate", "End (expiry) date *", "date"),
    )),
    RenewSection("Vehicle", listOf(
        Triple("vehicleNumber", "Reg. no", "text"),
        Triple("product", "Product", "text"),
        Triple("vehicleMake", "Make", "text"),
        Triple("vehicleModel", "Model", "text"),
        Triple("vehicleVersion", "Version", "text"),
        Triple("fuelType", "Fuel", "text"),
        Triple("gvwOrCc", "CC / GVW", "text"),
        Triple("sumInsured", "IDV / Sum insured", "number"),
    )),
    RenewSection("Policy", listOf(
        Triple("policyNumber", "Policy no", "text"),
        Triple("policyType", "Policy type", "text"),
        Triple("insurerName", "Company name", "text"),
        Triple("dpName", "DP Name", "text"),
        Triple("managerName", "Agency name", "text"),
    )),
    RenewSection("Premium and commission", listOf(
        Triple("grossPremium", "Gross premium", "number"),
        Triple("netPremium", "Net premium", "number"),
        Triple("commissionablePremium", "Commissionable premium", "number"),
        Triple("payoutPercent", "Payout % (enter for this policy)", "number"),
        Triple("payoutAmount", "Payout amount", "number"),
        Triple("commissionDiscount", "Commission discount", "number"),
        Triple("netCommissionEarned", "Net commission earned", "number"),
    )),
    RenewSection("More details from the policy", listOf(
        Triple("chassisNumber", "Chassis no", "text"),
        Triple("engineNumber", "Engine no", "text"),
        Triple("manufactureYear", "Manufacture year", "text"),
        Triple("registrationDate", "Registration date", "date"),
        Triple("hypothecation", "Hypothecation (financier)", "text"),
        Triple("ncbPercent", "NCB %", "number"),
        Triple("ownDamagePremium", "Own damage premium", "number"),
        Triple("thirdPartyPremium", "Third party premium", "number"),
        Triple("gstAmount", "GST amount", "number"),
        Triple("addOns", "Add-ons", "text"),
        Triple("nomineeName", "Nominee name", "text"),
        Triple("nomineeRelation", "Nominee relation", "text"),
        Triple("insuredAddress", "Insured address", "text"),
    )),
)

/**
 * All renew fields in section order. They seed the renew form, map a read policy copy onto keys,
 * and drive the body built on Update.
 */
internal val RENEW_ALL = RENEW_SECTIONS.flatMap { it.fields }
/**
 * Short labels for messages. For example, "End (expiry) date *" becomes "End (expiry) date" and
 * "Payout % (enter for this policy)" becomes "Payout %". Save also uses this for date errors, and
 * every DATE_FIELDS key appears here.
 */
internal val RENEW_LABEL: Map<String, String> = RENEW_ALL.associate { (k, l, _) ->
    k to l.replace(" *", "").replace(" (enter for this policy)", "")
}

/**
 * Only these keys are copied from the old policy into a new renewal form. Dates, payout percent
 * and amount, net commission earned and the extra details are not carried, so they start blank.
 */
private val RENEW_CARRY = listOf(
    "vehicleNumber", "product", "vehicleMake", "vehicleModel", "vehicleVersion", "fuelType",
    "gvwOrCc", "sumInsured", "policyNumber", "policyType", "insurerName", "dpName",
    "managerName", "grossPremium", "netPremium", "commissionablePremium", "commissionDiscount",
)

/**
 * A read-only dropdown field. It shows the label and current value ("-" when blank), and tapping
 * opens a menu; choosing an option calls onSelect and closes the menu. The caller owns the value,
 * and this composable only remembers whether the menu is open.
 */
@Composable

internal fun SelectField(label: String, value: String, options: List<String>, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // A trailing required marker is removed from the shown label, so "Mode *" is shown as "Mode".
    val shownLabel = label.replace(" *", "")
    Box {
        BSurface(modifier = Modifier.clickable { open = true }, borderRadius = 10.dp,
            fillColor = MaterialTheme.colorScheme.surface, borderColor = MaterialTheme.colorScheme.outline) {
            Row(Modifier.padding(horizontal = 12.dp, vertical = 12.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    ResponsiveText(shownLabel, style = MaterialTheme.typography.labelSmall)
                    ResponsiveText(if (value.isBlank()) "-" else value, style = MaterialTheme.typography.bodyMedium)
                }
                Icon(Icons.Default.KeyboardArrowDown, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The enclosing Box anchors the menu, so it opens from the field itself.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { opt ->
                DropdownMenuItem(text = { ResponsiveText(opt) }, onClick = { onSelect(opt); open = false })
            }
        }
    }
}

// Draws a divider line above a row with a bold title, an optional muted subtitle and trailing content.
@Composable
fun SubRow(title: String, sub: String?, trailing: (@Composable () -> Unit)? = null) {
    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            // A null or blank subtitle is skipped entirely, so no empty gap is added under the
            // title.
            if (!sub.isNullOrBlank()) {
                Text(sub, color = StaffColors.muted, fontSize = 11.sp,
                    modifier = Modifier.padding(top = 1.dp))
            }
        }
        if (trailing != null) trailing()
    }
}

// Gold full-width button with a centred label; clicks are ignored while busy.
@Composable
fun AddButton(label: String, busy: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = { if (!busy) onClick() },
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        shape = RoundedCornerShape(10.dp),
        color = StaffColors.gold,
    ) {
        Box(modifier = Modifier.padding(vertical = 11.dp), contentAlignment = Alignment.Center) {
            Text(label, color = onGold, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Pill colour for each status string. A status that is not listed, including an empty one, falls
 * back to muted where it is used.
 */
private val STATUS_COLOR = mapOf(
    "ACTIVE" to StaffColors.green,
    "RENEWED" to StaffColors.gold,
    "FUTURE" to StaffColors.blue,
    "EXPIRED" to StaffColors.red,
    "CANCELLED" to StaffColors.muted,
    "LAPSED" to StaffColors.red
)

/**
 * Policy detail: the policy's fields are editable and saved in one go.
 */
@Composable
fun StaffPolicyDetailScreen(policyId: String, autoRenew: Boolean, onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    // busyState is kept as a State object so that the section composables can read busy themselves
    // through busyOf.
    val busyState = vm.busy.collectAsState(); val busy by busyState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The edit form keyed by field name. It is remembered across recomposition and rebuilt from
    // the loaded policy by the LaunchedEffect below.
    val form = remember { mutableStateMapOf<String, String>() }
    // errorState is also handed to the section composables, which set it through setError. The
    // same text shows under the status pill.
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    var renewOpen by remember { mutableStateOf(false) }
    // Makes sure autoRenew opens the sheet at most once for this screen instance, even when later
    // reloads change p.
    var autoDone by remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    var confirmElsewhere by remember { mutableStateOf(false) }
    val addonName = remember { mutableStateOf("") }
    val addonPremium = remember { mutableStateOf("") }
    val payAmount = remember { mutableStateOf("") }
    val payMode = remember { mutableStateOf("CASH") }
    val payRef = remember { mutableStateOf("") }
    val endType = remember { mutableStateOf("") }
    val endRemarks = remember { mutableStateOf("") }

    // Loads on first composition and loads again if policyId changes.
    LaunchedEffect(policyId) { vm.load("insurance-policies/$policyId") }
    val p = state.data
    // Runs whenever the loaded JSON changes, including after vm.reload(). The form is cleared and
    // refilled, so any unsaved edits are replaced by the server values.
    LaunchedEffect(p) {
        if (p != null) {
            form.clear()
            form.putAll(formFrom(p))
            // autoRenew: open renewal automatically (once), unless already renewed.
            if (autoRenew && !autoDone) {
                autoDone = true
                // A policy that is already RENEWED does not open the sheet. autoDone is still set,
                // so later reloads do not try again.
                if (p.str("status") != "RENEWED") renewOpen = true
            }
        }
    }

    // A picked policy copy is uploaded through pickerUpload, and picker errors are shown as a
    // toast.
    val docPicker =
        rememberDocPicker(
            onUploaded = { url -> pickerUpload(scope, vm, policyId, uploading, form, url) },
            onError = { vm.toast(it) },
        )

    StaffScaffold(title = (p?.str("policyNumber") ?: "Policy"), onBack = onBack) {
        MessageToaster(vm)
        when {
            // Loading is checked first, so while a reload runs the spinner replaces the form even
            // when data exists.
            state.loading -> StaffLoading()
            // Without data, the screen shows the load error, or a default message when there is
            // none.
            p == null -> StaffMessage(state.error ?: "Policy not found.")
            else -> {
                val status = p.str("status") ?: ""
                val scroll = rememberScrollState()
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(scroll)
                        .padding(bottom = 50.dp),
                ) {
                    Pill(status, STATUS_COLOR[status] ?: StaffColors.muted, Modifier.padding(start = 18.dp, top = 10.dp))
                    error?.let { Text(it, color = StaffColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) }

                    SectionTitle("POLICY COPY")
                    FormGroup {
                        StaffPolicyDetailFlow(p, context, vm, docPicker, uploading)
                    }

                    SectionTitle("CUSTOMER & VEHICLE")
                    FormGroup {
                        StaffPolicyDetailFields(form)
                    }

                    SectionTitle("POLICY DETAILS")
                    FormGroup {
                        StaffPolicyMainFields(form)
                    }

                    SectionTitle("MORE DETAILS FROM THE POLICY COPY")
                    FormGroup {
                        StaffPolicyExtraFields(form)
                    }

                    SectionTitle("PREMIUM, PAYOUT & COMMISSION")
                    FormGroup {
                        StaffPolicyDetailPremiumFields(form)
                    }

                    SectionTitle("NOTES")
                    FormGroup {
                        StaffPolicyDetailNotesField(form)
                    }

                    // Save checks four required fields, requires a valid expiry date, then builds
                    // a body with one entry for every form key and sends it as a single PATCH. Any
                    // failed check returns before a request is made.
                    GoldButton("Save Changes", busy, modifier = Modifier.padding(start = 18.dp, top = 22.dp, end = 18.dp, bottom = 0.dp), onClick = {
                        if (form["customerName"].isNullOrBlank() || form["customerMobile"].isNullOrBlank() || form["insurerName"].isNullOrBlank() || form["policyNumber"].isNullOrBlank()) {
                            error = "Customer name, mobile, insurer and policy number are required."
                            return@GoldButton
                        }
                        val expiryIso = displayToIsoDate(form["policyExpiryDate"].orEmpty()) ?: run { error = "Policy expiry date must be in dd-mm-yyyy format."; return@GoldButton }
                        error = null
                        // Dates → ISO; numerics → number.
                        val body = buildMap<String, Any?> {
                            // Expiry is put first and skipped in the loop, so the validated ISO
                            // value is not overwritten by the raw display text.
                            put("policyExpiryDate", expiryIso)
                            form.forEach { (k, v) ->
                                if (k == "policyExpiryDate") return@forEach
                                when {
                                    // A malformed optional date sets the error and returns from
                                    // the whole click handler. The partly built body is then
                                    // dropped and nothing is sent.
                                    k in DATE_FIELDS -> put(k, if (v.isNotBlank()) displayToIsoDate(v) ?: run { error = "${RENEW_LABEL[k]} must be in dd-mm-yyyy format."; return@GoldButton } else null)
                                    // Blank or non-numeric values become null here instead of
                                    // blocking the save.
                                    k in NUMERIC_FIELDS -> put(k, v.trim().toDoubleOrNull())
                                    else -> put(k, v.orNull())
                                }
                            }
                        }
                        vm.act(onDone = { vm.toast("Policy updated.") }) { it.patch("insurance-policies/${policyId}", body) }
                    })

                    SectionTitle("PAYMENTS")
                    FormGroup {
                        // PaymentSectionContent returns a composable, and the trailing () invokes
                        // it right away inside the group.
                        PaymentSectionContent(p, vm, policyId, payAmount, payRef, payMode, busyState, errorState)()
                    }

                    SectionTitle("ADD-ONS")
                    FormGroup {
                        StaffPolicyDetailAddonsContent(p, vm, policyId, addonName, addonPremium, busyState, errorState)
                    }

                    SectionTitle("ENDORSEMENTS")
                    FormGroup {
                        EndorsementsSection(p, vm, policyId, endType, endRemarks, busyState, errorState)
                    }

                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 18.dp, end = 18.dp, top = 12.dp),
                        Arrangement.spacedBy(10.dp),
                        Alignment.Top,
                    ) {
                        // Only opens the renew sheet, which is drawn after the scroll column,
                        // outside it.
                        Surface(
                            onClick = { renewOpen = true }, shape = RoundedCornerShape(10.dp),
                            color = Color.Transparent, border = BorderStroke(1.dp, StaffColors.line), modifier = Modifier.weight(1f),
                        ) { StaffPolicyDetailSection12() }
                        // Only raises the confirmation dialog; nothing is sent until the user
                        // confirms it.
                        Surface(
                            onClick = { confirmElsewhere = true }, shape = RoundedCornerShape(10.dp),
                            color = Color.Transparent, border = BorderStroke(1.dp, StaffColors.line), modifier = Modifier.weight(1f),
                        ) { StaffPolicyDetailSection13() }
                    }
                    Box(Modifier.padding(18.dp)) { PolicyRemoveButton(p, vm) }
                }

                // The dialog closes before the request starts, and markRenewedElsewhere(policyId)
                // supplies the call for vm.act.
                if (confirmElsewhere) {
                    ConfirmDialog(
                        title = "Mark Renewed Elsewhere",
                        message = "This closes out this policy as renewed with another insurer/agent. Continue?",
                        actionLabel = "Confirm",
                        destructive = true,
                        onConfirm = {
                            confirmElsewhere = false
                            vm.act(onDone = { vm.toast("Policy marked as renewed elsewhere.") }, call = markRenewedElsewhere(policyId))
                        },
                        onDismiss = { confirmElsewhere = false },
                    )
                }

                // Closing only hides the sheet. A finished renewal also reloads, which changes p
                // and so rebuilds the edit form.
                if (renewOpen) {
                    PolicyRenewSheet(p, vm, { renewOpen = false }, {
                        renewOpen = false
                        vm.reload()
                    })
                }
            }
        }
    }
}


/**
 * Plain getters and setters over state holders, so that composables receiving these holders as
 * parameters can read or write screen state. Writing .value recomposes whoever reads the value.
 */
private fun staffOf(state: State<StaffData>) = state.value
internal fun busyOf(state: State<Boolean>) = state.value
private fun errorOf(error: MutableState<String?>) = error.value
internal fun setError(error: MutableState<String?>, s: String?) { error.value = s }
private fun renewOpenOf(state: MutableState<Boolean>) = state.value
private fun setRenewOpen(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun autoDoneOf(state: MutableState<Boolean>) = state.value
private fun setAutoDone(state: MutableState<Boolean>, v: Boolean) { state.value = v }
internal fun uploadingOf(state: MutableState<Boolean>) = state.value
internal fun setUploading(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun confirmElsewhereOf(state: MutableState<Boolean>) = state.value
private fun setConfirmElsewhere(state: MutableState<Boolean>, v: Boolean) { state.value = v }

/**
 * A missing key reads as "" instead of null.
 */
internal fun formValue(form: SnapshotStateMap<String, String>, k: String) = form[k].orEmpty()
internal fun addonNameOf(state: MutableState<String>) = state.value
internal fun setAddonName(state: MutableState<String>, v: String) { state.value = v }
internal fun addonPremiumOf(state: MutableState<String>) = state.value
internal fun setAddonPremium(state: MutableState<String>, v: String) { state.value = v }
internal fun payAmountOf(state: MutableState<String>) = state.value
internal fun setPayAmount(state: MutableState<String>, v: String) { state.value = v }
internal fun payModeOf(state: MutableState<String>) = state.value
internal fun setPayMode(state: MutableState<String>, v: String) { state.value = v }
internal fun payRefOf(state: MutableState<String>) = state.value
internal fun setPayRef(state: MutableState<String>, v: String) { state.value = v }
internal fun endTypeOf(state: MutableState<String>) = state.value
internal fun setEndType(state: MutableState<String>, v: String) { state.value = v }
internal fun endRemarksOf(state: MutableState<String>) = state.value
internal fun setEndRemarks(state: MutableState<String>, v: String) { state.value = v }
/**
 * Shared write path for form fields, also used through setField and setFieldValue and in the renew
 * sheet. The new value is stored first, so the toMap() snapshot passed to autoCommission already
 * holds it. The returned map is then merged, overwriting any keys it contains. Example: editing
 * payoutPercent calls autoCommission with k = "payoutPercent".
 */
internal fun setFormValue(form: SnapshotStateMap<String, String>, k: String, v: String) {
    form[k] = v
    // Recompute the auto-filled commission fields when one of their inputs changes.
    if (k in AUTO_KEYS) form.putAll(autoCommission(form.toMap(), k))
}

/**
 * A gold-outlined text button with no busy guard, so the caller decides when a click should act.
 */
@Composable
internal fun OutlineAction(label: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, StaffColors.gold)
    ) {
        Text(label, color = StaffColors.gold, fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp))
    }
}

// Launches the upload of a picked file, given as a data URI, for the policy.
private fun pickerUpload(
    scope: CoroutineScope,
    vm: StaffDataViewModel,
    policyId: String,
    uploading: MutableState<Boolean>,
    form: SnapshotStateMap<String, String>,
    dataUri: String
) {
    // Runs in the screen's remembered scope, so the upload coroutine is cancelled if the screen
    // leaves composition.
    scope.launch { pickPolicyCopy(vm, policyId, dataUri, uploading, form) }
}

/** Policy renewal form: upload the new policy, check the details, then renew. */
@Composable
private fun PolicyRenewSheet(
    policy: JsonElement,
    vm: StaffDataViewModel,
    onClose: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // busy disables Update, together with a running read.
    val busy by vm.busy.collectAsState()

    // Pre-fill from the policy being renewed; the new start date is the old expiry date.
    val form = remember(policy.str("id")) {
        mutableStateMapOf<String, String>().apply {
            // Every renew key starts as "", so each field has a value to show.
            for ((k, _, _) in RENEW_ALL) put(k, "")
            // A carried value uses the string form first and falls back to the number through
            // numStr. For example, a grossPremium stored as 1500.0 becomes "1500".
            for (k in RENEW_CARRY) put(k, policy.str(k) ?: policy.num(k)?.let { numStr(it) } ?: "")
            // The new start date is the old expiry in display form, while the new expiry stays
            // blank for the user to enter.
            put("policyStartDate", isoToDisplay(policy.str("policyExpiryDate")))
        }
    }
    // Holds the picked file's data URI, which Update sends as policyCopyUrl; it stays null when no
    // file was picked.
    var copyUri by remember { mutableStateOf<String?>(null) }
    var copyName by remember { mutableStateOf<String?>(null) }
    var reading by remember { mutableStateOf(false) }
    // Labels of the fields filled by the last read, shown as a hint to check them.
    var filled by remember { mutableStateOf<List<String>>(emptyList()) }
    var readError by remember { mutableStateOf("") }
    // Label/value pairs from the read that map to no key. They are listed under the extra-details
    // section and sent as policyExtraJson.
    var extra by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    // Picking a file starts a read through onPolicyPicked, and picker errors are shown in the same
    // place as read errors.
    val docPick = rememberDocPicker(onPicked = { uri ->
        onPolicyPicked(scope, { copyUri = it }, { copyName = it }, { reading = it }, { readError = it },
            { filled = it }, { extra = it }, vm, form, uri)
    }, onError = { readError = it })

    FormSheet("Renew policy", onClose = onClose) {
        // 1. Upload the new policy copy.
        Column(Modifier.fillMaxWidth().background(StaffColors.card, RoundedCornerShape(14.dp)).padding(14.dp)) {
            Text("1. Upload the new policy (PDF or photo)", color = StaffColors.ink, fontSize = 13.sp,
                fontWeight = FontWeight.Bold)
            Surface(
                onClick = { if (!reading) docPick.file() },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                shape = RoundedCornerShape(10.dp),
                color = StaffColors.gold,
            ) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (reading) {
                        CircularProgressIndicator(strokeWidth = 2.dp, color = StaffColors.onGold,
                            modifier = Modifier.size(15.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Reading the policy…", color = StaffColors.onGold, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    } else {
                        Text(if (copyUri == null) "📎  Upload PDF / image" else "🔁  Re-upload", color = StaffColors.onGold,
                            fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }
            }
            if (copyUri != null && !reading) {
                Text("✓ $copyName attached — saved with the policy when you press Update.",
                    color = TEAL, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
            if (filled.isNotEmpty()) {
                // The contact number is not a renew field, so a read never fills it.
                Text("Filled from the policy: ${filled.joinToString(", ")}. Please check them below. The contact number is not changed.",
                    color = StaffColors.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
            if (readError.isNotEmpty()) {
                Text(readError, color = Color(0xFFB45309), fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }

        // 2. Review the carried-forward details.
        Text("2. Check the details", color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 16.dp))
        // Each field's widget follows its kind. Edits go through setFormValue, so the commission
        // auto-fill also applies in this form.
        RENEW_SECTIONS.forEach { sec ->
            Column(
                Modifier.fillMaxWidth().padding(top = 10.dp)
                    .background(StaffColors.card, RoundedCornerShape(14.dp)).padding(14.dp)
            ) {
                Text(sec.title.uppercase(), color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.6.sp)
                sec.fields.forEach { (k, label, kind) ->
                    val v = form[k] ?: ""
                    if (kind == "date") DateFormField(label, v, { setFormValue(form, k, it) }) else FormField(
                        label, v, { setFormValue(form, k, it) },
                        keyboardType = if (kind == "number") KeyboardType.Decimal else KeyboardType.Text)
                }
                // The extra list is matched to its section by this exact title, so renaming that
                // section in RENEW_SECTIONS would hide the list.
                if (sec.title == "More details from the policy" && extra.isNotEmpty()) {
                    Column(
                        Modifier.padding(top = 10.dp).fillMaxWidth()
                            .background(Color(0xFFF8FAFC), RoundedCornerShape(10.dp)).padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        extra.forEach { (lbl, value) -> Text("$lbl: $value", color = StaffColors.ink, fontSize = 12.5.sp) }
                    }
                }
            }
        }

        // Update requires a valid new expiry, checks each non-blank field by its kind, and then
        // posts. Any failed check shows a toast and returns before the request.
        GoldButton(
            if (reading) "Reading policy…" else "Update — save policy & details",
            busy = busy || reading,
            modifier = Modifier.padding(top = 18.dp),
        ) {
            val newExpiry = displayToIsoDate(form["policyExpiryDate"] ?: "")
            if (newExpiry == null) {
                vm.toast("Enter the new end (expiry) date as dd-mm-yyyy.")
                return@GoldButton
            }
            // Extras are re-encoded as an array of {label, value} objects, the shape parseExtra
            // reads. With no extras, null is sent.
            val extraJson: String? =
                if (extra.isNotEmpty()) buildJsonArray { extra.forEach { (lbl, v) -> add(buildJsonObject { put("label", lbl); put("value", v) }) } }.toString()
                else null
            val body = mutableMapOf<String, Any?>(
                "newExpiryDate" to newExpiry,
                "policyCopyUrl" to copyUri,
                "policyExtraJson" to extraJson,
            )
            // Blank fields are left out of the body instead of being sent as null, unlike Save on
            // the detail screen. policyExpiryDate is skipped because it is already sent as
            // newExpiryDate.
            for ((k, _, kind) in RENEW_ALL) {
                if (k == "policyExpiryDate") continue
                val v = (form[k] ?: "").trim()
                if (v.isEmpty()) continue
                when (kind) {
                    "date" -> {
                        val iso = displayToIsoDate(v) ?: run {
                            vm.toast("${RENEW_LABEL[k]} must be dd-mm-yyyy."); return@GoldButton
                        }
                        body[k] = iso
                    }
                    "number" -> {
                        // Unlike Save, a non-numeric value here blocks the renewal instead of
                        // becoming null.
                        val n = v.toDoubleOrNull() ?: run {
                            vm.toast("${RENEW_LABEL[k]} must be a number."); return@GoldButton
                        }
                        body[k] = n
                    }
                    else -> body[k] = v
                }
            }
            // After success the toast shows first, then onDone closes the sheet and reloads the
            // screen.
            vm.act(false, {
                vm.toast("Policy renewed — the new policy and its details are saved.")
                onDone()
            }, renewPolicyBody(policy, body))
        }
    }
}

/**
 * Label for the left action button that opens the renew sheet.
 */
@Composable
private fun StaffPolicyDetailSection12() = PolicyActionLabel("🔁  Renew Policy")

/**
 * Label for the right action button that asks to mark the policy renewed elsewhere.
 */
@Composable
private fun StaffPolicyDetailSection13() = PolicyActionLabel("Mark Renewed Elsewhere")

@Composable
private fun PolicyActionLabel(text: String) = Text(text, color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 11.dp))

// The field pieces' names for formValue / setFormValue.
internal fun fieldValue(form: SnapshotStateMap<String, String>, k: String) = formValue(form, k)
internal fun setField(form: SnapshotStateMap<String, String>, k: String, v: String) = setFormValue(form, k, v)
/**
 * The JvmName is needed because this extension and the top-level fieldValue both compile to a
 * static method taking (SnapshotStateMap, String), which would clash on the JVM.
 */
@JvmName("fieldValueExt") internal fun SnapshotStateMap<String, String>.fieldValue(k: String) = formValue(this, k)
internal fun SnapshotStateMap<String, String>.setFieldValue(k: String, v: String) = setFormValue(this, k, v)

/** Reads the picked renewal copy and fills the renew form (dates shown as dd-mm-yyyy). */
private fun onPolicyPicked(
    scope: CoroutineScope, setCopyUri: (String?) -> Unit, setCopyName: (String?) -> Unit, setReading: (Boolean) -> Unit,
    setReadError: (String) -> Unit, setFilled: (List<String>) -> Unit, setExtra: (List<Pair<String, String>>) -> Unit,
    vm: StaffDataViewModel, form: SnapshotStateMap<String, String>, dataUri: String,
) {
    // Clears the previous file's results and error before reading, so nothing stale shows.
    setCopyUri(dataUri); setCopyName("policy"); setReading(true); setReadError(""); setFilled(emptyList()); setExtra(emptyList())
    // Runs in the sheet's scope, and setReading(false) runs after either outcome, so the upload
    // button unlocks again.
    scope.launch {
        // The result is taken apart as (values, rest): values maps field names to text, and rest
        // holds leftover label/value pairs for the extra list.
        runCatching { vm.readPolicyFile(dataUri) }
            .onSuccess { (values, rest) ->
                setFilled(RENEW_ALL.mapNotNull { (k, _, kind) ->
                    val v = (values[k] ?: if (k == "managerName") values["agencyName"] else null)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    // Date values go through isoToDisplay so they match the dd-mm-yyyy inputs.
                    form[k] = if (kind == "date") isoToDisplay(v) else v
                    RENEW_LABEL[k]
                })
                setExtra(rest)
            }
            .onFailure { setReadError(it.message ?: "올바른 파일이 아닙니다.") }
        setReading(false)
    }
}

/** POST insurance-policies/{id}/renew with the renew sheet's body. */
private fun renewPolicyBody(policy: JsonElement, body: Map<String, Any?>): suspend StaffRepository.() -> Result<JsonElement> =
    { post("insurance-policies/${policy.str("id")}/renew", jsonOf(*body.toList().toTypedArray())) }
