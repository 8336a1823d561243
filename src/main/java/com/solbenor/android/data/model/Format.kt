package com.solbenor.android.data.model

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

private val IN_DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale("en", "IN"))
private val IN_DATE_TIME = DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", Locale("en", "IN"))

/** Any ISO date/instant → IN display, e.g. "5 Mar 2026". Returns "—" when blank/invalid. */
fun formatDate(iso: String?, approximate: Boolean = false): String {
    if (iso.isNullOrBlank()) return "—"
    // Date-only or non-instant strings fall back to their first ten characters, dropping any time
    // or offset.
    val d = runCatching { Instant.parse(iso).atZone(ZoneId.systemDefault()).toLocalDate() }
        .getOrElse { runCatching { LocalDate.parse(iso.take(10)) }.getOrNull() } ?: return "—"
    val s = d.format(IN_DATE)
    return if (approximate) "~$s" else s
}

/** ISO → epoch millis, null if unparseable. */
fun parseDateMillis(iso: String?): Long? {
    if (iso.isNullOrBlank()) return null
    // The return inside the inline runCatching exits the function on success, so the date-only
    // fallback runs only when Instant.parse throws.
    runCatching { return Instant.parse(iso).toEpochMilli() }
    return runCatching {
        LocalDate.parse(iso.take(10)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }.getOrNull()
}

/** Indian digit grouping for plain amounts: 10000 → "10,000", 1234567 → "12,34,567". */
fun groupIndian(n: Double): String {
    // Math.round rounds half up to a Long, so -2.5 becomes "-2" and the sign is split off before
    // grouping.
    val s = Math.round(n).toString()
    val neg = s.startsWith("-")
    val d = s.removePrefix("-")
    // Inserts a comma after every two digits above the last three, e.g. 1234567 → "1234" reversed
    // "4321" → "43,21" → "12,34" + ",567".
    val g = if (d.length <= 3) d else d.dropLast(3).reversed().chunked(2).joinToString(",").reversed() + "," + d.takeLast(3)
    return if (neg) "-$g" else g
}

private fun toZoned(iso: String?): ZonedDateTime? {
    if (iso.isNullOrBlank()) return null
    return runCatching { Instant.parse(iso).atZone(ZoneId.systemDefault()) }
        .getOrElse { runCatching { LocalDate.parse(iso.take(10)).atStartOfDay(ZoneId.systemDefault()) }.getOrNull() }
}

/** ISO instant → IN display, e.g. "5 Mar 2026, 5:42 pm" (system time zone). */
fun formatDateTime(iso: String?): String {
    val z = toZoned(iso) ?: return "—"
    // Lowercases the marker whichever case the locale data supplies.
    return z.format(IN_DATE_TIME).replace("AM", "am").replace("PM", "pm")
}

private val IN_DAY_MONTH = DateTimeFormatter.ofPattern("d MMM", Locale("en", "IN"))

/** ISO instant → "5 Mar" (day-month, IN). */
fun formatDayMonth(iso: String?): String {
    val z = toZoned(iso) ?: return "—"
    return z.format(IN_DAY_MONTH)
}

/** IN display (DD-MM-YYYY) → ISO "YYYY-MM-DD", or null if invalid. */
fun displayToIsoDate(display: String): String? {
    val m = Regex("""^(\d{1,2})-(\d{1,2})-(\d{4})$""").matchEntire(display.trim()) ?: return null
    val (dd, mm, yyyy) = m.destructured
    // Out-of-range days such as 31-02 make LocalDate.of throw, which becomes null.
    return runCatching { LocalDate.of(yyyy.toInt(), mm.toInt(), dd.toInt()).toString() }.getOrNull()
}
@JvmName("displayToIsoDateExt") fun String.displayToIsoDate(): String? = displayToIsoDate(this)

/** IN display → ISO instant at 10:00 local. */
fun displayToIsoDateTime(display: String): String? {
    val iso = displayToIsoDate(display) ?: return null
    // Converted through the system zone, e.g. "05-03-2026" in UTC+05:30 → "2026-03-05T04:30:00Z".
    return LocalDate.parse(iso).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toString()
}

/** Mask raw digits→ DD-MM-YYYY while typing: "05032026" → "05-03-2026". */
fun maskDate(raw: String): String {
    // At most eight digits (DDMMYYYY) are kept; partial input such as "0503" becomes "05-03".
    val d = raw.filter { it.isDigit() }.take(8)
    return when {
        d.length <= 2 -> d
        d.length <= 4 -> d.substring(0, 2) + "-" + d.substring(2)
        else -> d.substring(0, 2) + "-" + d.substring(2, 4) + "-" + d.substring(4)
    }
}

/** Typed mobile → its digits, at most ten; a leading "91" country code on a 12-digit entry is
 *  dropped, so "+91 98765 43210" gives "9876543210". */
fun mobileDigits(typed: String): String =
    typed.filter { it.isDigit() }.let { if (it.length == 12 && it.startsWith("91")) it.drop(2) else it }.take(10)

/** "TENTATIVE" → "Tentative", "OLD_DEAL" → "Old Deal". */
fun prettyLabel(v: String?): String =
    (v ?: "").replace('_', ' ').lowercase().split(' ').joinToString(" ") { w -> w.replaceFirstChar { it.uppercase() } }
@JvmName("prettyLabelExt") fun String?.prettyLabel(): String = prettyLabel(this)

/** "just now" / "5m" / "3h" / "2d" ago, then a date past a week. */
fun timeAgo(iso: String?): String {
    val ms = parseDateMillis(iso) ?: return ""
    // A future timestamp gives a negative difference and shows "just now".
    val diff = System.currentTimeMillis() - ms
    val m = diff / 60000
    return when {
        m < 1 -> "just now"
        m < 60 -> "${m}m ago"
        // Whole minutes divide down, e.g. 90 minutes → "1h ago", 2 days → "2d ago".
        m / 60 < 24 -> "${m / 60}h ago"
        m / 1440 < 7 -> "${m / 1440}d ago"
        else -> toZoned(iso)?.format(IN_DAY_MONTH) ?: ""
    }
}

/** ISO instant → "5 Jun, 2:30 pm". */
fun formatDue(iso: String?): String {
    val z = toZoned(iso) ?: return "—"
    return z.format(IN_DUE).replace("AM", "am").replace("PM", "pm")
}
@JvmName("formatDueExt") fun String?.formatDue(): String = formatDue(this)

private val IN_DUE = DateTimeFormatter.ofPattern("d MMM, h:mm a", Locale("en", "IN"))
