/*
 * Renders one renewal row and turns taps into writes on Compose state owned by the caller, so rows
 * share openingId, renewingId, renewDate, pending and password. The invoke method reads openingId
 * and renewingId during composition, so changing either one recomposes the row's labels and the
 * inline form. The private helpers below build the click lambdas. Renew marks the row as opening
 * and launches OpenPolicyAction on the given scope. Complete and Confirm clear password before
 * staging a Triple in pending, and Confirm stages only when the typed date converts to ISO,
 * otherwise it shows a toast through the view model.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Amber is used for the urgent pill, the Renew link and the Confirm button.
 */
private val AMBER = Color(0xFFB4872E)

/**
 * Renewals row body: customer name, date type (plus the vehicle registration when
 * there is a vehicle) and a days pill, then the Call / WhatsApp / Quote (INSURANCE
 * only) / Renew / Complete actions. While this row is being renewed, a renewal-date
 * form with a confirm button is shown below.
 */
class StaffRenewalRowContent(
    private val id: String,
    private val overdue: Boolean,
    private val days: Int,
    private val urgent: Boolean,
    private val element: JsonElement,
    private val vehicle: JsonObject?,
    private val mobile: String?,
    private val context: Context,
    private val msg: String?,
    private val scope: CoroutineScope,
    private val vm: StaffDataViewModel,
    private val onOpenPolicy: (String) -> Unit,
    private val quoteFor: MutableState<Pair<String, String>?>,
    private val openingId: MutableState<String?>,
    private val renewingId: MutableState<String?>,
    private val renewDate: MutableState<String>,
    private val pending: MutableState<Triple<String, String, String>?>,
    private val password: MutableState<String>,
) {
    // As an invoke operator, this lets a built instance be called like a composable function, for
    // example StaffRenewalRowContent(...)().
    @Composable
    operator fun invoke() {
        Column {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        str(element.obj("customer"), "name").orEmpty(),
                        color = StaffColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                    )
                    // The registration is appended only when vehicle is non-null. A vehicle with
                    // no registrationNumber still gets the separator, so the line ends in " · ".
                    Text(
                        "${prettyLabel(str(element, "dateType"))}" +
                            (vehicle?.let { " · ${str(it, "registrationNumber").orEmpty()}" }.orEmpty()),
                        color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp),
                        maxLines = 1,
                    )
                }
                // The sign of days is flipped when overdue, so days = -3 shows "3d overdue". Red
                // takes precedence over amber: an overdue row stays red even when urgent is true,
                // and TEAL is used only when neither flag is set.
                Pill(
                    if (overdue) "${-days}d overdue" else "${days}d left",
                    if (overdue) StaffColors.red else if (urgent) AMBER else TEAL,
                )
            }
            // A 1dp full-width divider between the summary and the action links.
            Box(Modifier.padding(top = 10.dp).fillMaxWidth().height(1.dp).background(StaffColors.line))
            Row(
                Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Call and WhatsApp appear together only when mobile is neither null nor empty.
                // Both build their handlers from the same number.
                if (!mobile.isNullOrEmpty()) {
                    Text("Call", color = StaffColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(onClick = phoneCall(context, mobile)))
                    Text("WhatsApp", color = TEAL, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(onClick = whatsAppMessage(context, mobile, msg)))
                }
                // A plain case-sensitive string comparison, so any other dateType value, or a
                // missing one, hides Quote.
                if (str(element, "dateType") == "INSURANCE") {
                    Text("Quote", color = TEAL, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(onClick = SetQuoteForAction(id, element, quoteFor)))
                }
                // While openingId equals this row's id, the link reads "Opening…" and is disabled,
                // so a second tap cannot launch another OpenPolicyAction for the same row.
                Text(
                    if (openingId.value == id) "Opening…" else "Renew",
                    color = AMBER, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(
                        enabled = openingId.value != id,
                        onClick = renewAction(element, id, scope, openingId, vm, onOpenPolicy, renewingId, renewDate),
                    ),
                )
                // Complete opens no form here. It only stages the action in pending, with an empty
                // date.
                Text("Complete", color = StaffColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = completeAction(id, pending, password)))
            }
            // renewingId holds a single id, so at most one row sharing it shows the date form at a
            // time.
            if (renewingId.value == id) {
                Row(
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each edit is written straight back to the shared renewDate. The text stays
                    // in display form until Confirm converts it.
                    DateFormField(null, renewDate.value, { renewDate.value = it }, Modifier.weight(1f))
                    // Confirm acts on whatever text renewDate holds when it is tapped.
                    Surface(
                        onClick = confirmRenewal(vm, id, renewDate, pending, password),
                        shape = RoundedCornerShape(8.dp), color = AMBER,
                    ) {
                        Text(
                            "Confirm",
                            color = StaffColors.inkFixed, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        )
                    }
                }
            }
        }
    }
}

// pending holds (date id, new ISO date or "", "renew" | "complete") until the password is confirmed (submitRenewal).

/** Opens the policy behind the date, or else toggles the renew-date form (OpenPolicyAction). */
private fun renewAction(element: JsonElement, id: String, scope: CoroutineScope, openingId: MutableState<String?>, vm: StaffDataViewModel,
    onOpenPolicy: (String) -> Unit, renewingId: MutableState<String?>, renewDate: MutableState<String>): () -> Unit = {
    openingId.value = id
    scope.launch { OpenPolicyAction(vm, id, onOpenPolicy, openingId, renewingId, renewDate) }
}

/**
 * Password is cleared before pending is set, so anything reacting to the new pending value sees an
 * empty password. The empty second field marks a completion rather than a renewal date.
 */
private fun completeAction(id: String, pending: MutableState<Triple<String, String, String>?>, password: MutableState<String>): () -> Unit = {
    password.value = ""; pending.value = Triple(id, "", "complete")
}

/**
 * displayToIsoDate returning null means the text was rejected. Pending is then left unchanged and
 * only a toast is shown, so the form stays open for correction.
 */
private fun confirmRenewal(vm: StaffDataViewModel, id: String, renewDate: MutableState<String>, pending: MutableState<Triple<String, String, String>?>,
    password: MutableState<String>): () -> Unit = {
    val iso = displayToIsoDate(renewDate.value)
    if (iso == null) vm.toast("Date must be in dd-mm-yyyy format.") else { password.value = ""; pending.value = Triple(id, iso, "renew") }
}
