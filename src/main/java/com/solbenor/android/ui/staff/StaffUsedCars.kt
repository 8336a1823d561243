package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

private val AMBER = Color(0xFFB4872E)
private val USED_CAR_STAGES = listOf("PENDING", "APPROVED", "REJECTED", "SOLD")
private val USED_CAR_COLOR = mapOf("PENDING" to AMBER, "APPROVED" to TEAL, "REJECTED" to StaffColors.red, "SOLD" to StaffColors.blue)

@Composable
fun StaffUsedCarsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val busy by vm.busy.collectAsState()
    val expanded = remember { mutableStateOf<String?>(null) }
    val rejecting = remember { mutableStateOf<String?>(null) }
    val rejectNotes = remember { mutableStateOf("") }
    val stages = USED_CAR_STAGES.map { it to it.lowercase().replaceFirstChar(Char::titlecase) }
    StatusFilteredList("Used Car Listings", onBack, vm, "used-cars/admin", stages, "PENDING", "No listings here.") { item, id ->
        val st = item.str("status") ?: "PENDING"
        UsedCarsItem(id, item, st, vm, expanded, USED_CAR_COLOR[st] ?: StaffColors.muted, rejecting, rejectNotes, busy)
    }
}
