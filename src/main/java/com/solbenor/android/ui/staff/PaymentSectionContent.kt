/*
 * Renders a policy's payment history and a form for recording a new payment, as a composable
 * function object that the detail screen invokes. History rows come straight from the policy
 * JSON's "payments" array. The form's amount, reference and mode live in state holders owned by
 * the caller, so typed values survive recomposition and are shared with the screen. Submitting
 * checks the amount, clears any earlier error, then hands the posting to the view model.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

// Payment history list and the record-payment form of the staff policy detail screen.
internal class PaymentSectionContent(
    private val policy: JsonElement,
    private val vm: StaffDataViewModel,
    private val policyId: String,
    private val payAmount: MutableState<String>,
    private val payRef: MutableState<String>,
    private val payMode: MutableState<String>,
    private val busy: State<Boolean>,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {

    /**
     * Each call re-reads the policy JSON, so the history always reflects the element passed at
     * construction.
     */
    @Composable
    override fun invoke() {
        // Payment history
        val payments = policy.arr("payments")
        payments.forEach { p: JsonElement ->
            val amount = "₹" + groupIndian(p.num("amount") ?: 0.0)
            val head = "$amount · ${p.str("paymentMode") ?: ""}"
            // The reference segment is dropped entirely when absent, and a missing status is shown
            // as PAID; for example, a row with no reference reads as date · PAID.
            val sub = formatDate(p.str("paymentDate")) +
                (p.str("transactionReference")?.let { " · $it" } ?: "") +
                " · ${p.str("status") ?: "PAID"}"
            SubRow(head, sub)
        }
        // The empty-state message replaces the list only when the array has no elements.
        if (payments.isEmpty()) {
            Text("No payments recorded yet.", color = StaffColors.muted, fontSize = 12.5.sp,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
        }

        Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
        Column(Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FormField(null, payAmount.value, {
                        payAmount.value = it
                    }, Modifier.weight(1f),
                    "Amount ₹", keyboardType = KeyboardType.Number)
                FormField(null, payRef.value, {
                        payRef.value = it
                    }, Modifier.weight(1f),
                    "Transaction ref (optional)")
            }
            Box(Modifier.height(8.dp))
            // Chips carry the raw mode as their key and show it with underscores turned into
            // spaces.
            ChipRow(PAYMENT_MODES.map { it to it.replace('_', ' ') }, payMode.value, {
                payMode.value = it
            })
            // While busy is true the button label changes and busy is passed to it as well.
            AddButton(if (busy.value) "Saving…" else "Record Payment", busy.value) {
                // Both a blank entry and any text that Kotlin cannot parse as a Double stop here,
                // before the view model is called.
                if (payAmount.value.isBlank() || payAmount.value.toDoubleOrNull() == null) {
                    error.value = "Enter a valid payment amount."
                    return@AddButton
                }
                error.value = null
                // The amount and reference are cleared only in onSuccess; the chosen payment mode
                // is kept.
                vm.act(onSuccess = {
                    payAmount.value = ""; payRef.value = ""
                }, block = { postInsurancePayment(policyId, payAmount, payMode, payRef) })
            }
        }
    }
}
