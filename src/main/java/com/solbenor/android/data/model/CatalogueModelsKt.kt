/*
 * Turns catalogue JSON into browsable vehicle rows and filters them. Null-tolerant JsonElement
 * readers (str, num, bool, arr, obj) let flattenCatalogue walk brands, then models, then variants
 * without checks at each level, building one VehicleRow per named model that has variants.
 * applyBrowseFilters then narrows such a list in sequence: quick tab, filter sets, price cap, then
 * text search. jsonOf goes the other way, building a request body from plain Kotlin values through
 * toJson.
 */
package com.solbenor.android.data.model

import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

const val MAX_COMPARE_ITEMS = 3

val CATEGORY_ORDER = listOf("CAR", "LCV", "MCV", "ICV", "HCV", "SCV", "MAV", "CEV", "AT")

/**
 * Runs of anything outside a-z and 0-9 collapse to one hyphen, and edge hyphens are dropped, so "
 * Tata Motors! " becomes "tata-motors"; non-ASCII letters also become hyphens.
 */
fun slugify(s: String): String =
    s.trim().lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

/**
 * Zero or negative means no price, e.g. a model whose variants all lack prices. For example,
 * 1250000.0 gives 12.5 lakh, shown as "₹12.50 L"; Locale.US keeps the decimal point a dot.
 */
fun formatPriceLakh(n: Double): String {
    if (n <= 0) return "Price on request"
    val lakh = n / 100_000.0
    return "₹" + "%.2f".format(Locale.US, lakh) + " L"
}

/**
 * Missing keys, JSON null or a non-object receiver give null, but jsonPrimitive throws if the
 * value is an array or object.
 */
fun JsonElement?.str(key: String): String? =
    (this as? JsonObject)?.get(key)?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull

fun JsonElement?.num(key: String): Double? =
    (this as? JsonObject)?.get(key)?.takeIf { it !is JsonNull }?.jsonPrimitive?.doubleOrNull

/**
 * Absent, null or non-boolean values all read as false.
 */
fun JsonElement?.bool(key: String): Boolean =
    (this as? JsonObject)?.get(key)?.takeIf { it !is JsonNull }?.jsonPrimitive?.booleanOrNull == true

/**
 * Returns an empty array instead of null so callers can iterate directly.
 */
fun JsonElement?.arr(key: String): JsonArray =
    ((this as? JsonObject)?.get(key) as? JsonArray) ?: JsonArray(emptyList())

fun JsonElement?.obj(key: String): JsonObject? = (this as? JsonObject)?.get(key) as? JsonObject

/**
 * The JvmName is needed because these compile to the same JVM signatures as the extension versions
 * above.
 */
@JvmName("strOf") fun str(e: JsonElement?, key: String): String? = e.str(key)
@JvmName("numOf") fun num(e: JsonElement?, key: String): Double? = e.num(key)
@JvmName("boolOf") fun bool(e: JsonElement?, key: String): Boolean = e.bool(key)
@JvmName("arrOf") fun arr(e: JsonElement?, key: String): JsonArray = e.arr(key)
@JvmName("objOf") fun obj(e: JsonElement?, key: String): JsonObject? = e.obj(key)
fun JsonArray.obj(i: Int): JsonObject? = getOrNull(i) as? JsonObject

fun String?.orNull(): String? = this?.takeIf { it.isNotBlank() }
@JvmName("orNullOf") fun orNull(s: String?): String? = s.orNull()

/** Body to post: String, numbers, Boolean, null, Map, lists and JsonElement values. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to toJson(it.second) })

/**
 * Map keys become their toString() text, collections recurse element by element, and any other
 * type falls back to its toString() as a string.
 */
private fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(v.map { toJson(it) })
    else -> JsonPrimitive(v.toString())
}

