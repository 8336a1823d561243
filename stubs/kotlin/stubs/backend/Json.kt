// Stand-in for the dealer backend: JSON, date and data-URI helpers shared by the routes.
package stubs.backend

import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

/** A stored record: a mutable JSON object. */
typealias Rec = MutableMap<String, JsonElement>

class HttpError(val status: Int, message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

/** Kotlin value → JSON; whole doubles become integers so they print as 1250000, not 1250000.0. */
fun j(v: Any?): JsonElement = when (v) {
    null, Unit -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Double -> if (v == floor(v) && abs(v) < 1e15) JsonPrimitive(v.toLong()) else JsonPrimitive(v)
    is Float -> j(v.toDouble())
    is Number -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map(::j))
    is Array<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject(linkedMapOf(*p).mapValues { j(it.value) })

fun rec(vararg p: Pair<String, Any?>): Rec = linkedMapOf(*p).mapValuesTo(LinkedHashMap()) { j(it.value) }

/** The record plus extra keys, as a JSON object (extra keys win). */
fun Map<String, JsonElement>.view(vararg extra: Pair<String, Any?>): JsonObject =
    JsonObject(LinkedHashMap(this).apply { extra.forEach { put(it.first, j(it.second)) } })

fun Map<String, JsonElement>.toRec(): Rec = LinkedHashMap(this)

/** Sets several keys at once. */
fun Rec.upd(vararg p: Pair<String, Any?>): Rec { p.forEach { this[it.first] = j(it.second) }; return this }

fun Map<String, JsonElement>.s(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull

/** Trimmed text, null when blank. */
fun Map<String, JsonElement>.t(k: String): String? = s(k)?.trim()?.takeIf { it.isNotEmpty() }

fun Map<String, JsonElement>.n(k: String): Double? = (this[k] as? JsonPrimitive)?.let { it.doubleOrNull ?: it.contentOrNull?.trim()?.toDoubleOrNull() }

fun Map<String, JsonElement>.b(k: String): Boolean = (this[k] as? JsonPrimitive)?.let { it.booleanOrNull ?: (it.contentOrNull == "true") } == true

fun Map<String, JsonElement>.o(k: String): JsonObject? = this[k] as? JsonObject

fun Map<String, JsonElement>.a(k: String): List<JsonElement> = (this[k] as? JsonArray) ?: emptyList()

fun JsonElement.ob(): JsonObject = this as? JsonObject ?: JsonObject(emptyMap())

fun JsonElement.text(): String? = (this as? JsonPrimitive)?.contentOrNull

fun now(): String = Instant.now().toString()

fun today(): LocalDate = LocalDate.now()

/** Reads `yyyy-MM-dd` (or an ISO timestamp, or dd-MM-yyyy) to a date. */
fun date(s: String?): LocalDate? {
    if (s.isNullOrBlank()) return null
    val v = s.trim()
    return runCatching { LocalDate.parse(v.take(10)) }.getOrNull()
        ?: runCatching { LocalDate.parse(v.take(10), DateTimeFormatter.ofPattern("dd-MM-yyyy")) }.getOrNull()
}

fun daysUntil(s: String?): Long? = date(s)?.let { ChronoUnit.DAYS.between(today(), it) }

fun daysSince(s: String?): Long = date(s)?.let { ChronoUnit.DAYS.between(it, today()) } ?: 0

fun fmtDate(d: LocalDate?): String = d?.format(DateTimeFormatter.ofPattern("dd MMM yyyy")) ?: ""

fun slug(s: String?): String = (s ?: "").trim().lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

class Raw(val bytes: ByteArray, val type: String)

/** `data:<mime>;base64,<payload>` → bytes + mime; null when the text is no data URI. */
fun decodeDataUri(uri: String?): Raw? {
    val m = Regex("^data:([^;,]+)?(;[^,]*)?,(.*)$", RegexOption.DOT_MATCHES_ALL).find(uri ?: return null) ?: return null
    val payload = m.groupValues[3]
    val bytes = if (m.groupValues[2].contains("base64")) runCatching { Base64.getMimeDecoder().decode(payload) }.getOrNull() ?: return null
        else java.net.URLDecoder.decode(payload, Charsets.UTF_8).toByteArray()
    return Raw(bytes, m.groupValues[1].ifEmpty { "application/octet-stream" })
}

fun requireDataUri(uri: String?, what: String = "File"): String {
    if (decodeDataUri(uri) == null) fail(400, "$what must be a data URI (data:<mime>;base64,…).")
    return uri!!
}

/** Payload of an unsigned JWT (`header.payload.signature`). */
fun jwtPayload(token: String?): JsonObject? = runCatching {
    val part = token!!.split('.')[1]
    kotlinx.serialization.json.Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(part.trimEnd('=')))) as JsonObject
}.getOrNull()

fun mobileOk(m: String?) = m != null && Regex("^\\d{10}$").matches(m)

fun sumOf(list: List<Map<String, JsonElement>>, k: String) = list.sumOf { it.n(k) ?: 0.0 }

fun pct(a: Number, b: Number): Double = if (b.toDouble() == 0.0) 0.0 else Math.round(a.toDouble() * 1000.0 / b.toDouble()) / 10.0
