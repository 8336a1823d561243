/*
 * Puts a full-screen PIN keypad in front of the app's content, with optional biometric unlock and
 * a relock after time spent in the background. The status collected from AppLockViewModel picks
 * what is drawn: a spinner, the content itself, or the keypad screen, whose key taps go to the
 * view model's digit and backspace methods. The biometric sheet's bookkeeping lives in remembered
 * one-slot arrays. These are shared by tryBiometric, endBiometric, cancelBiometric, the timeout
 * coroutine and a process-wide lifecycle observer. ON_STOP records when the app left, unless a
 * sheet is open or just closed, and ON_START relocks and re-arms the automatic biometric attempt
 * once the time away reaches RELOCK_AFTER_MS.
 */
package com.solbenor.android.ui.applock

import android.os.SystemClock
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.customer.AccountViewModel
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/// Stop/start events within this window after a biometric sheet closes are
/// not counted as leaving the app.
private const val BIOMETRIC_LIFECYCLE_GRACE_MS = 2_000L
/// A biometric sheet still open after this long is cancelled.
private const val BIOMETRIC_TIMEOUT_MS = 25_000L

/// Relock only after the app was backgrounded for at least RELOCK_AFTER_MS
/// (a quick app-switch or the notification shade won't relock).
const val PIN_LENGTH = 6
/**
 * Compared with >= in shouldRelock, so 19_999 ms away keeps the app unlocked and exactly 20_000 ms
 * relocks it.
 */
const val RELOCK_AFTER_MS = 20_000L

/// Relock decision, separated for unit testing.
fun shouldRelock(awayMs: Long): Boolean = awayMs >= RELOCK_AFTER_MS

/**
 * chunked(3) turns these twelve entries into four keypad rows: 1-2-3, 4-5-6, 7-8-9, and
 * blank-0-backspace. The empty string draws an empty cell that does not respond to taps.
 */
private val KEYS = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "backspace")

