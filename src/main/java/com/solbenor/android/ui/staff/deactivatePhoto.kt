/*
 * Issues a PUT to the deactivate endpoint of the photo named by the element's id field.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

internal suspend fun StaffRepository.deactivatePhoto(p: JsonElement): Result<JsonElement> =
    put("customer-crm/photos/${p.str("id")}/deactivate")
