/*
 * Builds two customer screens in Compose: a profile editor and a document list with upload
 * buttons, plus helpers that convert dates between ISO and dd-mm-yyyy. The profile screen reads
 * state from EditProfileViewModel. It copies the loaded form into local state once, keeps edits
 * local until Save hands the form and translated validation messages to the view model, and leaves
 * the screen when the state reports a save. The documents screen records the chosen document type
 * in pendingType before it launches a camera, gallery or file picker, so the picked URI can be
 * uploaded under that type. Field and Group0 draw the labelled text rows and their divider lines.
 */
package com.solbenor.android.ui.customer

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.solbenor.android.data.repository.PortalList
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import java.time.LocalDate
import java.util.Locale
import kotlin.text.Regex
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Document type options shown on the My Documents screen. */
val DOC_TYPES: List<Pair<String, String>> = listOf(
    "AADHAAR_CARD" to "Aadhaar Card",
    "PAN_CARD" to "PAN Card",
    "DRIVING_LICENCE" to "Driving Licence",
    "ADDRESS_PROOF" to "Address Proof",
    "RC_BOOK" to "RC Book",
    "OTHER" to "Other Document",
)

/**
 * Maps verification status codes to display labels; the document rows fall back to the raw code
 * for any status not listed here.
 */
val VERIFICATION_LABEL =
    mapOf("PENDING" to "Pending Review", "VERIFIED" to "Verified", "REJECTED" to "Rejected", "EXPIRED" to "Expired")

/**
 * Badge colour per status code; any status not listed here is drawn in CustomerColors.muted by the
 * document rows.
 */
val VERIFICATION_COLOR =
    mapOf(
        "PENDING" to Color(0xFFB4872E),
        "VERIFIED" to Color(0xFF0F766E),
        "REJECTED" to CustomerColors.red,
        "EXPIRED" to CustomerColors.muted,
    )

// ── Date helpers: ISO (yyyy-MM-dd) ↔ dd-mm-yyyy ──────

fun String?.toDisplayDate(): String {
    // Null or blank input gives an empty string rather than throwing, so callers can simply test
    // isNotEmpty() to decide whether to show a date.
    if (isNullOrBlank()) return ""
    // Any parse failure is caught and also yields an empty string, so a malformed timestamp hides
    // the date instead of crashing the row.
    return try {
        // take(10) keeps only the leading yyyy-MM-dd part, so a full timestamp with a time and
        // zone suffix still parses as a plain date.
        val d = LocalDate.parse(take(10))
        // Locale.US keeps ASCII digits whatever the device locale; day and month are zero-padded
        // to two digits and the year to four.
        String.format(Locale.US, "%02d-%02d-%04d", d.dayOfMonth, d.monthValue, d.year)
    } catch (_: Throwable) {
        ""
    }
}

/** dd-mm-yyyy → ISO yyyy-MM-dd; null if the text doesn't match dd-mm-yyyy. */
fun String.toIsoDate(): String? {
    // After trimming, the whole text must be one or two digits, a dash, one or two digits, a dash
    // and four digits; only this digit pattern is checked, not whether the numbers form a real
    // calendar date.
    val m = Regex("^(\\d{1,2})-(\\d{1,2})-(\\d{4})\$").matchEntire(trim()) ?: return null
    val (dd, mm, yyyy) = m.destructured
    // Reorders the parts year first and pads day and month, so a day of 7 and a month of 4 become
    // "04" and "07" in yyyy-MM-dd order.
    return "$yyyy-${mm.padStart(2, '0')}-${dd.padStart(2, '0')}"
}

// ═══════════════════════════════════════════════════════════════════════════
// Edit Profile
// ═══════════════════════════════════════════════════════════════════════════

