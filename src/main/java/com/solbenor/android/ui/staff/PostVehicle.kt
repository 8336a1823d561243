/*
 * Builds a request body from seven vehicle form fields held in Compose mutable state and posts it
 * to one customer's vehicles collection, returning the repository's result.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository

import kotlinx.serialization.json.JsonElement

/**
 * Registration is trimmed and upper-cased, so " ab12 cde" is sent as "AB12 CDE". Make and model
 * are trimmed, type is sent unchanged, and the three optional fields go through orNull.
 */
internal suspend fun postVehicle(
    repository: StaffRepository,
    customerId: String,
    reg: MutableState<String>,
    type: MutableState<String>,
    make: MutableState<String>,
    model: MutableState<String>,
    variant: MutableState<String>,
    fuel: MutableState<String>,
    colour: MutableState<String>,
): Result<JsonElement> = repository.post(
    "customer-crm/customers/$customerId/vehicles",
    jsonOf(
        "registrationNumber" to reg.value.trim().uppercase(),
        "vehicleType" to type.value,
        "make" to make.value.trim(),
        "model" to model.value.trim(),
        "variant" to orNull(variant.value),
        "fuelType" to orNull(fuel.value),
        "colour" to orNull(colour.value),
    ),
)
