package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository

// Creates a dealer request for the chosen requirement with the given reason.
suspend fun StaffRepository.postDealerRequest(leadId: String, askKey: MutableState<String>, askReason: MutableState<String>) = post(
    "lead-documents/$leadId/dealer-requests",
    jsonOf("requirementKey" to askKey.value, "reason" to askReason.value.trim()),
)
