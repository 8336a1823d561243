package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

// body = { status: 'REJECTED', rejectionReason, customerRejectionReason } built with `jsonOf`.
internal suspend fun StaffRepository.rejectDocument(docId: String, rejInternal: MutableState<String>, rejCustomer: MutableState<String>): Result<JsonElement> =
    put("lead-documents/documents/$docId/review",
        jsonOf("status" to "REJECTED", "rejectionReason" to rejInternal.value.trim(),
            "customerRejectionReason" to orNull(rejCustomer.value)))
