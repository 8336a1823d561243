/*
 * Renders the used-car marketplace for customers: a two-column grid of listings and a detail
 * screen for one listing, each driven by a view model whose state carries loading, refreshing,
 * error and data fields. Listings stay raw JSON and are read through the str and num helpers and
 * the small extension functions above the screens, so missing fields fall back to empty text or
 * zero rather than failing. The grid screen starts its own load and reloads on retry or
 * pull-to-refresh, while the detail screen only reads state. Finance eligibility compares the
 * listing year with the current calendar year, and enquiries leave through a route string handed
 * to the caller.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.PortalList
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.navigation.Routes
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import java.util.Calendar
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

// A used car up to this many years old is eligible for finance.
private const val FINANCE_ELIGIBLE_MAX_AGE = 10
// "finance available" green
private val GREEN = Color(0xFF159447)
// No-accident teal
internal val TEAL = Color(0xFF0F766E)

/**
 * Joins brand, model and an optional variant with single spaces, and adds the variant only when it
 * is non-blank. For example, brand X, model Y and variant Z give "X Y Z", while a blank variant
 * gives "X Y". A missing brand leaves a leading space.
 */
private fun JsonElement.listingDesc(): String =
    "${str(this, "brand") ?: ""} ${str(this, "model") ?: ""}${str(this, "variant")?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""}"

/**
 * Gives an empty list when the receiver is not an object or "images" is not an array. Elements
 * whose jsonPrimitive access throws, such as nested objects, are dropped one by one.
 */
internal fun JsonElement.images(): List<String> =
    ((this as? JsonObject)?.get("images") as? JsonArray)
        ?.mapNotNull { runCatching { it.jsonPrimitive.content }.getOrNull() }
        ?: emptyList()

/**
 * A missing year counts as 0, so the age equals the current year and always exceeds
 * FINANCE_ELIGIBLE_MAX_AGE. A listing eight years old gives 8, which passes the limit of 10, and a
 * future year gives a negative age, which also passes.
 */
internal fun JsonElement.age(): Int = Calendar.getInstance().get(Calendar.YEAR) - (num(this, "year")?.toInt() ?: 0)

/** Enquiry route for this listing, with a message prefilled from its details. Type = USED_VEHICLE. */
internal fun JsonElement.enquiryRoute(): String {
    val desc = listingDesc()
    // A missing year appears as 0 in both the purpose and the prefilled message.
    val year = num(this, "year")?.toLong() ?: 0L
    // A missing kmDriven is formatted as zero, not left out.
    val km = groupIndian(num(this, "kmDriven") ?: 0.0)
    val purpose =
        "$desc ($year) — Used Car"
    // Missing id or seller fields become empty strings, so the labels and the " · " separator
    // still appear in the message.
    val prefill =
        "Interested in used car listing: $desc, $year, $km km, ${formatPriceLakhShort(num(this, "price") ?: 0.0)}. " +
            "Listing ID: ${str(this, "id") ?: ""}. Seller: ${str(this, "sellerName") ?: ""} · ${str(this, "sellerMobile") ?: ""}."
    // Only builds the route string; the caller decides to navigate by passing it to onEnquiry.
    return Routes.enquiry(purpose, customerNotes = prefill, enquiryType = "USED_VEHICLE")
}

/** Opens the dialer for the seller's number; does nothing when there is no number. */
internal fun callSeller(context: Context, mobile: String?) {
    // A null or blank number returns before any intent is built, so the tap does nothing.
    if (mobile.isNullOrBlank()) return
    // Failures from startActivity, such as no app handling ACTION_DIAL, are swallowed and the tap
    // silently does nothing.
    runCatching {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. NEW_TASK
        // lets this start from a context that is not an Activity.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Reusable inline, pulsing "Finance available" action. Pulses in scale and alpha. */
@Composable
internal fun FinanceAvailableBadge(onClick: () -> Unit) {
    // Runs for as long as the badge stays in composition.
    val pulse = rememberInfiniteTransition(label = "finance-pulse")
    // k goes from 0 to 1 over 900 ms and back again, because RepeatMode.Reverse makes the pulse
    // smooth instead of jumping.
    val k by pulse.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "k",
    )
    // k is read inside the graphicsLayer block, so each animation frame updates only the layer and
    // does not recompose the Text.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .graphicsLayer {
                // Alpha moves between 0.65 and 1.0.
                alpha = 0.65f + 0.35f * k
                // Scale moves between 0.97 and 1.04, so at its peak the badge grows slightly past
                // its laid-out width.
                scaleX = 0.97f + 0.07f * k
                scaleY = 0.97f + 0.07f * k
            },
        shape = RoundedCornerShape(6.dp),
        color = GREEN,
    ) { Text(t("Finance Available"), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 4.dp)) }
}

/** Empty used-car list: invites the user to sell. */
@Composable
fun EmptyListingsMessage(onSell: () -> Unit) =
    CenterMessage(t("Be the first to list your car for sale."), CustomerColors.muted, Icons.Outlined.DirectionsCar, t("No vehicles listed yet"), t("Sell Your Car") to onSell)

