/*
 * Text-change handler that writes each new value into the shared notes state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState

internal class SetNotesAction(private val notesState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        notesState.value = value
    }
}
