/*
 * Renders one used-car listing for staff as a tappable summary row (thumbnail, title, seller line,
 * price, status pill), then a listing-fee badge, an optional detail panel and buttons that depend
 * on the status. Expansion and the reject form are driven by MutableState holders shared across
 * rows and compared against this row's id, so a row shows them only while its id is the stored
 * value. Every action is forwarded to StaffDataViewModel. Rejecting takes two steps: Reject stores
 * the id in rejecting, then RejectRow submits the typed notes and clears both states.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

/**
 * Colour for the unverified listing-fee badge; the verified badge uses TEAL instead.
 */
private val AMBER = Color(0xFFB4872E)

/**
 * One used-car listing row plus its optional inline review panel.
 */
@Composable
fun UsedCarsItem(
    id: String, item: JsonElement, status: String, model: StaffDataViewModel, expanded: MutableState<String?>,
    col: Color, rejecting: MutableState<String?>, rejectNotes: MutableState<String>, busy: Boolean,
) {
    val isExpanded = expanded.value == id
    // A missing fee shows as 0, and toLong drops any fraction, so 499.9 becomes 499.
    val fee = num(item, "listingFeeAmount")?.toLong() ?: 0L
    val paid = bool(item, "listingFeePaid")
    Column {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.clickable { expanded.value = if (expanded.value == id) null else id }) {
            Box(Modifier.size(width = 60.dp, height = 44.dp).clip(RoundedCornerShape(8.dp)).background(StaffColors.bg).border(1.dp, StaffColors.line, RoundedCornerShape(8.dp))) {
                // Only the first image becomes the thumbnail; with no images the bordered box
                // stays empty.
                imgs(item).firstOrNull()?.let { AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
            }
            Column(Modifier.weight(1f)) {
                // Missing parts become empty text and a blank variant is left out, so brand
                // "Honda", model "City", a blank variant and year 2019.0 give "Honda City · 2019".
                Text("${str(item, "brand") ?: ""} ${str(item, "model") ?: ""}${str(item, "variant")?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""} · ${num(item, "year")?.toLong() ?: ""}", color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${str(item, "sellerName") ?: ""} · ${str(item, "sellerMobile") ?: ""} · ${str(item, "city") ?: ""}", color = StaffColors.muted, fontSize = 11.5.sp, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
                // A missing price is passed to lakhShort as 0.0 rather than hiding the line.
                Text(lakhShort(num(item, "price") ?: 0.0), color = StaffColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 2.dp))
            }
            Pill(status, col)
        }
        // The fee badge is shown whether or not the row is expanded, with a slightly stronger
        // background alpha when unpaid.
        Text(
            text = "Listing fee ₹$fee ${if (paid) "verified" else "unverified"}",
            color = if (paid) TEAL else AMBER, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp).background((if (paid) TEAL else AMBER).copy(alpha = if (paid) 0.1f else 0.12f), RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
        )
        if (isExpanded) Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
            SmallDetail("Fuel", str(item, "fuelType")); SmallDetail("Transmission", str(item, "transmission"))
            // ownerCount is truncated to a whole number before display, e.g. 2.0 shows as "2".
            SmallDetail("Owners", num(item, "ownerCount")?.toLong()?.toString())
            // The kilometre count is formatted with groupIndian, so a missing value is passed as
            // null and no number is formatted.
            SmallDetail("KM driven", num(item, "kmDriven")?.let { groupIndian(it) })
            SmallDetail("Condition", str(item, "condition")); SmallDetail("Payment ref", str(item, "paymentRefNote"))
            str(item, "description")?.takeIf { it.isNotBlank() }?.let { Text(it, color = StaffColors.ink, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp)) }
            str(item, "reviewNotes")?.takeIf { it.isNotBlank() }?.let { Text("Review: $it", color = StaffColors.ink, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp)) }
            // The gallery row appears only when there is at least one image and scrolls sideways
            // to show all of them.
            if (imgs(item).isNotEmpty()) Row(Modifier.horizontalScroll(rememberScrollState()).padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (u in imgs(item)) AsyncImage(model = u, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)))
            }
        }
        if (status == "PENDING") Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The button sends the opposite of the current paid flag, so the same button marks and
            // unmarks payment.
            ActionButton(if (paid) "Unmark Paid" else "Mark Paid", busy) { model.markUsedCarPaid(id, !paid) }
            ActionButton("Approve", busy, true, modifier = Modifier.weight(1f)) { model.reviewUsedCar(id, approve = true, null) }
            // Reject only opens the notes form for this row; nothing is sent until RejectRow
            // submits.
            ActionButton("Reject", busy, red = true) { rejecting.value = id }
        }
        if (status == "APPROVED") Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.Start) {
            ActionButton("Mark Sold", busy) { model.markUsedCarSold(id) }
        }
        // The review is sent with the current notes before they are cleared; clearing them first
        // would submit empty notes. The notes holder is shared, so text typed here stays in it
        // until a submit resets it.
        if (rejecting.value == id) RejectRow(rejectNotes.value, { rejectNotes.value = it }, busy) { model.reviewUsedCar(id, approve = false, rejectNotes.value); rejecting.value = null; rejectNotes.value = "" }
    }
}
