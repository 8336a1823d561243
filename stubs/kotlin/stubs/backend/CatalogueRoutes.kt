// Stand-in for the dealer backend: vehicle catalogue, spec fields (field builder), pricing, colours, features, offers, dealers.
package stubs.backend

import kotlinx.serialization.json.JsonElement

private fun Store.images(v: Rec): List<JsonElement> = v.a("images").ifEmpty { find("models", v.s("modelId"))?.a("images") ?: emptyList() }

private fun Store.fieldView(f: Rec) = f.view("type" to f.s("dataType"), "isRequired" to f.b("required"), "isFilterable" to f.b("filterEnabled"),
    "isComparable" to f.b("comparisonEnabled"), "visible" to f.b("customerVisible"), "isCustomerVisible" to f.b("customerVisible"),
    "categoryName" to find("specCategories", f.s("categoryId"))?.s("name"))

/** Spec rows of one variant: every visible, live field the variant has a value for. */
private fun Store.specs(v: Rec) = col("fieldDefinitions").filter { !it.b("archived") && it.b("customerVisible") }.mapNotNull { f ->
    val value = v.o("specs")?.get(f.s("key")) ?: return@mapNotNull null
    val type = f.s("dataType") ?: "TEXT"
    obj("categoryName" to find("specCategories", f.s("categoryId"))?.s("name"), "fieldName" to f.s("name"), "fieldKey" to f.s("key"), "dataType" to type,
        "valueBoolean" to if (type == "BOOLEAN") value.text() == "true" else null, "valueNumber" to if (type == "NUMBER") value.text()?.toDoubleOrNull() else null,
        "valueText" to if (type != "NUMBER" && type != "BOOLEAN") value.text() else null, "unit" to f.s("unit"), "comparable" to f.b("comparisonEnabled"))
}

private fun Store.priceView(p: Rec) = p.view("dealer" to find("dealers", p.s("dealerId"))?.let { obj("id" to it.s("id"), "name" to it.s("name")) },
    "exShowroomPrice" to if (p.s("priceType") == "EX_SHOWROOM") (p.n("price") ?: 0.0) / 100 else null, "effectiveFrom" to p.s("createdAt"))

/** Stores one price record (price in paise); a global ex-showroom price becomes the variant's list price. */
private fun Call.addPrice(variantId: String?, scope: String?, dealerId: String?, city: String?, type: String?, price: Double?, onRoad: Double? = null): Rec {
    val v = store.get("variants", variantId, "Variant")
    if (type !in setOf("EX_SHOWROOM", "ROAD_TAX", "INSURANCE_SUGGESTION")) fail(400, "Unknown price type $type.")
    if (price == null || price <= 0) fail(400, "Enter at least one positive amount")
    val sc = scope ?: if (dealerId != null || city != null) "DEALER_CITY" else "GLOBAL"
    if (type == "EX_SHOWROOM" && sc == "GLOBAL") v.upd("exShowroomPrice" to price / 100)
    return store.add("marketPrices", rec("variantId" to variantId, "scope" to sc, "dealerId" to dealerId, "city" to city, "priceType" to type, "price" to price, "onRoadPrice" to onRoad, "setBy" to staff?.s("id")))
}

private fun Call.fieldBody(f: Rec): Rec {
    mapOf("name" to "name", "unit" to "unit", "key" to "key", "type" to "dataType", "options" to "options", "isRequired" to "required", "isFilterable" to "filterEnabled",
        "isComparable" to "comparisonEnabled", "isCustomerVisible" to "customerVisible", "categoryId" to "categoryId").forEach { (from, to) -> body[from]?.let { f[to] = it } }
    if (f.t("name") == null) fail(400, "Field name is required.")
    return f.upd("updatedAt" to now())
}

