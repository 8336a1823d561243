/*
 * Shared building blocks for the customer screens. Frames and cards take content lambdas that
 * other screens fill. Small text pieces draw colours from CustomerColors and pass labels through
 * t(). Renderers turn loosely typed listing JSON into rows and drop values that are missing or
 * blank. Vehicle tiles work with a shared compare tray: a tile shows as selected when its model
 * slug is already in the tray, and its toggle goes through the catalogue view model's browse
 * state.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.data.model.VehicleRow
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import kotlinx.serialization.json.JsonElement

/** Pushed-screen frame: back arrow and title on a card bar, content fills the rest. */
@Composable
fun StackHeaderFrame(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(CustomerColors.bg)) {
        // The background is applied before statusBarsPadding, so the card colour extends under the
        // status bar while the arrow and title sit below it.
        Row(
            Modifier.fillMaxWidth().background(CustomerColors.card).statusBarsPadding().padding(horizontal = 6.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, t("Back"), tint = CustomerColors.ink) }
            Text(title, color = CustomerColors.ink, fontSize = 20.sp, fontFamily = rajdhaniBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
        // weight(1f) gives the content all of the height left after the bar and divider, so
        // fillMaxSize children fill only that area.
        Box(Modifier.fillMaxWidth().weight(1f)) { content() }
    }
}

/** Signed-out customers are sent to login; signed-in ones see [content]. */
@Composable
fun RequireCustomer(onRedirectToLogin: () -> Unit, session: SessionViewModel = hiltViewModel(), content: @Composable () -> Unit) {
    val token by session.customerToken.collectAsState()
    // While the token is null, a one-shot effect triggers the redirect. If the token later becomes
    // null again, the effect re-enters composition and redirects once more.
    if (token != null) content() else LaunchedEffect(Unit) { onRedirectToLogin() }
}

/** Portal-list bottom bar; these lists are reached from the Account tab. */
@Composable
fun CustomerBottomBar(onTab: (NavTab) -> Unit, compareCount: Int) = BottomNavBar(NavTab.ACCOUNT, compareCount, onTab)

/** Card-coloured bordered box; clickable only when [onClick] is given. */
@Composable
fun CardBox(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    val m = modifier.fillMaxWidth().background(CustomerColors.card, shape).border(1.dp, CustomerColors.line, shape)
    // Clickable is added before the inner padding, so the whole bordered area, padding included,
    // responds to taps.
    Box((if (onClick != null) m.clickable(onClick = onClick) else m).padding(14.dp)) { content() }
}

@Composable
fun StatusPill(text: String, color: Color) {
    // The background is the same colour at 10% alpha, and the text uses it at full strength.
    Box(Modifier.background(color.copy(alpha = 0.1f), RoundedCornerShape(20.dp)).padding(horizontal = 8.dp, vertical = 4.dp)) {
        Text(text, color = color, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/** Wrapped row of small muted entries. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MetaRow(items: List<String>, modifier: Modifier = Modifier) {
    // FlowRow wraps entries onto new lines when they don't fit, with 14dp between entries and 4dp
    // between lines.
    FlowRow(modifier, horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        items.forEach { Text(it, color = CustomerColors.muted, fontSize = 11.5.sp) }
    }
}

@Composable
fun LoadingBlock() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = CustomerColors.blue) }
}

/** Centred icon, headline, body and an optional (label to action) button. */
@Composable
fun CenterMessage(body: String, tint: Color, icon: ImageVector, headline: String, action: Pair<String, () -> Unit>? = null) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, Modifier.size(40.dp), tint = tint)
        Text(headline, color = CustomerColors.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
        Text(body, color = CustomerColors.muted, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 4.dp))
        // The optional pair is unpacked into the button label and its click handler; with no pair,
        // no button is drawn.
        action?.let { (label, onClick) ->
            Surface(onClick = onClick, shape = RoundedCornerShape(10.dp), color = CustomerColors.blue, modifier = Modifier.padding(top = 14.dp)) {
                Text(label, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
            }
        }
    }
}

/** ₹ amount with Indian grouping; "—" when absent. */
fun formatCurrency(n: Double?): String = n?.let(::formatInr) ?: "—"

/** Black full-screen pager over [images], opened at [start]. */
@Composable
fun FullscreenImageViewer(images: List<String>, start: Int, onDismiss: () -> Unit) {
    // Turning off platform default width lets the black box span the whole screen rather than a
    // dialog-sized window.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // start only sets the first page shown, and the page count follows images.size. An
            // empty list gives a pager with no pages.
            HorizontalPager(rememberPagerState(start) { images.size }, Modifier.fillMaxSize()) { page ->
                AsyncImage(images[page], null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
            // Declared after the pager so it draws on top of the images.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(8.dp)) {
                Icon(Icons.Filled.Close, t("Close"), tint = Color.White)
            }
        }
    }
}

