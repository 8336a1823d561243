/*
 * Turns portal list data into customer screens: vehicles, claims, payments, insurance requests,
 * sell-car listings and insurance policies. Each screen calls PortalListScreen with a PortalList
 * kind and a lambda that draws one JSON element, usually through IconRowCard. PortalListScreen
 * asks PortalListViewModel to load that kind and shows loading, error or content from the view
 * model's state. The private maps turn raw status, type and mode codes into labels, hints and
 * badge colours, and any code missing from a map falls back to its raw text and the muted colour.
 * The policies screen adds a search filter and a button that writes an embedded data URI to a
 * cache file and opens the share chooser.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.parseDateMillis
import com.solbenor.android.data.model.str
import com.solbenor.android.data.repository.PortalList
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

private val AMBER = Color(0xFFB4872E)

val DATE_TYPE_LABEL = mapOf(
    "INSURANCE" to "Insurance",
    "PUC" to "PUC",
    "FITNESS" to "Fitness",
    "PERMIT" to "Permit",
    "NATIONAL_PERMIT" to "National Permit",
    "STATE_PERMIT" to "State Permit",
    "TAX" to "Road Tax",
)

/**
 * Claim status codes mapped to English labels; the screen passes the chosen label through t(), so
 * these strings are translation keys as well.
 */
val CLAIM_STATUS = mapOf(
    "INTIMATED" to "Intimated",
    "SURVEY_SCHEDULED" to "Survey Scheduled",
    "DOCUMENTS_PENDING" to "Documents Pending",
    "APPROVED" to "Approved",
    "REJECTED" to "Rejected",
    "SETTLED" to "Settled",
    "CLOSED" to "Closed",
)

/**
 * Badge colours per claim status; statuses not listed here get CustomerColors.muted at the point
 * of use.
 */
private val CLAIM_STATUS_COLOR = mapOf(
    "INTIMATED" to AMBER,
    "SURVEY_SCHEDULED" to AMBER,
    "DOCUMENTS_PENDING" to CustomerColors.red,
    "APPROVED" to TEAL,
    "REJECTED" to CustomerColors.red,
    "SETTLED" to TEAL,
    "CLOSED" to CustomerColors.muted,
)

val CLAIM_TYPE = mapOf(
    "OWN_DAMAGE" to "Own Damage",
    "THIRD_PARTY" to "Third Party",
    "THEFT" to "Theft",
    "GLASS" to "Glass",
    "OTHER" to "Other",
)

/**
 * Payment status labels; like the claim maps, a code not listed here is shown as its raw text.
 */
val PAY_STATUS = mapOf(
    "PENDING" to "Pending",
    "PARTIAL" to "Partial",
    "PAID" to "Paid",
    "FAILED" to "Failed",
    "REFUNDED" to "Refunded",
    "CANCELLED" to "Cancelled",
)

val PAY_COLOR = mapOf(
    "PENDING" to AMBER,
    "PARTIAL" to AMBER,
    "PAID" to TEAL,
    "FAILED" to CustomerColors.red,
    "REFUNDED" to CustomerColors.muted,
    "CANCELLED" to CustomerColors.muted,
)

/**
 * Payment mode labels; an unknown mode is shown as the raw paymentMode value rather than blank.
 */
val PAY_MODE = mapOf(
    "CASH" to "Cash",
    "UPI" to "UPI",
    "BANK_TRANSFER" to "Bank Transfer",
    "CARD" to "Card",
    "CHEQUE" to "Cheque",
    "ONLINE_LINK" to "Online Link",
    "OTHER" to "Other",
)

/**
 * Insurance request statuses share one key set across REQ_COLOR, REQ_HINT and REQ_LABEL, so a new
 * status has to be added to all three to get a colour, hint and label.
 */
val REQ_COLOR = mapOf(
    "PENDING" to AMBER,
    "IN_PROGRESS" to CustomerColors.blue,
    "COMPLETED" to TEAL,
    "REJECTED" to CustomerColors.red,
)

val REQ_HINT = mapOf(
    "PENDING" to "Waiting for our insurance team to pick this up.",
    "IN_PROGRESS" to "Our team is working on this.",
    "COMPLETED" to "Done — check My Insurance Policies for the copy.",
    "REJECTED" to "Could not be processed — see notes below.",
)

