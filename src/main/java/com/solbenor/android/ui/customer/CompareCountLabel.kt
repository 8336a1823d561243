/*
 * Shows a centred, bold white label with how many vehicles are queued for comparison, as a
 * composable function object that reads the compare list from a Compose State.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.i18n.t

class CompareCountLabel(private val compare: State<List<CompareItem>>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading compare.value during composition makes the label recompose when the list
        // changes. Only a size of exactly 1 takes the singular template; 0 and 2 or more take the
        // plural one, so 3 items pass "n" to 3 with "Compare {n} vehicles →".
        Text(
            if (compare.value.size != 1) {
                t(
                    "Compare {n} vehicles →",
                    "n" to compare.value.size,
                )
            } else {
                t(
                    "Compare {n} vehicle →",
                    "n" to compare.value.size,
                )
            },
            Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            textAlign = TextAlign.Center,
        )
    }
}
