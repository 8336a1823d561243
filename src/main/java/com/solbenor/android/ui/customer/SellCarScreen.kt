/*
 * Renders a form for listing a used car for sale and hands the entered values to
 * SellCarViewModel.submit as a map of strings, together with a localized required-fields message.
 * Every field lives in saveable local state on the screen. The view model's state supplies the
 * brand catalogue, error, submitting, done and catalogue-failure flags. Brand, model and variant
 * suggestions are taken from the catalogue JSON, each narrowed by what was typed in the field
 * before it. Once state reports done, a confirmation view replaces the form, and the photos card
 * calls onTakePhotos to collect photos exposed through viewModel.photos.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.hilt.navigation.compose.hiltViewModel

import com.solbenor.android.data.model.arr
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

import kotlinx.serialization.json.JsonArray

/**
 * Fixed suggestion lists for the AutoInput fields. They only feed the dropdowns and do not
 * restrict input, so any typed text is kept.
 */
private val FUEL_TYPES = listOf("Petrol", "Diesel", "CNG", "Electric", "Hybrid", "LPG")
private val TRANSMISSIONS = listOf("Manual", "Automatic", "AMT", "CVT", "DCT")
/**
 * Owner counts are strings because they are offered as text suggestions, not parsed numbers.
 */
private val OWNER_COUNTS = listOf("1", "2", "3", "4", "5")
private val COLORS = listOf("White", "Black", "Silver", "Grey", "Red", "Blue", "Brown", "Maroon", "Green", "Yellow", "Orange", "Gold")

// Keys of the free-text fields on this screen.
val TEXT_KEYS = listOf(
    "sellerName", "sellerMobile", "city",
    "brand", "model", "variant",
    "fuelType", "transmission", "color",
    "description",
)

/**
 * Single-line text field with an inline dropdown of matching suggestions, shown only while the
 * field is focused.
 */
