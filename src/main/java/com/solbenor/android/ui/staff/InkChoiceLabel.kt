/*
 * Draws a choice chip's bold 12sp text, white when active and the theme ink color otherwise.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

/**
 * Choice chip label.
 */
@Composable
internal fun InkChoiceLabel(
    active: Boolean,
    v: String,
) {
    // The 12dp horizontal and 8dp vertical padding around the text sets the chip's size, since the
    // label itself carries it.
    Text(
        v,
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        color = if (active) Color.White else StaffColors.ink,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
