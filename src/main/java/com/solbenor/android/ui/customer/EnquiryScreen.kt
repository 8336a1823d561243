/*
 * Renders a customer enquiry flow in three views chosen by the view model's step: a details form,
 * an OTP entry view and a thank-you view. The field values live in saveable local state inside
 * EnquiryBody and are packed into a fresh EnquiryForm on each recomposition. The form view hands
 * that form and translated validation messages to requestOtp, and the OTP view hands the same form
 * plus the typed code to verifyAndSubmit. The loading, error and devOtp values from the view model
 * drive the spinner, the error line and a dev banner. Used-vehicle-finance mode forces
 * needsFinance on, adds deal and loan fields, and hides the finance switch. The reusable label,
 * text box, choice button and primary button at the bottom style every field.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.mobileDigits
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

/**
 * Customer enquiry with mobile OTP verification.
 *
 * Driven by [EnquiryViewModel]. On success it shows a thank-you screen
 * with an action to track the enquiry.
 */
@Composable
fun EnquiryScreen(
    onTrack: () -> Unit,
    onBrowse: () -> Unit,
    onBack: () -> Unit,
    viewModel: EnquiryViewModel = hiltViewModel(),
) {
    // The same title choice is made again in EnquiryBody, so the header and the form heading show
    // the same text.
    val title = if (viewModel.isUsedVehicleFinance)
        t("Apply for Vehicle Loan") else t("Get a Quote")

    // The frame supplies the header title and the back action, so the thank-you view in
    // EnquiryBody draws neither.
    StackHeaderFrame(title, onBack) {
        EnquiryBody(onTrack, onBrowse, viewModel)
    }
}

