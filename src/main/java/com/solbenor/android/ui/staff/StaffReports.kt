/*
 * Renders two staff screens that read JSON from a StaffDataViewModel: a business report of
 * insurance policies and a list of Google sign-in link requests. In the report, saveable UI state
 * (month or From–To range, slice filters, search) is turned into query parameters by a local load
 * function, and keyed effects re-fetch whenever that state changes. The response's totals, policy
 * list and per-group lists are then all drawn from that one JSON object. The link screen loads its
 * list once and sends approve or reject decisions through the view model's mutate call, asking it
 * to refresh afterwards. Small helpers format rupee amounts and convert between ISO and displayed
 * dates.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.text.NumberFormat
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

private val AMBER = Color(0xFFB4872E)

/** Format a number as ₹ with thousands separators (Indian grouping). */
private fun rupees(n: Double?): String =
    "₹" + NumberFormat.getIntegerInstance(Locale("en", "IN")).format(Math.round(n ?: 0.0))

/**
 * Takes the first ten characters so a full timestamp reduces to its yyyy-MM-dd part, then shows it
 * as dd/MM/yyyy. Null, short or unparseable input yields an empty string, which callers that
 * filter out blanks simply drop.
 */
private fun shownDay(iso: String?): String =
    (iso ?: "").take(10).let {
        try { LocalDate.parse(it).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) } catch (_: Throwable) { "" }
    }

/**
 * Accepts only dd-MM-yyyy display text and returns the ISO yyyy-MM-dd form. It returns null while
 * the text is incomplete or not a real date, which load and the range effect treat as not ready.
 */
