/*
 * Posts a price for a vehicle variant. The request is limited to a dealer, to a city, or to
 * neither, depending on the selected scope kind.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement

private suspend fun StaffRepository.postPricing(variantId: MutableState<String>, scopeKind: MutableState<String>, dealerId: MutableState<String>, city: MutableState<String>, ex: MutableState<String>, rto: MutableState<String>, ins: MutableState<String>): Result<JsonElement> = post("pricing", jsonOf(
    "variantId" to variantId.value,
    "dealerId" to if (scopeKind.value == "DEALER") dealerId.value else null,
    "city" to if (scopeKind.value == "CITY") city.value.trim() else null,
    "exShowroomPrice" to ex.value.toDouble(),
    "rtoCharges" to rto.value.trim().toDoubleOrNull(),
    "insuranceCharges" to ins.value.trim().toDoubleOrNull()
))
