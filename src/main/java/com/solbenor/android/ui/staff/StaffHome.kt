/*
 * Builds the staff home screen, whose header, shortcut chips and lead data all depend on the
 * signed-in user's role. On first composition it asks the view model to load leads for that user's
 * scope and fetches the unread notification count. The header shows a role pill, a greeting, a
 * notification bell with a badge and a log-out action. Below that, the screen shows a spinner
 * while loading, otherwise a pull-to-refresh area holding the role-filtered chips and the leads.
 * LeadTile draws one lead object as a card, coloured by its sales status.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Alarm
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRoles
import com.solbenor.android.ui.theme.StaffColors
import com.solbenor.android.ui.theme.StaffTheme
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** Role-aware staff home. */
@Composable
fun StaffDashboardScreen(
    onOpen: (String) -> Unit,
    onOpenLead: (String) -> Unit,
    onLogout: () -> Unit,
    viewModel: StaffDataViewModel = hiltViewModel(),
) {
    // The view model's state drives the error banner, the spinner, the refresh indicator and the
    // leads list; any change to it recomposes the screen.
    val state by viewModel.state.collectAsState()
    val user = viewModel.user
    var unread by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so this runs once while the screen stays in composition. With no user,
    // neither leads nor the unread count is requested.
    LaunchedEffect(Unit) {
        viewModel.user?.let { u ->
            viewModel.load("leads", u.leadScope())
            // Only a successful response changes the count, and anything other than a JSON array
            // counts as 0. The count lives only in this composable, so pull-to-refresh never
            // updates it.
            viewModel.repo.get("notifications", mapOf("userId" to u.id, "unreadOnly" to "true"))
                .onSuccess { el -> unread = (el as? JsonArray)?.size ?: 0 }
        }
    }

    // A missing user or a role absent from ROLE_COLOR both fall back to the gold accent.
    val accent = user?.let { ROLE_COLOR[it.role] } ?: StaffColors.gold
    // An unmapped role is shown as its raw name, and no user gives an empty pill text.
    val label = user?.let { StaffRoles.LABEL[it.role] ?: it.role }.orEmpty()
    // Takes the text before the first space, so "Ana Silva" gives "Ana" and a single-word name is
    // used whole. A blank or missing name gives "there".
    val first = user?.name?.substringBefore(' ')?.ifBlank { null } ?: "there"

    // Each chip carries a predicate on the role string. Only chips whose predicate accepts the
    // current role are shown, and Leads, Follow-ups and Deal Board accept every role.
    val chips = listOf(
        NavChipDef("Search", Icons.Outlined.Search, "staff/search") { StaffRoles.INSURANCE.contains(it) || StaffRoles.ADMIN.contains(it) },
        NavChipDef("Leads", Icons.Outlined.People, "staff/leads") { true },
        NavChipDef("Follow-ups", Icons.Outlined.Alarm, "staff/follow-ups") { true },
        NavChipDef("Deal Board", Icons.Outlined.GridView, "staff/same-day-board") { true },
        NavChipDef("Used Cars", Icons.Outlined.DirectionsCar, "staff/used-cars") { StaffRoles.ADMIN.contains(it) },
        NavChipDef("Insurance Requests", Icons.Outlined.VerifiedUser, "staff/insurance-requests") { StaffRoles.INSURANCE.contains(it) },
        NavChipDef("Insurance CRM", Icons.Outlined.FolderOpen, "staff/insurance") { StaffRoles.INSURANCE.contains(it) },
        NavChipDef("My Tasks", Icons.Outlined.CheckCircle, "staff/my-tasks") { StaffRoles.INSURANCE.contains(it) },
        NavChipDef("Renewals", Icons.Outlined.Schedule, "staff/renewals") { StaffRoles.INSURANCE.contains(it) },
        NavChipDef("Business Report", Icons.Outlined.FolderOpen, "staff/insurance/business-report") { StaffRoles.INSURANCE.contains(it) },
        NavChipDef("Gmail Links", Icons.Outlined.People, "staff/google-links") { StaffRoles.INSURANCE.contains(it) },
        NavChipDef("Admin", Icons.Outlined.Settings, "staff/admin") { StaffRoles.ADMIN.contains(it) },
    )

    StaffTheme {
        Column(
            Modifier
                .fillMaxSize()
                .background(StaffColors.bg),
        ) {
            // App bar with a thin role-colour strip below it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(StaffColors.card)
                    .statusBarsPadding(),
            ) {
                // Greeting on the left, actions on the right. Bottom alignment lines the greeting
                // up with the actions.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column {
                        Pill(text = label, color = accent, modifier = Modifier.padding(bottom = 6.dp))
                        Text(
                            "Hi, $first",
                            color = StaffColors.ink,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // The badge is placed inside this Box so that it sits over the bell icon.
                        Box(Modifier.clickable { onOpen("staff/notifications") }, contentAlignment = Alignment.TopStart) {
                            Icon(Icons.Outlined.Notifications, "Notifications", tint = StaffColors.ink, modifier = Modifier.size(22.dp))
                            if (unread > 0) {
                                // The 12dp start padding plus TopEnd alignment push the 16dp red
                                // dot to the icon's upper-right corner.
                                Box(
                                    Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(start = 12.dp)
                                        .size(16.dp)
                                        .background(StaffColors.red, CircleShape),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Counts of 10 or more show as "9+" so the text fits the 16dp
                                    // circle.
                                    Text(if (unread > 9) "9+" else unread.toString(),
                                        color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold)
                                }
                            }
                        }
                        // Logout runs on the repository before onLogout, so the caller
                        // navigates away only after the session has been cleared.
                        Text(
                            "Log Out",
                            Modifier.clickable { viewModel.repo.logout(); onLogout() },
                            color = StaffColors.red,
                            fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // The 3dp strip uses the same role accent as the pill.
                Box(Modifier.fillMaxWidth().height(3.dp).background(accent))
            }
            // bottom border
            Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))

            // The error banner sits above the content without replacing it, so stale leads can
            // still appear beneath it.
            state.error?.let { StaffMessage(it, isError = true) }

            // Leads default to an empty array whenever data is not a JSON array, for example
            // before the first load completes.
            val leads = (state.data as? JsonArray) ?: JsonArray(emptyList())
            // With no user, the filter lambda returns false for every chip, so the list is empty.
            val visibleChips = chips.filter { it.show(user?.role ?: return@filter false) }

            // The initial load replaces the content with a spinner. A later refresh keeps the
            // content visible and only shows the pull indicator.
            if (state.loading) {
                StaffLoading()
            } else {
                // weight(1f) makes the refresh area take the column height left below the header.
                PullToRefreshBox(
                    isRefreshing = state.refreshing,
                    onRefresh = viewModel::reload,
                    modifier = Modifier.weight(1f),
                ) {
                    StaffHomeContent(visibleChips, accent, onOpen, leads, onOpenLead)
                }
            }
        }
    }
}

