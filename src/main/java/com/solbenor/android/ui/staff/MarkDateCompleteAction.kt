package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository

/**
 * Marks an important date as complete (PUT with no body).
 */
suspend fun StaffRepository.markDateComplete(id: String) =
    put("customer-crm/important-dates/$id/complete")