@Composable
fun EditProfileScreen(onBack: () -> Unit, viewModel: EditProfileViewModel = hiltViewModel()) {
    // Collecting the view model's state flow makes every change to loading, saving, saved, photo
    // or error recompose this screen.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Local form, seeded once from the loaded profile; edits stay local until Save.
    var form by remember { mutableStateOf<ProfileForm?>(null) }
    // Keyed on loading, and it assigns only while form is still null, so the form is seeded once
    // when loading finishes; a later state change cannot overwrite what the user has typed.
    LaunchedEffect(state.loading) { if (!state.loading && form == null) form = state.form }

    // Photo picker.
    var showPhotoMenu by remember { mutableStateOf(false) }
    // Single-selection picker whose result goes straight to viewModel.setPhoto, not into the local
    // form, so a photo change does not wait for Save.
    val picker =
        rememberDocPicker(
            multiple = false,
            onPicked = { uri -> viewModel.setPhoto(uri) },
        )

    // Translated during composition and captured by the effect below, which shows it in the toast.
    val savedMsg = t("Your profile has been updated.")
    // Runs again whenever saved changes; once it is true the screen shows a confirmation toast and
    // navigates back through onBack.
    LaunchedEffect(state.saved) {
        if (state.saved) {
            Toast.makeText(context, savedMsg, Toast.LENGTH_SHORT).show()
            onBack()
        }
    }

    StackHeaderFrame(title = t("Edit Profile"), onBack = onBack) {
        // Copied into a local val because form is a delegated property, which Kotlin cannot
        // smart-cast; f can then be used as non-null in the else branch.
        val f = form
        when {
            // Shows the spinner until loading has finished and the form has been seeded; the
            // labelled return leaves the frame's content lambda early, so the photo dialog further
            // down is not composed either.
            state.loading || f == null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = CustomerColors.blue)
                }
                return@StackHeaderFrame
            }
            else -> {
                // Validation messages are translated here in the UI and passed to viewModel.save
                // together with the form.
                val msgs =
                    listOf(
                        t("Name cannot be empty."),
                        t("Date of birth must be in dd-mm-yyyy format."),
                        t("Nominee's date of birth must be in dd-mm-yyyy format."),
                    )
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = 40.dp),
                ) {
                    // ── Photo header ──
                    Column(
                        Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The 88dp avatar opens the photo menu on tap, but the tap is disabled
                        // while a photo upload is in progress.
                        Box(
                            Modifier
                                .size(88.dp)
                                .clickable(enabled = !state.uploadingPhoto) { showPhotoMenu = true },
                        ) {
                            // RoundedCornerShape(50) rounds the corners by 50 percent, which turns
                            // the square box into a circle.
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(50))
                                    .background(CustomerColors.blue),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Fallback order: the loaded photo URL first, then the first
                                // letter of the typed name, then a generic person icon when the
                                // name is blank.
                                if (state.photoUrl != null) {
                                    AsyncImage(
                                        model = state.photoUrl,
                                        contentDescription = null,
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop,
                                    )
                                } else if (f.name.isNotBlank()) {
                                    // take(1) cannot fail on a non-blank string, and Kotlin's
                                    // uppercase() is locale-invariant, so the initial does not
                                    // depend on the device language.
                                    Text(
                                        f.name.take(1).uppercase(),
                                        color = Color.White,
                                        fontSize = 32.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                    )
                                } else {
                                    Icon(
                                        Icons.Filled.Person,
                                        contentDescription = null,
                                        modifier = Modifier.size(28.dp),
                                        tint = Color.White,
                                    )
                                }
                            }
                            // Small badge aligned to the avatar's bottom-end corner; it shows a
                            // spinner during a photo upload and a camera icon otherwise.
                            Box(
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(26.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(CustomerColors.blueDark),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (state.uploadingPhoto) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(14.dp),
                                        color = Color.White,
                                        strokeWidth = 2.dp,
                                    )
                                } else {
                                    Icon(
                                        Icons.Filled.CameraAlt,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = Color.White,
                                    )
                                }
                            }
                        }
                        Text(
                            t("Tap to change photo"),
                            Modifier.padding(top = 10.dp),
                            color = CustomerColors.muted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // Any error from the view model is shown centred between the photo header and
                    // the first section.
                    state.error?.let { error ->
                        Text(
                            error,
                            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 0.dp).padding(bottom = 12.dp),
                            color = CustomerColors.red,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                        )
                    }

                    // ── Sections ──
                    SectionLabel(t("PROFILE DETAILS"))
                    // Each onValueChange copies the f captured in this composition with one
                    // property changed and replaces form, which triggers a recomposition with the
                    // new value.
                    Group0 {
                        Field(t("Full Name"), f.name, { form = f.copy(name = it) }, t("Enter your name"))
                        // Date of birth stays free text in dd-mm-yyyy form; the placeholder is a
                        // format hint and is not passed through t().
                        Field(
                            t("Date of Birth"),
                            f.dateOfBirth,
                            { form = f.copy(dateOfBirth = it) },
                            "dd-mm-yyyy",
                            last = true,
                        )
                    }
                    SectionLabel(t("SOCIAL PROFILES"))
                    Group0 {
                        // Social links are stored as typed; this screen applies no format check to
                        // them.
                        Field(t("Facebook"), f.facebook, { form = f.copy(facebook = it) }, t("Profile link"))
                        Field(
                            t("Instagram"),
                            f.instagram,
                            { form = f.copy(instagram = it) },
                            t("Profile link"),
                            last = true,
                        )
                    }
                    SectionLabel(t("NOMINEE DETAILS"))
                    Group0 {
                        // Nominee name and relationship are plain text; only the nominee's date of
                        // birth carries a format hint.
                        Field(t("Nominee Name"), f.nomineeName, { form = f.copy(nomineeName = it) }, t("Full name"))
                        Field(
                            t("Relationship"),
                            f.nomineeRelation,
                            { form = f.copy(nomineeRelation = it) },
                            t("e.g. Spouse"),
                        )
                        // Marked last so that Field draws no divider under it; the group's own
                        // bottom line closes the section.
                        Field(
                            t("Nominee Date of Birth"),
                            f.nomineeDob,
                            { form = f.copy(nomineeDob = it) },
                            "dd-mm-yyyy",
                            last = true,
                        )
                    }

                    // ── Save ──
                    Surface(
                        onClick = { if (!state.saving) viewModel.save(f, msgs) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(top = 24.dp),
                        shape = RoundedCornerShape(12.dp),
                        color =
                            CustomerColors.blue.copy(
                                alpha = if (state.saving) 0.7f else 1f,
                            ),
                    ) {
                        // The surface's click handler above ignores taps while saving, and the
                        // button dims to 70% alpha in that state.
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 14.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // While saving, the row swaps the label for a small spinner and a
                            // "Saving…" text.
                            if (state.saving) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp,
                                )
                                // The leading space separates the text from the spinner, because
                                // this Row sets no spacing between its children.
                                Text(" ${t("Saving…")}", color = Color.White, fontWeight = FontWeight.ExtraBold)
                            } else {
                                Text(t("Save Changes"), color = Color.White, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
                }
            }
        }

        // Photo source menu; each option closes the dialog before it launches the matching picker,
        // and Cancel or a tap outside simply closes it.
        if (showPhotoMenu) {
            AlertDialog(
                onDismissRequest = { showPhotoMenu = false },
                confirmButton = {},
                dismissButton = {
                    TextButton(onClick = { showPhotoMenu = false }) { Text(t("Cancel")) }
                },
                title = {
                    Text(
                        t("Change profile photo"),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp,
                        color = CustomerColors.ink,
                    )
                },
                text = {
                    Column {
                        // The statements run in order: the menu closes first, then the camera
                        // picker opens.
                        TextButton(onClick = { showPhotoMenu = false; picker.camera() }) { Text(t("Take a photo")) }
                        TextButton(onClick = { showPhotoMenu = false; picker.photo() }) {
                            Text(t("Choose from gallery"))
                        }
                    }
                },
            )
        }
    }
}

