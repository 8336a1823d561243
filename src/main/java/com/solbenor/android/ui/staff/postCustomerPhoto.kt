/*
 * Creates a customer photo record for a given file URL, tagged with the fixed OTHER category and
 * STAFF_UPLOAD source.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

internal suspend fun StaffRepository.postCustomerPhoto(customerId: String, uri: String): Result<JsonElement> =
    post("customer-crm/customers/$customerId/photos",
        jsonOf("fileUrl" to uri, "photoCategory" to "OTHER", "source" to "STAFF_UPLOAD"))
