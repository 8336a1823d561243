/*
 * Renders an add-date form whose field values live in MutableState objects owned by the caller, so
 * they survive recomposition. The picker, the vehicle chips and the date field each write straight
 * into those states. On save, the entered date is converted to ISO: a failed conversion reports an
 * error and stops, otherwise the error is cleared and the view model submits the date.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonArray

/**
 * Dates sub-tab: add dates with a type, optional vehicle link, and
 * dd-mm-yyyy date (via the project `DateFormField` convention).
 */
class DatesTabContent(
    private val vehicles: JsonArray,
    private val busy: Boolean,
    private val setError: (String?) -> Unit,
    private val vm: StaffDataViewModel,
    private val customerId: String,
    private val dateType: MutableState<String>,
    private val vehicleId: MutableState<String>,
    private val value: MutableState<String>,
) {
    /**
     * As an invoke operator, an instance is called like a composable function, e.g. content().
     */
    @Composable
    operator fun invoke() {
        Column {
            Text(
                "Add Date",
                fontWeight = FontWeight.Bold,
                fontSize = 13.5.sp,
                color = StaffColors.Ink,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            InkPicker(DATE_TYPES, dateType.value) { dateType.value = it }
            // The vehicle chooser appears only when vehicles exist; vehicleId keeps its current
            // value either way.
            if (vehicles.isNotEmpty()) {
                Column(modifier = Modifier.padding(top = 10.dp)) {
                    Text(
                        "Vehicle (optional)",
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.5.sp,
                        color = StaffColors.Muted,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                    // Each option pairs a vehicle id with its registration number, or empty text
                    // if that is missing; vehicles without an id are dropped. For example,
                    // [{id:"7", registrationNumber:"AB12"}] gives ("", "None") then ("7", "AB12").
                    val options = listOf("" to "None") + vehicles.mapNotNull { v -> str(v, "id")?.let { it to (str(v, "registrationNumber") ?: "") } }
                    HScrollChips(options, vehicleId.value) { vehicleId.value = it }
                }
            }
            DateFormField(null, value.value, { value.value = it }, modifier = Modifier.padding(top = 10.dp))
            SmallSave(if (busy) "Saving…" else "Add Date", busy) {
                // A null result means the text could not be read as dd-mm-yyyy, so nothing is
                // submitted.
                val iso = displayToIsoDate(value.value)
                if (iso == null) {
                    setError("Date must be in dd-mm-yyyy format.")
                    return@SmallSave
                }
                setError(null)
                // Only the date text is reset on success; the chosen type and vehicle stay
                // selected for the next entry.
                vm.act(onSuccess = { value.value = "" }) {
                    submitImportantDate(customerId, iso, dateType, vehicleId)
                }
            }
        }
    }
}
