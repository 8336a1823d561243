// Stand-in for the dealer's backend (BASE_URL): HTTP on 127.0.0.1, in memory, loaded from stubs/seed.json.
//
// Paths served beyond the calls the app names (inferred for the missing screens; point the app at these):
//   GET/PUT leads/{id} · GET leads/follow-ups · GET leads/board?sameDay=true · GET leads/my · PUT leads/sla-config/{key} {hours}
//   POST customer-crm/customers · PUT customer-crm/customers/{id} · PUT customer-crm/documents/{id}/verify {status}
//   GET customer-crm/renewals?days=60&dateType= · GET insurance-policies?status=&customerId=&q= · PATCH insurance-policies/{id} (= PUT)
//   PUT insurance-policies/{id}/remove (and DELETE) · GET insurance-policies/commissions?status= · PUT insurance-policies/{id}/payout
//   PUT insurance-policies/payments/{id} · GET insurance-requests?status= · GET insurance-requests/{id}
//   GET claims?status=&customerId= · GET claims/{id} · PUT claims/{id} (or claims/{id}/status) {status, notes, …}
//   GET insurance-cases?stage= · GET insurers · POST promotions · PUT/DELETE promotions/{id}
//   GET reports (= {sales, finance, dealer}) · GET reports/sales|finance|dealers · GET my-tasks · GET my-tasks/team-workload
//   GET admin/counts (keys = admin page names) · GET field-categories · CRUD dealers, fleets, custom-fields · PUT offers/{id}
//   GET used-cars/admin?status= · GET/PUT used-cars/{id} · PUT used-cars/{id}/fee {paid, paymentRefNote}
//   PUT used-cars/{id}/review {status APPROVED|REJECTED, reviewNotes} · PUT used-cars/{id}/sold
//   POST|PUT market-prices (one record) · GET users/me · GET users/{id} · GET site-settings · GET app/download/{flavor} · GET media/{name}
// Both forms are served where the app disagrees: google-link/decide and google-link/requests/{id}/approve|reject;
//   permissions/toggle and PUT|DELETE permissions/{role}/{code}; POST …/{id}/renew {} and PUT …/{id}/renewed-elsewhere;
//   market-prices and pricing, pricing/upsert, pricing/history; copyPath and policyCopyUrl.
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

enum class Auth { PUBLIC, CUSTOMER, STAFF }

/** One request: path params, query, JSON body and the session of the bearer token. */
class Call(val store: Store, val method: String, val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject, val session: Session?) {
    fun p(k: String) = params.getValue(k)
    fun q(k: String) = query[k]?.takeIf { it.isNotBlank() }
    fun s(k: String) = body.s(k)
    fun t(k: String) = body.t(k)
    fun n(k: String) = body.n(k)
    fun need(k: String, message: String) = t(k) ?: fail(400, message)
    fun b(k: String) = body.b(k)
    val staff: Rec? get() = session?.takeIf { it.kind == "staff" }?.let { store.user(it.id) }
    val customer: Rec? get() = session?.takeIf { it.kind == "customer" }?.let { store.customer(it.id) }
    val me: Rec get() = staff ?: fail(401, "Please sign in as staff.")
    val cust: Rec get() = customer ?: fail(401, "Please sign in.")
    val role: String get() = staff?.s("role") ?: ""
    val isAdmin: Boolean get() = role in ADMIN_ROLES
    fun requireRole(vararg roles: String) { if (role !in roles) fail(403, "You are not allowed to do this.") }
}

val ADMIN_ROLES = setOf("SUPER_ADMIN", "SALES_ADMIN", "FINANCE_ADMIN")

class Route(val method: String, val parts: List<String>, val auth: Auth, val handler: Call.() -> Any?)

class Router {
    private val routes = mutableListOf<Route>()
    fun on(method: String, path: String, auth: Auth, h: Call.() -> Any?) { routes += Route(method, split(path), auth, h) }
    fun get(path: String, auth: Auth = Auth.STAFF, h: Call.() -> Any?) = on("GET", path, auth, h)
    fun post(path: String, auth: Auth = Auth.STAFF, h: Call.() -> Any?) = on("POST", path, auth, h)
    fun put(path: String, auth: Auth = Auth.STAFF, h: Call.() -> Any?) = on("PUT", path, auth, h)
    fun del(path: String, auth: Auth = Auth.STAFF, h: Call.() -> Any?) = on("DELETE", path, auth, h)

    /** Best match: the route with the most literal segments wins ("leads/my" before "leads/{id}"). */
    fun match(method: String, parts: List<String>): Pair<Route, Map<String, String>>? {
        val hits = routes.filter { it.parts.size == parts.size && it.parts.indices.all { i -> it.parts[i].startsWith("{") || it.parts[i] == parts[i] } }
        if (hits.isEmpty()) fail(404, "No such endpoint: /${parts.joinToString("/")}")
        val r = hits.filter { it.method == method }.maxByOrNull { it.parts.count { p -> !p.startsWith("{") } } ?: fail(405, "Method $method not allowed here.")
        return r to r.parts.indices.filter { r.parts[it].startsWith("{") }.associate { r.parts[it].trim('{', '}') to parts[it] }
    }

