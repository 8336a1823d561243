/*
 * Renders one collapsible card for a named group of permissions and lets an admin flip a
 * permission for a single role. Callers pass in the shared expanded-card state, the active role
 * filter and a snapshot map of overrides. The header writes the expanded state. The switches write
 * the overrides map through toggleOverride, which changes the map first, then persists the change
 * via the view model, and restores the old value and sets an error message if that call throws.
 * Calling the instance as a function emits the UI.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * Holds no state of its own, since every field is a val. Mutable values live in the passed-in
 * states, so rebuilding the instance does not lose the open card, filter or overrides.
 */
internal class AdminPermissionCardContent(
    private val isOpen: Boolean,
    private val name: String,
    private val expandedState: MutableState<String?>,
    private val perms: List<JsonElement>,
    private val roleFilterState: MutableState<String?>,
    private val overrides: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val vm: StaffDataViewModel,
    private val errorState: MutableState<String?>,
) {
    /**
     * The override key is "role:code", e.g. role EDITOR with code posts.delete gives
     * "EDITOR:posts.delete". cur is the value read when the row was composed, so the stored value
     * is always its negation.
     */
    private fun toggleOverride(
        rf: String,
        p: JsonElement,
        overrides: SnapshotStateMap<String, Boolean>,
        cur: Boolean,
        scope: CoroutineScope,
        vm: StaffDataViewModel,
        errorState: MutableState<String?>,
        checked: Boolean,
    ) {
        if (rf != "SUPER_ADMIN") {
            // A permission without a code is silently ignored.
            val code = p.str("code") ?: return
            // Apply the flip locally first, then persist it
            overrides["$rf:$code"] = !cur
            scope.launch {
                try { vm.setPermissionOverride(rf, code, !cur) }
                catch (e: Exception) {
                    // Writes the same key as the optimistic write, since both concatenations give
                    // "role:code". It restores cur rather than removing the entry.
                    overrides[rf + ":" + code] = cur
                    // A null exception message falls back to a fixed text.
                    errorState.value = e.message ?: "Toggle failed"
                }
            }
        }
    }

    @Composable
    operator fun invoke() {
        Column {
            // Tapping an open card clears the shared value, which closes it. Tapping a closed card
            // stores this name. The state holds a single name, so opening one card closes any
            // other that shares it.
            Row(
                Modifier.fillMaxWidth()
                    .clickable { expandedState.value = if (isOpen) null else name }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(name, color = StaffColors.ink, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp)
                    val rf = roleFilterState.value
                    // -1 is never displayed, because the count only appears when a filter is set.
                    val grantedCount = if (rf != null) perms.count { granted(overrides, it, rf) } else -1
                    // Pluralises on the total, e.g. "1 permission" or "5 permissions · 3 granted
                    // to" followed by the filtered role's label.
                    Text(
                        "${perms.size} permission${if (perms.size == 1) "" else "s"}" +
                                if (rf != null) " · $grantedCount granted to ${PERM_ROLE_LABEL[rf]}" else "",
                        color = StaffColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 1.dp),
                    )
                }
                Text(if (isOpen) "▴" else "▾", color = Color(0xFFC4CDD9))
            }
            // Each permission gets a 1dp divider above its row, so the first row is also separated
            // from the header.
            if (isOpen) {
                Column(Modifier.fillMaxWidth().background(StaffColors.bg)) {
                    perms.forEach { p ->
                        Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Text(
                                p.str("label") ?: "", color = StaffColors.ink, fontSize = 12.5.sp,
                                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), maxLines = 2,
                            )
                            // The filter is read per row, so changing it swaps every row between a
                            // switch and role dots.
                            val rf = roleFilterState.value
                            if (rf != null) {
                                val cur = granted(overrides, p, rf)
                                // Disabled for SUPER_ADMIN, matching the guard in toggleOverride,
                                // so that role cannot be changed here.
                                Switch(
                                    checked = cur,
                                    enabled = rf != "SUPER_ADMIN",
                                    onCheckedChange = {
                                        toggleOverride(rf, p, overrides, cur, scope, vm, errorState, it)
                                    },
                                )
                            } else {
                                // Without a role filter, show a dot for every role that holds the permission
                                val have = PERM_ROLES.filter { granted(overrides, p, it) }
                                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // Roles missing from ROLE_COLOR fall back to the gold theme
                                    // colour.
                                    have.forEach { r -> Box(Modifier.size(8.dp).background(ROLE_COLOR[r] ?: StaffColors.gold, CircleShape)) }
                                    if (have.isEmpty()) Text("None", color = Color(0xFFC4CDD9), fontSize = 11.sp, fontStyle = FontStyle.Italic)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
