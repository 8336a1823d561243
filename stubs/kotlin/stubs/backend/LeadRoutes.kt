// Stand-in for the dealer backend: leads, follow-ups, test drives, bookings, deliveries, boards, notifications.
package stubs.backend

import kotlinx.serialization.json.JsonObject

val CLOSED_STATUSES = setOf("CLOSED", "LOST")
val SALES_ORDER = listOf("NEW", "CONTACTED", "QUALIFIED", "INTERESTED", "TEST_DRIVE", "QUOTATION", "NEGOTIATION", "BOOKING", "DELIVERY", "CLOSED")

fun userBrief(u: Rec?) = u?.let { obj("id" to it.s("id"), "name" to it.s("name"), "role" to it.s("role"), "mobile" to it.s("mobile")) }

fun Store.leadVehicle(l: Rec) = Triple(find("brands", l.s("brandId")), find("models", l.s("modelId")), find("variants", l.s("variantId")))

/** "Brand Model Variant" of a lead (ids, or the free text a used-vehicle enquiry carries). */
fun Store.leadTitle(l: Rec): String {
    val (b, m, v) = leadVehicle(l)
    return listOfNotNull(b?.s("name") ?: l.t("brandName"), m?.s("name") ?: l.t("modelName"), v?.s("name")).joinToString(" ").ifBlank { l.t("vehicleLabel") ?: "Vehicle enquiry" }
}

fun Store.leadView(l: Rec): JsonObject {
    val c = customer(l.s("customerId"))
    val (b, m, v) = leadVehicle(l)
    return l.view("_id" to l.s("id"), "customerName" to (c?.s("name") ?: l.s("customerName")), "customerMobile" to (c?.s("mobile") ?: l.s("customerMobile")),
        "customer" to obj("id" to c?.s("id"), "name" to (c?.s("name") ?: l.s("customerName")), "mobile" to (c?.s("mobile") ?: l.s("customerMobile")), "city" to (c?.s("city") ?: l.s("city")), "email" to c?.s("email")),
        "brand" to obj("id" to b?.s("id"), "name" to (b?.s("name") ?: l.s("brandName"))), "model" to obj("id" to m?.s("id"), "name" to (m?.s("name") ?: l.s("modelName"))),
        "variant" to v?.let { obj("id" to it.s("id"), "name" to it.s("name"), "exShowroomPrice" to it.n("exShowroomPrice")) }, "vehicleLabel" to leadTitle(l),
        "dealerExecutive" to userBrief(user(l.s("dealerExecutiveId"))), "financeExecutive" to userBrief(user(l.s("financeExecutiveId"))),
        "insuranceExecutive" to userBrief(user(l.s("insuranceExecutiveId"))), "dealer" to find("dealers", l.s("dealerId")))
}

fun dueState(at: String?): String = when (val d = daysUntil(at)) { null -> "NONE"; in Long.MIN_VALUE..-1 -> "OVERDUE"; 0L -> "TODAY"; else -> if (d <= 7) "THIS_WEEK" else "LATER" }

/** Flat row the follow-ups and same-day boards read. */
fun Store.leadRow(l: Rec): JsonObject {
    val (b, m, v) = leadVehicle(l)
    val c = customer(l.s("customerId"))
    return obj("id" to l.s("id"), "leadCode" to l.s("leadCode"), "customerName" to (c?.s("name") ?: l.s("customerName")), "customerMobile" to (c?.s("mobile") ?: l.s("customerMobile")),
        "brand" to (b?.s("name") ?: l.s("brandName")), "model" to (m?.s("name") ?: l.s("modelName")), "variant" to v?.s("name"), "salesStatus" to l.s("salesStatus"),
        "temperature" to l.s("temperature"), "nextFollowUpAt" to l.s("nextFollowUpAt"), "dueState" to dueState(l.s("nextFollowUpAt")), "sameDay" to l.b("sameDay"),
        "city" to l.s("city"), "executive" to userName(l.s("dealerExecutiveId")), "createdAt" to l.s("createdAt"), "updatedAt" to l.s("updatedAt"))
}

fun Call.scopedLeads(): List<Rec> = store.col("leads").filter { l ->
    listOf("dealerExecutiveId", "financeExecutiveId", "insuranceExecutiveId").all { k -> q(k) == null || l.s(k) == q(k) } &&
        (q("status") == null || l.s("salesStatus") == q("status")) &&
        (q("search") == null || listOf("customerName", "customerMobile", "leadCode").any { k -> l.s(k)?.contains(q("search")!!, true) == true })
}.sortedByDescending { it.s("createdAt") }

/** Full lead: the view plus its timeline and sales records. */
fun Store.leadDetail(l: Rec): JsonObject {
    val id = l.s("id")
    return leadView(l).view(
        "activities" to where("activities", "leadId", id).reversed().map { a -> a.view("user" to obj("id" to a.s("userId"), "name" to (userName(a.s("userId")) ?: a.s("userName") ?: "System"))) },
        "followUps" to where("followUps", "leadId", id).reversed(), "testDrives" to where("testDrives", "leadId", id),
        "booking" to where("bookings", "leadId", id).lastOrNull(), "delivery" to where("deliveries", "leadId", id).lastOrNull(),
        "insuranceCase" to where("insuranceCases", "leadId", id).lastOrNull())
}

