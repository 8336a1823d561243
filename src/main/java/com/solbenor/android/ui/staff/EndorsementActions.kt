/*
 * Renders Approve and Reject tap targets for an endorsement element that is still PENDING; each
 * tap hands the view model's act a PUT to that endorsement's approve or reject path, built from
 * the element's id.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

/** Approve/reject actions, shown only for a PENDING endorsement. */
@Composable
fun EndorsementActions(element: JsonElement, model: StaffDataViewModel) {
    // An element with no status renders nothing, just like any status other than PENDING.
    val status = element.str("status") ?: return
    if (status != "PENDING") return
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The id is read inside the click lambda, so it is looked up again on each tap.
        Text("Approve", color = TEAL, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.clickable { model.act { put("insurance-policies/endorsements/${element.str("id")}/approve") } })
        Text("Reject", color = StaffColors.red, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.clickable { model.act { put("insurance-policies/endorsements/${element.str("id")}/reject") } })
    }
}
