package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

// body = { status: 'VERIFIED' } built with `jsonOf`.
internal suspend fun StaffRepository.verifyDocument(cur: String): Result<JsonElement> =
    put("lead-documents/documents/$cur/review", jsonOf("status" to "VERIFIED"))
