/*
 * Renders the add-on section of a staff policy detail view from a policy JSON element. It shows
 * one row per entry in the "addons" array, each with a Remove action, or a placeholder when there
 * are none, then a divider and a form for adding an add-on. Form text, the busy flag and the error
 * message are state owned by the caller, so this code only reads and writes them. Adding runs
 * postAddon through vm.act and clears both fields on success.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

@Composable
internal fun StaffPolicyDetailAddonsContent(
    policy: JsonElement,
    vm: StaffDataViewModel,
    policyId: String,
    addonName: MutableState<String>,
    addonPremium: MutableState<String>,
    busy: State<Boolean>,
    error: MutableState<String?>,
) {
    val addons = arr(policy, "addons")
    // The subtitle joins premium and sum insured, and drops each one when it is missing or not
    // above zero. For example, with no premium and sumInsured 500000, it starts with " · SI ₹"
    // plus the grouped figure, so the separator leads.
    addons.forEach { addon ->
        SubRow(
            title = str(addon, "addonName") ?: "",
            sub = (num(addon, "premium")?.takeIf { it > 0 }?.let { "₹" + groupIndian(it) } ?: "") +
                (num(addon, "sumInsured")?.takeIf { it > 0 }?.let { " · SI ₹" + groupIndian(it) } ?: ""),
        ) {
            // The Remove text's click deletes at a path built from this add-on's id, with no
            // confirmation step.
            AddonSubRowContent(addon = addon, vm = vm)
        }
    }
    // The placeholder replaces only the list, and the add form below still renders.
    if (addons.isEmpty()) {
        Text(
            "No add-ons yet.",
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            fontSize = 12.5.sp, color = StaffColors.muted,
        )
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Column(Modifier.padding(horizontal = 18.dp, vertical = 12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Weights of 2 and 1 give the name field twice the premium field's width.
            FormField(null, addonName.value, { addonName.value = it }, Modifier.weight(2f), "Add-on name")
            FormField(null, addonPremium.value, { addonPremium.value = it }, Modifier.weight(1f),
                "Premium ₹", KeyboardType.Number)
        }
        // The label switches on busy. The click lambda is remembered per vm and policyId but reads
        // each state's value at click time, so it sees the current input.
        AddButton(
            if (busy.value) "Adding…" else "Add Add-on",
            busy.value,
            remember(vm, policyId) {
                {
                    // An empty or whitespace-only name sets the error and sends nothing, and the
                    // premium is not checked here.
                    if (addonName.value.isBlank()) { error.value = "Add-on name is required." }
                    else {
                        // Clearing the error first stops an earlier validation message from
                        // staying on screen during the request.
                        error.value = null
                        // Both fields are reset only in onSuccess, so the typed values stay
                        // otherwise.
                        vm.act(
                            onSuccess = { addonName.value = ""; addonPremium.value = "" },
                            block = { postAddon(policyId, addonName, addonPremium) },
                        )
                    }
                }
            },
        )
    }

}

/** Trailing "Remove" on an add-on row. */
@Composable
private fun AddonSubRowContent(addon: JsonElement, vm: StaffDataViewModel) =
    Text("Remove", color = StaffColors.red, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.clickable { vm.act { delete("insurance-policies/addons/${str(addon, "id")}") } })
