package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.str
import kotlinx.serialization.json.JsonObject

// Social handles and contact permissions of a customer, seeded from the profile.
@Composable private fun SocialTab(customerId: String, profile: JsonObject, vm: StaffDataViewModel, busy: Boolean, setError: (String) -> Unit) {
    // Seeded only on first composition because remember has no keys, so a later change to profile
    // does not reset what was typed; a missing handle starts as an empty string.
    var ig by remember { mutableStateOf(str(profile, "instagramHandle") ?: "") }
    var fb by remember { mutableStateOf(str(profile, "facebookHandle") ?: "") }
    var bd by remember { mutableStateOf(bool(profile, "birthdayPermission")) }
    var mk by remember { mutableStateOf(bool(profile, "marketingPermission")) }
    TabScroll {
        StaffCard {
            // The "@" is only a visual prefix and is never added to ig, so the saved handle holds
            // just what was typed.
            OutlinedTextField(ig, { ig = it }, label = { Text("Instagram") }, leadingIcon = { Text("@") },
                singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth())
            OutlinedTextField(fb, { fb = it }, label = { Text("Facebook") },
                singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth())
            SwitchRow("Birthday permission", bd) { bd = it }
            SwitchRow("Marketing messages", mk) { mk = it }
            Spacer(Modifier.height(4.dp))
            // All four values are sent together, empty handles included, and the button stays
            // disabled while busy is true.
            Button(onClick = { vm.act(onError = { setError(it) }) { customerSocialUpdate(customerId, mapOf("instagramHandle" to ig, "facebookHandle" to fb, "birthdayPermission" to bd, "marketingPermission" to mk)) } },
                enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Save links") }
        }
    }
}
