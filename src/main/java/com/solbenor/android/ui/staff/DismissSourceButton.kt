/*
 * Renders a Cancel button that closes the document source chooser by clearing the shared
 * showSource flag.
 */
package com.solbenor.android.ui.staff

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissSourceButton(showSource: MutableState<Boolean>) {
    TextButton(onClick = { showSource.value = false }) { Text("Cancel") }
}
