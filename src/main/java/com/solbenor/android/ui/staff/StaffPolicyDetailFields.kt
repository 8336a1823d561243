/*
 * Lays out eight single-line inputs for a policy's customer and vehicle details. Each input reads
 * and writes one string key of the shared form map through fieldValue and setField. Because the
 * map is Compose snapshot state, a write from any field recomposes whatever reads that map.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun StaffPolicyDetailFields(form: SnapshotStateMap<String, String>) {
    // Each key string must match the key used wherever else this map is filled or read; a
    // different spelling reads and writes a separate entry.
    LineField("Customer Name", fieldValue(form, "customerName"), { setField(form, "customerName", it) }, readOnly = true)
    LineField("Customer Mobile", fieldValue(form, "customerMobile"), { setField(form, "customerMobile", it) }, keyboardType = KeyboardType.Phone)
    LineField("Vehicle Number", fieldValue(form, "vehicleNumber"), { setField(form, "vehicleNumber", it) }, supporting = "e.g. GJ01AB1234")
    LineField("Make", fieldValue(form, "vehicleMake"), { setField(form, "vehicleMake", it) })
    LineField("Model", fieldValue(form, "vehicleModel"), { setField(form, "vehicleModel", it) })
    LineField("Version", fieldValue(form, "vehicleVersion"), { setField(form, "vehicleVersion", it) })
    LineField("Fuel Type", fieldValue(form, "fuelType"), { setField(form, "fuelType", it) })
    LineField("GVW / CC", fieldValue(form, "gvwOrCc"), { setField(form, "gvwOrCc", it) })
}
