package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonElement

private fun readStaffData(s: androidx.compose.runtime.State<StaffData>) = s.value

private fun readBusy(b: androidx.compose.runtime.State<Boolean>) = b.value

private fun readSheet(s: androidx.compose.runtime.MutableState<Boolean>) = s.value

private fun writeSheet(s: androidx.compose.runtime.MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readEditing(s: androidx.compose.runtime.MutableState<JsonElement?>) = s.value

private fun writeEditing(s: androidx.compose.runtime.MutableState<JsonElement?>, v: JsonElement?) { s.value = v }

private fun readName(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeName(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readRule(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeRule(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readStart(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeStart(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readEnd(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeEnd(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readStatus(s: androidx.compose.runtime.MutableState<String>) = s.value

private fun writeStatus(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

private fun readFormError(s: androidx.compose.runtime.MutableState<String?>) = s.value

private fun writeFormError(s: androidx.compose.runtime.MutableState<String?>, v: String?) { s.value = v }

// Loads a promotion into the edit form, rebuilds its prize rows and shows the sheet.
private fun openPromotion(
    p: JsonElement,
    prizes: androidx.compose.runtime.snapshots.SnapshotStateList<PrizeRow>,
    editing: androidx.compose.runtime.MutableState<JsonElement?>,
    formError: androidx.compose.runtime.MutableState<String?>,
    name: androidx.compose.runtime.MutableState<String>,
    rule: androidx.compose.runtime.MutableState<String>,
    start: androidx.compose.runtime.MutableState<String>,
    end: androidx.compose.runtime.MutableState<String>,
    status: androidx.compose.runtime.MutableState<String>,
    sheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    writeEditing(editing, p)
    // An error from an earlier form is cleared.
    writeFormError(formError, null)
    writeName(name, str(p, "name") ?: "")
    writeRule(rule, str(p, "eligibilityRule") ?: "")
    writeStart(start, isoToDisplay(str(p, "startAt")))
    writeEnd(end, isoToDisplay(str(p, "endAt")))
    // A promotion with no status opens as DRAFT.
    writeStatus(status, str(p, "status") ?: "DRAFT")
    // Rows are cleared first so prizes from the previously opened promotion never carry over.
    prizes.clear()
    // A missing label, value or probability becomes an empty field; a value of 5.0 shows as "5"
    // and 2.5 as "2.5".
    val cfg = arr(p, "prizeConfig")
    // An empty or missing prize config still yields one blank row, so the form always has a row to
    // edit.
    if (cfg.isEmpty()) prizes.add(PrizeRow())
    else cfg.forEach {
        // Whole prize values are shown without a decimal part.
        prizes.add(PrizeRow(str(it, "label") ?: "", num(it, "value")?.let { v -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString() } ?: "", num(it, "probability")?.toString() ?: ""))
    }
    // The sheet is shown only after every field and prize row has been filled.
    writeSheet(sheet, true)
}