@Composable
private fun EnquiryBody(
    onTrack: () -> Unit,
    onBrowse: () -> Unit,
    viewModel: EnquiryViewModel,
) {
    // Collecting the state flow recomposes this body whenever step, loading, error or devOtp
    // changes in the view model.
    val state by viewModel.state.collectAsState()
    // The fields are kept with rememberSaveable rather than in the view model, so they survive
    // rotation and remain set while the OTP view is shown, where the mobile value is reused in the
    // prompt text.
    var name by rememberSaveable { mutableStateOf("") }
    var mobile by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf("") }
    var needsFinance by rememberSaveable { mutableStateOf(true) }
    // An empty string means no answer yet; only the two choice buttons set it, to "YES" or "NO".
    var dealConfirmed by rememberSaveable { mutableStateOf("") }
    var finalizedPrice by rememberSaveable { mutableStateOf("") }
    var loanAmount by rememberSaveable { mutableStateOf("") }
    var otp by rememberSaveable { mutableStateOf("") }

    // The form is rebuilt on every recomposition, so the click lambdas below send the latest
    // values. In finance mode needsFinance is sent as true whatever the saved switch value is,
    // because that switch is hidden there.
    val form = EnquiryForm(
        name = name,
        mobile = mobile,
        city = city,
        needsFinance = if (viewModel.isUsedVehicleFinance) true else needsFinance,
        dealConfirmed = dealConfirmed,
        finalizedPrice = finalizedPrice,
        loanAmount = loanAmount,
    )
    val title = if (viewModel.isUsedVehicleFinance)
        t("Apply for Vehicle Loan") else t("Get a Quote")
    // The validation texts are translated here and handed to requestOtp, so any error shown after
    // a failed check uses the current language.
    val messages = EnquiryViewModel.Messages(
        nameMobile = t("Please enter your name and a valid 10-digit mobile number."),
        dealConfirm = t("Please tell us whether the deal with the seller is confirmed."),
        finalPrice = t("Please enter the finalized price."),
        loanAmount = t("Please enter the loan amount you need."),
    )

    // The DONE branch draws the thank-you view and returns early, so the form column below is
    // never drawn alongside it.
    if (state.step == EnquiryStep.DONE) {
        // Thank-you screen; the title and back action come from the
        // enclosing StackHeaderFrame.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(CustomerColors.card)
                .padding(30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .clip(CircleShape)
                    .background(CustomerColors.blue.copy(alpha = 0.10f)),
                contentAlignment = Alignment.Center,
            ) { Text("✓", color = CustomerColors.blue, fontSize = 26.sp) }
            Text(
                t("Thank You!"),
                color = CustomerColors.ink,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 19.sp,
                modifier = Modifier.padding(top = 16.dp, bottom = 6.dp),
            )
            Text(
                t("Our team will contact you within 24 hours."),
                color = CustomerColors.muted,
                fontSize = 13.5.sp,
                modifier = Modifier.padding(bottom = 18.dp),
            )
            // Loading is passed as false, so this button always reacts to taps and never shows a
            // spinner.
            PrimaryButton(t("Track My Enquiry"), false, onTrack)
            Text(
                t("Back to Browsing"),
                color = CustomerColors.blue,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
                modifier = Modifier
                    .padding(top = 14.dp)
                    .clickableText(onBrowse),
            )
        }
        return
    }

    // Form / OTP step content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CustomerColors.card)
            .verticalScroll(rememberScrollState())
            .padding(22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Any step other than FORM reaching this column shows the OTP view, since DONE already
        // returned above.
        if (state.step == EnquiryStep.FORM) {
            Text(title, color = CustomerColors.ink, fontWeight = FontWeight.ExtraBold,
                fontSize = 20.sp, modifier = Modifier.padding(bottom = 6.dp))
            // The subtitle has three cases: finance mode names the vehicle and explains the loan,
            // a non-empty vehicle label names the vehicle of interest, and otherwise a generic
            // call-back note is shown.
            Text(
                if (viewModel.isUsedVehicleFinance)
                    t("For: {vehicle} — the seller has already fixed the price; we'll only arrange your loan for it.", "vehicle" to viewModel.vehicleLabel)
                else if (viewModel.vehicleLabel.isNotEmpty())
                    t("Interested in: {vehicle}", "vehicle" to viewModel.vehicleLabel)
                else t("Share your details — our team will call you shortly."),
                color = CustomerColors.muted, fontSize = 13.5.sp,
                modifier = Modifier.padding(bottom = 18.dp),
            )
            if (viewModel.isUsedVehicleFinance) {
                FieldLabel(t("Has the deal with the seller been confirmed?"))
                Row(
                    Modifier.padding(bottom = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons take weight 1, so each fills half of the row, and the one
                    // matching dealConfirmed is drawn active.
                    ChoiceButton(t("Yes"), dealConfirmed == "YES",
                        Modifier.weight(1f)) { dealConfirmed = "YES" }
                    ChoiceButton(t("No, still negotiating"), dealConfirmed == "NO",
                        Modifier.weight(1f)) { dealConfirmed = "NO" }
                }
                // The price field only appears after choosing Yes; switching to No hides it, but
                // any digits already typed stay in finalizedPrice and still go into the form.
                if (dealConfirmed == "YES") {
                    FieldLabel(t("Finalized price (₹)"))
                    // Non-digit characters are dropped with no length limit, so "5,45,000" becomes
                    // "545000".
                    TextBox(finalizedPrice, { finalizedPrice = it.filter(Char::isDigit) },
                        "e.g. 545000", KeyboardType.Number)
                }
                FieldLabel(t("Loan amount required (₹)"))
                TextBox(loanAmount, { loanAmount = it.filter(Char::isDigit) },
                    "e.g. 400000", KeyboardType.Number)
                FieldLabel(t("Your Details"))
            }
            TextBox(name, { name = it }, t("Your Name"), KeyboardType.Text)
            // Keeps digits only and at most ten, matching the 10-digit rule in the validation
            // message. For example, "98765-43210" becomes "9876543210", a pasted "+91 98765 43210"
            // loses its country code, and a longer input keeps its first ten digits.
            TextBox(mobile,
                { mobile = mobileDigits(it) },
                t("Mobile Number"), KeyboardType.Number)
            TextBox(city, { city = it }, t("City (optional)"), KeyboardType.Text)
            // The finance switch appears only outside finance mode; its value is ignored in
            // finance mode anyway.
            if (!viewModel.isUsedVehicleFinance) {
                Row(
                    Modifier.padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Switch(
                        checked = needsFinance,
                        onCheckedChange = { needsFinance = it },
                        colors = SwitchDefaults.colors(
                            checkedTrackColor = CustomerColors.blue,
                        ),
                    )
                    Text(t("I'm interested in a vehicle loan / EMI"),
                        color = CustomerColors.muted, fontSize = 13.sp,
                        modifier = Modifier.weight(1f))
                }
            }
            // ErrorText draws nothing when the error is null or empty, so no blank space is left.
            ErrorText(state.error)
            // PrimaryButton drops taps while loading is true, so repeated taps during a pending
            // request do not call requestOtp again.
            PrimaryButton(t("Send OTP →"), state.loading) {
                viewModel.requestOtp(form, messages)
            }
        } else {
            Text(t("Verify Mobile"), color = CustomerColors.ink,
                fontWeight = FontWeight.ExtraBold, fontSize = 20.sp,
                modifier = Modifier.padding(bottom = 6.dp))
            // The number shown is the locally kept mobile value, already reduced to ten digits by
            // mobileDigits.
            Text(t("Enter the OTP sent to {mobile}.", "mobile" to mobile),
                color = CustomerColors.muted, fontSize = 13.5.sp,
                modifier = Modifier.padding(bottom = 18.dp))
            // Dev OTP info banner
            state.devOtp?.takeIf { it.isNotEmpty() }?.let { _ ->
                Surface(
                    modifier = Modifier.padding(bottom = 14.dp).fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = CustomerColors.blue.copy(alpha = 0.08f),
                    border = BorderStroke(1.dp, CustomerColors.blue.copy(alpha = 0.25f)),
                ) {
                    // The banner is drawn only when devOtp is non-null and non-empty, and prints
                    // the code next to a translated prefix.
                    Text(
                        "${t("Dev mode — your OTP is")} ${state.devOtp}",
                        color = CustomerColors.blue, fontSize = 13.sp,
                        modifier = Modifier.padding(10.dp),
                    )
                }
            }
            // Only digits are kept and at most the first six, so typing "12 34 56 78" leaves
            // "123456"; center mode spaces the digits widely.
            TextBox(otp, { otp = it.filter(Char::isDigit).take(6) },
                "••••", KeyboardType.Number, center = true)
            ErrorText(state.error)
            // The OTP step sends the same form again with the code, but no validation messages.
            PrimaryButton(t("Verify & Submit →"), state.loading) {
                viewModel.verifyAndSubmit(form, otp)
            }
        }
    }
}

