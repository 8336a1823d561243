/*
 * Saves an insurer by calling put on insurers/{id} when an id is given, and post on insurers when
 * it is null.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonObject

private suspend fun StaffRepository.saveInsurer(id: String?, body: JsonObject) =
    if (id != null) put("insurers/$id", body) else post("insurers", body)