@Composable
private fun AutoInput(
    placeholder: String,
    value: String,
    onChange: (String) -> Unit,
    suggestions: List<String>,
    modifier: Modifier = Modifier,
    type: KeyboardType = KeyboardType.Text,
) {
    // Tracks focus locally, so each AutoInput shows or hides its own dropdown.
    var focused by remember { mutableStateOf(false) }
    // Matching is a case-insensitive substring test on the trimmed value. An exact match is
    // dropped, so a completed entry closes the list. Example: " Di" becomes "di", and FUEL_TYPES
    // yields ["Diesel"]. Typing "diesel" yields nothing.
    val q = value.trim().lowercase()
    // An empty query shows the first six suggestions unfiltered. For COLORS that is White, Black,
    // Silver, Grey, Red and Blue.
    val filtered = (if (q.isEmpty()) suggestions else suggestions.filter {
        val s = it.lowercase(); s.contains(q) && s != q
    }).take(6)
    Column(modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth().onFocusChanged { focused = it.isFocused },
            placeholder = { Text(placeholder, color = Color(0xFF98A2B3), fontSize = 13.5.sp) },
            shape = RoundedCornerShape(10.dp),
            keyboardOptions = KeyboardOptions(keyboardType = type),
            singleLine = true,
        )
        if (focused && filtered.isNotEmpty()) {
            // The Surface is laid out in the Column rather than as a popup, so an open dropdown
            // pushes the content below it down.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                shape = RoundedCornerShape(10.dp),
                color = CustomerColors.card,
                border = androidx.compose.foundation.BorderStroke(1.dp, CustomerColors.line),
            ) {
                Column {
                    // Tapping a suggestion writes it through onChange and clears focused. The list
                    // then stays hidden until onFocusChanged next reports a focus change, even
                    // though the field may still hold focus.
                    filtered.forEach { s ->
                        Text(
                            s,
                            modifier = Modifier.fillMaxWidth().clickable { onChange(s); focused = false }
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            color = CustomerColors.ink,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
        // Adds a 10 dp gap under each AutoInput, matching the bottom padding that Plain puts on
        // its field.
        androidx.compose.foundation.layout.Box(Modifier.size(10.dp))
    }
}

/**
 * Small uppercase-style section heading placed above each group of fields.
 */
@Composable
private fun Label1(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 14.dp, bottom = 8.dp),
        color = CustomerColors.muted,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.5.sp,
    )
}

/**
 * Builds the whole sell flow. It recomposes from the view model's state and photo flows plus its
 * own saved field values.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SellCarScreen(
    onBack: () -> Unit,
    onBrowseUsed: () -> Unit,
    onTakePhotos: () -> Unit,
    viewModel: SellCarViewModel = hiltViewModel(),
) {
    val ui by viewModel.state.collectAsState()
    val photos by viewModel.photos.photos.collectAsState()

    // rememberSaveable keeps typed values across configuration changes. The view model receives
    // them only when Submit is pressed.
    var sellerName by rememberSaveable { mutableStateOf("") }
    var sellerMobile by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf("") }
    var brand by rememberSaveable { mutableStateOf("") }
    var model by rememberSaveable { mutableStateOf("") }
    var variant by rememberSaveable { mutableStateOf("") }
    var year by rememberSaveable { mutableStateOf("") }
    var km by rememberSaveable { mutableStateOf("") }
    var fuel by rememberSaveable { mutableStateOf("") }
    var trans by rememberSaveable { mutableStateOf("") }
    var owners by rememberSaveable { mutableStateOf("") }
    var color by rememberSaveable { mutableStateOf("") }
    var price by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }

    val brands = ui.brands
    // Keyed on brands, so the names are extracted, de-duplicated and sorted again only when the
    // catalogue changes.
    val brandNames = remember(brands) { brands.mapNotNull { it.str("name") }.distinct().sorted() }
    // Looks for a brand whose name equals the trimmed typed brand, ignoring case. Example: " Foo "
    // matches a catalogue entry named "foo".
    val matchedBrand = brands.firstOrNull { it.str("name")?.lowercase() == brand.trim().lowercase() }
    // If no brand matches, including an empty brand field, models from every brand are pooled. The
    // list is then de-duplicated and sorted.
    val modelsInScope = if (matchedBrand != null) matchedBrand.arr("models") else brands.flatMap { it.arr("models") }
    val modelNames = modelsInScope.mapNotNull { it.str("name") }.distinct().sorted()
    // The model is searched only inside the matched brand. Without a brand match this is null, so
    // no variant suggestions appear.
    val matchedModel = matchedBrand?.arr("models")?.firstOrNull { it.str("name")?.lowercase() == model.trim().lowercase() }
    // An empty JsonArray stands in for a missing model, giving an empty suggestion list.
    val variantNames = (matchedModel?.arr("variants") ?: JsonArray(emptyList())).mapNotNull { it.str("name") }.distinct().sorted()

    // On success the form is not composed at all. The confirmation text still reads sellerMobile
    // from saved state, so it shows the number that was submitted.
    if (ui.done) {
        Column(Modifier.fillMaxSize().padding(30.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            androidx.compose.foundation.layout.Box(Modifier.size(60.dp).clip(androidx.compose.foundation.shape.CircleShape).background(CustomerColors.blue.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
                Text("✓", color = CustomerColors.blue, fontSize = 26.sp)
            }
            Text(t("Submitted for review"), modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), color = CustomerColors.ink, fontSize = 20.sp, fontFamily = rajdhaniBold)
            Text(
                t("Thanks — our team will call you on {mobile} about the one-time listing fee, then review your listing before it goes live.", "mobile" to sellerMobile),
                modifier = Modifier.padding(bottom = 20.dp), color = CustomerColors.muted, fontSize = 13.5.sp, textAlign = TextAlign.Center, lineHeight = 19.sp,
            )
            PrimaryButton(t("Browse Used Vehicles"), false, onBrowseUsed)
        }
        return
    }

    // The message is built here and passed to submit together with the field map.
    val requiredMsg = t("Please fill in all the required fields.")
    StackHeaderFrame(t("Sell Your Car"), onBack) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp).padding(bottom = 30.dp)) {
            Text(t("Sell Your Car"), modifier = Modifier.padding(bottom = 4.dp), color = CustomerColors.ink, fontSize = 22.sp, fontFamily = rajdhaniBold)
            Text(
                t("List your car for sale — our team reviews every listing before it goes live. A one-time listing fee applies."),
                modifier = Modifier.padding(bottom = 16.dp), color = CustomerColors.muted, fontSize = 12.5.sp, lineHeight = 18.sp,
            )
            ErrorText(ui.error)

            Label1(t("YOUR DETAILS"))
            Plain(value = sellerName, onChange = { sellerName = it }, placeholder = t("Your name *"))
            Plain(value = sellerMobile, onChange = { sellerMobile = it }, placeholder = t("Mobile number *"), type = KeyboardType.Phone)
            Plain(value = city, onChange = { city = it }, placeholder = t("City *"))

            Label1(t("VEHICLE DETAILS"))
            // The warning is shown only when loading the catalogue failed. Brand and model stay
            // editable as free text with empty suggestions.
            if (ui.catalogueFailed) Text(
                t("Couldn't load brand/model suggestions — you can still type these in manually."),
                modifier = Modifier.padding(bottom = 8.dp), color = Color(0xFFB98900), fontSize = 11.5.sp,
            )
            // Top alignment keeps the neighbouring field in place when one field's dropdown
            // expands its own column.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                AutoInput(placeholder = t("Brand *"), value = brand, onChange = { brand = it }, suggestions = brandNames, modifier = Modifier.weight(1f))
                AutoInput(placeholder = t("Model *"), value = model, onChange = { model = it }, suggestions = modelNames, modifier = Modifier.weight(1f))
            }
            AutoInput(placeholder = t("Version / Variant (e.g. VXI, ZXI)"), value = variant, onChange = { variant = it }, suggestions = variantNames)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Year and km drop every non-digit character, because a number keyboard alone does
                // not block pasted text. Example: pasting "12,500" stores "12500".
                Plain(value = year, onChange = { year = it.filter(Char::isDigit) }, placeholder = t("Year *"), type = KeyboardType.Number, modifier = Modifier.weight(1f))
                Plain(value = km, onChange = { km = it.filter(Char::isDigit) }, placeholder = t("Km driven *"), type = KeyboardType.Number, modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                AutoInput(placeholder = t("Fuel type"), value = fuel, onChange = { fuel = it }, suggestions = FUEL_TYPES, modifier = Modifier.weight(1f))
                AutoInput(placeholder = t("Transmission"), value = trans, onChange = { trans = it }, suggestions = TRANSMISSIONS, modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The owner count uses a number keyboard but is not filtered, so any typed text is
                // kept.
                AutoInput(placeholder = t("No. of owners"), value = owners, onChange = { owners = it }, suggestions = OWNER_COUNTS, modifier = Modifier.weight(1f), type = KeyboardType.Number)
                AutoInput(placeholder = t("Color"), value = color, onChange = { color = it }, suggestions = COLORS, modifier = Modifier.weight(1f))
            }
            // Price is reduced to digits like year and km, so "₹4,50,000" becomes "450000".
            Plain(value = price, onChange = { price = it.filter(Char::isDigit) }, placeholder = t("Expected price (₹) *"), type = KeyboardType.Number)
            // Description is the only multi-line field and has no suggestion list or keyboard
            // type.
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(t("Description (optional)"), color = Color(0xFF98A2B3), fontSize = 13.5.sp) },
                minLines = 3,
                shape = RoundedCornerShape(10.dp),
            )

            Label1(t("PHOTOS"))
            Surface(
                onClick = onTakePhotos,
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                shape = RoundedCornerShape(10.dp),
                color = CustomerColors.card,
                border = androidx.compose.foundation.BorderStroke(1.dp, CustomerColors.line),
            ) {
                // The label shows how many photos are currently held in the photos flow.
                Text(
                    "${t("Take Photos")} (${photos.size})",
                    modifier = Modifier.padding(14.dp),
                    color = CustomerColors.ink,
                    fontSize = 13.5.sp,
                )
            }
            if (photos.isNotEmpty()) {
                androidx.compose.foundation.layout.FlowRow(
                    modifier = Modifier.padding(bottom = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each photo key is shown as a small text label, wrapping across rows through
                    // FlowRow.
                    photos.keys.forEach { key ->
                        Text(key, color = CustomerColors.muted, fontSize = 11.5.sp)
                    }
                }
            }

            // Builds the request map at tap time from the current field values. Several keys
            // differ from the local names: km becomes kmDriven, owners becomes ownerCount, fuel
            // becomes fuelType and trans becomes transmission. No field is checked here. All
            // values are passed as raw strings, with only year, km and price reduced to digits.
            PrimaryButton(t("Submit for Review"), ui.submitting) {
                viewModel.submit(
                    mapOf(
                        "sellerName" to sellerName, "sellerMobile" to sellerMobile, "city" to city,
                        "brand" to brand, "model" to model, "variant" to variant,
                        "year" to year, "kmDriven" to km, "price" to price,
                        "fuelType" to fuel, "transmission" to trans, "ownerCount" to owners,
                        "color" to color, "description" to description,
                    ),
                    requiredMsg,
                )
            }
        }
    }
}

/**
 * Plain single-line field with a fixed 10 dp bottom gap, used for fields that have no suggestions.
 */
@Composable
private fun Plain(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    type: KeyboardType = KeyboardType.Text,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied before fillMaxWidth. A weight(1f) passed from a Row
    // therefore sets the width, and the field fills only that share.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth().padding(bottom = 10.dp),
        placeholder = { Text(placeholder, color = Color(0xFF98A2B3), fontSize = 13.5.sp) },
        shape = RoundedCornerShape(10.dp),
        keyboardOptions = KeyboardOptions(keyboardType = type),
        singleLine = true,
    )
}
