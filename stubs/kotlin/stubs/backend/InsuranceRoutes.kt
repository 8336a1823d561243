// Stand-in for the dealer backend: insurance requests, claims, insurance cases (new-vehicle leads) and insurers with products.
package stubs.backend

import kotlinx.serialization.json.JsonObject

private val REQUEST_STATUSES = setOf("PENDING", "IN_PROGRESS", "COMPLETED", "REJECTED")

fun Store.requestView(r: Rec) = r.view("make" to r.s("vehicleMake"), "model" to r.s("vehicleModel"), "variantName" to r.s("vehicleVariant"), "registrationNo" to r.s("vehicleNumber"),
    "item" to if (r.b("hasExistingPolicy")) "Policy renewal" else "New policy", "year" to r.n("vehicleYear"), "status" to (r.s("status") ?: "PENDING"))

fun Store.claimView(c: Rec): JsonObject {
    val pol = find("policies", c.s("policyId")); val v = find("vehicles", c.s("customerVehicleId"))
    val reg = v?.s("registrationNumber") ?: pol?.s("vehicleNumber") ?: ""
    val events = where("claimEvents", "claimId", c.s("id")).map { it.view("status" to it.s("toStatus"), "userName" to userName(it.s("userId"))) }
    return c.view("claimNo" to c.s("claimNumber"), "type" to c.s("claimType"), "policyNumber" to pol?.s("policyNumber"), "policyNo" to pol?.s("policyNumber"),
        "insurerName" to pol?.s("insurerName"), "productName" to pol?.s("product"), "vehiclePlate" to reg, "registrationNo" to reg, "vehicleNo" to reg, "vehicleRegNo" to reg.ifEmpty { null },
        "vehicle" to obj("registrationNumber" to reg, "make" to (v?.s("make") ?: pol?.s("vehicleMake")), "model" to (v?.s("model") ?: pol?.s("vehicleModel"))),
        "customer" to customerBrief(customer(c.s("customerId"))), "customerName" to customer(c.s("customerId"))?.s("name"), "events" to events, "history" to events)
}

private fun Store.claimEvent(c: Rec, from: String?, notes: String?, userId: String?) =
    add("claimEvents", rec("claimId" to c.s("id"), "fromStatus" to from, "toStatus" to c.s("status"), "notes" to notes, "userId" to userId))

private fun Store.caseView(c: Rec): JsonObject {
    val l = find("leads", c.s("leadId"))
    val lv = l?.let { leadView(it) }
    return c.view("customerName" to lv?.s("customerName"), "lead" to lv?.let { obj("id" to it.s("id"), "leadCode" to it.s("leadCode"), "customerName" to it.s("customerName"),
        "customer" to it["customer"], "brand" to it["brand"], "model" to it["model"], "insuranceExecutive" to it["insuranceExecutive"]) })
}

private fun Store.insurerView(i: Rec) = i.view("shortCode" to i.s("shortName"), "status" to (i.s("status") ?: "ACTIVE"), "products" to where("insurerProducts", "insurerId", i.s("id")))

