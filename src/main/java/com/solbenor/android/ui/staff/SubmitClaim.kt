/*
 * Builds the claim JSON from the customer element, a date string the caller has already formatted,
 * and the form states, then posts it to "claims" through the repository.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository

import kotlinx.serialization.json.JsonElement

/** Assemble the claim payload and POST it to "claims". */
internal suspend fun StaffRepository.submitClaim(
    cust: JsonElement, iso: String,
    claimType: MutableState<String>, surveyor: MutableState<String>,
    garage: MutableState<String>, amount: MutableState<String>,
    remarks: MutableState<String>,
): Result<JsonElement> {
    // Optional text fields pass through orNull; the amount is trimmed then parsed, so " 1500 "
    // gives 1500.0 while "1,500" or blank gives null.
    val body = jsonOf(
        "customerId" to str(cust, "id"),
        "incidentDate" to iso,
        "claimType" to claimType.value,
        "surveyorName" to orNull(surveyor.value),
        "garageName" to orNull(garage.value),
        "claimAmount" to amount.value.trim().toDoubleOrNull(),
        "remarks" to orNull(remarks.value),
    )
    return post("claims", body)
}
