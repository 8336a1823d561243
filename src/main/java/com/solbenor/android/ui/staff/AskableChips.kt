/*
 * Shows a chip per askable entry, and tapping one stores its key in the shared askKey state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

@Composable
fun FlowRowScope.AskableChips(askable: List<JsonElement>, askKey: MutableState<String>) {
    // A chip counts as selected while askKey holds that entry's key.
    askable.forEach { r -> Chip(str(r, "label") ?: "", askKey.value == str(r, "key")) { askKey.value = str(r, "key") ?: "" } }
}
