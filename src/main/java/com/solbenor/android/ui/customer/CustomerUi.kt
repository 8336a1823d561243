/*
 * Provides reusable Compose pieces for the customer screens: a tab bar built from the TABS list, a
 * pill-shaped toggle chip, a price string helper and a vehicle card. None of them keep state. Each
 * draws from its parameters and reports taps through its callbacks, so the caller owns which tab
 * is active, which chips are on and which vehicles are picked for comparison. VehicleTile uses
 * priceLabel for its price line. Fixed labels such as tab names, "NEW", "Added" and "Compare" pass
 * through t before they are shown.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.solbenor.android.data.model.VehicleRow
import com.solbenor.android.data.model.formatPriceLakh
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

// Shared bottom nav, chip, and vehicle tile.

private val TABS = listOf(
    TabDef(NavTab.HOME, "Home", Icons.Outlined.Home, Icons.Filled.Home),
    TabDef(NavTab.CATEGORIES, "Categories", Icons.Outlined.GridView, Icons.Filled.GridView),
    TabDef(NavTab.COMPARE, "Compare", Icons.Outlined.SwapHoriz, Icons.Filled.SwapHoriz),
    TabDef(NavTab.ACCOUNT, "Account", Icons.Outlined.AccountCircle, Icons.Filled.AccountCircle)
)

/**
 * Draws one column per TABS entry, in list order. A tab is active when its tab equals active,
 * which switches it to the filled icon and blue tint. Tapping any column calls onTab with that
 * tab, including the active one, so the caller decides what re-selecting a tab does.
 */