val REQ_LABEL = mapOf(
    "PENDING" to "Pending",
    "IN_PROGRESS" to "In Progress",
    "COMPLETED" to "Completed",
    "REJECTED" to "Rejected",
)

/**
 * Sell-car listing statuses share one key set across LISTING_COLOR, LISTING_HINT and
 * LISTING_LABEL, so a new status needs an entry in each.
 */
private val LISTING_COLOR = mapOf(
    "PENDING" to AMBER,
    "APPROVED" to TEAL,
    "SOLD" to CustomerColors.muted,
    "REJECTED" to CustomerColors.red,
)

private val LISTING_HINT = mapOf(
    "PENDING" to "Waiting for our team to review this listing.",
    "APPROVED" to "Live — visible to buyers on Used Vehicles.",
    "SOLD" to "Marked as sold.",
    "REJECTED" to "Not approved — see notes below.",
)

private val LISTING_LABEL = mapOf(
    "PENDING" to "Pending",
    "APPROVED" to "Approved",
    "SOLD" to "Sold",
    "REJECTED" to "Rejected",
)

/**
 * Null, empty or whitespace-only values all become the em dash, so rows never show an empty field.
 */
private fun orDash(value: String?): String = if (value.isNullOrBlank()) "—" else value

/** days<0 / <=7 red · <=30 amber · else teal. */
fun urgencyColor(days: Double): Color = when {
    // Examples: 5 days or -2 days give red, 20 days gives amber, 45 days gives teal.
    days < 0 || days <= 7 -> CustomerColors.red
    days <= 30 -> AMBER
    else -> TEAL
}

// =============================================================================
// Shared list screen — data source chosen by [PortalList].
// =============================================================================

@Composable
fun PortalListScreen(
    kind: PortalList,
    title: String,
    emptyText: String,
    emptyIcon: ImageVector,
    onBack: () -> Unit,
    onTab: ((NavTab) -> Unit)? = null,
    emptyAction: Pair<String, () -> Unit>? = null,
    errorFallback: String,
    itemFilter: (JsonElement) -> Boolean = { true },
    viewModel: PortalListViewModel = hiltViewModel(),
    headerContent: @Composable (JsonArray) -> Unit = {},
    itemContent: @Composable (JsonElement) -> Unit,
) {
    // The state flow drives the loading, error and content branches below, and recomposition
    // follows each new value.
    val state = viewModel.state.collectAsState()
    // Only the size of the compare collection is used, as the badge count on the bottom bar.
    val compare by viewModel.browse.compare.collectAsState()

    // Keyed on kind, so the load runs on first composition and again only when a different list
    // kind is passed, not on every recomposition.
    LaunchedEffect(kind) {
        viewModel.load(kind)
    }

    // The bottom bar appears only when onTab is given, so screens that pass no onTab get a
    // header-only frame.
    StackHeaderFrame(title, onBack) {
        Scaffold(
            bottomBar = {
                if (onTab != null) {
                    CustomerBottomBar(onTab = onTab, compareCount = compare.size)
                }
            },
            containerColor = CustomerColors.bg,
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                val current = state.value
                when {
                    current.loading -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = CustomerColors.blue)
                        }
                    }
                    current.error != null -> {
                        Column(
                            modifier = Modifier.fillMaxSize().padding(24.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A null error message falls back to the caller's errorFallback text.
                            Text(current.error ?: errorFallback, color = CustomerColors.red, fontSize = 13.sp)
                            // Retry loads the same kind again, this time with true as the second
                            // argument.
                            TextButton(onClick = { viewModel.load(kind, true) }) {
                                Text(t("Retry"))
                            }
                        }
                    }
                    else -> PortalListContent(itemFilter, headerContent, state, emptyText, emptyIcon, emptyAction, itemContent)
                }
            }
        }
    }
}

