/*
 * Immutable profile UI state whose defaults begin loading, with nothing saving, uploading, errored
 * or saved.
 */
package com.solbenor.android.ui.customer

data class ProfileUiState(
    val loading: Boolean = true,
    val saving: Boolean = false,
    val uploadingPhoto: Boolean = false,
    val error: String? = null,
    val photoUrl: String? = null,
    val form: ProfileForm = ProfileForm(),
    val saved: Boolean = false
)
