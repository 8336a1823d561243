/*
 * Renders the staff sign-in screen, choosing its body from the view model's email OTP step: a
 * Google or username-and-password form, an email entry form, or a code entry form. Typed values
 * live in saveable local state, while loading, error, success and the current step come from the
 * collected staffState flow. Buttons only call view model methods, and the screen redraws when the
 * flow emits new state. When success turns true, a launched effect calls onLoggedIn.
 */
package com.solbenor.android.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solbenor.android.ui.customer.ErrorText
import com.solbenor.android.ui.customer.TextBox
import com.solbenor.android.ui.customer.clickableText
import com.solbenor.android.ui.staff.FormField
import com.solbenor.android.ui.staff.GoldButton
import com.solbenor.android.ui.staff.StaffScaffold
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.launch

@Composable
fun StaffLoginScreen(onLoggedIn: () -> Unit, onBack: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    // The four inputs use rememberSaveable, so typed values survive configuration changes. They
    // stay local and reach the view model only when a button is pressed.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below started and picks
    // up the latest state when it resumes.
    val ui by viewModel.staffState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on ui.success, the effect restarts only when that flag changes, so recompositions with
    // success still true do not call onLoggedIn again. If success is already true on first
    // composition, it fires at once.
    LaunchedEffect(ui.success) { if (ui.success) onLoggedIn() }
    StaffScaffold(title = "Staff Login", onBack = onBack) {
        Column(
            Modifier
                .fillMaxSize()
                .background(StaffColors.card)
                .verticalScroll(rememberScrollState())
                .padding(start = 24.dp, top = 40.dp, end = 24.dp),
            Arrangement.Top,
            Alignment.Start
        ) {
            Text("STAFF", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.gold, letterSpacing = 1.5.sp, modifier = Modifier.padding(bottom = 8.dp))
            Text("Sales · Finance · Insurance", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.ink, modifier = Modifier.padding(bottom = 8.dp))
            Text("Sign in with your Northwind Lending staff account to view and update your assigned leads.", fontSize = 13.5.sp, color = StaffColors.muted, lineHeight = 19.sp, modifier = Modifier.padding(bottom = 24.dp))
            // Binding the step to a local lets the EnterCode branch read its email and devOtp
            // through a smart cast.
            when (val step = ui.emailOtpStep) {
                StaffEmailOtpStep.Hidden -> {
                    // The sign-in call runs in a coroutine from the composition's scope, so it is
                    // cancelled if the screen leaves composition. The button is disabled while
                    // isLoading is true, so a second attempt cannot start during one in progress.
                    OutlinedButton(onClick = { scope.launch { viewModel.staffGoogleSignIn(context) } }, enabled = !ui.isLoading, modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp)) { Text("Continue with Google", fontWeight = FontWeight.Bold) }
                    Text("or sign in with username", fontSize = 12.sp, color = StaffColors.muted, modifier = Modifier.padding(bottom = 10.dp))
                    FormField(null, username, { username = it }, placeholder = "Username")
                    FormField(null, password, { password = it }, placeholder = "Password", isPassword = true)
                    ui.error?.let { Text(it, fontSize = 12.5.sp, color = StaffColors.red, modifier = Modifier.padding(top = 10.dp)) }
                    // Username and password are passed exactly as typed, with no trimming, unlike
                    // the email field.
                    GoldButton("Sign In →", ui.isLoading, Modifier.padding(top = 18.dp), StaffColors.ink, Color.White) { viewModel.staffLogin(username, password) }
                    // Switching to OTP keeps username and password in local state, so they
                    // reappear if the user goes back.
                    Text("Use email OTP instead", fontSize = 12.5.sp, fontWeight = FontWeight.Bold, color = StaffColors.ink, modifier = Modifier.fillMaxWidth().padding(top = 18.dp).clickableText { viewModel.showStaffEmailOtp() }, textAlign = TextAlign.Center)
                }
                StaffEmailOtpStep.EnterEmail -> {
                    TextBox(email, { email = it.trim() }, "Email Address", KeyboardType.Email)
                    ErrorText(ui.error)
                    GoldButton("Send OTP →", ui.isLoading, color = StaffColors.ink, contentColor = Color.White) { viewModel.requestStaffEmailOtp(email) }
                    // Returns to the Hidden step, and the typed email is kept for a later attempt.
                    Text("← Back", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = StaffColors.muted, modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { viewModel.hideStaffEmailOtp() }, textAlign = TextAlign.Center)
                }
                is StaffEmailOtpStep.EnterCode -> {
                    Text("OTP sent to ${step.email}.", fontSize = 13.5.sp, color = StaffColors.muted, modifier = Modifier.padding(bottom = 16.dp))
                    val devOtp = step.devOtp
                    // The panel appears only when devOtp is neither null nor empty; otherwise only
                    // the code field is shown.
                    if (!devOtp.isNullOrEmpty()) {
                        Surface(Modifier.padding(bottom = 14.dp).fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = StaffColors.gold.copy(alpha = 0.12f), border = BorderStroke(1.dp, StaffColors.gold.copy(alpha = 0.3f))) {
                            Column(Modifier.padding(12.dp)) {
                                Text("Test OTP", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = StaffColors.ink)
                                Text(step.devOtp.orEmpty(), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.ink, letterSpacing = 3.sp)
                                Text("Development mode only. Real email delivery is ready to enable.", fontSize = 11.sp, color = StaffColors.muted)
                            }
                        }
                    }
                    // Keeps only digits and caps the length at six, so typing "12a34567" yields
                    // "123456". The four-dot placeholder does not limit the length.
                    TextBox(code, { code = it.filter(Char::isDigit).take(6) }, "••••", KeyboardType.Number, center = true)
                    ErrorText(ui.error)
                    // This sends step.email, the address the code was sent to, rather than the
                    // local email field.
                    GoldButton("Verify & Continue →", ui.isLoading, color = StaffColors.ink, contentColor = Color.White) { viewModel.verifyStaffEmailOtp(step.email, code) }
                    // Clearing the code first keeps a stale code from showing for the next
                    // address. The email field keeps its value so it can be edited.
                    Text("← Change email address", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = StaffColors.muted, modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickableText { code = ""; viewModel.showStaffEmailOtp() }, textAlign = TextAlign.Center)
                }
            }
        }
    }
}
