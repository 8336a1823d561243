package com.solbenor.android.ui.staff

import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.flow.first
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str

/**
 * Uploads the picked policy copy, then reads its fields via extraction and prefills the form
 * through [pickIfBlank] (so it never overwrites anything the user already typed). Nothing else is
 * saved here — the user reviews the prefilled form and taps the save button.
 */
internal suspend fun pickPolicyCopy(
    vm: StaffDataViewModel,
    policyId: String,
    dataUri: String,
    uploading: MutableState<Boolean>,
    form: SnapshotStateMap<String, String>,
) {
    // Stays true across both network calls.
    uploading.value = true
    // Upload the signed copy first (and reflect it in the stored row), then read it back.
    val saved = vm.repo.put(
        "insurance-policies/$policyId",
        jsonOf(
            "customerName" to form["customerName"].orEmpty(),
            "customerMobile" to form["customerMobile"].orEmpty(),
            "insurerName" to form["insurerName"].orEmpty(),
            "policyNumber" to form["policyNumber"].orEmpty(),
            "policyExpiryDate" to displayToIsoDate(form["policyExpiryDate"].orEmpty()),
            "policyCopyUrl" to dataUri,
        ),
    )
    // vm.reload() propagates the updated policy list.
    saved.onSuccess { vm.reload(); vm.toast("Policy copy uploaded.") }
    // Let the reloaded policy refill the form first, so the prefill below is not overwritten.
    vm.state.first { !it.refreshing }; withFrameNanos { }; withFrameNanos { }
    // On a failed save, extraction is skipped and the flag is reset before returning, so the copy
    // is only read once it is stored.
    saved.exceptionOrNull()?.let {
        vm.toast(it.message ?: "Could not upload the policy copy.")
        uploading.value = false
        return
    }
    // Prefill is best-effort: a failed read keeps the upload and leaves the form as it is.
    vm.repo.post("insurance-policies/extract-from-copy", jsonOf("policyCopyUrl" to dataUri))
        .onSuccess { o ->
            for (key in listOf("customerName", "insurerName", "policyNumber", "policyType",
                "product", "vehicleNumber", "vehicleMake", "vehicleModel", "vehicleVersion",
                "fuelType", "gvwOrCc")) {
                pickIfBlank(form, key, o.str(key))
            }
            for (key in listOf("sumInsured", "grossPremium", "netPremium")) {
                // Numbers are turned into form text; missing values leave the field alone.
                pickIfBlank(form, key, o.num(key)?.let(::numStr))
            }
            // The extracted agency name fills the managerName field.
            pickIfBlank(form, "managerName", o.str("agencyName"))
            for (key in listOf("policyIssueDate", "policyStartDate", "policyExpiryDate")) {
                pickIfBlank(form, key, o.str(key)?.let(::isoToDisplay))
            }
            // Extra fields; date ones are converted to the display format.
            for ((k, _, isDate) in EXTRA_FIELDS) {
                pickIfBlank(form, k, if (isDate) o.str(k)?.let(::isoToDisplay) else o.str(k))
            }
            // Details beyond the fixed keys arrive under `otherDetails` → seed the dynamic map,
            // only when it holds no entries yet.
            val other = o.arr("otherDetails")
            // Replaces the whole stored string with the raw otherDetails array, but only when the
            // current extras parse to no entries, so user-entered extras are never merged or lost.
            if (other.isNotEmpty() && parseExtra(form["policyExtraJson"].orEmpty()).isEmpty()) {
                form["policyExtraJson"] = other.toString()
            }
        }
    // Reached whether extraction succeeded or failed; a failed read shows no message.
    uploading.value = false
}

// Fills [k] only when the model returned a value and the field is still empty (never overwrite).
private fun pickIfBlank(form: SnapshotStateMap<String, String>, k: String, guess: String?) {
    // A field holding only spaces counts as filled; an empty guess never clears a field.
    if (!guess.isNullOrEmpty() && form[k].orEmpty().isEmpty()) form[k] = guess
}
