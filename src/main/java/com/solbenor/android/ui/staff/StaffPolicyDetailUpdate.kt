package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository

/** Updates a policy (PUT insurance-policies/{id}). */
suspend fun StaffRepository.updatePolicy(policyId: String, body: Map<String, Any>) = put("insurance-policies/$policyId", jsonOf(*body.toList().toTypedArray()))
