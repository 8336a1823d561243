/*
 * Rejects request id by passing vm.act a put of status REJECTED with the typed review notes,
 * passed through orNull.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull

internal class RejectRequestAction(
    private val vm: StaffDataViewModel,
    private val rejectingState: MutableState<String?>,
    private val notesState: MutableState<String>,
    private val id: String,
) : Function0<Unit> {
    override fun invoke() {
        // The success block clears the rejecting id and empties the notes, which closes the reject
        // form.
        vm.act(success = { rejectingState.value = null; notesState.value = "" }) {
            it.put("insurance-requests/$id/status", jsonOf("status" to "REJECTED", "reviewNotes" to notesState.value.orNull()))
        }
    }
}
