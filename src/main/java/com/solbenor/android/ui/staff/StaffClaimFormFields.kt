/*
 * Lays out seven claim input rows, each reading its text from the shared form map through
 * formValue and writing every edit straight back under the same key. Because the map is a
 * SnapshotStateMap, those writes trigger recomposition, and whoever holds the map sees the values
 * without a callback. The string keys are the only link between a field and its stored value.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

/** Editable claim fields, each bound to its key in [form]. */
internal class StaffClaimFormFields(private val form: SnapshotStateMap<String, String>) {

    @Composable
    operator fun invoke() {
        // Only Claim Number is marked required and given a hint; the other rows are optional.
        LineField(
            "Claim Number",
            formValue(form, "claimNumber"),
            { form["claimNumber"] = it },
            keyboardHint = "Insurer-issued claim no.",
            required = true,
        )
        LineField("Surveyor Name", formValue(form, "surveyorName"), { form["surveyorName"] = it })
        LineField("Garage Name", formValue(form, "garageName"), { form["garageName"] = it })
        // The number keyboard only shapes entry; the value is still stored as a String, and
        // nothing here checks that it parses.
        LineField(
            "Claim Amount",
            formValue(form, "claimAmount"),
            { form["claimAmount"] = it },
            keyboard = KeyboardType.Number,
        )
        LineField(
            "Approved Amount",
            formValue(form, "approvedAmount"),
            { form["approvedAmount"] = it },
            keyboard = KeyboardType.Number,
        )
        // The date is also stored as text under settlementDate, with input handled by LineField's
        // date-picker mode.
        LineField(
            "Settlement Date",
            formValue(form, "settlementDate"),
            { form["settlementDate"] = it },
            datePicker = true,
        )
        LineField(
            "Remarks",
            formValue(form, "remarks"),
            { form["remarks"] = it },
            multiline = true,
        )
    }
}
