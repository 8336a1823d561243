package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * Request that schedules a test drive for the lead at the given ISO time.
 */
fun postTestDrive(leadId: String, iso: String): suspend (StaffRepository) -> Result<JsonElement> = { repository ->
    repository.post("test-drives", jsonOf("leadId" to leadId, "scheduledAt" to iso))
}
