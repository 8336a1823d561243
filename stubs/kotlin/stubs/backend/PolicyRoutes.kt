// Stand-in for the dealer backend: insurance policies (payments, add-ons, endorsements, renewals, copy reading, business report, commissions).
package stubs.backend

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.JsonObject

private val PAY_MODES = setOf("CASH", "UPI", "BANK_TRANSFER", "CARD", "CHEQUE", "ONLINE_LINK")
private val NUMBER_FIELDS = setOf("sumInsured", "grossPremium", "netPremium", "ncbPercent", "ownDamagePremium", "thirdPartyPremium", "gstAmount", "manufactureYear")
private val DATE_FIELDS = setOf("policyIssueDate", "policyStartDate", "policyExpiryDate", "registrationDate")

/** Labels printed on policy schedules, per field the app fills. */
private val LABELS = linkedMapOf(
    "policyNumber" to listOf("policy number", "policy no", "policy no."), "customerName" to listOf("insured name", "name of insured", "proposer name", "customer name", "insured"),
    "insurerName" to listOf("insurer", "insurance company", "insurer name", "company"), "vehicleNumber" to listOf("registration number", "registration no", "vehicle number", "reg no"),
    "vehicleMake" to listOf("make", "vehicle make"), "vehicleModel" to listOf("model", "vehicle model"), "vehicleVersion" to listOf("variant", "version", "sub model"),
    "fuelType" to listOf("fuel type", "fuel"), "gvwOrCc" to listOf("cubic capacity", "cc", "gvw", "cc/gvw"), "sumInsured" to listOf("idv", "total idv", "sum insured"),
    "grossPremium" to listOf("gross premium", "total premium", "total premium payable"), "netPremium" to listOf("net premium", "premium before gst"),
    "policyType" to listOf("policy type", "cover type"), "product" to listOf("product", "product name"), "agencyName" to listOf("agency", "agency name", "intermediary name", "agent name"),
    "policyIssueDate" to listOf("issue date", "date of issue"), "policyStartDate" to listOf("start date", "period from", "valid from", "risk start date"),
    "policyExpiryDate" to listOf("expiry date", "end date", "valid till", "valid to", "period to", "risk end date"), "chassisNumber" to listOf("chassis number", "chassis no"),
    "engineNumber" to listOf("engine number", "engine no"), "manufactureYear" to listOf("year of manufacture", "manufacturing year", "mfg year"),
    "registrationDate" to listOf("registration date", "date of registration"), "hypothecation" to listOf("hypothecation", "financier", "hypothecated to"),
    "ncbPercent" to listOf("ncb", "ncb %", "no claim bonus"), "ownDamagePremium" to listOf("own damage premium", "od premium"),
    "thirdPartyPremium" to listOf("third party premium", "tp premium"), "gstAmount" to listOf("gst", "gst amount"), "addOns" to listOf("add-ons", "add ons", "addons"),
    "nomineeName" to listOf("nominee name", "nominee"), "nomineeRelation" to listOf("nominee relation", "relationship with nominee"), "insuredAddress" to listOf("address", "insured address"))

private fun isoDate(v: String): String? = date(v)?.toString() ?: listOf("dd/MM/yyyy", "d MMM yyyy", "dd MMM yyyy", "dd.MM.yyyy", "d/M/yyyy").firstNotNullOfOrNull {
    runCatching { LocalDate.parse(v.trim(), DateTimeFormatter.ofPattern(it, Locale.ENGLISH)).toString() }.getOrNull()
}