fun Router.insuranceRoutes() {
    post("insurance-requests", Auth.PUBLIC) {
        val name = t("customerName"); val mobile = t("customerMobile")
        if (name == null || mobile == null) fail(400, "Your name and mobile number are required.")
        if (!mobileOk(mobile)) fail(400, "Enter a valid 10-digit mobile number.")
        listOf("rcFrontUrl", "rcBackUrl", "aadharFrontUrl", "aadharBackUrl", "policyDocUrl").forEach { k -> t(k)?.let { requireDataUri(it, k) } }
        val c = customer ?: store.upsertCustomer(mobile, name, t("city"), source = "INSURANCE_REQUEST")
        val r = store.add("insuranceRequests", body.toRec().upd("customerId" to c.s("id"), "status" to "PENDING", "vehicleNumber" to t("vehicleNumber")?.uppercase()))
        store.notify(store.usersWithRole("INSURANCE_EXECUTIVE", "FINANCE_ADMIN"), "New insurance request", "$name · $mobile · ${r.s("vehicleNumber") ?: ""}", "staff/insurance-requests")
        store.requestView(r)
    }
    get("insurance-requests") { store.col("insuranceRequests").filter { q("status") == null || (it.s("status") ?: "PENDING") == q("status") }.reversed().map { store.requestView(it) } }
    get("insurance-requests/{id}") { store.requestView(store.get("insuranceRequests", p("id"), "Request")) }
    put("insurance-requests/{id}/status") {
        val r = store.get("insuranceRequests", p("id"), "Request")
        val st = s("status")?.takeIf { it in REQUEST_STATUSES } ?: fail(400, "Unknown status ${s("status")}.")
        r.upd("status" to st, "reviewedBy" to me.s("id"), "reviewedAt" to now())
        if (body.containsKey("reviewNotes") || st == "REJECTED") r.upd("reviewNotes" to (t("reviewNotes") ?: if (st == "REJECTED") "Rejected by staff." else null))
        store.requestView(r)
    }

    get("claims") {
        store.col("claims").filter { c -> (q("status") == null || c.s("status") == q("status")) && (q("customerId") == null || c.s("customerId") == q("customerId")) }
            .reversed().map { store.claimView(it) }
    }
    post("claims") {
        val cust = store.get("customers", need("customerId", "Pick a customer."), "Customer")
        val type = need("claimType", "Pick the claim type.")
        val incident = t("incidentDate")?.let { date(it) ?: fail(400, "Incident date must be in dd-mm-yyyy format.") }
        val pol = t("policyId")?.let { store.get("policies", it, "Policy") } ?: store.ofCustomer("policies", cust).filter { it.s("status") == "ACTIVE" }.maxByOrNull { it.s("policyExpiryDate") ?: "" }
        val seq = store.col("claims").size + 1
        val c = store.add("claims", body.toRec().upd("customerId" to cust.s("id"), "claimType" to type, "incidentDate" to incident?.toString(), "claimAmount" to n("claimAmount"),
            "policyId" to pol?.s("id"), "customerVehicleId" to (t("customerVehicleId") ?: pol?.s("customerVehicleId") ?: store.where("vehicles", "customerId", cust.s("id")).firstOrNull()?.s("id")),
            "claimNumber" to "CLM-${today().year}-%04d".format(seq), "status" to "INTIMATED", "intimationDate" to today().toString(), "createdBy" to me.s("id")))
        store.claimEvent(c, null, "Claim registered", me.s("id"))
        store.claimView(c)
    }
    get("claims/{id}") { store.claimView(store.get("claims", p("id"), "Claim")) }
    val updateClaim: Call.() -> Any? = {
        val c = store.get("claims", p("id"), "Claim")
        val before = c.s("status")
        body.filterKeys { it !in setOf("id", "events", "history", "notes") && (it != "claimNumber" || t(it) != null) }.forEach { (k, v) -> c[k] = v }
        if (c.s("status") == "SETTLED" && c.t("settlementDate") == null) c.upd("settlementDate" to today().toString())
        c.upd("updatedAt" to now())
        if (before != c.s("status")) store.claimEvent(c, before, t("notes"), me.s("id"))
        store.claimView(c)
    }
    put("claims/{id}", h = updateClaim)
    put("claims/{id}/status", h = updateClaim)

    get("insurance-cases") { store.col("insuranceCases").filter { q("stage") == null || it.s("stage") == q("stage") }.reversed().map { store.caseView(it) } }
    put("insurance-cases/{id}/stage") { store.caseView(store.get("insuranceCases", p("id"), "Case").upd("stage" to need("stage", "Pick a stage."), "updatedAt" to now())) }
    put("insurance-cases/{id}/assign") {
        val c = store.get("insuranceCases", p("id"), "Case")
        val u = store.get("users", need("userId", "Pick an executive."), "User")
        store.find("leads", c.s("leadId"))?.upd("insuranceExecutiveId" to u.s("id"))
        store.notify(listOf(u.s("id")), "Insurance case assigned", "Case ${c.s("id")} is yours")
        store.caseView(c.upd("assignedUserId" to u.s("id")))
    }
    put("insurance-cases/{id}/details") {
        val c = store.get("insuranceCases", p("id"), "Case")
        listOf("insurerName", "policyNumber", "premiumAmount", "policyExpiryDate", "insuranceType").forEach { k -> body[k]?.let { c[k] = it } }
        store.caseView(c.upd("updatedAt" to now()))
    }

    get("insurers") { store.col("insurers").map { store.insurerView(it) } }
    post("insurers") { store.insurerView(store.add("insurers", body.toRec().upd("name" to need("name", "Insurer name is required."), "status" to (t("status") ?: "ACTIVE")))) }
    put("insurers/{id}") {
        val i = store.get("insurers", p("id"), "Insurer")
        if (body.containsKey("name")) need("name", "Insurer name is required.")
        store.insurerView(i.apply { putAll(body) })
    }
    post("insurers/{id}/products") {
        val i = store.get("insurers", p("id"), "Insurer")
        store.add("insurerProducts", body.toRec().upd("insurerId" to i.s("id"), "name" to need("name", "Product name is required."), "status" to (t("status") ?: "ACTIVE")))
    }
    put("insurers/products/{id}") { store.get("insurerProducts", p("id"), "Product").apply { putAll(body); upd("updatedAt" to now()) } }
}
