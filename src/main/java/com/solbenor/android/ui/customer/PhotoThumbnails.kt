/*
 * Draws a fixed-size thumbnail for each stored photo path. As a FlowRowScope extension it can only
 * be called inside a FlowRow, which wraps the thumbnails onto further lines.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import java.io.File

/** Thumbnails of every captured photo. */
@Composable
fun FlowRowScope.PhotoThumbnails(photos: State<Map<String, String>>) {
    // Only the map values are used, as file paths. Keys are ignored, and the order follows the
    // map's iteration order.
    for (path in photos.value.values) {
        AsyncImage(
            model = File(path),
            contentDescription = null,
            modifier = Modifier.size(60.dp, 45.dp).clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop,
        )
    }
}