@Composable
fun BottomNavBar(active: NavTab, compareCount: Int, onTab: (NavTab) -> Unit) {
    Surface(color = CustomerColors.card, shadowElevation = 12.dp) {
        // navigationBarsPadding keeps the tabs clear of the system navigation bar, while the
        // Surface colour still fills the area behind it.
        Column(Modifier.navigationBarsPadding()) {
            // A 1dp divider drawn across the top edge of the bar.
            Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                for (def in TABS) {
                    val isActive = def.tab == active
                    // weight(1f) gives every tab an equal share of the row, so with the four TABS
                    // entries each gets a quarter of the width.
                    Column(
                        Modifier.weight(1f).clickable { onTab(def.tab) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        // The Box sizes itself to its widest child, which lets the badge below sit
                        // beside the icon rather than on top of it.
                        Box(contentAlignment = Alignment.TopCenter) {
                            Icon(
                                if (isActive) def.iconActive else def.icon, null, Modifier.size(22.dp),
                                tint = if (isActive) CustomerColors.blue else CustomerColors.muted
                            )
                            // The badge appears only on the Compare tab and only for a positive
                            // count; zero or a negative count shows nothing. The 22dp start
                            // padding plus the 16dp dot widen the Box to 38dp, so with the 22dp
                            // icon centred the dot covers the icon's right 8dp.
                            if (def.tab == NavTab.COMPARE && compareCount > 0) {
                                Box(
                                    Modifier.align(Alignment.TopEnd).padding(start = 22.dp)
                                        .size(16.dp).clip(CircleShape).background(CustomerColors.red),
                                    contentAlignment = Alignment.Center
                                ) { Text("$compareCount", color = Color.White, fontSize = 9.5.sp, fontWeight = FontWeight.ExtraBold) }
                            }
                        }
                        Text(
                            t(def.label), color = if (isActive) CustomerColors.blue else CustomerColors.muted,
                            fontSize = 10.5.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * A stateless toggle chip. When active is true it switches to a blue fill, a blue border and white
 * text. The optional leading content is drawn right before the label with no gap added, so callers
 * supply their own spacing.
 */
@Composable
fun FilterChipButton(label: String, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, leading: (@Composable () -> Unit)? = null) {
    Surface(
        onClick = onClick, shape = RoundedCornerShape(20.dp), modifier = modifier,
        color = if (active) CustomerColors.blue else CustomerColors.card,
        border = BorderStroke(1.dp, if (active) CustomerColors.blue else CustomerColors.line)
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null leading draws nothing, and the label then starts at the chip's padding.
            leading?.invoke()
            Text(label, color = if (active) Color.White else CustomerColors.muted, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * For a price of zero or less, the formatted text goes through t and never gets a "+". For a
 * positive price, plus appends "+": with plus true the result is formatPriceLakh(price) followed
 * by "+".
 */
@Composable
fun priceLabel(price: Double, plus: Boolean): String {
    val base = formatPriceLakh(price)
    return if (price <= 0.0) t(base) else base + if (plus) "+" else ""
}

/**
 * compact picks a shadowed, borderless card with a larger rajdhaniBold model name and the NEW
 * badge. Non-compact draws a flat bordered card with smaller text and no badge. Tapping the card
 * calls onOpen, while the inner compare button has its own onClick and calls onToggleCompare
 * instead; selected changes only that button.
 */
@Composable
fun VehicleTile(row: VehicleRow, compact: Boolean, selected: Boolean, onOpen: () -> Unit, onToggleCompare: () -> Unit, modifier: Modifier = Modifier) {
    Surface(
        onClick = onOpen, shape = RoundedCornerShape(10.dp), modifier = modifier,
        color = CustomerColors.card,
        shadowElevation = if (compact) 3.dp else 0.dp,
        border = if (compact) null else BorderStroke(1.dp, CustomerColors.line)
    ) {
        Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Image + NEW badge
            Box(
                Modifier.fillMaxWidth().height(64.dp).clip(RoundedCornerShape(8.dp)).background(CustomerColors.blue.copy(alpha = 0.06f)),
                contentAlignment = Alignment.Center
            ) {
                // The value is read into a local so the null check smart-casts; a var property or
                // one from another module could not be smart-cast directly.
                val image = row.image
                if (image != null) {
                    AsyncImage(
                        model = image,
                        contentDescription = "${row.brandName} ${row.modelName}",
                        modifier = Modifier.fillMaxWidth().height(64.dp),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // A placeholder car icon is shown when the row has no image.
                    Icon(Icons.Outlined.DirectionsCar, null, Modifier.size(26.dp), tint = CustomerColors.muted)
                }
                // The NEW badge needs both compact and row.isLatest; a latest row in a non-compact
                // tile shows no badge.
                if (compact && row.isLatest) {
                    Box(
                        Modifier.align(Alignment.TopStart).padding(5.dp).clip(RoundedCornerShape(4.dp))
                            .background(CustomerColors.red).padding(horizontal = 5.dp, vertical = 2.dp)
                    ) { Text(t("NEW"), color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.3.sp) }
                }
            }
            // Extra space added on top of the Column's 2dp spacing between the image and the brand
            // line.
            Box(Modifier.height(2.dp))
            // The brand is uppercased and kept to one line with an ellipsis, so long names never
            // push the tile taller.
            Text(
                row.brandName.uppercase(), color = CustomerColors.blue, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                letterSpacing = 0.3.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            if (compact) {
                Text(
                    row.modelName, color = CustomerColors.ink, fontSize = 13.5.sp, fontFamily = rajdhaniBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            } else {
                Text(
                    row.modelName, color = CustomerColors.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            // minPrice is always passed with plus true, so any positive price ends in "+".
            Text(priceLabel(row.minPrice, true), color = CustomerColors.ink, fontSize = if (compact) 12.sp else 11.5.sp, fontWeight = FontWeight.ExtraBold)
            Box(Modifier.height(2.dp))
            // The compare toggle fills the tile's width. Its colours mirror FilterChipButton: blue
            // fill and border when selected, card fill and line border when not.
            Surface(
                onClick = onToggleCompare, shape = RoundedCornerShape(6.dp),
                color = if (selected) CustomerColors.blue else CustomerColors.card,
                border = BorderStroke(1.dp, if (selected) CustomerColors.blue else CustomerColors.line),
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(Modifier.padding(vertical = 5.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // When selected, a check icon replaces the swap icon and the label changes
                    // from "Compare" to "Added".
                    Icon(
                        if (selected) Icons.Filled.CheckCircle else Icons.Outlined.SwapHoriz, null,
                        Modifier.size(if (compact) 13.dp else 12.dp),
                        tint = if (selected) Color.White else CustomerColors.blue
                    )
                    Spacer(Modifier.size(3.dp))
                    Text(
                        t(if (selected) "Added" else "Compare"),
                        color = if (selected) Color.White else CustomerColors.blue,
                        fontSize = if (compact) 11.sp else 10.5.sp, fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }
    }
}
