// Stand-in for the dealer backend: a lead's document checklist (persons, process areas, customer docs, requests, files).
package stubs.backend

import kotlinx.serialization.json.JsonObject

private val AREA_LABEL = mapOf("CUSTOMER" to "Customer documents", "DEALER" to "Dealer documents", "FINANCE" to "Finance documents", "INSURANCE" to "Insurance documents")

fun Store.can(role: String?, code: String) = role == "SUPER_ADMIN" || col("permissions").any { it.s("code") == code && it.a("roles").any { r -> r.text() == role } }

fun Store.permissionsOf(role: String?) = col("permissions").mapNotNull { it.s("code") }.filter { can(role, it) }

/** The person a document belongs to: "APPLICANT", or the id of an added person matched by type and name. */
private fun Store.personId(leadId: String, type: String?, name: String?): String =
    if (type == null || type == "APPLICANT") "APPLICANT"
    else col("leadPersons").firstOrNull { it.s("leadId") == leadId && it.s("personType") == type && (name == null || it.s("personName") == name) }?.s("id")
        ?: fail(400, "Add the $type first.")

/** One checklist row: the requirement with the state of its latest document. */
private fun Call.requirement(leadId: String, req: Rec, personId: String?): JsonObject {
    val key = req.s("key")
    val docs = store.col("leadDocs").filter { it.s("leadId") == leadId && it.s("requirementKey") == key && it.s("personId") == personId }
    val cur = docs.lastOrNull()
    val requested = personId in setOf(null, "APPLICANT") && store.col("docRequests").any { it.s("leadId") == leadId && it.s("requirementKey") == key && it.s("kind") == "CUSTOMER" && it.s("status") == "OPEN" }
    val sensitive = req.b("sensitive")
    return obj("key" to key, "label" to req.s("label"), "status" to (cur?.s("status") ?: "PENDING"), "mandatory" to req.b("mandatory"), "sensitive" to sensitive,
        "version" to docs.size, "requested" to requested, "rejectionReason" to cur?.s("rejectionReason"), "customerRejectionReason" to cur?.s("customerRejectionReason"),
        "uploadedBy" to cur?.s("uploadedBy"), "uploadedByRole" to cur?.s("uploadedByRole"), "uploadedAt" to cur?.s("createdAt"), "currentDocumentId" to cur?.s("id"),
        "canView" to (!sensitive || store.can(role, "lead_documents.view_sensitive")), "canUpload" to store.can(role, "lead_documents.upload"), "selectable" to true,
        "canReview" to store.can(role, "lead_documents.review"), "canRequest" to store.can(role, "lead_documents.request_customer"))
}

private fun counters(rows: List<JsonObject>) = obj("uploaded" to rows.count { it.s("status") == "UPLOADED" || it.s("status") == "VERIFIED" },
    "required" to rows.count { it.b("mandatory") }, "pending" to rows.count { it.b("mandatory") && (it.s("status") == "PENDING" || it.s("status") == "REJECTED") })

private fun Call.checklist(lead: Rec): JsonObject {
    val leadId = lead.s("id")!!
    val reqs = store.col("documentRequirements")
    fun area(a: String, person: String?, employment: String? = null) = reqs.filter { it.s("area") == a && (it.s("employment") == null || it.s("employment") == employment) }.map { requirement(leadId, it, person) }
    val applicant = obj("personId" to "APPLICANT", "personType" to "APPLICANT", "personName" to (store.customer(lead.s("customerId"))?.s("name") ?: lead.s("customerName")), "employmentType" to lead.s("employmentType"))
    val people = (listOf(applicant) + store.where("leadPersons", "leadId", leadId).map { it.view("personId" to it.s("id")) }).map { p ->
        val rows = area("PERSON", p.s("personId"), p.s("employmentType"))
        p.view("requirements" to rows, "counters" to counters(rows))
    }
    val areas = listOf("DEALER", "FINANCE", "INSURANCE").filter { a -> reqs.any { it.s("area") == a } }.associateWith { a ->
        val rows = area(a, null); obj("label" to AREA_LABEL[a], "requirements" to rows, "counters" to counters(rows))
    }
    val customerRows = area("CUSTOMER", null)
    val label = { k: String? -> reqs.firstOrNull { it.s("key") == k }?.s("label") ?: k }
    return obj("leadId" to leadId, "leadCode" to lead.s("leadCode"), "people" to people, "processDocuments" to obj("areas" to areas),
        "customerDocuments" to obj("label" to AREA_LABEL["CUSTOMER"], "requirements" to customerRows, "counters" to counters(customerRows)),
        "dealerRequests" to store.where("docRequests", "leadId", leadId).filter { it.s("kind") == "DEALER" }.map { it.view("label" to label(it.s("requirementKey")), "requestedByName" to store.userName(it.s("requestedBy"))) },
        "history" to store.where("leadDocs", "leadId", leadId).reversed().map { d -> d.view("documentId" to d.s("id"), "label" to label(d.s("requirementKey")), "uploadedAt" to d.s("createdAt"), "fileUrl" to null,
            "canView" to (reqs.none { it.s("key") == d.s("requirementKey") && it.b("sensitive") } || store.can(role, "lead_documents.view_sensitive")), "canDelete" to store.can(role, "lead_documents.upload")) })
}

