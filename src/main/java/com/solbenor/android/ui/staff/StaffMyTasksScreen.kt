package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

private val TASK_KEYS = listOf("insuranceFollowUps", "importantDates", "followUps", "endorsements", "payments", "documents")

/** Everything waiting on me, in counted sections (plus team workload for admins). */
@Composable
fun StaffMyTasksScreen(onBack: () -> Unit, onOpenCustomer: (String) -> Unit, onOpenPolicy: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.load("my-tasks") }
    StaffScaffold("My Tasks", onBack) {
        val data = state.value.data
        if (state.value.loading) StaffLoading() else PullToRefreshBox(state.value.refreshing, { vm.reload() }, Modifier.fillMaxSize()) {
            StaffMyTasksBody(data, TASK_KEYS.sumOf { tasksOf(data, it).size }, state, onOpenCustomer, onOpenPolicy)
        }
    }
}