/** Reads "Label: value" lines from a text or (uncompressed) PDF policy copy. */
private fun readCopy(raw: Raw): JsonObject {
    var text = String(raw.bytes, Charsets.ISO_8859_1)
    if (text.startsWith("%PDF")) text = Regex("\\((.*?)(?<!\\\\)\\)\\s*Tj").findAll(text).joinToString("\n") { it.groupValues[1] }
    else if (!raw.type.startsWith("text") && raw.type != "application/json") text = String(raw.bytes, Charsets.UTF_8).takeIf { it.all { c -> c >= ' ' || c in "\n\r\t" } } ?: ""
    val pairs = text.lines().mapNotNull { l -> Regex("^\\s*([A-Za-z][A-Za-z0-9 ./%&()-]{1,40}?)\\s*[:=\\t]\\s*(.+?)\\s*$").find(l)?.destructured?.let { (k, v) -> k.trim() to v } }
    val out = LinkedHashMap<String, Any?>()
    val used = HashSet<String>()
    for ((field, names) in LABELS) {
        val hit = pairs.firstOrNull { (k, _) -> k.lowercase() in names && k !in used } ?: continue
        used += hit.first
        out[field] = when (field) {
            in NUMBER_FIELDS -> hit.second.replace(Regex("[^0-9.]"), "").toDoubleOrNull()
            in DATE_FIELDS -> isoDate(hit.second)
            else -> hit.second
        }
    }
    if (out.isEmpty()) fail(422, "Could not read any details from this file.")
    out["agencyName"]?.let { out["managerName"] = it }
    out["otherDetails"] = pairs.filter { it.first !in used }.map { obj("label" to it.first, "value" to it.second) }
    return JsonObject(out.mapValues { j(it.value) })
}

/** Fills payout/commission figures the form left empty. */
private fun Rec.commission(): Rec {
    val base = n("commissionablePremium") ?: n("netPremium")
    if (n("payoutAmount") == null && base != null && n("payoutPercent") != null) upd("payoutAmount" to Math.round(base * n("payoutPercent")!!) / 100.0)
    if (n("netCommissionEarned") == null && n("payoutAmount") != null) upd("netCommissionEarned" to n("payoutAmount")!! - (n("commissionDiscount") ?: 0.0))
    return this
}

/** Keeps the vehicle's INSURANCE compliance date on the latest policy expiry. */
private fun Store.trackExpiry(p: Rec) {
    val exp = date(p.s("policyExpiryDate")) ?: return
    if (p.s("id") == null) return
    val cid = p.s("customerId") ?: return
    val d = col("importantDates").firstOrNull { it.s("policyId") == p.s("id") }
        ?: col("importantDates").firstOrNull { it.s("customerId") == cid && it.s("dateType") == "INSURANCE" && it.s("status") == "ACTIVE" && it.s("customerVehicleId") == p.s("customerVehicleId") }
        ?: add("importantDates", rec("customerId" to cid, "customerVehicleId" to p.s("customerVehicleId"), "dateType" to "INSURANCE"))
    if (d.s("policyId") != p.s("id") && date(d.s("dateValue"))?.let { it > exp } == true) return
    d.upd("dateValue" to exp.toString(), "policyId" to p.s("id"), "status" to "ACTIVE")
}

fun Store.policyView(p: Rec): JsonObject {
    val id = p.s("id")
    return p.view("policyCopyUrl" to policyCopy(p), "copyPath" to policyCopy(p), "daysRemaining" to daysUntil(p.s("policyExpiryDate")),
        "payments" to where("policyPayments", "policyId", id), "addons" to where("policyAddons", "policyId", id),
        "endorsements" to where("endorsements", "policyId", id).reversed(), "customer" to customerBrief(customer(p.s("customerId"))),
        "paidAmount" to sumOf(where("policyPayments", "policyId", id).filter { it.s("status") == "PAID" }, "amount"))
}

private fun policyRow(p: Rec) = p.view("policyCopyUrl" to null, "copyPath" to null, "policyExtraJson" to null, "daysRemaining" to daysUntil(p.s("policyExpiryDate")))

private fun Call.savePolicy(p: Rec): Rec {
    body.filterKeys { it != "id" }.forEach { (k, v) -> p[k] = v }
    (body["copyPath"] ?: body["policyCopyUrl"])?.let { p["policyCopyUrl"] = it; p["copyPath"] = it }
    if (p.t("insurerName") == null || p.t("policyNumber") == null || date(p.s("policyExpiryDate")) == null) fail(400, "Insurer, policy number and a valid expiry date are required.")
    p.upd("updatedAt" to now(), "updatedBy" to me.s("id")).commission()
    store.trackExpiry(p)
    return p
}

