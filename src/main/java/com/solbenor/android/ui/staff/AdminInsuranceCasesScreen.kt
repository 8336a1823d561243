/*
 * Lists insurance cases from the "insurance-cases" endpoint filtered by stage, and edits one case
 * in a bottom sheet. All sheet state lives here as remembered MutableStates, so
 * AdminInsuranceCasesBody, the sheet and saveInsuranceCase all read and write the same values.
 * Putting a case into `editing` opens the sheet, and clearing it closes the sheet. Save sends the
 * case, its id and every field state through vm.act, and a success closes the sheet again.
 * Changing `filter` reloads the list because it keys the LaunchedEffect.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/** Insurance cases by stage; tapping a case opens its stage, assignee and policy details. */
@Composable
fun AdminInsuranceCasesScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    // The selected stage is sent as the "stage" query parameter. Each change restarts the
    // LaunchedEffect below and refetches the list.
    val filter = remember { mutableStateOf("") }
    // A null value means no sheet is shown. A case JSON here opens the sheet, supplies its title
    // and supplies the id Save sends.
    val editing = remember { mutableStateOf<JsonElement?>(null) }
    // These six field states are shared by the body and the sheet. On Save they are passed
    // unchanged to saveInsuranceCase.
    val stage = remember { mutableStateOf("") }
    val assigned = remember { mutableStateOf("") }
    val insurer = remember { mutableStateOf("") }
    val policyNo = remember { mutableStateOf("") }
    val premium = remember { mutableStateOf("") }
    val expiry = remember { mutableStateOf("") }
    // Insurance executives a case can be assigned to.
    val execs by produceState(emptyList<JsonElement>()) {
        // This runs once for the screen. A failed users request, or a reply that is not an array,
        // leaves the list empty, and then the assignee choice offers no options.
        value = (vm.repo.get("users").getOrNull() as? JsonArray)?.filter { str(it, "role") == "INSURANCE_EXECUTIVE" }.orEmpty()
    }
    // The request is rerun each time `filter.value` changes. A repeated value does not restart it.
    LaunchedEffect(filter.value) { vm.load("insurance-cases", mapOf("stage" to filter.value)) }
    // Anything other than an array, such as null before the first load, is treated as an empty
    // list.
    val rows = state.value.data as? JsonArray ?: JsonArray(emptyList())

    StaffScaffold("Insurance Cases", onBack) {
        MessageToaster(vm)
        // During the first load a spinner replaces the list. After that, a pull calls vm.reload
        // while the current rows stay visible.
        if (state.value.loading) StaffLoading() else PullToRefreshBox(state.value.refreshing, { vm.reload() }) {
            // The body returns a composable, and the trailing () renders it at once.
            AdminInsuranceCasesBody(filter, rows, state, editing, stage, assigned, insurer, policyNo, premium, expiry)()
        }
        editing.value?.let { c ->
            FormSheet(str(c, "customerName") ?: "Insurance Case", onDismiss = { editing.value = null }) {
                Text("Stage", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 4.dp))
                InkPicker(CASE_STAGES, stage.value) { stage.value = it }
                Text("Assigned to", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
                // The options are (id, label) pairs, and the name falls back to the id. Users
                // without an id are dropped, so they cannot be picked.
                InkChoice(execs.mapNotNull { u -> str(u, "id")?.let { it to (str(u, "name") ?: it) } }, assigned.value) { assigned.value = it }
                FormField("Insurer", insurer.value, { insurer.value = it })
                FormField("Policy number", policyNo.value, { policyNo.value = it })
                FormField("Premium (₹)", premium.value, { premium.value = it }, keyboard = KeyboardType.Number)
                DateFormField("Policy expiry", expiry.value, { expiry.value = it })
                GoldButton("Save", busy, Modifier.padding(top = 16.dp)) {
                    // A case without an id makes Save do nothing.
                    val id = str(c, "id") ?: return@GoldButton
                    // saveInsuranceCase receives the act block's receiver as its first argument.
                    // The sheet stays open unless the call succeeds.
                    vm.act(onSuccess = { editing.value = null }) { saveInsuranceCase(this, c, id, stage, assigned, insurer, policyNo, premium, expiry) }
                }
            }
        }
    }
}
