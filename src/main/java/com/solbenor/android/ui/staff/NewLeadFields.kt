/*
 * Shows the three inputs of a new-lead form, each bound to a MutableState the caller owns, so
 * edits write straight into the caller's state and the caller reads the values from there. Each
 * input sits in a FormRow with a muted bold label above it and a thin rule below; the city row
 * passes last, so the form ends without a trailing rule.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

@Composable
fun NewLeadFields(name: MutableState<String>, mobile: MutableState<String>, city: MutableState<String>) {
    FormRow("Customer Name") { FormField(null, name.value, { name.value = it }) }
    FormRow("Mobile Number") {
        // The mobile field asks for a phone keyboard and passes a maxLength of 10.
        FormField(null, mobile.value, { mobile.value = it }, keyboard = KeyboardType.Phone, maxLength = 10)
    }
    FormRow("City (optional)", last = true) { FormField(null, city.value, { city.value = it }) }
}

/** A labelled form row; a rule separates it from the next unless [last]. */
@Composable
private fun FormRow(label: String, last: Boolean = false, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp)) {
        Text(label, color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 4.dp))
        content()
    }
    // The rule is drawn outside the padded Column, so it spans the full width.
    if (!last) Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
}
