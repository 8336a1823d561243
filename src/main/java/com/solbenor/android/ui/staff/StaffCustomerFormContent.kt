/*
 * Renders the secondary fields of a staff customer form as Compose rows: text fields, option
 * pickers and a VIP switch. Each field reads its value through formValue under a fixed string key
 * and writes edits back to the same key of the caller's SnapshotStateMap. The VIP flag is kept
 * apart in a boolean MutableState.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.ui.theme.StaffColors

/** Customer-form fields (category, gender, type, DOB…). */
@Composable
fun StaffCustomerFormContent(form: SnapshotStateMap<String, String>, vipState: MutableState<Boolean>) {
    LineField("Father / Husband Name", formValue(form, "fatherHusbandName"), { form["fatherHusbandName"] = it }, capitalizeWords = true)
    // Options are stored as the raw constant strings, so the map holds "MALE" rather than a
    // display label.
    PickerRow("Gender", listOf("MALE", "FEMALE", "OTHER", "PREFER_NOT_TO_SAY"), formValue(form, "gender"), { form["gender"] = it })
    LineField("Date of Birth", formValue(form, "dateOfBirth"), { form["dateOfBirth"] = it }, date = true)
    LineField("Anniversary", formValue(form, "anniversaryDate"), { form["anniversaryDate"] = it }, date = true)
    PickerRow("Customer Type", CUSTOMER_TYPES, formValue(form, "customerType"), { form["customerType"] = it })
    // Any type other than "INDIVIDUAL" shows Business Name, including an unset or empty value.
    // Picking a type writes form["customerType"], and because the map is snapshot state, the
    // change recomposes this check.
    if (formValue(form, "customerType") != "INDIVIDUAL") {
        LineField("Business Name", formValue(form, "businessName"), { form["businessName"] = it })
    }
    LineField("Occupation", formValue(form, "occupation"), { form["occupation"] = it })
    PickerRow("Category", CATEGORIES, formValue(form, "customerCategory"), { form["customerCategory"] = it })
    PickerRow("Priority", PRIORITIES, formValue(form, "priority"), { form["priority"] = it })
    PickerRow("Status", STATUSES, formValue(form, "status"), { form["status"] = it })
    // A 1 dp rule in StaffColors.line separates the pickers from the VIP toggle.
    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text("VIP Customer", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        // The switch writes vipState directly, so the VIP choice never enters the string map.
        Switch(checked = vipState.value, onCheckedChange = { vipState.value = it })
    }
    LineField("Lead Source", formValue(form, "leadSource"), { form["leadSource"] = it })
}
