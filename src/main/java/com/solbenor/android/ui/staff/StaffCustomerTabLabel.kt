/*
 * Draws one tab caption whose colour shows whether it is the tab currently chosen in a shared
 * selection state.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.ui.theme.StaffColors

@Composable
internal fun StaffCustomerTabLabel(label: String, selected: MutableState<String>) {
    Text(
        label,
        color = if (selected.value == label) onGold else StaffColors.muted,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp)
    )
}
