/*
 * Adds an add-on to a policy by POSTing the entered name and premium to that policy's addons path
 * and returning the repository's Result.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository

import kotlinx.serialization.json.JsonElement

/**
 * Both states are read once, when the call runs. A premium of " 40.5 " is sent as 40.5, while
 * blank or unparsable text such as "abc" is sent as null.
 */
internal suspend fun StaffRepository.postAddon(
    policyId: String,
    addonName: MutableState<String>,
    addonPremium: MutableState<String>,
): Result<JsonElement> =
    post(
        "insurance-policies/$policyId/addons",
        jsonOf(
            "addonName" to addonName.value.trim(),
            "premium" to addonPremium.value.trim().toDoubleOrNull(),
        ),
    )
