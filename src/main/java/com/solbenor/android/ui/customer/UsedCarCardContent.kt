/*
 * Draws one used-car listing card from a JSON object, reading its fields through the str, num,
 * images and age helpers. From top to bottom it shows a photo box with an optional "No Accident"
 * tag, the brand and model title, a year, km and colour line, a short price, a finance badge for
 * newer cars and a buy button. The finance badge passes the brand and model title to onEnquiry.
 * The buy button only shows a toast.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.serialization.json.JsonElement

/**
 * A missing field does not make the card fail: missing text fields fall back to empty strings and
 * missing numbers fall back to 0.0, so the card always renders.
 */
@Composable
fun UsedCarCardContent(
    car: JsonElement,
    onEnquiry: (String) -> Unit,
    context: Context,
) {
        // Every child gets a 2dp gap from spacedBy, including the spacer box further down.
        Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {

            // Photo (rounded corners)
            Box(
                Modifier.fillMaxWidth().height(80.dp).clip(RoundedCornerShape(8.dp))
                    .background(CustomerColors.blue.copy(alpha = 0.06f)),
                contentAlignment = Alignment.Center,
            ) {
                // Only the first image is shown. With no images, the car icon is drawn in its
                // place.
                val img = car.images().firstOrNull()
                if (img != null) AsyncImage(
                    model = img, contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                )
                else Icon(
                    Icons.Outlined.DirectionsCar, contentDescription = null,
                    modifier = Modifier.size(26.dp), tint = CustomerColors.muted,
                )
                // The tag shows only when isAccidental reads as exactly "false". A missing field
                // or any other value hides it.
                if (car.str("isAccidental") == "false") {
                    Box(
                        Modifier.align(Alignment.TopStart).padding(5.dp)
                            .clip(RoundedCornerShape(4.dp)).background(TEAL)
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The tag text goes through t(), unlike the toast and button texts, which
                        // are fixed.
                        Text(t("No Accident"), color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
            // With spacedBy(2.dp) on both sides, this 2dp box puts 6dp between the photo and the
            // title.
            Box(Modifier.height(2.dp))

            // Name
            Text(
                "${car.str("brand").orEmpty()} ${car.str("model").orEmpty()}",
                color = CustomerColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Year · km · color
            val year = car.num("year")?.toLong() ?: ""
            // A missing kmDriven shows as grouped 0 rather than hiding the km part.
            val km = groupIndian(car.num("kmDriven") ?: 0.0)
            // The colour keeps its own " · " prefix, so a blank or missing colour leaves no
            // trailing separator. For example, "Red" becomes " · Red".
            val color = car.str("color")?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
            // For year 2018 and colour Red this reads "2018 · <grouped km> km · Red". A missing
            // year leaves the line starting with " · ".
            Text("$year · $km km$color", color = CustomerColors.muted, fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A missing price is formatted as 0.0 instead of being hidden.
            Text(
                formatPriceLakhShort(car.num("price") ?: 0.0),
                modifier = Modifier.padding(bottom = 4.dp),
                color = CustomerColors.blue, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold
            )

            // Loan badge (cars up to 10 yrs old)
            if (car.age() <= 10) FinanceAvailableBadge(
                onClick = remember(onEnquiry, car) {
                    { onEnquiry("${car.str("brand").orEmpty()} ${car.str("model").orEmpty()}") }
                }
            )

            // Buy CTA
            Surface(
                onClick = remember(context, car) {
                    { Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show() }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                color = CustomerColors.ink,
            ) {
                Row(
                    Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Tapping anywhere on the surface shows a short toast. The lambda is
                    // remembered per context and car, so recomposition reuses it.
                    Text("Buy Now - Coming Soon", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
}
