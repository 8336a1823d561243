/*
 * Builds the customer home screen: a gradient hero, a search field with a filters button, a quick
 * menu, quick chips, a result count, an optional compare banner and the vehicle list. HomeScreen
 * reads the catalogue state, the shared filters and the compare list from CatalogueViewModel. It
 * keeps the search text and the selected chip locally, then combines all four into the filtered
 * list through applyBrowseFilters. Taps that leave the screen go to the caller's callbacks. Filter
 * changes from the quick menu go back through viewModel.browse, so the flows update and the list
 * is filtered again.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.data.model.VehicleFilters
import com.solbenor.android.data.model.VehicleRow
import com.solbenor.android.data.model.applyBrowseFilters
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

/**
 * Customer home: hero band, search and filters, quick menu, quick chips,
 * result count, compare banner and the vehicle list.
 */
private const val CONTACT_PHONE = "5550100200"

/** Quick-menu entries shown under the search row. */
private val MENU = listOf(
    MenuItem("newCar", "New Car", Color(0xFFE7F0FF), Color(0xFF146BFF), Icons.Outlined.DirectionsCar),
    MenuItem("usedCar", "Used Car", Color(0xFFFFF1E0), Color(0xFFB4872E), Icons.Outlined.History),
    MenuItem("sellUsedCar", "Sell Your Car", Color(0xFFFFE9E9), Color(0xFFC0392B), Icons.Outlined.LocalOffer),
    MenuItem("newCarLoan", "New Vehicle Loan", Color(0xFFFFF9DB), Color(0xFFB8860B), Icons.Outlined.AccountBalanceWallet),
    MenuItem("usedCarLoan", "Used Car Loan", Color(0xFFFDEBD3), Color(0xFFB4611A), Icons.Outlined.Payments),
    MenuItem("insurance", "Insurance", Color(0xFFE0F7F5), Color(0xFF0E9F8F), Icons.Outlined.VerifiedUser),
    MenuItem("whatsapp", "WhatsApp Us", Color(0xFFE4F8EE), Color(0xFF25D366), Icons.AutoMirrored.Outlined.Chat),
)

/**
 * Navigation stays with the caller: every callback parameter is only invoked, never stored. The
 * view model is injected through Hilt unless a test or preview passes one in.
 */
