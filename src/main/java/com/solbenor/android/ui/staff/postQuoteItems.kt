/*
 * Adds one insurer line to the quote with the given id, built from form fields held in Compose
 * state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * Premium and idv text that does not parse as a number, such as "12,000" or an empty field,
 * becomes null instead of failing the call.
 */
internal suspend fun StaffRepository.postQuoteItems(id: String, insurer: MutableState<String>, premium: MutableState<String>, idv: MutableState<String>): Result<JsonElement> =
    post("quotes/$id/items", jsonOf("insurerName" to insurer.value.trim(),
        "premium" to premium.value.toDoubleOrNull(), "idv" to idv.value.trim().toDoubleOrNull()))
