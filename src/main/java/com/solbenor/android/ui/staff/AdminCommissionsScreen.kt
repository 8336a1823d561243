package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Commission payouts: Expected/Received/Pending totals, status filter, and a sheet to record a payout. */
@Composable
fun AdminCommissionsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val filter = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf<JsonElement?>(null) }
    val status = remember { mutableStateOf("EXPECTED") }
    val amount = remember { mutableStateOf("") }
    val date = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    val formError = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(filter.value) { vm.load("insurance-policies/commissions", mapOf("status" to filter.value)) }
    val d = state.value.data

    StaffScaffold("Commissions", onBack) {
        MessageToaster(vm)
        if (state.value.loading) StaffLoading() else PullToRefreshBox(state.value.refreshing, { vm.reload() }) {
            PullToRefreshContent(filter, d.arr("rows"), d.obj("totals") ?: JsonObject(emptyMap()), state, editing, status, amount, date, remarks, formError)
        }
        editing.value?.let { r ->
            FormSheet("Record Payout", onDismiss = { editing.value = null }) {
                Text("${str(r, "customerName").orEmpty()} · ${str(r, "policyNumber").orEmpty()}", color = StaffColors.muted, fontSize = 12.sp)
                Text("Status", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
                InkPicker(PAYOUT_STATUSES, status.value) { status.value = it }
                FormField("Amount received (₹)", amount.value, { amount.value = it }, keyboard = KeyboardType.Number)
                DateFormField("Received on", date.value, { date.value = it })
                FormField("Remarks", remarks.value, { remarks.value = it }, multiline = true)
                formError.value?.let { StaffMessage(it, true) }
                GoldButton("Save", busy, Modifier.padding(top = 16.dp)) {
                    val iso = displayToIsoDate(date.value)
                    if (date.value.isNotBlank() && iso == null) formError.value = "Date must be in dd-mm-yyyy format."
                    else vm.act(onSuccess = { editing.value = null }) {
                        put("insurance-policies/${str(r, "policyId") ?: str(r, "id")}/payout", jsonOf("payoutStatus" to status.value,
                            "payoutReceivedAmount" to amount.value.trim().toDoubleOrNull(), "payoutReceivedDate" to iso, "payoutRemarks" to orNull(remarks.value)))
                    }
                }
            }
        }
    }
}
