/*
 * Builds the customer's insurance-request screens in Compose. The first is a single-page form that
 * submits straight to GetInsuranceViewModel. The second is a two-step form (details, then
 * documents) that saves a lead and then hands a generated file to an insurer chosen in
 * InsurerPickerActivity. In both, typed fields live in local Compose state and reach the view
 * model only when a submit button is pressed, while attached documents are held by the view model
 * under DocKey.key. Document picking follows the same path on both screens: tapping a slot records
 * it in slot and opens a source or replace dialog, and the picker callback stores the result under
 * that slot, with camera shots first routed through a convert-to-PDF prompt.
 */
package com.solbenor.android.ui.customer

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.solbenor.android.R
import com.solbenor.android.data.model.mobileDigits
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.customer.InsuranceFileShare.Result
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import kotlinx.coroutines.launch

/**
 * Single-page request form. While ui.done is false it shows the details, the vehicle fields, the
 * optional existing-policy block and the document tiles. Once ui.done turns true, the whole body
 * is replaced by a confirmation view whose Done button calls onBack.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GetInsuranceScreen(onBack: () -> Unit, onChooseInsurer: () -> Unit, viewModel: GetInsuranceViewModel = hiltViewModel()) {
    // Every emission of viewModel.state recomposes the screen, so done, error, submitting and docs
    // are always read fresh from here rather than copied into local state.
    val ui by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // rememberSaveable keeps typed text across configuration changes. The dialog and conversion
    // flags below use plain remember, so they reset when the activity is recreated.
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
    // Empty until the customer taps Yes or No, so neither ChoiceButton is active at first. A tap
    // sets it to "YES" or "NO", and that string is what goes to submit.
    var claim by rememberSaveable { mutableStateOf("") }

    // The document slot that the next picker result, Replace or Remove acts on. It is set when a
    // tile is tapped and read later by the picker callback and by the dialogs.
    var slot by remember { mutableStateOf<DocKey?>(null) }
    var showReplaceMenu by remember { mutableStateOf(false) }
    var showSourceMenu by remember { mutableStateOf(false) }
    // Path of a camera photo waiting for the convert-or-attach decision. While it is non-null, the
    // PDF prompt dialog is shown.
    var askPdf by remember { mutableStateOf<String?>(null) }
    // The slot whose PDF conversion is in flight. Its tile shows "Converting…" and ignores taps
    // until this is cleared again.
    var converting by remember { mutableStateOf<DocKey?>(null) }
    // Remembers which source button opened the picker, because onPicked only receives a path and
    // cannot tell a camera shot from a library pick.
    var fromCamera by remember { mutableStateOf(false) }
    // Resolved during composition so the coroutine further down can show the text without calling
    // t itself.
    val convertFailedMsg = t("Saved as a photo instead.")

    // The callback reads slot at the moment the result arrives. If no slot is set, the picked path
    // is dropped without being stored.
    val picker = rememberDocPicker(
        onPicked = { path ->
            val target = slot
            // Camera shots first ask whether to convert to PDF.
            if (target != null) {
                // Example: the customer taps an empty tile and chooses "Take Photo", so fromCamera
                // is true and the path waits in askPdf. Choosing "Choose from library" instead
                // stores the path on the slot at once.
                if (fromCamera) askPdf = path else viewModel.setDoc(target.key, path)
            }
        },
        onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
    )

    // Success branch. The early return below skips the form entirely, while the saveable field
    // values stay in place underneath.
    if (ui.done) {
        // Success state — shown in place of the form once a request is submitted.
        Column(Modifier.fillMaxSize().padding(30.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(60.dp).clip(CircleShape).background(CustomerColors.blue.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
                Text("✓", color = CustomerColors.blue, fontSize = 26.sp)
            }
            Text(t("Request Submitted"), modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 20.sp)
            // Echoes the mobile number exactly as the customer typed it; no formatting is applied
            // here.
            Text(t("Thanks — our insurance team will call you on {mobile} shortly to take this forward.", "mobile" to mobile), color = CustomerColors.muted, fontSize = 13.5f.sp, textAlign = TextAlign.Center, lineHeight = 19.sp, modifier = Modifier.padding(bottom = 20.dp))
            PrimaryButton(t("Done"), loading = false, onClick = onBack)
        }
        return
    }

    StackHeaderFrame(t("Get Insurance"), onBack) {
        // The padding is applied after verticalScroll, so it sits inside the scrolling content and
        // the last items can scroll clear of the bottom edge.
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
            // Characters capitalization asks the keyboard for upper-case input; the stored text is
            // not changed by it.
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
                    // The switch only controls whether the existing-policy block is shown. Values
                    // typed there are kept when it is switched off, and are still placed in the
                    // submit map.
                    Switch(checked = hasExisting, onCheckedChange = { hasExisting = it })
                }
            }
            if (hasExisting) {
                Text(t("Current insurer"), color = CustomerColors.muted, fontWeight = FontWeight.Bold, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp, bottom = 6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    In(insurer, { insurer = it }, t("Insurer (or type your own)"), modifier = Modifier.weight(1f))
                    In(policyNo, { policyNo = it }, t("Policy number"), modifier = Modifier.weight(1f))
                }
                In(expiry, { expiry = it }, t("Policy expiry date (YYYY-MM-DD)"))
                Text(t("Any claim on your current policy?"), color = CustomerColors.muted, fontWeight = FontWeight.Bold, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp, bottom = 6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.padding(bottom = 14.dp)) {
                    // The two buttons are mutually exclusive because both compare against the
                    // single claim value.
                    ChoiceButton(t("Yes"), active = claim == "YES", modifier = Modifier.weight(1f), onClick = { claim = "YES" })
                    ChoiceButton(t("No"), active = claim == "NO", modifier = Modifier.weight(1f), onClick = { claim = "NO" })
                }
            }

            // ── Documents ──
            Label0(t("UPLOAD DOCUMENTS"))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only DocKey entries whose twoStep flag is false get a tile on this screen.
                DocKey.entries.filterNot { it.twoStep }.forEach { d ->
                    val has = ui.docs[d.key] != null
                    // A tile is disabled while any submit is running, or while this particular
                    // slot is being converted. Other tiles stay usable during a conversion.
                    val busy = ui.submitting || converting?.key == d.key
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
                                // "Converting…" takes priority over the filled and empty captions,
                                // so a slot being converted over an existing file still shows
                                // progress.
                                Text(if (converting?.key == d.key) t("Converting…") else if (has) t("Tap to change") else t("Tap to upload"), color = CustomerColors.muted, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }

            OutlinedTextField(value = notes, onValueChange = { notes = it }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp), placeholder = { Text(t("Notes (optional)")) }, minLines = 3, shape = RoundedCornerShape(10.dp))

            // Translated here and handed to submit, which decides when this message is used.
            val missingMsg = t("Your name and mobile number are required.")
            // The existing-policy fields are always in the map, whatever the switch says.
            // hasExisting and claim travel as separate arguments next to it.
            PrimaryButton(t("Submit Request"), loading = ui.submitting, onClick = { viewModel.submit(mapOf(
                "customerName" to name, "customerMobile" to mobile, "city" to city,
                "vehicleNumber" to vehNum, "vehicleMake" to vehMake, "vehicleModel" to vehModel,
                "existingInsurer" to insurer, "existingPolicyNumber" to policyNo,
                "existingPolicyExpiryDate" to expiry, "notes" to notes,
            ), hasExisting, claim, missingMsg) })
            // The two-step request that shares its file with an insurer the customer picks.
            TextButton(onClick = onChooseInsurer, modifier = Modifier.fillMaxWidth()) { Text(t("Send to an insurer of my choice →")) }
        }

        // Replace and Remove dialog for a filled slot. Replace closes it and opens the source menu
        // while keeping slot, so the new pick overwrites the same key.
        if (showReplaceMenu) {
            AlertDialog(
                onDismissRequest = { showReplaceMenu = false },
                confirmButton = {},
                dismissButton = { TextButton(onClick = { showReplaceMenu = false }) { Text(t("Cancel")) } },
                title = { Text(slot?.let { t(it.label) } ?: "") },
                text = {
                    Column {
                        TextButton(onClick = { showReplaceMenu = false; showSourceMenu = true }) { Text(t("Replace")) }
                        // Remove deletes the document from the view model and then clears slot, so
                        // a late picker result cannot land on the removed slot.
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
                        // fromCamera is set before the picker starts, because onPicked reads it
                        // when the result comes back.
                        TextButton(onClick = { showSourceMenu = false; fromCamera = true; picker.takePhoto() }) { Text(t("📷 Take Photo")) }
                        TextButton(onClick = { showSourceMenu = false; fromCamera = false; picker.pickFile() }) { Text(t("🖼 Choose from library")) }
                    }
                },
            )
        }
        // target is captured from slot during composition. All three exits from the dialog store
        // to that slot, unless it was null.
        askPdf?.let { photo ->
            val target = slot
            AlertDialog(
                onDismissRequest = { askPdf = null; if (target != null) viewModel.setDoc(target.key, photo) },
                confirmButton = {
                    TextButton(onClick = {
                        askPdf = null
                        if (target != null) {
                            // converting is set before the coroutine starts, so the tile shows its
                            // spinner for the whole suspension of convertToPdf.
                            converting = target
                            // The coroutine runs in the composition's scope, so it is cancelled if
                            // this screen leaves composition before the conversion ends.
                            scope.launch {
                                val pdf = viewModel.convertToPdf(context, photo)
                                converting = null
                                // A null result from convertToPdf means the conversion failed. The
                                // original photo is then stored instead and a short toast explains
                                // the fallback.
                                if (pdf != null) viewModel.setDoc(target.key, pdf)
                                else {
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

/**
 * Two-step request flow. Step 0 collects details and validates them; step 1 collects documents.
 * Submitting saves a lead through submitInsurance and then opens InsurerPickerActivity, whose
 * result drives the file hand-off to the chosen insurer.
 */
