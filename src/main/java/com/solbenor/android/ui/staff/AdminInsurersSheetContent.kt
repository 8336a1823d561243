/*
 * Renders the add/edit insurer form from state holders passed in by the caller, so the sheet's
 * owner keeps the field values, error text and visibility flag. Each field writes straight back
 * into its holder, and recomposition shows the new value. Whether an insurer is being edited
 * decides the status section, the button label and the HTTP verb. Saving checks the name, builds a
 * JSON body from the current values, and sends it through model.act. A successful request hides
 * the sheet.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/** Form shown in the add/edit insurer sheet. */
internal class AdminInsurersSheetContent(
    val formError: MutableState<String?>,
    val nameState: MutableState<String>,
    val shortNameState: MutableState<String>,
    val notesState: MutableState<String>,
    val editingInsurer: MutableState<JsonElement?>,
    val statusState: MutableState<String>,
    val model: StaffDataViewModel,
    val insurerSheet: MutableState<Boolean>,
    val busy: State<Boolean>,
) {
    /**
     * Content reads each holder's value during composition, so any write from a field callback
     * redraws the form with the new text.
     */
    @Composable
    fun Content() {
        val error = formError.value
        if (error != null) { StaffMessage(error, true) }

        val name = nameState.value
        FormField("Name", name, { nameState.value = it }, placeholder = "e.g. ICICI Lombard")

        val shortName = shortNameState.value
        FormField(
            "Short Name (optional)",
            shortName,
            { shortNameState.value = it },
            placeholder = "e.g. ICICI",
        )

        val notes = notesState.value
        FormField("Notes (optional)", notes, { notesState.value = it }, multiline = true)

        // Status can only be changed when editing an existing insurer.
        val editing = editingInsurer.value
        // A non-null editingInsurer means edit mode and null means add mode, so the status section
        // appears only for existing insurers.
        if (editing != null) {
            Text(
                "Status",
                modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
                color = StaffColors.muted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
            val options = listOf("ACTIVE" to "Active", "INACTIVE" to "Inactive")
            val status = statusState.value
            InkChoice(options, status) { statusState.value = it }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel only hides the sheet and leaves the field states as they are.
            GhostButton("Cancel", Modifier.weight(1f)) { insurerSheet.value = false }
            val saveLabel = if (editingInsurer.value != null) "Save Changes" else "Add Insurer"
            val isBusy = busy.value
            // remember(model) keeps one lambda until model changes. It still sees the latest input
            // because it reads each holder's value at click time, not the strings captured above.
            val onSave: () -> Unit = remember(model) {
                {
                    // A blank or whitespace-only name sets formError and sends nothing. A valid
                    // name is trimmed, so "  Acme " is sent as "Acme".
                    if (nameState.value.isBlank()) {
                        formError.value = "Name is required."
                    } else {
                        // When adding, status goes into the body as null, so the Status choice is
                        // sent only for edits.
                        val body = jsonOf(
                            "name" to nameState.value.trim(),
                            "shortName" to orNull(shortNameState.value),
                            "notes" to orNull(notesState.value),
                            "status" to if (editingInsurer.value != null) statusState.value else null,
                        )
                        // The edited insurer's "id" field picks PUT to insurers/{id}. Without an
                        // edited insurer, the request is a POST to insurers.
                        val insId = editingInsurer.value?.let { str(it, "id") }
                        // The onSuccess callback hides the sheet by setting insurerSheet to false.
                        model.act(
                            onSuccess = {
                                insurerSheet.value = false
                            },
                            request = {
                                if (insId != null) put("insurers/$insId", body)
                                else post("insurers", body)
                            },
                        )
                    }
                }
            }
            // The busy value is passed to GoldButton together with onSave.
            GoldButton(
                saveLabel,
                isBusy,
                onClick = onSave,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