/** Header, then the filtered rows or the empty state with its optional action. */
@Composable
fun PortalListContent(
    itemFilter: (JsonElement) -> Boolean, headerContent: @Composable (JsonArray) -> Unit, state: State<PortalListState>,
    emptyText: String, emptyIcon: ImageVector, emptyAction: Pair<String, () -> Unit>?, itemContent: @Composable (JsonElement) -> Unit,
) {
    // The header gets the full list while the rows and the empty check use
    // only the filtered list. A search that hides every item therefore still
    // keeps the header, and its search box, on screen.
    val all = state.value.items
    val visible = all.filter(itemFilter)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header is always the first lazy item, even when it draws
        // nothing, so rows start after it.
        item { headerContent(all) }
        // The empty state is chosen by the filtered count, so a filter that
        // matches nothing shows the same empty view as an empty response.
        if (visible.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        emptyIcon,
                        null,
                        tint = CustomerColors.muted,
                        modifier = Modifier.size(40.dp),
                    )
                    Text(
                        emptyText,
                        color = CustomerColors.muted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                    // The optional empty action is given as a label and
                    // callback pair and is drawn as a button only when one is
                    // supplied.
                    emptyAction?.let { (label, action) ->
                        Button(onClick = action, modifier = Modifier.padding(top = 14.dp)) {
                            Text(label)
                        }
                    }
                }
            }
        } else {
            items(visible) { element -> itemContent(element) }
        }
    }
}

// =============================================================================
// Vehicles
// =============================================================================

@Composable
fun MyVehiclesScreen(
    onBack: () -> Unit,
    onTab: (NavTab) -> Unit,
) {
    // Vehicles screen: each element becomes an icon card titled by make, model and variant, with
    // the category as a blue badge.
    PortalListScreen(
        kind = PortalList.VEHICLES,
        title = t("My Vehicles"),
        emptyText = t("No vehicles found for this mobile number."),
        emptyIcon = Icons.Outlined.DirectionsCar,
        onBack = onBack,
        onTab = onTab,
        errorFallback = t("Unable to load your vehicles."),
    ) { v ->
        val reg = str(v, "registrationNo")
        // Null or blank parts are dropped before joining, so make "Maruti" with a missing model
        // and variant "VXI" gives "Maruti VXI", and all three missing give an empty title.
        val title = listOf(str(v, "make"), str(v, "model"), str(v, "variant"))
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")
        // Only a null registration falls back to the dash; a blank one prints as blank after the
        // label.
        val sub = "${t("Reg")}: ${reg ?: "—"}"
        val chassis = str(v, "chassisNo")
        // The chassis line is left out entirely when there is no chassis number, instead of
        // printing a label with nothing after it.
        val hint = if (chassis.isNullOrBlank()) "" else "${t("Chassis")}: $chassis"
        val cat = orDash(str(v, "category"))
        IconRowCard(
            icon = Icons.Outlined.DirectionsCar,
            title = title,
            sub = sub,
            hint = hint,
            badge = cat,
            badgeColor = CustomerColors.blue,
        )
    }
}

// =============================================================================
// Claims
// =============================================================================

@Composable
fun MyClaimsScreen(
    onBack: () -> Unit,
    onTab: (NavTab) -> Unit,
) {
    // Claims screen: each claim becomes a card whose fields are read from several possible key
    // names, tried in order.
    PortalListScreen(
        kind = PortalList.CLAIMS,
        title = t("My Claims"),
        emptyText = t("No claims found for this mobile number."),
        emptyIcon = Icons.Outlined.ErrorOutline,
        onBack = onBack,
        onTab = onTab,
        errorFallback = t("Unable to load your claims."),
    ) { c ->
        val vehicle = str(c, "vehiclePlate")
            ?: str(c, "vehicle")
            ?: str(c, "registrationNo")
            ?: str(c, "vehicleNo")
        // policyNumber wins over policyNo when both keys are present.
        val policy = str(c, "policyNumber") ?: str(c, "policyNo")
        // A known claimType gives its mapped label; otherwise the raw "type" field is used, and if
        // that is missing the value is empty and is left out of the subtitle.
        val type = CLAIM_TYPE[str(c, "claimType")] ?: (str(c, "type") ?: "")
        val claimNo = str(c, "claimNumber") ?: str(c, "claimNo")
        val statusKey = str(c, "status")
        // An unknown status shows its raw code, and a missing status gives an empty badge.
        val statusLabel = t(CLAIM_STATUS[statusKey] ?: statusKey ?: "")
        val badgeColor = CLAIM_STATUS_COLOR[statusKey] ?: CustomerColors.muted

        // Null and blank parts are skipped before joining, so vehicle "MH12AB1234", policy "P-77"
        // and no type or claim number give "MH12AB1234 · Policy No: P-77".
        val sub = listOfNotNull(
            vehicle,
            policy?.let { "${t("Policy No")}: $it" },
            type.ifBlank { null },
            claimNo?.let { "${t("Claim No")}: $it" },
        ).joinToString(" · ")

        // The comparison with the dash below drops the amount from the hint whenever
        // formatCurrency gives that placeholder instead of a figure.
        val claimAmount = formatCurrency(num(c, "claimAmount"))
        val intimation = str(c, "intimationDate")
        val hint = listOfNotNull(
            if (claimAmount == "—") null else claimAmount,
            intimation,
        ).joinToString(" · ")

        // The title tries vehicleRegNo, then productName, then the claim number, and finally the
        // translated word "Claim".
        IconRowCard(
            icon = Icons.Outlined.ErrorOutline,
            title = str(c, "vehicleRegNo") ?: str(c, "productName") ?: claimNo ?: t("Claim"),
            sub = sub,
            hint = hint,
            badge = statusLabel,
            badgeColor = badgeColor,
        )
    }
}

