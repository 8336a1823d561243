package com.solbenor.android.ui.staff

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

@Composable
private fun VehiclesTab(customerId: String, customerName: String, customerMobile: String, vehicles: JsonArray, vm: StaffDataViewModel, busy: Boolean, setError: (String) -> Unit) {
    // Vehicle add-form fields and the toggle that shows the form card.
    val showVForm  = remember { mutableStateOf(false) }
    // Type starts as "CAR" while the other fields start blank. remember keeps typed values across
    // recompositions.
    val vReg = remember { mutableStateOf("") }; val vType = remember { mutableStateOf("CAR") }; val vMake = remember { mutableStateOf("") }
    val vModel     = remember { mutableStateOf("") }; val vVariant = remember { mutableStateOf("") }; val vFuel = remember { mutableStateOf("") }
    val vColour   = remember { mutableStateOf("") }
    // Tracks which vehicle's card has the "Buy Insurance" form open (vehicle id, or null = none).
    val buyingForId    = remember { mutableStateOf<String?>(null) }
    TabScroll {
        vehicles.forEach { vEl ->
            val v: JsonElement = vEl
            // The vehicle whose Buy Insurance form is open shows that form in place of its card.
            if (buyingForId.value == v.str("id")) {
                // Closing and finishing a purchase both clear buyingForId, so either way this
                // vehicle returns to its normal card. Only one vehicle's form can be open at a
                // time.
                val close = remember { { buyingForId.value = null } }
                val done = remember { { buyingForId.value = null } }
                BuyInsuranceCard(
                    v, customerName, customerMobile, vm, busy,
                    close,
                    done,
                    setError,
                )
            } else {
                // The card receives the number of importantDates entries along with the vehicle.
                val dateCount = v.arr("importantDates").size
                StaffCard { vehicleDatesContent(v, dateCount, buyingForId) }
            }
        }
        // The empty-list message sits above the Add Vehicle link, so the first vehicle can still
        // be added here.
        if (vehicles.isEmpty()) Text("No vehicles added yet.", color = StaffColors.muted, fontSize = 13.sp)
        // Add vehicle: a link until tapped, then the form card.
        if (showVForm.value) {
            StaffCard { vehicleFormContent(busy, setError, vm, customerId, vReg, vType, vMake, vModel, vVariant, vFuel, vColour, showVForm) }
        } else {
            val openVForm = remember { { showVForm.value = true } }
            AddLink("Add Vehicle", openVForm)
        }
    }
}
