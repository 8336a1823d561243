package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These helpers only read or write .value. Reading .value during composition makes the caller
 * recompose when that state changes.
 */
private fun staffOf(state: State<StaffData>) = state.value
internal fun busyOf(state: State<Boolean>) = state.value
private fun errorOf(error: MutableState<String?>) = error.value
/**
 * Passing null clears the error message.
 */
internal fun setError(error: MutableState<String?>, s: String?) { error.value = s }
private fun renewOpenOf(state: MutableState<Boolean>) = state.value
private fun setRenewOpen(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun autoDoneOf(state: MutableState<Boolean>) = state.value
private fun setAutoDone(state: MutableState<Boolean>, v: Boolean) { state.value = v }
internal fun uploadingOf(state: MutableState<Boolean>) = state.value
internal fun setUploading(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun confirmElsewhereOf(state: MutableState<Boolean>) = state.value
private fun setConfirmElsewhere(state: MutableState<Boolean>, v: Boolean) { state.value = v }

/**
 * A missing key reads as an empty string, so callers never get null for a field that was never
 * set.
 */
internal fun formValue(form: SnapshotStateMap<String, String>, k: String) = form[k].orEmpty()
internal fun addonNameOf(state: MutableState<String>) = state.value
internal fun setAddonName(state: MutableState<String>, v: String) { state.value = v }
internal fun addonPremiumOf(state: MutableState<String>) = state.value
internal fun setAddonPremium(state: MutableState<String>, v: String) { state.value = v }
internal fun payAmountOf(state: MutableState<String>) = state.value
internal fun setPayAmount(state: MutableState<String>, v: String) { state.value = v }
internal fun payModeOf(state: MutableState<String>) = state.value
internal fun setPayMode(state: MutableState<String>, v: String) { state.value = v }
internal fun payRefOf(state: MutableState<String>) = state.value
internal fun setPayRef(state: MutableState<String>, v: String) { state.value = v }
internal fun endTypeOf(state: MutableState<String>) = state.value
internal fun setEndType(state: MutableState<String>, v: String) { state.value = v }
internal fun endRemarksOf(state: MutableState<String>) = state.value
internal fun setEndRemarks(state: MutableState<String>, v: String) { state.value = v }
internal fun setFormValue(form: SnapshotStateMap<String, String>, k: String, v: String) {
    // The new value is stored first, so the copy taken by toMap already holds it when the
    // commission fields are recomputed from it.
    form[k] = v
    // Recompute the auto-filled commission fields when one of their inputs changes.
    if (k in AUTO_KEYS) form.putAll(autoCommission(form.toMap(), k))
}

@Composable
internal fun OutlineAction(label: String, onClick: () -> Unit) {
    // The fill is transparent, so only the gold border and label show. Giving the Surface onClick
    // makes the whole bordered area the tap target.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, StaffColors.gold)
    ) {
        Text(label, color = StaffColors.gold, fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp))
    }
}

// Launches the upload of a picked file, given as a data URI, for the policy.
private fun pickerUpload(
    scope: CoroutineScope,
    vm: StaffDataViewModel,
    policyId: String,
    uploading: MutableState<Boolean>,
    form: SnapshotStateMap<String, String>,
    dataUri: String
) {
    // This returns at once. The upload runs in scope and is cancelled along with it.
    scope.launch { staffPolicyDetailPicker(vm, policyId, dataUri, uploading, form) }
}
