/*
 * Renders a form for a customer's social details: Instagram and Facebook handle fields and
 * birthday and marketing permission switches. The caller owns the four MutableState holders. Each
 * control writes its input straight into its holder, and the save action reads from those same
 * holders. Saving clears any error through setError, then calls putSocialProfile with the customer
 * id and the holders inside vm.act.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

/**
 * Private at top level, so only code in this file can call it.
 */
@Composable
private fun SocialTabContent(busy: Boolean, setError: (String?) -> Unit, vm: StaffDataViewModel, customerId: String, ig: MutableState<String>, fb: MutableState<String>, bday: MutableState<Boolean>, mkt: MutableState<Boolean>) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Each edit is stored unchanged, with no trimming, and the field redraws from the
            // stored value.
            FormField(label = "Instagram handle", value = ig.value, onValue = { ig.value = it })
            // An empty Box of 8dp height works as a vertical gap between the two handle fields.
            Box(Modifier.height(8.dp))
            FormField(label = "Facebook handle", value = fb.value, onValue = { fb.value = it })
            // The 12dp top padding separates the switch rows from the fields, and SpaceBetween
            // pushes each switch to the right edge.
            Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Birthday Permission", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                Switch(checked = bday.value, onCheckedChange = { bday.value = it })
            }
            // This row has no top padding, so the two switch rows sit directly together.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Marketing Permission", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                Switch(checked = mkt.value, onCheckedChange = { mkt.value = it })
            }
            // Clearing the error first keeps an earlier message from showing while this save runs.
            // Handles that are empty or whitespace-only are sent as null, not as blank strings.
            // Both permissions are always sent, keyed "birthdayPermission" and "marketingPermission",
            // whether on or off. All values are read when the button is clicked.
            SmallSave(label = if (busy) "Saving…" else "Save Social Profile", isPending = busy, onClick = {
                setError(null)
                vm.act { a ->
                    a.putSocialProfile(customerId, ig, fb, bday, mkt)
                }
            })
        }
}
