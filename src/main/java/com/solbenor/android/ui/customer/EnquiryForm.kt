/*
 * Holds a customer enquiry's entered values as text; every field defaults empty except
 * needsFinance, which defaults true.
 */
package com.solbenor.android.ui.customer

data class EnquiryForm(
    val name: String = "",
    val mobile: String = "",
    val city: String = "",
    val needsFinance: Boolean = true,
    val dealConfirmed: String = "",
    val finalizedPrice: String = "",
    val loanAmount: String = "",
)
