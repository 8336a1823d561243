package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

@Composable
private fun BuyInsuranceCard(
    vehicle: JsonElement,
    customerName: String,
    customerMobile: String,
    vm: StaffDataViewModel,
    busy: Boolean,
    onDone: () -> Unit,
    onCancel: () -> Unit,
    setError: (String?) -> Unit,
) {
    // Form state is remembered without a key, so it survives recomposition but not a change of
    // vehicle. Typed values stay if another vehicle is passed to the same card.
    var insurer by remember { mutableStateOf("") }; var policyNo by remember { mutableStateOf("") }
    var startDate by remember { mutableStateOf("") }; var expiryDate by remember { mutableStateOf("") }
    var sumInsured by remember { mutableStateOf("") }; var grossPremium by remember { mutableStateOf("") }
    var netPremium by remember { mutableStateOf("") }
    StaffCard {
        Column(verticalArrangement = Arrangement.Top) {
            Text(
                text = "Buy Insurance \u2014 ${vehicle.str("registrationNumber") ?: ""}", fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold, color = StaffColors.ink,
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 10.dp)) {
                FormField(value = insurer, onValueChange = { insurer = it }, label = "Insurer name *")
                FormField(value = policyNo, onValueChange = { policyNo = it }, label = "Policy number *")
                DateFormField(value = startDate, onValueChange = { startDate = it }, label = "Policy start date (dd-mm-yyyy)")
                DateFormField(value = expiryDate, onValueChange = { expiryDate = it }, label = "Policy expiry date * (dd-mm-yyyy)")
                // KeyboardType.Number only picks the on-screen keyboard and does not filter input,
                // so these strings may still hold non-digits.
                FormField(value = sumInsured, onValueChange = { sumInsured = it }, label = "Sum insured (IDV)", keyboard = KeyboardType.Number)
                FormField(value = grossPremium, onValueChange = { grossPremium = it }, label = "Gross premium", keyboard = KeyboardType.Number)
                FormField(value = netPremium, onValueChange = { netPremium = it }, label = "Net premium", keyboard = KeyboardType.Number)
            }
            SmallSave(if (busy) "Saving\u2026" else "Save Policy", busy) {
                // The date fields hold dd-mm-yyyy; convert the expiry to ISO for the API.
                val expiryIso = displayToIsoDate(expiryDate)
                // Only insurer, policy number and an expiry that displayToIsoDate accepts are
                // checked; whitespace-only text fails isNotBlank. The other fields go to
                // submitInsurance as typed, even if blank.
                if (insurer.isNotBlank() && policyNo.isNotBlank() && expiryIso != null) {
                    // A message left by an earlier failed attempt is cleared before submitting.
                    setError(null)
                    // onDone is given only as the success callback.
                    vm.act(onSuccess = { onDone() }) {
                        submitInsurance(customerName, customerMobile, vehicle, expiryIso, insurer, policyNo, startDate, sumInsured, grossPremium, netPremium)
                    }
                } else {
                    setError("Insurer, policy number and a valid expiry date are required.")
                }
            }
            SmallSave("Cancel", false, onCancel)
        }
    }
}
