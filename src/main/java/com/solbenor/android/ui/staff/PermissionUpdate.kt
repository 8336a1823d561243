/*
 * Renders one staff module's permissions as toggle chips, one per role, and sends each toggle to
 * the server. A tap first writes the flipped value into `overrides` under the key "role:code", so
 * the chip changes at once, and then a coroutine posts the change. If the post fails, the old
 * value is put back and `error` receives the message. Each chip reads the override first and falls
 * back to the permission's own "roles" object. `expanded` holds the name of the open module, so
 * only one module can be open at a time.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRoles
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/** Toggles the permission to the opposite of [cur];
 *  on failure restores the previous override value and reports the error. */
private suspend fun updatePermission(vm: StaffDataViewModel, cur: Boolean, rf: String, code: String, overrides: SnapshotStateMap<String, Boolean>, error: MutableState<String>) {
    // "allowed" is sent as the negation of `cur`, which is the same value the click handler
    // already put into overrides.
    val res = vm.repo.post("permissions/toggle", jsonOf("role" to rf, "permissionCode" to code, "allowed" to !cur))
    // On success nothing is written, so the optimistic override stays in place; on failure,
    // writing `cur` back undoes the flip.
    res.onFailure { overrides["$rf:$code"] = cur; error.value = it.message ?: "Could not update this permission." }
}

/** One module's card body: a header that opens it, then each permission with a toggle chip per role. */
@Composable
internal fun permissionRow(isOpen: Boolean, name: String, expanded: MutableState<String>, perms: List<JsonElement>, roleFilter: MutableState<String>,
                           overrides: SnapshotStateMap<String, Boolean>, scope: CoroutineScope, vm: StaffDataViewModel, error: MutableState<String>) {
    // Tapping the open module's header sets `expanded` to blank and closes it; tapping a closed
    // one replaces the name, which closes whichever module was open before.
    Row(Modifier.fillMaxWidth().clickable { expanded.value = if (isOpen) "" else name }, verticalAlignment = Alignment.CenterVertically) {
        Text("$name module", Modifier.weight(1f), color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        Text(if (isOpen) "\u25be" else "\u25b8", color = StaffColors.muted, fontSize = 13.sp)
    }
    if (isOpen) perms.forEach { p ->
        val code = str(p, "code").orEmpty()
        Column(Modifier.padding(vertical = 6.dp)) {
            Text(str(p, "label").orEmpty(), color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            // If the role filter is blank, there is one chip for every key in `StaffRoles.LABEL`;
            // otherwise only the filtered role is shown.
            Row(Modifier.padding(top = 5.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                (roleFilter.value.ifBlank { null }?.let { listOf(it) } ?: StaffRoles.LABEL.keys).forEach { rf ->
                    val cur = overrides["$rf:$code"] ?: bool(obj(p, "roles"), rf)
                    // Underscores in the role become spaces in the label, so "A_B" shows as "A B".
                    // The override is written before launching, so the UI does not wait for the
                    // network.
                    Chip(rf.replace('_', ' '), cur) { overrides["$rf:$code"] = !cur; scope.launch { updatePermission(vm, cur, rf, code, overrides, error) } }
                }
            }
        }
    }
}
