package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

/**
 * Each field writes edits straight into the caller-owned state.
 */
@Composable
fun NewLeadFields(name: MutableState<String>, mobile: MutableState<String>, city: MutableState<String>) {
    FormRow("Customer Name") { FormField(null, name.value, { name.value = it }) }
    FormRow("Mobile Number") {
        FormField(null, mobile.value, { mobile.value = it }, keyboard = KeyboardType.Phone, maxLength = 10)
    }
    // Only the city row is passed last = true.
    FormRow("City (optional)", last = true) { FormField(null, city.value, { city.value = it }) }
}