/** Flattens the catalogue brand JSON into [VehicleRow] entries (one per model). */
fun flattenCatalogue(brands: JsonArray, json: Json): List<VehicleRow> {
    val out = ArrayList<VehicleRow>()
    brands.forEach { brandEl ->
        val brandName = brandEl.str("name") ?: return@forEach
        brandEl.arr("models").forEach { modelEl ->
            val variants = modelEl.arr("variants")
            // Models with no variants produce no row.
            if (variants.isEmpty()) return@forEach

            // Only positive prices count; with none, minPrice is 0.0.
            val prices = variants.mapNotNull { it.num("exShowroomPrice") }.filter { it > 0 }
            val minPrice = prices.minOrNull() ?: 0.0

            // First image of the first variant whose vehicle carries a non-empty image list
            var image: String? = null
            for (v in variants) {
                // Only each variant's first vehicle is checked; imagesJson holds a JSON array as
                // text, and unparsable or non-array text counts as no images.
                val raw = v.arr("vehicles").firstOrNull().str("imagesJson") ?: continue
                val imgs = runCatching {
                    json.parseToJsonElement(raw).jsonArray.map { it.jsonPrimitive.content }
                }.getOrElse { emptyList() }
                if (imgs.isNotEmpty()) {
                    image = imgs[0]
                    break
                }
            }

            val modelName = modelEl.str("name") ?: return@forEach
            out.add(
                VehicleRow(
                    brandName = brandName,
                    modelName = modelName,
                    brandSlug = slugify(brandName),
                    modelSlug = slugify(modelName),
                    category = modelEl.str("category").orEmpty(),
                    minPrice = minPrice,
                    fuelTypes = variants.mapNotNull { it.str("fuelType") }.filter { it.isNotBlank() }.distinct(),
                    transmissions = variants.mapNotNull { it.str("transmission") }.filter { it.isNotBlank() }.distinct(),
                    variantCount = variants.size,
                    variantNames = variants.mapNotNull { it.str("name") }.filter { it.isNotBlank() },
                    image = image,
                    isPopular = modelEl.bool("isPopular"),
                    isLatest = modelEl.bool("isLatest"),
                    isUpcoming = modelEl.bool("isUpcoming"),
                ),
            )
        }
    }
    return out
}

fun applyBrowseFilters(
    rows: List<VehicleRow>,
    quick: String,
    f: VehicleFilters,
    search: String,
): List<VehicleRow> {
    var x = rows
    // Any other quick value leaves the list unchanged. The EV regex matches any fuel text
    // containing "ev", such as "Electric" or "EV".
    when (quick) {
        "POPULAR" -> x = x.filter { it.isPopular }
        "LATEST" -> x = x.filter { it.isLatest }
        "UPCOMING" -> x = x.filter { it.isUpcoming }
        "EV" -> x = x.filter { it.fuelTypes.any { t -> t.contains(Regex("electric|ev", RegexOption.IGNORE_CASE)) } }
    }
    // An empty set means no restriction; fuel and transmission rows pass if any of their values is
    // selected.
    if (f.categories.isNotEmpty()) x = x.filter { it.category in f.categories }
    if (f.brands.isNotEmpty()) x = x.filter { it.brandName in f.brands }
    if (f.fuels.isNotEmpty()) x = x.filter { row -> row.fuelTypes.any { it in f.fuels } }
    if (f.transmissions.isNotEmpty()) x = x.filter { row -> row.transmissions.any { it in f.transmissions } }
    // A cap of 0 disables this step; with a cap set, rows with minPrice 0 are dropped, so a cap of
    // 1000000 keeps an 850000 row only.
    if (f.maxPrice > 0) x = x.filter { it.minPrice > 0 && it.minPrice <= f.maxPrice }
    // Search is a lowercase substring match, so "nexon xz" matches brand "Tata", model "Nexon",
    // variant "XZ Plus" via "tata nexon xz plus".
    val q = search.trim().lowercase()
    if (q.isNotEmpty()) {
        x = x.filter {
            val blob = "${it.brandName} ${it.modelName} ${it.variantNames.joinToString(" ")}".lowercase()
            blob.contains(q)
        }
    }
    return x
}
