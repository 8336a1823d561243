package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository

import java.time.Instant

import kotlin.Result

import kotlinx.serialization.json.JsonElement

/** Creates an endorsement on the policy. `changes.note` carries the remarks, falling back to the
 * trimmed endorsement type when no remarks were entered. */
suspend fun StaffRepository.submitEndorsement(policyId: String, endType: MutableState<String>, endRemarks: MutableState<String>): Result<JsonElement> {
    val path = "insurance-policies/$policyId/endorsements"
    // endorsementDate is the current UTC instant in ISO-8601. When orNull gives null for the
    // remarks, changes.note falls back to the trimmed type, while remarks itself stays null.
    val body = jsonOf(
        "endorsementDate" to Instant.now().toString(),
        "endorsementType" to endType.value.trim(),
        "changes" to mapOf("note" to (endRemarks.value.orNull() ?: endType.value.trim())),
        "remarks" to endRemarks.value.orNull(),
    )
    return post(path, body)
}
