/*
 * Opens the insurer sheet on a blank form: empty text fields, status ACTIVE, no error, and a null
 * editingInsurer, which marks a new insurer.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonElement

/** FAB that opens the insurer sheet with an empty form for a new insurer. */
@Composable
internal fun InsurersFab(
    editingInsurer: MutableState<JsonElement?>,
    iName: MutableState<String>,
    iShort: MutableState<String>,
    iNotes: MutableState<String>,
    iStatus: MutableState<String>,
    formError: MutableState<String?>,
    insurerSheet: MutableState<Boolean>,
) {
    Fab {
        editingInsurer.value = null
        iName.value = ""
        iShort.value = ""
        iNotes.value = ""
        iStatus.value = "ACTIVE"
        formError.value = null
        insurerSheet.value = true
    }
}
