/*
 * Renders one staff-side insurance request card straight from a raw JSON object, reading each
 * field by key through str and bool. A clickable summary row shows the customer, vehicle, policy
 * type, document count and a status pill. Below it sit an expandable detail section,
 * status-dependent action buttons and a reject row. Expansion and rejection are driven by the
 * passed-in expanded and rejecting states, each holding at most one id, so a card shows its
 * details or reject row only while its own id is stored there. Each button builds an action object
 * from vm and the id and invokes it at once.
 */
package com.solbenor.android.ui.staff

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.customer.REQ_COLOR
import com.solbenor.android.ui.customer.isPdfDataUri
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

/**
 * st is the request status; it picks the pill color and which action buttons appear. docs pairs a
 * JSON key in r with the label shown under its thumbnail. busy.value is passed to every
 * ActionButton and to RejectRow.
 */
@Composable
internal fun RequestItem(
    st: String,
    r: JsonElement,
    vm: StaffDataViewModel,
    id: String,
    expanded: MutableState<String?>,
    rejecting: MutableState<String?>,
    notes: MutableState<String>,
    busy: State<Boolean>,
    docs: List<Pair<String, String>>,
    ctx: Context,
) {
    Column {
        Row(
            Modifier.clickable(onClick = ToggleExpandedAction(id, expanded)),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                // A missing name or mobile becomes an empty string, so the separator still shows,
                // e.g. " · 98765".
                Text("${str(r, "customerName") ?: ""} · ${str(r, "customerMobile") ?: ""}", color = StaffColors.ink,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Missing and blank parts are both dropped, so make "Honda", an empty model and
                // number "KA01" give "Honda · KA01".
                val veh = listOfNotNull(str(r, "vehicleMake"), str(r, "vehicleModel"), str(r, "vehicleNumber"))
                    .filter { it.isNotBlank() }.joinToString(" · ")
                Text(veh.ifBlank { "No vehicle details" }, color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp), maxLines = 1)
                // The noun is singular only for exactly one document: 0 gives "0 documents", 1
                // gives "1 document".
                Text("${if (bool(r, "hasExistingPolicy")) "Renewal" else "New Policy"} · ${docs.size} document${if (docs.size == 1) "" else "s"}",
                    color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp))
            }
            // Underscores become spaces for display, e.g. "IN_PROGRESS" shows as "IN PROGRESS"; a
            // status with no REQ_COLOR entry falls back to the muted color.
            Pill(st.replace('_', ' '), REQ_COLOR[st] ?: StaffColors.muted)
        }

        if (expanded.value == id) {
            Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
                SmallDetail("City", str(r, "city"))
                // The insurer, policy number and expiry rows appear only for renewals.
                if (bool(r, "hasExistingPolicy")) {
                    SmallDetail("Current Insurer", str(r, "existingInsurer"))
                    SmallDetail("Policy Number", str(r, "existingPolicyNumber"))
                    // Only the first ten characters of the stored expiry value are shown.
                    SmallDetail("Expiry", str(r, "existingPolicyExpiryDate")?.take(10))
                }
                // Notes are shown only when present and not blank.
                str(r, "notes")?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = StaffColors.ink, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                }
                if (docs.isNotEmpty()) {
                    Row(
                        Modifier.horizontalScroll(rememberScrollState()).padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
                    ) {
                        for ((key, label) in docs) {
                            // Every key listed in docs must hold a string in r, because !! throws
                            // on null.
                            val v = str(r, key)!!
                            // PDF data URIs get a red document icon tile; any other value is
                            // handed to Coil's AsyncImage and cropped to fill the 64dp square.
                            val pdf = isPdfDataUri(v)
                            // Tapping a tile creates a share action for that file and its label
                            // and runs it immediately.
                            Column(Modifier.clickable { ShareInsuranceFileAction(ctx, v, r, label, vm)() },
                                horizontalAlignment = Alignment.CenterHorizontally) {
                                Box(
                                    Modifier.size(64.dp).clip(RoundedCornerShape(8.dp))
                                        .background(if (pdf) Color(0xFFC0392B).copy(alpha = 0.08f) else StaffColors.bg),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    if (pdf) {
                                        Icon(Icons.Outlined.Description, null, Modifier.size(22.dp), tint = Color(0xFFC0392B))
                                    } else {
                                        AsyncImage(v, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                                    }
                                }
                                Text(label, color = StaffColors.muted, fontSize = 9.sp, modifier = Modifier.padding(top = 3.dp))
                            }
                        }
                    }
                }
                Text(
                    "Call Customer", color = StaffColors.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 10.dp).clickable {
                        // Without a mobile number the tap does nothing; ACTION_DIAL opens the
                        // dialer with the number filled in rather than placing the call.
                        str(r, "customerMobile")?.let {
                            ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")))
                        }
                    },
                )
            }
        }

        // Only these two statuses get an action row; Reject appears for both, next to the one
        // forward step that fits the status.
        if (st == "PENDING" || st == "IN_PROGRESS") {
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                if (st == "PENDING") ActionButton("Start Processing", busy.value, filled = true, modifier = Modifier.weight(1f)) {
                    StartProgressAction(vm, id)()
                }
                if (st == "IN_PROGRESS") ActionButton("Mark Completed", busy.value, filled = true, modifier = Modifier.weight(1f)) {
                    CompleteRequestAction(vm, id)()
                }
                // Reject toggles the rejecting state for this id, which shows or hides the
                // RejectRow below.
                ActionButton("Reject", busy.value, red = true, onClick = ToggleRejectingAction(id, rejecting))
            }
        }

        if (rejecting.value == id) {
            // A blank note leaves the default reason to the server; note and reject state clear on success.
            RejectRow(notes.value, { notes.value = it }, busy.value, RejectRequestAction(vm, rejecting, notes, id))
        }
    }
}
