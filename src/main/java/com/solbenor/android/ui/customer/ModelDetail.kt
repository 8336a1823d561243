/*
 * Turns vehicle JSON into display pieces for the customer model screen: a list of photo URLs, the
 * display text for one spec row, and a swipeable photo gallery. The `vehicleImages` result feeds
 * `ImageGallery`, which pages through the URLs, draws position dots and opens
 * `FullscreenImageViewer` on the tapped photo. `specValue` picks its text from the row's
 * `dataType` and whichever value field is set. The gallery keeps the index of the open photo in
 * remembered state, and the viewer's close callback clears it.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

/** Photo URLs under `vehicle.images`; entries that are not primitives are skipped. */
internal fun JsonElement.vehicleImages(): List<String> =
    obj("vehicle").arr("images").mapNotNull {
        runCatching { it.jsonPrimitive.content }.getOrNull()
    }

/** Renders one spec row's value as display text, based on its `dataType` and value fields. */
@Composable
internal fun specValue(
    s: JsonElement,
    yes: String = t("Yes"),
    no: String = t("No"),
): String = when (s.str("dataType")) {
    "BOOLEAN" -> if (s.bool("valueBoolean")) yes else no
    else -> {
        // Any type other than BOOLEAN tries the numeric field first and only falls back to
        // `valueText` when no number is present; a blank or missing text shows as a dash.
        val n = s.num("valueNumber")
        if (n != null) {
            // Whole numbers lose the fractional part, so 4.0 prints as "4" while 2.5 stays "2.5".
            val v = if (n % 1.0 == 0.0) n.toLong().toString() else n.toString()
            val u = s.str("unit")
            // The unit is appended after one space only when it is non-blank, so 4.0 with unit
            // "kWh" gives "4 kWh".
            if (u.isNullOrBlank()) v else "$v $u"
        } else s.str("valueText").orEmpty().ifBlank { "—" }
    }
}

/**
 * Horizontally-paging photo gallery: swipe through [images]; dots under the
 * pager show position. Falls back to a placeholder glyph when [images] is empty.
 */
@Composable
internal fun ImageGallery(images: List<String>, height: Dp, modifier: Modifier = Modifier) {
    // Tap a photo → full-screen viewer, opened on the tapped photo.
    var viewerAt by remember { mutableStateOf<Int?>(null) }
    // The box keeps the given height in both branches, so the empty placeholder takes the same
    // space as the photos.
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .background(CustomerColors.blue.copy(alpha = 0.06f)),
        contentAlignment = Alignment.Center
    ) {
        if (images.isEmpty()) {
            Icon(
                Icons.Outlined.DirectionsCar, null, Modifier.size(64.dp),
                tint = CustomerColors.muted
            )
        } else {
            // The page count comes from `images.size`, and each page index is used directly to
            // pick its URL.
            val pager = rememberPagerState { images.size }
            HorizontalPager(
                pager, Modifier
                    .fillMaxWidth()
                    .height(height)
            ) { page ->
                AsyncImage(
                    images[page], null,
                    Modifier
                        .fillMaxWidth()
                        .height(height)
                        .clickable { viewerAt = page },
                    contentScale = ContentScale.Crop
                )
            }
            // The viewer is shown only while an index is stored, and only when there are photos,
            // because it sits in the non-empty branch; closing it sets the index back to null.
            viewerAt?.let { start ->
                FullscreenImageViewer(images, start) { viewerAt = null }
            }
            // Dots are drawn only for two or more photos, since a single dot would not show any
            // position.
            if (images.size > 1) {
                Row(Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp)) {
                    // One dot is drawn per photo, and the dot whose index equals the pager's
                    // current page is blue; for example, three photos on page 1 give a blue middle
                    // dot.
                    repeat(images.size) { i ->
                        val active = pager.currentPage == i
                        Box(
                            Modifier
                                .padding(horizontal = 3.dp)
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(
                                    if (active) CustomerColors.blue
                                    else Color.White.copy(alpha = 0.7f)
                                )
                        )
                    }
                }
            }
        }
    }
}
