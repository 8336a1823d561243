/*
 * Renders each element of a photo JSON array as a 90 dp rounded thumbnail loaded from its fileUrl.
 * Each thumbnail carries a white circular ✕ badge in its top-right corner, and tapping the badge
 * asks the view model to deactivate that photo through the repository.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonArray

@Composable
private fun FlowRowScope.PhotoThumbnails(photos: JsonArray, vm: StaffDataViewModel) {
    // An empty array renders nothing. Each photo becomes one fixed-size tile, which the enclosing
    // FlowRow wraps into rows.
    photos.forEach { p ->
        Box(Modifier.size(90.dp).clip(RoundedCornerShape(10.dp))) {
            // Crop scales the image to fill the square tile and trims the overflow, so wide and
            // tall photos both keep their proportions.
            AsyncImage(p.str("fileUrl"), null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The first padding leaves a 2 dp gap from the tile corner. The padding after
            // clickable sits inside the tap target, so the whole white circle responds. The act
            // lambda needs a StaffRepository receiver, because deactivatePhoto extends that type.
            Text("✕", color = StaffColors.red, fontSize = 14.sp,
                modifier = Modifier.align(Alignment.TopEnd).padding(2.dp)
                    .background(Color.White, CircleShape).clickable { vm.act { deactivatePhoto(p) } }
                    .padding(horizontal = 6.dp, vertical = 1.dp))
        }
    }
}
