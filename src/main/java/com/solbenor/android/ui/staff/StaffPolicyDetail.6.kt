package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.displayToIsoDate
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.rememberDocPicker
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private val TEAL = Color(0xFF0F766E)

/** Policy renewal form: upload the new policy, check the details, then renew. */
@Composable
private fun PolicyRenewSheet(
    policy: JsonElement,
    vm: StaffDataViewModel,
    onClose: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val busy by vm.busy.collectAsState()

    // Pre-fill from the policy being renewed; the new start date is the old expiry date.
    val form = remember(policy.str("id")) {
        mutableStateMapOf<String, String>().apply {
            // Every field gets an entry first, so fields not carried over read as "" rather than
            // missing.
            for ((k, _, _) in RENEW_ALL) put(k, "")
            // A string value wins; a numeric value is formatted with numStr; anything else leaves
            // the field blank.
            for (k in RENEW_CARRY) put(k, policy.str(k) ?: policy.num(k)?.let { numStr(it) } ?: "")
            // This runs after the carry-over loop, so it overwrites any policyStartDate value
            // copied there.
            put("policyStartDate", isoToDisplay(policy.str("policyExpiryDate")))
        }
    }
    var copyUri by remember { mutableStateOf<String?>(null) }
    var copyName by remember { mutableStateOf<String?>(null) }
    var reading by remember { mutableStateOf(false) }
    var filled by remember { mutableStateOf<List<String>>(emptyList()) }
    var readError by remember { mutableStateOf("") }
    var extra by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    // The picker callback gets a setter for each piece of state so onPolicyPicked can update them
    // after the read.
    val docPick = rememberDocPicker(onPicked = { uri ->
        onPolicyPicked(scope, { copyUri = it }, { copyName = it }, { reading = it }, { readError = it },
            { filled = it }, { extra = it }, vm, form, uri)
    }, onError = { readError = it })

    FormSheet("Renew policy", onClose = onClose) {
        // 1. Upload the new policy copy.
        Column(Modifier.fillMaxWidth().background(StaffColors.card, RoundedCornerShape(14.dp)).padding(14.dp)) {
            Text("1. Upload the new policy (PDF or photo)", color = StaffColors.ink, fontSize = 13.sp,
                fontWeight = FontWeight.Bold)
            Surface(
                onClick = { if (!reading) docPick.file() },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                shape = RoundedCornerShape(10.dp),
                color = StaffColors.gold,
            ) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (reading) {
                        CircularProgressIndicator(strokeWidth = 2.dp, color = StaffColors.onGold,
                            modifier = Modifier.size(15.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Reading the policy…", color = StaffColors.onGold, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    } else {
                        Text(if (copyUri == null) "📎  Upload PDF / image" else "🔁  Re-upload", color = StaffColors.onGold,
                            fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }
            }
            if (copyUri != null && !reading) {
                Text("✓ $copyName attached — saved with the policy when you press Update.",
                    color = TEAL, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
            if (filled.isNotEmpty()) {
                Text("Filled from the policy: ${filled.joinToString(", ")}. Please check them below. The contact number is not changed.",
                    color = StaffColors.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
            if (readError.isNotEmpty()) {
                Text(readError, color = Color(0xFFB45309), fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }

        // 2. Review the carried-forward details.
        Text("2. Check the details", color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 16.dp))
        RENEW_SECTIONS.forEach { sec ->
            Column(
                Modifier.fillMaxWidth().padding(top = 10.dp)
                    .background(StaffColors.card, RoundedCornerShape(14.dp)).padding(14.dp)
            ) {
                Text(sec.title.uppercase(), color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.6.sp)
                sec.fields.forEach { (k, label, kind) ->
                    val v = form[k] ?: ""
                    // Date fields use the date input, "number" fields get a decimal keyboard, and
                    // every other kind is plain text.
                    if (kind == "date") DateFormField(label, v, { setFormValue(form, k, it) }) else FormField(
                        label, v, { setFormValue(form, k, it) },
                        keyboardType = if (kind == "number") KeyboardType.Decimal else KeyboardType.Text)
                }
                // The extra details are matched by this exact section title, so renaming the
                // section hides them.
                if (sec.title == "More details from the policy" && extra.isNotEmpty()) {
                    Column(
                        Modifier.padding(top = 10.dp).fillMaxWidth()
                            .background(Color(0xFFF8FAFC), RoundedCornerShape(10.dp)).padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        extra.forEach { (lbl, value) -> Text("$lbl: $value", color = StaffColors.ink, fontSize = 12.5.sp) }
                    }
                }
            }
        }

        // The button shows busy during the view-model work and also while the uploaded policy is
        // being read.
        GoldButton(
            if (reading) "Reading policy…" else "Update — save policy & details",
            busy = busy || reading,
            modifier = Modifier.padding(top = 18.dp),
        ) {
            // The new expiry is required and is parsed on its own; it is sent as newExpiryDate,
            // which is why the loop below skips policyExpiryDate.
            val newExpiry = displayToIsoDate(form["policyExpiryDate"] ?: "")
            if (newExpiry == null) {
                vm.toast("Enter the new end (expiry) date as dd-mm-yyyy.")
                return@GoldButton
            }
            // One entry per extra pair, for example [{"label":"A","value":"B"}]. With no extras it
            // is null rather than "[]".
            val extraJson: String? =
                if (extra.isNotEmpty()) buildJsonArray { extra.forEach { (lbl, v) -> add(buildJsonObject { put("label", lbl); put("value", v) }) } }.toString()
                else null
            // copyUri stays null when nothing was uploaded, so policyCopyUrl is sent as null.
            val body = mutableMapOf<String, Any?>(
                "newExpiryDate" to newExpiry,
                "policyCopyUrl" to copyUri,
                "policyExtraJson" to extraJson,
            )
            // Blank fields are left out of the body rather than sent as empty strings.
            for ((k, _, kind) in RENEW_ALL) {
                if (k == "policyExpiryDate") continue
                val v = (form[k] ?: "").trim()
                if (v.isEmpty()) continue
                when (kind) {
                    "date" -> {
                        // The first bad date stops the whole submit with a toast, and nothing is
                        // sent.
                        val iso = displayToIsoDate(v) ?: run {
                            vm.toast("${RENEW_LABEL[k]} must be dd-mm-yyyy."); return@GoldButton
                        }
                        body[k] = iso
                    }
                    "number" -> {
                        // Only plain numbers parse here: "1200.50" gives 1200.5, while "1,200"
                        // fails and stops the submit.
                        val n = v.toDoubleOrNull() ?: run {
                            vm.toast("${RENEW_LABEL[k]} must be a number."); return@GoldButton
                        }
                        body[k] = n
                    }
                    else -> body[k] = v
                }
            }
            vm.act(false, {
                vm.toast("Policy renewed — the new policy and its details are saved.")
                onDone()
            }, renewPolicyBody(policy, body))
        }
    }
}
