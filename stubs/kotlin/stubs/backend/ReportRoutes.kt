// Stand-in for the dealer backend: sales/finance/dealer reports, My Tasks and team workload, computed from stored records.
package stubs.backend

import java.time.LocalDate
import java.util.Locale
import kotlinx.serialization.json.JsonObject

private val BOOKED = setOf("BOOKING", "DELIVERY", "CLOSED")

private fun Store.leadValue(l: Rec) = find("variants", l.s("variantId"))?.n("exShowroomPrice") ?: 0.0

private fun inThisMonth(s: String?) = date(s)?.let { it.year == today().year && it.month == today().month } == true

private fun Store.salesReport(): JsonObject {
    val leads = col("leads")
    val booked = leads.filter { it.s("salesStatus") in BOOKED }
    val delivered = leads.count { it.s("salesStatus") == "CLOSED" }
    val open = leads.filter { it.s("salesStatus") !in CLOSED_STATUSES }
    val aum = booked.sumOf { leadValue(it) }
    val pipeline = open.sumOf { leadValue(it) }
    return obj("total" to leads.size, "totalInquiries" to leads.count { inThisMonth(it.s("createdAt")) }, "hotLeads" to open.count { it.s("temperature") == "HOT" },
        "bookingsCount" to col("bookings").size, "deliveredThisMonth" to leads.count { it.s("salesStatus") == "CLOSED" && inThisMonth(it.s("deliveredAt")) },
        "aumBooked" to aum, "avgBookingValue" to if (booked.isEmpty()) 0.0 else aum / booked.size, "bookingConversionPct" to pct(booked.size, leads.size),
        "deliveryRatePct" to pct(delivered, booked.size), "closedCount" to delivered, "lostCount" to leads.count { it.s("salesStatus") == "LOST" },
        "conversionRate" to pct(delivered, leads.size).toString(), "byStage" to leads.groupingBy { it.s("salesStatus") ?: "NEW" }.eachCount(),
        "pipelineValueSummary" to "₹%.2f L across %d open lead(s)".format(Locale.US, pipeline / 100_000, open.size))
}

private fun Store.financeReport(): JsonObject {
    val fin = col("leads").filter { it.b("financeRequired") }
    val fyStart = today().let { LocalDate.of(if (it.monthValue >= 4) it.year else it.year - 1, 4, 1) }
    val disbursed = fin.filter { it.s("financeStatus") == "DISBURSED" }
    val thisFy = disbursed.filter { (date(it.s("disbursedAt")) ?: LocalDate.MIN) >= fyStart }
    val approved = fin.count { it.s("financeStatus") in setOf("APPROVED", "DISBURSED") }
    val rejected = fin.count { it.s("financeStatus") == "REJECTED" }
    return obj("activeFinanceCount" to fin.count { (it.s("financeStatus") ?: "PENDING") in setOf("PENDING", "LOGIN", "APPROVED") },
        "totalLoanOutstanding" to sumOf(disbursed, "disbursedAmount"), "totalDisbursementCountThisFy" to thisFy.size, "totalDisbursementAmountThisFy" to sumOf(thisFy, "disbursedAmount"),
        "pendingResultCount" to fin.count { it.s("financeStatus") == "LOGIN" }, "approvedCount" to approved, "rejectedCount" to rejected, "approvalRatePct" to pct(approved, approved + rejected),
        "byBank" to fin.filter { it.t("bankName") != null }.groupBy { it.s("bankName")!! }.mapValues { (_, g) -> obj("count" to g.size, "amount" to sumOf(g, "loanAmount")) })
}

private fun Store.dealerReport(): JsonObject {
    val booked = col("leads").filter { it.s("salesStatus") in BOOKED }
    fun rows(key: String, label: String, name: (String?) -> String?) = booked.groupBy { it.s(key) }.map { (k, g) -> obj(label to (name(k) ?: "Unassigned"), "bookings" to g.size, "revenue" to g.sumOf { leadValue(it) }) }
        .sortedByDescending { it.n("revenue") }
    return obj("byDealer" to rows("dealerId", "dealer") { find("dealers", it)?.s("name") }, "byExecutive" to rows("dealerExecutiveId", "executive") { userName(it) })
}

/** Customers the signed-in user works: insurance executives see their own and unassigned ones, everyone else sees all. */
private fun Call.myCustomers(): Set<String?> = store.col("customers").filter { role != "INSURANCE_EXECUTIVE" || it.s("assignedUserId") == null || it.s("assignedUserId") == me.s("id") }.map { it.s("id") }.toSet()

