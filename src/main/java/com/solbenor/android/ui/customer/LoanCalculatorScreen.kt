/*
 * Shows a loan EMI calculator: three saved text inputs (amount, rate, tenure) feed calculateEmi,
 * and the result drives the monthly EMI, a principal/interest split bar, the totals and a chat
 * button. formatInr renders every rupee figure with Indian digit grouping. Inputs are filtered as
 * typed, and the result is recomputed only when one of them changes. Label, Field and Legend are
 * small styling helpers used only by this screen.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import kotlin.math.pow
import kotlin.math.roundToLong

private const val CONTACT_PHONE = "9000012345"

/** Format a rupee amount as ₹ with Indian-style grouping (e.g. ₹6,62,155) — rounded to whole rupees. */
fun formatInr(n: Double): String {
    // Infinite or NaN input, such as an overflowing amount, prints as ₹0 rather than a digit
    // string.
    if (!n.isFinite()) return "₹0"
    val whole = n.roundToLong().toString()
    val neg = whole.startsWith("-")
    val digits = whole.removePrefix("-")
    val grouped = if (digits.length <= 3) digits
    else {
        val last3 = digits.takeLast(3)
        // Digits above the last three are grouped in pairs from the right by reversing, chunking
        // and reversing back. For 662155.4: rounded to 662155, last3 is 155, rest "662" becomes
        // "266", then ["26","6"], then "26,6", then "6,62", giving ₹6,62,155.
        val rest = digits.dropLast(3).reversed().chunked(2).joinToString(",").reversed()
        "$rest,$last3"
    }
    // The minus sign goes before the ₹. For example, -1234.6 rounds to -1235 and prints as
    // -₹1,235.
    return (if (neg) "-" else "") + "₹" + grouped
}

/** Reducing-balance (diminishing) monthly EMI — principal + every installment's interest over the balance. */
fun calculateEmi(amount: String, ratePct: String, years: String): EmiResult {
    // Unparseable text, including an empty field or a value with two dots, counts as 0 and leads
    // to the invalid result below.
    val p = amount.toDoubleOrNull() ?: 0.0
    val annual = ratePct.toDoubleOrNull() ?: 0.0
    val tenure = years.toDoubleOrNull() ?: 0.0
    // Fractional tenure is allowed, so "2.5" years gives n = 30 months.
    val n = tenure * 12
    val r = annual / 12 / 100
    // The invalid result still carries p, so the principal legend shows the typed amount even when
    // no EMI can be computed.
    if (p <= 0 || n <= 0) return EmiResult(0.0, 0.0, 0.0, p, false)
    // The standard annuity formula divides by zero when r is 0, so a zero rate splits the
    // principal evenly. The defaults (800000, 9.5%, 5 years) give n = 60, r ≈ 0.0079167 and an EMI
    // of about ₹16,801.
    val emi = if (r == 0.0) p / n else p * r * (1.0 + r).pow(n) / ((1.0 + r).pow(n) - 1.0)
    val totalPayment = emi * n
    // Interest is whatever the n payments exceed the principal by, which is roughly ₹2.08 lakh for
    // the defaults.
    return EmiResult(emi, totalPayment - p, totalPayment, p, true)
}

