package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/** Marks the policy renewed elsewhere. */
internal fun markRenewedElsewhere(policyId: String): suspend StaffRepository.() -> Result<JsonElement> = {
    put("insurance-policies/$policyId/renewed-elsewhere", jsonOf())
}
