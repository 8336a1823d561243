package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.repository.StaffRepository

import java.time.Instant

import kotlinx.serialization.json.JsonElement

// Posts a payment for the policy, built from the entered amount, mode and reference.
internal suspend fun StaffRepository.postInsurancePayment(
    policyId: String,
    payAmount: androidx.compose.runtime.MutableState<String>,
    payMode: androidx.compose.runtime.MutableState<String>,
    payRef: androidx.compose.runtime.MutableState<String>,
) = post(
    "insurance-policies/$policyId/payments",
    jsonOf(
        "amount" to payAmount.value.toDouble(),
        "paymentDate" to Instant.now().toString(),
        "paymentMode" to payMode.value,
        "transactionReference" to orNull(payRef.value),
    ),
)