@Composable
fun HomeScreen(
    onTab: (NavTab) -> Unit,
    onOpenVehicle: (brandSlug: String, modelSlug: String) -> Unit,
    onOpenFilters: () -> Unit,
    onOpenCompare: () -> Unit,
    onUsedCars: () -> Unit,
    onSellCar: () -> Unit,
    onCategories: () -> Unit,
    onLoanCalculator: () -> Unit,
    onInsurance: () -> Unit,
    onTrackEnquiry: () -> Unit,
    viewModel: CatalogueViewModel = hiltViewModel(),
) {
    // All three flows are collected as Compose state, so any new emission recomposes the screen,
    // including the filtered list and the badges that depend on it.
    val state by viewModel.state.collectAsState()
    val filters by viewModel.browse.filters.collectAsState()
    val compare by viewModel.browse.compare.collectAsState()
    // Search text and the selected chip use rememberSaveable, so they survive rotation and
    // recreation. Filters live in the view model and outlive this screen.
    var search by rememberSaveable { mutableStateOf("") }
    var quick by rememberSaveable { mutableStateOf(Quick.ALL) }
    val uriHandler = LocalUriHandler.current

    // The filtered list is recomputed only when the rows, search text, chip or filters change.
    // Typing a letter re-runs the filter once, but recompositions from other state reuse the
    // cached list. The chip is passed by its enum name.
    val filtered = remember(state.rows, search, quick, filters) {
        applyBrowseFilters(state.rows, quick.name, filters, search)
    }

    // Only the bottom inset is applied to the column, so the hero gradient can extend up behind
    // the status bar.
    Scaffold(
        bottomBar = { BottomNavBar(NavTab.HOME, compare.size, onTab) },
        containerColor = CustomerColors.bg,
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(bottom = inner.calculateBottomPadding())) {

            // Hero band: gradient with rounded bottom corners, wordmark over the tagline.
            Box(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(bottomStart = 22.dp, bottomEnd = 22.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF146BFF),
                                Color(0xFF7146FF),
                            ),
                        ),
                    ),
            ) {
                // statusBarsPadding sits inside the gradient box, so the colour fills the status
                // bar area while the text starts below it. The 34dp bottom padding leaves room for
                // the search row, which is pulled up 20dp over this edge.
                Column(Modifier.statusBarsPadding().padding(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 34.dp)) {
                    // The wordmark is two Texts in a Row, so the second half can be drawn at 85%
                    // alpha. Neither half goes through t, so the wordmark is never translated.
                    Row {
                        Text(
                            "MK", fontFamily = rajdhaniBold, fontSize = 22.sp,
                            color = Color.White, letterSpacing = 0.3.sp,
                        )
                        Text(
                            " FINANCE", fontFamily = rajdhaniBold, fontSize = 22.sp,
                            color = Color.White.copy(alpha = 0.85f), letterSpacing = 0.3.sp,
                        )
                    }
                    // The tagline goes through t, unlike the wordmark above it.
                    Text(
                        t("Buy, finance & insure — all in one place"),
                        modifier = Modifier.padding(top = 6.dp),
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Search field and filters button, pulled up over the hero's bottom edge.
            Row(
                Modifier
                    .padding(horizontal = 18.dp)
                    .offset(y = (-20).dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // weight(1f) gives the search surface all the width left after the fixed 48dp
                // filters button and the 10dp gap.
                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    color = CustomerColors.card,
                    shadowElevation = 3.dp,
                ) {
                    // Each keystroke updates the saveable search state, which is one of the keys
                    // of the filtered list.
                    SearchField(value = search, onChange = { search = it })
                }
                // The filters button is 54dp tall to match the SearchField row, so both surfaces
                // line up. Its badge reflects the shared filters.
                Surface(
                    onClick = onOpenFilters,
                    modifier = Modifier.width(48.dp).height(54.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = CustomerColors.card,
                    shadowElevation = 3.dp,
                ) { FiltersContent(filters = filters) }
            }

            // Quick menu.
            LazyRow(
                modifier = Modifier.offset(y = (-2).dp).height(96.dp),
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Menu keys serve as stable item keys and also select the branch below. The when
                // has no else branch, so a key without a matching branch does nothing on tap.
                items(MENU, key = { it.key }) { item ->
                    MenuItemCard(item) {
                        // "newCar" stays on this screen. It copies the current filters with the
                        // first constructor property set to a set holding "CAR", and pushes the
                        // result through setFilters, which refilters the list. The other keys call
                        // navigation callbacks, or open an external URI through the platform URI
                        // handler.
                        when (item.key) {
                            "newCar" -> { viewModel.browse.setFilters(filters.copy(setOf("CAR"))) }
                            "usedCar" -> onUsedCars()
                            "sellUsedCar" -> onSellCar()
                            "insurance" -> onInsurance()
                            "newCarLoan" -> onCategories()
                            "usedCarLoan" -> onLoanCalculator()
                            "whatsapp" -> uriHandler.openUri("https://wa.me/915550100200")
                        }
                    }
                }
            }

            // Quick chips.
            LazyRow(
                modifier = Modifier.height(40.dp),
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips appear in Quick's declaration order. Exactly one is selected at a time,
                // and tapping a chip replaces the saved selection.
                items(Quick.entries, key = { it.name }) { q ->
                    QuickChip(q, selected = quick) { quick = it }
                }
            }

            // Meta row + Track My Enquiry.
            Row(
                Modifier.fillMaxWidth().padding(start = 18.dp, end = 18.dp, top = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Picks the singular template only for exactly one result and passes the count as
                // n. For example, 1 uses "{n} vehicle", while 0 or 5 use "{n} vehicles".
                Text(
                    t(if (filtered.size == 1) "{n} vehicle" else "{n} vehicles", "n" to filtered.size),
                    color = CustomerColors.muted, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                )
                Text(
                    t("Track My Enquiry →"),
                    modifier = Modifier.clickable(onClick = onTrackEnquiry),
                    color = CustomerColors.blue, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                )
            }

            // Compare banner.
            if (compare.isNotEmpty()) {
                // Shown only while the compare list has entries. Tapping anywhere on the banner
                // opens the compare screen.
                Surface(
                    onClick = onOpenCompare,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(top = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = CustomerColors.ink,
                ) { CompareBanner(compare) }
            }

            // Inventory: spinner on first load, error message when nothing loaded,
            // otherwise the pull-to-refresh list filling the rest of the column.
            if (state.loading && state.rows.isEmpty()) {
                // The spinner appears only on a load with no rows yet. A reload that already has
                // rows keeps the list visible instead.
                Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.TopCenter) {
                    CircularProgressIndicator(color = CustomerColors.blue)
                }
            } else if (state.error != null && state.rows.isEmpty()) {
                // An error replaces the list only when there are no rows. With rows present, the
                // list below stays and the error is not shown here. The elvis is needed because
                // each read of the delegated state goes back through the State, so the earlier
                // null check does not smart-cast.
                CenterMessage(
                    body = state.error ?: "",
                    tint = CustomerColors.red,
                    icon = Icons.Outlined.ErrorOutline,
                    headline = t("Something went wrong"),
                    action = t("Try Again") to viewModel::retry,
                )
            } else {
                // weight(1f) makes the refresh box fill the rest of the column. The refreshing
                // flag is separate from loading, so a pull-to-refresh keeps the list on screen
                // rather than switching to the spinner.
                PullToRefreshBox(
                    isRefreshing = state.refreshing,
                    onRefresh = viewModel::refresh,
                    modifier = Modifier.weight(1f),
                ) {
                    // The list gets the already filtered rows, plus the compare list and view
                    // model for its own per-row actions.
                    VehicleList(
                        vehicles = filtered, compare = compare, onOpen = onOpenVehicle,
                        viewModel = viewModel,
                    )
                }
            }
        }
    }
}

/** Maps a catalogue row to a compare entry. */
fun VehicleRow.toCompareItem() = CompareItem(
    brandName = brandName,
    modelName = modelName,
    brandSlug = brandSlug,
    modelSlug = modelSlug,
    minPrice = minPrice,
    fuelTypes = fuelTypes,
    transmissions = transmissions,
    image = image,
)

/**
 * The field is drawn without its own background. The surrounding Surface in HomeScreen supplies
 * the shape, colour and shadow.
 */
@Composable
private fun SearchField(value: String, onChange: (String) -> Unit) {
    Row(Modifier.height(54.dp).padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Search, null, Modifier.size(20.dp), tint = CustomerColors.muted)
        // singleLine keeps Enter from inserting a newline. The text style is set explicitly
        // because BasicTextField applies no theme styling of its own.
        BasicTextField(
            value, onChange, Modifier.weight(1f).padding(start = 10.dp), singleLine = true,
            textStyle = TextStyle(color = CustomerColors.ink, fontSize = 14.sp),
            decorationBox = { inner ->
                Box { if (value.isEmpty()) Text(t("Search brand, model or variant"), color = CustomerColors.muted, fontSize = 14.sp); inner() }
            },
        )
    }
}

/** Filters button content: icon plus a badge with the number of active filters. */
@Composable
fun FiltersContent(filters: VehicleFilters) {
    // The badge is aligned to the top end of a box that fills the whole button.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // "Filters" is passed as the icon's content description, so screen readers announce the
        // button.
        Icon(Icons.Outlined.Tune, t("Filters"), tint = CustomerColors.ink)
        // The badge appears only when at least one filter is active. For example, an activeCount
        // of 3 draws "3" in a 16dp red circle.
        if (filters.activeCount > 0) Box(
            Modifier.align(Alignment.TopEnd).padding(7.dp).size(16.dp).clip(CircleShape).background(CustomerColors.red),
            contentAlignment = Alignment.Center,
        ) { Text("${filters.activeCount}", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold) }
    }
}

