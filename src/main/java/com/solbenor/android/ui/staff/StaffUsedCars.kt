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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

private val AMBER = Color(0xFFB4872E)
private val USED_CAR_STAGES = listOf("PENDING", "APPROVED", "REJECTED", "SOLD")
private val USED_CAR_COLOR = mapOf("PENDING" to AMBER, "APPROVED" to TEAL, "REJECTED" to StaffColors.red, "SOLD" to StaffColors.blue)

@Composable
fun StaffUsedCarsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    var status by rememberSaveable { mutableStateOf("PENDING") }
    val expanded = remember { mutableStateOf<String?>(null) }
    val rejecting = remember { mutableStateOf<String?>(null) }
    val rejectNotes = remember { mutableStateOf("") }
    LaunchedEffect(status) { vm.load("used-cars/admin", mapOf("status" to status)) }
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())
    StaffScaffold("Used Car Listings", onBack) {
        vm.MessageToaster()
        Column(Modifier.fillMaxSize()) {
            ChipRow(USED_CAR_STAGES.map { it to it.lowercase().replaceFirstChar(Char::titlecase) }, status, { status = it }, allLabel = "All")
            state.error?.let { StaffMessage(it, true) }
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                if (rows.isEmpty()) StaffEmpty("No listings here.") else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(rows.size) { i ->
                        val item = rows[i]
                        val id = item.str("id") ?: return@items
                        val st = item.str("status") ?: "PENDING"
                        StaffCard { UsedCarsItem(id, item, st, vm, expanded, USED_CAR_COLOR[st] ?: StaffColors.muted, rejecting, rejectNotes, busy) }
                    }
                }
            }
        }
    }
}