/// Gates the content behind a local 6-digit PIN plus optional biometrics.
@Composable
fun AppLockGate(
    viewModel: AppLockViewModel = hiltViewModel(),
    content: @Composable () -> Unit,
) {
    // Every change to this state recomposes the gate, and its status alone picks which screen is
    // drawn below.
    val ui by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    /// Keying `LaunchedEffect` on (status, biometricTried) means the biometric
    /// sheet runs once per locked entry instead of looping on its own.
    var biometricTried by remember { mutableStateOf(false) }
    /// True while a biometric sheet is in flight.
    var waitingForFingerprint by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    /// Forgot PIN also signs out both sessions, so their data takes the account's own sign-in again.
    val account: AccountViewModel = hiltViewModel()
    // Checked once for the life of this composition, so enrolling a fingerprint while the gate is
    // showing is not seen until it is composed again.
    val biometricAvailable = remember {
        BiometricManager.from(context).canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }
    // One-slot arrays hold the open prompt and its timeout job without triggering recomposition.
    // The lifecycle observer, the prompt callbacks and the timeout coroutine all read and write
    // the same remembered array.
    val prompt = remember { arrayOfNulls<BiometricPrompt>(1) }
    val timeoutJob = remember { arrayOfNulls<Job>(1) }
    /// Elapsed-realtime timestamp before which ON_STOP events are ignored
    /// (the brief stop/start cycles around sheet dismissal).
    val graceUntil = remember { longArrayOf(0L) }
    /// When the app went to background (elapsedRealtime), -1 if foreground.
    val leftAt = remember { longArrayOf(-1L) }

    /// Clears all in-flight biometric bookkeeping (prompt, timeout, flag) and
    /// starts the lifecycle grace window.
    fun endBiometric() {
        // Cancelling the pending timeout here stops it from firing after the sheet has already
        // closed.
        timeoutJob[0]?.cancel()
        timeoutJob[0] = null
        // Clearing the slot is what lets tryBiometric open a new sheet, because it refuses while
        // prompt[0] is non-null.
        prompt[0] = null
        waitingForFingerprint = false
        // For example, a sheet that closes at elapsedRealtime 100_000 makes the observer ignore
        // ON_STOP until 102_000.
        graceUntil[0] = SystemClock.elapsedRealtime() + BIOMETRIC_LIFECYCLE_GRACE_MS
    }

    /// Cancels the open sheet, if any; no-op when nothing is in flight.
    fun cancelBiometric() {
        // Returning early keeps a no-op cancel from restarting the grace window.
        val p = prompt[0] ?: return
        // Any exception from cancelling is swallowed, so the bookkeeping below is cleared whether
        // or not the cancel succeeded.
        runCatching { p.cancelAuthentication() }
        endBiometric()
    }

    // Keyed on Unit, so the observer is registered once per composition of the gate. It listens to
    // the whole process, so switching between the app's own activities does not start the away
    // clock.
    DisposableEffect(Unit) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    /// Stops caused by our own sheet or right after it closes
                    /// don't start the away clock.
                    if (!waitingForFingerprint && SystemClock.elapsedRealtime() >= graceUntil[0] && leftAt[0] < 0L) {
                        leftAt[0] = SystemClock.elapsedRealtime()
                    }
                }
                Lifecycle.Event.ON_START -> {
                    val left = leftAt[0]
                    // The slot is reset before the check, so each absence is measured once and the
                    // next ON_STOP can record a fresh time.
                    leftAt[0] = -1L
                    // For example, left = 50_000 and now = 75_000 gives 25_000 ms away, which
                    // relocks. With now = 65_000 it is 15_000 ms, and nothing changes.
                    if (left >= 0 && shouldRelock(SystemClock.elapsedRealtime() - left)) {
                        // Re-arming the flag changes a LaunchedEffect key, so the biometric sheet
                        // opens on its own again for the new locked entry.
                        biometricTried = false
                        viewModel.lockIfUnlocked()
                    }
                }
                else -> {}
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps a gate that has left composition from locking the
        // view model from the process lifecycle.
        onDispose { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
    }

    /// Raw EN keys for the biometric sheet, like every user-visible label.
    val unlockTitle = t("Unlock MK Finance")
    val usePin = t("Use PIN")

    fun tryBiometric() {
        // BiometricPrompt needs a FragmentActivity, so any other host context silently skips
        // biometrics.
        val activity = context as? FragmentActivity ?: return
        if (!biometricAvailable || prompt[0] != null) return  /// a sheet is already up
        // The sheet is only started while the activity is resumed. The LaunchedEffect delay can
        // end while the app is already in the background.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        // Setting the flag before showing the sheet restarts the LaunchedEffect with
        // biometricTried true, which turns that run into a no-op instead of a second sheet.
        biometricTried = true
        // While this is true, the observer does not treat the stop the sheet may cause as leaving
        // the app.
        waitingForFingerprint = true

        // The callbacks run on the main executor, so the Compose state writes inside them happen
        // on the main thread.
        val p = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // The bookkeeping is cleared before unlocking, so the grace window already
                    // covers any lifecycle events the unlock causes.
                    endBiometric()
                    viewModel.unlock()
                }
                // Reached for cancellation, lockout and the "Use PIN" negative button alike. Each
                // of these just closes the sheet and leaves the keypad in use.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    endBiometric()
                }
                // A finger that is not recognised leaves the sheet open for another try, so no
                // bookkeeping changes here.
                override fun onAuthenticationFailed() {}
            },
        )
        // The prompt is stored before authenticate, so the in-flight guard and cancelBiometric can
        // already see it.
        prompt[0] = p
        runCatching {
            p.authenticate(BiometricPrompt.PromptInfo.Builder()
                .setTitle(unlockTitle)
                .setNegativeButtonText(usePin)
                .setAllowedAuthenticators(BIOMETRIC_WEAK)
                .build())
        }.onFailure {
            // If the sheet cannot be shown, the slot is cleared at once so a later attempt is not
            // blocked.
            endBiometric()
        }
        /// Cancel a sheet that is still the same one after the timeout.
        timeoutJob[0] = scope.launch {
            delay(BIOMETRIC_TIMEOUT_MS)
            // The identity check stops a leftover timeout from cancelling a newer sheet. This
            // matters when authenticate threw, because endBiometric then ran before this job
            // existed.
            if (prompt[0] === p) cancelBiometric()
        }
    }

    // Rerun when the status changes and when biometricTried is reset. A change of either key
    // cancels a run that is still waiting in its delay.
    LaunchedEffect(ui.status, biometricTried) {
        if (ui.status == LockStatus.LOCKED && biometricAvailable && !biometricTried) {
            /// ~0.45s so it never feels instant on cold launch.
            delay(450)
            // Status is read again after the wait, so the sheet opens only while the gate is still
            // locked.
            if (ui.status == LockStatus.LOCKED) {
                tryBiometric()
            }
        }
    }

    /// Cancel any in-flight system sheet when the lock gate leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // An open system sheet would otherwise outlive the gate and its callbacks could still
            // unlock the view model.
            cancelBiometric()
        }
    }

    // Every status other than CHECKING and UNLOCKED falls to the keypad screen, including LOCKED,
    // SETUP and SETUP_CONFIRM.
    when (ui.status) {
        LockStatus.CHECKING -> {
            Box(Modifier.fillMaxSize().background(CustomerColors.bg), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CustomerColors.blue)
            }
        }
        LockStatus.UNLOCKED -> content()
        else -> {
            // Both setup steps share the setup subtitle. Only the title tells the first entry
            // apart from the confirmation.
            val setup = ui.status == LockStatus.SETUP || ui.status == LockStatus.SETUP_CONFIRM
            val title = when (ui.status) {
                LockStatus.SETUP -> t("Set a PIN")
                LockStatus.SETUP_CONFIRM -> t("Confirm your PIN")
                else -> t("Enter your PIN")
            }
            val subtitle = if (setup) t("Protects MK Finance on this device") else t("MK Finance is locked")

            Column(
                modifier = Modifier.fillMaxSize().background(CustomerColors.bg)
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Box(
                    modifier = Modifier.size(60.dp).clip(CircleShape)
                        .background(CustomerColors.blue.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Lock,
                        contentDescription = null,
                        tint = CustomerColors.blue,
                        modifier = Modifier.size(30.dp),
                    )
                }
                Text(title, color = CustomerColors.ink, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 18.dp))
                Text(subtitle, color = CustomerColors.muted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 4.dp))

                /// PIN dots
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.padding(vertical = 28.dp)) {
                    // With three digits entered, dots 0–2 are filled and dots 3–5 stay outlined.
                    repeat(PIN_LENGTH) { i ->
                        val filled = i < ui.entered.length
                        Box(
                            modifier = Modifier.size(14.dp).clip(CircleShape)
                                .then(if (filled) Modifier.background(CustomerColors.blue) else Modifier.border(1.5.dp, CustomerColors.line, CircleShape)),
                        )
                    }
                }

                /// Fixed-height row keeps the keypad pinned (no layout shift).
                if (ui.error != null) {
                    Text(
                        ui.error!!,
                        color = CustomerColors.red,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.height(20.dp),
                    )
                } else {
                    Box(Modifier.height(20.dp))
                }

                /// Keypad
                val mismatch = t("PINs didn't match — start again")
                val wrong = t("Wrong PIN — try again")
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    KEYS.chunked(3).forEach { row ->
                        Row {
                            row.forEach { k ->
                                Box(
                                    modifier = Modifier.width(90.dp).height(72.dp)
                                        .then(if (k.isNotEmpty()) Modifier.clickable {
                                            // Any key tap first closes an open biometric sheet, so
                                            // typing a PIN and a fingerprint result do not race
                                            // each other.
                                            cancelBiometric()
                                            if (k == "backspace") viewModel.backspace() else viewModel.digit(k, mismatch, wrong)
                                        } else Modifier),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    when (k) {
                                        "" -> {}
                                        "backspace" -> Icon(Icons.AutoMirrored.Outlined.Backspace, contentDescription = null, tint = CustomerColors.ink, modifier = Modifier.size(22.dp))
                                        else -> Text(k, color = CustomerColors.ink, fontSize = 26.sp, fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        }
                    }
                }

                /// Fallback row: only meaningful once a PIN exists.
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp), modifier = Modifier.padding(top = 20.dp)) {
                    // Offered only while a PIN already exists and is locked, never during the
                    // setup steps.
                    if (ui.status == LockStatus.LOCKED && biometricAvailable) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            modifier = Modifier.clickable {
                                /// Tapping while waiting cancels the open sheet.
                                if (waitingForFingerprint) {
                                    cancelBiometric()
                                } else {
                                    // Marking the attempt as tried keeps the automatic
                                    // LaunchedEffect from firing as well, even if tryBiometric
                                    // then returns early.
                                    biometricTried = true
                                    tryBiometric()
                                }
                            }.padding(horizontal = 4.dp, vertical = 8.dp),
                        ) {
                            Icon(Icons.Outlined.Fingerprint, contentDescription = null, tint = CustomerColors.blue, modifier = Modifier.size(16.dp))
                            // The label follows waitingForFingerprint, so the same row shows
                            // whether a tap will open a sheet or cancel it.
                            Text(if (waitingForFingerprint) t("Waiting for fingerprint…") else t("Use Fingerprint"), color = CustomerColors.blue, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    // Reset is offered only on the locked screen. During setup there is no PIN to
                    // forget.
                    if (ui.status == LockStatus.LOCKED) {
                        Text(
                            t("Forgot PIN?"),
                            color = CustomerColors.muted,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.clickable { showReset = true }.padding(horizontal = 4.dp, vertical = 8.dp),
                        )
                    }
                }
            }
            if (showReset) {
                AlertDialog(
                    onDismissRequest = { showReset = false },
                    confirmButton = {
                        TextButton(onClick = { showReset = false; account.logoutCustomer(); account.logoutStaff(); viewModel.resetPin() }) { Text("Reset") }
                    },
                    dismissButton = {
                        TextButton(onClick = { showReset = false }) { Text("Cancel") }
                    },
                    title = {
                        Text("Reset PIN?", fontWeight = FontWeight.SemiBold)
                    },
                    text = { Text("This removes the App Lock PIN, signs you out and lets you set a new one. Your customer data and cloud sync are unaffected.") },
                )
            }
        }
    }
}
