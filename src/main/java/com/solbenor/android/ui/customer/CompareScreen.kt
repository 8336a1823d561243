/*
 * Shows a side-by-side comparison of the vehicles in the shared compare list. CompareScreen reads
 * that list from the browse state on the view model and asks the view model to load details each
 * time the list changes. It then shows an empty prompt, a spinner or CompareTable. CompareTable
 * pairs each list item with its loaded detail and chosen variant to form one column. It merges
 * every column's specs into one ordered set of rows, and every cell is drawn at the same fixed
 * width so the header, rows and dividers line up.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.formatPriceLakh
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.serialization.json.JsonObject

/**
 * Every vehicle column, header or spec cell, is exactly this wide, which is what keeps the columns
 * aligned and lets the divider width be computed from a count.
 */
private val COL_WIDTH = 140.dp
/**
 * Width of the left label column; the header row leaves an empty box this wide so vehicle headers
 * sit above their spec cells.
 */
private val LABEL_WIDTH = 140.dp

@Composable
fun CompareScreen(
    onTab: (NavTab) -> Unit,
    onBrowse: () -> Unit,
    viewModel: CompareViewModel = hiltViewModel(),
) {
    // The same list drives the bottom bar's badge count, so removing or clearing here updates the
    // badge too.
    val items by viewModel.browse.compare.collectAsState()
    val state by viewModel.state.collectAsState()
    // Keyed on the list, so load runs on first composition and again after every add, remove or
    // clear.
    LaunchedEffect(items) { viewModel.load(items) }

    Scaffold(
        bottomBar = { BottomNavBar(NavTab.COMPARE, items.size, onTab) },
        containerColor = CustomerColors.bg,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding())) {
            // Branch order matters: an empty list shows the prompt even while state.loading is
            // true, and the table only appears once loading is false.
            when {
                // Empty state, with a button that hands navigation to the caller through onBrowse.
                items.isEmpty() -> Column(
                    Modifier.fillMaxSize().padding(30.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Filled.SwapHoriz,
                        contentDescription = null,
                        tint = CustomerColors.blue,
                        modifier = Modifier.size(40.dp).padding(bottom = 10.dp),
                    )
                    Text(
                        t("Nothing to compare yet"),
                        fontWeight = FontWeight.Bold,
                        fontSize = 17.sp,
                        color = CustomerColors.ink,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                    Text(
                        t("Add up to 3 vehicles from any listing to compare them here."),
                        color = CustomerColors.muted,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(bottom = 18.dp),
                    )
                    Surface(
                        onClick = onBrowse,
                        shape = RoundedCornerShape(10.dp),
                        color = CustomerColors.blue,
                    ) { Text(t("Browse Vehicles"), color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp, vertical = 11.dp)) }
                }
                // Spinner pinned near the top while details are being fetched.
                state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 40.dp), color = CustomerColors.blue)
                }
                else -> CompareTable(
                    items = items,
                    details = state.details,
                    onRemove = remember(viewModel.browse) { viewModel.browse::removeCompare },
                    onClear = remember(viewModel.browse) { viewModel.browse::clearCompare },
                )
            }
        }
    }
}

