/*
 * Shows one enquiry loaded by CaseDetailViewModel and reloads it whenever the portal language
 * changes. The state, toast and busy flows are collected. Each toast is shown once and then
 * reported back through toastShown. An action card can send a text reply, or start an upload: it
 * stores its action id in uploadFor and opens the file picker, whose data URI is passed to
 * viewModel.upload together with that id. The body shows retry, loading, or the header, actions,
 * status streams and timeline.
 */
package com.solbenor.android.ui.customer

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import kotlinx.serialization.json.JsonElement

/** One enquiry: stream statuses, actions the dealer asked for (reply / upload), newest-first timeline. */
@Composable
fun CaseDetailScreen(
    onBack: () -> Unit,
    onOpenInsuranceDetail: (String) -> Unit,
    viewModel: CaseDetailViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val toast by viewModel.toast.collectAsState()
    val busy by viewModel.busy.collectAsState()
    val context = LocalContext.current
    val lang = portalLang()
    // Keyed on lang, so the enquiry loads on first composition and again after each language
    // switch, with labels in that language.
    LaunchedEffect(lang) { viewModel.load(lang) }
    // Keyed on the toast value, so the effect runs again each time a new message arrives; a null
    // value shows nothing.
    LaunchedEffect(toast) {
        toast?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show(); viewModel.toastShown() }
    }
    // The action whose document the picker is fetching.
    var uploadFor by remember { mutableStateOf<String?>(null) }
    // The picker delivers a data URI string, not a content URI. It is forwarded with whatever
    // uploadFor holds when the pick completes, and dropped while uploadFor is null.
    val picker = rememberDocPicker(
        onPicked = { uri -> uploadFor?.let { viewModel.upload(it, uri, lang) } },
        onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
    )
    StackHeaderFrame(t("Enquiry Details"), onBack) {
        val data = state.data
        val error = state.error
        // Error is checked only when data is null, so a failure on reload keeps the previously
        // loaded enquiry on screen.
        when {
            data == null && error != null -> ErrorRetry(error) { viewModel.load(lang) }
            data == null -> LoadingBlock()
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row {
                    Column(Modifier.weight(1f)) {
                        Text(data.str("title") ?: t("Enquiry"), color = CustomerColors.ink, fontSize = 20.sp, fontFamily = rajdhaniBold)
                        Text(data.str("leadCode").orEmpty(), color = CustomerColors.muted, fontSize = 12.sp)
                    }
                    data.str("statusTitle")?.let { StatusPill(it, CustomerColors.blue) }
                }
                // When the array is empty, the ACTION NEEDED label and its cards are left out
                // entirely.
                val actions = data.arr("actions")
                if (actions.isNotEmpty()) {
                    SectionLabel0(t("ACTION NEEDED"))
                    actions.forEach { a ->
                        ActionCard(a, busy, onRespond = { id, text -> viewModel.respond(id, text, lang) }) { id -> uploadFor = id; picker.file() }
                    }
                }
                SectionLabel0(t("STATUS"))
                CardBox { StreamsContent(data.arr("streams"), data, onOpenInsuranceDetail) }
                SectionLabel0(t("TIMELINE"))
                CardBox { TimelineContent(data.arr("timeline")) }
            }
        }
    }
}

@Composable
private fun ActionCard(a: JsonElement, busy: Boolean, onRespond: (String, String) -> Unit, onUpload: (String) -> Unit) {
    // An action without an id renders nothing, because both the reply and the upload callbacks
    // need that id.
    val id = a.str("id") ?: return
    // Keyed on id, so a draft reply is not carried over when this slot shows a different action.
    var reply by remember(id) { mutableStateOf("") }
    CardBox {
        Column {
            Text(a.str("title") ?: a.str("label").orEmpty(), color = CustomerColors.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            a.str("reason")?.takeIf { it.isNotBlank() }?.let { Text(it, color = CustomerColors.muted, fontSize = 12.sp) }
            OutlinedTextField(reply, { reply = it }, Modifier.fillMaxWidth().padding(top = 8.dp), placeholder = { Text(t("Type your reply")) })
            Row {
                // Send stays disabled while busy or while the reply is blank, and the text is
                // trimmed before sending. For example, "  ok " is sent as "ok".
                TextButton(onClick = { onRespond(id, reply.trim()) }, enabled = !busy && reply.isNotBlank()) { Text(t("Send Reply")) }
                TextButton(onClick = { onUpload(id) }, enabled = !busy) { Text(t("Upload Document")) }
            }
        }
    }
}
