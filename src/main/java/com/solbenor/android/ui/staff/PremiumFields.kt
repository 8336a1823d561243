/*
 * Renders premium and agency inputs bound to the shared snapshot map, writing each edit straight
 * back under a fixed key.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

/** Premium and agency fields of the new policy form, bound to the shared form map. */
internal class PremiumFields(private val form: SnapshotStateMap<String, String>) {
    @Composable
    fun Content() {
        LineField("Gross Premium", formValue(form, "grossPremium"), { form["grossPremium"] = it }, keyboard = KeyboardType.Number, capitalize = true)
        LineField("Net Premium", formValue(form, "netPremium"), { form["netPremium"] = it }, keyboard = KeyboardType.Number)
        LineField("DP Name", formValue(form, "dpName"), { form["dpName"] = it })
        // The label says Agency Name but the entry key is managerName, so code reading the map
        // must use that key.
        LineField("Agency Name", formValue(form, "managerName"), { form["managerName"] = it })
    }
}
