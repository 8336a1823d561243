package com.solbenor.android.ui.staff

import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Promotions admin screen: loads promotions for super admins, holds the form state, and lays out
// the scaffold, list, toaster and form sheet.
@Composable
fun AdminPromotionsScreen(
    onBack: () -> Unit,
    vm: StaffDataViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()

    var sheet by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<JsonElement?>(null) }
    var name by remember { mutableStateOf("") }
    var rule by remember { mutableStateOf("") }
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("DRAFT") }
    val prizes = remember { mutableStateListOf(PrizeRow()) }
    var formError by remember { mutableStateOf<String?>(null) }

    // Only super admins may see promotions; everyone else is sent back.
    LaunchedEffect(Unit) {
        if (vm.user?.role != "SUPER_ADMIN") onBack() else vm.load("promotions")
    }

    // Any data that is not a JSON array, including null, is treated as an empty list.
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())

    fun open(item: JsonElement?) {
        editing = item
        formError = null
        // Cleared before refilling so rows from a previously opened promotion never carry over
        // into this one.
        prizes.clear()
        if (item == null) {
            name = ""; rule = ""; status = "DRAFT"; start = ""; end = ""
            prizes.add(PrizeRow("", "", ""))
        } else {
            name = item.str("name")
            rule = item.str("rule")
            // An empty or absent status falls back to DRAFT, matching the new-item default.
            status = item.str("status").ifEmpty { "DRAFT" }
            // Only the first ten characters are kept, so a longer stored timestamp is cut down to
            // its date part.
            start = item.str("startAt").take(10)
            end = item.str("endAt").take(10)
            val arr = item.obj()?.get("prizes") as? JsonArray
            // A missing or empty prizes array still gets one blank row, so the form always shows
            // at least one prize entry.
            if (arr == null || arr.isEmpty()) prizes.add(PrizeRow("", "", ""))
            else arr.forEach {
                val p = it.obj()
                prizes.add(PrizeRow(
                    rank = p?.get("rank")?.jsonPrimitive?.contentOrNull ?: "",
                    name = p?.get("name")?.jsonPrimitive?.contentOrNull ?: "",
                    description = p?.get("success")?.jsonPrimitive?.contentOrNull
                        ?: p?.get("description")?.jsonPrimitive?.contentOrNull ?: "",
                ))
            }
        }
        sheet = true
    }

    StaffScaffold("Promotions", onBack, fab = { Fab { open(null) } }) {
        MessageToaster(vm)
        when {
            state.loading -> StaffLoading()
            else -> PullToRefreshBox(
                isRefreshing = state.refreshing,
                onRefresh = { vm.reload() },
            ) {
                PromotionsContent(state, rows) { open(it) }
            }
        }

        if (sheet) {
            FormSheet(if (editing != null) "Edit Promotion" else "Add Promotion",
                onDismiss = { sheet = false }) {
                    PromotionsFormContent(prizes, formError, name, rule, start, end, editing,
                        status, vm, busy, { sheet = it })
                }
        }
    }
}
