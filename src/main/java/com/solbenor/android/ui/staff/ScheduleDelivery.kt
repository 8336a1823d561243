/*
 * Creates a delivery for a lead with a POST to deliveries, sending the lead id and the scheduled
 * time.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

suspend fun StaffRepository.scheduleDelivery(leadId: String, iso: String): Result<JsonElement> {
    val leadID = leadId
    val scheduledAt = iso
    // iso goes out as given, with no parsing or checking here.
    return post(
        "deliveries", jsonOf(
            "leadId" to leadID,
            "scheduledAt" to scheduledAt,
        )
    )
}
