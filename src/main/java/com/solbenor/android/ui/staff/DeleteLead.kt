package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/** Deletes the lead with the given id. */
suspend fun StaffRepository.deleteLead(id: String): Result<JsonElement> = delete("leads/$id")
