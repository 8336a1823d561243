/*
 * Creates a document record for a customer from a file URL that has already been obtained.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * type.value is read when the request is built, so the document type selected at that moment is
 * sent.
 */
internal suspend fun StaffRepository.postCustomerDocument(customerId: String, uri: String, type: MutableState<String>): Result<JsonElement> =
    post("customer-crm/customers/$customerId/documents", jsonOf("documentType" to type.value, "fileUrl" to uri))
