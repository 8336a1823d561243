/*
 * Lets staff share the policy's stored copy or upload one. With a non-blank policyCopyUrl it
 * offers Download / Share; otherwise it shows a note. The upload button opens picker.file(), and
 * the caller-owned uploading flag sets its label and blocks repeat picks.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.DocPicker
import com.solbenor.android.ui.customer.shareDataUriBytes
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

@Composable
internal fun PolicyCopyActions(
    policy: JsonElement,
    context: Context,
    vm: StaffDataViewModel,
    picker: DocPicker,
    uploading: MutableState<Boolean>,
) {
    val cur = policy.str("policyCopyUrl")
    if (!cur.isNullOrBlank()) {
        OutlineAction("\u2b73  Download / Share") {
            // A missing policyNumber gives the name "policy-null". Any non-null string returned is
            // shown as a toast.
            shareDataUriBytes(context, cur, "policy-${policy.str("policyNumber")}")?.let { vm.toast(it) }
        }
    } else {
        Text("No policy copy uploaded yet.",
            color = StaffColors.muted, fontSize = 13.sp,
            modifier = Modifier.padding(vertical = 9.dp))
    }
    // Uploading takes precedence, then Upload or Replace depending on whether a copy exists.
    OutlineAction(if (uploading.value) "Uploading…" else if (cur.isNullOrBlank()) "\u2b71  Upload" else "\u2b71  Replace") {
        // Ignores taps while an upload runs, so the picker never opens twice.
        if (!uploading.value) picker.file()
    }
}