private fun Call.renew(old: Rec): Any {
    val link = store.col("importantDates").firstOrNull { it.s("policyId") == old.s("id") }
    if (t("newExpiryDate") == null) {
        old.upd("status" to "RENEWED_ELSEWHERE", "renewedElsewhereAt" to now())
        link?.upd("status" to "COMPLETED", "completedAt" to now())
        return store.policyView(old)
    }
    val exp = date(s("newExpiryDate")) ?: fail(400, "Enter a valid new expiry date.")
    val fresh = old.filterKeys { it !in setOf("id", "createdAt", "updatedAt", "status", "policyCopyUrl", "copyPath", "policyExtraJson", "payoutPercent", "payoutAmount", "netCommissionEarned", "payoutReceivedAmount", "payoutReceivedDate", "payoutStatus") }.toRec()
    body.filterKeys { it != "newExpiryDate" }.forEach { (k, v) -> fresh[k] = v }
    fresh.upd("policyExpiryDate" to exp.toString(), "policyStartDate" to (date(fresh.s("policyStartDate"))?.takeIf { it < exp }?.toString() ?: date(old.s("policyExpiryDate"))?.plusDays(1)?.toString()),
        "status" to "ACTIVE", "renewedFromId" to old.s("id"), "copyPath" to fresh["policyCopyUrl"], "createdBy" to me.s("id"))
    if (fresh.s("policyNumber") == old.s("policyNumber")) fresh.upd("policyNumber" to "${old.s("policyNumber")}-R")
    val np = store.add("policies", fresh.commission())
    old.upd("status" to "RENEWED", "renewedToId" to np.s("id"))
    link?.upd("policyId" to np.s("id"))
    store.trackExpiry(np)
    return store.policyView(np)
}