private fun Call.myTasks(): JsonObject {
    val mine = myCustomers()
    val name = { id: String? -> store.customer(id)?.s("name") }
    val policies = store.col("policies").filter { it.s("customerId") in mine }.associateBy { it.s("id") }
    fun pol(id: String?) = policies[id]
    val requests = store.col("insuranceRequests").filter { (it.s("status") ?: "PENDING") in setOf("PENDING", "IN_PROGRESS") && it.s("customerId") in mine }.map { r ->
        r.view("requestId" to r.s("id"), "daysWaiting" to daysSince(r.s("createdAt")), "nextFollowUpAt" to r.s("createdAt"), "fileUrls" to null)
            .filterKeys { !it.endsWith("Url") }.let(::JsonObject)
    }
    val dates = store.col("importantDates").filter { it.s("status") == "ACTIVE" && it.s("customerId") in mine && (daysUntil(it.s("dateValue")) ?: 999) <= 30 }
        .sortedBy { it.s("dateValue") }.map { store.dateView(it) }
    val followUps = policies.values.filter { it.s("status") == "ACTIVE" }.mapNotNull { p ->
        val due = date(p.s("nextFollowUpAt")) ?: date(p.s("policyExpiryDate"))?.minusDays(30) ?: return@mapNotNull null
        if (due > today() || (daysUntil(p.s("policyExpiryDate")) ?: 0) < -30) return@mapNotNull null
        obj("policyId" to p.s("id"), "policyNumber" to p.s("policyNumber"), "customerName" to (p.s("customerName") ?: name(p.s("customerId"))), "customerId" to p.s("customerId"),
            "daysOverdue" to daysSince(due.toString()), "nextFollowUpAt" to due.toString(), "policyExpiryDate" to p.s("policyExpiryDate"))
    }
    val endorsements = store.col("endorsements").filter { it.s("status") == "PENDING" && pol(it.s("policyId")) != null }.map { e ->
        val p = pol(e.s("policyId"))!!
        e.view("policyId" to p.s("id"), "policyNumber" to p.s("policyNumber"), "customerName" to p.s("customerName"))
    }
    val payments = store.col("policyPayments").filter { it.s("status") == "PENDING" && pol(it.s("policyId")) != null }.map { pay ->
        val p = pol(pay.s("policyId"))!!
        pay.view("policyNumber" to p.s("policyNumber"), "customerName" to p.s("customerName"), "daysOverdue" to daysSince(pay.s("paymentDate")))
    }
    val docs = store.col("customerDocs").filter { it.s("verificationStatus") == "PENDING" && it.s("customerId") in mine }.map { d ->
        store.docView(d).view("customerName" to name(d.s("customerId")), "daysWaiting" to daysSince(d.s("createdAt")), "fileUrl" to null, "url" to null)
    }
    return obj("insuranceFollowUps" to requests, "importantDates" to dates, "followUps" to followUps, "endorsements" to endorsements, "payments" to payments, "documents" to docs,
        "teamWorkload" to if (isAdmin) teamWorkload() else emptyList<Any>())
}

private fun Call.teamWorkload() = store.col("users").filter { it.isActive() && it.s("role") != "SUPER_ADMIN" }.map { u ->
    val id = u.s("id")
    val open = store.col("leads").filter { l -> l.s("salesStatus") !in CLOSED_STATUSES && listOf("dealerExecutiveId", "financeExecutiveId", "insuranceExecutiveId").any { l.s(it) == id } && l.s("nextFollowUpAt") != null }
    val customers = store.col("customers").filter { it.s("assignedUserId") == id }.map { it.s("id") }.toSet()
    obj("userId" to id, "staffName" to u.s("name"), "role" to u.s("role"), "followUpsOverdue" to open.count { (daysUntil(it.s("nextFollowUpAt")) ?: 0) < 0 }, "followUpsOpen" to open.size,
        "complianceDue" to store.col("importantDates").count { it.s("status") == "ACTIVE" && it.s("customerId") in customers && (daysUntil(it.s("dateValue")) ?: 999) <= 30 })
}

fun Router.reportRoutes() {
    get("reports") { obj("sales" to store.salesReport(), "finance" to store.financeReport(), "dealer" to store.dealerReport()) }
    get("reports/sales") { store.salesReport() }
    get("reports/finance") { store.financeReport() }
    get("reports/dealers") { store.dealerReport() }
    get("my-tasks") { myTasks() }
    get("my-tasks/team-workload") { teamWorkload() }
}
