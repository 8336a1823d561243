package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.round

import com.solbenor.android.data.model.maskDate
import com.solbenor.android.ui.theme.StaffColors

/** A single line of a grouped "form card": thin rule + label + underline input.
 *  [date] masks to dd-mm-yyyy via maskDate.
 *  `modifier` lets a row span the full card width. */
@Composable
fun LineField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    type: KeyboardType = KeyboardType.Text,
    multiline: Boolean = false,
    enabled: Boolean = true,
    date: Boolean = false,
    first: Boolean = false,
    // Other names callers use for the same settings. capitalize, capitalizeWords, readOnly,
    // require, required, prominent and topDivider each mark a group's first row, like first.
    keyboard: KeyboardType = type, keyboardType: KeyboardType = keyboard, isDate: Boolean = false, datePicker: Boolean = false,
    multi: Boolean = false, singleLine: Boolean = true, supporting: String = placeholder, keyboardHint: String = supporting,
    capitalize: Boolean = false, capitalizeWords: Boolean = false, readOnly: Boolean = false, require: Boolean = false,
    required: Boolean = false, prominent: Boolean = false, topDivider: Boolean = false
) {
    val date = date || isDate || datePicker; val multiline = multiline || multi || !singleLine
    val first = first || capitalize || capitalizeWords || readOnly || require || required || prominent || topDivider
    // The divider goes above every row except the first, so a card never opens with a rule.
    if (!first) Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp)) {
        Text(label, color = StaffColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 4.dp))
        BasicTextField(
            value = value,
            onValueChange = remember(onChange, date) {
                { v -> onChange(if (date) maskDate(v) else v) }
            },
            enabled = enabled,
            singleLine = !multiline,
            textStyle = TextStyle(
                color = if (enabled) StaffColors.ink else StaffColors.muted,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold
            ),
            keyboardOptions = KeyboardOptions(keyboardType = if (date) KeyboardType.Number else keyboardType),
            cursorBrush = SolidColor(StaffColors.gold),
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    Text(if (date) "dd-mm-yyyy" else keyboardHint, color = Color(0xFF98A2B3),
                        fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                inner()
            }
        )
    }
}

// ── Commission auto-calc helpers ─────
// Base fields that auto-derive payoutAmount = base × percent/100.
private val COMMISSION_BASE_KEYS = listOf("payoutPercent", "commissionablePremium", "netPremium")

/**
 * kotlin.math.round sends ties to the even neighbour, so 0.125 becomes 0.12, not 0.13.
 */
private fun round2(n: Double): Double = round(n * 100.0) / 100.0

private fun numOrNull(v: String?): Double? {
    val t = v?.trim().orEmpty(); if (t.isEmpty()) return null
    val d = t.toDoubleOrNull(); return if (d == null || !d.isFinite()) null else d
}

/**
 * Whole amounts drop the trailing ".0", so 125.0 is written as "125".
 */
private fun fmtNum(n: Double): String =
    if (n % 1.0 == 0.0) n.toLong().toString() else n.toString()

/** Recompute commission-derived fields after [changed] updates:
 *  payoutAmount = base × percent/100, where base = commissionablePremium if set,
 *  else netPremium. netCommissionEarned = payoutAmount − discount
 *  (negative allowed). Only overwrites payoutAmount from base×% when both are
 *  present; otherwise the manual figure is kept (and still feeds net/commission). */
fun autoCommission(form: Map<String, String>, changed: String): Map<String, String> {
    // The caller's map is never mutated; a changed copy is returned.
    val f = form.toMutableMap()
    if (changed in COMMISSION_BASE_KEYS) {
        // commissionablePremium wins whenever it parses; a blank or non-numeric value falls back
        // to netPremium.
        val base = numOrNull(f["commissionablePremium"]) ?: numOrNull(f["netPremium"])
        val pct = numOrNull(f["payoutPercent"])
        // Worked example: base 1000 and 12.5 percent give 125.0, stored as "125". A missing or
        // non-numeric base or percent leaves any typed payoutAmount as it is.
        if (base != null && pct != null) f["payoutAmount"] = fmtNum(round2(base * pct / 100))
    }
    // This runs after the payout step, so net commission uses the payout just derived.
    if (changed in COMMISSION_BASE_KEYS || changed == "payoutAmount" || changed == "commissionDiscount") {
        val payout = numOrNull(f["payoutAmount"])
        if (payout != null) {
            // A blank discount counts as zero, so net equals payout.
            val discount = numOrNull(f["commissionDiscount"]) ?: 0.0
            f["netCommissionEarned"] = fmtNum(round2(payout - discount))
        }
    }
    return f
}
