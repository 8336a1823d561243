/*
 * Renders the new-claim form step: each field reads a caller-owned MutableState and writes edits
 * straight back, so the caller keeps the values. The class implements a composable () -> Unit, so
 * an instance runs wherever such a lambda fits.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.ui.theme.StaffColors

/** NEW-CLAIM FIELDS step: claim type, incident date,
 *  surveyor, garage, amount, remarks. */
internal class StaffNewClaimFieldsContent(
    private val claimType: MutableState<String>,
    private val incidentDate: MutableState<String>,
    private val surveyor: MutableState<String>,
    private val garage: MutableState<String>,
    private val amount: MutableState<String>,
    private val remarks: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the claim-type label and picker sit in this padded Column; the LineFields below are
        // emitted into whatever layout calls invoke().
        Column(Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) {
            Text("Claim Type", fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold, color = StaffColors.muted,
                modifier = Modifier.padding(bottom = 4.dp))
            InkPicker(CLAIM_TYPES, claimType.value) { claimType.value = it }
        }
        LineField("Incident Date *", incidentDate.value,
            { incidentDate.value = it }, date = true)
        LineField("Surveyor Name", surveyor.value, { surveyor.value = it })
        LineField("Garage Name", garage.value, { garage.value = it })
        // The amount stays free text here; submitClaim trims and parses it, sending null if it is
        // not a number.
        LineField("Claim Amount", amount.value, { amount.value = it },
            keyboard = KeyboardType.Number)
        LineField("Remarks", remarks.value, { remarks.value = it }, multi = true)
    }
}