// =============================================================================
// Payments
// =============================================================================

@Composable
fun MyPaymentsScreen(
    onBack: () -> Unit,
    onTab: (NavTab) -> Unit,
) {
    // Payments screen: each payment becomes a receipt card with its id as the title and the mode
    // as the subtitle.
    PortalListScreen(
        kind = PortalList.PAYMENTS,
        title = t("My Payments"),
        emptyText = t("No payments found for this mobile number."),
        emptyIcon = Icons.Outlined.Receipt,
        onBack = onBack,
        onTab = onTab,
        errorFallback = t("Unable to load your payments."),
    ) { p ->
        val ref = str(p, "paymentId") ?: str(p, "id") ?: ""
        // A mode missing from PAY_MODE is shown as its raw text, and a missing mode shows as
        // empty.
        val mode = PAY_MODE[str(p, "paymentMode")] ?: (str(p, "paymentMode") ?: "")
        val statusKey = str(p, "status")
        // As with claims, an unknown status code is shown raw and a missing one gives an empty
        // badge.
        val statusLabel = t(PAY_STATUS[statusKey] ?: statusKey ?: "")
        val badgeColor = PAY_COLOR[statusKey] ?: CustomerColors.muted

        // The amount comes from totalDue and is left out of the hint when formatCurrency returns
        // the dash placeholder.
        val amount = formatCurrency(num(p, "totalDue"))
        val paidOn = str(p, "paidAt")
        val paidBy = str(p, "paidBy")
        // With both paidAt and paidBy present the hint reads "date → payer"; with one of them only
        // that one is shown, and with neither the part is dropped.
        val hint = listOfNotNull(
            amount.takeIf { it != "—" },
            if (paidOn != null && paidBy != null) "$paidOn → $paidBy" else paidOn ?: paidBy,
        ).joinToString(" · ")

        IconRowCard(
            icon = Icons.Outlined.Receipt,
            title = ref,
            sub = mode,
            hint = hint,
            badge = statusLabel,
            badgeColor = badgeColor,
        )
    }
}

// =============================================================================
// My Insurance Requests
// =============================================================================

