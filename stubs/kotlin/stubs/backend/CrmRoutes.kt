// Stand-in for the dealer backend: insurance customer CRM (customers, vehicles, compliance dates, documents, photos, quotes, renewals).
package stubs.backend

import kotlinx.serialization.json.JsonObject

private val DOC_LABEL = mapOf("AADHAAR_CARD" to "Aadhaar card", "PAN_CARD" to "PAN card", "DRIVING_LICENCE" to "Driving licence", "ADDRESS_PROOF" to "Address proof",
    "RC_BOOK" to "RC book", "POLICY" to "Policy copy", "OTHER" to "Other document")
private val DOC_ALIAS = mapOf("Aadhaar" to "AADHAAR_CARD", "PAN" to "PAN_CARD", "RC" to "RC_BOOK", "Address Proof" to "ADDRESS_PROOF", "Other" to "OTHER")

fun Store.docView(d: Rec) = d.view("type" to d.s("documentType"), "url" to d.s("fileUrl"), "documentTitle" to (DOC_LABEL[DOC_ALIAS[d.s("documentType")] ?: d.s("documentType")] ?: d.s("documentType")), "uploadedAt" to d.s("createdAt"))

fun Store.vehicleView(v: Rec): JsonObject {
    val dates = where("importantDates", "customerVehicleId", v.s("id")).filter { it.s("status") == "ACTIVE" }
    return v.view("registrationNo" to v.s("registrationNumber"), "category" to v.s("vehicleType"), "importantDates" to dates,
        "complianceSummary" to dates.associate { it.s("dateType")!! to obj("daysRemaining" to daysUntil(it.s("dateValue")), "dateValue" to it.s("dateValue")) })
}

fun Store.dateView(d: Rec): JsonObject {
    val c = customer(d.s("customerId")); val v = find("vehicles", d.s("customerVehicleId"))
    return d.view("daysRemaining" to daysUntil(d.s("dateValue")), "customer" to customerBrief(c), "customerName" to c?.s("name"), "customerMobile" to c?.s("mobile"), "mobile" to c?.s("mobile"),
        "vehicle" to v?.let { obj("id" to it.s("id"), "registrationNumber" to it.s("registrationNumber"), "make" to it.s("make"), "model" to it.s("model")) },
        "vehicleReg" to v?.s("registrationNumber"), "vehicleMakeModel" to v?.let { "${it.s("make")} ${it.s("model")}" })
}

private fun Store.customerRow(c: Rec) = c.view("full_name" to c.s("name"), "display_label" to (c.s("name") ?: c.s("mobile")), "mobile_number" to c.s("mobile"),
    "area_name" to c.s("city"), "status" to (c.s("status") ?: "ACTIVE"), "policiesCount" to ofCustomer("policies", c).size, "photos" to null, "socialProfile" to null)

private fun Store.customerDetail(c: Rec): JsonObject {
    val id = c.s("id")
    return c.view("socialProfile" to socialOf(c), "photos" to photosOf(id), "documents" to where("customerDocs", "customerId", id).reversed().map { docView(it) },
        "insurancePolicies" to ofCustomer("policies", c).sortedBy { it.s("policyExpiryDate") }.map { it.view("customerName" to (it.s("customerName") ?: c.s("name")), "policyCopyUrl" to null, "copyPath" to null) },
        "vehicles" to where("vehicles", "customerId", id).map { vehicleView(it) },
        "importantDates" to where("importantDates", "customerId", id).sortedBy { it.s("dateValue") }.map { it.view("daysRemaining" to daysUntil(it.s("dateValue"))) },
        "claims" to ofCustomer("claims", c).map { claimView(it) }, "assignedUser" to userBrief(user(c.s("assignedUserId"))))
}

/** The policy a compliance date stands for: linked directly, else the latest live policy of that vehicle. */
fun Store.policyForDate(d: Rec): Rec? = find("policies", d.s("policyId")) ?: if (d.s("dateType") != "INSURANCE") null else run {
    val reg = find("vehicles", d.s("customerVehicleId"))?.s("registrationNumber")
    col("policies").filter { it.s("status") !in setOf("REMOVED", "RENEWED") && it.s("customerId") == d.s("customerId") && (reg == null || it.s("vehicleNumber") == reg || it.s("customerVehicleId") == d.s("customerVehicleId")) }
        .maxByOrNull { it.s("policyExpiryDate") ?: "" }
}

private fun Store.shareDocs(d: Rec): Map<String, Pair<String, String?>> {
    val docs = where("customerDocs", "customerId", d.s("customerId")).filter { it.s("verificationStatus") != "REJECTED" }
    return linkedMapOf("POLICY" to ("Policy copy" to policyForDate(d)?.let { policyCopy(it) })) +
        listOf("RC_BOOK", "AADHAAR_CARD", "PAN_CARD", "DRIVING_LICENCE").associateWith { t -> DOC_LABEL[t]!! to docs.lastOrNull { (DOC_ALIAS[it.s("documentType")] ?: it.s("documentType")) == t }?.s("fileUrl") }
}

