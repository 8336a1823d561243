package com.solbenor.android.ui.customer

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import kotlinx.coroutines.launch

/**
 * FlowRow is still an experimental layout API, so this opt-in is required to use it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GetInsuranceScreen(onBack: () -> Unit, viewModel: GetInsuranceViewModel = hiltViewModel()) {
    val ui by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Form fields use rememberSaveable, so typed values survive rotation and process recreation.
    var name by rememberSaveable { mutableStateOf("") }
    var mobile by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf("") }
    var vehNum by rememberSaveable { mutableStateOf("") }
    var vehMake by rememberSaveable { mutableStateOf("") }
    var vehModel by rememberSaveable { mutableStateOf("") }
    var insurer by rememberSaveable { mutableStateOf("") }
    var policyNo by rememberSaveable { mutableStateOf("") }
    var expiry by rememberSaveable { mutableStateOf("") }
    var notes by rememberSaveable { mutableStateOf("") }
    var hasExisting by rememberSaveable { mutableStateOf(false) }
    var claim by rememberSaveable { mutableStateOf("") }

    // Unlike the form fields, these use plain remember, so an open menu, a pending PDF prompt or a
    // conversion marker resets when the activity is recreated.
    var slot by remember { mutableStateOf<DocKey?>(null) }
    var showReplaceMenu by remember { mutableStateOf(false) }
    var showSourceMenu by remember { mutableStateOf(false) }
    var askPdf by remember { mutableStateOf<String?>(null) }
    var converting by remember { mutableStateOf<DocKey?>(null) }
    var fromCamera by remember { mutableStateOf(false) }
    // Resolved during composition so the toast shown later from the coroutine already has its
    // translated text.
    val convertFailedMsg = t("Saved as a photo instead.")

    val picker = rememberDocPicker(
        onPicked = { path ->
            val target = slot
            // Camera shots first ask whether to convert to PDF.
            if (target != null) {
                // Target comes from slot, so slot must be set before the picker is launched; a
                // null slot drops the result.
                if (fromCamera) askPdf = path else viewModel.setDoc(target.key, path)
            }
        },
        onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
    )

    // Once submitted, the form is replaced entirely, but its saveable field values are still kept.
    if (ui.done) {
        // Success state — shown in place of the form once a request is submitted.
        Column(Modifier.fillMaxSize().padding(30.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(60.dp).clip(CircleShape).background(CustomerColors.blue.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
                Text("✓", color = CustomerColors.blue, fontSize = 26.sp)
            }
            Text(t("Request Submitted"), modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 20.sp)
            // This shows the mobile number as typed in the local field.
            Text(t("Thanks — our insurance team will call you on {mobile} shortly to take this forward.", "mobile" to mobile), color = CustomerColors.muted, fontSize = 13.5f.sp, textAlign = TextAlign.Center, lineHeight = 19.sp, modifier = Modifier.padding(bottom = 20.dp))
            PrimaryButton(t("Done"), loading = false, onClick = onBack)
        }
        return
    }

    StackHeaderFrame(t("Get Insurance"), onBack) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp).padding(bottom = 40.dp)) {
            // ── Intro ──
            Text(t("Get Insurance"), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 22.sp, modifier = Modifier.padding(bottom = 4.dp))
            Text(t("New policy or renewal — upload your documents and our insurance team will handle the rest."), color = CustomerColors.muted, fontSize = 12.5f.sp, lineHeight = 18.sp, modifier = Modifier.padding(bottom = 16.dp))

            // ── Insurers we serve ──
            Label0(t("WE WORK WITH"))
            Box(Modifier.padding(bottom = 10.dp)) { InsurerCarousel() }

            ErrorText(ui.error)

            // ── Details ──
            Label0(t("YOUR DETAILS"))
            In(name, { name = it }, t("Your name *"), caps = KeyboardCapitalization.Words)
            In(mobile, { mobile = it }, t("Mobile number *"), type = KeyboardType.Phone)
            In(city, { city = it }, t("City"))

            Label0(t("VEHICLE"))
            In(vehNum, { vehNum = it }, t("Vehicle registration number"), caps = KeyboardCapitalization.Characters)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                In(vehMake, { vehMake = it }, t("Make (e.g. Maruti)"), modifier = Modifier.weight(1f))
                In(vehModel, { vehModel = it }, t("Model (e.g. Swift)"), modifier = Modifier.weight(1f))
            }

            // Existing policy details (revealed when the customer has a current policy).
            Surface(Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 10.dp), shape = RoundedCornerShape(10.dp), color = CustomerColors.card, border = androidx.compose.foundation.BorderStroke(1.dp, CustomerColors.line)) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(t("Existing policy details"), color = CustomerColors.ink, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                        Text(t("Renewing an existing policy? Add its details here."), color = CustomerColors.muted, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                    }
                    Spacer(Modifier.width(10.dp))
                    Switch(checked = hasExisting, onCheckedChange = { hasExisting = it })
                }
            }
            // Turning the switch off only hides these fields; their values stay and are still sent
            // on submit.
            if (hasExisting) {
                Text(t("Current insurer"), color = CustomerColors.muted, fontWeight = FontWeight.Bold, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp, bottom = 6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    In(insurer, { insurer = it }, t("Insurer (or type your own)"), modifier = Modifier.weight(1f))
                    In(policyNo, { policyNo = it }, t("Policy number"), modifier = Modifier.weight(1f))
                }
                // This is free text; the screen itself does not check the YYYY-MM-DD format.
                In(expiry, { expiry = it }, t("Policy expiry date (YYYY-MM-DD)"))
                Text(t("Any claim on your current policy?"), color = CustomerColors.muted, fontWeight = FontWeight.Bold, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp, bottom = 6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.padding(bottom = 14.dp)) {
                    // claim stays "" until a choice is made, and then holds exactly "YES" or "NO".
                    ChoiceButton(t("Yes"), selected = claim == "YES", modifier = Modifier.weight(1f), onClick = { claim = "YES" })
                    ChoiceButton(t("No"), selected = claim == "NO", modifier = Modifier.weight(1f), onClick = { claim = "NO" })
                }
            }

            // ── Documents ──
            Label0(t("UPLOAD DOCUMENTS"))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // There is one tile per DocKey entry, and a tile counts as filled when ui.docs has
                // a non-null value for its key.
                DocKey.entries.forEach { d ->
                    val has = ui.docs[d.key] != null
                    // During a submit every tile is locked; during a conversion only the tile
                    // being converted is locked.
                    val busy = ui.submitting || converting?.key == d.key
                    // A tap records the slot first, then opens Replace/Remove for a filled tile or
                    // the source menu for an empty one.
                    Surface(
                        modifier = Modifier
                            .width(132.dp)
                            .clickable(enabled = !busy) { slot = d; if (has) showReplaceMenu = true else showSourceMenu = true },
                        shape = RoundedCornerShape(10.dp),
                        color = if (has) CustomerColors.blue.copy(alpha = 0.06f) else CustomerColors.card,
                        border = androidx.compose.foundation.BorderStroke(1.dp, if (has) CustomerColors.blue else CustomerColors.line),
                    ) {
                        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(if (has) "✓" else "📎", color = if (has) CustomerColors.blue else CustomerColors.muted, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.width(18.dp), textAlign = TextAlign.Center)
                            Column(Modifier.padding(start = 8.dp)) {
                                Text(t(d.label), color = if (has) CustomerColors.blue else CustomerColors.ink, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                // "Converting…" takes priority over the filled or empty hint.
                                Text(if (converting?.key == d.key) t("Converting…") else if (has) t("Tap to change") else t("Tap to upload"), color = CustomerColors.muted, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }

            OutlinedTextField(value = notes, onValueChange = { notes = it }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp), placeholder = { Text(t("Notes (optional)")) }, minLines = 3, shape = RoundedCornerShape(10.dp))

            // Translated here and passed to the view model, which decides whether name or mobile
            // is missing.
            val missingMsg = t("Your name and mobile number are required.")
            // All text fields are always sent, including the existing-policy ones, and hasExisting
            // and claim are passed separately alongside them.
            PrimaryButton(t("Submit Request"), loading = ui.submitting, onClick = { viewModel.submit(mapOf(
                "customerName" to name, "customerMobile" to mobile, "city" to city,
                "vehicleNumber" to vehNum, "vehicleMake" to vehMake, "vehicleModel" to vehModel,
                "existingInsurer" to insurer, "existingPolicyNumber" to policyNo,
                "existingPolicyExpiryDate" to expiry, "notes" to notes,
            ), hasExisting, claim, missingMsg) })
        }

        if (showReplaceMenu) {
            AlertDialog(
                onDismissRequest = { showReplaceMenu = false },
                confirmButton = {},
                dismissButton = { TextButton(onClick = { showReplaceMenu = false }) { Text(t("Cancel")) } },
                title = { Text(slot?.let { t(it.label) } ?: "") },
                text = {
                    Column {
                        // Replace keeps slot as it is, so the next pick lands on the same
                        // document.
                        TextButton(onClick = { showReplaceMenu = false; showSourceMenu = true }) { Text(t("Replace")) }
                        // Remove clears slot so no later pick result can reach this document.
                        TextButton(onClick = { slot?.let { viewModel.removeDoc(it.key) }; slot = null; showReplaceMenu = false }) { Text(t("Remove")) }
                    }
                },
            )
        }
        if (showSourceMenu) {
            AlertDialog(
                onDismissRequest = { showSourceMenu = false },
                confirmButton = {},
                dismissButton = { TextButton(onClick = { showSourceMenu = false }) { Text(t("Cancel")) } },
                title = { Text(t("Add document")) },
                text = {
                    Column {
                        // fromCamera is set before launching, because onPicked reads it to decide
                        // between the PDF prompt and a direct attach.
                        TextButton(onClick = { showSourceMenu = false; fromCamera = true; picker.takePhoto() }) { Text(t("📷 Take Photo")) }
                        TextButton(onClick = { showSourceMenu = false; fromCamera = false; picker.pickFile() }) { Text(t("🖼 Choose from library")) }
                    }
                },
            )
        }
        // askPdf holds the photo path, and the dialog stays up while it is non-null.
        askPdf?.let { photo ->
            val target = slot
            // Dismissing the dialog attaches the photo as-is, so a camera shot is never dropped by
            // closing the prompt.
            AlertDialog(
                onDismissRequest = { askPdf = null; if (target != null) viewModel.setDoc(target.key, photo) },
                confirmButton = {
                    TextButton(onClick = {
                        askPdf = null
                        if (target != null) {
                            // Set before the launch so the tile shows "Converting…" and is
                            // disabled for the whole conversion.
                            converting = target
                            // rememberCoroutineScope is cancelled when this screen leaves
                            // composition, so a conversion still running at that point never
                            // reaches setDoc.
                            scope.launch {
                                // A null result means the conversion failed.
                                val pdf = viewModel.convertToPdf(context, photo)
                                converting = null
                                if (pdf != null) viewModel.setDoc(target.key, pdf)
                                else {
                                    // On failure the original photo is attached anyway, and the
                                    // toast tells the user it was saved as a photo.
                                    viewModel.setDoc(target.key, photo)
                                    Toast.makeText(context, convertFailedMsg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }) { Text(t("Convert to PDF")) }
                },
                dismissButton = { TextButton(onClick = { askPdf = null; if (target != null) viewModel.setDoc(target.key, photo) }) { Text(t("Attach as-is")) } },
                title = { Text(t("Convert photo to PDF?")) },
                text = { Text(t("You can attach this photo as-is, or convert it to a PDF.")) },
            )
        }
    }
}