private fun Rec.advance(status: String) {
    val cur = SALES_ORDER.indexOf(s("salesStatus"))
    if (s("salesStatus") != "LOST" && SALES_ORDER.indexOf(status) > cur) upd("salesStatus" to status)
    upd("updatedAt" to now())
}

fun Router.leadRoutes() {
    get("leads") { scopedLeads().map { store.leadView(it) } }
    post("leads", Auth.PUBLIC) {
        val name = t("customerName") ?: t("name")
        val mobile = t("customerMobile") ?: t("mobile")
        if (name == null) fail(400, "Customer name is required.")
        if (!mobileOk(mobile)) fail(400, "Enter a valid 10-digit mobile number.")
        val c = customer ?: store.upsertCustomer(mobile!!, name, t("city"), source = s("source") ?: "STAFF")
        c.upd("name" to (c.t("name") ?: name)); if (c.t("city") == null) c.upd("city" to t("city"))
        val exec = staff?.takeIf { it.s("role") in setOf("DEALER_EXECUTIVE", "DEALER_MANAGER") }?.s("id") ?: store.usersWithRole("DEALER_EXECUTIVE").firstOrNull()
        val l = store.add("leads", body.toRec().upd("customerId" to c.s("id"), "customerName" to name, "customerMobile" to mobile, "city" to (t("city") ?: c.s("city")),
            "source" to (s("source") ?: if (staff != null) "STAFF" else "MOBILE_APP"), "enquiryType" to (s("enquiryType") ?: "VEHICLE_ENQUIRY"),
            "leadCode" to "LD-%04d".format((store.col("leads").mapNotNull { it.s("leadCode")?.substringAfterLast('-')?.toIntOrNull() }.maxOrNull() ?: 0) + 1), "salesStatus" to "NEW", "temperature" to "WARM", "dealerExecutiveId" to exec,
            "financeExecutiveId" to if (b("financeRequired")) store.usersWithRole("FINANCE_EXECUTIVE").firstOrNull() else null, "createdBy" to staff?.s("id")))
        store.activity(l.s("id"), "CREATED", "Enquiry received: ${store.leadTitle(l)}", staff?.s("id"))
        store.notify(listOf(exec), "New lead ${l.s("leadCode")}", "$name · $mobile · ${store.leadTitle(l)}", "staff/lead/${l.s("id")}")
        store.leadView(l)
    }
    get("leads/my", Auth.CUSTOMER) { store.ofCustomer("leads", cust).sortedByDescending { it.s("createdAt") }.map { store.leadView(it) } }
    get("leads/my/{id}", Auth.CUSTOMER) {
        val l = store.ofCustomer("leads", cust).firstOrNull { it.s("id") == p("id") } ?: fail(404, "Unable to load this enquiry.")
        store.leadDetail(l).view("activities" to store.where("activities", "leadId", l.s("id")).filter { it.s("type") != "FOLLOW_UP" }.reversed())
    }
    get("leads/follow-ups") { scopedLeads().filter { it.s("salesStatus") !in CLOSED_STATUSES }.sortedBy { it.s("nextFollowUpAt") ?: "9999" }.map { store.leadRow(it) } }
    get("leads/board") { scopedLeads().filter { it.s("salesStatus") !in CLOSED_STATUSES && (q("sameDay") != "true" || it.b("sameDay")) }.map { store.leadRow(it) } }
    get("leads/{id}") { store.leadDetail(store.get("leads", p("id"), "Lead")) }
    put("leads/{id}") {
        val l = store.get("leads", p("id"), "Lead")
        val before = l.s("salesStatus")
        l.putAll(body); l.upd("updatedAt" to now())
        if (before != l.s("salesStatus")) store.activity(l.s("id"), "STATUS", "Status changed from $before to ${l.s("salesStatus")}", me.s("id"))
        store.leadDetail(l)
    }
    del("leads/{id}") {
        requireRole("SUPER_ADMIN", "SALES_ADMIN")
        if (!store.remove("leads", p("id"))) fail(404, "Lead not found.")
        listOf("activities", "followUps", "testDrives", "bookings", "deliveries", "insuranceCases", "leadDocs", "docRequests", "leadPersons").forEach { c -> store.col(c).removeIf { it.s("leadId") == p("id") } }
        null
    }
    post("leads/{id}/follow-ups") {
        val l = store.get("leads", p("id"), "Lead")
        val f = store.add("followUps", rec("leadId" to l.s("id"), "userId" to (t("userId") ?: me.s("id")), "type" to (t("type") ?: "CALL"), "result" to t("result"), "notes" to t("notes"), "nextFollowUpAt" to t("nextFollowUpAt")))
        l.upd("nextFollowUpAt" to t("nextFollowUpAt"), "lastFollowUpAt" to now())
        t("result")?.uppercase()?.takeIf { it in setOf("HOT", "WARM", "COLD") }?.let { l.upd("temperature" to it) }
        if (t("result")?.uppercase() == "LOST") l.upd("salesStatus" to "LOST") else l.advance("CONTACTED")
        store.activity(l.s("id"), "FOLLOW_UP", listOfNotNull(f.s("type"), f.s("result"), f.s("notes")).joinToString(" · "), f.s("userId"))
        f
    }
    post("test-drives") {
        val l = store.get("leads", need("leadId", "Lead is required."), "Lead")
        val at = need("scheduledAt", "Pick a date and time.")
        val td = store.add("testDrives", rec("leadId" to l.s("id"), "scheduledAt" to at, "status" to "SCHEDULED", "userId" to me.s("id")))
        l.advance("TEST_DRIVE")
        store.activity(l.s("id"), "TEST_DRIVE", "Test drive scheduled for ${fmtDate(date(at))}", me.s("id")).upd("stream" to "SALES", "expectedDate" to at)
        td
    }
    post("bookings") {
        val l = store.get("leads", need("leadId", "Lead is required."), "Lead")
        val amount = n("bookingAmount")?.takeIf { it > 0 } ?: fail(400, "Enter a valid booking amount.")
        val bk = store.add("bookings", rec("leadId" to l.s("id"), "bookingAmount" to amount, "bookedBy" to (t("bookedBy") ?: me.s("id")), "bookedAt" to now(), "status" to "BOOKED"))
        l.advance("BOOKING")
        store.activity(l.s("id"), "BOOKING", "Booked with ₹${amount.toLong()}", me.s("id")).upd("stream" to "BOOKING")
        if (store.where("insuranceCases", "leadId", l.s("id")).isEmpty())
            store.add("insuranceCases", rec("leadId" to l.s("id"), "stage" to "NEW", "insuranceType" to "NEW_VEHICLE"))
        bk
    }
    put("bookings/{leadId}/allot") {
        val bk = store.where("bookings", "leadId", p("leadId")).lastOrNull() ?: fail(404, "No booking for this lead.")
        val engine = need("engineNumber", "Engine number is required."); val chassis = need("chassisNumber", "Chassis number is required.")
        bk.upd("engineNumber" to engine, "chassisNumber" to chassis, "allottedAt" to now(), "status" to "ALLOTTED")
                store.activity(p("leadId"), "ALLOTMENT", "Vehicle allotted · chassis $chassis", me.s("id")).upd("stream" to "BOOKING")
        bk
    }
    post("deliveries") {
        val l = store.get("leads", need("leadId", "Lead is required."), "Lead")
        val at = need("scheduledAt", "Pick a delivery date.")
        val d = store.add("deliveries", rec("leadId" to l.s("id"), "scheduledAt" to at, "status" to "SCHEDULED", "userId" to me.s("id")))
        l.advance("DELIVERY")
        store.activity(l.s("id"), "DELIVERY_SCHEDULED", "Delivery scheduled for ${fmtDate(date(at))}", me.s("id")).upd("stream" to "DELIVERY", "expectedDate" to at)
        d
    }
    put("deliveries/{id}") {
        val d = store.get("deliveries", p("id"), "Delivery")
        d.putAll(body); d.upd("updatedAt" to now())
        val l = store.get("leads", d.s("leadId"), "Lead")
        if (d.s("status") == "DELIVERED") {
            d.upd("deliveredAt" to (t("deliveredAt") ?: now()))
            l.advance("CLOSED"); l.upd("deliveredAt" to d.s("deliveredAt"))
            val (b, m, v) = store.leadVehicle(l)
            val reg = t("registrationNumber")?.uppercase()
            if (reg != null && store.col("vehicles").none { it.s("registrationNumber") == reg })
                store.add("vehicles", rec("customerId" to l.s("customerId"), "registrationNumber" to reg, "make" to b?.s("name"), "model" to m?.s("name"), "variant" to v?.s("name"),
                    "fuelType" to v?.s("fuelType"), "vehicleType" to (m?.s("category") ?: "CAR"), "chassisNo" to store.where("bookings", "leadId", l.s("id")).lastOrNull()?.s("chassisNumber"),
                    "manufacturingYear" to today().year))
            store.activity(l.s("id"), "DELIVERED", "Vehicle delivered${reg?.let { " · $it" } ?: ""}", me.s("id")).upd("stream" to "DELIVERY")
        }
        d
    }

    get("notifications") {
        val uid = q("userId") ?: me.s("id")
        store.where("notifications", "userId", uid).filter { q("unreadOnly") != "true" || !it.b("read") }.sortedByDescending { it.s("createdAt") }
    }
    put("notifications/{id}/read") { store.get("notifications", p("id"), "Notification").upd("read" to true, "isRead" to true, "readAt" to now()); null }
}
