package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * DELETE record.
 */
internal class AdminCrudDeleteRecord(
    private val config: CrudConfig,
    private val id: String,
) : suspend StaffRepository.() -> Result<JsonElement> {

    /**
     * A null deletePath throws here instead of returning a failed Result.
     */
    override suspend fun invoke(repository: StaffRepository): Result<JsonElement> =
        repository.delete(config.deletePath!!.invoke(id))
}
