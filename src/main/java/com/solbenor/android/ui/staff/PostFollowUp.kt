/*
 * Records a follow-up on a lead with a POST to leads/<id>/follow-ups. The body carries the staff
 * user's id, the type, result and notes currently held in the form states, and the next follow-up
 * time.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.data.repository.StaffSessionUser
import kotlinx.serialization.json.JsonElement

suspend fun StaffRepository.postFollowUp(leadId: String, user: StaffSessionUser?, iso: String, fuType: MutableState<String>, fuResult: MutableState<String>, fuNotes: MutableState<String>): Result<JsonElement> {
    val leadID = leadId
    val staff = user
    val scheduledISO = iso
    // user must be non-null, because staff!! throws NullPointerException before any request is
    // built. iso is sent unchanged as nextFollowUpAt, so the caller must format it.
    return post(
        "leads/$leadID/follow-ups", jsonOf(
            "userId" to staff!!.id,
            "type" to fuType.value,
            "result" to fuResult.value,
            "notes" to orNull(fuNotes.value),
            "nextFollowUpAt" to scheduledISO,
        )
    )
}
