/*
 * Builds a bottom sheet for one renewal: it loads that renewal's documents and staff from the
 * repository, lets the staffer pick a recipient and documents, and hands the downloaded files to
 * WhatsApp. RenewalQuoteSheet keeps all its state in remembered Compose values. On every
 * recomposition it works out the document list, staff list, target number and message again from
 * the loaded JSON. Sending downloads each ticked, ready document in order, then passes the bytes
 * to shareFilesToWhatsApp. That function stages them in the cache, copies the text to the
 * clipboard and starts WhatsApp, WhatsApp Business or a system chooser. renewalQuoteText makes the
 * one string that is both previewed and sent.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.mobileDigits
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.StaffRepository
import com.solbenor.android.ui.theme.StaffColors
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * Renewal quote sheet: the staffer picks the customer's documents and opens their own
 * WhatsApp with the files attached, to an office staffer or a typed number.
 */
// Chip key for the "Another number…" choice.
private const val OTHER = "__other__"

/**
 * Background of a ticked, enabled document row.
 */
private val GOLD_TINT = Color(0xFFFBF3E1)

/**
 * Turns role codes into chip labels; a role not listed here shows its raw code instead.
 */
private val QUOTE_ROLE_LABEL = mapOf(
    "INSURANCE_EXECUTIVE" to "Insurance",
    "FINANCE_ADMIN" to "Finance Admin",
    "SALES_ADMIN" to "Sales Admin",
    "SUPER_ADMIN" to "Admin",
)

/** The WhatsApp message body. */
internal fun renewalQuoteText(
    customerName: String,
    vehicle: String,
    expiryText: String,
    labels: List<String>,
): String =
    "Renewal quote request: please prepare the quote for $customerName (vehicle $vehicle). " +
        "Policy expiry date: $expiryText. Attached: ${labels.joinToString(", ")}. - Acme Lending"

/**
 * Stage [files] into the shared cache and open WhatsApp with them attached + [text]
 * as the message. [phone10] targets a person; null lets WhatsApp show its contact
 * picker. The text is also put on the clipboard, so it can be pasted if WhatsApp does
 * not show the caption. Returns an error message, or null when WhatsApp was opened.
 */
