/*
 * Shows a title, a hint and a switch bound to the caller's hasExisting state. Flipping the switch
 * writes the new value straight into that state, and any composable reading the same state
 * recomposes; DocTilesContent, for one, filters its policy tile on a flag of this kind.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

// "I already have a running policy"
internal class InsuranceRenewalToggle(private val hasExisting: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Row(
            Modifier.padding(12.dp),
            Arrangement.spacedBy(10.dp),
            Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all the width left after the switch is measured, so
            // long translated labels wrap instead of pushing the switch off the row.
            Column(
                Modifier.weight(1.0f),
                Arrangement.Top,
                Alignment.Start,
            ) {
                Text(
                    t("I already have a running policy"),
                    color = CustomerColors.Ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    t("Turn on if this is a renewal, not a new policy"),
                    Modifier.padding(top = 2.dp),
                    color = CustomerColors.Muted,
                    fontSize = 11.sp,
                )
            }

            // The switch is controlled: its checked value comes only from hasExisting, so it moves
            // only because the callback updates that state. Only the checked track colour is
            // overridden, and all other colours keep their defaults.
            Switch(
                hasExisting.value,
                { checked -> hasExisting.value = checked },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = CustomerColors.Blue,
                ),
            )
        }
    }
}
