package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonArray

/** My notifications, newest first; tapping an unread one marks it read. */
@Composable
fun StaffNotificationsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.load("notifications", mapOf("userId" to vm.user?.id)) }
    StaffScaffold("Notifications", onBack) {
        MessageToaster(vm)
        val rows = (state.data as? JsonArray).orEmpty()
        if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }, Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                state.error?.let { item { StaffMessage(it, true) } }
                if (rows.isEmpty()) item { StaffEmpty("No notifications yet.", Icons.Outlined.Notifications) }
                items(rows.size) { i ->
                    val n = rows[i]
                    val read = bool(n, "read")
                    StaffCard(padding = 0, onClick = { str(n, "id")?.takeIf { !read }?.let { id -> vm.act { put("notifications/$id/read") } } }) { NotificationItemContent(read, n) }
                }
            }
        }
    }
}