internal fun shareFilesToWhatsApp(
    context: android.content.Context,
    files: List<Triple<ByteArray, String?, String>>, // bytes, mime, suggested filename
    text: String,
    phone10: String?,
): String? = runCatching {
    // Files go under cacheDir/shared, and the URIs come from the packageName.fileprovider
    // authority, which must cover this folder. Otherwise getUriForFile throws, and the outer
    // runCatching returns that message.
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    val exts = mapOf("image/jpeg" to "jpg", "image/png" to "png", "image/webp" to "webp", "application/pdf" to "pdf")
    val uris = ArrayList<android.net.Uri>()
    // Holds the distinct normalised types; used at the setType step to pick one concrete MIME type
    // or a wildcard.
    val mimes = HashSet<String>()
    for ((bytes, mime, name) in files) {
        // Example: "image/JPEG; charset=binary" becomes "image/jpeg" and gets ".jpg". A null or
        // blank MIME becomes application/octet-stream, which has no entry in exts, so the file
        // ends in ".bin".
        val type = mime?.substringBefore(';')?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: "application/octet-stream"
        mimes.add(type)
        // Each run of non-alphanumerics becomes one hyphen, with hyphens trimmed from the ends.
        // "Policy copy KA01 AB" becomes "Policy-copy-KA01-AB", and a name made only of symbols
        // becomes "document".
        val safe = name.replace(Regex("[^a-zA-Z0-9]+"), "-").trim('-').ifEmpty { "document" }
        val file = File(dir, "$safe.${exts[type] ?: "bin"}")
        file.writeBytes(bytes)
        uris.add(androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
    }

    // Clipboard first — see the kdoc.
    (context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager)
        ?.setPrimaryClip(android.content.ClipData.newPlainText("Renewal quote request", text))

    // A local builder, so each attempt gets a fresh Intent; the setPackage call in the WhatsApp
    // loop never carries over into the chooser intent.
    fun build(): android.content.Intent {
        // Callers must pass at least one file: uris[0] here and below throws on an empty list, and
        // that surfaces as the returned error.
        val single = uris.size == 1
        val intent = if (single) {
            android.content.Intent(android.content.Intent.ACTION_SEND).putExtra(android.content.Intent.EXTRA_STREAM, uris[0])
        } else {
            android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris)
        }
        intent.setType(if (mimes.size == 1) mimes.first() else "*/*")
            .putExtra(android.content.Intent.EXTRA_TEXT, text)
            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The URIs also go on ClipData so the read grant above covers them.
        val clip = android.content.ClipData.newRawUri("files", uris[0])
        // The first URI seeded the ClipData, so only the rest are added here, keeping the same
        // order as EXTRA_STREAM.
        uris.drop(1).forEach { clip.addItem(android.content.ClipData.Item(it)) }
        intent.clipData = clip
        return intent
    }

    // Plain WhatsApp, then WhatsApp Business; the system chooser only if neither opens.
    var opened = false
    // Each package is tried inside its own runCatching. A package that is not installed throws,
    // marks the attempt failed and moves on to the next one.
    for (pkg in listOf("com.whatsapp", "com.whatsapp.w4b")) {
        if (opened) break
        opened = runCatching {
            val intent = build().setPackage(pkg).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            // Deep-link to the recipient's chat when we have their number; otherwise
            // WhatsApp shows its contact picker and the user chooses.
            if (phone10 != null) intent.putExtra("jid", "91$phone10@s.whatsapp.net")
            context.startActivity(intent)
        }.isSuccess
    }
    if (!opened) {
        // If the chooser itself fails to start, nothing catches that locally; the outer
        // runCatching turns it into the returned message.
        context.startActivity(android.content.Intent.createChooser(build(), "Send on WhatsApp").addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}.exceptionOrNull()?.let { it.message ?: "WhatsApp is not available on this device." }

/**
 * Sheet for requesting a renewal quote for one dateId. It returns nothing and reports progress,
 * errors and success only through its own remembered state.
 */
@Composable
fun RenewalQuoteSheet(dateId: String, customerName: String, repo: StaffRepository, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var data by remember { mutableStateOf<JsonElement?>(null) }
    // Starts on the typed-number choice, so before options load, or when the staff list is empty,
    // the number field is shown.
    var toId by remember { mutableStateOf(OTHER) }
    var typedPhone by remember { mutableStateOf("") }
    // May hold keys that later turn out unavailable or restricted; readyKeys filters those out
    // before anything is sent.
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }
    var sending by remember { mutableStateOf(false) }
    var done by remember { mutableStateOf<String?>(null) }

    // Keyed on dateId. loading is cleared after both success and failure, so the spinner text
    // never stays up.
    LaunchedEffect(dateId) {
        repo.get("renewal-share/$dateId/options").onSuccess { js ->
            data = js
            // The policy copy serves a renewal quote — pre-select it when present.
            if (js.arr("documents").any { it.str("key") == "POLICY" && it.bool("available") }) {
                selected = setOf("POLICY")
            }
            // The first staffer returned becomes the default recipient, replacing the typed-number
            // choice.
            js.arr("staff").firstOrNull()?.str("id")?.let { toId = it }
        }.onFailure { error = it.message ?: "Could not load the documents." }
        loading = false
    }

    val js = data
    val docs = js?.arr("documents").orEmpty().map { QuoteDoc(it.str("key") ?: "", it.str("label") ?: "", it.bool("available"), it.bool("restricted")) }
    val staff = js?.arr("staff").orEmpty().map { QuoteStaff(it.str("id") ?: "", it.str("name") ?: "", it.str("role") ?: "", it.str("mobile") ?: "") }
    // picked is null while the "Another number…" chip is chosen, so phone10 falls back to the
    // typed digits.
    val picked = staff.find { it.id == toId }
    val phone10 = picked?.mobile ?: typedPhone
    // Needs exactly ten digits with the first between 6 and 9. "9876543210" passes, "1234567890"
    // fails. A staffer whose stored mobile fails this is also sent with no number.
    val phoneOk = phone10.matches(Regex("^[6-9]\\d{9}$"))
    // Keeps the order of docs, and labels below filters the same list, so labels[i] always names
    // readyKeys[i] in doSend.
    val readyKeys = docs.filter { it.key in selected && it.available && !it.restricted }.map { it.key }
    val labels = docs.filter { it.key in readyKeys }.map { it.label }
    val vehicle = js?.str("vehicle").orEmpty()
    val expiry = js?.str("expiryText").orEmpty()
    // With nothing ticked, the preview still reads "Attached: Policy copy".
    val message = renewalQuoteText(customerName, vehicle, expiry, labels.ifEmpty { listOf("Policy copy") })
    // Aadhaar / PAN in the selection gets an explicit warning below.
    val sensitive = readyKeys.any { it == "AADHAAR_CARD" || it == "PAN_CARD" }

    fun doSend() {
        // Ignores taps while a send is running and when nothing sendable is ticked.
        if (readyKeys.isEmpty() || sending) return
        sending = true; error = null; done = null
        scope.launch {
            val staged = ArrayList<Triple<ByteArray, String?, String>>()
            for ((i, key) in readyKeys.withIndex()) {
                // Downloads run one after another. The first failure shows its error, clears
                // sending and abandons the send, so WhatsApp is never opened with a partial set.
                val got = repo.download("renewal-share/$dateId/files/$key").getOrElse {
                    error = it.message ?: "Could not download ${labels[i]}."; sending = false; return@launch
                }
                // The third element is the suggested file name (label plus vehicle), which
                // shareFilesToWhatsApp later sanitises.
                staged.add(Triple(got.first, got.second, "${labels[i]} $vehicle"))
            }
            // An invalid or empty number is passed as null, so WhatsApp opens its contact picker
            // and the success text asks the user to choose the person.
            val err = shareFilesToWhatsApp(ctx, staged, message, if (phoneOk) phone10 else null)
            if (err != null) error = err
            else done = if (phoneOk) {
                val who = picked?.name ?: "+91 $phone10"
                "WhatsApp opened. Check the chat with $who and press Send. (The message text is also copied, in case WhatsApp does not show it.)"
            } else {
                "WhatsApp opened. Choose the person and press Send. (The message text is also copied, in case WhatsApp does not show it.)"
            }
            sending = false
        }
    }

    // The header shows vehicle and expiry only once options have loaded; before that it is just
    // the customer name.
    FormSheet("Ask for a renewal quote", onDismiss) {
        Text(
            "$customerName${if (js != null) " · $vehicle · policy expiry $expiry" else ""}",
            color = StaffColors.muted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 4.dp)
        )
        if (loading) Text("Loading…", color = StaffColors.muted, fontSize = 13.sp, modifier = Modifier.padding(vertical = 18.dp))
        error?.let { Text(it, color = StaffColors.red, fontSize = 12.5.sp, modifier = Modifier.padding(vertical = 6.dp)) }

        if (js != null) {
            Text("Send to", color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 10.dp, bottom = 6.dp))
            // Chips list the staff in server order, with the typed-number choice always last.
            ChipRow(
                options = staff.map { it.id to "${it.name} · ${QUOTE_ROLE_LABEL[it.role] ?: it.role}" } + (OTHER to "Another number…"),
                selected = toId, onSelect = { toId = it }
            )
            if (picked != null) {
                Text("+91 ${picked.mobile}", color = StaffColors.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            } else {
                // Keeps digits only, drops a leading "91" country code from a 12-digit entry and
                // cuts to 10, so pasting "+91 98765 43210" leaves "9876543210".
                FormField(null, typedPhone, { typedPhone = mobileDigits(it) },
                    modifier = Modifier.padding(top = 2.dp), placeholder = "10-digit mobile number",
                    keyboardType = KeyboardType.Number)
            }

            Text("Documents they need for the quote", color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (d in docs) {
                    // Missing and restricted documents cannot be toggled; the click handler checks
                    // disabled as well as the enabled flag.
                    val disabled = !d.available || d.restricted
                    val on = d.key in selected
                    // Disabled wins over ticked, so a pre-ticked key whose document is unavailable
                    // shows as an unticked, muted row.
                    Surface(
                        onClick = { if (!disabled) selected = if (on) selected - d.key else selected + d.key },
                        enabled = !disabled, shape = RoundedCornerShape(10.dp),
                        color = when { disabled -> StaffColors.bg; on -> GOLD_TINT; else -> StaffColors.card },
                        border = BorderStroke(1.dp, if (on && !disabled) StaffColors.gold else StaffColors.line),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(Modifier.padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                if (on && !disabled) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                                null, tint = if (disabled) StaffColors.muted else if (on) StaffColors.gold else StaffColors.line,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(d.label, color = if (disabled) StaffColors.muted else StaffColors.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                // When a document is both restricted and missing, only the
                                // restriction hint appears.
                                if (d.restricted) Text("Management and your own uploads only", color = StaffColors.muted, fontSize = 11.sp)
                                else if (!d.available) Text("Not uploaded yet", color = StaffColors.muted, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }

            Surface(
                color = StaffColors.bg, shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, StaffColors.line),
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp)
            ) {
                Column(Modifier.padding(10.dp)) {
                    Text("Message", color = StaffColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The same message that shareFilesToWhatsApp puts in EXTRA_TEXT and on the
                    // clipboard.
                    Text(message, color = StaffColors.text, fontSize = 12.sp)
                }
            }

            // Driven by readyKeys, not by the raw selection, so the warning appears only when
            // Aadhaar or PAN will actually be sent.
            if (sensitive) {
                val who = picked?.name ?: "+91 $phone10"
                Text("Aadhaar / PAN will be sent to $who. The share is recorded against the document.",
                    color = Color(0xFF92400E), fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))
            }
            done?.let { Text(it, color = Color(0xFF047857), fontSize = 12.5.sp, modifier = Modifier.padding(top = 10.dp)) }

            Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // After a successful hand-off the secondary button reads Close; both labels just
                // call onDismiss.
                GhostButton(if (done != null) "Close" else "Cancel", onClick = onDismiss, modifier = Modifier.weight(1f))
                GoldButton(
                    when {
                        // With nothing ready the button still calls doSend, which returns at once.
                        readyKeys.isEmpty() -> "Tick a document"
                        else -> "Send from my WhatsApp"
                    },
                    loading = sending, onClick = { doSend() },
                    modifier = Modifier.weight(2f)
                )
            }
        }
    }
}
