/*
 * Staff search screen: the search bar edits a saved query, and once the trimmed query has at least
 * two characters a delayed effect asks the view model to load customer-crm/search with it. The
 * loaded data is split into customer, vehicle and policy arrays, each shown as a headed section of
 * tappable cards. Customer and vehicle cards report a customer id through onCustomer, and policy
 * cards report a policy id through onPolicy. Private helpers turn optional JSON fields into a bold
 * title and a dot-joined subtitle.
 */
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement

@Composable
fun StaffSearchScreen(onBack: () -> Unit,
                      onCustomer: (String) -> Unit, onPolicy: (String) -> Unit,
                      vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    val q = query.trim()

    // Debounce typing before running the search.
    LaunchedEffect(q) {
        if (q.length >= 2) {
            // A change to q cancels this coroutine and starts a new one, so vm.load runs only for
            // a query left unchanged for 350 ms. Queries shorter than two characters never call
            // it.
            delay(350)
            vm.load("customer-crm/search", mapOf("q" to q))
        }
    }

    // Below two characters d is null, so results from an earlier, longer query are not shown.
    val d = if (q.length >= 2) state.data else null
    val customers = arr(d, "customers")
    val vehicles = arr(d, "vehicles")
    val policies = arr(d, "policies")

    StaffScaffold(title = "Search", onBack = onBack) {
        Column(Modifier.fillMaxSize()) {
            SearchBar(query, { query = it }, "Name, mobile, vehicle no. or policy no.")
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(14.dp).padding(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The error shows above everything else, whatever the query length.
                state.error?.let { StaffMessage(it, isError = true) }

                when {
                    // Only the first matching branch renders. For example, a one-letter query
                    // shows this hint even while a load is running. The empty message needs
                    // loading finished and all three arrays empty.
                    q.length < 2 -> Text("Type at least 2 letters or digits.",
                        color = StaffColors.muted, fontSize = 12.5.sp)
                    state.loading -> StaffLoading()
                    d == null -> Unit
                    customers.isEmpty() && vehicles.isEmpty() && policies.isEmpty() ->
                        StaffEmpty("Nothing found for \"$q\".")
                }

                if (customers.isNotEmpty()) {
                    Text("CUSTOMERS", color = StaffColors.muted, fontSize = 10.5.sp,
                        fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
                        modifier = Modifier.padding(top = 6.dp))
                    // str can return null, so a card with no id does nothing when tapped.
                    customers.forEach { c ->
                        StaffCard(onClick = { str(c, "id")?.let(onCustomer) }) { customerCardContent(c) }
                    }
                }
                if (vehicles.isNotEmpty()) {
                    Text("VEHICLES", color = StaffColors.muted, fontSize = 10.5.sp,
                        fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
                        modifier = Modifier.padding(top = 10.dp))
                    // A vehicle card opens its owning customer through customerId, not the
                    // vehicle's own id.
                    vehicles.forEach { v ->
                        StaffCard(onClick = { str(v, "customerId")?.let(onCustomer) }) { vehicleCardContent(v) }
                    }
                }
                if (policies.isNotEmpty()) {
                    Text("POLICIES", color = StaffColors.muted, fontSize = 10.5.sp,
                        fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
                        modifier = Modifier.padding(top = 10.dp))
                    policies.forEach { p ->
                        StaffCard(onClick = { str(p, "id")?.let(onPolicy) }) { policyCardContent(p) }
                    }
                }
            }
        }
    }
}

@Composable
private fun CardLines(title: String?, sub: String) {
    Text(title ?: "—", color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    if (sub.isNotBlank()) Text(sub, color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp))
}

@Composable
private fun customerCardContent(c: JsonElement) =
    CardLines(str(c, "name"), listOfNotNull(str(c, "mobile"), str(c, "city")).joinToString(" · "))

@Composable
private fun vehicleCardContent(v: JsonElement) =
    CardLines(str(v, "registrationNumber"), listOfNotNull(listOfNotNull(str(v, "make"), str(v, "model")).joinToString(" ").ifBlank { null }, str(v, "customerName")).joinToString(" · "))

@Composable
private fun policyCardContent(p: JsonElement) =
    CardLines(str(p, "policyNumber"), listOfNotNull(str(p, "customerName"), str(p, "vehicleNumber"), str(p, "insurerName"),
        str(p, "policyExpiryDate")?.let { "Expires ${formatDate(it)}" }).joinToString(" · "))
