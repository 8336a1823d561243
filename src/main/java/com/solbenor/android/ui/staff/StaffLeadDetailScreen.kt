/*
 * Shows one lead from "leads/{id}" with sections for follow-up, test drive, booking, allotment,
 * delivery, documents and timeline. Each action first checks its input locally, then runs through
 * vm.act. A date must convert from dd-mm-yyyy, a booking amount must be positive, and allotment
 * needs both engine and chassis numbers. The booking and delivery objects on the lead decide which
 * form or summary each section shows. LeadActionField pairs one input with its submit button.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.displayToIsoDateTime
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

/**
 * The follow-up type picker starts at CALL.
 */
private val FU_TYPES = listOf("CALL", "VISIT", "WHATSAPP")
/**
 * The result picker starts at WARM.
 */
private val FU_RESULTS = listOf("HOT", "WARM", "COLD", "LOST")

/** One lead: header, follow-up, test drive, booking, allotment, delivery, documents and timeline. */
@Composable
fun StaffLeadDetailScreen(leadId: String, onBack: () -> Unit, onDocuments: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val context = LocalContext.current
    // Each text() call remembers its own state by call position. All eight calls must stay
    // unconditional and in this order so each keeps its value across recompositions.
    val fuNotes = text(); val fuDate = text(); val tdDate = text(); val amount = text()
    val engine = text(); val chassis = text(); val delDate = text(); val regNo = text()
    val fuType = remember { mutableStateOf("CALL") }
    val fuResult = remember { mutableStateOf("WARM") }
    // The lead is fetched again whenever leadId changes.
    LaunchedEffect(leadId) { vm.load("leads/$leadId") }
    /** Runs [call] with the ISO form of a dd-mm-yyyy [date], or toasts. */
    fun dated(date: MutableState<String>, call: (String) -> Unit) = displayToIsoDateTime(date.value)?.let(call) ?: vm.toast("Enter the date as dd-mm-yyyy.")

    StaffScaffold("Lead", onBack) {
        MessageToaster(vm)
        val lead = state.data
        // There are three cases: a spinner while loading, a message when no lead has loaded, and
        // otherwise the full detail.
        if (state.loading) StaffLoading()
        else if (lead == null) StaffMessage(state.error ?: "This lead could not be loaded.", true)
        else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 40.dp)) {
            // A later error is shown above a lead that has already loaded.
            state.error?.let { StaffMessage(it, true) }
            Column(Modifier.padding(14.dp)) { StaffCard { StaffLeadDetailHeaderContent(lead, context) } }

            SectionTitle("FOLLOW-UP")
            Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InkPicker(FU_TYPES, fuType.value) { fuType.value = it }
                InkPicker(FU_RESULTS, fuResult.value) { fuResult.value = it }
                FormField(null, fuNotes.value, { fuNotes.value = it }, placeholder = "Notes")
                DateFormField("Next follow-up", fuDate.value, { fuDate.value = it })
                // The next follow-up date must convert, or a toast appears. Once the call finishes
                // the notes are cleared, but the date, type and result are kept.
                GoldButton("Log Follow-up", busy) { dated(fuDate) { iso -> vm.act(onDone = { fuNotes.value = "" }) { postFollowUp(leadId, vm.user, iso, fuType, fuResult, fuNotes) } } }
            }

            SectionTitle("TEST DRIVE")
            Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the most recent test drive is summarised.
                lead.arr("testDrives").lastOrNull()?.let { Text0("Scheduled for ${formatDate(str(it, "scheduledAt"))}") }
                DateFormField("Date", tdDate.value, { tdDate.value = it })
                // postTestDrive returns a function, and that function is applied to the act
                // block's receiver.
                GoldButton("Schedule Test Drive", busy) { dated(tdDate) { iso -> vm.act { postTestDrive(leadId, iso)(this) } } }
            }

            SectionTitle("BOOKING")
            // With no booking, an amount form is shown. Otherwise a summary appears along with the
            // allotment step.
            val booking = obj(lead, "booking")
            Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Input is capped at 9 characters on the number keyboard.
                if (booking == null) LeadActionField("Booking amount (₹)", { amount.value = it }, amount.value, "Record Booking", StaffColors.gold, busy, 9, true) {
                    // "abc" and "0" both give a toast, because an unparsable value counts as 0.
                    // "25000" goes on to postBooking.
                    if ((amount.value.toLongOrNull() ?: 0) <= 0) vm.toast("Enter a valid booking amount.") else vm.act { postBooking(leadId, vm.user, amount)(this) }
                } else {
                    // toLong drops any fraction of the amount, and a missing amount shows as 0.
                    Text0("Booked · ₹${num(booking, "bookingAmount")?.toLong() ?: 0} · ${str(booking, "status").orEmpty()}")
                    // A chassis number on the booking means the vehicle is allotted. Otherwise the
                    // engine and chassis inputs are shown.
                    str(booking, "chassisNumber")?.let { Text0("Engine ${str(booking, "engineNumber").orEmpty()} · Chassis $it") } ?: run {
                        FormField("Engine number", engine.value, { engine.value = it })
                        FormField("Chassis number", chassis.value, { chassis.value = it })
                        GoldButton("Allot Vehicle", busy) {
                            // Both numbers must be non-blank before putAllot runs.
                            if (engine.value.isBlank() || chassis.value.isBlank()) vm.toast("Enter the engine and chassis numbers.") else vm.act { putAllot(leadId, engine, chassis)(this) }
                        }
                    }
                }
            }

            SectionTitle("DELIVERY")
            // With no delivery, a scheduling form is shown. A DELIVERED status shows the delivery
            // date. Any other status shows the schedule plus a "Mark Delivered" input.
            val delivery = obj(lead, "delivery")
            Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                when {
                    delivery == null -> {
                        DateFormField("Delivery date", delDate.value, { delDate.value = it })
                        GoldButton("Schedule Delivery", busy) { dated(delDate) { iso -> vm.act { scheduleDelivery(leadId, iso) } } }
                    }
                    str(delivery, "status") == "DELIVERED" -> Text0("Delivered ${formatDate(str(delivery, "deliveredAt"))}")
                    else -> {
                        Text0("Scheduled for ${formatDate(str(delivery, "scheduledAt"))}")
                        // The registration number is upper-cased as it is typed, capped at 12
                        // characters and uses the text keyboard.
                        LeadActionField("Registration number", { regNo.value = it.uppercase() }, regNo.value, "Mark Delivered", StaffColors.gold, busy, 12, false) {
                            // The registration number is not checked here before markDelivered is
                            // called.
                            vm.act { markDelivered(delivery, regNo) }
                        }
                    }
                }
            }

            // The documents section links out through onDocuments with this lead's id.
            DocumentsSection(leadId, StaffColors.gold, onDocuments)
            StaffLeadDetailTimelineContent(lead)
        }
    }
}

