package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

/**
 * Staff lead-document upload — POST the uploaded file URL + its requirement key
 * to lead-documents/:leadId/documents.
 * APPLICANT documents carry no personName; other person types send that person's name.
 */
suspend fun StaffRepository.postLeadDocument(
    leadId: String,
    key: String,
    uri: String,
    p: PersonRef,
): Result<JsonElement> = post(
    "lead-documents/$leadId/documents",
    jsonOf(
        "requirementKey" to key,
        "fileUrl" to uri,
        "personType" to p.type,
        "personName" to if (p.type == "APPLICANT") null else orNull(p.name),
    ),
)