// ─── Shared form primitives ──

@Composable
fun FieldLabel(text: String) {
    Text(
        text,
        color = CustomerColors.ink,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 2.dp, bottom = 8.dp),
    )
}

@Composable
fun ErrorText(msg: String?) {
    // isNullOrEmpty covers both null and "", so the red line is skipped for either.
    if (!msg.isNullOrEmpty())
        Text(msg, color = CustomerColors.red, fontSize = 12.5.sp,
            modifier = Modifier.padding(bottom = 10.dp))
}

/** Outlined text field; [center] enlarges, centers and spaces the text. */
@Composable
fun TextBox(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    type: KeyboardType,
    center: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
) {
    // With center set, as the OTP field uses, the text is 18sp, centered and spaced 8sp apart, and
    // the placeholder fills the width so it also centers; otherwise text is 14sp and
    // start-aligned.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        textStyle = TextStyle(
            fontSize = if (center) 18.sp else 14.sp,
            textAlign = if (center) TextAlign.Center else TextAlign.Start,
            letterSpacing = if (center) 8.sp else 0.sp,
        ),
        placeholder = {
            Text(placeholder,
                color = Color(0xFFA8B7BE),
                modifier = if (center) Modifier.fillMaxWidth() else Modifier,
                textAlign = if (center) TextAlign.Center else TextAlign.Start)
        },
        keyboardOptions = KeyboardOptions(keyboardType = type),
        singleLine = singleLine,
        minLines = minLines,
        shape = RoundedCornerShape(10.dp),
    )
}

@Composable
fun ChoiceButton(
    label: String,
    active: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The active state fills the button blue with white text and a blue border; the inactive state
    // uses the background color, ink text and the line color border.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = if (active) CustomerColors.blue else CustomerColors.bg,
        border = BorderStroke(1.dp, if (active) CustomerColors.blue else CustomerColors.line),
    ) {
        Text(
            label,
            color = if (active) Color.White else CustomerColors.ink,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = 11.dp),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun PrimaryButton(label: String, loading: Boolean, onClick: () -> Unit) {
    // Taps are swallowed while loading rather than disabling the surface, so the button keeps its
    // blue look during a request.
    Surface(
        onClick = { if (!loading) onClick() },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        shape = RoundedCornerShape(10.dp),
        color = CustomerColors.blue,
    ) {
        Box(
            modifier = Modifier.padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the label entirely while loading, keeping the button height
            // close to its normal size.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(label, color = Color.White, fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/**
 * The clickable is appended after whatever the chain already holds, so on the Back to Browsing
 * link, where padding comes first, the 14dp top gap is not part of the tap area.
 */
fun Modifier.clickableText(onClick: () -> Unit): Modifier =
    this.then(Modifier.clickable(onClick = onClick))
