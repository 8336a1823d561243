/*
 * Renders the staff policy form's internal notes as one prominent multiline field that reads and
 * writes the "notes" key.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
internal fun StaffPolicyDetailNotesField(form: SnapshotStateMap<String, String>) {
    LineField("Internal Notes", form.fieldValue("notes"), { form.setFieldValue("notes", it) }, multiline = true, prominent = true)
}
