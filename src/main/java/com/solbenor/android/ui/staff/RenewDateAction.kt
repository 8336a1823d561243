package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository

/** Renews an important date — PUT with `newDateValue`. */
suspend fun StaffRepository.renewDate(id: String, iso: String) =
    put(
        "customer-crm/important-dates/$id/renew",
        jsonOf("newDateValue" to iso),
    )