fun Router.catalogueRoutes() {
    get("catalogue/full", Auth.PUBLIC) {
        store.col("brands").filter { it.s("status") != "ARCHIVED" }.map { b ->
            b.view("slug" to slug(b.s("name")), "models" to store.where("models", "brandId", b.s("id")).map { m ->
                m.view("slug" to slug(m.s("name")), "variants" to store.where("variants", "modelId", m.s("id")).map { v ->
                    v.filterKeys { it != "specs" }.view("vehicles" to listOf(obj("imagesJson" to j(store.images(v)).toString())))
                })
            })
        }
    }
    get("catalogue/model/{brand}/{model}", Auth.PUBLIC) {
        val b = store.col("brands").firstOrNull { slug(it.s("name")) == p("brand") || it.s("id") == p("brand") } ?: fail(404, "Vehicle not found.")
        val m = store.where("models", "brandId", b.s("id")).firstOrNull { slug(it.s("name")) == p("model") || it.s("id") == p("model") } ?: fail(404, "Vehicle not found.")
        obj("brand" to b, "model" to m, "colours" to store.col("colours").filter { it.s("status") != "ARCHIVED" },
            "variants" to store.where("variants", "modelId", m.s("id")).map { v ->
                v.view("specs" to store.specs(v), "vehicle" to obj("images" to store.images(v)), "vehicles" to listOf(obj("imagesJson" to j(store.images(v)).toString())))
            })
    }

    // Spec fields, read by the field builder; written through the host-root /staff/fine-admin/ paths.
    get("field-categories") { store.col("specCategories") }
    get("field-definitions") { store.col("fieldDefinitions").filter { !it.b("archived") && (q("categoryId") == null || it.s("categoryId") == q("categoryId")) }.map { store.fieldView(it) } }
    get("field-definitions/archived") { store.col("fieldDefinitions").filter { it.b("archived") }.map { store.fieldView(it) } }
    post("staff/fine-admin/settings/fields/create") {
        val cat = store.get("specCategories", need("categoryId", "Pick a category."), "Category")
        val key = t("key") ?: slug(t("name")).replace('-', '_')
        if (store.col("fieldDefinitions").any { it.s("key") == key && it.s("categoryId") == cat.s("id") }) fail(409, "A field with key $key already exists.")
        val f = fieldBody(rec("archived" to false, "customerVisible" to true, "dataType" to "TEXT"))
        store.fieldView(store.add("fieldDefinitions", f.upd("key" to key)))
    }
    post("staff/fine-admin/settings/categories/{id}/fields/update") { store.fieldView(fieldBody(store.get("fieldDefinitions", p("id"), "Field"))) }
    post("staff/fine-admin/settings/fields/{id}/archive") { store.fieldView(store.get("fieldDefinitions", p("id"), "Field").upd("archived" to b("archive"))) }
    post("staff/fine-admin/settings/fields/{id}/delete") { if (!store.remove("fieldDefinitions", p("id"))) fail(404, "Field not found."); null }

    // Prices: `market-prices` (one record per amount, price ×100) and the older pricing/* forms over the same records.
    get("market-prices") { store.where("marketPrices", "variantId", q("variantId")).sortedByDescending { it.s("createdAt") }.map { store.priceView(it) } }
    val savePrice: Call.() -> Any? = { store.priceView(addPrice(s("variantId"), s("scope"), t("dealerId"), t("city"), s("priceType"), n("price"), n("onRoadPrice"))) }
    post("market-prices", h = savePrice)
    put("market-prices", h = savePrice)
    get("pricing/history") { store.where("marketPrices", "variantId", q("variantId")).sortedByDescending { it.s("createdAt") }.map { store.priceView(it) } }
    post("pricing/upsert") {
        val scope = if (s("scopeKind") == "GLOBAL") "GLOBAL" else "DEALER_CITY"
        listOf("EX_SHOWROOM" to n("exShowroom"), "ROAD_TAX" to n("rto"), "INSURANCE_SUGGESTION" to n("insurance")).filter { (it.second ?: 0.0) > 0 }
            .ifEmpty { fail(400, "Enter at least one positive amount") }
            .map { (type, v) -> store.priceView(addPrice(s("variantId"), scope, t("dealerId"), t("city"), type, v!! * 100)) }
    }
    post("pricing") {
        listOf("EX_SHOWROOM" to n("exShowroomPrice"), "ROAD_TAX" to n("rtoCharges"), "INSURANCE_SUGGESTION" to n("insuranceCharges")).filter { (it.second ?: 0.0) > 0 }
            .ifEmpty { fail(400, "Enter at least one positive amount") }
            .map { (type, v) -> store.priceView(addPrice(s("variantId"), null, t("dealerId"), t("city"), type, v!! * 100)) }
    }

    crud("dealers", "dealers", check = { need("name", "Dealer name is required.") }, view = { it.view("dealerId" to it.s("id")) })
    val colourCheck: Call.() -> Unit = {
        need("name", "Colour name is required.")
        if (!(s("hexCode") ?: "").matches(Regex("^#[0-9A-Fa-f]{6}$"))) fail(400, "Hex code must look like #RRGGBB.")
    }
    crud("colours", "colours", check = colourCheck, keep = { q("includeArchived") == "true" || it.s("status") != "ARCHIVED" })
    crud("features", "features", check = { need("name", "Feature name is required.") }, keep = { q("includeArchived") == "true" || it.s("status") != "ARCHIVED" })
    crud("offers", "offers", Auth.PUBLIC, check = { need("title", "Offer title is required.") },
        keep = { it.s("status") != "INACTIVE" && (daysUntil(it.s("validTo")) ?: 0) >= 0 })
    get("offers/admin/all") { store.col("offers").sortedByDescending { it.s("createdAt") }.map { it.view("status" to (it.s("status") ?: "ACTIVE")) } }
}
