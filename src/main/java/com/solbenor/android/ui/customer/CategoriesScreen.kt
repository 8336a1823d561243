/*
 * Shows the catalogue by category: a left rail of category codes and a two-column grid of the
 * vehicles in the selected code. The view model supplies the catalogue rows and the compare list.
 * The rail's codes come from the rows themselves, ordered by CATEGORY_ORDER. One saved selection
 * string drives both the rail highlight and the grid filter. CAT_META turns each code into a
 * label, two colours and an icon, and catLabel translates that label for display.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Agriculture
import androidx.compose.material.icons.outlined.AirportShuttle
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Construction
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.CATEGORY_ORDER
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

/** Category browser: a left rail of categories present in the catalogue and a grid of the selected category's vehicles. */
@Composable
fun CategoriesScreen(
    onTab: (NavTab) -> Unit,
    onOpenVehicle: (String, String) -> Unit,
    viewModel: CatalogueViewModel = hiltViewModel(),
) {
    // Every new catalogue state recomposes the screen, and both derived lists below are keyed on
    // its rows.
    val state by viewModel.state.collectAsState()
    // The compare list feeds two places: the badge count in the bottom bar and each card's
    // compareOn highlight.
    val compare by viewModel.browse.compare.collectAsState()
    // Holds a category code, with "ALL" meaning no filter. rememberSaveable keeps it across
    // configuration changes. If a refresh removes every row of the selected code, the selection
    // stays: the rail no longer shows it and the grid renders no cards.
    var selected by rememberSaveable { mutableStateOf("ALL") }

    // Rebuilt only when the rows change. The order comes from CATEGORY_ORDER, and codes with no
    // rows are dropped. For example, rows tagged only CAR and AT give ["ALL", "CAR", "AT"]. A row
    // whose category is not in CATEGORY_ORDER can still appear under ALL, but it gets no rail
    // entry of its own.
    val categories = remember(state.rows) {
        listOf("ALL") + CATEGORY_ORDER.filter { cat -> state.rows.any { it.category == cat } }
    }
    // "ALL" passes the rows through unfiltered. Any other code keeps only rows whose category
    // equals it exactly.
    val filtered = remember(state.rows, selected) {
        if (selected == "ALL") state.rows else state.rows.filter { it.category == selected }
    }

    // Only the bottom inset is applied from the Scaffold, because the header below handles the
    // status bar itself.
    Scaffold(
        bottomBar = { BottomNavBar(NavTab.CATEGORIES, compare.size, onTab) },
        containerColor = CustomerColors.bg,
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(bottom = inner.calculateBottomPadding())) {
            // statusBarsPadding comes after background, so the card colour extends behind the
            // status bar while the title sits below it.
            Box(
                Modifier.fillMaxWidth().background(CustomerColors.card)
                    .statusBarsPadding().padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 10.dp),
            ) {
                Text(t("Category"), color = CustomerColors.ink, fontSize = 22.sp, fontFamily = rajdhaniBold)
            }

            // weight(1f) gives the rail and grid all the height left between the header and the
            // bottom bar.
            Row(Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                // Left rail
                Box(Modifier.width(84.dp).fillMaxHeight().background(CustomerColors.card)) {
                    LazyColumn(
                        contentPadding = PaddingValues(vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Keying by code keeps each rail item tied to its category when the list
                        // changes as rows load.
                        items(categories, key = { it }) { cat ->
                            val on = cat == selected
                            // Codes without a CAT_META entry borrow the ALL colours and icon.
                            // Their label still comes from catLabel, which falls back to the raw
                            // code.
                            val meta = CAT_META[cat] ?: CAT_META["ALL"]!!
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .background(if (on) Color(0xFFEFF6FF) else Color.Transparent)
                                    .clickable { selected = cat }
                                    .padding(horizontal = 0.dp, vertical = 10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The selected item swaps its per-category colours for the shared
                                // blue circle with a white icon.
                                Box(
                                    Modifier.size(40.dp).clip(CircleShape)
                                        .background(if (on) CustomerColors.blue else meta.bg),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(meta.icon, null,
                                        tint = if (on) Color.White else meta.fg, modifier = Modifier.size(20.dp))
                                }
                                // One line with an ellipsis, since the rail is only 84dp wide and
                                // labels such as Construction may not fit at 10sp.
                                Text(
                                    catLabel(cat), color = if (on) CustomerColors.blueDark else CustomerColors.ink,
                                    fontSize = 10.sp, fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                    // Drawn last inside the rail Box, so this 1dp divider sits on top of the list
                    // along the rail's right edge.
                    Box(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(1.dp).background(CustomerColors.line))
                }

                // Right grid
                if (state.loading && state.rows.isEmpty()) {
                    // The spinner appears only when nothing has loaded yet. During a refresh that
                    // already has rows, the grid stays visible.
                    Box(
                        Modifier.weight(1f).padding(top = 40.dp),
                        contentAlignment = Alignment.TopCenter,
                    ) { CircularProgressIndicator(color = CustomerColors.blue) }
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        if (filtered.isEmpty()) {
                            item(span = { GridItemSpan(2) }) {}
                        }
                        // Cards are keyed by brand and model slug together, so each pair must be
                        // unique within filtered, because lazy grids reject duplicate keys. The
                        // compare highlight, however, matches on modelSlug alone.
                        items(filtered, key = { "${it.brandSlug}-${it.modelSlug}" }) { row ->
                            VehicleCard(
                                item = row,
                                imageUrl = viewModel.imageOf(row.brandSlug, row.modelSlug),
                                freshness = viewModel.freshnessOf(row.brandSlug),
                                onClick = { onOpenVehicle(row.brandSlug, row.modelSlug) },
                                onCompare = { viewModel.toggleCompare(it) },
                                compareOn = compare.any { it.modelSlug == row.modelSlug },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps each category code to a label, two colours and an icon. Several codes share the same icon,
 * and some share colours, so the label is what tells them apart in the rail.
 */
private val CAT_META = mapOf(
    "ALL" to CatMeta("All", Color(0xFF374357), Color(0xFFEEF1F5), Icons.Outlined.Apps),
    "CAR" to CatMeta("Cars", Color(0xFF146BFF), Color(0xFFE7F0FF), Icons.Outlined.DirectionsCar),
    "LCV" to CatMeta("LCV", Color(0xFFB4872E), Color(0xFFFFF1E0), Icons.Outlined.LocalShipping),
    "MCV" to CatMeta("MCV", Color(0xFFC0392B), Color(0xFFFFE9E9), Icons.Outlined.LocalShipping),
    "ICV" to CatMeta("ICV", Color(0xFFB4872E), Color(0xFFFFF1E0), Icons.Outlined.LocalShipping),
    "HCV" to CatMeta("HCV", Color(0xFF0F766E), Color(0xFFE4F8EE), Icons.Outlined.LocalShipping),
    "SCV" to CatMeta("SCV", Color(0xFF7146FF), Color(0xFFF1E9FF), Icons.Outlined.AirportShuttle),
    "MAV" to CatMeta("Bus", Color(0xFF0E9F8F), Color(0xFFE0F7F5), Icons.Outlined.DirectionsBus),
    "CEV" to CatMeta("Construction", Color(0xFFB8860B), Color(0xFFFFF9DB), Icons.Outlined.Construction),
    "AT" to CatMeta("Tractor", Color(0xFF0F766E), Color(0xFFE4F8EE), Icons.Outlined.Agriculture),
)

/** Rail label of a category code, translated; unknown codes show as is. */
@Composable
fun catLabel(cat: String): String = t(CAT_META[cat]?.label ?: cat)
