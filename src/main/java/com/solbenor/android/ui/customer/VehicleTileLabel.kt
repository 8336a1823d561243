/*
 * Shows the small centred compare label on a vehicle tile, switching between added and prompt
 * wording.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

@Composable
fun VehicleTileLabel(selected: Boolean, compact: Boolean) {
    Text(
        text = if (selected) t("✓ Added") else t("+ Compare"),
        modifier = Modifier.padding(vertical = if (compact) 5.dp else 4.dp),
        color = if (selected) Color.White else CustomerColors.Muted,
        fontSize = 9.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
    )
}
