/*
 * Toggles expansion: the same id collapses to null, and any other id expands this one.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(
    private val id: String,
    private val expandedState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        expandedState.value = if (expandedState.value == id) null else id
    }
}
