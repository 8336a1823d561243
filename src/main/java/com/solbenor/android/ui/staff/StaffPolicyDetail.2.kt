package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors
import kotlin.text.isNullOrBlank

// Draws a divider line above a row with a bold title, an optional muted subtitle and trailing content.
@Composable
private fun SubRow(title: String, sub: String?, trailing: (@Composable () -> Unit)? = null) {
    // The divider and row are two separate children, so they stack only inside a vertical parent.
    Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Weight 1 lets the text column take all leftover width, so the trailing content keeps its
        // natural size at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            // A null or blank subtitle emits no text at all; the check also smart-casts sub to
            // non-null.
            if (!sub.isNullOrBlank()) {
                Text(sub, color = StaffColors.muted, fontSize = 11.sp,
                    modifier = Modifier.padding(top = 1.dp))
            }
        }
        // A null trailing adds no child, so spacedBy leaves no gap after the column.
        if (trailing != null) trailing()
    }
}
