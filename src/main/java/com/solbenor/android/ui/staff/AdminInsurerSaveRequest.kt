package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Updates the product [pid] (PUT) or, when there is none, adds a product to insurer [insId] (POST). */
internal fun adminProductSaveRequest(
    pid: String?,
    body: JsonObject,
    insId: String?,
): suspend StaffRepository.() -> Result<JsonElement> = {
    if (pid != null) put("insurers/products/$pid", body)
    else post("insurers/$insId/products", body)
}
