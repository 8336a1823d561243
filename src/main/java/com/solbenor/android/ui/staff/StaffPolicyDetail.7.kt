/*
 * Holds the state of a policy renewal sheet: a string map of form fields plus flags for reading a
 * chosen policy file. Edits go through set, which reruns autoCommission when a commission input
 * changes, and the picker asynchronously merges values read by the view model into the form.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

// Form keys whose change recomputes the derived commission fields.
private val AUTO_KEYS = listOf("premium", "installment", "paidInstallments",
    "refund", "contractDate", "maturityDate", "paymentCycle", "paymentRound")

@Composable
private fun PolicyRenewSheet(
    policy: JsonElement,
    vm: StaffDataViewModel,
    onClose: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val busy by vm.busy.collectAsState()
    val form = remember { mutableStateMapOf<String, String>() }
    var copyUri by remember { mutableStateOf("") }
    var copyName by remember { mutableStateOf("policy") }
    var reading by remember { mutableStateOf(false) }
    var readError by remember { mutableStateOf("") }
    var filled by remember { mutableStateOf<List<String>>(emptyList()) }
    var extra by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    // Writes one field; commission inputs also refresh the automatically computed fields.
    fun set(k: String, v: String) {
        form[k] = v
        if (k in AUTO_KEYS) {
            // autoCommission receives a snapshot of every field plus the changed key, and its
            // returned entries overwrite the form.
            form.putAll(autoCommission(form.toMap(), k))
        }
    }

    // Clears the previous file's results first, so a failed read leaves no stale filled or extra
    // lists.
    val picker: (String) -> Unit = { dataUri ->
        copyUri = dataUri
        copyName = "policy"
        reading = true
        readError = ""
        filled = emptyList()
        extra = emptyList()
        scope.launch {
            // Any exception becomes readError, with a fixed message when it has none.
            runCatching { vm.readPolicyFile(dataUri) }
                .onSuccess { (values, rest) ->
                    values.forEach { (k, v) -> form[k] = v }
                    filled = values.keys.toList()
                    extra = rest
                }
                .onFailure { readError = it.message ?: "올바른 파일이 아닙니다." }
            // Runs after success or failure alike.
            reading = false
        }
    }
}
