package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRoles
import kotlinx.serialization.json.JsonArray

/** My leads (scoped by role); admins who may delete get a Delete link per row. */
@Composable
fun StaffLeadsScreen(onBack: () -> Unit, onOpenLead: (String) -> Unit, onCreate: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val deleteId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { vm.load("leads", vm.user?.leadScope() ?: emptyMap()) }
    StaffScaffold("Leads", onBack, fab = { Fab(onCreate) }) {
        MessageToaster(vm)
        Column(Modifier.fillMaxSize()) {
            state.error?.let { StaffMessage(it, true) }
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                StaffLeadsListContent((state.data as? JsonArray).orEmpty(), onOpenLead, vm.user?.role in StaffRoles.CAN_DELETE_LEAD, deleteId)
            }
        }
        deleteId.value?.let { id ->
            ConfirmDialog("Delete lead?", "The lead and its history will be removed.", confirmLabel = "Delete", destructive = true,
                onConfirm = { deleteId.value = null; vm.act { deleteLead(id) } }, onDismiss = { deleteId.value = null })
        }
    }
}

/** New lead: name, 10-digit mobile, optional city; opens the created lead. */
@Composable
fun StaffNewLeadScreen(onBack: () -> Unit, onCreated: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val name = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val busy by vm.busy.collectAsState()
    StaffScaffold("New Lead", onBack) {
        MessageToaster(vm)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            FormGroup { NewLeadFields(name, mobile, city) }
            GoldButton("Create Lead", busy, Modifier.padding(18.dp)) {
                when {
                    name.value.isBlank() -> vm.toast("Enter the customer's name.")
                    !Regex("\\d{10}").matches(mobile.value) -> vm.toast("Enter a valid 10-digit mobile number.")
                    else -> vm.act(reload = false, onDone = { str(it, "id")?.let(onCreated) }) {
                        post("leads", jsonOf("customerName" to name.value.trim(), "customerMobile" to mobile.value, "city" to orNull(city.value.trim()), "source" to "STAFF"))
                    }
                }
            }
        }
    }
}
