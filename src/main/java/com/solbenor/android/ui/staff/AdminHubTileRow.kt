/*
 * Renders one line of a flow layout as clickable cards that split the line's spare width evenly,
 * each showing an icon, a label, a subtitle and an optional count. TileRow looks up each tile's
 * count in the shared counts state by its countKey and passes it to TileContent. TileContent turns
 * a positive count into a badge, and shows a small spinner while a counted tile's value is still
 * missing. Clicking a card passes the tile's key to onOpen.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.ui.theme.StaffColors

import java.util.Locale

/** A FlowRow line of tiles, with a weighted Surface per tile. */
@Composable
internal fun androidx.compose.foundation.layout.FlowRowScope.TileRow(
    visible: List<Tile>,
    onOpen: (String) -> Unit,
    counts: MutableState<Map<String, Int>?>,
) {
    // Every card gets weight 1f, so cards in the same line share the leftover width equally.
    visible.forEach { tile ->
        val countKey = tile.countKey
        // The count is null in three cases: the tile has no countKey, the map is not loaded yet,
        // or the map lacks the key. TileContent separates the first case from the other two by
        // checking countKey.
        val count = countKey?.let { counts.value?.get(it) }
        Surface(
            onClick = { onOpen(tile.key) },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(14.dp),
            color = StaffColors.card,
            border = BorderStroke(1.dp, StaffColors.line),
            shadowElevation = 1.dp,
        ) {
            TileContent(tile, count, counts)
        }
    }
}

@Composable
private fun TileContent(tile: Tile, count: Int?, counts: MutableState<Map<String, Int>?>) {
    val color = tile.color
    val countKey = tile.countKey

    // Abbreviates counts of 1000 and more, e.g. 3.2k.
    fun fmt(v: Int): String = if (v >= 1000) String.format(Locale.US, "%.1fk", v / 1000.0) else v.toString()

    // Null, zero and negative counts give no badge text. For example, 42 gives "42", 999 gives
    // "999" and 1500 gives "1.5k"; Locale.US keeps the dot as the decimal separator.
    fun badge(v: Int?): String? {
        if (v == null) return null
        return when {
            v <= 0 -> null
            else -> fmt(v)
        }
    }
    val badgeText = badge(count)

    // IntrinsicSize.Min sizes the row to its tallest child.
    Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp).height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
        // The icon sits on a 38dp rounded chip filled with the tile colour at 13% alpha.
        Box(modifier = Modifier.size(38.dp, 38.dp).clip(RoundedCornerShape(10.dp)).background(color.copy(alpha = 0.13f)), contentAlignment = Alignment.Center) {
            Icon(tile.icon, null, Modifier.size(20.dp), tint = color)
        }
        // Weight 1f lets the text column take all remaining width, which pushes the badge or
        // spinner to the card's end.
        Column(modifier = Modifier.weight(1f).padding(start = 9.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(tile.label, color = StaffColors.ink, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
            Text(
                tile.sub,
                color = StaffColors.muted,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 13.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The large corner radius rounds the badge's ends fully, whatever its width.
        if (badgeText != null) {
            Text(
                badgeText,
                color = color,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(start = 6.dp).clip(RoundedCornerShape(999.dp)).background(color.copy(alpha = 0.14f)).padding(horizontal = 7.dp, vertical = 2.dp),
            )
        }
        // The spinner shows only when a tile expects a count that has not arrived. A loaded zero
        // is not null, so it shows neither a badge nor a spinner.
        if (countKey != null && count == null) {
            Spacer(Modifier.width(6.dp))
            CircularProgressIndicator(modifier = Modifier.size(13.dp), strokeWidth = 2.dp, color = StaffColors.muted)
        }
    }
}
