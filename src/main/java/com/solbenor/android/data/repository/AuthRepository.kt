package com.solbenor.android.data.repository

import com.solbenor.android.data.model.ApiErrorBody
import com.solbenor.android.data.model.CustomerUser
import com.solbenor.android.data.model.EmailOtpRequestBody
import com.solbenor.android.data.model.EmailOtpVerifyBody
import com.solbenor.android.data.model.GoogleBody
import com.solbenor.android.data.model.LinkMobileBody
import com.solbenor.android.data.model.OtpRequestBody
import com.solbenor.android.data.model.OtpVerifyBody
import com.solbenor.android.data.model.StaffLoginBody
import com.solbenor.android.data.model.StaffUser
import com.solbenor.android.data.network.ApiService
import com.solbenor.android.data.network.CustomerApi
import com.solbenor.android.data.network.StaffApi
import com.solbenor.android.data.network.TokenManager

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.serialization.json.Json

import retrofit2.HttpException

/**
 * Logs users in and owns the role tokens. Customer and staff tokens are
 * kept in separate slots in TokenManager.
 */
@Singleton
class AuthRepository @Inject constructor(
    @CustomerApi private val customerApi: ApiService,
    @StaffApi private val staffApi: ApiService,
    private val tokenManager: TokenManager,
    private val json: Json,
) {

    // ================= Customer =================

    /** Returns devOtp. */
    suspend fun requestOtp(mobile: String): Result<String?> = runCatching {
        val res = customerApi.requestOtp(OtpRequestBody(mobile))
        res.devOtp
    }.mapBackendError()

    /** Verifies the OTP and stores the customer session. */
    suspend fun verifyOtp(mobile: String, code: String): Result<CustomerUser> = runCatching {
        val res = customerApi.verifyOtp(OtpVerifyBody(mobile, code))
        // The customer is stored as JSON next to its token, so both are saved together.
        tokenManager.setCustomerSession(res.token, json.encodeToString(CustomerUser.serializer(), res.customer))
        res.customer
    }.mapBackendError()

    // ---- Email OTP (customer) ----

    suspend fun requestEmailOtp(email: String): Result<String?> = runCatching {
        val res = customerApi.requestEmailOtp(EmailOtpRequestBody(email))
        res.devOtp
    }.mapBackendError()

    /**
     * Verifies the email OTP and stores the customer session.
     * Returns `needsMobile`.
     */
    suspend fun verifyEmailOtp(email: String, code: String): Result<Boolean> = runCatching {
        val res = customerApi.verifyEmailOtp(EmailOtpVerifyBody(email, code, "customer"))
        val token = res.token
        val customer = res.customer
        // The session is written only when success is true and both token and customer are
        // present, so a rejected code leaves any stored customer session as it was.
        if (!res.success || token == null || customer == null) error("Invalid or expired OTP.")
        tokenManager.setCustomerSession(token, json.encodeToString(CustomerUser.serializer(), customer))
        res.needsMobile
    }.mapBackendError()

    // ---- Email OTP (staff) ----

    suspend fun requestStaffEmailOtp(email: String): Result<String?> = runCatching {
        val res = staffApi.requestEmailOtp(EmailOtpRequestBody(email))
        res.devOtp
    }.mapBackendError()

    suspend fun verifyStaffEmailOtp(email: String, code: String): Result<StaffUser> = runCatching {
        // Same shape as the customer call, but with role "staff", and the token goes to the staff
        // slot, leaving the customer session alone.
        val res = staffApi.verifyEmailOtp(EmailOtpVerifyBody(email, code, "staff"))
        val token = res.token
        val user = res.user
        if (!res.success || token == null || user == null) error("Invalid or expired OTP.")
        tokenManager.setStaffSession(token, json.encodeToString(StaffUser.serializer(), user))
        user
    }.mapBackendError()

    // ---- Google ----

    /** Exchange a Google ID token for the customer session. Returns `needsMobile`. */
    suspend fun googleCustomerLogin(idToken: String): Result<Boolean> = runCatching {
        val res = customerApi.googleCustomer(GoogleBody(idToken))
        tokenManager.setCustomerSession(res.token, json.encodeToString(CustomerUser.serializer(), res.customer))
        res.needsMobile
    }.mapBackendError()

    /** Exchange a Google ID token for a staff session. */
    suspend fun googleStaffLogin(idToken: String): Result<StaffUser> = runCatching {
        val res = staffApi.googleStaff(GoogleBody(idToken))
        val token = res.token
        val user = res.user
        // Prefers the backend's own error text over the fixed fallback.
        if (!res.success || token == null || user == null) error(res.error ?: "Google sign-in failed.")
        tokenManager.setStaffSession(token, json.encodeToString(StaffUser.serializer(), user))
        user
    }.mapBackendError()

    /**
     * Link a mobile number to the Google-signed-in customer and return the backend's status.
     * On "LINKED" with a token and customer, the customer session is stored.
     */
    suspend fun linkMobile(mobile: String): Result<String> = runCatching {
        val res = customerApi.googleLinkMobile(LinkMobileBody(mobile))
        val token = res.token
        val customer = res.customer
        // Any other status, or LINKED without a token or customer, returns the status without
        // changing the stored session.
        if (res.status == "LINKED" && token != null && customer != null) {
            tokenManager.setCustomerSession(token, json.encodeToString(CustomerUser.serializer(), customer))
        }
        res.status
    }.mapBackendError()

    // ================= Staff =================

    /** Staff password login. Fails unless the backend returns success with a token and user. */
    suspend fun staffLogin(mobile: String, password: String): Result<StaffUser> = runCatching {
        val res = staffApi.staffLogin(StaffLoginBody(mobile, password))
        val token = res.token
        val user = res.user
        if (!res.success || token == null || user == null) {
            error(res.error ?: "Invalid credentials.")
        }
        tokenManager.setStaffSession(token, json.encodeToString(StaffUser.serializer(), user))
        user
    }.mapBackendError()

    // ---- error mapping ----

    // Turns a failure into an Exception carrying the backend's message/error (HTTP errors)
    // or the original message, falling back to a generic text.
    private fun <T> Result<T>.mapBackendError(): Result<T> {
        // A success passes through untouched.
        val e = exceptionOrNull() ?: return this
        // Cancellation propagates to the caller's coroutine instead of becoming a failure.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            // The error body can be read only once, so it is kept in raw and parsed here. A body
            // that isn't valid ApiErrorBody JSON gives null and falls through to the generic text.
            val raw = e.response()?.errorBody()?.string()
            val body = raw?.let {
                runCatching { json.decodeFromString<ApiErrorBody>(it) }.getOrNull()
            }
            // The backend's message wins over its error field. With neither, or no body at all,
            // the caller sees "Something went wrong."
            return Result.failure(Exception(body?.message ?: body?.error ?: "Something went wrong."))
        }
        // Non-HTTP failures keep their own message, so texts raised with error() in the login
        // calls, such as "Invalid or expired OTP.", reach the caller unchanged.
        return Result.failure(Exception(e.message ?: "Something went wrong."))
    }
}
