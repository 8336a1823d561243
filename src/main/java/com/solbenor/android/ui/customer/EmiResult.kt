package com.solbenor.android.ui.customer

/** Result of an EMI computation. */
data class EmiResult(
    val emi: Double,
    val totalInterest: Double,
    val totalPayment: Double,
    val principal: Double,
    val valid: Boolean,
)
