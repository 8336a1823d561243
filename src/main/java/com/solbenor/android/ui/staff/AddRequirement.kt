package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

// Requests the document described by the requirement's "key" for the lead.
internal suspend fun StaffRepository.addRequirement(leadId: String, r: JsonElement): Result<JsonElement> =
    post("lead-documents/$leadId/requests", jsonOf("requirementKey" to str(r, "key")))
