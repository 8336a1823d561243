package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.DocKey
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

private val REQUEST_STAGES = listOf("PENDING", "IN_PROGRESS", "COMPLETED", "REJECTED").map { it to it.replace('_', ' ') }

@Composable
fun StaffInsuranceRequestsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy = vm.busy.collectAsState()
    val ctx = LocalContext.current
    var status by rememberSaveable { mutableStateOf("") }
    val expanded = remember { mutableStateOf<String?>(null) }
    val rejecting = remember { mutableStateOf<String?>(null) }
    val notes = remember { mutableStateOf("") }
    LaunchedEffect(status) { vm.load("insurance-requests", mapOf("status" to status)) }
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())
    StaffScaffold("Insurance Requests", onBack) {
        vm.MessageToaster()
        Column(Modifier.fillMaxSize()) {
            ChipRow(REQUEST_STAGES, status, { status = it }, allLabel = "All")
            state.error?.let { StaffMessage(it, true) }
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                if (rows.isEmpty()) StaffEmpty("No insurance requests.") else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(rows.size) { i ->
                        val r = rows[i]
                        val id = r.str("id") ?: return@items
                        val docs = DocKey.entries.filter { !r.str(it.key).isNullOrBlank() }.map { it.key to it.label }
                        StaffCard { RequestItem(r.str("status") ?: "PENDING", r, vm, id, expanded, rejecting, notes, busy, docs, ctx) }
                    }
                }
            }
        }
    }
}
