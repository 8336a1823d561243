/*
 * Renders the address part of a staff customer form, binding each input to one key of the caller's
 * snapshot map so typing writes straight into that shared state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun StaffCustomerAddressFields(form: SnapshotStateMap<String, String>) {
    // Setters are remembered so each recomposition passes the same lambda instance; only the first
    // address line is multiline and required.
    LineField("Address Line 1", formValue(form, "addressLine1"), remember<(String) -> Unit> { { form["addressLine1"] = it } }, multiline = true, require = true)
    LineField("Address Line 2", formValue(form, "addressLine2"), remember<(String) -> Unit> { { form["addressLine2"] = it } })
    LineField("State", formValue(form, "state"), remember<(String) -> Unit> { { form["state"] = it } })
    LineField("Pincode", formValue(form, "pincode"), remember<(String) -> Unit> { { form["pincode"] = it } }, keyboardType = KeyboardType.Phone)
}
