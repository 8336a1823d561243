/*
 * Holds the insurance request screen's state in one flow: the picked document URIs, a submitting
 * flag, an error and a done flag. submit checks name and mobile, builds a JSON body from the form
 * fields, the existing-policy answers and all picked documents, then sends it through the
 * repository in viewModelScope. submitInsurance packs the two-step flow's fields into that form
 * and keeps them as the request. It then calls submit, waits for submitting to clear and posts the
 * outcome as a docs message. The extension properties at the end turn the state into a text file
 * of "key: value" lines.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CustomerRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class GetInsuranceViewModel @Inject constructor(
    private val repo: CustomerRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(InsuranceUi())
    val state: StateFlow<InsuranceUi> = _state

    val ui: StateFlow<InsuranceUi> get() = state
    /**
     * Null means there is nothing to show; submitInsurance sets it, and clearDocsMessage resets it
     * once it has been shown.
     */
    private val _docsMessage = MutableStateFlow<String?>(null)
    val docsMessage: StateFlow<String?> = _docsMessage
    fun clearDocsMessage() { _docsMessage.value = null }

    // An insurer chosen before the picker opens (id, entry, already committed); nothing sets one yet.
    private var pendingSelection = Triple<String?, InsurerDirectoryEntry?, Boolean>(null, null, false)
    private var pendingEngageId: String? = null
    var selectedInsurer: InsurerDirectoryEntry? = null; private set
    /**
     * Returns the held value and resets it in the same call, so a second call returns the empty
     * triple.
     */
    fun consumePendingInsurerSelectionAfterPicker() = pendingSelection.also { pendingSelection = Triple(null, null, false) }
    fun consumePendingEngageInsurerAfterPicker() = pendingEngageId.also { pendingEngageId = null }
    fun selectInsurer(entry: InsurerDirectoryEntry) { selectedInsurer = entry }

    fun removeDoc(key: String) = setDoc(key, null)

    /** Photo data URI → one-page PDF data URI; null when it cannot be converted. */
    suspend fun convertToPdf(context: Context, photo: String): String? = imageDataUriToPdfDataUri(photo)

    fun setDoc(key: String, uri: String?) {
        // A null uri removes the key; otherwise the key is added or replaced, so each key holds
        // one URI. For example, {rc: a} with setDoc("rc", b) becomes {rc: b}.
        val docs = if (uri != null) _state.value.docs + (key to uri) else _state.value.docs - key
        _state.value = _state.value.copy(docs = docs)
    }

    /** Clears the submitting flag and shows [msg] as the error. */
    fun fail(msg: String) { _state.value = _state.value.copy(error = msg, submitting = false) }

    /**
     * hasClaim is read as "YES" for true, anything else non-empty as false, and empty to leave the
     * claim flag out.
     */
    fun submit(form: Map<String, String>, hasExistingPolicy: Boolean, hasClaim: String, requiredMsg: String) {
        // If either field is blank, no request is sent and submitting is not set.
        if (form["customerName"].isNullOrBlank() || form["customerMobile"].isNullOrBlank()) {
            fail(requiredMsg); return
        }
        // submitting is raised before the launch, so the wait in submitInsurance does not end
        // until the repository answers.
        _state.value = _state.value.copy(submitting = true, error = null)
        val body = buildJsonObject {
            // Blank fields are still sent; the expiry date is added only below, when there is an
            // existing policy.
            form.forEach { (k, v) -> if (k != "existingPolicyExpiryDate") put(k, JsonPrimitive(v)) }
            put("hasExistingPolicy", JsonPrimitive(hasExistingPolicy))
            if (hasExistingPolicy && !form["existingPolicyExpiryDate"].isNullOrBlank())
                put("existingPolicyExpiryDate", JsonPrimitive(form["existingPolicyExpiryDate"]))
            if (hasExistingPolicy && hasClaim.isNotEmpty()) put("hasClaimOnExistingPolicy", JsonPrimitive(hasClaim == "YES"))
            // Documents are put last, so a document key equal to a form key replaces that field.
            _state.value.docs.forEach { (k, v) -> put(k, JsonPrimitive(v)) }
        }
        viewModelScope.launch {
            repo.submitInsuranceRequest(body).fold(
                onSuccess = { _state.value = _state.value.copy(submitting = false, done = true) },
                onFailure = { fail(it.message ?: "Could not submit your request.") },
            )
        }
    }

    /** Two-step flow's save, kept as the request for the insurer file; the outcome comes back as a docs message. */
    fun submitInsurance(
        customerName: String, mobile: String, city: String, vehicleNumber: String, vehicleMake: String, vehicleModel: String,
        existingInsurer: String, existingPolicyNumber: String, existingExpiry: String, hasClaim: String, previousClaimNotes: String,
    ) {
        val form = mapOf(
            "customerName" to customerName, "customerMobile" to mobile, "city" to city,
            "vehicleNumber" to vehicleNumber, "vehicleMake" to vehicleMake, "vehicleModel" to vehicleModel,
            "existingInsurer" to existingInsurer, "existingPolicyNumber" to existingPolicyNumber,
            "existingPolicyExpiryDate" to existingExpiry, "notes" to previousClaimNotes,
        )
        // The raw "Yes"/"No" answer is stored, before it is mapped for the request body.
        _state.value = _state.value.copy(request = form + ("hasClaim" to hasClaim))
        // An existing policy counts if any of the three policy fields is filled in. For example,
        // only policy number "P1" gives true.
        submit(form, existingInsurer.isNotBlank() || existingPolicyNumber.isNotBlank() || existingExpiry.isNotBlank(),
            when (hasClaim) { "Yes" -> "YES"; "No" -> "NO"; else -> "" }, "Your name and mobile number are required.")
        // If validation failed, the current state already has submitting false, so the error is
        // posted at once.
        viewModelScope.launch { _docsMessage.value = _state.first { !it.submitting }.let { it.error ?: "Request Submitted" } }
    }
}

val InsuranceUi.docUris: Map<String, String> get() = docs
val InsuranceUi.insurerSaveFileName: String get() = "insurance-request.txt"
/** The request's fields, then the picked documents, one "key: value" line each, for the chosen insurer. */
val InsuranceUi.insurerSaveFileContent: String get() = (request + docs).entries.joinToString("\n") { (k, v) -> "$k: $v" }
