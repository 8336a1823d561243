/*
 * Renders customer and vehicle text inputs, each reading its value from the shared snapshot map
 * through formValue and writing every edit back under the same string key, so all sections sharing
 * that map see one set of entries.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

/** Customer and vehicle fields of the new policy form, bound to the shared form map. */
internal class CustomerFields(private val form: SnapshotStateMap<String, String>) {
    @Composable
    fun Content() {
        LineField("Customer Name *", formValue(form, "customerName"), { form["customerName"] = it }, capitalize = true)
        LineField("Customer Mobile *", formValue(form, "customerMobile"), { form["customerMobile"] = it }, keyboard = KeyboardType.Phone)
        // The placeholder only hints at the expected format; nothing in this class checks what is
        // typed.
        LineField("Vehicle Number", formValue(form, "vehicleNumber"), { form["vehicleNumber"] = it }, placeholder = "e.g. GJ01AB1234")
        LineField("Make", formValue(form, "vehicleMake"), { form["vehicleMake"] = it })
        LineField("Model", formValue(form, "vehicleModel"), { form["vehicleModel"] = it })
    }
}
