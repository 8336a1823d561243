/*
 * Draws a claim's status row as a composable lambda object: the current status on the left, and an
 * outlined button on the right that prepares the caller's status-change form. The three
 * MutableState fields belong to the caller, and only the click writes to them.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.ui.theme.StaffColors

/**
 * st and col are fixed for this instance; the MutableStates are read elsewhere, so writes here
 * reach the caller.
 */
internal class StaffClaimDetailLambda(
    private val st: String,
    private val col: Color,
    private val newStatus: MutableState<String>,
    private val statusNotes: MutableState<String>,
    private val statusOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // SpaceBetween pushes the status column and button to opposite edges.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Current Status", color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                Pill(prettyLabel(st), col, Modifier.padding(top = 4.dp))
            }
            // Seeds newStatus with the current status and clears notes before opening, so every
            // opening starts fresh instead of reusing an earlier edit.
            Surface(
                onClick = { newStatus.value = st; statusNotes.value = ""; statusOpen.value = true },
                shape = RoundedCornerShape(10.dp), color = Color.Transparent,
                border = BorderStroke(1.dp, StaffColors.gold),
            ) {
                Text(
                    "Change status", color = StaffColors.goldTxt,
                    fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
                )
            }
        }
    }
}