/**
 * Each card is a fixed 64dp wide, so items line up evenly in the LazyRow, and the whole column,
 * icon and label, takes the tap.
 */
@Composable
private fun MenuItemCard(item: MenuItem, onClick: () -> Unit) {
    Column(Modifier.width(64.dp).clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)).background(item.bg), contentAlignment = Alignment.Center) {
            Icon(item.icon, null, Modifier.size(24.dp), tint = item.tint)
        }
        // Labels are translated at draw time and allowed two lines, so longer translations wrap
        // instead of being cut to one line.
        Text(
            t(item.label), Modifier.padding(top = 6.dp), color = CustomerColors.ink, fontSize = 10.5.sp, lineHeight = 12.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2,
        )
    }
}

@Composable
private fun QuickChip(q: Quick, selected: Quick, onSelect: (Quick) -> Unit) {
    // Copying the icon to a local val lets the null check below also cover the lambda that draws
    // it.
    val icon = q.icon
    val on = q == selected
    // The leading slot gets null when the chip has no icon. When it has one, the icon is tinted
    // white on the selected chip and muted otherwise.
    FilterChipButton(
        t(q.label), on, onClick = { onSelect(q) },
        leading = if (icon == null) null else {
            { Icon(icon, null, Modifier.padding(end = 4.dp).size(14.dp), tint = if (on) Color.White else CustomerColors.muted) }
        },
    )
}

/**
 * rememberUpdatedState wraps the list in a State that always holds the latest value. That wrapper
 * is passed to CompareCountLabel, and the returned value is invoked immediately.
 */
@Composable
private fun CompareBanner(compare: List<CompareItem>) = CompareCountLabel(rememberUpdatedState(compare))()