/** Role chips, then the user's leads as tiles. */
@Composable
private fun StaffHomeContent(chips: List<NavChipDef>, accent: Color, onNavigate: (String) -> Unit, leads: JsonArray, onOpenLead: (String) -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            chips.forEach { c ->
                Row(Modifier.background(StaffColors.card, RoundedCornerShape(12.dp)).clickable { onNavigate(c.route) }.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(c.icon, null, tint = accent, modifier = Modifier.size(18.dp))
                    Text(c.label, Modifier.padding(start = 6.dp), color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Text("My Leads", color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 8.dp))
        if (leads.isEmpty()) StaffEmpty("No leads yet.")
        leads.forEach { l -> LeadTile(l) { str(l, "id")?.let(onOpenLead) } }
    }
}

/**
 * Reads fields straight from the lead JSON, and a missing field falls back to an empty string,
 * "Unknown" or the muted colour instead of failing.
 */
@Composable
private fun LeadTile(l: JsonElement, onClick: () -> Unit) {
    val status = str(l, "salesStatus").orEmpty()
    // A status missing from SALES_STATUS_COLOR, including an empty one, gets the muted grey.
    val color = SALES_STATUS_COLOR[status] ?: StaffColors.muted
    StaffCard(onClick = onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // copy(alpha = 1f) forces the pill colour to be fully opaque whatever the map value's
            // alpha.
            Pill(text = status, color = color.copy(alpha = 1f), modifier = Modifier.align(Alignment.Start))
            Text(str(obj(l, "customer"), "name") ?: "Unknown",
                Modifier.padding(top = 6.dp),
                color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Brand and model are joined by a space even when one is missing, so a lead with only
            // a model "Swift" shows " Swift", and one with neither shows a single space.
            val vehicle = "${str(obj(l, "brand"), "name") ?: ""} ${str(obj(l, "model"), "name") ?: ""}"
            Text(vehicle, color = StaffColors.muted, fontSize = 12.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The lead code is shown in smaller grey text on a single line.
            Text(str(l, "leadCode").orEmpty(), color = Color(0xFF98A2B3), fontSize = 10.5.sp, maxLines = 1)
        }
    }
}

/** Role chip colors, keyed by role name. */
val ROLE_COLOR: Map<String, Color> = mapOf(
    "SALES_ADMIN" to Color(0xFFB4872E),
    "DEALER_MANAGER" to Color(0xFFB4872E),
    "DEALER_EXECUTIVE" to Color(0xFFB4872E),
    "FINANCE_ADMIN" to Color(0xFF0369A1),
    "FINANCE_EXECUTIVE" to Color(0xFF0369A1),
    "INSURANCE_EXECUTIVE" to Color(0xFF0F766E),
    "SUPER_ADMIN" to Color(0xFF6D28D9),
)

/** Sales-pipeline status colors. */
val SALES_STATUS_COLOR: Map<String, Color> = mapOf(
    "NEW" to Color(0xFF68758A),
    "CONTACTED" to Color(0xFF146BFF),
    "QUALIFIED" to Color(0xFF146BFF),
    "INTERESTED" to Color(0xFF146BFF),
    "TEST_DRIVE" to Color(0xFFB4872E),
    "QUOTATION" to Color(0xFFB4872E),
    "NEGOTIATION" to Color(0xFFB4872E),
    "BOOKING" to Color(0xFF0369A1),
    "DELIVERY" to Color(0xFF0F766E),
    "CLOSED" to Color(0xFF0F766E),
    "HOLD" to Color(0xFF98A2B3),
    "LOST" to Color(0xFFEF3030),
)

/**
 * These route strings equal the literals the chips and the bell pass to onNavigate, so a renamed
 * route must be changed in both places.
 */
private const val ROUTES_TASKS = "staff/my-tasks"
private const val ROUTES_LEADS = "staff/leads"
private const val ROUTES_FOLLOWUPS = "staff/follow-ups"
private const val ROUTES_USED = "staff/used-cars"
private const val ROUTES_NOTIF = "staff/notifications"
private const val ROUTES_BOARD = "staff/same-day-board"
private const val ROUTES_ADMIN = "staff/admin"
private const val ROUTES_INS = "staff/insurance"
private const val ROUTES_RENEWALS = "staff/renewals"
private const val ROUTES_INS_REQ = "staff/insurance-requests"
