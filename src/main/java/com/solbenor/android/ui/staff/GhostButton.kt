/*
 * Draws a clickable Surface with a card background, a 1dp line-coloured border and 12dp rounded
 * corners. The label is centred, bold and ink-coloured.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

/** Outlined secondary button beside a GoldButton (Cancel, Reject…). */
@Composable
fun GhostButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier is applied to the Surface, so the caller decides the button's width
    // and placement.
    Surface(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(12.dp), color = StaffColors.card, border = BorderStroke(1.dp, StaffColors.line)) {
        // The Box fills the Surface's width and adds 13dp of vertical padding, which sets the
        // button's height and centres the label.
        Box(Modifier.fillMaxWidth().padding(vertical = 13.dp), contentAlignment = Alignment.Center) {
            Text(text, color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}
