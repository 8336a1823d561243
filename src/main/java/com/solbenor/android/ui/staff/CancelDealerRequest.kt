package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository

import kotlinx.serialization.json.JsonElement

// Cancels a dealer request by its id.
suspend fun StaffRepository.cancelDealerRequest(r: JsonElement) =
    put("lead-documents/dealer-requests/${str(r, "id")}/cancel", jsonOf())
