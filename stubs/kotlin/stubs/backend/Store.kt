// Stand-in for the dealer backend's database: in-memory collections loaded from the seed file.
package stubs.backend

import java.security.SecureRandom
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class Session(val kind: String, val id: String)

class Store(seed: JsonObject) {
    val cols = LinkedHashMap<String, MutableList<Rec>>()
    val sessions = HashMap<String, Session>()
    val otps = HashMap<String, String>()
    private var seq = 1000
    private val random = SecureRandom()

    init {
        for ((k, v) in seed) if (v is JsonArray && k != "catalogue") col(k) += v.filterIsInstance<JsonObject>().map { it.toRec() }
        // The catalogue is nested in the seed (brand → models → variants) and stored flat.
        for (b in seed.a("catalogue").map { it.ob() }) {
            col("brands") += b.toRec().apply { remove("models") }
            for (m in b.a("models").map { it.ob() }) {
                col("models") += m.toRec().apply { remove("variants"); upd("brandId" to b.s("id")) }
                m.a("variants").forEach { col("variants") += it.ob().toRec().upd("modelId" to m.s("id")) }
            }
        }
    }

    fun col(name: String): MutableList<Rec> = cols.getOrPut(name) { mutableListOf() }

    fun find(name: String, id: String?): Rec? = id?.let { col(name).firstOrNull { r -> r.s("id") == it } }

    fun get(name: String, id: String?, what: String = "Record"): Rec = find(name, id) ?: fail(404, "$what not found.")

    fun add(name: String, r: Rec): Rec {
        if (r.s("id") == null) r["id"] = j(newId(name))
        if ("createdAt" !in r) r["createdAt"] = j(now())
        col(name) += r
        return r
    }

    fun remove(name: String, id: String?): Boolean = col(name).removeIf { it.s("id") == id }

    fun where(name: String, k: String, v: String?): List<Rec> = if (v == null) emptyList() else col(name).filter { it.s(k) == v }

    fun newId(name: String) = name.take(1) + (++seq)

    fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun code6(): String = "%06d".format(random.nextInt(1_000_000))

    // ── lookups shared by several areas ──
    fun user(id: String?) = find("users", id)
    fun customer(id: String?) = find("customers", id)
    fun customerByMobile(m: String?) = m?.let { col("customers").firstOrNull { c -> c.s("mobile") == it } }
    fun userName(id: String?) = user(id)?.s("name")

    /** Finds the customer by mobile or adds one; fills blank name/city/email from the values given. */
    fun upsertCustomer(mobile: String, name: String?, city: String? = null, email: String? = null, source: String? = null): Rec {
        val c = customerByMobile(mobile) ?: add("customers", rec("mobile" to mobile, "status" to "ACTIVE", "kyc_status" to "PENDING", "leadSource" to source, "customerType" to "INDIVIDUAL", "priority" to "NORMAL"))
        if (c.t("name") == null && name != null) c.upd("name" to name)
        if (c.t("city") == null && city != null) c.upd("city" to city)
        if (c.t("email") == null && email != null) c.upd("email" to email)
        return c
    }

    /** Records belonging to a customer, matched by customer id or mobile. */
    fun ofCustomer(name: String, c: Rec, mobileKey: String = "customerMobile"): List<Rec> =
        col(name).filter { (it.s("customerId") != null && it.s("customerId") == c.s("id")) || (c.s("mobile") != null && it.s(mobileKey) == c.s("mobile")) }

    fun notify(userIds: Collection<String?>, title: String, body: String, link: String? = null) {
        userIds.filterNotNull().distinct().forEach { add("notifications", rec("userId" to it, "title" to title, "body" to body, "link" to link, "read" to false, "isRead" to false)) }
    }

    fun usersWithRole(vararg roles: String) = col("users").filter { it.s("role") in roles && it.isActive() }.map { it.s("id") }

    fun activity(leadId: String?, type: String, description: String, userId: String? = null) =
        add("activities", rec("leadId" to leadId, "type" to type, "description" to description, "userId" to userId))
}

fun Rec.isActive() = this["isActive"]?.let { b("isActive") } ?: true

/** Staff user as the app reads it (no password). */
fun userView(u: Map<String, JsonElement>) = JsonObject(u.filterKeys { it != "password" })

fun customerBrief(c: Map<String, JsonElement>?) = obj("id" to c?.s("id"), "name" to c?.s("name"), "mobile" to c?.s("mobile"), "email" to c?.s("email"), "city" to c?.s("city"))

fun JsonElement?.orEmptyObj(): Map<String, JsonElement> = (this as? JsonObject) ?: emptyMap()