fun Router.policyRoutes() {
    get("insurance-policies") {
        store.col("policies").filter { p ->
            (q("status") == null || p.s("status") == q("status")) && (q("customerId") == null || p.s("customerId") == q("customerId")) &&
                (q("q") == null || listOf("policyNumber", "customerName", "customerMobile", "vehicleNumber", "insurerName").any { p.s(it)?.contains(q("q")!!, true) == true })
        }.sortedBy { it.s("policyExpiryDate") }.map(::policyRow)
    }
    post("insurance-policies") {
        val cust = t("customerId")?.let { store.get("customers", it, "Customer") }
            ?: t("customerMobile")?.takeIf(::mobileOk)?.let { store.upsertCustomer(it, t("customerName"), source = "INSURANCE") }
        val reg = t("vehicleNumber")?.uppercase()?.replace(" ", "")
        val veh = if (cust != null && reg != null) store.col("vehicles").firstOrNull { it.s("registrationNumber") == reg }
            ?: store.add("vehicles", rec("customerId" to cust.s("id"), "registrationNumber" to reg, "make" to t("vehicleMake"), "model" to t("vehicleModel"), "variant" to t("vehicleVersion"), "fuelType" to t("fuelType"), "vehicleType" to "CAR"))
            else null
        val p = rec("status" to "ACTIVE", "customerId" to cust?.s("id"), "customerName" to (t("customerName") ?: cust?.s("name")), "customerMobile" to (t("customerMobile") ?: cust?.s("mobile")),
            "customerVehicleId" to (t("customerVehicleId") ?: veh?.s("id")), "createdBy" to me.s("id"))
        store.policyView(store.add("policies", savePolicy(p).upd("vehicleNumber" to (reg ?: p.s("vehicleNumber")))).also { store.trackExpiry(it) })
    }
    get("insurance-policies/business-report") { businessReport() }
    get("insurance-policies/commissions") {
        val rows = store.col("policies").filter { it.s("status") != "REMOVED" && (it.n("netCommissionEarned") ?: 0.0) > 0 }.map { p ->
            val exp = p.n("netCommissionEarned") ?: 0.0; val got = p.n("payoutReceivedAmount") ?: 0.0
            p.view("payoutStatus" to (p.s("payoutStatus") ?: if (got >= exp) "RECEIVED" else if (got > 0) "PARTIAL" else "EXPECTED"), "policyId" to p.s("id"), "policyCopyUrl" to null, "copyPath" to null)
        }.filter { q("status") == null || it.s("payoutStatus") == q("status") }
        val expected = sumOf(rows, "netCommissionEarned"); val received = sumOf(rows, "payoutReceivedAmount")
        obj("totals" to obj("expected" to expected, "received" to received, "pending" to maxOf(0.0, expected - received)), "rows" to rows)
    }
    post("insurance-policies/extract-from-copy") { readCopy(decodeDataUri(s("policyCopyUrl") ?: s("copyPath")) ?: fail(400, "Attach the policy copy as a data URI.")) }
    get("insurance-policies/for-important-date/{dateId}") {
        // A date with no policy behind it (PUC, fitness…) answers a blank id: the app then renews the date itself.
        obj("policyId" to store.policyForDate(store.get("importantDates", p("dateId"), "Date"))?.s("id"))
    }
    get("insurance-policies/{id}") { store.policyView(store.get("policies", p("id"), "Policy")) }
    put("insurance-policies/{id}") { store.policyView(savePolicy(store.get("policies", p("id"), "Policy"))) }
    on("PATCH", "insurance-policies/{id}", Auth.STAFF) { store.policyView(savePolicy(store.get("policies", p("id"), "Policy"))) }
    put("insurance-policies/{id}/remove") { store.policyView(store.get("policies", p("id"), "Policy").upd("status" to "REMOVED", "removedAt" to now(), "removedBy" to me.s("id"))) }
    del("insurance-policies/{id}") { store.get("policies", p("id"), "Policy").upd("status" to "REMOVED", "removedAt" to now(), "removedBy" to me.s("id")); null }
    put("insurance-policies/{id}/payout") {
        val p = store.get("policies", p("id"), "Policy")
        p.upd("payoutReceivedAmount" to n("payoutReceivedAmount"), "payoutReceivedDate" to date(s("payoutReceivedDate"))?.toString(), "payoutRemarks" to t("payoutRemarks"), "payoutStatus" to t("payoutStatus"))
        policyRow(p)
    }
    post("insurance-policies/{id}/addons") {
        val p = store.get("policies", p("id"), "Policy")
        store.add("policyAddons", rec("policyId" to p.s("id"), "addonName" to need("addonName", "Add-on name is required."), "premium" to n("premium"), "sumInsured" to n("sumInsured")))
    }
    del("insurance-policies/addons/{id}") { if (!store.remove("policyAddons", p("id"))) fail(404, "Add-on not found."); null }
    post("insurance-policies/{id}/endorsements") {
        val p = store.get("policies", p("id"), "Policy")
        val e = store.add("endorsements", rec("policyId" to p.s("id"), "endorsementType" to need("endorsementType", "Endorsement type is required."), "endorsementDate" to (t("endorsementDate") ?: today().toString()),
            "changes" to body["changes"], "remarks" to t("remarks"), "status" to "PENDING", "proposedBy" to me.s("id")))
        store.notify(store.usersWithRole("SUPER_ADMIN", "FINANCE_ADMIN"), "Endorsement awaiting approval", "${p.s("policyNumber")}: ${e.s("endorsementType")}")
        e
    }
    put("insurance-policies/endorsements/{id}/approve") { store.get("endorsements", p("id"), "Endorsement").upd("status" to "APPROVED", "decidedBy" to me.s("id"), "decidedAt" to now()) }
    put("insurance-policies/endorsements/{id}/reject") { store.get("endorsements", p("id"), "Endorsement").upd("status" to "REJECTED", "decidedBy" to me.s("id"), "decidedAt" to now()) }
    post("insurance-policies/{id}/payments") {
        val p = store.get("policies", p("id"), "Policy")
        val amount = n("amount")?.takeIf { it > 0 } ?: fail(400, "Enter a valid payment amount.")
        val mode = s("paymentMode")?.takeIf { it in PAY_MODES } ?: fail(400, "Pick a payment mode.")
        store.add("policyPayments", rec("policyId" to p.s("id"), "amount" to amount, "paymentMode" to mode, "paymentDate" to (t("paymentDate") ?: now()),
            "transactionReference" to t("transactionReference"), "status" to if (mode == "CHEQUE" || mode == "ONLINE_LINK") "PENDING" else "PAID", "recordedBy" to me.s("id")))
    }
    put("insurance-policies/payments/{id}") { store.get("policyPayments", p("id"), "Payment").apply { putAll(body); upd("updatedAt" to now()) } }
    post("insurance-policies/{id}/renew") { renew(store.get("policies", p("id"), "Policy")) }
    put("insurance-policies/{id}/renewed-elsewhere") { renew(store.get("policies", p("id"), "Policy")) }
}

