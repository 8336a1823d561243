/*
 * Lists insurance requests through StatusFilteredList, with one filter per entry in
 * REQUEST_STAGES. Each row is drawn by RequestItem. The expanded id, the rejecting id and the
 * notes text are held once at screen level and shared by every row.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.DocKey

/**
 * Each stage code pairs with a label that has underscores replaced by spaces, so "IN_PROGRESS"
 * becomes "IN PROGRESS".
 */
private val REQUEST_STAGES = listOf("PENDING", "IN_PROGRESS", "COMPLETED", "REJECTED").map { it to it.replace('_', ' ') }

@Composable
fun StaffInsuranceRequestsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val busy = vm.busy.collectAsState()
    val ctx = LocalContext.current
    // Only one request id at a time can be expanded.
    val expanded = remember { mutableStateOf<String?>(null) }
    // Only one request id at a time can be in the rejecting state, and all rows share the single
    // notes text below.
    val rejecting = remember { mutableStateOf<String?>(null) }
    val notes = remember { mutableStateOf("") }
    StatusFilteredList("Insurance Requests", onBack, vm, "insurance-requests", REQUEST_STAGES, "", "No insurance requests.") { r, id ->
        val docs = DocKey.entries.filter { !r.str(it.key).isNullOrBlank() }.map { it.key to it.label }
        // A request without a status is shown as PENDING.
        RequestItem(r.str("status") ?: "PENDING", r, vm, id, expanded, rejecting, notes, busy, docs, ctx)
    }
}
