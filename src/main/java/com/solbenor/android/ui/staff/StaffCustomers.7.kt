package com.solbenor.android.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

// ── Small shared bits ─────────────────────────────────────────────────

@Composable
private fun TabScroll(content: @Composable () -> Unit) {
    // Padding follows verticalScroll, so it sits inside the scrolled content: 14dp on every side
    // plus 50 more at the bottom (64dp), letting the last item scroll clear of the screen edge.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp).padding(bottom = 50.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

@Composable
private fun AddLink(label: String, onClick: () -> Unit) {
    // Clickable comes before padding, so the 14dp vertical padding is tappable too.
    Text("⊕  $label", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = StaffColors.gold,
        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp))
}

@Composable
private fun SmallSave(label: String, busy: Boolean, onClick: () -> Unit) {
    // Taps made while busy are dropped here, but the surface stays enabled and gold, so it looks
    // the same either way.
    Surface(color = StaffColors.gold, shape = RoundedCornerShape(10.dp), modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        onClick = { if (!busy) onClick() }) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(vertical = 11.dp)) {
            Text(label, color = onGold, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold) }
    }
}
