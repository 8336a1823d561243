/*
 * Renders the policy's main fields as a stack of LineField rows backed by one shared form map:
 * each row reads its text with fieldValue under a fixed key and writes edits back with setField
 * under that same key. A mismatch between the two keys in a row would show one value but save the
 * edit under another.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun StaffPolicyMainFields(
    form: SnapshotStateMap<String, String>,
) {
    // Only this first row sets topDivider, which separates the whole block from whatever sits
    // above it.
    LineField(label = "Insurer Name", value = fieldValue(form, "insurerName"), onChange = { setField(form, "insurerName", it) }, topDivider = true)
    LineField(label = "Product", value = fieldValue(form, "product"), onChange = { setField(form, "product", it) })
    LineField(label = "Policy Number", value = fieldValue(form, "policyNumber"), onChange = { setField(form, "policyNumber", it) })
    LineField(label = "Policy Type", value = fieldValue(form, "policyType"), onChange = { setField(form, "policyType", it) })
    // The Number keyboard affects input only; the value is still stored in the map as a String.
    LineField(label = "Sum Insured", value = fieldValue(form, "sumInsured"), onChange = { setField(form, "sumInsured", it) }, keyboard = KeyboardType.Number)
    // These three date rows differ only in their key and pass isDate, leaving the date input
    // handling to LineField.
    LineField(label = "Policy Issue Date", value = fieldValue(form, "policyIssueDate"), onChange = { setField(form, "policyIssueDate", it) }, isDate = true)
    LineField(label = "Policy Start Date", value = fieldValue(form, "policyStartDate"), onChange = { setField(form, "policyStartDate", it) }, isDate = true)
    LineField(label = "Policy Expiry Date", value = fieldValue(form, "policyExpiryDate"), onChange = { setField(form, "policyExpiryDate", it) }, isDate = true)
}
