/*
 * Draws one tile as a padded column: an icon in a tinted rounded square, an optional count or
 * spinner at the row's far end, then a bold label and a muted subtitle. The tile supplies icon,
 * color and text. The count parameter is this tile's value, while the shared counts state is
 * consulted only for whether it is null.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

private class TileContent(
    private val tile: Tile,
    private val count: Int?,
    private val counts: MutableState<Map<String, Int>?>,
) {

    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            // SpaceBetween pushes the count or spinner to the opposite edge from the icon.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The square uses the tile color at 10% alpha, so the fully tinted icon stands out
                // against it.
                Box(
                    modifier = Modifier.size(42.dp).background(tile.color.copy(alpha = 0.10f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center,
                ) { Icon(tile.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tile.color) }
                // Only tiles with a countKey use the right slot. Once counts has loaded, a null or
                // negative count leaves it empty: -1 shows nothing, while 0 shows "0".
                if (tile.countKey != null) {
                    // A spinner is shown while the counts map is still null.
                    if (counts.value == null) CircularProgressIndicator(Modifier.size(16.dp), color = StaffColors.muted, strokeWidth = 2.dp)
                    else if (count != null && count >= 0) Text("$count", color = tile.color, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            Text(tile.label, color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
            Text(tile.sub, color = StaffColors.muted, fontSize = 11.sp)
        }
    }
}
