// Stand-in for the dealer backend: admin pages (users, banks, permissions, site settings, SLA, promotions, fleets, counts) and used-car listings.
package stubs.backend

val ROLES = listOf("SUPER_ADMIN", "SALES_ADMIN", "DEALER_MANAGER", "DEALER_EXECUTIVE", "FINANCE_ADMIN", "FINANCE_EXECUTIVE", "INSURANCE_EXECUTIVE")
/** Roles the permissions screen offers: the staff roles and customers. */
private val PERMISSION_ROLES = ROLES + "CUSTOMER"

private fun Store.setPermission(role: String?, code: String?, allowed: Boolean) {
    if (role !in PERMISSION_ROLES) fail(400, "Unknown role $role.")
    val p = col("permissions").firstOrNull { it.s("code") == code } ?: fail(404, "Unknown permission $code.")
    val roles = p.a("roles").mapNotNull { it.text() }.toMutableSet()
    if (allowed) roles += role!! else roles -= role!!
    p.upd("roles" to roles.toList())
}

private fun promoView(p: Rec) = p.view("rule" to p.s("eligibilityRule"), "prizes" to p.a("prizeConfig").mapIndexed { i, e ->
    obj("rank" to i + 1, "name" to e.ob().s("label"), "description" to e.ob().s("value"), "success" to e.ob().n("probability"))
})

private fun Call.promoBody(p: Rec): Rec {
    body.forEach { (k, v) -> p[k] = v }
    body["rule"]?.let { if ("eligibilityRule" !in body) p["eligibilityRule"] = it }
    if (p.t("name") == null) fail(400, "Promotion name is required.")
    if (p.a("prizeConfig").sumOf { it.ob().n("probability") ?: 0.0 } > 1.0001) fail(400, "Prize probabilities must sum to 1 or less.")
    return p.upd("updatedAt" to now())
}

private fun Call.userBody(u: Rec): Rec {
    listOf("name", "mobile", "email", "role", "isActive", "username").forEach { k -> body[k]?.let { u[k] = it } }
    t("password")?.let { u.upd("password" to it) }
    if (u.t("name") == null || u.t("mobile") == null || u.t("password") == null) fail(400, "Name, mobile and password are required.")
    if (u.s("role") !in ROLES) fail(400, "Pick a role.")
    if (store.col("users").any { it !== u && it.s("mobile") == u.s("mobile") }) fail(409, "Another user has mobile ${u.s("mobile")}.")
    return u.upd("updatedAt" to now())
}

fun Router.adminRoutes() {
    get("users") { store.col("users").map(::userView) }
    get("users/{id}") { userView(store.get("users", p("id"), "User")) }
    post("users") { userView(store.add("users", userBody(rec("isActive" to true)))) }
    put("users/{id}") { userView(userBody(store.get("users", p("id"), "User"))) }
    del("users/{id}") {
        if (p("id") == me.s("id")) fail(400, "You cannot delete your own account.")
        if (!store.remove("users", p("id"))) fail(404, "User not found.")
        store.sessions.values.removeIf { it.kind == "staff" && it.id == p("id") }
        null
    }

    crud("banks", "banks", check = { need("name", "Bank / finance company name is required.") })
    crud("fleets", "fleets", check = { need("name", "Fleet name is required.") })
    crud("custom-fields", "customFields", check = { need("name", "Field name is required.") })

    get("permissions/matrix") { store.col("permissions").map { p -> obj("module" to p.s("module"), "code" to p.s("code"), "label" to p.s("label"), "roles" to PERMISSION_ROLES.associateWith { store.can(it, p.s("code")!!) }) } }
    post("permissions/toggle") { requireRole("SUPER_ADMIN"); store.setPermission(s("role"), s("permissionCode"), b("allowed")); null }
    put("permissions/{role}/{code}") { requireRole("SUPER_ADMIN"); store.setPermission(p("role"), p("code"), true); null }
    del("permissions/{role}/{code}") { requireRole("SUPER_ADMIN"); store.setPermission(p("role"), p("code"), false); null }

    get("site-settings/admin/list") { store.col("siteSettings").map { it.view("_id" to it.s("id")) } }
    get("site-settings", Auth.PUBLIC) { store.col("siteSettings").associate { it.s("key")!! to it["value"] } }
    put("site-settings/admin/{key}") {
        val r = store.col("siteSettings").firstOrNull { it.s("key") == p("key") } ?: fail(404, "Unknown setting ${p("key")}.")
        r.upd("value" to (body["value"] ?: fail(400, "Value is required.")), "updatedAt" to now(), "updatedBy" to me.s("id"))
    }

    get("leads/sla-config") { store.col("slaConfig") }
    put("leads/sla-config/{key}") {
        val r = store.col("slaConfig").firstOrNull { it.s("key") == p("key") } ?: fail(404, "Unknown stage ${p("key")}.")
        r.upd("hours" to (n("hours")?.takeIf { it > 0 } ?: fail(400, "Hours must be a number greater than 0.")))
    }

    get("promotions") { store.col("promotions").map(::promoView) }
    post("promotions") { promoView(store.add("promotions", promoBody(rec("status" to "DRAFT", "createdBy" to me.s("id"))))) }
    put("promotions/{id}") { promoView(promoBody(store.get("promotions", p("id"), "Promotion"))) }
    del("promotions/{id}") { if (!store.remove("promotions", p("id"))) fail(404, "Promotion not found."); null }

    get("admin/counts") {
        val c = { n: String -> store.col(n).size }
        mapOf("banks" to c("banks"), "insurers" to c("insurers"), "users" to c("users"), "colours" to c("colours"), "features" to c("features"), "offers" to c("offers"),
            "promotions" to c("promotions"), "dealers" to c("dealers"), "fleets" to c("fleets"), "custom-fields" to c("customFields"), "site-content" to c("siteSettings"),
            "sla-settings" to c("slaConfig"), "permissions" to c("permissions"), "pricing" to c("variants"), "field-builder" to store.col("fieldDefinitions").count { !it.b("archived") },
            "insurance-cases" to store.col("insuranceCases").count { it.s("stage") !in setOf("ISSUED", "LOST") },
            "commissions" to store.col("policies").count { (it.n("netCommissionEarned") ?: 0.0) > (it.n("payoutReceivedAmount") ?: 0.0) }, "reports" to c("leads"))
    }
    usedCarRoutes()
}

