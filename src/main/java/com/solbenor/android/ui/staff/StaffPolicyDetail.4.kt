/*
 * Shows one insurance policy fetched by id through StaffDataViewModel, copies its fields into an
 * editable string map and saves that map with a single PATCH. Before saving it checks the required
 * fields, converts the date keys in DATE_FIELDS to ISO and turns the keys in NUMERIC_FIELDS into
 * doubles. Payments, add-ons and endorsements keep their input text here and receive it with
 * setter lambdas, and all of them report problems through the same error text. Renewal can be
 * opened by hand, or opened once on load when autoRenew is set. Uploading a policy copy patches
 * copyPath straight away.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.rememberDocPicker
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject

/**
 * Pill colour for each status; any status not listed here, including an empty one, falls back to
 * muted where the pill is drawn.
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
    val busy by vm.busy.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every editable field as a string, keyed by its API field name; this map is exactly what Save
    // converts and sends.
    val form = remember { mutableStateMapOf<String, String>() }
    var error by remember { mutableStateOf<String?>(null) }
    var renewOpen by remember { mutableStateOf(false) }
    // Set on the first load, so later reloads (for example after the renewal sheet calls reload)
    // don't open the sheet again.
    var autoDone by remember { mutableStateOf(false) }
    var uploading by remember { mutableStateOf(false) }
    var confirmElsewhere by remember { mutableStateOf(false) }
    var addonName by remember { mutableStateOf("") }
    var addonPremium by remember { mutableStateOf("") }
    var payAmount by remember { mutableStateOf("") }
    var payMode by remember { mutableStateOf("CASH") }
    var payRef by remember { mutableStateOf("") }
    var endType by remember { mutableStateOf("") }
    var endRemarks by remember { mutableStateOf("") }

    // Keyed on policyId, so a different id triggers a fresh load.
    LaunchedEffect(policyId) { vm.load("insurance-policies/$policyId") }
    val p = state.data
    // Runs again whenever the loaded object changes, so a reload replaces the form and drops any
    // unsaved edits.
    LaunchedEffect(p) {
        if (p != null) {
            // Clearing first removes keys left over from a previous record, so Save cannot send
            // them.
            form.clear()
            form.putAll(formFrom(p))
            // autoRenew: open renewal automatically (once), unless already renewed.
            if (autoRenew && !autoDone) {
                autoDone = true
                // For example, autoRenew true on a RENEWED policy still sets autoDone but leaves
                // the sheet closed.
                if (p.str("status") != "RENEWED") renewOpen = true
            }
        }
    }

    val docPicker =
        rememberDocPicker(
            onUploaded = { url ->
                scope.launch {
                    uploading = true
                    // The new path is also written into form below, so a later Save sends the
                    // uploaded copyPath rather than the value taken from the record.
                    vm.act(onDone = { vm.toast("Policy copy uploaded.") }) {
                        it.patch("insurance-policies/$policyId", mapOf("copyPath" to url))
                    }
                    form["copyPath"] = url
                    uploading = false
                }
            },
            onError = { vm.toast(it) },
        )

    // The title falls back to "Policy" while loading, or when the record has no policyNumber.
    StaffScaffold(title = (p?.str("policyNumber") ?: "Policy"), onBack = onBack) {
        MessageToaster(vm)
        when {
            // This is checked before p, so the spinner replaces any record already shown for as
            // long as state.loading is true.
            state.loading -> StaffLoading()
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
                        StaffPolicyDetailSection2(p, context, vm, docPicker, uploading)
                    }

                    SectionTitle("CUSTOMER & VEHICLE")
                    FormGroup {
                        StaffPolicyDetailSection3(form)
                    }

                    SectionTitle("POLICY DETAILS")
                    FormGroup {
                        StaffPolicyDetailSection4(form)
                    }

                    SectionTitle("MORE DETAILS FROM THE POLICY COPY")
                    FormGroup {
                        StaffPolicyDetailSection5(form)
                    }

                    SectionTitle("PREMIUM, PAYOUT & COMMISSION")
                    FormGroup {
                        StaffPolicyDetailSection6(form)
                    }

                    SectionTitle("NOTES")
                    FormGroup {
                        StaffPolicyDetailSection7(form)
                    }

                    // The four required keys fail when they are missing or blank. The expiry date
                    // must convert, or the save stops with its own message before any request is
                    // built.
                    GoldButton("Save Changes", busy, modifier = Modifier.padding(start = 18.dp, top = 22.dp, end = 18.dp, bottom = 0.dp), onClick = {
                        if (form["customerName"].isNullOrBlank() || form["customerMobile"].isNullOrBlank() || form["insurerName"].isNullOrBlank() || form["policyNumber"].isNullOrBlank()) {
                            error = "Customer name, mobile, insurer and policy number are required."
                            return@GoldButton
                        }
                        val expiryIso = displayToIsoDate(form["policyExpiryDate"].orEmpty()) ?: run { error = "Policy expiry date must be in dd-mm-yyyy format."; return@GoldButton }
                        error = null
                        // Dates → ISO; numerics → number.
                        val body = buildMap<String, Any?> {
                            // Expiry is added first and skipped in the loop, so it is converted
                            // only once and keeps its specific error message.
                            put("policyExpiryDate", expiryIso)
                            form.forEach { (k, v) ->
                                if (k == "policyExpiryDate") return@forEach
                                when {
                                    // Blank dates are sent as null. A date that does not convert
                                    // sets the error and returns from the whole click handler, so
                                    // the partly built map is dropped and no request is sent.
                                    k in DATE_FIELDS -> put(k, if (v.isNotBlank()) displayToIsoDate(v) ?: run { error = "Dates must be in dd-mm-yyyy format."; return@GoldButton } else null)
                                    // For example " 1200.50 " becomes 1200.5, while "abc" becomes
                                    // null and clears the field with no error shown.
                                    k in NUMERIC_FIELDS -> put(k, v.trim().toDoubleOrNull())
                                    else -> put(k, v.orNull())
                                }
                            }
                        }
                        vm.act(onDone = { vm.toast("Policy updated.") }) { it.patch("insurance-policies/${policyId}", body) }
                    })

                    SectionTitle("PAYMENTS")
                    FormGroup {
                        // Input values and setters are held in the screen; each section writes
                        // failures into the shared error shown under the status pill.
                        StaffPolicyDetailSection9(p, vm, policyId, payAmount, payRef, payMode, busy, { payAmount = it }, { payRef = it }, { payMode = it }, { error = it })
                    }

                    SectionTitle("ADD-ONS")
                    FormGroup {
                        StaffPolicyDetailSection10(p, vm, policyId, addonName, addonPremium, busy, { addonName = it }, { addonPremium = it }, { error = it })
                    }

                    SectionTitle("ENDORSEMENTS")
                    FormGroup {
                        StaffPolicyDetailSection11(p, vm, policyId, endType, endRemarks, busy, { endType = it }, { endRemarks = it }, { error = it })
                    }

                    // Two equal-width tiles: the first opens the renewal sheet, the second asks
                    // for confirmation before marking the policy as renewed elsewhere.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 18.dp, end = 18.dp, top = 12.dp),
                        Arrangement.spacedBy(10.dp),
                        Alignment.Top,
                    ) {
                        Surface(
                            onClick = { renewOpen = true }, shape = RoundedCornerShape(10.dp),
                            color = Color.Transparent, border = BorderStroke(1.dp, StaffColors.line), modifier = Modifier.weight(1f),
                        ) { StaffPolicyDetailSection12() }
                        Surface(
                            onClick = { confirmElsewhere = true }, shape = RoundedCornerShape(10.dp),
                            color = Color.Transparent, border = BorderStroke(1.dp, StaffColors.line), modifier = Modifier.weight(1f),
                        ) { StaffPolicyDetailSection13() }
                    }
                }

                // The dialog closes before the request starts; the renew endpoint is posted an
                // empty JSON object.
                if (confirmElsewhere) {
                    ConfirmDialog(
                        title = "Mark Renewed Elsewhere",
                        message = "This closes out this policy as renewed with another insurer/agent. Continue?",
                        actionLabel = "Confirm",
                        destructive = true,
                        onConfirm = {
                            confirmElsewhere = false
                            vm.act(onDone = { vm.toast("Policy marked as renewed elsewhere.") }) { it.post("insurance-policies/$policyId/renew", buildJsonObject {}) }
                        },
                        onDismiss = { confirmElsewhere = false },
                    )
                }

                if (renewOpen) {
                    // The first callback only closes the sheet. The second also reloads, which
                    // brings in the new status and reruns the form effect.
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
 * Keys in this list are sent as doubles at Save. Form keys in neither list go through orNull
 * unchanged in type.
 */
private val NUMERIC_FIELDS = listOf("originalPremium", "idv", "gst", "totalPremium", "ownDiscountPct", "antiTheftDiscount", "automobileAssociationDiscount", "imtNetOd", "imtNetTp", "otherPayoutPct", "loadingsPct", "tppdDiscountPct", "netPremium", "terrorism", "comprehensiveNetOd", "finalPayoutAmount", "commissionAmount", "commissionRate", "profitAmount", "refundAmount", "refundAgainstEndorsement", "imtNetAddon", "bodyKitOd", "bodyKitTp")
/**
 * policyExpiryDate is listed here but is handled on its own at Save and skipped in the loop.
 */
private val DATE_FIELDS = listOf("firstRegistrationDate", "policyStartDate", "policyExpiryDate")
