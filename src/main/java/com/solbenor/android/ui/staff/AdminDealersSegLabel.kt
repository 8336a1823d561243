/*
 * Renders a single bold, centered label in white or the muted staff color depending on a flag, as
 * an object usable in place of a parameterless composable lambda.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.ui.theme.StaffColors

import kotlin.Unit

/**
 * The flag and text are read-only properties, so an instance always draws the same label.
 */
private class AdminDealersSegLabel(
    private val on: Boolean, private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            label,
            color = if (on) Color.White else StaffColors.muted,
            fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 9.dp))
    }
}
