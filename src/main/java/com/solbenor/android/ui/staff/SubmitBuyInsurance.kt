/*
 * Posts a new insurance policy built from a customer's name and mobile, a vehicle JSON record and
 * the policy form's text states. The form states are read once, when the call runs.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * Text fields are trimmed. Amounts that don't parse as a Double, such as blank input or "1,200",
 * are sent as null. The start date is converted to ISO only when orNull yields a value, while the
 * expiry arrives already in ISO form.
 */
internal suspend fun StaffRepository.submitBuyInsurance(
    customerName: String,
    customerMobile: String,
    vehicle: JsonElement,
    expiryIso: String?,
    insurer: MutableState<String>,
    policyNo: MutableState<String>,
    startDate: MutableState<String>,
    sumInsured: MutableState<String>,
    grossPremium: MutableState<String>,
    netPremium: MutableState<String>,
) = post(
    "insurance-policies",
    jsonOf(
        "customerName" to customerName,
        "customerMobile" to customerMobile,
        "vehicleNumber" to str(vehicle, "registrationNumber"),
        "vehicleMake" to str(vehicle, "make"),
        "vehicleModel" to str(vehicle, "model"),
        "vehicleVersion" to str(vehicle, "variant"),
        "fuelType" to str(vehicle, "fuelType"),
        "insurerName" to insurer.value.trim(),
        "policyNumber" to policyNo.value.trim(),
        "policyStartDate" to startDate.value.orNull()?.let { displayToIsoDate(it) },
        "policyExpiryDate" to expiryIso,
        "sumInsured" to sumInsured.value.toDoubleOrNull(),
        "grossPremium" to grossPremium.value.toDoubleOrNull(),
        "netPremium" to netPremium.value.toDoubleOrNull(),
    )
)