    /** Generic list/create/read/update/delete over one collection; [check] validates POST/PUT bodies. */
    fun crud(path: String, col: String, auth: Auth = Auth.STAFF, check: Call.() -> Unit = {}, view: (Rec) -> Any? = { it }, keep: Call.(Rec) -> Boolean = { true }) {
        get(path, auth) { store.col(col).filter { keep(it) }.map(view) }
        get("$path/{id}", auth) { view(store.get(col, p("id"))) }
        post(path) { check(); view(store.add(col, body.toRec().upd("createdBy" to staff?.s("id")))) }
        put("$path/{id}") { val r = store.get(col, p("id")); check(); view(r.apply { putAll(body); upd("updatedAt" to now()) }) }
        del("$path/{id}") { if (!store.remove(col, p("id"))) fail(404, "Record not found."); null }
    }

    companion object {
        fun split(path: String) = path.split('/').filter { it.isNotEmpty() }
    }
}

class BackendServer private constructor(private val http: HttpServer, val store: Store) {
    val baseUrl: String = "http://127.0.0.1:${http.address.port}/"

    fun stop() = http.stop(0)

    companion object {
        fun start(port: Int = 0, seed: File? = null): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val base = "http://127.0.0.1:${http.address.port}/"
            val file = seed ?: File(System.getProperty("stubs.seed") ?: "stubs/seed.json")
            require(file.isFile) { "Seed file not found: ${file.absolutePath} (set -Dstubs.seed=…)" }
            // Seed text: {BASE} becomes this server's URL, {DAY+n} / {DAY-n} a date n days from today.
            val text = Regex("\\{DAY([+-]\\d+)}").replace(file.readText().replace("{BASE}", base)) { today().plusDays(it.groupValues[1].toLong()).toString() }
            val store = Store(Json.parseToJsonElement(text).jsonObject)
            val router = Router().apply {
                authRoutes(); catalogueRoutes(); portalRoutes(); leadRoutes(); leadDocumentRoutes()
                crmRoutes(); policyRoutes(); insuranceRoutes(); adminRoutes(); reportRoutes()
            }
            http.createContext("/") { ex -> handle(ex, router, store) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            http.start()
            return BackendServer(http, store)
        }

        private fun handle(ex: HttpExchange, router: Router, store: Store) {
            var status = 200
            var out: Any?
            try {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                out = synchronized(store) {
                    val uri = ex.requestURI
                    // A request line "//x/y" parses with "x" as authority; put it back into the path.
                    val parts = Router.split((if (uri.scheme == null && uri.rawAuthority != null) "/${uri.rawAuthority}" else "") + uri.rawPath).map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
                    val (route, params) = router.match(ex.requestMethod.uppercase(), parts)!!
                    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
                    val session = token?.let { store.sessions[it] }
                    when (route.auth) {
                        Auth.PUBLIC -> {}
                        Auth.CUSTOMER -> if (session == null) fail(401, "Session expired. Please sign in again.") else if (session.kind != "customer") fail(403, "Customer sign-in required.")
                        Auth.STAFF -> if (session == null) fail(401, "Session expired. Please sign in again.") else if (session.kind != "staff") fail(403, "Staff sign-in required.")
                    }
                    val body = if (text.isBlank()) JsonObject(emptyMap()) else runCatching { Json.parseToJsonElement(text) }.getOrElse { fail(400, "Body is not valid JSON.") } as? JsonObject ?: fail(400, "Body must be a JSON object.")
                    Call(store, ex.requestMethod.uppercase(), params, query(ex.requestURI.rawQuery), body, session).(route.handler)()
                }
            } catch (e: HttpError) {
                status = e.status
                out = obj("success" to false, "message" to e.message, "error" to e.message)
            } catch (e: Exception) {
                e.printStackTrace()
                status = 500
                out = obj("success" to false, "message" to "Server error: $e")
            }
            val (bytes, type) = when (out) {
                is Raw -> out.bytes to out.type
                null, Unit -> "{\"success\":true}".toByteArray() to "application/json"
                is JsonElement -> out.toString().toByteArray() to "application/json; charset=utf-8"
                else -> j(out).toString().toByteArray() to "application/json; charset=utf-8"
            }
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }

        private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('='); val v = it.substringAfter('=', "")
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer.start(args.getOrNull(0)?.toIntOrNull() ?: 0)
    println("BACKEND ${server.baseUrl}")
    Thread.currentThread().join()
}
