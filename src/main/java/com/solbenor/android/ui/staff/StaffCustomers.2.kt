package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonArray

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffCustomersScreen(onBack: () -> Unit, onOpen: (String) -> Unit, onAdd: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState(); var search by rememberSaveable { mutableStateOf("") }
    // Runs once when the screen enters composition, with the query restored by rememberSaveable,
    // so a recreated screen reloads its last search.
    LaunchedEffect(Unit) { vm.load("customer-crm/customers", mapOf("search" to search.orNull())) }
    // Anything other than a JsonArray, including null data after an error, becomes an empty list
    // and shows the empty message.
    val rows = state.data as? JsonArray ?: JsonArray(emptyList())
    StaffScaffold("Customers", onBack, fab = { Fab(onAdd) }) {
        Column(Modifier.fillMaxSize()) {
            // Typing only updates the field. A load happens only when the search action fires.
            SearchBar(search, { search = it }, "Search name, mobile, city...", { vm.load("customer-crm/customers", mapOf("search" to search.orNull())) })
            state.error?.let { StaffMessage(it, true) }
            // The first load shows a spinner in place of the list. Later reloads keep rows visible
            // under the pull indicator.
            if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.weight(1f)) {
                if (rows.isEmpty()) StaffEmpty("कोई customer नहीं मिला |") else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rows without a "name" are skipped entirely, because that value is the id
                    // passed to onOpen.
                    items(rows.size) { i ->
                        val r = rows.obj(i); val id = r.str("name") ?: return@items
                        GlassCard(onClick = { onOpen(id) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(r.str("full_name") ?: r.str("display_label") ?: "—", fontWeight = FontWeight.ExtraBold)
                                    Text("${r.str("mobile_number") ?: "-"} · ${r.str("area_name") ?: "-"}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                StatusChip(r.str("status") ?: r.str("kyc_status") ?: "")
                            }
                        }
                    }
                    // Extra 64dp after the last card lets it scroll clear of the floating add
                    // button.
                    item { Spacer(Modifier.height(64.dp)) }
                }
            }
        }
    }
}
