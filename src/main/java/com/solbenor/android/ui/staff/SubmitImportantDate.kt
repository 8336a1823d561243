/*
 * Posts one important date, already in ISO form, to a customer's important-dates endpoint.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * The vehicle id goes through orNull, so the date is sent unlinked whenever that yields null.
 */
internal suspend fun StaffRepository.submitImportantDate(
    customerId: String, iso: String, dateType: MutableState<String>, vehicleId: MutableState<String>,
) = post(
    "customer-crm/customers/$customerId/important-dates",
    jsonOf("dateType" to dateType.value, "dateValue" to iso, "customerVehicleId" to vehicleId.value.orNull()),
)