/** Used cars grid. */
@Composable
fun UsedCarsScreen(
    onOpen: (String) -> Unit,
    onSell: () -> Unit,
    onEnquiry: (String) -> Unit,
    viewModel: PortalListViewModel = hiltViewModel(),
) {
    // Recomposes the whole screen whenever the view model publishes new state.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load(PortalList.USED_CARS) }

    // Header row with the title, the listing count and the Sell action.
    Column(Modifier.fillMaxSize().background(CustomerColors.bg)) {
        Row(
            Modifier.fillMaxWidth().background(CustomerColors.card).statusBarsPadding().padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(t("Used Vehicles"), color = CustomerColors.ink, fontSize = 22.sp, fontFamily = rajdhaniBold)
                // The subtitle picks the singular phrase only when there is exactly one item, so
                // zero shows "0 vehicles available".
                Text(
                    if (state.loading) t("Loading…") else t(if (state.items.size != 1) "{n} vehicles available" else "{n} vehicle available", "n" to state.items.size),
                    color = CustomerColors.muted, fontSize = 12.5.sp, modifier = Modifier.padding(top = 2.dp),
                )
            }
            // Sell — compact pill in the header row.
            Surface(onClick = onSell, shape = RoundedCornerShape(10.dp), color = CustomerColors.blue) {
                Text(t("Sell"), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))

        // Loading is checked first, so an error left over from an earlier attempt stays hidden
        // while a new load runs.
        when {
            state.loading -> LoadingBlock()
            // The retry calls load without refresh, the same as the first load, so the full
            // loading block shows again instead of the refresh indicator.
            state.error != null -> CenterMessage(state.error ?: t("Could not load listings."), CustomerColors.red, Icons.Outlined.ErrorOutline, t("Something went wrong"), t("Try Again") to { viewModel.load(PortalList.USED_CARS) })
            else -> PullToRefreshBox(isRefreshing = state.refreshing, onRefresh = { viewModel.load(PortalList.USED_CARS, refresh = true) }, modifier = Modifier.weight(1f)) {
                // The grid sits inside PullToRefreshBox even when empty, so the user can still
                // pull to reload an empty list.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The empty message spans both columns, so it is centred across the grid
                    // instead of filling one cell.
                    if (state.items.isEmpty()) item(span = { GridItemSpan(2) }) { EmptyListingsMessage(onSell) }
                    items(state.items) { listing -> UsedCarCard(listing, onOpen, onEnquiry, context) }
                }
            }
        }
    }
}

/** Used car detail — gallery + details + specs + call seller. */
@Composable
fun UsedCarDetailScreen(
    onBack: () -> Unit,
    onEnquiry: (String) -> Unit,
    viewModel: UsedCarDetailViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Detail state is read but never loaded here, so the view model must fetch the listing itself.
    StackHeaderFrame(t("Vehicle Details"), onBack) {
        // Copied to a local so the else branch can smart-cast it to non-null.
        val listing = state.data
        when {
            state.loading -> LoadingBlock()
            // A missing listing with no error is shown as "Listing not found." with the same
            // layout as a real error.
            state.error != null || listing == null -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Outlined.ErrorOutline, null, Modifier.size(32.dp), tint = CustomerColors.muted)
                Text(state.error ?: t("Listing not found."), color = CustomerColors.muted, fontSize = 13.5.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 10.dp))
                Surface(onClick = onBack, shape = RoundedCornerShape(10.dp), color = CustomerColors.blue) {
                    Text(t("Go Back"), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
                }
            }
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // The gallery receives an empty list when the listing has no usable images.
                ImageGallery(listing.images(), height = 260.dp)
                Column(Modifier.padding(18.dp)) {
                    Text(listing.listingDesc(), color = CustomerColors.ink, fontSize = 22.sp, fontFamily = rajdhaniBold)
                    // A missing year shows as empty text, so the line then begins with " · ". A
                    // missing city leaves a trailing separator.
                    Text(
                        "${num(listing, "year")?.toLong() ?: ""} · ${groupIndian(num(listing, "kmDriven") ?: 0.0)} km · ${str(listing, "city") ?: ""}",
                        color = CustomerColors.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 3.dp),
                    )
                    // A missing price is shown as a formatted zero, not hidden.
                    Text(formatPriceLakhShort(num(listing, "price") ?: 0.0), color = CustomerColors.blue, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 6.dp))
                    // The loan button appears only for listings within the age limit. It reuses
                    // the same prefilled USED_VEHICLE enquiry route as other enquiries.
                    if (listing.age() <= FINANCE_ELIGIBLE_MAX_AGE)
                        Surface(onClick = { onEnquiry(listing.enquiryRoute()) }, shape = RoundedCornerShape(10.dp), color = GREEN, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                            Text(t("Apply for Vehicle Loan"), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 12.dp))
                        }
                    // The badge shows only when the field reads exactly "false". A missing field,
                    // "true" or any other value shows nothing.
                    if (str(listing, "isAccidental") == "false")
                        Row(Modifier.padding(top = 10.dp).background(TEAL.copy(alpha = 0.1f), RoundedCornerShape(20.dp)).padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.VerifiedUser, null, Modifier.size(13.dp), tint = TEAL)
                            Text(t("No Accident History"), color = TEAL, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 5.dp))
                        }
                    CardBox(Modifier.padding(top = 14.dp)) { SpecsContent(listing) }
                    // The description card is left out when the text is missing or blank.
                    str(listing, "description")?.takeIf { it.isNotBlank() }?.let { CardBox(Modifier.padding(top = 14.dp)) { DescriptionContent(it) } }
                    // Tapping passes the raw sellerMobile to callSeller, which does nothing when
                    // it is missing.
                    Surface(onClick = { callSeller(context, str(listing, "sellerMobile")) }, shape = RoundedCornerShape(10.dp), color = CustomerColors.ink, modifier = Modifier.fillMaxWidth().padding(top = 18.dp)) {
                        CallSellerContent(listing)
                    }
                }
            }
        }
    }
}

/**
 * Muted, extra-bold caption with wide letter spacing and an 8 dp gap below it, for use as a
 * heading above a block of content.
 */
@Composable
internal fun SectionLabel0(text: String) {
    Text(text, color = CustomerColors.muted, fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp, modifier = Modifier.padding(bottom = 8.dp))
}