@Composable
private fun CompareTable(
    items: List<CompareItem>,
    details: Map<String, JsonObject>,
    onRemove: (String) -> Unit,
    onClear: () -> Unit,
) {
    // An item whose model slug has no entry in details yet is dropped, so the table can show fewer
    // columns than the list holds. The remove links, though, act on the full list.
    val cols = items.mapNotNull { item ->
        val detail = details[item.modelSlug] ?: return@mapNotNull null
        val variants = arr(detail, "variants")
        // Prefers the variant the user picked; if its id is not found, the model's first variant
        // is used, and with no variants at all the column's variant is null.
        val variant = variants.firstOrNull { str(it, "id") == item.variantId } ?: variants.firstOrNull()
        CarCol(item.modelSlug, detail, variant)
    }
    // Build the union of spec rows across all columns, in first-seen order.
    val rows = remember(cols) {
        // A linked map keeps insertion order, so rows follow the first column's spec order, then
        // any keys only later columns add. For example, specs [engine, mileage] and [mileage,
        // seats] give rows engine, mileage, seats.
        val seen = linkedMapOf<String, FieldRow>()
        cols.forEach { col ->
            arr(col.variant, "specs").forEach { spec ->
                val key = str(spec, "fieldKey") ?: return@forEach
                // The first column that has a key sets its label, falling back to the key itself
                // when fieldName is absent; later duplicates are ignored.
                if (key !in seen) seen[key] = FieldRow(str(spec, "fieldName") ?: key, key)
            }
        }
        // Recomputed only when cols changes, not on every recomposition.
        seen.values.toList()
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        // Horizontal scroll nested inside the vertical one, so a wide table slides sideways while
        // the clear button below stays in view width.
        Box(Modifier.horizontalScroll(rememberScrollState()).padding(14.dp)) {
            Column {
                // Header row: one column per vehicle
                Row(verticalAlignment = Alignment.Top) {
                    // Empty spacer matching the label column, so each vehicle header sits above
                    // its own spec cells.
                    Box(Modifier.width(LABEL_WIDTH))
                    cols.forEach { col ->
                        Column(
                            Modifier
                                .width(COL_WIDTH)
                                .padding(horizontal = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Box(
                                Modifier
                                    .size(width = 90.dp, height = 60.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(CustomerColors.blue.copy(alpha = 0.08f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Only the first image of the chosen variant is shown; with none,
                                // a car icon fills the tinted box.
                                val img = vehicleImages(col.variant).firstOrNull()
                                if (img != null) {
                                    AsyncImage(
                                        model = img,
                                        contentDescription = null,
                                        modifier = Modifier.size(width = 90.dp, height = 60.dp),
                                        contentScale = ContentScale.Crop,
                                    )
                                } else {
                                    Icon(
                                        Icons.Outlined.DirectionsCar,
                                        contentDescription = null,
                                        tint = CustomerColors.muted,
                                        modifier = Modifier.size(28.dp),
                                    )
                                }
                            }
                            // Brand and model names fall back to empty text rather than hiding the
                            // line, so headers keep similar heights.
                            Text(
                                str(obj(col.detail, "brand"), "name")?.uppercase() ?: "",
                                color = CustomerColors.blue,
                                fontWeight = FontWeight.Bold,
                                fontSize = 10.sp,
                                modifier = Modifier.padding(top = 6.dp),
                            )
                            Text(
                                str(obj(col.detail, "model"), "name") ?: "",
                                color = CustomerColors.ink,
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                            )
                            // A missing price becomes 0.0, so absent, zero and negative prices all
                            // read as price on request.
                            val price = num(col.variant, "exShowroomPrice") ?: 0.0
                            Text(
                                if (price <= 0) t("Price on request") else formatPriceLakh(price),
                                fontWeight = FontWeight.Bold,
                                color = CustomerColors.ink,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                            // Removal is by the column's model slug, passed back to the browse
                            // state through onRemove.
                            Text(
                                t("Remove"),
                                color = CustomerColors.red,
                                fontSize = 11.sp,
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .clickable { onRemove(col.itemSlug) },
                            )
                        }
                    }
                }
                // Spec rows
                rows.forEachIndexed { idx, row ->
                    Row(
                        modifier = Modifier
                            .background(if (idx % 2 == 0) CustomerColors.card else Color.Transparent)
                            .padding(vertical = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Right padding keeps long labels from touching the first value cell.
                        Box(Modifier.width(LABEL_WIDTH).padding(end = 8.dp)) {
                            Text(row.name, color = CustomerColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        }
                        // Each cell searches its column's specs again by key, so a column lacking
                        // that key still takes its slot and stays aligned.
                        cols.forEach { col ->
                            val spec = arr(col.variant, "specs").firstOrNull { str(it, "fieldKey") == row.key }
                            Box(
                                Modifier
                                    .width(COL_WIDTH)
                                    .padding(horizontal = 6.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // A dash marks a spec this vehicle does not list.
                                Text(
                                    if (spec == null) "—" else specValue(spec),
                                    color = CustomerColors.ink,
                                    fontSize = 12.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                    // The divider spans the label plus every column. With three columns that is
                    // 140 + 3 × 140 = 560 dp, matching the row's width because the cell padding
                    // sits inside each fixed width.
                    Box(Modifier.width(LABEL_WIDTH + COL_WIDTH * cols.size).height(1.dp).background(CustomerColors.line))
                }
            }
        }
        // Placed outside the horizontal scroll, so it centres on the screen rather than on the
        // table's full width.
        Box(Modifier.fillMaxWidth().padding(14.dp), contentAlignment = Alignment.Center) {
            Text(
                t("Clear Compare List"),
                color = CustomerColors.red,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
                modifier = Modifier
                    .clickable(onClick = onClear)
                    .padding(10.dp),
            )
        }
    }
}
