/*
 * Renders the staff form for creating or editing a promotion and submits it. All form state is
 * owned by the caller and passed in as MutableState and SnapshotStateList values, so the
 * composable only reads them and writes edits back. The edit-versus-create mode comes from whether
 * `editing` holds an element. The submit button hands every field to submitPromotion, which
 * validates them, builds a JSON body and runs a create or update call through `vm.act`, closing
 * the sheet only on success.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

@Composable
internal fun PromotionsFormContent(
    prizes: SnapshotStateList<PrizeRow>,
    formError: MutableState<String?>,
    name: MutableState<String>,
    rule: MutableState<String>,
    start: MutableState<String>,
    end: MutableState<String>,
    editing: MutableState<JsonElement?>,
    status: MutableState<String>,
    vm: StaffDataViewModel,
    sheet: MutableState<Boolean>,
    busy: State<Boolean>
) {

        // Shows the message that submitPromotion sets on a failed check and clears to null once
        // every check passes.
        formError.value?.let { StaffMessage(it, true) }
        FormField("Name", name.value, { name.value = it }, placeholder = "e.g. Diwali Spin & Win")
        FormField("Eligibility Rule (optional, free text)", rule.value, { rule.value = it },
            multiline = true)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            DateFormField("Start Date", start.value, { start.value = it }, Modifier.weight(1f))
            DateFormField("End Date", end.value, { end.value = it }, Modifier.weight(1f))
        }

        Text("Prizes (probabilities must sum to ≤ 1)", color = StaffColors.Muted, fontSize = 11.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
        // Each row writes edits straight into its PrizeRow. The remove control deletes by the
        // index `i` captured when the row was composed.
        prizes.forEachIndexed { i, p ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
                FormField(null, p.label, { p.label = it }, Modifier.weight(2f), placeholder = "Label")
                FormField(null, p.value, { p.value = it }, Modifier.weight(1f), placeholder = "Value", keyboard = KeyboardType.Number)
                FormField(null, p.probability, { p.probability = it }, Modifier.weight(1f), placeholder = "Prob.", keyboard = KeyboardType.Number)
                Text("✕", color = StaffColors.Red, fontSize = 16.sp,
                    modifier = Modifier.clickable { prizes.removeAt(i) }.padding(4.dp))
            }
        }
        Text("＋ Add Prize", color = StaffColors.Gold, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp).clickable { prizes.add(PrizeRow()) })

        // The status picker appears only in edit mode. submitPromotion sends status only when the
        // edited element has an "id" string, and sends null otherwise.
        if (editing.value != null) {
            Text("Status", color = StaffColors.Muted, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
            InkChoice(PROMO_STATUSES.map { it to it }, status.value, { status.value = it })
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp)) {
            GhostButton("Cancel", Modifier.weight(1f), { sheet.value = false })
            GoldButton(if (editing.value != null) "Save Changes" else "Create Promotion", busy.value,
                Modifier.weight(1f)) { submitPromotion(prizes, vm, name, formError, start, end, editing, rule, status, sheet) }
        }

}

// Validates the form, then creates a new promotion or updates the one being edited.
private fun submitPromotion(
    prizes: SnapshotStateList<PrizeRow>,
    vm: StaffDataViewModel,
    name: MutableState<String>,
    formError: MutableState<String?>,
    start: MutableState<String>,
    end: MutableState<String>,
    editing: MutableState<JsonElement?>,
    rule: MutableState<String>,
    status: MutableState<String>,
    sheet: MutableState<Boolean>
) {
    // Checks run in order and stop at the first failure, so the form shows only one error message
    // at a time.
    if (name.value.isBlank()) { formError.value = "Name is required."; return }
    val iso1 = displayToIsoDate(start.value); val iso2 = displayToIsoDate(end.value)
    if (iso1 == null || iso2 == null) { formError.value = "Start and end dates must be in dd-mm-yyyy format."; return }
    // Rows with a blank label are dropped before any other check. A blank-label row's probability
    // therefore never counts toward the total or reaches the body.
    val clean = prizes.filter { it.label.isNotBlank() }
    if (clean.isEmpty()) { formError.value = "Add at least one prize."; return }
    // A probability that fails to parse counts as 0. For example, "0.5", "0.4" and "abc" sum to
    // 0.9 and pass, while "0.6" and "0.5" sum to 1.1 and are rejected.
    val total = clean.sumOf { it.probability.toDoubleOrNull() ?: 0.0 }
    if (total > 1.0) { formError.value = "Prize probabilities must sum to 1 or less."; return }
    formError.value = null
    // Value and probability are parsed again with the same 0.0 fallback, so the stored
    // probabilities match the ones summed above.
    val prizeConfig = clean.map { mapOf<String, Any?>(
        "label" to it.label.trim(),
        "value" to (it.value.toDoubleOrNull() ?: 0.0),
        "probability" to (it.probability.toDoubleOrNull() ?: 0.0)
    ) }
    // A non-null id selects the update path. A null id, whether from a new promotion or an element
    // without an "id" string, selects create.
    val editId = editing.value?.str("id")
    val body = jsonOf(
        "name" to name.value.trim(),
        "eligibilityRule" to rule.value.orNull(),
        "startAt" to iso1,
        "endAt" to iso2,
        "prizeConfig" to prizeConfig,
        "status" to (if (editId != null) status.value else null)
    )
    // The sheet closes only through onSuccess. On failure the sheet stays open with the form
    // values intact.
    vm.act(onSuccess = { sheet.value = false }) { api ->
        if (editId != null) api.updatePromotion(editId, body) else api.createPromotion(body)
    }
}

/**
 * Create sends the body as a POST to "promotions", and update sends it as a PUT to
 * "promotions/{id}" using the edited element's id.
 */
private suspend fun StaffRepository.createPromotion(body: JsonElement) = post("promotions", body)
private suspend fun StaffRepository.updatePromotion(id: String, body: JsonElement) = put("promotions/$id", body)
