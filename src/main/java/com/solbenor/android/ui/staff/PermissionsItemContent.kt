/*
 * Wraps the arguments for one module in a lazy list item. When composed, it decides whether that
 * module is open and passes everything to `permissionRow` inside a `StaffCard`.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

private class PermissionsItemContent(val name: String, val expanded: MutableState<String>, val perms: List<JsonElement>, val roleFilter: MutableState<String>, val overrides: SnapshotStateMap<String, Boolean>, val scope: CoroutineScope, val vm: StaffDataViewModel, val error: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        // Every item reads the same `expanded` state, so changing it recomposes each item's open
        // or closed state.
        val isOpen = expanded.value == name
        StaffCard {
            permissionRow(isOpen, name, expanded, perms, roleFilter, overrides, scope, vm, error)
        }
    }

}