// ── Shared field UI ──

@Composable
private fun Group0(content: @Composable () -> Unit) {
    // Gives a group of fields a card background framed by one-pixel lines above and below; the
    // fields add the dividers between rows.
    Column(Modifier.fillMaxWidth().background(CustomerColors.card)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
        content()
        Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
    }
}

/**
 * Labelled single-row text input used by both screens. The caller holds the value and receives
 * every edit through onValueChange.
 */
@Composable
fun Field(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    enabled: Boolean = true,
    supportingText: String? = null,
    last: Boolean = false,
    singleLine: Boolean = true,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp)) {
        // The label sits above the input as a separate Text rather than inside the TextField.
        Text(label, Modifier.padding(bottom = 4.dp), color = CustomerColors.muted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        // Transparent container colours in every state let the group's card background show
        // through; disabled fields also switch their text to the muted colour.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            textStyle = TextStyle(color = if (enabled) CustomerColors.ink else CustomerColors.muted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
            placeholder = { Text(placeholder, color = Color(0xFF98A2B3)) },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = singleLine,
            colors =
                TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                ),
        )
        // The optional hint line is drawn only when supportingText is non-null.
        if (supportingText != null) Text(supportingText, Modifier.padding(top = 2.dp), color = CustomerColors.muted, fontSize = 10.5.sp)
    }
    // The divider is skipped for the last row so that it does not double the bottom line of
    // Group0.
    if (!last) Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
}