@Composable
fun MyInsuranceRequestsScreen(
    onBack: () -> Unit,
    onGetInsurance: () -> Unit,
) {
    // No onTab is passed, so this screen has no bottom bar, and an empty list offers a Get
    // Insurance button.
    PortalListScreen(
        kind = PortalList.INSURANCE_REQUESTS,
        title = t("My Insurance Requests"),
        emptyText = t("No insurance requests yet."),
        emptyIcon = Icons.Outlined.Shield,
        onBack = onBack,
        emptyAction = t("Get Insurance") to onGetInsurance,
        errorFallback = t("Could not load your requests."),
    ) { r ->
        val year = num(r, "year")
        // The year arrives as a number and is cut to a whole number, so 2019.0 prints as "2019"; a
        // missing year gives an empty string that is dropped from the subtitle.
        val yearText = year?.let { "${it.toLong()}" } ?: ""
        // The title is made from the non-blank make, model and variantName; if all are blank it
        // falls back to the "item" field, then to a translated generic label.
        val title = listOf(str(r, "make"), str(r, "model"), str(r, "variantName"))
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")
            .ifBlank { str(r, "item") ?: t("Policy Request") }
        val sub = listOfNotNull(
            yearText.takeIf { it.isNotBlank() },
            str(r, "registrationNo"),
        ).joinToString(" · ")

        val statusKey = str(r, "status")
        // A status without a hint gives an empty hint line.
        val hint = REQ_HINT[statusKey] ?: ""
        // A known status gets its mapped label, an unknown one its raw code, and a missing one an
        // empty badge.
        val statusLabel = t(REQ_LABEL[statusKey] ?: statusKey ?: "")
        val badgeColor = REQ_COLOR[statusKey] ?: CustomerColors.muted

        IconRowCard(
            icon = Icons.Outlined.Shield,
            title = title,
            sub = sub,
            hint = hint,
            badge = statusLabel,
            badgeColor = badgeColor,
        )
    }
}

// =============================================================================
// My Sell Car Listings
// =============================================================================

@Composable
fun MyUsedCarListingsScreen(
    onBack: () -> Unit,
    onSellCar: () -> Unit,
    onOpenListing: (String) -> Unit,
) {
    // Listings screen: cards show a photo thumbnail instead of an icon, and only approved listings
    // respond to taps.
    PortalListScreen(
        kind = PortalList.MY_LISTINGS,
        title = t("My Sell Car Listings"),
        emptyText = t("You haven't listed any vehicles yet."),
        emptyIcon = Icons.Outlined.DirectionsCar,
        onBack = onBack,
        emptyAction = t("Sell Your Car") to onSellCar,
        errorFallback = t("Could not load your listings."),
    ) { l ->
        val statusKey = str(l, "status") ?: ""
        // The variant carries its own leading space only when present, so a missing variant leaves
        // no trailing space after the model.
        val variant = str(l, "variant")?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
        // A missing brand or model becomes an empty string but the space between them stays, so
        // brand "Honda" with no model gives "Honda ".
        val title = "${str(l, "brand") ?: ""} ${str(l, "model") ?: ""}$variant"
        val year = num(l, "year")?.toLong()?.toString().orEmpty()
        // A missing price is treated as 0.0, which formats as "₹0.00 L".
        val price = num(l, "price") ?: 0.0
        val sub = "$year · ${formatPriceLakhShort(price)}"

        // A rejected listing with review notes shows those notes as the hint; any other listing,
        // or a rejected one without notes, shows the status hint.
        val hint = if (statusKey == "REJECTED" && !str(l, "reviewNotes").isNullOrBlank()) {
            str(l, "reviewNotes").orEmpty()
        } else {
            t(LISTING_HINT[statusKey] ?: "")
        }
        // statusKey was defaulted to "" above, so an unknown code shows raw and a missing one
        // shows an empty badge.
        val statusLabel = t(LISTING_LABEL[statusKey] ?: statusKey)
        val badgeColor = LISTING_COLOR[statusKey] ?: CustomerColors.muted

        val images = arr(l, "images")
        // Only the first image is used. jsonPrimitive throws when the element is not a primitive,
        // such as an object, so runCatching turns that case into null and the car icon placeholder
        // is drawn instead.
        val thumb = images.firstOrNull()?.let { runCatching { it.jsonPrimitive.content }.getOrNull() }

        // Remembered with the status, the element and the callback as keys, so the tap handler is
        // rebuilt whenever a row's data or the navigation callback changes.
        val onClick = remember(statusKey, l, onOpenListing) {
            {
                // Only approved listings open their public page.
                if (statusKey == "APPROVED") {
                    // A listing with no id does nothing when tapped, even if it is approved.
                    str(l, "id")?.let { onOpenListing(it) }
                }
                // The explicit Unit makes the lambda return Unit, so it matches the onClick type
                // that IconRowCard expects.
                Unit
            }
        }

        IconRowCard(
            icon = null,
            title = title,
            sub = sub,
            hint = hint,
            badge = statusLabel,
            badgeColor = badgeColor,
            thumb = thumb,
            onClick = onClick,
        )
    }
}

