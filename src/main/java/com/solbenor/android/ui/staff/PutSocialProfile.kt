/*
 * Sends a customer's social handles and birthday and marketing consent flags to the staff
 * repository as one put request.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository

/**
 * Reads the states' current values when called; later edits need another call.
 */
internal suspend fun StaffRepository.putSocialProfile(
    customerId: String, ig: MutableState<String>, fb: MutableState<String>, bday: MutableState<Boolean>, mkt: MutableState<Boolean>,
) = put("customer-crm/customers/$customerId/social-profile",
    jsonOf(
        "instagramHandle" to ig.value.orNull(),
        "facebookHandle" to fb.value.orNull(),
        "birthdayPermission" to bday.value,
        "marketingPermission" to mkt.value,
    ))
