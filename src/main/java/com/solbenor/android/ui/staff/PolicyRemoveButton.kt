/*
 * Renders a removal label for one insurance policy held as JSON and, on click, passes the view
 * model's act a repository action that PUTs status REMOVED to that policy's path.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

@Composable
internal fun PolicyRemoveButton(
    policy: JsonElement,
    vm: StaffDataViewModel,
) {
    // A policy already marked REMOVED gets no label at all, so the removal is not offered twice.
    if (str(policy, "status") != "REMOVED") {
        // Keying remember on vm and policy keeps the same click lambda across recompositions until
        // either of them changes.
        Text(
            "Remove",
            modifier = Modifier.clickable(onClick = remember(vm, policy) { { vm.act { removePolicyAction(policy) } } }),
            color = StaffColors.red,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Marks the policy REMOVED; the row stays, showing its status.
private suspend fun StaffRepository.removePolicyAction(policy: JsonElement) = put("insurance-policies/${str(policy, "id")}", jsonOf("status" to "REMOVED"))
