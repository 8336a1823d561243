/*
 * Renders insurer, policy and date inputs over the shared snapshot map; each lambda stores the
 * typed text under its key, and that write recomposes whatever reads the entry.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

/** Insurer and policy fields of the new policy form, bound to the shared form map. */
internal class PolicyFields(private val form: SnapshotStateMap<String, String>) {
    @Composable
    fun Content() {
        LineField("Insurer Name *", formValue(form, "insurerName"), { form["insurerName"] = it }, capitalize = true)
        LineField("Policy Number *", formValue(form, "policyNumber"), { form["policyNumber"] = it })
        LineField("Policy Type", formValue(form, "policyType"), { form["policyType"] = it })
        // The map holds only Strings, so the number keyboard shapes input while any numeric
        // conversion falls to the code reading the entry.
        LineField("Sum Insured", formValue(form, "sumInsured"), { form["sumInsured"] = it }, keyboard = KeyboardType.Number)
        LineField("Policy Start Date", formValue(form, "policyStartDate"), { form["policyStartDate"] = it }, isDate = true)
        LineField("Policy Expiry Date *", formValue(form, "policyExpiryDate"), { form["policyExpiryDate"] = it }, isDate = true)
    }
}