/** Used-car spec table; rows without a value are left out. */
@Composable
fun SpecsContent(listing: JsonElement) {
    Column {
        SectionLabel0(t("SPECIFICATIONS"))
        // Whole-number fields go through toLong() so that, for example, year 2019.0 shows as
        // "2019", not "2019.0". The km value is grouped and given a " km" suffix.
        listOf(
            "Year" to listing.num("year")?.toLong()?.toString(),
            "Km Driven" to listing.num("kmDriven")?.let { "${groupIndian(it)} km" },
            "Fuel" to listing.str("fuelType"),
            "Transmission" to listing.str("transmission"),
            "Colour" to listing.str("color"),
            "Owners" to listing.num("ownerCount")?.toLong()?.toString(),
            "City" to listing.str("city"),
        ).forEach { (label, value) ->
            if (!value.isNullOrBlank()) Row(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
                Text(t(label), color = CustomerColors.muted, fontSize = 12.5.sp, modifier = Modifier.weight(1f))
                Text(value, color = CustomerColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
fun DescriptionContent(text: String) {
    Column {
        SectionLabel0(t("DESCRIPTION"))
        Text(text, color = CustomerColors.ink, fontSize = 13.sp, lineHeight = 19.sp)
    }
}

/** Label of the dark call-seller button. */
@Composable
fun CallSellerContent(listing: JsonElement) {
    Row(Modifier.padding(vertical = 13.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Call, null, Modifier.size(18.dp), tint = Color.White)
        Text(
            listOfNotNull(t("Call Seller"), listing.str("sellerName")?.takeIf { it.isNotBlank() }).joinToString(" · "),
            color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp),
        )
    }
}

/** Grid card of one listing; opens by id, the finance badge starts a used-vehicle enquiry. */
@Composable
fun UsedCarCard(listing: JsonElement, onOpen: (String) -> Unit, onEnquiry: (String) -> Unit, context: Context) {
    Surface(
        onClick = { listing.str("id")?.let(onOpen) }, shape = RoundedCornerShape(10.dp),
        color = CustomerColors.card, border = BorderStroke(1.dp, CustomerColors.line),
    ) { UsedCarCardContent(listing, { onEnquiry(listing.enquiryRoute()) }, context) }
}

/** Category grid tile: [freshness] shows the NEW badge, [imageUrl] overrides the row image. */
@Composable
fun VehicleCard(item: VehicleRow, imageUrl: String?, freshness: Boolean, onClick: () -> Unit, onCompare: (VehicleRow) -> Unit, compareOn: Boolean) {
    VehicleTile(
        item.copy(image = imageUrl ?: item.image, isLatest = item.isLatest || freshness),
        compact = true, selected = compareOn, onOpen = onClick, onToggleCompare = { onCompare(item) },
    )
}

/** Home inventory grid; Compare toggles the shared tray. */
@Composable
fun VehicleList(vehicles: List<VehicleRow>, compare: List<CompareItem>, onOpen: (String, String) -> Unit, viewModel: CatalogueViewModel) {
    // Three fixed columns with 10dp gaps.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keys join the brand and model slugs. Two rows with the same pair would repeat a key,
        // which a lazy grid rejects.
        items(vehicles, key = { "${it.brandSlug}-${it.modelSlug}" }) { row ->
            VehicleTile(
                row, compact = true, selected = compare.any { it.modelSlug == row.modelSlug },
                onOpen = { onOpen(row.brandSlug, row.modelSlug) },
                onToggleCompare = { viewModel.browse.toggleCompare(row.toCompareItem()) },
            )
        }
    }
}
