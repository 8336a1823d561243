/*
 * Provides three private staff tabs for one customer: quotes, documents and photos. The quotes tab
 * fetches its own list through vm.repo, keyed on customerId, keeps it in local state and fetches
 * it again after each save. The documents and photos tabs only render the arrays their caller
 * passes in. They start uploads through rememberDocPicker and uploadDocument inside vm.act, and a
 * local uploading flag blocks a new pick while one is in flight. Fetch and picker errors are
 * reported through the caller's setError callback rather than shown here.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.customer.rememberDocPicker
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

// ── Quotes tab ────────────────────────────────────────────────────────────────

private val QUOTE_STATUSES = listOf("accepted", "pending_review", "rejected", "inquiry")

/**
 * Lists a customer's quotes. Quotes whose stored status is "accepted" get a read-only card, and
 * every other quote gets an editable price, a status select and a Save button.
 */
@Composable
private fun QuotesTab(customerId: String, vm: StaffDataViewModel, setError: (String?) -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means no response has arrived yet, and a response that is not a JSON array becomes an
    // empty list. A failed fetch leaves the list null, so "Loading…" stays on screen after
    // setError is called.
    val quotes = remember { mutableStateOf<List<JsonElement>?>(null) }
    val loading = remember { mutableStateOf(false) }

    // Runs in the composition's coroutine scope. It is called by the effect below and again after
    // each successful save, so the cards reflect the stored data.
    fun load() {
        scope.launch {
            vm.repo.get("quotes", mapOf("customerId" to customerId)).fold(
                onSuccess = { quotes.value = (it as? JsonArray) ?: emptyList() },
                onFailure = { setError(it.message ?: "Could not load quotes.") },
            )
            // Runs after either branch of the fold.
            loading.value = false
        }
    }
    // Keyed on customerId, so opening another customer fetches again. The previous list stays
    // visible until the new result replaces it.
    LaunchedEffect(customerId) { load() }

    TabScroll {
        val list = quotes.value
        when {
            list == null -> Text("Loading…", color = StaffColors.muted, fontSize = 13.sp)
            list.isEmpty() -> Text("No quotes yet.", color = StaffColors.muted, fontSize = 13.sp)
            else -> list.forEach { q ->
                val id = p(q["id"])
                // Drafts are keyed on the quote id, so typing survives recomposition and resets if
                // a different quote lands in this position. A reload that keeps the same id leaves
                // the draft as typed rather than taking the fetched value.
                var asset by remember(id) { mutableStateOf(p(q["assetPrice"])) }
                // A quote with no status starts as "inquiry" in the select.
                var status by remember(id) { mutableStateOf(p(q["status"]) ?: "inquiry") }
                var saving by remember(id) { mutableStateOf(false) }

                // Tests the fetched status, not the local draft. Choosing "accepted" in the select
                // only switches to the read-only card after Save succeeds and load() returns the
                // new status.
                if (p(q["status"]) == "accepted") {
                    StaffCard {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(kindChip(p(q["category"])), color = StaffColors.accent, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                            Text(asset ?: "Enter price later", color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text("Customer has accepted this quote.", color = StaffColors.subtle, fontSize = 12.sp)
                            Box(Modifier.fillMaxWidth().background(Color(0xFFF5F5F4)).padding(8.dp)) {
                                Text("Credit file decided", color = Color(0xFF57534E), fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                            }
                        }
                    }
                } else {
                    StaffCard {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(kindChip(p(q["category"])), color = StaffColors.accent, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                            StaffField("Asset cost (₹)", asset, { asset = it }, keyboardType = KeyboardType.Decimal)
                            StatusSelect(QUOTE_STATUSES, status) { status = it }
                            // Disabled while saving is true, and onDone clears the flag.
                            // getOrThrow turns a failed update into an exception, so load() only
                            // runs when the update succeeded.
                            Button(
                                onClick = {
                                    saving = true
                                    vm.act(
                                        onDone = { saving = false },
                                        block = {
                                            vm.repo.update("quotes", id, buildJsonObject {
                                                // A cleared field is sent as JSON null instead of an
                                                // empty string. For example, "" becomes null and
                                                // "12000" is sent as the string primitive "12000",
                                                // not as a number.
                                                put("assetPrice", asset?.takeIf { it.isNotEmpty() }?.let { JsonPrimitive(it) } ?: JsonNull)
                                                put("status", status)
                                            }).getOrThrow()
                                            load()
                                        },
                                    )
                                },
                                enabled = !saving,
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = StaffColors.ink),
                            ) { Text(if (saving) "Saving…" else "Save") }
                        }
                    }
                }
            }
        }
    }
}

// ── Documents tab ─────────────────────────────────────────────────────────────

private val DOC_TYPE_OPTIONS = listOf(
    "Aadhaar Front",
    "Aadhaar Back",
    "PAN Card",
    "Photo",
    "Trade License",
    "GST Certificate",
    "Business Bank Statement",
    "Shop Photo",
    "Other",
)

/**
 * Shows the customer's documents as passed in and lets staff tag a new upload with a type before
 * choosing a file. The list itself is not refreshed here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DocumentsTab(customerId: String, documents: JsonArray, vm: StaffDataViewModel, setError: (String?) -> Unit) {
    // Defaults to "Aadhaar Front", the first option.
    val type = remember { mutableStateOf(DOC_TYPE_OPTIONS.first()) }
    val uploading = remember { mutableStateOf(false) }
    // onFile reads type.value when the file arrives, so the chip selected at that moment is the
    // type sent with the upload.
    val picker = rememberDocPicker(
        onFile = { uri ->
            uploading.value = true
            vm.act(onDone = { uploading.value = false }) { uploadDocument(customerId, uri, type.value) }
        },
        onError = { setError(it) },
    )

    TabScroll {
        documents.forEach { d ->
            StaffCard(padding = 14) {
                Column {
                    // A document without a type falls back to the label "Document".
                    Text(p(d["type"]) ?: "Document", color = StaffColors.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // The URL line is shown only when present and is capped at two lines.
                    p(d["url"])?.let { Text(it, color = StaffColors.subtle, fontSize = 12.sp, maxLines = 2) }
                }
            }
        }
        if (documents.isEmpty()) Text("No documents uploaded yet.", color = StaffColors.muted, fontSize = 13.sp)

        StaffCard(padding = 14) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Document type", color = StaffColors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    DOC_TYPE_OPTIONS.forEach { opt ->
                        FilterChip(selected = type.value == opt, onClick = { type.value = opt }, label = { Text(opt, fontSize = 11.sp) })
                    }
                }
                // While uploading, the link gets an empty lambda, so taps do nothing until vm.act
                // calls onDone.
                AddLink(if (uploading.value) "Uploading…" else "Choose File", if (uploading.value) { {} } else picker.file)
            }
        }
    }
}

// ── Photos tab ────────────────────────────────────────────────────────────────

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PhotosTab(customerId: String, photos: JsonArray, vm: StaffDataViewModel, setError: (String?) -> Unit) {
    // Set when a file is picked and cleared by vm.act's onDone. It changes the link label and
    // blocks another pick.
    val uploading = remember { mutableStateOf(false) }
    // Every upload from this tab is sent with the fixed type "Photo".
    val picker = rememberDocPicker(
        false,
        { uri -> uploading.value = true; vm.act(false, { uploading.value = false }) { uploadDocument(customerId, uri, "Photo") } },
        { setError(it) },
    )
    TabScroll {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each photo is a 90dp rounded thumbnail with a small close badge in its top-right
            // corner.
            photos.forEach { photo ->
                Box(Modifier.size(90.dp).clip(RoundedCornerShape(10.dp)).background(StaffColors.layer)) {
                    ImageFromWeb(p(photo["url"]), Modifier.fillMaxSize())
                    // Tapping the badge calls vm.ok with "delete", "customerPhotos" and the
                    // photo's id. The id is null if the element has no "id", and the shown code
                    // has no confirmation step.
                    Box(
                        Modifier.align(Alignment.TopEnd).padding(2.dp).size(22.dp).clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.9f))
                            .clickable { vm.ok("delete", "customerPhotos", photo["id"]?.jsonPrimitive?.content) }
                            .padding(3.dp),
                    ) { Icon(androidx.compose.material.icons.Icons.Filled.Close, null, tint = StaffColors.danger) }
                }
            }
        }
        if (photos.isEmpty()) Text("No photos yet.", color = StaffColors.muted, fontSize = 13.sp)
        // The guard sits inside the lambda here, whereas the documents tab swaps in an empty
        // lambda; either way, taps during an upload open no picker.
        AddLink(if (uploading.value) "Uploading…" else "Upload Photo", { if (!uploading.value) picker.photo() })
    }
}
