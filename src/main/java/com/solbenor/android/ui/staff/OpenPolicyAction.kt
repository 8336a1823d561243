/*
 * Looks up the policy behind an important date and opens it, falling back to the renew form.
 */
package com.solbenor.android.ui.staff

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.str

internal suspend fun OpenPolicyAction(vm: StaffDataViewModel, id: String, onOpenPolicy: (String) -> Unit, openingId: MutableState<String?>, renewingId: MutableState<String?>, renewDate: MutableState<String>) {
    // The repository call is awaited here, so the caller's coroutine resumes only after the lookup
    // finishes.
    val result = vm.repo.get("insurance-policies/for-important-date/$id")
    if (result.isSuccess) {
        val policyId = str(result.getOrNull(), "policyId")
        // A non-blank policyId clears the opening marker and runs the navigation callback on the
        // main dispatcher, then returns before any renew state is touched.
        if (!policyId.isNullOrBlank()) { openingId.value = null; withContext(Dispatchers.Main) { onOpenPolicy(policyId) }; return }
    }
    // Only a failed call shows a toast; a successful reply without a policyId falls through
    // silently.
    result.exceptionOrNull()?.let { vm.toast(it.message ?: "Try again.") }
    openingId.value = null
    // Acts as a toggle: if the renew form is already open for this id it closes, otherwise it
    // opens for this id.
    renewingId.value = if (renewingId.value == id) null else id
    renewDate.value = ""
}
