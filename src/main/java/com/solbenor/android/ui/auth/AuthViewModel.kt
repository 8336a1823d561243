/*
 * Drives the customer and staff login screens: each action checks its input locally, sets a
 * loading flag, then launches a repository call in viewModelScope and folds the returned Result
 * into a new UI state. The two screens read separate StateFlows exposed read-only, while only this
 * class writes their mutable backing flows. A customer requests a code by mobile or email, which
 * moves to an EnterCode step carrying the returned otp, then verifies it to reach Success or an
 * AddMobile step; Google sign-in reaches the same outcomes. The verify calls take the mobile or
 * email again as arguments. Logout clears the stored tokens for one session kind and resets that
 * screen's state.
 */
package com.solbenor.android.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.network.SessionKind
import com.solbenor.android.data.network.TokenManager
import com.solbenor.android.data.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The repository performs every network call and returns a Result, and tokenManager is used here
 * only to clear sessions on logout.
 */
class AuthViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * State changes either copy the current value, which keeps the step, or build a fresh
     * instance, which keeps only the fields passed in.
     */
    private val _customerState = MutableStateFlow(CustomerLoginUiState())
    val customerState: StateFlow<CustomerLoginUiState> = _customerState.asStateFlow()

    private val _staffState = MutableStateFlow(StaffLoginUiState())
    val staffState: StateFlow<StaffLoginUiState> = _staffState.asStateFlow()

    // ── Customer flow ──────────────────────────────────────────────────────
    fun requestOtp(mobile: String) {
        // Only the character count is checked here, so a 9-character entry such as 987654321 fails
        // at this point with an error and no loading flag set.
        if (mobile.length != 10) {
            _customerState.value = _customerState.value.copy(error = "Enter a valid 10-digit mobile number.")
            return
        }
        // Loading is set and any old error cleared before the coroutine starts, so the screen
        // reacts while the request is in flight.
        _customerState.value = _customerState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repository.requestOtp(mobile).fold(
                onSuccess = { otp ->
                    _customerState.value = CustomerLoginUiState(step = OtpStep.EnterCode(mobile, otp))
                },
                onFailure = { e ->
                    _customerState.value = _customerState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }

    fun verifyOtp(mobile: String, code: String) {
        if (code.length != 6) {
            _customerState.value = _customerState.value.copy(error = "Enter the 6-digit code.")
            return
        }
        _customerState.value = _customerState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // A successful result moves to Success by copy; the error is already null from the
            // loading update above, and the returned user value is not used.
            repository.verifyOtp(mobile, code).fold(
                onSuccess = { user ->
                    _customerState.value = _customerState.value.copy(step = OtpStep.Success, isLoading = false)
                },
                onFailure = { e ->
                    _customerState.value = _customerState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }

    // Email-OTP login (customer app).
    private val emailRegex = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

    fun requestEmailOtp(email: String) {
        if (!email.matches(emailRegex)) {
            _customerState.value = _customerState.value.copy(
                error = "Enter a valid email address.",
            )
            return
        }
        _customerState.value = _customerState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repository.requestEmailOtp(email).fold(
                onSuccess = { otp ->
                    _customerState.value = CustomerLoginUiState(
                        step = OtpStep.EnterEmailCode(email, otp),
                    )
                },
                onFailure = { e ->
                    _customerState.value = _customerState.value.copy(
                        isLoading = false,
                        error = e.message,
                    )
                },
            )
        }
    }

    fun verifyEmailOtp(email: String, code: String) {
        // As with the mobile code, only the length is checked, not whether the characters are
        // digits.
        if (code.length != 6) {
            _customerState.value = _customerState.value.copy(error = "Enter the 6-digit code.")
            return
        }
        _customerState.value = _customerState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // The repository reports a Boolean that decides whether the next step is AddMobile or
            // Success.
            repository.verifyEmailOtp(email, code).fold(
                onSuccess = { needsMobile ->
                    // Accounts without a mobile number are asked to add one next.
                    _customerState.value = CustomerLoginUiState(
                        step = if (needsMobile) OtpStep.AddMobile() else OtpStep.Success,
                    )
                },
                onFailure = { e ->
                    _customerState.value = _customerState.value.copy(isLoading = false, error = e.message)
                },
            )
        }
    }

    // Sign in with Google (customer app).
    fun googleCustomer(idToken: String) {
        // The ID token is passed on with no local check, since it comes from the Google sign-in
        // step rather than from typing.
        _customerState.value = _customerState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repository.googleCustomerLogin(idToken).fold(
                onSuccess = { needsMobile ->
                    _customerState.value = CustomerLoginUiState(
                        step = if (needsMobile) OtpStep.AddMobile() else OtpStep.Success,
                    )
                },
                onFailure = { e ->
                    _customerState.value = _customerState.value.copy(isLoading = false, error = e.message)
                },
            )
        }
    }

    // Reports a failed Google sign-in on both the customer and staff screens.
    fun googleError(message: String) {
        // Both states are updated because the failure may come from either screen, and clearing
        // isLoading on both stops any spinner.
        _customerState.value = _customerState.value.copy(isLoading = false, error = message)
        _staffState.value = _staffState.value.copy(isLoading = false, error = message)
    }

    // Links a mobile number to the signed-in account; "PENDING" keeps the
    // user on the add-mobile step with the OTP marked as sent.
    fun linkMobile(mobile: String) {
        // This check is stricter than the one in requestOtp: exactly ten digits with the first
        // from 6 to 9, so 5123456789 is rejected.
        if (!mobile.matches(Regex("^[6-9]\\d{9}$"))) {
            _customerState.value = _customerState.value.copy(
                error = "Enter a valid 10-digit mobile number.",
            )
            return
        }
        _customerState.value = _customerState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repository.linkMobile(mobile).fold(
                onSuccess = { status ->
                    _customerState.value = if (status == "PENDING") {
                        CustomerLoginUiState(step = OtpStep.AddMobile(pending = true))
                    } else {
                        CustomerLoginUiState(step = OtpStep.Success)
                    }
                },
                onFailure = { e ->
                    _customerState.value = _customerState.value.copy(isLoading = false, error = e.message)
                },
            )
        }
    }

    /**
     * Lets a user who was asked for a mobile number skip it and still finish signing in.
     */
    fun finishWithoutMobile() {
        _customerState.value = CustomerLoginUiState(step = OtpStep.Success)
    }

    fun resetCustomerFlow() { _customerState.value = CustomerLoginUiState() }

    // ── Staff email-OTP ─────────────────────────────────────────────────────
    fun showStaffEmailOtp() {
        // A copy keeps the other staff fields while opening the email-code screen and clearing any
        // error left from the password form.
        _staffState.value = _staffState.value.copy(
            emailOtpStep = StaffEmailOtpStep.EnterEmail,
            error = null,
        )
    }

    fun hideStaffEmailOtp() {
        // A full reset also clears success and loading, not only the email step.
        _staffState.value = StaffLoginUiState()
    }

    fun requestStaffEmailOtp(email: String) {
        if (!email.matches(emailRegex)) {
            _staffState.value = _staffState.value.copy(error = "Enter a valid email address.")
            return
        }
        _staffState.value = _staffState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repository.requestStaffEmailOtp(email).fold(
                onSuccess = { otp ->
                    _staffState.value = StaffLoginUiState(
                        emailOtpStep = StaffEmailOtpStep.EnterCode(email, otp),
                    )
                },
                onFailure = { e ->
                    _staffState.value = _staffState.value.copy(isLoading = false, error = e.message)
                },
            )
        }
    }

    fun verifyStaffEmailOtp(email: String, code: String) {
        if (code.length != 6) {
            _staffState.value = _staffState.value.copy(error = "Enter the 6-digit code.")
            return
        }
        _staffState.value = _staffState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repository.verifyStaffEmailOtp(email, code).fold(
                onSuccess = {
                    _staffState.value = _staffState.value.copy(isLoading = false, success = true)
                },
                onFailure = { e ->
                    _staffState.value = _staffState.value.copy(isLoading = false, error = e.message)
                },
            )
        }
    }

    fun resetStaffFlow() { _staffState.value = StaffLoginUiState() }

    // ── Staff flow ─────────────────────────────────────────────────────────
    // Sign in with Google (staff app).
    fun googleStaff(idToken: String) {
        // Starting from a fresh state discards any earlier error and email step before the Google
        // call.
        _staffState.value = StaffLoginUiState(isLoading = true)
        viewModelScope.launch {
            repository.googleStaffLogin(idToken)
                .onSuccess { _staffState.value = StaffLoginUiState(success = true) }
                .onFailure { e -> _staffState.value = StaffLoginUiState(error = e.message) }
        }
    }

    /**
     * This function suspends while the token is obtained, then folds the result: a token goes to
     * googleStaff, which launches its own coroutine, and a failure goes to googleError with a
     * fallback text when the exception has no message.
     */
    suspend fun staffGoogleSignIn(context: Context) = requestGoogleIdToken(context)
        .fold(::googleStaff) { googleError(it.message ?: "Google sign-in failed.") }

    // Staff login with mobile number and password.
    fun staffLogin(mobile: String, password: String) {
        // A mobile made only of spaces is rejected, but the password is only checked for
        // emptiness, so a password of spaces is accepted.
        if (mobile.isBlank() || password.isEmpty()) {
            _staffState.value = _staffState.value.copy(error = "Enter your username and password.")
            return
        }
        _staffState.value = StaffLoginUiState(isLoading = true)
        viewModelScope.launch {
            // The mobile number is sent without surrounding whitespace.
            repository.staffLogin(mobile.trim(), password)
                .onSuccess { _staffState.value = StaffLoginUiState(success = true) }
                .onFailure { e -> _staffState.value = StaffLoginUiState(error = e.message) }
        }
    }

    fun logoutCustomer() {
        // Only the customer session is cleared; a staff session held by the same TokenManager is
        // left as it is.
        tokenManager.clearSession(SessionKind.CUSTOMER)
        _customerState.value = CustomerLoginUiState()
    }

    fun logoutStaff() {
        // Mirrors logoutCustomer for staff, clearing only the staff session and resetting the
        // staff screen to its defaults.
        tokenManager.clearSession(SessionKind.STAFF)
        _staffState.value = StaffLoginUiState()
    }
}
