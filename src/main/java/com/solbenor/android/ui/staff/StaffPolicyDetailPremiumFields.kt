/*
 * Lays out the premium, payout, commission and payment entries of the staff policy form. Each
 * LineField reads one string key of the shared snapshot map and writes edits back under that same
 * key, so any reader of that key recomposes.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun StaffPolicyDetailPremiumFields(form: SnapshotStateMap<String, String>) {
    // Only gross premium is marked prominent here. The number keyboard type is just an input hint,
    // so values are still stored as free strings.
    LineField("Gross Premium", form.fieldValue("grossPremium"), { form.setFieldValue("grossPremium", it) }, keyboardType = KeyboardType.Number, prominent = true)
    LineField("Net Premium", form.fieldValue("netPremium"), { form.setFieldValue("netPremium", it) }, keyboardType = KeyboardType.Number)
    LineField("Commissionable Premium", form.fieldValue("commissionablePremium"), { form.setFieldValue("commissionablePremium", it) }, keyboardType = KeyboardType.Number)
    LineField("DP Name", form.fieldValue("dpName"), { form.setFieldValue("dpName", it) })
    // The label says agency, but the stored key is managerName, so changing the label leaves the
    // saved field unchanged.
    LineField("Agency Name", form.fieldValue("managerName"), { form.setFieldValue("managerName", it) })
    // Payout percent and payout amount are separate keys, and nothing here derives one from the
    // other.
    LineField("Payout %", form.fieldValue("payoutPercent"), { form.setFieldValue("payoutPercent", it) }, keyboardType = KeyboardType.Number)
    LineField("Payout Amount", form.fieldValue("payoutAmount"), { form.setFieldValue("payoutAmount", it) }, keyboardType = KeyboardType.Number)
    LineField("Commission Discount", form.fieldValue("commissionDiscount"), { form.setFieldValue("commissionDiscount", it) }, keyboardType = KeyboardType.Number)
    LineField("Net Commission Earned", form.fieldValue("netCommissionEarned"), { form.setFieldValue("netCommissionEarned", it) }, keyboardType = KeyboardType.Number)
    LineField("Payment Mode", form.fieldValue("paymentMode"), { form.setFieldValue("paymentMode", it) })
    LineField("Payment Done By", form.fieldValue("paymentDoneBy"), { form.setFieldValue("paymentDoneBy", it) })
}