@Composable
fun GetInsuranceScreen(
    bureauSubmitBackendReady: Boolean =
        com.solbenor.android.data.InsuranceBreData.insuranceBureauSubmitBackendReady,
) {
    val viewModel: GetInsuranceViewModel = hiltViewModel()
    // This screen observes viewModel.ui, not the state flow used by the single-page form, and
    // reads docUris, submitting and the insurer save-file fields from it.
    val ui by viewModel.ui.collectAsState()
    val context = LocalContext.current

    // Plain remember, so unlike the single-page form these fields are lost when the activity is
    // recreated.
    var customerName by remember { mutableStateOf("") }
    var customerMobile by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var vehicleNumber by remember { mutableStateOf("") }
    var vehicleMake by remember { mutableStateOf("") }
    var vehicleModel by remember { mutableStateOf("") }
    var existingInsurer by remember { mutableStateOf("") }
    var existingPolicyNumber by remember { mutableStateOf("") }
    var expiry by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var hasExisting by remember { mutableStateOf(false) }
    // Starts as "No", which is one of the three chip labels below, so a chip is selected from the
    // start. The chip label text itself is what is sent as hasClaim.
    var hasClaim by remember { mutableStateOf("No") }

    var slot by remember { mutableStateOf<DocKey?>(null) }
    // Both the MutableState holder and a delegated var are kept, so the holder can be passed to
    // the helper buttons below, which change it from outside this function.
    val replaceMenu = remember { mutableStateOf(false) }
    var showReplaceMenu by replaceMenu
    val sourceMenu = remember { mutableStateOf(false) }
    var showSourceMenu by sourceMenu
    val pdfPrompt = remember { mutableStateOf<String?>(null) }
    var askPdf by pdfPrompt
    val convertingDoc = remember { mutableStateOf<DocKey?>(null) }
    var converting by convertingDoc
    val cameraPick = remember { mutableStateOf(false) }
    var fromCamera by cameraPick

    // Camera captures wait for the PDF prompt; other picks are stored on the slot straight away.
    val onDocPicked: (String) -> Unit = remember(viewModel) {
        { uri: String ->
            val s = slot
            if (s != null) {
                if (fromCamera) {
                    askPdf = uri
                } else {
                    viewModel.setDoc(s.key, uri)
                }
            }
        }
    }

    // 0 shows the details step and any other value shows the documents step. The footer, the dots
    // and the list all branch on it.
    var step by remember { mutableIntStateOf(0) }

    // Resolved during composition because the activity-result callback below runs outside
    // composition.
    val omitText = stringResource(R.string.ins_omit_document)

    // Checks in a fixed order and returns the first message found, or null when all pass: name not
    // blank, at least 10 digits in the mobile, city not blank.
    fun insuranceSubmitError(context: android.content.Context): String? {
        if (customerName.isBlank()) {
            return context.getString(R.string.ins_name_required)
        }
        // Only digits are counted. Example: "98765 43210" keeps "9876543210", length 10, and
        // passes; "98765" has length 5 and fails.
        if (customerMobile.filter { it.isDigit() }.length < 10) {
            return context.getString(R.string.ins_mobile_required)
        }
        if (city.isBlank()) {
            return context.getString(R.string.ins_city_required)
        }
        return null
    }

    // Re-validates and returns silently on failure. Every caller in this file runs
    // insuranceSubmitError first, so the customer sees a toast instead of nothing happening.
    fun saveInsuranceLead(context: android.content.Context) {
        if (insuranceSubmitError(context) != null) return
        viewModel.submitInsurance(
            customerName = customerName,
            mobile = customerMobile,
            city = city,
            vehicleNumber = vehicleNumber,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            existingInsurer = existingInsurer,
            existingPolicyNumber = existingPolicyNumber,
            existingExpiry = expiry,
            hasClaim = hasClaim,
            previousClaimNotes = notes,
        )
    }

    // Called directly in the composable body, so it runs again on each recomposition. Its callback
    // only shows a toast naming the picked insurer.
    InsuranceFileShare.registerInsurerPicked { pickedId, pickedName ->
        Toast.makeText(
            context,
            context.getString(R.string.ins_insurer_selected_toast, pickedName),
            Toast.LENGTH_SHORT,
        ).show()
    }

    // Two-stage hand-off to the chosen insurer. It builds a file from ui.insurerSaveFileName and
    // ui.insurerSaveFileContent, then shares that file. A failure at either stage stops the chain
    // with a long toast.
    val dispatchInsurerShare: (InsurerDirectoryEntry) -> Unit = dispatchInsurerShare@{ sel ->
        when (val out =
            InsuranceFileShare.createFile(context, ui.insurerSaveFileName, ui.insurerSaveFileContent)
        ) {
            is Result.Error -> {
                Toast.makeText(context, out.message, Toast.LENGTH_LONG).show()
            }

            is Result.Success -> {
                // Runs only after createFile succeeded; out.data is the created file, which is
                // shared under the insurer's display name.
                when (
                    val share =
                        InsuranceFileShare.shareFileToParent(context, out.data, sel.name)
                ) {
                    is Result.Error -> {
                        Toast.makeText(context, share.message, Toast.LENGTH_LONG).show()
                    }

                    is Result.Success -> {
                        // Recorded only after the share succeeded. The record links the file's
                        // absolute path to the insurer id and to the current time in epoch
                        // milliseconds.
                        InsuranceFileShare.recordPickForPendingFile(
                            context,
                            out.data.absolutePath,
                            sel.id,
                            System.currentTimeMillis(),
                        )
                        Toast.makeText(
                            context,
                            context.getString(R.string.ins_insurer_open_save_flow),
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                }
            }
        }
    }

    // Handles the result from InsurerPickerActivity. The insurer is resolved from, in order: a
    // pending engage id, the id returned in the result, the pending selection's id, and finally
    // the pending entry itself.
    val insurerPickerLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            val pickedId = res.data?.getStringExtra(InsurerPickerActivity.EXTRA_PICKED_INSURER_ID)
            // Both consume calls run on every result, before the early return below, whether or
            // not an insurer was picked.
            val pending = viewModel.consumePendingInsurerSelectionAfterPicker()
            val pendingEngageId =
                viewModel.consumePendingEngageInsurerAfterPicker()
            when {
                // Warns when an engage request was pending but the picker returned a different,
                // non-blank insurer id. The engage id still wins in the lookup below.
                pendingEngageId != null && !pickedId.isNullOrBlank() && pickedId != pendingEngageId ->
                    Toast.makeText(
                        context,
                        context.getString(R.string.ins_engage_insurer_mismatch),
                        Toast.LENGTH_LONG,
                    ).show()
            }
            // Example: engage id "a" with picked id "b" selects entry "a". With no engage id, or a
            // blank one, picked id "b" selects entry "b". An id absent from InsurerDirectory.all
            // gives null here.
            val match = pendingEngageId?.takeIf { it.isNotBlank() }?.let { eid ->
                InsurerDirectory.all.find { it.id == eid }
            }
                ?: pickedId?.let { pid -> InsurerDirectory.all.find { it.id == pid } }
            // A directory match is pushed to selectInsurer. The fallback through pending.first is
            // also selected, but pending.second is used as it is, without calling selectInsurer.
            val selected =
                match?.let { viewModel.selectInsurer(it); it }
                    ?: pending.first?.let { pid -> InsurerDirectory.all.find { it.id == pid } }
                        ?.also { viewModel.selectInsurer(it) }
                    ?: pending.second
            val committed = pending.third
            // No result data together with no committed pending pick is treated as the customer
            // backing out. The toast is shown and nothing is shared.
            if (res.data == null && !committed) {
                Toast.makeText(context, omitText, Toast.LENGTH_SHORT).show()
                return@rememberLauncherForActivityResult
            }
            // When every lookup came back null, nothing is shared and no message is shown.
            selected?.let(dispatchInsurerShare)
        }

    // A one-off message from the view model, shown once and then cleared.
    val docsMessage = viewModel.docsMessage.collectAsState().value
    docsMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            viewModel.clearDocsMessage()
        }
    }

    // Document source menu, replace/remove menu and the PDF prompt for camera shots.
    val scope = rememberCoroutineScope()
    val convertFailed = t("Saved as a photo instead.")
    // One picker serves every slot; onDocPicked decides where each result goes by reading slot.
    val picker = rememberDocPicker(onPicked = onDocPicked, onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() })
    // SourceMenuButtons gets the menu and camera state holders rather than their values.
    if (showSourceMenu) AlertDialog(onDismissRequest = { showSourceMenu = false }, confirmButton = {}, text = { SourceMenuButtons(picker, sourceMenu, cameraPick)() })
    // Replace keeps slot and moves to the source menu; Remove deletes the document and clears
    // slot.
    if (showReplaceMenu) AlertDialog(
        onDismissRequest = { showReplaceMenu = false },
        confirmButton = { TextButton(onClick = { showReplaceMenu = false; showSourceMenu = true }) { Text(t("Replace")) } },
        dismissButton = { ReplaceMenuCloseButton(replaceMenu)() },
        text = { TextButton(onClick = { slot?.let { viewModel.removeDoc(it.key) }; slot = null; showReplaceMenu = false }) { Text(t("Remove")) } },
    )
    // Unlike the single-page form, slot is read when a button is pressed, not captured when the
    // dialog is composed. Dismissing attaches the photo unchanged.
    askPdf?.let { photo ->
        AlertDialog(
            onDismissRequest = { askPdf = null; slot?.let { viewModel.setDoc(it.key, photo) } },
            confirmButton = { AskPdfConfirmButton(slot, scope, photo, viewModel, context, convertFailed, pdfPrompt, convertingDoc)() },
            dismissButton = { AskPdfCancelButton(slot, viewModel, photo, pdfPrompt)() },
            title = { Text(t("Convert photo to PDF?")) },
        )
    }

    // scrollable is false because the LazyColumn inside scrolls itself. Wrapping it in
    // verticalScroll would give it an unbounded height, which Compose rejects for lazy lists.
    MkScaffold(
        title = stringResource(R.string.ins_toolbar_title),
        scrollable = false,
        footer = {
            MkButton(
                text = if (step == 0) {
                    // The footer button label follows the step: continue on step 0, submit on step
                    // 1.
                    stringResource(R.string.ins_continue_docs)
                } else {
                    stringResource(R.string.ins_submit)
                },
                enabled = if (step == 0) {
                    true
                } else {
                    // Only step 1 is disabled while a submit is running; step 0 stays tappable.
                    !ui.submitting
                },
                onClick = {
                    if (step == 0) {
                        // Step 0 moves to documents only after validation passes; otherwise it
                        // shows the first error and stays.
                        insuranceSubmitError(context)?.let { err ->
                            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                        } ?: run { step = 1 }
                    } else {
                        // Step 1 validates again, because fields may have been edited via "Edit
                        // details". It then saves the lead and opens the picker in the same click,
                        // without waiting for the save to finish.
                        insuranceSubmitError(context)?.let { err ->
                            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                        } ?: run {
                            saveInsuranceLead(context)
                            insurerPickerLauncher.launch(
                                Intent(context, InsurerPickerActivity::class.java),
                            )
                        }
                    }
                },
            )
        },
    ) {
        // The items are rebuilt from step on each composition, so switching steps swaps the whole
        // list content.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 8.dp),
        ) {
            item {
                // Two fixed steps. StepDots fills the dot of every step up to the current one.
                StepDots(idx = step, total = 2, labels = listOf("Fields", "Docs"))
            }
            when (step) {
                0 -> {
                    item {
                        SectionCard(title = "YOUR DETAILS") {
                            Label0("NAME")
                            // Remembered inside the item and attached to the name field; nothing
                            // in this file requests focus through it.
                            val nameFr = remember { FocusRequester() }
                            In(
                                value = customerName,
                                onChange = { customerName = it },
                                placeholder = "e.g. Ravi Kumar",
                                caps = KeyboardCapitalization.Words,
                                modifier = Modifier.focusRequester(nameFr),
                            )
                            Label0("MOBILE")
                            // Every edit passes through mobileDigits before being stored, so
                            // customerMobile holds whatever that function returns.
                            In(
                                value = customerMobile,
                                onChange = {
                                    customerMobile = mobileDigits(it)
                                },
                                placeholder = "10-digit mobile",
                                type = KeyboardType.Phone,
                            )
                            Label0("CITY / PINCODE")
                            In(
                                value = city,
                                onChange = { city = it },
                                placeholder = "Your city",
                                caps = KeyboardCapitalization.Words,
                            )
                            Text(
                                text =
                                    "If your mobile is new, we create a Local Partner login so you can sign in on that number (same window as Cab/Bike enquiry). Otherwise we file the enquiry under your existing account.",
                                color = CustomerColors.muted,
                                fontSize = 11.5.sp,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                    }
                    item {
                        SectionCard(title = "VEHICLE") {
                            Label0("VEHICLE REGISTRATION NUMBER (AS ON RC)")
                            In(
                                value = vehicleNumber,
                                onChange = { vehicleNumber = it },
                                placeholder = "e.g. TN01AB1234",
                                caps = KeyboardCapitalization.Characters,
                            )
                            Label0("VEHICLE MAKE (E.G. MARUTI, TATA, HERO)")
                            In(
                                value = vehicleMake,
                                onChange = { vehicleMake = it },
                                placeholder = "Make / brand",
                                caps = KeyboardCapitalization.Words,
                            )
                            Label0("VEHICLE MODEL OR VARIANT")
                            In(
                                value = vehicleModel,
                                onChange = { vehicleModel = it },
                                placeholder = "e.g. Swift VXI, Nexon XZ+",
                                caps = KeyboardCapitalization.Words,
                            )
                        }
                    }
                    item {
                        SectionCard(title = "EXISTING POLICY & CLAIM") {
                            Label0("CURRENT / LAST INSURER (OPTIONAL)")
                            In(
                                value = existingInsurer,
                                onChange = { existingInsurer = it },
                                placeholder = "e.g. ICICI Lombard, TATA AIG",
                            )
                            Label0("POLICY NUMBER (OPTIONAL)")
                            In(
                                value = existingPolicyNumber,
                                onChange = { existingPolicyNumber = it },
                                placeholder = "Policy / certificate no.",
                            )
                            Label0("POLICY EXPIRY OR RENEWAL DATE (OPTIONAL)")
                            In(
                                value = expiry,
                                onChange = { expiry = it },
                                placeholder = "e.g. 31 Mar 2026",
                            )
                            Text(
                                text =
                                    "HAS THIS VEHICLE HAD ANY INSURANCE CLAIM OR ACCIDENT ON RECORD?",
                                color = CustomerColors.muted,
                                fontSize = 10.5.sp,
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 0.5.sp,
                                modifier = Modifier.padding(top = 14.dp, bottom = 8.dp),
                            )
                            // Single choice: selecting a chip replaces hasClaim with its label,
                            // which deselects the others.
                            Row(modifier = Modifier.padding(top = 6.dp)) {
                                listOf("Yes", "No", "Unsure").forEach { opt ->
                                    FilterChip(
                                        selected = hasClaim == opt,
                                        onClick = { hasClaim = opt },
                                        label = { Text(opt) },
                                        modifier = Modifier.padding(end = 8.dp),
                                    )
                                }
                            }
                            Label0("CLAIM / ACCIDENT NOTES (OR PENDING CLAIM STATUS)")
                            In(
                                value = notes,
                                onChange = { notes = it },
                                placeholder =
                                    "If none, state clearly. If yes, summarise date, insurer, and current status.",
                            )
                        }
                    }
                    // Same behaviour as the footer button on step 0: validate, then move to step
                    // 1.
                    item {
                        MkButton(
                            text = stringResource(R.string.ins_continue_docs),
                            enabled = true,
                            onClick = {
                                insuranceSubmitError(context)?.let { err ->
                                    Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                                } ?: run { step = 1 }
                            },
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.ins_bureau_docs_footnote),
                            color = CustomerColors.muted.copy(alpha = 0.92f),
                            fontSize = 11.sp,
                            modifier = Modifier.padding(bottom = 16.dp),
                        )
                    }
                }
                else -> {
                    item {
                        SectionCard(title = "UPLOAD PICTURES") {
                            // The four slots offered on this step, each paired with its on-screen
                            // label. Their files are read from ui.docUris by DocKey.key.
                            listOf(
                                DocKey.RC to "RC (VEHICLE REGISTRATION)",
                                DocKey.EXISTING_POLICY to "EXISTING POLICY (OPTIONAL)",
                                DocKey.DAMAGE to "DAMAGE / ACCIDENT PHOTOS (OPTIONAL)",
                                DocKey.LICENCE to "DRIVING LICENCE (OPTIONAL)",
                            ).forEach { (dk, label) ->
                                DocUploadCard(
                                    label = label,
                                    uri = ui.docUris[dk.key],
                                    onClick = {
                                        slot = dk
                                        if (ui.docUris[dk.key].isNullOrBlank()) {
                                            // Any pending PDF prompt is dropped before a menu
                                            // opens. A blank or missing uri counts as empty and
                                            // goes straight to the source menu.
                                            askPdf = null
                                            showSourceMenu = true
                                        } else {
                                            askPdf = null
                                            // A filled slot opens the Replace and Remove dialog
                                            // first.
                                            showReplaceMenu = true
                                        }
                                    },
                                )
                            }
                        }
                    }
                    item {
                        PrimaryButton(
                            label = stringResource(R.string.ins_submit_choose_insurer),
                            loading = ui.submitting,
                            onClick = {
                                insuranceSubmitError(context)?.let { err ->
                                    Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                                } ?: run {
                                    // Same path as the footer submit: save the lead, then open the
                                    // insurer picker.
                                    saveInsuranceLead(context)
                                    insurerPickerLauncher.launch(
                                        Intent(
                                            context,
                                            InsurerPickerActivity::class.java,
                                        ),
                                    )
                                }
                            },
                        )
                        // Only returns to step 0. Typed fields and attached documents are kept.
                        TextButton(
                            onClick = { step = 0 },
                            modifier = Modifier.padding(top = 8.dp),
                        ) {
                            Text("\u2190 Edit details")
                        }
                        // Saves the lead without opening the insurer picker, so no file is created
                        // or shared.
                        TextButton(
                            onClick = {
                                insuranceSubmitError(context)?.let { err ->
                                    Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                                } ?: run { saveInsuranceLead(context) }
                            },
                            enabled = !ui.submitting,
                            modifier = Modifier.padding(bottom = 24.dp),
                        ) {
                            // While submitting, the spinner replaces the label and the button is
                            // disabled.
                            if (ui.submitting) {
                                CircularProgressIndicator(Modifier.padding(4.dp))
                            } else {
                                Text("Face-to-face / no file")
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Label0(text: String) {
    // Small bold muted caption used above each field. Its top padding separates one field group
    // from the next.
    Text(
        text = text,
        color = CustomerColors.muted,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.5.sp,
        modifier = Modifier.padding(top = 14.dp, bottom = 8.dp),
    )
}

/**
 * Single-line outlined text field used for every form input here. The placeholder is drawn in a
 * fixed grey, and each field has 10.dp of bottom spacing.
 */
@Composable
private fun In(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    type: KeyboardType = KeyboardType.Text,
    caps: KeyboardCapitalization = KeyboardCapitalization.None,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        placeholder = { Text(placeholder, color = Color(0xFF98A2B3), fontSize = 13.5.sp) },
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        keyboardOptions = KeyboardOptions(
            capitalization = caps,
            keyboardType = type,
        ),
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
    )
}

/** DocTile — a picked document with a real thumbnail (image) or a PDF badge. Shows a spinner
 *  while the picked document is being converted; taps are ignored meanwhile. */
@Composable
fun DocTile(d: DocKey, uri: String?, converting: Boolean, onClick: () -> Unit) {
    val navy = CustomerColors.blue
    // Taps are swallowed while converting, so onClick never fires during a conversion.
    Surface(onClick = { if (!converting) onClick() }, shape = RoundedCornerShape(10.dp),
        color = CustomerColors.card, border = BorderStroke(1.dp, CustomerColors.line),
        modifier = Modifier.size(104.dp)) {
        Box(Modifier.fillMaxSize().padding(6.dp), contentAlignment = Alignment.Center) {
            // Branch order matters: converting wins even when a uri is already set, a PDF check
            // comes before the image thumbnail, and the icon with label is shown only when there
            // is no uri.
            when {
                converting -> Column(horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = navy)
                    Text(t("Converting…"), fontSize = 9.5.sp, color = CustomerColors.ink, fontWeight = FontWeight.Bold)
                }
                uri != null && isPdfDataUri(uri) -> Column(horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top) {
                    Icon(Icons.Outlined.Description, null, tint = Color(0xFFC0392B), modifier = Modifier.size(26.dp))
                    Text("PDF", fontSize = 9.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp, color = Color(0xFFC0392B))
                    Text(t(d.label), fontSize = 9.5.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink, textAlign = TextAlign.Center, maxLines = 2)
                }
                // Any non-null uri that is not recognised as a PDF is handed to AsyncImage and
                // cropped to fill the tile.
                uri != null -> AsyncImage(model = uri, contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                else -> Column(horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top) {
                    Icon(d.icon, null, tint = CustomerColors.muted, modifier = Modifier.size(22.dp))
                    Text(t(d.label), modifier = Modifier.padding(top = 4.dp), fontSize = 9.5.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink, textAlign = TextAlign.Center, maxLines = 2)
                }
            }
            // Corner badge drawn on top of every state: a check on teal when a uri is present,
            // otherwise a plus on a faint navy circle.
            Box(modifier = Modifier.align(Alignment.TopEnd).size(18.dp).clip(CircleShape)
                .background(if (uri != null) Color(0xFF0F766E) else navy.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center) {
                Icon(if (uri != null) Icons.Filled.Check else Icons.Filled.Add, null,
                    tint = if (uri != null) Color.White else navy, modifier = Modifier.size(12.dp))
            }
        }
    }
}

/** Title bar, the content filling the middle, and a footer pinned at the bottom. */
@Composable
private fun MkScaffold(title: String, scrollable: Boolean, footer: @Composable () -> Unit, content: @Composable () -> Unit) {
    // Status and navigation bar padding keep the title and the footer clear of the system bars.
    Column(Modifier.fillMaxSize().background(CustomerColors.bg).statusBarsPadding().navigationBarsPadding()) {
        Text(title, Modifier.padding(18.dp), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 22.sp)
        // weight(1f) gives the content all the height left after the title and footer, so the
        // footer stays pinned at the bottom. Scrolling is added only when asked for.
        Box(Modifier.weight(1f).padding(horizontal = 16.dp).then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)) { content() }
        Box(Modifier.padding(16.dp)) { footer() }
    }
}

@Composable
private fun MkButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
        color = if (enabled) CustomerColors.blue else CustomerColors.blue.copy(alpha = 0.4f),
    ) { Text(text, Modifier.padding(vertical = 14.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center) }
}

/** Step dots with their labels; steps up to [idx] are filled. */
@Composable
private fun StepDots(idx: Int, total: Int, labels: List<String>) {
    // One dot and label per step, centred as a group.
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
        repeat(total) { i ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Example: with idx 1 and total 2, both dots are blue and only the second label is
                // drawn in ink. An index past the end of labels shows an empty label.
                Box(Modifier.size(10.dp).clip(CircleShape).background(if (i <= idx) CustomerColors.blue else CustomerColors.line))
                Text(labels.getOrElse(i) { "" }, Modifier.padding(start = 6.dp), color = if (i == idx) CustomerColors.ink else CustomerColors.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    // Card wrapper for one form section, with its title above the content.
    Surface(
        Modifier.fillMaxWidth().padding(bottom = 12.dp), shape = RoundedCornerShape(12.dp),
        color = CustomerColors.card, border = BorderStroke(1.dp, CustomerColors.line),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(title, color = CustomerColors.ink, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp)
            content()
        }
    }
}

/** One document row: its label, and whether a file is attached. */
@Composable
private fun DocUploadCard(label: String, uri: String?, onClick: () -> Unit) {
    // A null or blank uri both count as no file, matching the check used when the card is tapped.
    val has = !uri.isNullOrBlank()
    Surface(
        onClick = onClick, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), shape = RoundedCornerShape(10.dp),
        color = if (has) CustomerColors.blue.copy(alpha = 0.06f) else CustomerColors.card,
        border = BorderStroke(1.dp, if (has) CustomerColors.blue else CustomerColors.line),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), color = CustomerColors.ink, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            Text(if (has) "✓ " + t("Attached") else t("Tap to upload"), color = if (has) CustomerColors.blue else CustomerColors.muted, fontSize = 11.sp)
        }
    }
}
