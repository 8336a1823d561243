/*
 * Three enquiry stages; EnquiryUiState starts at FORM by default.
 */
package com.solbenor.android.ui.customer

enum class EnquiryStep { FORM, OTP, DONE }
