package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * DELETE record.
 */
internal class AdminCrudDeleteRecord(
    private val config: CrudConfig,
    private val id: String,
) : suspend (StaffRepository) -> Result<JsonElement> {

    /**
     * Deletes config.deletePath(id).
     */
    override suspend fun invoke(repository: StaffRepository): Result<JsonElement> =
        repository.delete(config.deletePath(id))
}
