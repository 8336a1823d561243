/*
 * Lists a policy's endorsements, then shows a form for proposing a new one. Each endorsement
 * becomes a row with its type, a status line and its own EndorsementActions. The form's type and
 * remarks fields are caller-owned MutableState, so their text survives recomposition. Submitting
 * checks the type, clears any old error and passes the request to vm.act, whose onDone clears both
 * fields. The busy state sets the button label, and validation messages go to the shared error
 * state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

// ── Endorsements (timeline + propose) ────────────────────────────────────────

@Composable
internal fun EndorsementsSection(
    policy: JsonElement,
    vm: StaffDataViewModel,
    policyId: String,
    endType: MutableState<String>,
    endRemarks: MutableState<String>,
    busy: State<Boolean>,
    error: MutableState<String?>,
) {
    val ends = policy.arr("endorsements")
    ends.forEach { e ->
        val t = e.str("endorsementType").orEmpty()
        val st = e.str("status").orEmpty()
        // Blank or missing remarks leave the status alone, so status "Pending" with remarks "Fix
        // typo" gives "Pending · Fix typo", but with remarks "  " gives just "Pending".
        val sub = st + (e.str("remarks")?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
        SubRow(t, sub) { EndorsementActions(e, vm) }
    }
    // The placeholder appears only when the array is empty, so the divider and form below always
    // render.
    if (ends.isEmpty()) Text("No endorsements yet.", color = StaffColors.muted, fontSize = 12.5.sp, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))

    // A 1dp rule separates the timeline from the propose form.
    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Column(Modifier.padding(horizontal = 18.dp, vertical = 12.dp)) {
        FormField(null, endType.value, { endType.value = it }, placeholder = "Endorsement type (e.g. Address Change)")
        FormField(null, endRemarks.value, { endRemarks.value = it }, modifier = Modifier.padding(top = 8.dp), placeholder = "Remarks (optional)", multiline = true)
        AddButton(
            label = if (busy.value) "Submitting…" else "Propose Endorsement",
            busy = busy.value,
        ) {
            // isBlank rejects whitespace-only input such as "  ". The labelled return leaves only
            // this click lambda, so vm.act is never reached.
            if (endType.value.isBlank()) { error.value = "Endorsement type is required."; return@AddButton }
            // Clears any earlier validation message before the request starts.
            error.value = null
            // The block reads the fields when it runs (see submitEndorsement).
            vm.act(
                onDone = { endType.value = ""; endRemarks.value = "" },
                block = { submitEndorsement(policyId, endType, endRemarks) },
            )
        }
    }
}
