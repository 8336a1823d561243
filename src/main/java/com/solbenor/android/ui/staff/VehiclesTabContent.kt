/*
 * Renders the add-vehicle form for one customer and submits it through the view model. The caller
 * owns every field's text in MutableState holders, so each input writes straight into them and the
 * values outlive this composable's recompositions. The save handler checks the required fields,
 * clears any earlier error, then passes submission to vm.act with postVehicle. Its onDone callback
 * blanks the fields, sets the type back to CAR and sets show to false.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

@Composable
internal fun VehiclesTabContent(
    busy: Boolean,
    setError: (String?) -> Unit,
    vm: StaffDataViewModel,
    customerId: String,
    reg: MutableState<String>,
    type: MutableState<String>,
    make: MutableState<String>,
    model: MutableState<String>,
    variant: MutableState<String>,
    fuel: MutableState<String>,
    colour: MutableState<String>,
    show: MutableState<Boolean>,
) {
    Column {
        FormField("Registration Number", reg.value, { reg.value = it }, placeholder = "e.g. GJ15AB1234")
        Text(
            "Vehicle Type",
            color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
        )
        // The picker shows the VEHICLE_TYPES options, and choosing one writes it into type.
        InkPicker(VEHICLE_TYPES, type.value) { type.value = it }
        Column(
            modifier = Modifier.padding(top = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FormField(null, make.value, { make.value = it }, placeholder = "Make (e.g. Maruti)")
            FormField(null, model.value, { model.value = it }, placeholder = "Model (e.g. Swift)")
            FormField(null, variant.value, { variant.value = it }, placeholder = "Variant (optional)")
            FormField(null, fuel.value, { fuel.value = it }, placeholder = "Fuel type (optional)")
            FormField(null, colour.value, { colour.value = it }, placeholder = "Colour (optional)")
        }
        // Keyed only on setError, vm and customerId, because the lambda captures the state holders
        // rather than their values and reads .value when clicked, so typing never has to rebuild
        // it.
        val onClick = remember(setError, vm, customerId) {
            {
                // Variant, fuel and colour may stay blank. For example, reg "GJ15AB1234", make
                // "Maruti" and a blank model show the error, and nothing is sent.
                if (reg.value.isBlank() || make.value.isBlank() || model.value.isBlank()) {
                    setError("Registration number, make and model are required.")
                } else {
                    setError(null)
                    vm.act(
                        onDone = {
                            reg.value = ""; type.value = "CAR"; make.value = ""
                            model.value = ""; variant.value = ""; fuel.value = ""
                            colour.value = ""; show.value = false
                        }
                    ) {
                        // Blank optional fields are sent as null rather than as empty strings.
                        postVehicle(it, customerId, reg, type, make, model, variant, fuel, colour)
                    }
                }
            }
        }
        // While busy is true the label reads "Saving…", and the same flag is passed to SmallSave.
        SmallSave(if (busy) "Saving…" else "Add Vehicle", busy, onClick)
    }
}