private fun Router.usedCarRoutes() {
    val live = setOf("APPROVED", "SOLD")
    get("used-cars", Auth.PUBLIC) { store.col("usedCars").filter { it.s("status") == "APPROVED" && (q("city") == null || it.s("city").equals(q("city"), true)) }.reversed() }
    get("used-cars/public/{id}", Auth.PUBLIC) { store.find("usedCars", p("id"))?.takeIf { it.s("status") in live } ?: fail(404, "Listing not found.") }
    post("used-cars", Auth.PUBLIC) {
        val texts = listOf("sellerName", "sellerMobile", "city", "brand", "model")
        if (texts.any { t(it) == null } || listOf("year", "kmDriven", "price").any { (n(it) ?: -1.0) < 0 } || (n("price") ?: 0.0) <= 0) fail(400, "Please fill in all the required fields.")
        if (!mobileOk(t("sellerMobile"))) fail(400, "Enter a valid 10-digit mobile number.")
        val images = body.a("images").mapNotNull { it.text() }.onEach { requireDataUri(it, "Photo") }
        val c = customer ?: store.upsertCustomer(t("sellerMobile")!!, t("sellerName"), t("city"), source = "SELL_CAR")
        val fee = store.col("siteSettings").firstOrNull { it.s("key") == "used_car_listing_fee" }?.n("value") ?: 0.0
        val car = store.add("usedCars", body.toRec().upd("images" to images, "customerId" to c.s("id"), "status" to "PENDING", "isAccidental" to b("isAccidental"),
            "listingFeeAmount" to fee, "listingFeePaid" to false))
        store.notify(store.usersWithRole("SALES_ADMIN", "SUPER_ADMIN"), "Used car listed for review", "${car.s("brand")} ${car.s("model")} ${car.s("year")} · ${car.s("sellerName")}", "staff/used-cars")
        car
    }
    get("used-cars/admin") { store.col("usedCars").filter { q("status") == null || it.s("status") == q("status") }.reversed() }
    get("used-cars/{id}") { store.get("usedCars", p("id"), "Listing") }
    put("used-cars/{id}") { store.get("usedCars", p("id"), "Listing").apply { putAll(body.filterKeys { it != "id" && it != "status" }); upd("updatedAt" to now()) } }
    put("used-cars/{id}/fee") { store.get("usedCars", p("id"), "Listing").upd("listingFeePaid" to b("paid"), "paymentRefNote" to t("paymentRefNote"), "feeVerifiedBy" to me.s("id"), "feeVerifiedAt" to now()) }
    put("used-cars/{id}/review") {
        val car = store.get("usedCars", p("id"), "Listing")
        val st = s("status")?.takeIf { it == "APPROVED" || it == "REJECTED" } ?: fail(400, "Status must be APPROVED or REJECTED.")
        if (car.s("status") == "SOLD") fail(409, "This listing is already sold.")
        car.upd("status" to st, "reviewNotes" to t("reviewNotes"), "reviewedBy" to me.s("id"), "reviewedAt" to now())
    }
    put("used-cars/{id}/sold") {
        val car = store.get("usedCars", p("id"), "Listing")
        if (car.s("status") != "APPROVED") fail(409, "Only an approved listing can be marked sold.")
        car.upd("status" to "SOLD", "soldAt" to now())
    }
}