/** Stores an uploaded file for a requirement and closes the open requests for it. */
fun Store.addLeadDoc(leadId: String, key: String, fileUrl: String, personId: String?, personName: String?, by: String?, byRole: String): Rec {
    val req = col("documentRequirements").firstOrNull { it.s("key") == key } ?: fail(400, "Unknown document $key.")
    val pid = if (req.s("area") == "PERSON") personId ?: "APPLICANT" else null
    val d = add("leadDocs", rec("leadId" to leadId, "requirementKey" to key, "personId" to pid, "personName" to personName, "fileUrl" to fileUrl, "status" to "UPLOADED",
        "version" to col("leadDocs").count { it.s("leadId") == leadId && it.s("requirementKey") == key && it.s("personId") == pid } + 1, "uploadedBy" to by, "uploadedByRole" to byRole))
    col("docRequests").filter { it.s("leadId") == leadId && it.s("requirementKey") == key && it.s("status") in setOf("OPEN", "PENDING") }.forEach { it.upd("status" to "FULFILLED", "fulfilledAt" to now()) }
    activity(leadId, "DOCUMENT_UPLOADED", "${req.s("label")} uploaded by $by").upd("stream" to "FINANCE")
    return d
}

fun Router.leadDocumentRoutes() {
    get("lead-documents/{leadId}") { checklist(store.get("leads", p("leadId"), "Lead")) }
    post("lead-documents/{leadId}/documents") {
        val lead = store.get("leads", p("leadId"), "Lead")
        val pid = store.personId(lead.s("id")!!, t("personType"), t("personName"))
        store.addLeadDoc(lead.s("id")!!, need("requirementKey", "Pick a document."), requireDataUri(s("fileUrl")), pid, t("personName"), me.s("name"), role).view("fileUrl" to null)
    }
    put("lead-documents/documents/{id}/review") {
        val d = store.get("leadDocs", p("id"), "Document")
        when (s("status")) {
            "VERIFIED" -> d.upd("status" to "VERIFIED", "rejectionReason" to null, "customerRejectionReason" to null)
            "REJECTED" -> d.upd("status" to "REJECTED", "rejectionReason" to need("rejectionReason", "Internal reason is required."), "customerRejectionReason" to t("customerRejectionReason"))
            else -> fail(400, "Status must be VERIFIED or REJECTED.")
        }
        d.upd("reviewedBy" to me.s("id"), "reviewedAt" to now())
        store.activity(d.s("leadId"), "DOCUMENT_${d.s("status")}", "${d.s("requirementKey")} ${d.s("status")!!.lowercase()}${d.t("customerRejectionReason")?.let { ": $it" } ?: ""}", me.s("id")).upd("stream" to "FINANCE")
        d.view("fileUrl" to null)
    }
    get("lead-documents/files/{docId}") { decodeDataUri(store.get("leadDocs", p("docId"), "Document").s("fileUrl")) ?: fail(404, "This document could not be opened.") }
    del("lead-documents/documents/{id}") { if (!store.remove("leadDocs", p("id"))) fail(404, "Document not found."); null }
    post("lead-documents/{leadId}/requests") {
        val lead = store.get("leads", p("leadId"), "Lead")
        val key = need("requirementKey", "Pick a document.")
        val label = store.col("documentRequirements").firstOrNull { it.s("key") == key }?.s("label") ?: fail(400, "Unknown document $key.")
        val r = store.add("docRequests", rec("leadId" to lead.s("id"), "requirementKey" to key, "kind" to "CUSTOMER", "status" to "OPEN", "reason" to t("reason"), "requestedBy" to me.s("id")))
        store.activity(lead.s("id"), "DOCUMENT_REQUESTED", "Please upload: $label", me.s("id")).upd("stream" to "FINANCE")
        r
    }
    post("lead-documents/{leadId}/dealer-requests") {
        val lead = store.get("leads", p("leadId"), "Lead")
        val r = store.add("docRequests", rec("leadId" to lead.s("id"), "requirementKey" to need("requirementKey", "Pick a document."), "kind" to "DEALER", "status" to "PENDING",
            "reason" to need("reason", "Give a reason."), "requestedBy" to me.s("id")))
        store.notify(listOf(lead.s("dealerExecutiveId")), "Document requested", "${lead.s("leadCode")}: ${r.s("requirementKey")} — ${r.s("reason")}", "staff/lead-documents/${lead.s("id")}")
        r
    }
    put("lead-documents/dealer-requests/{id}/cancel") { store.get("docRequests", p("id"), "Request").upd("status" to "CANCELLED", "cancelledBy" to me.s("id"), "cancelledAt" to now()) }
    post("lead-documents/{leadId}/persons") {
        val lead = store.get("leads", p("leadId"), "Lead")
        store.add("leadPersons", rec("leadId" to lead.s("id"), "personType" to need("personType", "Pick a person type."), "personName" to need("personName", "Name is required."), "employmentType" to t("employmentType")))
    }
    get("permissions/me") { obj("role" to role, "permissions" to store.permissionsOf(role)) }
}