@Composable
private fun text() = remember { mutableStateOf("") }

@Composable
private fun Text0(text: String) = Text(text, color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)

/** One input and its submit button; [numeric] switches to the number keyboard. */
@Composable
fun LeadActionField(label: String, onChange: (String) -> Unit, value: String, button: String, accent: Color, busy: Boolean, maxLength: Int, numeric: Boolean, onSubmit: () -> Unit) {
    // The maxLength limit is passed through to FormField. The numeric flag chooses only the
    // keyboard and does not validate the input.
    FormField(label, value, onChange, keyboard = if (numeric) KeyboardType.Number else KeyboardType.Text, maxLength = maxLength)
    // The button uses the given accent and receives busy, so callers do not need their own busy
    // handling.
    GoldButton(button, busy, Modifier.padding(top = 8.dp), accent = accent, onClick = onSubmit)
}

/** Restart body of [LeadActionField] (see StaffLeadDetailSyntheticLambda13). */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun recomposeStaffLeadDetailGroup(
    text: String, onChange: (String) -> Unit, secondText: String, thirdText: String, longValue: Long, flag: Boolean, number: Int, secondFlag: Boolean,
    onAction: () -> Unit, changed: Int, defaults: Int, composer: Composer, changedFlags: Int,
): Any? {
    // The arguments are forwarded to LeadActionField in their original order, and the accent is
    // rebuilt as a Color from its packed Long value.
    val body: @Composable () -> Unit = { LeadActionField(text, onChange, secondText, thirdText, Color(longValue.toULong()), flag, number, secondFlag, onAction) }
    (body as (Composer, Int) -> Unit)(composer, changedFlags)
    return Unit
}
