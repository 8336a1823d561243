/*
 * Marks one delivery as delivered with a PUT to deliveries/<id>. The body sets status DELIVERED,
 * the current instant and the registration number entered by staff, and the repository's Result is
 * returned unchanged.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.jsonOf
import com.solbenor.android.data.model.orNull
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.time.Instant

suspend fun StaffRepository.markDelivered(delivery: JsonObject, regNo: MutableState<String>): Result<JsonElement> {
    // The id comes from the delivery's own JSON.
    val deliveryID = str(delivery, "id")
    // deliveredAt is taken from the device clock at call time as ISO-8601 UTC text. regNo is read
    // at call time, not when the state was created.
    return put(
        "deliveries/$deliveryID", jsonOf(
            "status" to "DELIVERED",
            "deliveredAt" to Instant.now().toString(),
            "registrationNumber" to orNull(regNo.value),
        )
    )
}
