package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

@Composable
fun AdminSlaScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val edits = remember { mutableStateMapOf<String, String>() }
    LaunchedEffect(Unit) { vm.load("leads/sla-config") }

    // Null or non-array data falls back to an empty list, so no rows render.
    val rows = (state.data as? JsonArray) ?: JsonArray(emptyList())

    // Seed the editable hour values from the loaded SLA rows.
    LaunchedEffect(state.data) {
        // Reseeding runs on every new payload and overwrites in-progress edits for matching keys.
        // Keys absent from the new rows keep their old entries.
        rows.forEach { el ->
            val key = el.str("key") ?: return@forEach
            // Whole hours only: the number is truncated, so 2.5 shows as "2", and a row without
            // "hours" seeds an empty field.
            edits[key] = el.num("hours")?.toLong()?.toString() ?: ""
        }
    }

    StaffScaffold("SLA Settings", onBack) {
        MessageToaster(vm)
        if (state.loading) StaffLoading() else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Text("Response-time targets used to flag overdue leads and same-day deals across the CRM.", color = StaffColors.muted, fontSize = 12.sp, lineHeight = 17.sp, modifier = Modifier.padding(18.dp, 14.dp, 18.dp, 0.dp))
            state.error?.let { StaffMessage(it, true) }
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                rows.forEach { r ->
                val key = r.str("key") ?: return@forEach
                StaffCard(padding = 14) { adminSlaScreenRowContent(r, key, edits, vm) }
            }
        }
        }
    }
}
