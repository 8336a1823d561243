package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.data.repository.StaffSessionUser
import kotlinx.serialization.json.JsonElement

/**
 * Request that books the lead with the entered booking amount, recorded as booked by the signed-in user.
 */
fun postBooking(
    leadId: String,
    user: StaffSessionUser?,
    bookingAmt: MutableState<String>,
): suspend (StaffRepository) -> Result<JsonElement> = { repository ->
    repository.post(
        "bookings",
        jsonOf(
            "leadId" to leadId,
            "bookingAmount" to bookingAmt.value.toLong(),
            "bookedBy" to user!!.id
        )
    )
}
