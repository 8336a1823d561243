package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

private fun staffDataValue(state: State<StaffData>) = state.value

private fun searchValue(search: MutableState<String>): String = search.value

private fun setSearchValue(search: MutableState<String>, s: String) { search.value = s }

// ── New Customer ─────────────────────────────────────────────────────────────

@Composable
fun StaffNewCustomerScreen(onBack: () -> Unit, onCreated: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val sv = vm.busy.collectAsState()
    // remember keeps typed text across recompositions but not across configuration changes.
    val name = remember { mutableStateOf("") }; val mobile = remember { mutableStateOf("") }; val whatsapp = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }; val email = remember { mutableStateOf("") }
    // Null means no error line is shown.
    val errv = remember { mutableStateOf<String?>(null) }

    StaffScaffold("New Customer", onBack) {
        vm.MessageToaster()
        // Padding comes after verticalScroll, so the 50dp bottom space is part of the scrolled
        // content rather than outside it.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 50.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            errorValue(errv)?.let { Text(it, color = StaffColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) }
            Box(Modifier.padding(top = 18.dp), contentAlignment = Alignment.TopStart) {
                FormGroup(newCustomerFormContent(name, mobile, whatsapp, city, email))
            }
            Text("More fields (category, VIP, address, notes) can be filled in after creating — open the customer once it's added.", color = StaffColors.muted, fontSize = 11.sp, lineHeight = 15.sp, modifier = Modifier.padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 0.dp)
            )
            // Name and mobile are required before the customer is created
            val onClick = remember(vm, onCreated) {
                {
                    // Whitespace-only input counts as missing. A stale error is cleared before
                    // submitting. onCreated fires only when the response carries a string "id", so
                    // a reply without it leaves the user on this screen.
                    if (nameValue(name).isBlank() || mobileValue(mobile).isBlank()) setErrorValue(errv, "Name and mobile are required.")
                    else { setErrorValue(errv, null); vm.act(false, { j -> j.str("id")?.let(onCreated) }, newCustomerAction(name, mobile, whatsapp, city, email)) }
                }
            }
            // onClick reads the field states when clicked, so it is keyed only on vm and onCreated
            // and is not rebuilt on each keystroke.
            GoldButton("Create Customer", busyValue(sv), modifier = Modifier.padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 0.dp), onClick = onClick)
        }
    }
}
