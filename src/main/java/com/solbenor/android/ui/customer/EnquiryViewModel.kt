/*
 * Runs a two-step enquiry: it validates the form and requests an OTP for the mobile number, then
 * verifies the OTP and posts a lead built as a JSON object. Navigation arguments read once from
 * SavedStateHandle supply the vehicle ids, the notes and the enquiry type. The used-vehicle type
 * adds finance checks and appends qualification text to the notes. Progress and errors go through
 * a single StateFlow, and each successful step replaces the whole state. verifyAndSubmit should
 * follow a successful requestOtp.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.AuthRepository
import com.solbenor.android.data.repository.CustomerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Enquiry flow: request OTP -> verify OTP -> create the lead.
 */
@HiltViewModel
class EnquiryViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val customers: CustomerRepository,
    savedState: SavedStateHandle
) : ViewModel() {

    /**
     * Missing arguments default to empty strings, and empty ids are left out of the lead body.
     */
    val brandId: String = savedState["brandId"] ?: ""
    val modelId: String = savedState["modelId"] ?: ""
    val variantId: String = savedState["variantId"] ?: ""
    val vehicleLabel: String = savedState["vehicleLabel"] ?: ""
    /** Pre-filled customer context from the screen, if any. */
    private val customerNotes: String = savedState["customerNotes"] ?: ""
    /** Enquiry type passed in; "USED_VEHICLE" enables the used-vehicle finance questions. */
    val enquiryType: String = savedState["enquiryType"] ?: ""

    /**
     * This is re-read on each access, so it gates both the extra validation and the used-vehicle
     * notes and budget.
     */
    val isUsedVehicleFinance: Boolean get() = enquiryType == "USED_VEHICLE"

    private val _state = MutableStateFlow(EnquiryUiState())
    val state: StateFlow<EnquiryUiState> = _state

    /**
     * This is set only after verifyOtp succeeds and is never reset, so a retry after a failed
     * createLead sends only the lead again.
     */
    private var verified = false

    /** Validation messages are supplied by the caller so they can be localized. */
    fun requestOtp(form: EnquiryForm, msgs: Messages) {
        // The mobile must be exactly ten digits with nothing else, so "98765 43210" or
        // "+919876543210" fails.
        if (form.name.isBlank() || !Regex("^\\d{10}$").matches(form.mobile)) {
            fail(msgs.nameMobile); return
        }
        if (isUsedVehicleFinance) {
            // An empty value means no choice was made, and any value other than "YES" skips the
            // finalized-price check.
            if (form.dealConfirmed.isEmpty()) { fail(msgs.dealConfirm); return }
            if (form.dealConfirmed == "YES" && form.finalizedPrice.isBlank()) {
                fail(msgs.finalPrice); return
            }
            if (form.loanAmount.isBlank()) { fail(msgs.loanAmount); return }
        }
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            auth.requestOtp(form.mobile)
                .onSuccess { devOtp -> _state.value = EnquiryUiState(step = EnquiryStep.OTP, devOtp = devOtp) }
                .onFailure { fail(it.message) }
        }
    }

    fun verifyAndSubmit(form: EnquiryForm, otp: String) {
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            if (!verified) {
                // On failure the coroutine returns after fail, so verified stays false and no lead
                // is created.
                auth.verifyOtp(form.mobile, otp).onFailure { e -> fail(e.message); return@launch }
                verified = true
            }

            // Used-vehicle qualification is appended to the customer notes
            // as " Label: value." fragments.
            val qualification = if (isUsedVehicleFinance) {
                val confirmed = " Deal confirmed with seller: ${form.dealConfirmed}."
                // Unparseable amounts are formatted as 0.0, so a finalizedPrice of "abc" still
                // produces a price fragment.
                val finalized = if (form.dealConfirmed == "YES") {
                    " Finalized price: ${formatInr(form.finalizedPrice.toDoubleOrNull() ?: 0.0)}."
                } else {
                    ""
                }
                "$confirmed$finalized" +
                    " Loan amount required: ${formatInr(form.loanAmount.toDoubleOrNull() ?: 0.0)}."
            } else {
                ""
            }
            // Notes are sent only when the combined text is not blank.
            val notes = (customerNotes + qualification).ifBlank { null }

            val body = buildJsonObject {
                put("customerName", form.name)
                put("customerMobile", form.mobile)
                if (form.city.isNotBlank()) put("city", form.city)
                put("source", "MOBILE_APP")
                if (brandId.isNotEmpty()) put("brandId", brandId)
                if (modelId.isNotEmpty()) put("modelId", modelId)
                if (variantId.isNotEmpty()) put("variantId", variantId)
                put("financeRequired", form.needsFinance)
                if (isUsedVehicleFinance && form.loanAmount.isNotBlank())
                    // budget is the raw loan amount as a JSON number, not the formatted text, and
                    // falls back to 0.0.
                    put("budget", JsonPrimitive(form.loanAmount.toDoubleOrNull() ?: 0.0))
                // An empty enquiryType falls back to "VEHICLE_ENQUIRY", and the used-vehicle
                // checks stay off in that case.
                put("enquiryType", enquiryType.ifEmpty { "VEHICLE_ENQUIRY" })
                if (notes != null) put("customerNotes", notes)
            }
            customers.createLead(body)
                .onSuccess { _state.value = EnquiryUiState(step = EnquiryStep.DONE) }
                .onFailure { e -> fail(e.message) }
        }
    }

    private fun fail(msg: String?) {
        // A null message becomes fixed English text, unlike the caller-supplied validation
        // messages.
        _state.value = _state.value.copy(loading = false, error = msg ?: "Something went wrong.")
    }

    /**
     * Holds one message for each validation rule in requestOtp.
     */
    class Messages(
        val nameMobile: String,
        val dealConfirm: String,
        val finalPrice: String,
        val loanAmount: String,
    )
}
