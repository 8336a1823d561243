/*
 * Provides two lead screens that pass the user's leadScope() as query parameters. Follow-ups
 * splits one array into five fixed sections by each lead's dueState. The deal board lists deals
 * with an optional same-day filter. Both load once, treat data that is not an array as empty, and
 * reload on pull.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

/** Due state → section title, colour and empty text. */
private val DUE_SECTIONS get() = listOf(
    Triple("OVERDUE", "Overdue", StaffColors.red) to "Nothing overdue.",
    Triple("TODAY", "Due Today", Color(0xFFB4872E)) to "Nothing due today.",
    Triple("THIS_WEEK", "This Week", Color(0xFF146BFF)) to "Nothing else this week.",
    Triple("LATER", "Later", StaffColors.muted) to "Nothing scheduled later.",
    Triple("NONE", "No Follow-up Scheduled", Color(0xFF98A2B3)) to "Every open lead has a follow-up.",
)

/** Open leads grouped by when their next follow-up is due. */
@Composable
fun StaffFollowUpsScreen(onBack: () -> Unit, onOpenLead: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    // With no signed-in user the request carries no scope parameters.
    LaunchedEffect(Unit) { vm.load("leads/follow-ups", vm.user?.leadScope() ?: emptyMap()) }
    StaffScaffold("Follow-ups", onBack) {
        val leads = (state.value.data as? JsonArray) ?: JsonArray(emptyList())
        // Each section becomes ((title, colour, matching leads), empty text). A lead with dueState
        // "TODAY" lands under "Due Today". A lead whose dueState matches none of the five codes
        // appears in no section.
        val sections = DUE_SECTIONS.map { (s, empty) -> Triple(s.second, s.third, leads.filter { str(it, "dueState") == s.first }) to empty }
        if (state.value.loading) StaffLoading() else PullToRefreshBox(state.value.refreshing, { vm.reload() }, Modifier.fillMaxSize()) {
            // The full lead list is passed along with the sections.
            StaffFollowUpsContent(leads, sections, state, onOpenLead)
        }
    }
}

/** Open deals by sales status, with a same-day-only toggle. */
@Composable
fun StaffBoardScreen(onBack: () -> Unit, onOpenLead: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    // The toggle starts off, so all deals are shown at first.
    val sameDayOnly = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { vm.load("leads/board", vm.user?.leadScope() ?: emptyMap()) }
    StaffScaffold("Deal Board", onBack) {
        // A null or non-array value becomes an empty list.
        val deals = (state.value.data as? JsonArray).orEmpty()
        // The same-day subset is always taken from every deal, so its count stays the same
        // whichever way the toggle is set.
        val sameDay = deals.filter { bool(it, "sameDay") }
        if (state.value.loading) StaffLoading() else PullToRefreshBox(state.value.refreshing, { vm.reload() }, Modifier.fillMaxSize()) {
            // The list switches between the subset and all deals, while the count passed in is
            // always sameDay.size.
            with(StaffBoardContent(sameDay.size, sameDayOnly, state, if (sameDayOnly.value) sameDay else deals, onOpenLead)) { invoke() }
        }
    }
}
