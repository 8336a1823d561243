package com.solbenor.android.ui.customer

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solbenor.android.R
import com.solbenor.android.ui.theme.CustomerColors

@Composable
fun GetInsuranceScreen(
    bureauSubmitBackendReady: Boolean =
        com.solbenor.android.data.InsuranceBreData.insuranceBureauSubmitBackendReady,
) {
    val viewModel: GetInsuranceViewModel = viewModel()
    val ui by viewModel.ui.collectAsState()
    val context = LocalContext.current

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
    var hasClaim by remember { mutableStateOf("No") }

    // This holds the document card last tapped, and it decides which key a picked file is stored
    // under.
    var slot by remember { mutableStateOf<DocKey?>(null) }
    var showReplaceMenu by remember { mutableStateOf(false) }
    var showSourceMenu by remember { mutableStateOf(false) }
    // A camera capture URI that is waiting for the PDF prompt. It is null when nothing is pending.
    var askPdf by remember { mutableStateOf<String?>(null) }
    var converting by remember { mutableStateOf<DocKey?>(null) }
    // When true, picks go to askPdf instead of straight to the view model.
    var fromCamera by remember { mutableStateOf(false) }

    // Camera captures wait for the PDF prompt; other picks are stored on the slot straight away.
    val onDocPicked: (String) -> Unit = remember(viewModel) {
        { uri: String ->
            val s = slot
            // This lambda is remembered once per viewModel. It still reads the latest slot and
            // fromCamera, because both are read through their State objects. A pick that arrives
            // with no slot set is dropped.
            if (s != null) {
                if (fromCamera) {
                    askPdf = uri
                } else {
                    viewModel.setDoc(s.key, uri)
                }
            }
        }
    }

    // 0 shows the detail fields. Any other value shows the document step.
    var step by remember { mutableIntStateOf(0) }

    // Resolved during composition because stringResource cannot be called from the launcher
    // callback, which runs outside composition.
    val omitText = stringResource(R.string.ins_omit_document)

    // Checks run in the order name, mobile, city and return the first failure. Null means the lead
    // can be submitted. Vehicle, policy and claim fields are never required.
    fun insuranceSubmitError(context: android.content.Context): String? {
        if (customerName.isBlank()) {
            return context.getString(R.string.ins_name_required)
        }
        // Counts digits only, so at least 10 digits are required. The input filter above caps the
        // value at 10, so in practice it must be exactly 10.
        if (customerMobile.filter { it.isDigit() }.length < 10) {
            return context.getString(R.string.ins_mobile_required)
        }
        if (city.isBlank()) {
            return context.getString(R.string.ins_city_required)
        }
        return null
    }

    fun saveInsuranceLead(context: android.content.Context) {
        // Re-checks quietly because every caller has already shown the error toast.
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

    InsuranceFileShare.registerInsurerPicked { pickedId, pickedName ->
        Toast.makeText(
            context,
            context.getString(R.string.ins_insurer_selected_toast, pickedName),
            Toast.LENGTH_SHORT,
        ).show()
    }

    // Writes the insurer file from the current ui name and content, then shares it addressed to
    // the chosen insurer's name.
    val dispatchInsurerShare: (InsurerDirectoryEntry) -> Unit = dispatchInsurerShare@{ sel ->
        when (val out =
            InsuranceFileShare.createFile(context, ui.insurerSaveFileName, ui.insurerSaveFileContent)
        ) {
            is Result.Error -> {
                Toast.makeText(context, out.message, Toast.LENGTH_LONG).show()
            }

            is Result.Success -> {
                when (
                    val share =
                        InsuranceFileShare.shareFileToParent(context, out.data, sel.name)
                ) {
                    is Result.Error -> {
                        Toast.makeText(context, share.message, Toast.LENGTH_LONG).show()
                    }

                    is Result.Success -> {
                        // The pick is recorded only after the share succeeds. A failure at either
                        // the create or the share step shows its message and records nothing.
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

    val insurerPickerLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            val pickedId = res.data?.getStringExtra(InsurerPickerActivity.EXTRA_PICKED_INSURER_ID)
            // Both pending values are consumed before the cancel check below, so they are cleared
            // even when the picker returns with no data.
            val pending = viewModel.consumePendingInsurerSelectionAfterPicker()
            val pendingEngageId =
                viewModel.consumePendingEngageInsurerAfterPicker()
            when {
                // A mismatch only warns. When both ids are present and differ, the engage id still
                // wins in the match below.
                pendingEngageId != null && !pickedId.isNullOrBlank() && pickedId != pendingEngageId ->
                    Toast.makeText(
                        context,
                        context.getString(R.string.ins_engage_insurer_mismatch),
                        Toast.LENGTH_LONG,
                    ).show()
            }
            // The pending engage id takes priority over the id the picker returned. Either id is
            // used only if it is found in InsurerDirectory.all; otherwise this is null.
            val match = pendingEngageId?.takeIf { it.isNotBlank() }?.let { eid ->
                InsurerDirectory.all.find { it.id == eid }
            }
                ?: pickedId?.let { pid -> InsurerDirectory.all.find { it.id == pid } }
            // Fallback order is: the directory match, then the directory entry for pending.first,
            // then pending.second as it stands. Only the first two are passed to
            // viewModel.selectInsurer.
            val selected =
                match?.let { viewModel.selectInsurer(it); it }
                    ?: pending.first?.let { pid -> InsurerDirectory.all.find { it.id == pid } }
                        ?.also { viewModel.selectInsurer(it) }
                    ?: pending.second
            val committed = pending.third
            // With no result data, sharing is skipped unless pending.third marks the choice as
            // already committed. A committed choice still proceeds with null data.
            if (res.data == null && !committed) {
                Toast.makeText(context, omitText, Toast.LENGTH_SHORT).show()
                return@rememberLauncherForActivityResult
            }
            // If nothing resolved, no file is written and no message is shown.
            selected?.let(dispatchInsurerShare)
        }

    val docsMessage = viewModel.docsMessage.collectAsState().value
    // The effect is keyed on the message text. An identical text shows again only if the message
    // has been cleared in between, which happens right after the toast.
    docsMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            viewModel.clearDocsMessage()
        }
    }

    MkScaffold(
        title = stringResource(R.string.ins_toolbar_title),
        scrollable = false,
        footer = {
            MkButton(
                text = if (step == 0) {
                    stringResource(R.string.ins_continue_docs)
                } else {
                    stringResource(R.string.ins_submit)
                },
                enabled = if (step == 0) {
                    true
                } else {
                    // Step 0 is always clickable. On step 1 the button is disabled while a
                    // submission is running.
                    !ui.submitting
                },
                onClick = {
                    if (step == 0) {
                        // Validation gates the move to the documents step. The fields are checked
                        // again before any submit.
                        insuranceSubmitError(context)?.let { err ->
                            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                        } ?: run { step = 1 }
                    } else {
                        // Same action as the "choose insurer" button in the documents step:
                        // validate, then open the insurer picker.
                        insuranceSubmitError(context)?.let { err ->
                            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                        } ?: run {
                            insurerPickerLauncher.launch(
                                Intent(context, InsurerPickerActivity::class.java),
                            )
                        }
                    }
                },
            )
        },
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 8.dp),
        ) {
            // total = 2 matches the two branches of the when below.
            item {
                StepDots(idx = step, total = 2, labels = listOf("Fields", "Docs"))
            }
            // Every step value other than 0 falls to the documents branch.
            when (step) {
                0 -> {
                    item {
                        SectionCard(title = "YOUR DETAILS") {
                            Label0("NAME")
                            val nameFr = remember { FocusRequester() }
                            In(
                                value = customerName,
                                onChange = { customerName = it },
                                placeholder = "e.g. Ravi Kumar",
                                caps = KeyboardCapitalization.Words,
                                modifier = Modifier.focusRequester(nameFr),
                            )
                            Label0("MOBILE")
                            In(
                                value = customerMobile,
                                onChange = {
                                    customerMobile = it.filter { ch -> ch.isDigit() }.take(10)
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
                            Row(modifier = Modifier.padding(top = 6.dp)) {
                                // hasClaim is always one of these three strings, starting at "No",
                                // and it is passed to submitInsurance unchanged.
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
                    // Repeats the footer's step-0 action inside the list.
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
                            // dk.key is the key for both ui.docUris and viewModel.setDoc.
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
                                            // askPdf is reset before either menu opens, so a
                                            // camera capture still waiting from another slot is
                                            // not applied to this one.
                                            askPdf = null
                                            showSourceMenu = true
                                        } else {
                                            // A slot that already has a non-blank URI gets the
                                            // replace menu instead of the source menu.
                                            askPdf = null
                                            showReplaceMenu = true
                                        }
                                    },
                                )
                            }
                        }
                    }
                    item {
                        PrimaryButton(
                            text = stringResource(R.string.ins_submit_choose_insurer),
                            enabled = !ui.submitting,
                            onClick = {
                                insuranceSubmitError(context)?.let { err ->
                                    Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                                } ?: run {
                                    insurerPickerLauncher.launch(
                                        Intent(
                                            context,
                                            InsurerPickerActivity::class.java,
                                        ),
                                    )
                                }
                            },
                        )
                        // Going back keeps every typed value, because field state lives in this
                        // composable and not in the step branch.
                        TextButton(
                            onClick = { step = 0 },
                            modifier = Modifier.padding(top = 8.dp),
                        ) {
                            Text("\u2190 Edit details")
                        }
                        // Saves the lead through submitInsurance without opening the insurer
                        // picker and without creating a file.
                        TextButton(
                            onClick = {
                                insuranceSubmitError(context)?.let { err ->
                                    Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                                } ?: run { saveInsuranceLead(context) }
                            },
                            enabled = !ui.submitting,
                            modifier = Modifier.padding(bottom = 24.dp),
                        ) {
                            // While submitting, a spinner replaces the label, and the button is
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

/**
 * Same style as the claim question heading, kept separate so labels stay uniform.
 */
@Composable
private fun Label0(text: String) {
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
 * A single-line, full-width outlined field. The claim notes field uses it too, so long notes stay
 * on one line.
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
