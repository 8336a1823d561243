package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.repository.CustomerRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class GetInsuranceViewModel @Inject constructor(
    private val repo: CustomerRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(InsuranceUi())
    val state: StateFlow<InsuranceUi> = _state

    fun setDoc(key: String, uri: String?) {
        val docs = if (uri != null) _state.value.docs + (key to uri) else _state.value.docs - key
        _state.value = _state.value.copy(docs = docs)
    }

    /** Clears the submitting flag and shows [msg] as the error. */
    fun fail(msg: String) { _state.value = _state.value.copy(error = msg, submitting = false) }

    fun submit(form: Map<String, String>, hasExistingPolicy: Boolean, hasClaim: String, requiredMsg: String) {
        // Only name and mobile are checked; on failure submitting is never set.
        if (form["customerName"].isNullOrBlank() || form["customerMobile"].isNullOrBlank()) {
            fail(requiredMsg); return
        }
        _state.value = _state.value.copy(submitting = true, error = null)
        val body = buildJsonObject {
            // The expiry date is skipped here so it is sent only when an existing policy is
            // declared and the date is not blank.
            form.forEach { (k, v) -> if (k != "existingPolicyExpiryDate") put(k, JsonPrimitive(v)) }
            put("hasExistingPolicy", JsonPrimitive(hasExistingPolicy))
            if (hasExistingPolicy && !form["existingPolicyExpiryDate"].isNullOrBlank())
                put("existingPolicyExpiryDate", JsonPrimitive(form["existingPolicyExpiryDate"]))
            // Any non-empty answer other than "YES" sends false; an empty answer leaves the field
            // out.
            if (hasExistingPolicy && hasClaim.isNotEmpty()) put("hasClaimOnExistingPolicy", JsonPrimitive(hasClaim == "YES"))
            // Docs go in last, so a doc key matching a form key replaces that form value.
            _state.value.docs.forEach { (k, v) -> put(k, JsonPrimitive(v)) }
        }
        viewModelScope.launch {
            repo.submitInsuranceRequest(body).fold(
                onSuccess = { _state.value = _state.value.copy(submitting = false, done = true) },
                onFailure = { fail(it.message ?: "Could not submit your request.") },
            )
        }
    }
}