/** 12,50,000 -> "₹12.50 L". */
fun formatPriceLakhShort(value: Double): String {
    // Divides by one lakh and keeps two decimals. 250000 gives 2.5, printed as "₹2.50 L", and
    // values below a lakh give a leading zero, such as "₹0.75 L".
    val lakhs = value / 100_000
    // Locale.US fixes the decimal separator as a dot whatever the device locale is.
    val formatted = String.format(java.util.Locale.US, "%.2f", lakhs)
    return "₹$formatted L"
}

// =============================================================================
// My Insurance Policies
// =============================================================================

/** True when the policy's expiry has passed. */
private fun isExpired(isoDate: String?): Boolean {
    // A missing or unparseable date counts as not expired, so such a policy never shows the
    // Expired label.
    val ms = parseDateMillis(isoDate) ?: return false
    return ms < System.currentTimeMillis()
}

/** Decode a `data:<mime>;base64,<data>` URI to a cache file and share it. */
fun shareDataUri(context: Context, dataUri: String, policyNumber: String): String? {
    // DOT_MATCHES_ALL lets the payload group match across line breaks in the base64 text. The MIME
    // group stops at the first semicolon, so any parameters before ";base64" make the whole match
    // fail.
    val match = Regex("""^data:([^;]+);base64,(.+)$""", RegexOption.DOT_MATCHES_ALL)
        .find(dataUri)
        ?: return "This policy copy file looks corrupted."
    val mime = match.groupValues[1]
    val base64 = match.groupValues[2]
    // The extension is the MIME subtype cut at any "+": "application/pdf" gives "pdf" and
    // "image/svg+xml" gives "svg". Only an empty subtype such as "application/" falls back to
    // "pdf".
    val ext = mime.substringAfter('/').substringBefore('+').ifBlank { "pdf" }
    return runCatching {
        // Files go into a "shared" folder under the app cache. Every step from here to the chooser
        // runs inside runCatching, so a decode, file or intent failure comes back as a message
        // instead of crashing.
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // Every character other than letters, digits and hyphens becomes an underscore, so "P/12
        // 34" becomes "P_12_34". Sharing the same policy again overwrites the earlier file.
        val safeNo = policyNumber.replace(Regex("[^a-zA-Z0-9-]"), "_")
        val file = File(dir, "policy-$safeNo.$ext")
        file.writeBytes(Base64.decode(base64, Base64.DEFAULT))
        // FileProvider.getUriForFile throws when no provider with this authority covers the file's
        // folder. runCatching catches that, and the message is returned to the caller.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // The read-URI grant lets the app the user picks open the content URI without reading this
        // app's storage directly.
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mime)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK is added so the chooser can be started from a Context that is not an Activity.
        context.startActivity(
            Intent.createChooser(intent, "Save Policy Copy").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }.fold({ null }, { it.message ?: "Something went wrong." })
}

/**
 * Policies screen: unlike the other screens it draws its own card layout and uses
 * PortalListScreen's filter and header hooks. The search text lives here and is passed down as the
 * filter and the header's text field. Share failures are kept in shareError and shown in the
 * header until the next share attempt.
 */
