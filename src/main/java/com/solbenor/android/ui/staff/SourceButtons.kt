/*
 * Stacks two text buttons in a column, one for taking a photo and one for choosing a file, both
 * writing to the same showSource flag the caller uses to show the chooser.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solbenor.android.ui.customer.DocPicker

// Document source choices; each one closes the chooser before launching the picker.
@Composable
internal fun SourceButtons(picker: DocPicker, showSource: MutableState<Boolean>) {
    Column {
        TextButton(onClick = {
            showSource.value = false
            picker.camera()
        }) { Text("Take photo") }
        // Follows the same order as the photo button but calls picker.file() instead of
        // picker.camera().
        TextButton(onClick = {
            showSource.value = false
            picker.file()
        }) { Text("Choose file") }
    }
}
