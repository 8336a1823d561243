/*
 * Renders one vehicle JSON object as a staff card with the registration in bold, a description
 * line and a count of tracked compliance dates. Its link writes the vehicle's id into shared state
 * to mark the vehicle being bought for.
 */
package com.solbenor.android.ui.staff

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

import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

@Composable
internal fun VehicleCardContent(
    vehicle: JsonElement,
    complianceCount: Int,
    buyingForId: MutableState<String?>,
) {
    Column {
        Text(
            text = str(vehicle, "registrationNumber").orEmpty(),
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
            color = StaffColors.ink,
        )
        val type = prettyLabel(str(vehicle, "vehicleType"))
        // When str returns null the fuel segment is empty. Otherwise it is prefixed with a middle
        // dot, as in " · Diesel".
        val fuel = str(vehicle, "fuelType")?.let { " · $it" } ?: ""
        Text(
            text = "${str(vehicle, "make").orEmpty()} ${str(vehicle, "model").orEmpty()} ${str(vehicle, "variant").orEmpty()} · $type$fuel",
            fontSize = 12.sp,
            color = StaffColors.muted,
            modifier = Modifier.padding(top = 2.dp),
        )
        // A count of 1 gives "1 compliance date tracked", while 0 or 2 gives "dates".
        Text(
            text = "$complianceCount compliance date${if (complianceCount == 1) "" else "s"} tracked",
            fontSize = 11.sp,
            color = StaffColors.muted,
            modifier = Modifier.padding(top = 2.dp),
        )
        // The click lambda is remembered per vehicle, so it is rebuilt only when the vehicle
        // changes.
        AddLink(label = "Buy Insurance", onClick = remember(vehicle) {
            {
                // If the vehicle has no id, the click does nothing and buyingForId keeps its
                // previous value.
                str(vehicle, "id")?.let { buyingForId.value = it }
            }
        })
    }
}
