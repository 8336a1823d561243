/*
 * Saves an edited insurance case with up to three sequential PUT calls, comparing the form's state
 * values against the loaded case JSON. The stage and assignment requests are sent only when values
 * changed, and a failure returns at once and skips the remaining calls. The details request always
 * runs last, and its result is returned.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/** Save an insurance case: stage change and assignment only when they differ, then details. */
suspend fun saveInsuranceCase(
    repository: StaffRepository,
    e: JsonElement,
    id: String,
    stage: MutableState<String>,
    assigned: MutableState<String>,
    insurer: MutableState<String>,
    policyNo: MutableState<String>,
    premium: MutableState<String>,
    expiry: MutableState<String>,
): Result<JsonElement> {
    if (stage.value != str(e, "stage")) {
        repository.put("insurance-cases/$id/stage", jsonOf("stage" to stage.value)).onFailure { return Result.failure(it) }
    }
    // An empty field or the lead's current insurance executive id skips the call, so clearing the
    // field never unassigns anyone.
    val toAssign = assigned.value.takeIf { it.isNotEmpty() && it != str(obj(obj(e, "lead"), "insuranceExecutive"), "id") }
    toAssign?.let {
        repository.put("insurance-cases/$id/assign", jsonOf("userId" to assigned.value))
            .onFailure { return Result.failure(it) }
    }
    // Premium is trimmed and parsed, so " 12.5 " sends 12.5 and unparsable text sends null; a
    // blank expiry sends null instead of being converted.
    return repository.put(
        "insurance-cases/$id/details",
        jsonOf(
            "insurerName" to orNull(insurer.value),
            "policyNumber" to orNull(policyNo.value),
            "premiumAmount" to premium.value.trim().toDoubleOrNull(),
            "policyExpiryDate" to if (expiry.value.isNotBlank()) displayToIsoDate(expiry.value) else null,
        ),
    )
}
