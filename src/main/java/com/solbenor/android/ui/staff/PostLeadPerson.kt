package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository

/** Adds a new person to the lead. */
suspend fun StaffRepository.postLeadPerson(
    leadId: String, newType: MutableState<String>, newName: MutableState<String>, newEmp: MutableState<String>,
) = post(
    "lead-documents/$leadId/persons",
    jsonOf(
        "personType" to newType.value,
        "personName" to newName.value.trim(),
        "employmentType" to newEmp.value.orNull(),
    ),
)