@Composable
fun LoanCalculatorScreen() {
    // rememberSaveable keeps the typed values across configuration changes and process recreation.
    var amount by rememberSaveable { mutableStateOf("800000") }
    var rate by rememberSaveable { mutableStateOf("9.5") }
    var years by rememberSaveable { mutableStateOf("5") }

    // Keyed on all three strings, so the EMI is recomputed only when an input changes, not on
    // every recomposition.
    val res = remember(amount, rate, years) { calculateEmi(amount, rate, years) }
    // Principal share of the total payment as a whole percent, for example 800000 / ≈1008090 ≈ 79.
    // An invalid result falls back to 100, which draws a fully principal-coloured bar.
    val principalPct = if (res.valid && res.totalPayment > 0) (res.principal / res.totalPayment * 100).roundToLong().toInt() else 100
    val uriHandler = LocalUriHandler.current

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(18.dp)) {
        Text(t("Loan EMI Calculator"), color = CustomerColors.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(
            t("Get an estimate before you talk to our finance team — actual rates depend on the bank and your profile."),
            color = CustomerColors.muted, fontSize = 13.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 18.dp),
        )

        Label(t("Loan Amount (₹)"))
        // Only digits are kept, so a pasted "8,00,000" becomes "800000" and a minus sign can never
        // be entered.
        Field(amount, { amount = it.filter { c -> c.isDigit() } }, "e.g. 800000", KeyboardType.Number)

        Label(t("Interest Rate (% per year)"))
        Field(rate, { rate = it.filter { c -> c.isDigit() || c == '.' } }, "e.g. 9.5", KeyboardType.Decimal)

        Label(t("Tenure (years)"))
        Row(Modifier.padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A chip shows as selected only when the tenure text equals its number exactly, so
            // "5.0" typed in the custom field highlights no chip.
            listOf(1, 2, 3, 5, 7).forEach { y ->
                FilterChipButton(
                    t("{y} yr", "y" to y),
                    years == y.toString(),
                    { years = y.toString() },
                )
            }
        }
        // The keyboard type is Number, but the filter still keeps dots, so a pasted decimal tenure
        // is accepted.
        Field(years, { years = it.filter { c -> c.isDigit() || c == '.' } }, t("Custom years"), KeyboardType.Number)

        // Result card
        Surface(
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
            shape = RoundedCornerShape(14.dp),
            color = CustomerColors.card,
            border = BorderStroke(1.dp, CustomerColors.line),
        ) {
            Column(Modifier.padding(18.dp)) {
                Text(t("Monthly EMI"), color = CustomerColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text(if (res.valid) formatInr(res.emi) else "—", color = CustomerColors.blue, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)

                // principal / interest split bar
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 12.dp).height(8.dp).clip(RoundedCornerShape(4.dp)),
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Compose rejects a weight of zero or less, so the principal segment is
                    // floored at 1.
                    Box(Modifier.weight(principalPct.coerceAtLeast(1).toFloat()).height(8.dp).background(CustomerColors.blue))
                    // The interest segment is skipped at 100% for the same reason, because its
                    // weight would be 0.
                    if (principalPct < 100) Box(Modifier.weight((100 - principalPct).toFloat()).height(8.dp).background(Color(0xFFB4872E)))
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Unlike the interest and total figures, the principal is not gated on valid.
                    Legend(CustomerColors.blue, "${t("Principal")} · ${formatInr(res.principal)}")
                    Legend(Color(0xFFB4872E), "${t("Interest")} · ${if (res.valid) formatInr(res.totalInterest) else "—"}")
                }

                Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(t("Total Payment"), color = CustomerColors.muted, fontSize = 13.sp)
                    Text(if (res.valid) formatInr(res.totalPayment) else "—", color = CustomerColors.ink, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }

        // Opens a WhatsApp chat URL built from CONTACT_PHONE with a 91 prefix, using the platform
        // URI handler.
        Surface(
            onClick = { uriHandler.openUri("https://wa.me/91$CONTACT_PHONE") },
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
            shape = RoundedCornerShape(10.dp),
            color = Color(0xFF25D366),
        ) { Text("💬  ${t("Discuss on WhatsApp")}", modifier = Modifier.padding(vertical = 13.dp), textAlign = TextAlign.Center, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun Label(text: String) {
    Text(text, modifier = Modifier.padding(top = 12.dp, bottom = 6.dp), color = CustomerColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun Field(value: String, onChange: (String) -> Unit, placeholder: String, type: KeyboardType) {
    // The caller's onChange is passed straight through, so any input filtering must happen in the
    // lambda that the screen supplies.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, color = Color(0xFF98A2B3)) },
        keyboardOptions = KeyboardOptions(keyboardType = type),
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
    )
}

@Composable
private fun Legend(color: Color, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Text(text, color = CustomerColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(start = 6.dp))
    }
}
