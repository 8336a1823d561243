package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Deletes the /permissions node when the permission is currently set, otherwise writes it;
 *  on failure restores the previous override value and reports the error. */
private suspend fun updatePermission(vm: StaffDataViewModel, cur: Boolean, rf: String, code: String, overrides: SnapshotStateMap<String, Boolean>, error: MutableState<String>) {
    val path = "permissions/$rf/$code"
    val res = if (cur) vm.repo.delete(path) else vm.repo.put(path)
    // Writing cur back to the "rf:code" key reverts the shown toggle; a null message gets fixed
    // text.
    res.onFailure { overrides["$rf:$code"] = cur; error.value = it.message ?: "Could not update this permission." }
}