@Composable
fun MyInsurancePoliciesScreen(
    onBack: () -> Unit,
    onTab: (NavTab) -> Unit,
) {
    // rememberSaveable keeps the search text across configuration changes. The share error uses
    // plain remember and is lost on recreation.
    val search = rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    val shareError = remember { mutableStateOf<String?>(null) }
    // The query is trimmed and lowercased once here, and the filter then compares it with
    // lowercased field values, so matching ignores case and surrounding spaces.
    val q = search.value.trim().lowercase()

    PortalListScreen(
        kind = PortalList.POLICIES,
        title = t("My Insurance Policies"),
        emptyText = if (q.isNotEmpty()) {
            // When a query is active the empty state says that nothing matched rather than that
            // there are no policies.
            t("No policy matches your search.")
        } else {
            t("No insurance policies found for this mobile number.")
        },
        emptyIcon = Icons.Outlined.VerifiedUser,
        onBack = onBack,
        onTab = onTab,
        errorFallback = t("Unable to load your insurance policies."),
        itemFilter = remember(q) {
            { p: JsonElement ->
                q.isEmpty() ||
                    listOf("vehicleNumber", "policyNumber", "insurerName")
                        .any { key -> (str(p, key) ?: "").lowercase().contains(q) }
            }
        },
        headerContent = { all ->
            if (all.size > 1) {
                // The search box is shown only when the full, unfiltered list holds more than one
                // policy, so a single policy never gets a search field.
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    placeholder = { Text(t("Search by vehicle number, policy no or insurer…")) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp),
                )
            }
            shareError.value?.let { msg ->
                Text(
                    msg,
                    color = CustomerColors.red,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
        },
    ) { p ->
        val expired = isExpired(str(p, "policyExpiryDate"))
        // Expiry is parsed twice, once for the expired flag and once for the day count, each
        // against the current time.
        CardBox {
            val policyNo = str(p, "policyNumber") ?: ""
            // The day count is the difference in milliseconds divided by 86,400,000, the number of
            // milliseconds in a day, and it keeps its fraction. An expiry 3.5 days away gives 3.5,
            // shown as "3 days left" and coloured red.
            val days = parseDateMillis(str(p, "policyExpiryDate"))
                ?.let { (it - System.currentTimeMillis()) / 86_400_000.0 }
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            orDash(str(p, "vehicleNumber")),
                            color = CustomerColors.ink,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            orDash(str(p, "insurerName")),
                            color = CustomerColors.muted,
                            fontSize = 11.5.sp,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                        Text(
                            "${t("Policy No")}: ${orDash(policyNo)}",
                            color = CustomerColors.muted,
                            fontSize = 10.5.sp,
                            modifier = Modifier.padding(top = 3.dp),
                        )
                    }
                    // The expiry label is drawn only when the date parses; without a date the row
                    // shows no days or Expired text.
                    if (days != null) {
                        Text(
                            if (expired) t("Expired") else "${days.toLong()} ${t("days left")}",
                            color = urgencyColor(days),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // The save button appears only for policies that carry a non-blank policyCopy data
                // URI.
                val copy = str(p, "policyCopy")
                if (!copy.isNullOrBlank()) {
                    // The result is stored directly: a successful share returns null and clears
                    // any earlier error, and a failure stores its message for the header.
                    TextButton(onClick = { shareError.value = shareDataUri(context, copy, policyNo) }) {
                        Text(t("Save Policy Copy"))
                    }
                }
            }
        }
    }
}

/**
 * Shared row card used by most list screens. A non-null icon gives a tinted icon tile, while a
 * null icon switches to a photo thumbnail slot with a car icon fallback. Title and hint are
 * limited to one and two lines, and the badge sits at the top right in its own colour. The card is
 * tappable only when onClick is given.
 */
@Composable
fun IconRowCard(
    icon: ImageVector?,
    title: String,
    sub: String,
    hint: String,
    badge: String,
    badgeColor: Color,
    thumb: String? = null,
    onClick: (() -> Unit)? = null,
) {
    CardBox(onClick = onClick) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(CustomerColors.blue.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(icon, null, tint = CustomerColors.blue, modifier = Modifier.size(18.dp))
                }
            } else {
                Box(
                    modifier = Modifier
                        .size(width = 56.dp, height = 44.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(CustomerColors.bg),
                    contentAlignment = Alignment.Center,
                ) {
                    // thumb is handed to Coil as the image model, so any string Coil can load,
                    // such as a URL, works here.
                    if (thumb != null) {
                        AsyncImage(
                            model = thumb,
                            contentDescription = null,
                            modifier = Modifier.size(width = 56.dp, height = 44.dp),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Icon(
                            Icons.Outlined.DirectionsCar,
                            null,
                            tint = CustomerColors.muted,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                }
            }

            // Weight 1 makes the text column take all space left between the leading tile and the
            // badge, so long titles get an ellipsis instead of pushing the badge off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    color = CustomerColors.ink,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    sub,
                    color = CustomerColors.muted,
                    fontSize = 11.5.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
                Text(
                    hint,
                    color = CustomerColors.muted,
                    fontSize = 10.5.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }

            // Aligned to the top of the row, so the badge stays level with the title when the hint
            // wraps onto two lines.
            Box(
                modifier = Modifier
                    .background(badgeColor.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .align(Alignment.Top),
            ) {
                Text(
                    badge,
                    color = badgeColor,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}
