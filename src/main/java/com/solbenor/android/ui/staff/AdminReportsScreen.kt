/*
 * Loads the "reports" endpoint once and hands its sales, finance and dealer objects to
 * AdminReportsSectionsContent. Load errors are mirrored into a local state that the sections
 * receive. Pulling the list down reloads the same request.
 */
package com.solbenor.android.ui.staff

import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.obj

/** Sales, pipeline, finance, bank, dealer and executive figures from GET reports. */
@Composable
fun AdminReportsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { vm.load("reports") }
    // Each new view-model error overwrites the local copy. The sections get a MutableState instead
    // of the view model's read-only value.
    LaunchedEffect(state.error) { error.value = state.error }
    val d = state.data
    StaffScaffold("Reports", onBack) {
        if (state.loading) StaffLoading() else PullToRefreshBox(state.refreshing, { vm.reload() }) {
            // The three report objects are passed in the fixed order sales, finance, dealer.
            AdminReportsSectionsContent(Triple(d.obj("sales"), d.obj("finance"), d.obj("dealer")), error)
        }
    }
}
