/*
 * Places the policy copy actions in a padded FlowRow with 10dp gaps both ways, so the controls
 * wrap onto new rows when the width runs out.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solbenor.android.ui.customer.DocPicker
import kotlinx.serialization.json.JsonElement

@Composable
internal fun StaffPolicyDetailFlow(policy: JsonElement, context: Context, vm: StaffDataViewModel, picker: DocPicker, uploading: MutableState<Boolean>) {
    FlowRow(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Every argument passes through unchanged, including the shared uploading state, so the
        // caller and PolicyCopyActions see the same flag.
        PolicyCopyActions(policy, context, vm, picker, uploading)
    }
}
