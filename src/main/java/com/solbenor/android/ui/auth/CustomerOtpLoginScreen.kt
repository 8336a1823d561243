/*
 * Renders the customer sign-in screen, driven by the customerState flow from AuthViewModel. Local
 * saveable state holds the typed mobile, email and code, plus the login mode the user picked. The
 * view model's OtpStep decides which panel is drawn: the method chooser, the mobile or email
 * entry, code entry, the add-mobile prompt, or nothing on Success. Button taps call view-model
 * methods such as requestOtp, verifyOtp and linkMobile, and those calls move the step forward. A
 * LaunchedEffect hands off to onLoggedIn once the step becomes Success.
 */
package com.solbenor.android.ui.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solbenor.android.data.model.mobileDigits
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.customer.ErrorText
import com.solbenor.android.ui.customer.PrimaryButton
import com.solbenor.android.ui.customer.StackHeaderFrame
import com.solbenor.android.ui.customer.TextBox
import com.solbenor.android.ui.customer.clickableText
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.coroutines.launch

/**
 * The caller supplies onLoggedIn for navigation after sign-in and onBack for the header's back
 * action. The view model comes from Hilt by default, so a test or preview can pass its own.
 */
@Composable
fun CustomerOtpLoginScreen(onLoggedIn: () -> Unit, onBack: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    // The flow is collected lifecycle-aware, so the screen recomposes on each new state only while
    // the lifecycle is at least STARTED.
    val state by viewModel.customerState.collectAsStateWithLifecycle()
    // The same mobile value feeds both the Mobile OTP input and the AddMobile input, so a number
    // typed earlier shows up prefilled in AddMobile. Saveable state also keeps it across
    // configuration changes.
    var mobile by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // The code is shared by the mobile and email code panels, and the change links clear it so an
    // old code is not carried into the next attempt.
    var code by rememberSaveable { mutableStateOf("") }
    // Only null, MOBILE_OTP and EMAIL_OTP are ever assigned here. The chooser buttons and the back
    // links are the only writers.
    var mode by rememberSaveable { mutableStateOf<LoginMode?>(null) }   // null = show method choices
    // The current context is passed to googleSignIn.
    val activity = LocalContext.current
    // googleSignIn runs in this scope, which is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on state.step, so the effect restarts only when the step changes. onLoggedIn fires
    // once for each change into Success, not on every recomposition.
    LaunchedEffect(state.step) { if (state.step is OtpStep.Success) onLoggedIn() }
    StackHeaderFrame(t("Sign In"), onBack) {
        // The column scrolls so that tall panels, such as the AddMobile text, stay reachable on
        // short screens.
        Column(
            Modifier.fillMaxSize().background(CustomerColors.card).verticalScroll(rememberScrollState())
                .padding(start = 22.dp, top = 40.dp, end = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(t("Sign in to MK Finance"), color = CustomerColors.ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 6.dp))
            Text(t("To view your vehicle, finance and insurance status."), color = CustomerColors.muted, fontSize = 13.5.sp, modifier = Modifier.padding(bottom = 16.dp))

            // Method chooser — Google sign-in first, then OTP passcode options.
            if (state.step is OtpStep.EnterMobile && mode == null) {
                // All three chooser buttons are disabled while state.isLoading is true, which
                // blocks a second request while one is in flight. Only the Google button swaps its
                // label for a spinner.
                OutlinedButton(onClick = { scope.launch { googleSignIn(activity, viewModel) } }, modifier = Modifier.fillMaxWidth(), enabled = !state.isLoading,
                    shape = RoundedCornerShape(10.dp), border = BorderStroke(1.dp, CustomerColors.line)) {
                    if (state.isLoading) CircularProgressIndicator(Modifier.size(18.dp), color = CustomerColors.blue, strokeWidth = 2.dp)
                    else Text(t("G  Sign in with Google"), color = CustomerColors.ink, fontWeight = FontWeight.Bold)
                }
                // This only changes local mode and makes no view-model call. The step stays
                // EnterMobile, so the when below now draws the mobile entry panel and this chooser
                // block is hidden.
                OutlinedButton(onClick = { mode = LoginMode.MOBILE_OTP }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), enabled = !state.isLoading,
                    shape = RoundedCornerShape(10.dp), border = BorderStroke(1.dp, CustomerColors.line)) {
                    Text(t("Login with Mobile OTP"), color = CustomerColors.ink, fontWeight = FontWeight.Bold)
                }
                OutlinedButton(onClick = { mode = LoginMode.EMAIL_OTP }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), enabled = !state.isLoading,
                    shape = RoundedCornerShape(10.dp), border = BorderStroke(1.dp, CustomerColors.line)) {
                    Text(t("Login with Email OTP"), color = CustomerColors.ink, fontWeight = FontWeight.Bold)
                }
                // Errors are shown here only while the chooser is visible, for example after a
                // failed Google sign-in. Once a mode is picked, the panel below shows the error
                // instead, so it never appears twice.
                ErrorText(state.error?.let { t(it) })
            }

            // The step is bound to a val so that each branch can smart-cast and read fields such
            // as step.mobile and step.email.
            when (val step = state.step) {
                is OtpStep.EnterMobile -> when (mode) {
                    LoginMode.MOBILE_OTP -> {
                        // Keeps only digits, capped at ten. Pasting "98765-43210" or
                        // "+91 98765 43210" gives "9876543210".
                        TextBox(mobile, { mobile = mobileDigits(it) }, t("Mobile Number"), KeyboardType.Number)
                        // No length check is done here. A short number is sent as typed, and any
                        // rejection comes back through state.error.
                        ErrorText(state.error?.let { t(it) }); PrimaryButton(t("Send OTP →"), state.isLoading, { viewModel.requestOtp(mobile) })
                        // Going back clears mode to show the chooser again and calls
                        // resetCustomerFlow. The typed mobile is kept.
                        Text(t("← Back to sign-in options"), color = CustomerColors.blue, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { mode = null; viewModel.resetCustomerFlow() })
                    }
                    LoginMode.EMAIL_OTP -> {
                        TextBox(email, { email = it.trim() }, t("Email Address"), KeyboardType.Email)
                        ErrorText(state.error?.let { t(it) }); PrimaryButton(t("Send OTP →"), state.isLoading, { viewModel.requestEmailOtp(email) })
                        Text(t("← Back to sign-in options"), color = CustomerColors.blue, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { mode = null; viewModel.resetCustomerFlow() })
                    }
                    // Nothing is drawn for these modes; the null case is already covered by the
                    // chooser above.
                    LoginMode.GOOGLE, null -> Unit
                }
                is OtpStep.EnterCode -> {
                    // The number shown comes from the step, not the local field, so it is the
                    // number the OTP was actually requested for.
                    Text(t("OTP sent to {mobile}.", "mobile" to step.mobile), color = CustomerColors.muted, fontSize = 13.5.sp, modifier = Modifier.padding(bottom = 16.dp))
                    // The banner appears only when devOtp is neither null nor empty.
                    if (!step.devOtp.isNullOrEmpty()) {
                        Surface(shape = RoundedCornerShape(8.dp), color = CustomerColors.blue.copy(alpha = 0.08f),
                            border = BorderStroke(1.dp, CustomerColors.blue.copy(alpha = 0.25f)),
                            modifier = Modifier.padding(bottom = 14.dp).fillMaxWidth()) {
                            Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(t("Your OTP (test mode):"), color = CustomerColors.blue, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                Text(step.devOtp, color = CustomerColors.ink, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
                    // Keeps only digits, capped at six: typing "12a3456789" gives "123456".
                    TextBox(code, { code = it.filter(Char::isDigit).take(6) }, "••••", KeyboardType.Number, center = true)
                    // Verification uses step.mobile, not local mobile, so the code is always
                    // checked against the number it was sent to.
                    ErrorText(state.error?.let { t(it) }); PrimaryButton(t("Verify & Continue →"), state.isLoading, { viewModel.verifyOtp(step.mobile, code) })
                    // The code is cleared before resetting. Mode stays MOBILE_OTP, so whenever the
                    // step is EnterMobile again, the mobile entry panel is drawn rather than the
                    // chooser.
                    Text(t("← Change mobile number"), color = CustomerColors.blue, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { code = ""; viewModel.resetCustomerFlow() })
                }
                is OtpStep.EnterEmailCode -> {
                    Text(t("OTP sent to {email}.", "email" to step.email), color = CustomerColors.muted, fontSize = 13.5.sp, modifier = Modifier.padding(bottom = 16.dp))
                    if (!step.devOtp.isNullOrEmpty()) {
                        Surface(shape = RoundedCornerShape(8.dp), color = CustomerColors.blue.copy(alpha = 0.08f),
                            border = BorderStroke(1.dp, CustomerColors.blue.copy(alpha = 0.25f)),
                            modifier = Modifier.padding(bottom = 14.dp).fillMaxWidth()) {
                            Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(t("Your OTP (test mode):"), color = CustomerColors.blue, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                Text(step.devOtp, color = CustomerColors.ink, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
                    TextBox(code, { code = it.filter(Char::isDigit).take(6) }, "••••", KeyboardType.Number, center = true)
                    // Like the mobile case, this verifies against step.email, the address the code
                    // was sent to.
                    ErrorText(state.error?.let { t(it) }); PrimaryButton(t("Verify & Continue →"), state.isLoading, { viewModel.verifyEmailOtp(step.email, code) })
                    // Clears the code and resets. Mode stays EMAIL_OTP, so the email entry panel
                    // is drawn again when the step returns to EnterMobile.
                    Text(t("← Change email address"), color = CustomerColors.blue, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { code = ""; viewModel.resetCustomerFlow() })
                }
                is OtpStep.AddMobile -> {
                    // The pending case offers only Continue. Its loading flag is fixed at false,
                    // so the button never shows a spinner.
                    if (step.pending) {
                        Text(t("Thank you. MK Finance will confirm your number shortly — then your policies and enquiries will show here. You can already use the app."), color = CustomerColors.ink, fontSize = 13.5.sp, modifier = Modifier.padding(bottom = 16.dp))
                        // Continue and Skip both end through finishWithoutMobile, whether or not a
                        // number was saved.
                        PrimaryButton(t("Continue →"), false, { viewModel.finishWithoutMobile() })
                    } else {
                        Text(t("Add your mobile number"), color = CustomerColors.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 6.dp))
                        Text(t("So we can show your policies, enquiries and renewals."), color = CustomerColors.muted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 14.dp))
                        TextBox(mobile, { mobile = mobileDigits(it) }, t("Mobile Number"), KeyboardType.Number)
                        // linkMobile receives the digits-only value. Whether it moves to the
                        // pending case or reports an error is decided by the view model.
                        ErrorText(state.error?.let { t(it) }); PrimaryButton(t("Save →"), state.isLoading, { viewModel.linkMobile(mobile) })
                        Text(t("Skip for now"), color = CustomerColors.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { viewModel.finishWithoutMobile() })
                    }
                }
                is OtpStep.Success -> Unit
            }
        }
    }
}
