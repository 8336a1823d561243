package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.solbenor.android.ui.theme.CustomerColors

/**
 * One clickable tile per document type. Tapping a tile opens its menu,
 * unless that document type is currently uploading.
 */
internal class DocTypeCard(
    private val uploading: State<String?>,
    private val menuFor: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
            // Tiles follow DOC_TYPES order, and value is the key matched against uploading and
            // menuFor.
            for ((value, label) in DOC_TYPES) {
                // A tap on the tile whose type is uploading is ignored. Any other tap stores its
                // value in menuFor, which holds one type, so it replaces whichever menu was open.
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