private fun Call.businessReport(): JsonObject {
    val month = q("month")?.let { runCatching { YearMonth.parse(it) }.getOrNull() ?: fail(400, "Month must be yyyy-MM.") }
    val from = if (month == null) date(q("from")) else null
    val to = if (month == null) date(q("to")) else null
    val ym = month ?: if (from == null && to == null) YearMonth.now() else null
    val start = ym?.atDay(1) ?: from ?: LocalDate.MIN; val end = ym?.atEndOfMonth() ?: to ?: LocalDate.MAX
    fun commission(p: Rec) = p.n("netCommissionEarned") ?: p.n("payoutAmount") ?: ((p.n("netPremium") ?: 0.0) * (p.n("payoutPercent") ?: 0.0) / 100)
    fun day(p: Rec) = date(p.s("policyIssueDate")) ?: date(p.s("policyStartDate")) ?: date(p.s("createdAt"))
    fun pick(a: LocalDate, b: LocalDate) = store.col("policies").filter { p ->
        val d = day(p)
        p.s("status") != "REMOVED" && d != null && d >= a && d <= b &&
            listOf("dpName", "managerName", "insurerName").all { k -> q(k) == null || p.s(k).equals(q(k), true) } &&
            (q("q") == null || listOf("customerName", "customerMobile", "policyNumber", "vehicleNumber").any { p.s(it)?.contains(q("q")!!, true) == true })
    }
    fun totals(l: List<Rec>) = obj("netPremium" to sumOf(l, "netPremium"), "count" to l.size, "commission" to l.sumOf(::commission))
    fun by(l: List<Rec>, k: String) = l.groupBy { it.t(k) ?: "Unassigned" }.map { (name, g) -> totals(g).view("name" to name) }.sortedByDescending { it.n("netPremium") }
    val cur = pick(start, end).sortedByDescending { day(it) }
    val prev = if (ym != null) ym.minusMonths(1).let { pick(it.atDay(1), it.atEndOfMonth()) } else emptyList()
    return obj("mode" to if (ym != null) "month" else "range", "month" to ym?.toString(), "currentFrom" to start.takeIf { it != LocalDate.MIN }?.toString(),
        "currentTo" to end.takeIf { it != LocalDate.MAX }?.toString(), "current" to totals(cur), "previous" to totals(prev),
        "policies" to cur.map { p -> obj("id" to p.s("id"), "customerName" to p.s("customerName"), "customerMobile" to p.s("customerMobile"), "vehicleNumber" to p.s("vehicleNumber"),
            "policyNumber" to p.s("policyNumber"), "date" to day(p)?.toString(), "dpName" to p.s("dpName"), "agency" to p.s("managerName"), "managerName" to p.s("managerName"),
            "insurer" to p.s("insurerName"), "insurerName" to p.s("insurerName"), "netPremium" to p.n("netPremium"), "commission" to commission(p)) },
        "byDp" to by(cur, "dpName"), "byAgency" to by(cur, "managerName"), "byInsurer" to by(cur, "insurerName"))
}
