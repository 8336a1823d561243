package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonElement
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.num

// Pull-to-refresh content of the admin insurance cases screen: stage filter, error and the case list.
private class AdminInsuranceCasesBody(
    private val filter: MutableState<String>,
    private val rows: List<JsonElement>,
    private val state: State<StaffData>,
    private val editing: MutableState<JsonElement?>,
    private val stage: MutableState<String>,
    private val assigned: MutableState<String>,
    private val insurer: MutableState<String>,
    private val policyNo: MutableState<String>,
    private val premium: MutableState<String>,
    private val expiry: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each chip key is the raw stage value used by the filter. Its label replaces
            // underscores with spaces.
            ChipRow(
                CASE_STAGES.map { (it to it.replace('_', ' ')) }, filter.value,
                { filter.value = it }, "All", Modifier.padding(top = 10.dp),
            )
            val cerr = state.value.error
            if (cerr != null) StaffMessage(cerr, true)
            // weight(1f) gives the list only the height left under the chips and error, so it
            // scrolls on its own.
            LazyColumn(
                Modifier.weight(1f), contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 40.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With no rows, only this placeholder is shown, because items(0) adds nothing.
                if (rows.isEmpty()) item { StaffEmpty("No policy cases") }
                items(rows.size) { i ->
                    val c = rows[i]
                    val lead = obj(c, "lead")
                    val st = str(c, "stage").orEmpty()
                    // Tapping a card loads that case into the edit form. Missing text fields
                    // become empty strings, and a case with no stage opens as PENDING.
                    StaffCard(onClick = {
                        editing.value = c
                        stage.value = st.ifEmpty { "PENDING" }
                        assigned.value = str(obj(lead, "insuranceExecutive"), "id").orEmpty()
                        insurer.value = str(c, "insurerName").orEmpty()
                        policyNo.value = str(c, "policyNumber").orEmpty()
                        premium.value = num(c, "premiumAmount")?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }.orEmpty()
                        expiry.value = isoToDisplay(str(c, "policyExpiryDate"))
                    }) {
                        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(str(lead, "customerName") ?: "-", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, modifier = Modifier.weight(1f))
                                // The pill shows "-" for an empty stage, even though the edit form
                                // starts that case at PENDING.
                                StatusPill(if (st.isEmpty()) "-" else st)
                            }
                            StaffKv("Insurance", insuranceLabel(lead))
                            StaffKv("Insurer", str(c, "insurerName") ?: "-")
                            StaffKv("Type", str(c, "insuranceType") ?: "-")
                            StaffKv("Premium", rupee(c, "premiumAmount"))
                            StaffKv("Expiry", isoToDisplay(str(c, "policyExpiryDate")) ?: "-")
                            StaffKv("Executive", agentName(obj(lead, "insuranceExecutive")) ?: "-")
                        }
                    }
                }
            }
        }
    }
}
