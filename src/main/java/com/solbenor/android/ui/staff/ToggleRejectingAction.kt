/*
 * Opens the reject form for this id, or closes it if open; one shared state allows one form.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

internal class ToggleRejectingAction(
    private val id: String,
    private val rejectingState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        rejectingState.value = if (rejectingState.value == id) null else id
    }
}
