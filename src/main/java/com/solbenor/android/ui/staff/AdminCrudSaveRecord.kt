/*
 * Sends a JSON payload to the repository as an update or a create, chosen from the CRUD config,
 * and returns the repository's result.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * POST/PUT record.
 */
internal class AdminCrudSaveRecord(
    private val isEdit: Boolean,
    private val config: CrudConfig,
    private val id: String?,
    private val payload: JsonObject,
) : suspend (StaffRepository) -> Result<JsonElement> {

    /**
     * PUT needs all three conditions: edit mode, a configured updatePath and a non-null id. For
     * example, isEdit true with a null id falls back to POST on createPath.
     */
    override suspend fun invoke(repository: StaffRepository): Result<JsonElement> =
        if (isEdit && config.updatePath != null && id != null) {
            repository.put(config.updatePath.invoke(id), payload)
        } else {
            repository.post(config.createPath, payload)
        }
}
