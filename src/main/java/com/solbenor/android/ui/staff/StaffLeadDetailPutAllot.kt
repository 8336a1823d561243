package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * Request that allots a vehicle to the booking using the entered engine and chassis numbers.
 */
fun putAllot(
    leadId: String,
    engine: MutableState<String>,
    chassis: MutableState<String>,
): suspend (StaffRepository) -> Result<JsonElement> = { repository ->
    repository.put(
        "bookings/$leadId/allot",
        jsonOf(
            "engineNumber" to engine.value.trim(),
            "chassisNumber" to chassis.value.trim()
        )
    )
}
