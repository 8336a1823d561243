package com.solbenor.android.ui.staff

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

// Gold full-width button with a centred label; clicks are ignored while busy.
@Composable
private fun AddButton(label: String, busy: Boolean, onClick: () -> Unit) {
    // The busy check sits inside the handler instead of disabling the Surface, so it stays
    // enabled, still ripples and reads as clickable while busy; only the callback is skipped.
    Surface(
        onClick = { if (!busy) onClick() },
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        shape = RoundedCornerShape(10.dp),
        color = StaffColors.gold,
    ) {
        // The 11dp vertical padding sets the button's height.
        Box(modifier = Modifier.padding(vertical = 11.dp), contentAlignment = Alignment.Center) {
            Text(label, color = onGold, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
