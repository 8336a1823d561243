package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Renders no document data itself. The button's only action is calling onDocuments with leadId.
 */
@Composable
internal fun DocumentsSection(
    leadId: String,
    accent: Color,
    onDocuments: (String) -> Unit,
) {
    Title("Documents")
    Muted("The checklist, co-applicant / guarantor documents, uploads, review and document requests for this lead.")
    GoldButton(
        "Open documents",
        modifier = Modifier.padding(top = 10.dp),
        accent = accent,
    ) { onDocuments(leadId) }
}
