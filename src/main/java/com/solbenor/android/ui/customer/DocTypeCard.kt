/*
 * Draws one upload tile for each entry in DOC_TYPES, where each entry splits into a value and a
 * label. Two shared states link the tiles to the rest of the screen. The caller's uploading state
 * names the type being uploaded, and each tap writes the tapped type's value into menuFor. Reading
 * uploading.value during composition means a change to it redraws the tiles, swapping spinners and
 * icons.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.solbenor.android.ui.theme.CustomerColors

/**
 * One clickable tile per document type. Tapping a tile opens its menu,
 * unless that document type is currently uploading.
 */
internal class DocTypeCard(
    private val uploading: State<String?>,
    private val menuFor: MutableState<String?>,
) {
    /**
     * As an operator, an instance can be called like a composable function, for example
     * card(scope).
     */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
            for ((value, label) in DOC_TYPES) {
                // The tap is ignored only for the type currently uploading. If uploading holds
                // "a", tapping "a" does nothing and tapping "b" sets menuFor to "b".
                Surface(
                    onClick = { if (uploading.value != value) menuFor.value = value },
                    shape = RoundedCornerShape(20.dp),
                    color = CustomerColors.card,
                    border = BorderStroke(1.dp, CustomerColors.line),
                ) { DocTypeContent(value, label, uploading) }
            }
        }
    }
}

/** Tile body: a spinner while this type uploads, else an upload icon, then the label. */
@Composable
internal fun DocTypeContent(value: String, label: String, uploading: State<String?>) {
    Row(Modifier.padding(horizontal = 10.dp, vertical = 8.dp), Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
        // Tile values are non-null Strings, so a null uploading state gives every tile the icon.
        if (uploading.value == value) CircularProgressIndicator(Modifier.size(12.dp), color = CustomerColors.blue, strokeWidth = 2.dp)
        else Icon(Icons.Filled.CloudUpload, null, Modifier.size(12.dp), CustomerColors.blue)
        // With maxLines = 1, a long label stays on one line, so every tile keeps the same height.
        Text(label, color = CustomerColors.blue, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
