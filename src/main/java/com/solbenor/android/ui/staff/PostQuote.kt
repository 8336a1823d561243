/*
 * Posts a new quote for a customer through the staff repository.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonArray

internal suspend fun StaffRepository.postQuote(customerId: String, vehicles: JsonArray) =
    post("quotes", jsonOf(
        "customerId" to customerId,
        "customerVehicleId" to vehicles.firstOrNull()?.let { str(it, "id") },
    ))
