package com.solbenor.android.ui.staff

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.parseDateMillis
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

/**
 * Lists the customer's compliance dates with an overdue flag, then always shows the form for
 * adding one, even when the list is empty.
 */
@Composable
private fun DatesTab(
    customerId: String, vehicles: JsonArray, dates: JsonArray, vm: StaffDataViewModel,
    busy: Boolean, setError: (String?) -> Unit,
) {
    // Form fields are held here across recompositions and passed down with their setters.
    var dateType by remember { mutableStateOf("INSURANCE") }
    var dateValue by remember { mutableStateOf("") }
    var vehicleId by remember { mutableStateOf("") }

    TabScroll {
        // Overdue is judged against the clock at each recomposition, so the flag changes only when
        // something triggers a redraw.
        dates.forEach { dt ->
            // A date that can't be parsed is never treated as overdue.
            val overdue = (parseDateMillis(str(dt, "dateValue")) ?: Long.MAX_VALUE) < System.currentTimeMillis()
            StaffCard(padding = 14) {
                datesTabItem(dt, overdue)
            }
        }
        if (dates.isEmpty()) Text("No compliance dates yet.", color = StaffColors.muted, fontSize = 13.sp)

        StaffCard(padding = 14) {
            datesTabContent2(
                dateType = dateType, onTypeChange = { dateType = it },
                dateValue = dateValue, onValueChange = { dateValue = it },
                vehicleId = vehicleId, onVehicleChange = { vehicleId = it },
                vehicles = vehicles, busy = busy, setError = setError,
                vm = vm, customerId = customerId,
            )
        }
    }
}
