/*
 * Keeps one UI state for the customer profile screen: it loads the profile into an editable form,
 * uploads a new photo, and checks and saves form edits. Every operation writes the shared `_state`
 * flow, and the screen observes it through `state`. Loading replaces the whole state, while photo
 * upload and save copy the current state and change only their own flags. After a successful save,
 * the returned fields are also merged into the customer JSON cached by `TokenManager`.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import com.solbenor.android.data.network.TokenManager
import com.solbenor.android.data.repository.CustomerRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class EditProfileViewModel @Inject constructor(
    private val repo: CustomerRepository,
    private val tokens: TokenManager,
    private val json: Json,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; `state` is a read-only view of the same flow.
     */
    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state

    /**
     * Loading starts as soon as the view model is built. Calling `load()` again starts another
     * coroutine, and whichever finishes last sets the state.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Both branches build a fresh `ProfileUiState`, so any earlier `saving`, `saved` or
            // error values are dropped. On failure, the form stays at its defaults.
            repo.profile().fold(
                onSuccess = { p ->
                    val photos = arr(p, "photos")
                    val firstPhoto = str(photos.firstOrNull(), "fileUrl")
                    _state.value = ProfileUiState(
                        loading = false,
                        photoUrl = firstPhoto,
                        form = ProfileForm(
                            name = str(p, "name").orEmpty(),
                            mobile = str(p, "mobile").orEmpty(),
                            email = str(p, "email").orEmpty(),
                            whatsapp = str(p, "whatsapp").orEmpty(),
                            city = str(p, "city").orEmpty(),
                            address = str(p, "addressLine1").orEmpty(),
                            dateOfBirth = str(p, "dateOfBirth").toDisplayDate(),
                            instagram = (p["socialProfile"] as? JsonObject)?.get("instagramHandle")?.let {
                                (it as? JsonPrimitive)?.content.orEmpty()
                            }.orEmpty(),
                            facebook = (p["socialProfile"] as? JsonObject)?.get("facebookHandle")?.let {
                                (it as? JsonPrimitive)?.content.orEmpty()
                            }.orEmpty(),
                            nomineeName = str(p, "nomineeName").orEmpty(),
                            nomineeDob = str(p, "nomineeDateOfBirth").toDisplayDate(),
                            nomineeRelation = str(p, "nomineeRelation").orEmpty(),
                        ),
                    )
                },
                onFailure = { _state.value = ProfileUiState(loading = false, error = it.message ?: "Could not load your profile.") },
            )
        }
    }

    /** Uploads a new profile picture given as a data URI. */
    fun setPhoto(dataUri: String) {
        // This is set before the coroutine starts, so the busy flag shows at once and any old
        // error is cleared.
        _state.value = _state.value.copy(uploadingPhoto = true, error = null)
        viewModelScope.launch {
            repo.setProfilePhoto(dataUri).fold(
                onSuccess = { f ->
                    _state.value = _state.value.copy(uploadingPhoto = false, photoUrl = str(f, "fileUrl"))
                },
                onFailure = { _state.value = _state.value.copy(uploadingPhoto = false, error = it.message ?: "Could not upload photo.") },
            )
        }
    }

    /**
     * `msgs` must hold at least three messages in this order: blank name, bad birth date, bad
     * nominee birth date.
     */
    fun save(f: ProfileForm, msgs: List<String>) {
        if (f.name.isBlank()) return fail(msgs[0])
        if (f.dateOfBirth.isNotBlank() && f.dateOfBirth.toIsoDate() == null) return fail(msgs[1])
        if (f.nomineeDob.isNotBlank() && f.nomineeDob.toIsoDate() == null) return fail(msgs[2])
        // `saving` is set only after all checks pass, because a validation failure goes through
        // `fail`, which leaves it false.
        _state.value = _state.value.copy(saving = true, error = null)
        // The body has no `mobile`, so this save does not send that field even though `load()`
        // puts it in the form.
        val body = buildJsonObject {
            put("name", f.name.trim()); put("email", f.email.trim())
            put("city", f.city.trim()); put("whatsapp", f.whatsapp.trim())
            put("addressLine1", f.address.trim())
            // A blank date is sent as JSON null rather than as an empty string.
            put("dateOfBirth", if (f.dateOfBirth.isBlank()) JsonNull else JsonPrimitive(f.dateOfBirth.toIsoDate()))
            put("instagramHandle", f.instagram.trim()); put("facebookHandle", f.facebook.trim())
            put("nomineeName", f.nomineeName.trim())
            put("nomineeDateOfBirth", if (f.nomineeDob.isBlank()) JsonNull else JsonPrimitive(f.nomineeDob.toIsoDate()))
            put("nomineeRelation", f.nomineeRelation.trim())
        }
        viewModelScope.launch {
            repo.updateProfile(body).fold(
                onSuccess = { updated ->
                    // Merge the updated fields into the cached customer JSON; failures here are ignored.
                    runCatching {
                        // With no cached JSON, the merge starts from an empty object. Keys in
                        // `updated` win: cached {name:"A", id:1} plus updated {name:"B"} gives
                        // {name:"B", id:1}.
                        val cached = (tokens.customerJson()?.let { json.parseToJsonElement(it).jsonObject }) ?: JsonObject(emptyMap())
                        // Because of `runCatching`, a parse or write error here still leads to
                        // `saved = true` below.
                        tokens.updateCustomerJson(JsonObject(cached + updated).toString())
                    }
                    _state.value = _state.value.copy(saving = false, saved = true)
                },
                onFailure = { fail(it.message ?: "Could not save your profile.") },
            )
        }
    }

    /**
     * Used for both validation and network errors. It always ends saving but leaves
     * uploadingPhoto as it was.
     */
    private fun fail(msg: String) { _state.value = _state.value.copy(saving = false, error = msg) }
}
