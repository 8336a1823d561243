/*
 * Assembles a Gujarati renewal reminder from one entry's name, date type, date, remaining days and
 * vehicle details. The date type chooses between insurance wording and generic document wording.
 * The sign of daysRemaining chooses among upcoming, due-today and overdue phrasing. Each section
 * is built on its own, and then all are joined into one text that ends with a fixed signature
 * block.
 */
package com.solbenor.android.ui.staff

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Sender name and phone shown inside the signature block.
 */
private const val SENDER = "RAVI MEHTA 9000000000"

/**
 * Display labels for non-insurance date types; an unlisted type falls back to its own code with
 * underscores turned into spaces, so "ROAD_TAX" shows as "ROAD TAX".
 */
private val NON_INSURANCE_LABEL = mapOf(
    "PUC" to "PUC",
    "FITNESS" to "Fitness",
    "PERMIT" to "Permit",
    "NATIONAL_PERMIT" to "National Permit",
    "STATE_PERMIT" to "State Permit",
    "TAX" to "Tax",
    "RC" to "RC",
    "LICENCE" to "Licence",
    "LOAN_END" to "Loan End",
    "EMI" to "EMI",
)

/** Builds a Gujarati renewal reminder message for one entry. */
fun renewalMessage(
    name: String?,
    dateType: String,
    dateValue: String?,
    daysRemaining: Int,
    vehicleReg: String?,
    vehicleMakeModel: String?,
): String {
    // Null or blank names fall back to a generic Gujarati word for customer.
    val who = name?.takeIf { it.isNotBlank() } ?: "ગ્રાહક"
    // A missing or unparsable date leaves the expiry empty
    val expiry = runCatching {
        // Only the first ten characters are parsed, so a date-time string is cut to its yyyy-MM-dd
        // part; a null value throws here and ends up as "".
        LocalDate.parse(dateValue!!.take(10))
            .format(DateTimeFormatter.ofPattern("d/M/yyyy"))
    }.getOrDefault("")
    val days = daysRemaining
    val isIns = dateType == "INSURANCE"
    val doc = if (isIns) "વીમો" else NON_INSURANCE_LABEL[dateType] ?: dateType.replace('_', ' ')

    // Insurance gets the urgent header only when days < 0; day 0 still uses the advance-notice
    // wording.
    val header = when {
        isIns && days < 0 -> "વાહન વીમા રિન્યુઅલ – તાત્કાલિક સૂચના"
        isIns -> "વાહન વીમા રિન્યુઅલ અંગે અગાઉથી સૂચના"
        else -> "$doc રિન્યુઅલ અંગે સૂચના"
    }

    val opening = when {
        isIns && days < 0 -> "આપના વાહનનો વીમો *$expiry* ના રોજ પૂર્ણ થઈ ગયો છે."
        isIns -> "આપના વાહનનો વીમો *$expiry* ના રોજ પૂર્ણ થઈ રહ્યો છે."
        else -> "આપના વાહનના *$doc* ની છેલ્લી તારીખ *$expiry* છે."
    }

    // Null or blank fields are dropped, so the whole vehicle block disappears when both are
    // missing.
    val vehicleLines = listOfNotNull(
        vehicleMakeModel?.takeIf { it.isNotBlank() }?.let { "• $it" },
        vehicleReg?.takeIf { it.isNotBlank() }?.let { "• *રજી. નંબર:* $it" },
    )
    // The block carries its own trailing blank line because it is prefixed to timeLine, not added
    // as a separate section.
    val vehicleBlock = if (vehicleLines.isNotEmpty())
        "🚘 *વાહનની વિગતો*\n" + vehicleLines.joinToString("\n") + "\n\n" else ""

    // Overdue counts print as positive numbers, so -3 shows as 3 days.
    val absDays = kotlin.math.abs(days)
    val timeLine = when {
        days > 0 -> "⏳ $doc પૂર્ણ થવામાં હજુ *$days દિવસ* બાકી છે."
        days == 0 -> "⏳ આપનો $doc *આજે* પૂર્ણ થાય છે."
        else -> "⚠️ $doc પૂર્ણ થયાને *$absDays દિવસ* થઈ ગયા છે."
    }

    val advice = when {
        isIns && days < 0 -> "વીમો ચાલુ ન હોય ત્યારે વાહનનું વીમા કવરેજ બંધ રહે છે અને NCB જેવા લાભો જોખમમાં આવી શકે છે. કૃપા કરી વહેલી તકે રિન્યુઅલ કરાવો."
        isIns -> "સમયસર રિન્યુઅલ કરાવવાથી આપના વાહનનું વીમા કવરેજ સતત જાળવી શકાય છે અને NCB જેવા લાભો જાળવવામાં મદદ મળે છે."
        else -> "સમયસર રિન્યુઅલ કરાવવાથી દંડ અને મુશ્કેલીથી બચી શકાય છે."
    }

    val cta = if (isIns) "📞 *વીમા રિન્યુઅલ માટે આજે જ અમારો સંપર્ક કરો.*"
    else "📞 *રિન્યુઅલ માટે આજે જ અમારો સંપર્ક કરો.*"

    val line = "━━━━━━━━━━━━━━━━━━"

    // Sections are separated by one blank line each.
    return listOf(
        "🙏 નમસ્તે *$who*,",
        "🔔 *$header*",
        opening,
        vehicleBlock + timeLine,
        advice,
        cta,
        "$line\n*Acme Brokers*\n🚗 કાર અને કમર્શિયલ વાહન વીમા\n📱 $SENDER\n$line",
        "🙏 *આપનો વિશ્વાસ – અમારી જવાબદારી.*",
    ).joinToString("\n\n")
}
