// Stand-in for the dealer backend: the customer portal (profile, cases, policies, claims, KYC, vehicles, payments, listings).
package stubs.backend

import kotlinx.serialization.json.JsonObject

private val FIN_TITLE = mapOf("PENDING" to "Application pending", "LOGIN" to "Submitted to bank", "APPROVED" to "Loan approved", "REJECTED" to "Loan not approved", "DISBURSED" to "Loan disbursed")
private val KYC_TYPES = setOf("AADHAAR_CARD", "PAN_CARD", "DRIVING_LICENCE", "ADDRESS_PROOF", "RC_BOOK", "OTHER")
private val TYPE_TITLE = mapOf("CREATED" to "Enquiry received", "TEST_DRIVE" to "Test drive", "BOOKING" to "Booking confirmed", "ALLOTMENT" to "Vehicle allotted",
    "DELIVERY_SCHEDULED" to "Delivery scheduled", "DELIVERED" to "Vehicle delivered", "DOCUMENT_UPLOADED" to "Document received", "DOCUMENT_VERIFIED" to "Document verified",
    "DOCUMENT_REJECTED" to "Document needs re-upload", "DOCUMENT_REQUESTED" to "Document requested", "CUSTOMER_RESPONSE" to "Your reply", "STATUS" to "Status update")

fun Store.photosOf(customerId: String?) = where("photos", "customerId", customerId).filter { it.isActive() }.reversed().map { it.view("url" to it.s("fileUrl")) }

fun Store.socialOf(c: Rec) = c.o("socialProfile") ?: obj()

private fun Store.caseSummary(l: Rec) = obj("id" to l.s("id"), "leadCode" to l.s("leadCode"), "title" to leadTitle(l), "vehicleLabel" to leadTitle(l),
    "status" to l.s("salesStatus"), "salesStatus" to l.s("salesStatus"), "statusTitle" to l.s("salesStatus")?.replace('_', ' ')?.lowercase()?.replaceFirstChar(Char::uppercase),
    "pendingActions" to openActions(l).size, "createdAt" to l.s("createdAt"), "updatedAt" to (l.s("updatedAt") ?: l.s("createdAt")))

private fun Store.openActions(l: Rec) = col("docRequests").filter { it.s("leadId") == l.s("id") && it.s("kind") == "CUSTOMER" && it.s("status") == "OPEN" }

private fun Store.caseDetail(l: Rec): JsonObject {
    val id = l.s("id")
    val booking = where("bookings", "leadId", id).lastOrNull(); val delivery = where("deliveries", "leadId", id).lastOrNull()
    val ins = where("insuranceCases", "leadId", id).lastOrNull()
    fun stream(code: String, applicable: Boolean, title: String?, notRequired: String? = null) =
        obj("stream" to code, "applicable" to applicable, "status" to title?.let { obj("title" to it) }, "notRequiredLabel" to notRequired)
    val streams = listOf(
        stream("FINANCE", l.b("financeRequired"), FIN_TITLE[l.s("financeStatus") ?: "PENDING"], "Not required (own funds)"),
        stream("INSURANCE", true, ins?.s("stage")?.replace('_', ' ')?.lowercase()?.replaceFirstChar(Char::uppercase)),
        stream("BOOKING", true, booking?.let { if (it.s("status") == "ALLOTTED") "Vehicle allotted" else "Booked" }),
        stream("DELIVERY", true, delivery?.let { if (it.s("status") == "DELIVERED") "Delivered" else "Scheduled for ${fmtDate(date(it.s("scheduledAt")))}" }))
    val done = where("activities", "leadId", id).filter { it.s("type") != "FOLLOW_UP" }.map { a ->
        val upcoming = (daysUntil(a.s("expectedDate")) ?: -1) >= 0 && a.s("type") in setOf("TEST_DRIVE", "DELIVERY_SCHEDULED")
        obj("id" to a.s("id"), "state" to if (upcoming) "IN_PROGRESS" else "COMPLETED", "title" to (TYPE_TITLE[a.s("type")] ?: a.s("type")), "subject" to null,
            "stream" to (a.s("stream") ?: "SALES"), "optional" to false, "occurredAt" to a.s("createdAt"), "datePrecision" to "EXACT", "expectedDate" to a.s("expectedDate"),
            "description" to a.s("description"), "nextStep" to null)
    }
    val actions = openActions(l).map { r ->
        val label = col("documentRequirements").firstOrNull { it.s("key") == r.s("requirementKey") }?.s("label")
        obj("id" to r.s("id"), "type" to "UPLOAD", "requirementKey" to r.s("requirementKey"), "title" to "Please upload: $label", "label" to label, "reason" to r.s("reason"), "status" to r.s("status"), "createdAt" to r.s("createdAt"))
    }
    return caseSummary(l).view("streams" to streams, "timeline" to done, "actions" to actions, "pendingActions" to actions)
}

private fun Call.myAction(id: String): Pair<Rec, Rec> {
    val r = store.get("docRequests", id, "Action")
    val lead = store.ofCustomer("leads", cust).firstOrNull { it.s("id") == r.s("leadId") } ?: fail(404, "Action not found.")
    if (r.s("status") != "OPEN") fail(409, "This request is already closed.")
    return r to lead
}

fun Store.policyCopy(p: Map<String, kotlinx.serialization.json.JsonElement>) = p.s("policyCopyUrl") ?: p.s("copyPath")

