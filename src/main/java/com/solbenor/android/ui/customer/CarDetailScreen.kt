/*
 * Renders a car's detail page from the view model's JSON state. It shows a spinner while loading,
 * and an error message with a retry button when loading failed or no data came back. Otherwise it
 * shows a scrollable page. A saveable index picks one entry from the "variants" array, and that
 * single variant supplies the price, tags, images, quote arguments, compare item and spec groups,
 * so tapping a chip redraws all of them. Compare state comes from a flow on the view model's
 * browse object, shared with whatever else toggles it.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.CompareItem
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.formatPriceLakh
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.slugify
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Car Specs Detail: image gallery, variant chips, spec groups,
 * Get Quote and add-to-compare (toggleCompare).
 */
@Composable
fun CarDetailScreen(
    onGetQuote: (brandId: String, modelId: String, variantId: String, name: String) -> Unit,
    viewModel: CarDetailViewModel = hiltViewModel(),
) {
    // Collecting the flow as state makes every new emission recompose the whole screen.
    val s by viewModel.state.collectAsState()
    val comp by viewModel.browse.compare.collectAsState()
    // The saved index survives configuration changes and is not reset when new data loads, so it
    // may point past the end of a shorter variants list; the variant lookup below clamps it.
    val idx = rememberSaveable { mutableIntStateOf(0) }

    // The early return means nothing below runs until loading finishes.
    if (s.loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            CircularProgressIndicator(modifier = Modifier.padding(top = 80.dp), color = CustomerColors.blue)
        }
        return
    }
    // A failed load and a load that produced no data end up on the same retry view, and the retry
    // button calls load again.
    if (s.error != null || s.data == null) {
        Column(
            Modifier.fillMaxSize().padding(30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The server's error text wins; the fallback covers the case where there is no error
            // but the data is still null.
            Text(s.error ?: t("Vehicle not found."), color = CustomerColors.red, textAlign = TextAlign.Center)
            Surface(onClick = viewModel::load, modifier = Modifier.padding(top = 14.dp), shape = RoundedCornerShape(10.dp), color = CustomerColors.blue) {
                Text(t("Retry"), color = Color.White, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
            }
        }
        return
    }

    // The check above has already returned on null data. The !! is still needed because a
    // delegated property cannot be smart-cast.
    val d = s.data!!
    val variants = arr(d, "variants")
    // The index is clamped to the list: with 3 variants and a saved index of 5, coerceIn(0, 2)
    // gives 2. With no variants, size - 1 is -1, and coerceAtLeast(0) keeps coerceIn from getting
    // a max below its min, which would throw. getOrNull(0) on the empty array then yields a null
    // variant.
    val variant: JsonElement? = variants.getOrNull(idx.intValue.coerceIn(0, (variants.size - 1).coerceAtLeast(0)))
    val images = vehicleImages(variant)
    val brandName = str(obj(d, "brand"), "name") ?: ""
    val modelName = str(obj(d, "model"), "name") ?: ""
    val modelSlug = slugify(modelName)
    // Membership is matched only by model slug, so any variant of the same model already in the
    // list marks the button as selected.
    val cmpSelected = comp.any { it.modelSlug == modelSlug }

    // Specs of the selected variant, grouped by category name.
    val groups = arr(variant, "specs").groupBy { str(it, "categoryName") ?: "" }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).navigationBarsPadding(),
    ) {
        ImageGallery(images, 220.dp)

        Column(Modifier.padding(16.dp)) {
            Text(brandName.uppercase(), color = CustomerColors.blue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(modelName, color = CustomerColors.ink, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(top = 2.dp))
            // A missing price becomes 0.0, and any price of zero or less shows the on-request text
            // instead of a formatted amount.
            val price = num(variant, "exShowroomPrice") ?: 0.0
            Text(if (price <= 0) t("Price on request") else formatPriceLakh(price),
                color = CustomerColors.ink, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(top = 4.dp))

            // Chips appear only when there is a choice, that is, two or more variants.
            if (variants.size > 1) {
                LazyRow(modifier = Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    itemsIndexed(variants) { i, v ->
                        val active = i == idx.intValue
                        // Tapping a chip writes its position into the saved index. The next
                        // recomposition then reads that variant for every section of the page.
                        Surface(
                            onClick = { idx.intValue = i },
                            shape = RoundedCornerShape(100.dp),
                            color = if (active) CustomerColors.blue else CustomerColors.card,
                            border = BorderStroke(1.dp, if (active) CustomerColors.blue else CustomerColors.line),
                        ) {
                            Box(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
                                Text(str(v, "name") ?: "Variant",
                                    color = if (active) Color.White else CustomerColors.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }

            // fuel / transmission tag
            Row(Modifier.padding(bottom = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Both tags are always drawn, and a missing fuel type or transmission shows as a
                // dash.
                listOf(str(variant, "fuelType") ?: "—", str(variant, "transmission") ?: "—").forEach { tag ->
                    Surface(shape = RoundedCornerShape(8.dp), color = CustomerColors.card, border = BorderStroke(1.dp, CustomerColors.line)) {
                        Text(tag, color = CustomerColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp))
                    }
                }
            }

            // Get Quote + Add to Compare
            Row(Modifier.padding(bottom = 20.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Missing ids are passed as empty strings. The display name is trimmed so an
                // absent variant name leaves no trailing space: "Tata", "Nexon" and no variant
                // give "Tata Nexon".
                Surface(
                    onClick = {
                        onGetQuote(str(obj(d, "brand"), "id") ?: "", str(obj(d, "model"), "id") ?: "",
                            str(variant, "id") ?: "", "$brandName $modelName ${str(variant, "name") ?: ""}".trim())
                    },
                    modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp), color = CustomerColors.blue,
                ) { Text(t("Get Quote"), color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) }
                // The compare item is built from the currently selected variant. A missing fuel
                // type or transmission becomes an empty list, and the first image, if any, goes
                // along with it; toggleCompare receives the whole item each time.
                Surface(
                    onClick = {
                        viewModel.browse.toggleCompare(
                            CompareItem(
                                brandName, modelName, slugify(brandName),
                                modelSlug, price,
                                listOfNotNull(str(variant, "fuelType")),
                                listOfNotNull(str(variant, "transmission")),
                                images.firstOrNull(), str(variant, "id"),
                            )
                        )
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = if (cmpSelected) CustomerColors.ink else CustomerColors.card,
                    border = BorderStroke(1.dp, if (cmpSelected) CustomerColors.ink else CustomerColors.line),
                ) { Box(Modifier.padding(horizontal = 16.dp, vertical = 14.dp), contentAlignment = Alignment.Center) {
                    // The label and colours follow cmpSelected, which changes once the compare
                    // flow emits the updated list.
                    Text(if (cmpSelected) t("✓ In Compare") else t("+ Compare"),
                        color = if (cmpSelected) Color.White else CustomerColors.ink, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                } }
            }

            // spec groups
            groups.forEach { (cat, rows) ->
                Surface(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), shape = RoundedCornerShape(12.dp),
                    color = CustomerColors.card, border = BorderStroke(1.dp, CustomerColors.line)) {
                    Column(Modifier.padding(14.dp)) {
                        // groupBy keeps categories in the order they first appear in the specs
                        // array. Specs without a categoryName are collected under an empty
                        // heading.
                        Text(cat, color = CustomerColors.ink, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold,
                            modifier = Modifier.padding(bottom = 8.dp))
                        rows.forEach { sp ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                // The field name and its value each take half the row width, so
                                // long labels wrap instead of pushing the value off screen.
                                Text(str(sp, "fieldName") ?: "", color = CustomerColors.muted, fontSize = 12.5.sp, modifier = Modifier.weight(1f))
                                Text(specValue(sp), color = CustomerColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.End, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * This returns null for an out-of-range index instead of throwing, which is how an empty variants
 * array yields a null variant.
 */
private fun JsonArray.getOrNull(i: Int): JsonElement? = if (i in 0 until size) this[i] else null

/**
 * A null variant gives an empty list, so the gallery and the compare item's first image both cope
 * with missing variants.
 */
internal fun vehicleImages(v: JsonElement?): List<String> = v?.vehicleImages().orEmpty()
