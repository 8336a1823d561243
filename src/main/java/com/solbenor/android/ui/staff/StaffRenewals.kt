package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray

@Composable
fun StaffRenewalsScreen(onBack: () -> Unit, onOpenPolicy: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val quoteFor = remember { mutableStateOf<Pair<String, String>?>(null) }
    val openingId = remember { mutableStateOf<String?>(null) }
    val renewingId = remember { mutableStateOf<String?>(null) }
    val renewDate = remember { mutableStateOf("") }
    val pending = remember { mutableStateOf<Triple<String, String, String>?>(null) }
    val password = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { vm.load("customer-crm/renewals", mapOf("days" to "60")) }
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())
    StaffScaffold("Renewals", onBack) {
        vm.MessageToaster()
        if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                state.error?.let { item { StaffMessage(it, true) } }
                if (rows.isEmpty()) item { StaffEmpty("No renewals due in the next 60 days.") }
                items(rows.size) { i ->
                    val e = rows[i]
                    val id = e.str("id") ?: return@items
                    val days = e.num("daysRemaining")?.toInt() ?: 0
                    val vehicle = e.obj("vehicle")
                    val name = e.obj("customer").str("name")
                    val msg = renewalMessage(name, e.str("dateType") ?: "", e.str("dateValue"), days, vehicle.str("registrationNumber"), e.str("vehicleMakeModel"))
                    StaffCard {
                        StaffRenewalRowContent(id, days < 0, days, days <= 7, e, vehicle, e.obj("customer").str("mobile") ?: e.str("customerMobile"), context, msg,
                            scope, vm, onOpenPolicy, quoteFor, openingId, renewingId, renewDate, pending, password)()
                    }
                }
            }
        }
        pending.value?.let { (id, iso, type) ->
            // The dialog sets its own width: under the platform dialog width (screens from 360dp) the dialog
            // window's measure and layout never settle with the password field in it.
            AlertDialog(onDismissRequest = { pending.value = null }, containerColor = StaffColors.card,
                properties = DialogProperties(usePlatformDefaultWidth = false), modifier = Modifier.padding(horizontal = 24.dp),
                title = { Text(if (type == "complete") "Mark complete" else "Renew date") },
                text = { FormField("Re-enter your password", password.value, { password.value = it }, isPassword = true) },
                confirmButton = { TextButton(onClick = { scope.launch { submitRenewal(vm, password, type, pending, id, renewingId, renewDate, iso) } }) { Text("Confirm", color = StaffColors.gold) } },
                dismissButton = { TextButton(onClick = { pending.value = null }) { Text("Cancel", color = StaffColors.muted) } })
        }
        quoteFor.value?.let { (dateId, customerName) -> RenewalQuoteSheet(dateId, customerName, vm.repo) { quoteFor.value = null } }
    }
}