fun Router.portalRoutes() {
    get("portal/me", Auth.CUSTOMER) { cust.view("socialProfile" to store.socialOf(cust), "photos" to store.photosOf(cust.s("id"))) }
    put("portal/me", Auth.CUSTOMER) {
        val c = cust
        listOf("name", "email", "city", "whatsapp", "addressLine1", "dateOfBirth", "nomineeName", "nomineeDateOfBirth", "nomineeRelation").forEach { k -> body[k]?.let { c[k] = it } }
        if (c.t("name") == null) fail(400, "Name is required.")
        val social = store.socialOf(c).toRec()
        listOf("instagramHandle", "facebookHandle").forEach { k -> body[k]?.let { social[k] = it } }
        c.upd("socialProfile" to social, "updatedAt" to now())
        c.view("socialProfile" to social, "photos" to store.photosOf(c.s("id")))
    }
    post("portal/me/photo", Auth.CUSTOMER) {
        val url = requireDataUri(s("fileUrl"), "Photo")
        store.add("photos", rec("customerId" to cust.s("id"), "fileUrl" to url, "photoCategory" to "PROFILE", "source" to "CUSTOMER_UPLOAD", "isActive" to true))
        obj("fileUrl" to url)
    }
    put("portal/my/push-token", Auth.CUSTOMER) { cust.upd("pushToken" to s("token")); null }
    get("portal/my/cases", Auth.CUSTOMER) {
        val (history, active) = store.ofCustomer("leads", cust).sortedByDescending { it.s("createdAt") }.partition { it.s("salesStatus") in CLOSED_STATUSES }
        obj("active" to active.map { store.caseSummary(it) }, "history" to history.map { store.caseSummary(it) })
    }
    get("portal/my/cases/{id}", Auth.CUSTOMER) { store.caseDetail(store.ofCustomer("leads", cust).firstOrNull { it.s("id") == p("id") } ?: fail(404, "Unable to load this enquiry.")) }
    post("portal/my/actions/{id}/respond", Auth.CUSTOMER) {
        val (r, lead) = myAction(p("id"))
        r.upd("responseText" to need("text", "Please type a reply."), "respondedAt" to now())
        store.activity(lead.s("id"), "CUSTOMER_RESPONSE", t("text")!!).upd("userName" to cust.s("name"))
        store.notify(listOf(lead.s("dealerExecutiveId"), lead.s("financeExecutiveId")), "Customer replied", "${lead.s("leadCode")}: ${t("text")}")
        r
    }
    post("portal/my/actions/{id}/upload", Auth.CUSTOMER) {
        val (r, lead) = myAction(p("id"))
        val d = store.addLeadDoc(lead.s("id")!!, r.s("requirementKey")!!, requireDataUri(s("fileUrl")), "APPLICANT", null, cust.s("name"), "CUSTOMER")
        store.notify(listOf(lead.s("dealerExecutiveId"), lead.s("financeExecutiveId")), "Document uploaded", "${lead.s("leadCode")}: ${r.s("requirementKey")}")
        d.view("fileUrl" to null)
    }
    get("portal/my/insurance-policies", Auth.CUSTOMER) {
        store.ofCustomer("policies", cust).filter { it.s("status") != "REMOVED" }.sortedBy { it.s("policyExpiryDate") }.map { it.view("policyCopy" to store.policyCopy(it), "policyCopyUrl" to store.policyCopy(it)) }
    }
    get("portal/my/claims", Auth.CUSTOMER) { store.ofCustomer("claims", cust).sortedByDescending { it.s("createdAt") }.map { store.claimView(it) } }
    get("portal/my/kyc-documents", Auth.CUSTOMER) { store.where("customerDocs", "customerId", cust.s("id")).reversed().map { store.docView(it) } }
    post("portal/my/kyc-documents", Auth.CUSTOMER) {
        val type = s("documentType")?.takeIf { it in KYC_TYPES } ?: fail(400, "Pick a document type.")
        val d = store.add("customerDocs", rec("customerId" to cust.s("id"), "documentType" to type, "fileUrl" to requireDataUri(s("fileUrl")), "verificationStatus" to "PENDING", "source" to "CUSTOMER_UPLOAD"))
        store.notify(store.usersWithRole("INSURANCE_EXECUTIVE", "FINANCE_ADMIN"), "KYC document uploaded", "${cust.s("name")}: $type")
        store.docView(d)
    }
    get("portal/my/vehicles", Auth.CUSTOMER) { store.where("vehicles", "customerId", cust.s("id")).map { store.vehicleView(it) } }
    get("portal/my/payments", Auth.CUSTOMER) {
        val pols = store.ofCustomer("policies", cust).associateBy { it.s("id") }
        store.col("policyPayments").filter { it.s("policyId") in pols.keys }.reversed().map { pay ->
            val pol = pols[pay.s("policyId")]!!
            pay.view("paymentId" to pay.s("id"), "totalDue" to pay.n("amount"), "paidAt" to pay.s("paymentDate"), "paidBy" to (store.userName(pay.s("recordedBy")) ?: cust.s("name")),
                "receiptNumber" to "RCPT-${pay.s("id")}", "policy" to obj("id" to pol.s("id"), "insurerName" to pol.s("insurerName"), "policyNumber" to pol.s("policyNumber")))
        }
    }
    get("insurance-requests/my", Auth.CUSTOMER) { store.ofCustomer("insuranceRequests", cust).sortedByDescending { it.s("createdAt") }.map { store.requestView(it) } }
    get("used-cars/my", Auth.CUSTOMER) { store.ofCustomer("usedCars", cust, "sellerMobile").sortedByDescending { it.s("createdAt") } }
}