// ═══════════════════════════════════════════════════════════════════════════
// My Documents
// ═══════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MyDocumentsScreen(onBack: () -> Unit, onTab: (NavTab) -> Unit, viewModel: PortalListViewModel = hiltViewModel()) {
    // The document type currently uploading; the chips treat null as no upload in progress.
    val uploading by viewModel.uploadingType.collectAsState()
    // One-shot message from the view model, shown as a toast.
    val message by viewModel.message.collectAsState()
    val context = LocalContext.current

    // The file picker needs to know which type we're uploading for; remember it here.
    var pendingType by remember { mutableStateOf<String?>(null) }
    // The doc type whose upload menu is open, or null when no menu is shown.
    var menuFor by remember { mutableStateOf<String?>(null) } // doc type whose picker menu is open

    // The picked URI is uploaded under pendingType; if no type was recorded, the pick is ignored.
    // Picker errors are shown as a long toast.
    val picker =
        rememberDocPicker(
            onPicked = { uri -> pendingType?.let { viewModel.uploadDocument(it, uri) } },
            onError = { msg -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show() },
        )

    // Keyed on message, so each new value shows one toast; the effect then calls messageShown() to
    // report it to the view model.
    LaunchedEffect(message) {
        message?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            viewModel.messageShown()
        }
    }

    // Generic list screen loading the DOCUMENTS list; headerContent receives the full item list,
    // and the trailing lambda draws one row per document element.
    PortalListScreen(
        kind = PortalList.DOCUMENTS,
        title = t("My Documents"),
        emptyText = t("No documents uploaded yet."),
        emptyIcon = Icons.Outlined.Folder,
        onBack = onBack,
        onTab = onTab,
        errorFallback = t("Unable to load your documents."),
        viewModel = viewModel,
        headerContent = { all ->
            Column(Modifier.padding(bottom = 4.dp)) {
                Text(
                    t("Add a document"),
                    Modifier.padding(bottom = 8.dp),
                    color = CustomerColors.muted,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One chip per entry in DOC_TYPES; a chip counts as busy when its type matches
                    // the type being uploaded.
                    DOC_TYPES.forEach { (docType, label) ->
                        val busy = uploading == docType
                        Row(
                            Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color(0xFFEFF6FF))
                                .border(1.dp, CustomerColors.blue.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
                                .clickable(enabled = !busy) { if (uploading == null) menuFor = docType }
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // The busy chip shows a small spinner in place of the upload icon.
                            if (busy) CircularProgressIndicator(Modifier.size(12.dp), color = CustomerColors.blue, strokeWidth = 2.dp)
                            else Icon(Icons.Filled.CloudUpload, null, Modifier.size(12.dp), CustomerColors.blue)
                            Text(label, color = CustomerColors.blue, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                        }
                    }
                }
                // The "uploaded documents" heading appears only when the list has at least one
                // item.
                if (all.isNotEmpty()) {
                    Text(
                        t("UPLOADED DOCUMENTS"),
                        Modifier.padding(top = 20.dp, bottom = 2.dp),
                        color = CustomerColors.muted,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.6.sp,
                    )
                }
            }
        },
    ) { doc ->
        val obj = doc.jsonObject
        // A missing key or a JSON null becomes an empty string through contentOrNull and orEmpty.
        val docType = obj["documentType"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val status = obj["verificationStatus"]?.jsonPrimitive?.contentOrNull.orEmpty()
        // createdAt is reformatted to dd-mm-yyyy; a missing or unparsable value becomes empty, and
        // the date line below is hidden.
        val uploaded = obj["createdAt"]?.jsonPrimitive?.contentOrNull.toDisplayDate()
        Row(
            Modifier.fillMaxWidth().background(CustomerColors.card).padding(horizontal = 18.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // Shows the friendly name from DOC_TYPES, falling back to the raw documentType
                // code when it is not listed.
                Text(
                    DOC_TYPES.firstOrNull { it.first == docType }?.second ?: docType,
                    color = CustomerColors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (uploaded.isNotEmpty()) Text(uploaded, color = CustomerColors.muted, fontSize = 11.5.sp)
            }
            // Status badge; an unknown status shows its raw code in the muted colour.
            Text(
                VERIFICATION_LABEL[status] ?: status,
                color = VERIFICATION_COLOR[status] ?: CustomerColors.muted,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    // Upload menu for the chosen type. Each option stores the type in pendingType before it
    // launches a picker, so onPicked can upload the file under that type, and it clears menuFor to
    // close the dialog.
    menuFor?.let { type ->
        AlertDialog(
            onDismissRequest = { menuFor = null },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { menuFor = null }) { Text(t("Cancel")) } },
            title = {
                Text(
                    t("Upload document"),
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp,
                    color = CustomerColors.ink,
                )
            },
            text = {
                Column {
                    // Camera capture for the selected document type.
                    TextButton(
                        onClick = {
                            pendingType = type
                            menuFor = null
                            picker.camera()
                        },
                    ) { Text(t("Take a photo")) }
                    // Gallery image for the selected document type.
                    TextButton(
                        onClick = {
                            pendingType = type
                            menuFor = null
                            picker.photo()
                        },
                    ) { Text(t("Choose from gallery")) }
                    // Any file from the system picker for the selected document type.
                    TextButton(
                        onClick = {
                            pendingType = type
                            menuFor = null
                            picker.file()
                        },
                    ) { Text(t("Choose a file")) }
                }
            },
        )
    }
}
