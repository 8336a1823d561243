package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.orNull
import com.solbenor.android.ui.theme.StaffColors

/** Detail-screen accent. */
private val AMBER = Color(0xFFB4872E)
/**
 * Pairs of form key and label. The labels are what the "Still missing" line lists.
 */
private val COMPLETENESS = listOf("mobile" to "Mobile", "whatsapp" to "WhatsApp (RC cards deliver here)",
    "email" to "Email", "addressLine1" to "Address", "city" to "City", "pincode" to "Pincode",
    "dateOfBirth" to "Date of birth", "anniversaryDate" to "Anniversary", "occupation" to "Occupation",
    "nomineeName" to "Nominee", "nomineeRelation" to "Nominee relation")
private val TABS = listOf("Overview", "Vehicles", "Dates", "Quotes", "Documents", "Photos", "Social")

@Composable
fun StaffCustomerDetailScreen(
    customerId: String, onBack: () -> Unit, onOpenPolicy: (String) -> Unit,
    vm: StaffDataViewModel = hiltViewModel()
) {
    val state by vm.state.collectAsState(); val busy by vm.busy.collectAsState()
    val form = remember { mutableStateMapOf<String, String>() }
    // The tab survives recreation because it is saveable. The form and vip are plain remember, so
    // they are filled again from the loaded record.
    var vip by remember { mutableStateOf(false) }; var tab by rememberSaveable { mutableStateOf("Overview") }
    var error by remember { mutableStateOf<String?>(null) }
    // Reloads only when customerId changes.
    LaunchedEffect(customerId) { vm.load("customer-crm/customers/$customerId") }
    val c = state.data
    // Runs whenever the loaded object changes and copies server values into the form, replacing
    // anything typed but not saved.
    LaunchedEffect(c) {
        c?.let {
            listOf("name", "mobile", "whatsapp", "email", "city", "businessName", "occupation",
                "addressLine1", "addressLine2", "state", "pincode", "alternateMobile", "leadSource",
                "internalNotes", "gender", "fatherHusbandName", "nomineeName", "nomineeRelation",
                "nomineeMobile").forEach { k -> form[k] = it.str(k) ?: "" }
            // An absent field gets a default here, so saving sends a value even if the record had
            // none.
            form["customerType"] = it.str("customerType") ?: "INDIVIDUAL"
            form["customerCategory"] = it.str("customerCategory") ?: ""
            form["priority"] = it.str("priority") ?: "NORMAL"
            form["status"] = it.str("status") ?: "ACTIVE"
            // Dates are edited in display format and turned back into ISO when saved.
            listOf("dateOfBirth", "anniversaryDate", "nomineeDateOfBirth").forEach { k -> form[k] = it.str(k).isoToDisplay() }
            vip = it.bool("vipFlag")
        }
    }
    // c is still null while loading, so the title falls back to "Customer".
    StaffScaffold(c.str("name") ?: "Customer", onBack) {
        MessageToaster(vm)
        when {
            // Loading is checked first, so "not found" shows only once loading has ended with no
            // data.
            state.loading -> StaffLoading(); c == null -> StaffMessage(state.error ?: "Customer not found.")
            else -> {
                val policies = c.arr("insurancePolicies")
                Column(Modifier.fillMaxSize()) {
                    // The renewal book appears only when the customer has at least one policy.
                    if (policies.isNotEmpty()) RenewalBook(policies, onOpenPolicy)
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp).background(StaffColors.card)
                        .horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(7.dp)) {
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
                    // Every tab reports through this single error line. A message stays until the
                    // next successful Overview validation clears it.
                    error?.let { Text(it, color = StaffColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) }
                    // Read once and shared by the Vehicles, Dates and Quotes tabs.
                    val vehicles = c.arr("vehicles")
                    when (tab) {
                        "Overview" -> {
                            // Completeness gauge: bar plus a "still missing" line.
                            val missing = COMPLETENESS.filter { form[it.first].orEmpty().isBlank() }
                            // Rounded share of the eleven COMPLETENESS fields that are filled.
                            // With 8 filled, 8 × 100 / 11 = 72.7, shown as 73%. It reaches 100
                            // only when nothing is missing.
                            val pct = Math.round((COMPLETENESS.size - missing.size) * 100.0 / COMPLETENESS.size).toInt()
                            // Green appears only at exactly 100. With eleven fields, 7 filled
                            // gives 64% (amber) and 6 filled gives 55% (red).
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
                                        // The fill width is the percentage as a fraction, so 0%
                                        // draws nothing.
                                        Box(Modifier.fillMaxWidth(pct / 100f).height(6.dp).background(bar, RoundedCornerShape(3.dp)))
                                    }
                                    if (missing.isNotEmpty()) Text("Still missing: " + missing.joinToString(", ") { it.second },
                                        color = StaffColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 8.dp))
                                }
                                SectionTitle("CONTACT"); FormGroup { FormFields(form, 0) }
                                SectionTitle("ADDRESS"); FormGroup { FormFields(form, 1) }
                                SectionTitle("PROFILE"); FormGroup { FormFields(form, 2) }
                                SectionTitle("NOMINEE"); FormGroup { FormFields(form, 3) }
                                SectionTitle("INTERNAL NOTES"); FormGroup { FormFields(form, 4) }
                                GoldButton("Save Changes", busy, Modifier.padding(start = 18.dp, top = 22.dp, end = 18.dp)) {
                                    // Only name and mobile are checked before saving. Any other
                                    // field may be blank.
                                    if (form["name"].orEmpty().isBlank() || form["mobile"].orEmpty().isBlank()) error = "Name and mobile are required."
                                    else { error = null
                                        // Every form key is sent, changed or not. A blank date
                                        // becomes null instead of being parsed, and other values
                                        // go through orNull.
                                        val body = form.mapValues { (k, v) ->
                                            if (k in listOf("dateOfBirth", "anniversaryDate", "nomineeDateOfBirth")) v.ifBlank { null }.let { if (it.isNullOrBlank()) null else it.displayToIsoDate() } else v.orNull()
                                        } + ("vipFlag" to vip)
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
