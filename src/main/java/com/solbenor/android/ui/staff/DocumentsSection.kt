/*
 * Renders the documents block of a staff lead screen: a section heading, a muted line describing
 * what the documents area covers, and an accent-coloured button that hands this lead's id to
 * onDocuments. Navigation is left to the caller.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.solbenor.android.ui.theme.StaffColors

@Composable
internal fun DocumentsSection(
    leadId: String,
    accent: Color,
    onDocuments: (String) -> Unit,
) {
    SectionTitle("Documents")
    Muted("The checklist, co-applicant / guarantor documents, uploads, review and document requests for this lead.")
    // The click handler only forwards leadId, and the section holds no state of its own.
    GoldButton(
        "Open documents",
        modifier = Modifier.padding(top = 10.dp),
        accent = accent,
    ) { onDocuments(leadId) }
}

/**
 * Secondary text style for this file: 12.5sp muted colour with 18dp horizontal and 10dp vertical
 * padding.
 */
@Composable
private fun Muted(text: String) = Text(text, color = StaffColors.muted, fontSize = 12.5.sp, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