private fun Call.quoteView(q: Rec) = q.view("items" to store.where("quoteItems", "quoteId", q.s("id")).map { it.view("insurer" to it.s("insurerName")) },
    "vehicle" to store.find("vehicles", q.s("customerVehicleId")))

fun Router.crmRoutes() {
    get("customer-crm/customers") {
        val s = q("search")?.lowercase()
        val regs = store.col("vehicles").filter { s != null && it.s("registrationNumber")?.lowercase()?.contains(s) == true }.mapNotNull { it.s("customerId") }.toSet()
        store.col("customers").filter { it.s("status") != "MERGED" }
            .filter { c -> s == null || c.s("id") in regs || listOf("name", "mobile", "email", "city").any { c.s(it)?.lowercase()?.contains(s) == true } }
            .sortedBy { it.s("name")?.lowercase() ?: "~" }.map { store.customerRow(it) }
    }
    post("customer-crm/customers") {
        val name = t("name"); val mobile = t("mobile")
        if (name == null || mobile == null) fail(400, "Name and mobile are required.")
        if (!mobileOk(mobile)) fail(400, "Enter a valid 10-digit mobile number.")
        if (store.customerByMobile(mobile) != null) fail(409, "A customer with mobile $mobile already exists.")
        val c = store.add("customers", body.toRec().upd("status" to (t("status") ?: "ACTIVE"), "kyc_status" to "PENDING", "priority" to (t("priority") ?: "NORMAL"),
            "assignedUserId" to me.s("id"), "leadSource" to (t("leadSource") ?: "STAFF"), "createdBy" to me.s("id")))
        store.customerDetail(c)
    }
    get("customer-crm/customers/{id}") { store.customerDetail(store.get("customers", p("id"), "Customer")) }
    put("customer-crm/customers/{id}") {
        val c = store.get("customers", p("id"), "Customer")
        t("mobile")?.let { m -> if (store.customerByMobile(m)?.let { it !== c } == true) fail(409, "A customer with mobile $m already exists.") }
        if (body.containsKey("name") && t("name") == null) fail(400, "Name and mobile are required.")
        c.putAll(body.filterKeys { it != "id" }); c.upd("updatedAt" to now(), "updatedBy" to me.s("id"))
        store.customerDetail(c)
    }
    post("customer-crm/customers/{id}/documents") {
        val c = store.get("customers", p("id"), "Customer")
        store.docView(store.add("customerDocs", rec("customerId" to c.s("id"), "documentType" to need("documentType", "Pick a document type."), "fileUrl" to requireDataUri(s("fileUrl")),
            "verificationStatus" to "VERIFIED", "source" to "STAFF_UPLOAD", "uploadedBy" to me.s("id"))))
    }
    put("customer-crm/documents/{id}/verify") {
        val d = store.get("customerDocs", p("id"), "Document")
        d.upd("verificationStatus" to (s("status")?.takeIf { it in setOf("VERIFIED", "REJECTED", "EXPIRED") } ?: "VERIFIED"), "reviewNotes" to t("notes"), "verifiedBy" to me.s("id"), "verifiedAt" to now())
        store.docView(d)
    }
    post("customer-crm/customers/{id}/important-dates") {
        val c = store.get("customers", p("id"), "Customer")
        val type = need("dateType", "Pick a date type.")
        val value = date(s("dateValue")) ?: fail(400, "Date must be in dd-mm-yyyy format.")
        t("customerVehicleId")?.let { store.get("vehicles", it, "Vehicle") }
        store.dateView(store.add("importantDates", rec("customerId" to c.s("id"), "customerVehicleId" to t("customerVehicleId"), "dateType" to type, "dateValue" to value.toString(), "status" to "ACTIVE")))
    }
    post("customer-crm/customers/{id}/photos") {
        val c = store.get("customers", p("id"), "Customer")
        store.add("photos", rec("customerId" to c.s("id"), "fileUrl" to requireDataUri(s("fileUrl"), "Photo"), "photoCategory" to (t("photoCategory") ?: "OTHER"), "source" to (t("source") ?: "STAFF_UPLOAD"), "isActive" to true))
            .let { it.view("url" to it.s("fileUrl")) }
    }
    put("customer-crm/customers/{id}/social-profile") {
        val c = store.get("customers", p("id"), "Customer")
        val sp = store.socialOf(c).toRec()
        listOf("instagramHandle", "facebookHandle").forEach { k -> body[k]?.let { sp[k] = it } }
        (body["birthdayPermission"] ?: body["birthday"])?.let { sp["birthdayPermission"] = it }
        (body["marketingPermission"] ?: body["marketing"])?.let { sp["marketingPermission"] = it }
        c.upd("socialProfile" to sp)
        sp
    }
    post("customer-crm/customers/{id}/vehicles") {
        val c = store.get("customers", p("id"), "Customer")
        val reg = t("registrationNumber")?.uppercase()?.replace(" ", "")
        if (reg == null || t("make") == null || t("model") == null) fail(400, "Registration number, make and model are required.")
        if (store.col("vehicles").any { it.s("registrationNumber") == reg }) fail(409, "Vehicle $reg is already registered.")
        store.vehicleView(store.add("vehicles", body.toRec().upd("customerId" to c.s("id"), "registrationNumber" to reg)))
    }
    put("customer-crm/important-dates/{id}/complete") { store.dateView(store.get("importantDates", p("id"), "Date").upd("status" to "COMPLETED", "completedAt" to now(), "completedBy" to me.s("id"))) }
    put("customer-crm/important-dates/{id}/renew") {
        val d = store.get("importantDates", p("id"), "Date")
        val nd = date(s("newDateValue")) ?: fail(400, "Date must be in dd-mm-yyyy format.")
        d.upd("previousDateValue" to d.s("dateValue"), "dateValue" to nd.toString(), "status" to "ACTIVE", "renewedAt" to now(), "renewedBy" to me.s("id"))
        store.dateView(d)
    }
    put("customer-crm/photos/{id}/deactivate") { store.get("photos", p("id"), "Photo").upd("isActive" to false); null }
    get("customer-crm/search") {
        val s = q("q")?.lowercase()?.takeIf { it.length >= 2 } ?: return@get obj("customers" to emptyList<Any>(), "vehicles" to emptyList<Any>(), "policies" to emptyList<Any>())
        fun hit(r: Rec, vararg keys: String) = keys.any { r.s(it)?.lowercase()?.contains(s) == true }
        obj("customers" to store.col("customers").filter { it.s("status") != "MERGED" && hit(it, "name", "mobile", "email") }.take(20).map { customerBrief(it) },
            "vehicles" to store.col("vehicles").filter { hit(it, "registrationNumber", "make", "model", "chassisNo") }.take(20).map { it.view("customerName" to store.customer(it.s("customerId"))?.s("name")) },
            "policies" to store.col("policies").filter { hit(it, "policyNumber", "customerName", "vehicleNumber", "insurerName") }.take(20).map { it.view("policyCopyUrl" to null) })
    }
    get("customer-crm/renewals") {
        val window = q("days")?.toLongOrNull() ?: 60
        store.col("importantDates").filter { it.s("status") == "ACTIVE" && (daysUntil(it.s("dateValue")) ?: Long.MAX_VALUE) <= window && (q("dateType") == null || it.s("dateType") == q("dateType")) }
            .sortedBy { it.s("dateValue") }.map { store.dateView(it) }
    }

    get("renewal-share/{dateId}/options") {
        val d = store.get("importantDates", p("dateId"), "Date")
        val v = store.find("vehicles", d.s("customerVehicleId"))
        val days = daysUntil(d.s("dateValue")) ?: 0
        obj("documents" to store.shareDocs(d).map { (k, v2) -> obj("key" to k, "label" to v2.first, "available" to (v2.second != null), "restricted" to false) },
            "staff" to store.col("users").filter { it.isActive() && it.s("role") in setOf("INSURANCE_EXECUTIVE", "FINANCE_ADMIN", "SUPER_ADMIN") }.map { userBrief(it) },
            "vehicle" to listOfNotNull(v?.s("make"), v?.s("model"), v?.s("registrationNumber")).joinToString(" "),
            "expiryText" to (if (days < 0) "expired on ${fmtDate(date(d.s("dateValue")))}" else "expires on ${fmtDate(date(d.s("dateValue")))}"), "customer" to customerBrief(store.customer(d.s("customerId"))))
    }
    get("renewal-share/{dateId}/files/{key}") {
        val d = store.get("importantDates", p("dateId"), "Date")
        decodeDataUri(store.shareDocs(d)[p("key")]?.second) ?: fail(404, "This document is not available.")
    }

    get("quotes") { store.col("quotes").filter { q("customerId") == null || it.s("customerId") == q("customerId") }.reversed().map { quoteView(it) } }
    post("quotes") {
        val c = store.get("customers", need("customerId", "Customer is required."), "Customer")
        quoteView(store.add("quotes", rec("customerId" to c.s("id"), "customerVehicleId" to t("customerVehicleId"), "status" to "inquiry", "category" to "MOTOR", "createdBy" to me.s("id"))))
    }
    put("quotes/{id}") { quoteView(store.get("quotes", p("id"), "Quote").apply { putAll(body); upd("updatedAt" to now()) }) }
    post("quotes/{id}/items") {
        val q = store.get("quotes", p("id"), "Quote")
        store.add("quoteItems", rec("quoteId" to q.s("id"), "insurerName" to need("insurerName", "Insurer is required."), "premium" to n("premium"), "idv" to n("idv")))
        quoteView(q)
    }
}