private fun displayToIso(display: String): String? =
    try { LocalDate.parse(display, DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString() } catch (_: Throwable) { null }

// ─── Business Report ──────────────────────────────────────────────────────
// Month or any From–To date, a slice by DP Name / Agency / Company, search
// and chip filters.

@Composable
fun StaffBusinessReportScreen(onBack: () -> Unit, onOpenPolicy: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    // False shows the month stepper and sends month; true shows the From and To fields and sends
    // from and to instead.
    var byRange by rememberSaveable { mutableStateOf(false) }
    // Held as the yyyy-MM text of a YearMonth so rememberSaveable can keep it; every use parses it
    // back with YearMonth.parse.
    var month by rememberSaveable { mutableStateOf(YearMonth.now().toString()) }
    // From and To are kept in display form, as typed, and only converted to ISO when a request is
    // built. They start at the first of the current month and at today.
    var fromDisplay by rememberSaveable { mutableStateOf(isoToDisplay(YearMonth.now().atDay(1).toString())) }
    var toDisplay by rememberSaveable { mutableStateOf(isoToDisplay(LocalDate.now().toString())) }
    var tab by rememberSaveable { mutableStateOf("policies") } // policies | dp | agency | insurer
    // Slice filters: a blank value means no filter and is left out of the request.
    var dp by rememberSaveable { mutableStateOf("") }
    var agency by rememberSaveable { mutableStateOf("") }
    var insurer by rememberSaveable { mutableStateOf("") }
    var search by rememberSaveable { mutableStateOf("") }

    // Builds the query from the current state. month is sent outside range mode, and also in range
    // mode while either date is invalid, so the request still names a period. from and to are sent
    // only in range mode, and as null when invalid. agency goes out as managerName and insurer as
    // insurerName, while search is trimmed and dropped if blank.
    fun load() {
        val f = displayToIso(fromDisplay); val t = displayToIso(toDisplay)
        vm.load("insurance-policies/business-report", mapOf(
            "month" to (if (!byRange || f == null || t == null) month else null),
            "from" to (if (byRange) f else null),
            "to" to (if (byRange) t else null),
            "dpName" to dp.takeIf { it.isNotBlank() },
            "managerName" to agency.takeIf { it.isNotBlank() },
            "insurerName" to insurer.takeIf { it.isNotBlank() },
            "q" to search.trim().takeIf { it.isNotBlank() },
        ))
    }
    // Refetches when the mode, month or a slice changes. search and tab are not keys: typing
    // fetches nothing until submitted, and switching tab only re-reads groups from the data
    // already loaded.
    LaunchedEffect(byRange, month, dp, agency, insurer) { load() }
    // Re-fetch a range as soon as both full dates are valid.
    LaunchedEffect(fromDisplay, toDisplay) {
        // In month mode, edits to the date fields fetch nothing. While either date is only half
        // typed the effect also skips, so no request goes out on each keystroke.
        if (byRange && displayToIso(fromDisplay) != null && displayToIso(toDisplay) != null) load()
    }

    val data = state.data
    val cur = data.obj("current")
    val policies = data.arr("policies")
    // Each grouped tab reads its own array from the same response; the policies tab maps to an
    // empty key and never uses groups.
    val groupKey = when (tab) { "dp" -> "byDp"; "agency" -> "byAgency"; "insurer" -> "byInsurer"; else -> "" }
    val groups = data.arr(groupKey)
    // Commission is shown everywhere or nowhere. It appears if the total or any single policy has
    // a positive commission, so a period with none hides it from the summary, the groups and the
    // policy cards.
    val showCommission = (cur.num("commission") ?: 0.0) > 0 || policies.any { (it.num("commission") ?: 0.0) > 0 }

    // Prefers what the server reports it answered: in range mode the returned currentFrom and
    // currentTo, otherwise the returned month, falling back to the local month. The month name is
    // lowercased and then capitalised, so MARCH shows as March followed by the year.
    val periodLabel = if (data.str("mode") == "range") {
        "${shownDay(data.str("currentFrom"))} – ${shownDay(data.str("currentTo"))}"
    } else YearMonth.parse(data.str("month") ?: month).let { ym ->
        "${ym.month.name.lowercase().replaceFirstChar { it.titlecase() }} ${ym.year}"
    }

    StaffScaffold("Business Report", onBack) {
        Column(Modifier.fillMaxSize()) {
            // Mode toggle: Month ↔ From–To date
            ChipRow(
                listOf("month" to "Month", "range" to "From – To date"),
                if (byRange) "range" else "month",
                { byRange = it == "range" },
                modifier = Modifier.padding(top = 10.dp),
            )
            if (byRange) {
                Row(Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DateFormField("From", fromDisplay, { fromDisplay = it }, modifier = Modifier.weight(1f))
                    DateFormField("To", toDisplay, { toDisplay = it }, modifier = Modifier.weight(1f))
                }
                // Presets only rewrite the two date fields, which fires the range effect above.
                // Ranges include today, so Last 7 days starts six days back and Last 30 days
                // twenty-nine back; the last branch covers mtd. selected is empty, so no preset
                // stays highlighted.
                ChipRow(
                    listOf("today" to "Today", "7" to "Last 7 days", "30" to "Last 30 days", "mtd" to "This month"),
                    selected = "",
                    onSelect = { k ->
                        val today = LocalDate.now()
                        val (fr, to) = when (k) {
                            "today" -> today to today
                            "7" -> today.minusDays(6) to today
                            "30" -> today.minusDays(29) to today
                            else -> today.withDayOfMonth(1) to today
                        }
                        fromDisplay = isoToDisplay(fr.toString()); toDisplay = isoToDisplay(to.toString())
                    },
                    modifier = Modifier.padding(top = 8.dp),
                )
            } else {
                Row(Modifier.padding(horizontal = 14.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Chip("‹", selected = false) { month = YearMonth.parse(month).minusMonths(1).toString() }
                    Text(periodLabel, color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, modifier = Modifier.weight(1f))
                    // The next arrow appears only while the shown month is before the current one,
                    // so the stepper cannot move into the future; the previous arrow has no lower
                    // limit.
                    if (YearMonth.parse(month) < YearMonth.now()) Chip("›", selected = false) { month = YearMonth.parse(month).plusMonths(1).toString() }
                }
            }

            // Search is sent only when it is submitted from the keyboard, not on each change.
            SearchBar(search, { search = it }, "Search customer, mobile, policy no, vehicle, DP Name…", onSearch = { load() })

            // Active slice filters (tap X to clear)
            if (dp.isNotBlank() || agency.isNotBlank() || insurer.isNotBlank()) {
                // Clearing a chip empties that slice, and the keyed effect turns that into a
                // reload.
                Row(Modifier.padding(horizontal = 14.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    if (dp.isNotBlank()) Chip("DP Name: $dp  ✕", selected = true) { dp = "" }
                    if (agency.isNotBlank()) Chip("Agency: $agency  ✕", selected = true) { agency = "" }
                    if (insurer.isNotBlank()) Chip("Company: $insurer  ✕", selected = true) { insurer = "" }
                }
            }

            state.error?.let { StaffMessage(it, true) }
            // The spinner and the early return apply only before any data arrives. On later
            // reloads the previous report stays visible while loading.
            if (state.loading && data == null) {
                Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator(color = StaffColors.gold) }
            }
            if (data == null) return@Column

            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    StaffCard {
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(periodLabel, color = StaffColors.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            Text(rupees(cur.num("netPremium")), color = StaffColors.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                            // A missing count shows as 0, and toInt truncates any fraction.
                            Text("${cur.num("count")?.toInt() ?: 0} policies", color = StaffColors.muted, fontSize = 12.sp)
                            if (showCommission) Text("Commission ${rupees(cur.num("commission"))}", color = TEAL, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                item {
                    ChipRow(
                        listOf("policies" to "Policies", "dp" to "By DP Name", "agency" to "By Agency", "insurer" to "By Company"),
                        tab,
                        { tab = it },
                    )
                }
                if (tab == "policies") {
                    if (policies.isEmpty()) { item { StaffEmpty("No policies in this period.") } }
                    // Tapping a policy that has no id does nothing.
                    items(policies) { p ->
                        PolicyLineCard(p, showCommission) { p.str("id")?.let(onOpenPolicy) }
                    }
                } else {
                    if (groups.isEmpty()) { item { StaffEmpty("Nothing to show for this period.") } }
                    items(groups) { g ->
                        val name = g.str("name") ?: ""
                        // Tapping a group narrows the report to it.
                        StaffCard(onClick = {
                            when (tab) {
                                "dp" -> dp = name
                                "agency" -> agency = name
                                "insurer" -> insurer = name
                            }
                        }) {
                            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    // A blank group name shows as a dash. Tapping such a group
                                    // sets the slice to blank, which means no filter.
                                    Text(name.ifBlank { "—" }, color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, modifier = Modifier.weight(1f))
                                    Text(rupees(g.num("netPremium")), color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                                }
                                Text("${g.num("count")?.toInt() ?: 0} policies", color = StaffColors.muted, fontSize = 11.5.sp)
                                if (showCommission) Text("Commission ${rupees(g.num("commission"))}", color = StaffColors.muted, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each policy is shown on three lines: name and net premium; mobile, vehicle and policy number;
 * then date, DP Name, agency and insurer. Missing or blank parts are dropped before joining with a
 * dot, so no empty separators appear. Commission appears only when the screen shows commission and
 * this policy's own amount is positive.
 */
@Composable
private fun PolicyLineCard(p: JsonElement, showCommission: Boolean, onClick: () -> Unit) {
    StaffCard(onClick = onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(p.str("customerName") ?: "—", color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, modifier = Modifier.weight(1f))
                Text(rupees(p.num("netPremium")), color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
            }
            Text(listOfNotNull(p.str("customerMobile"), p.str("vehicleNumber"), p.str("policyNumber")).filter { it.isNotBlank() }.joinToString(" · "), color = StaffColors.muted, fontSize = 11.5.sp)
            Text(listOfNotNull(shownDay(p.str("date")), p.str("dpName"), p.str("agency"), p.str("insurer")).filter { it.isNotBlank() }.joinToString(" · "), color = StaffColors.muted, fontSize = 11.sp, maxLines = 2)
            if (showCommission && (p.num("commission") ?: 0.0) > 0.0) Text("Commission ${rupees(p.num("commission"))}", color = StaffColors.muted, fontSize = 11.sp)
        }
    }
}

// ─── Google account link requests (staff) ─────────────────────────────────

@Composable
fun StaffGoogleLinksScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    // The Unit key loads the list once when the screen enters composition; later updates come from
    // the refresh after a decision.
    LaunchedEffect(Unit) { vm.load("google-link/requests") }
    MessageToaster(vm)
    // Any response that is not a JSON array is treated as having no rows.
    val rows = (state.data as? JsonArray) ?: JsonArray(emptyList())

    StaffScaffold("Gmail link requests", onBack) {
        Column(Modifier.fillMaxSize()) {
            Text(
                "A customer signed in with Google and says this is their mobile. Approve only if it is really them (call or WhatsApp to be sure) — their Gmail then opens that customer's policies.",
                color = StaffColors.muted, fontSize = 12.sp, modifier = Modifier.padding(14.dp),
            )
            state.error?.let { StaffMessage(it, true) }
            // The empty message is held back while an error is shown, so a failed load is not read
            // as having no requests.
            if (state.loading && state.data == null) {
                Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator(color = StaffColors.gold) }
            } else if (rows.isEmpty() && state.error == null) {
                StaffEmpty("No requests waiting.")
            }
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(rows) { row ->
                    val r = row as JsonObject
                    // The button toggles the current status: an approved row offers Reject, and
                    // any other status offers Approve.
                    val ok = r.str("status") == "approved"
                    StaffCard {
                        Text(r.str("email") ?: "Gmail", color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                        Text("Claims to be: ${r.str("mobileE164") ?: "—"}", color = StaffColors.muted, fontSize = 11.5.sp)
                        Text("Asked ${shownDay(r.str("createdAt"))}", color = StaffColors.muted, fontSize = 10.5.sp)
                        // Sends approve as the opposite of the current status, with the request id
                        // (empty if missing), shows the matching toast and asks for a refresh so
                        // the row's new status appears. The button is disabled while the view
                        // model reports busy, so a second tap cannot send another decision while
                        // one is pending.
                        Button(
                            onClick = { vm.mutate("google-link/decide", mapOf("requestId" to (r.str("id") ?: ""), "approve" to !ok), toast = if (!ok) "Approved" else "Rejected", refresh = true) },
                            enabled = !busy,
                            colors = ButtonDefaults.buttonColors(containerColor = if (ok) StaffColors.danger else StaffColors.success),
                            shape = RoundedCornerShape(11.dp), contentPadding = PaddingValues(horizontal = 12.dp), modifier = Modifier.padding(top = 4.dp).height(34.dp),
                        ) { Text(if (ok) "Reject" else "Approve", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold) }
                    }
                }
            }
        }
    }
}
