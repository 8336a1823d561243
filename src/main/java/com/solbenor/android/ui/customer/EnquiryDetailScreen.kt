/*
 * Read-only view of one lead from LeadDetailViewModel's state. Loading takes precedence. A missing
 * lead then shows an error whose button goes back rather than retrying. Otherwise a title, a
 * code-and-date line and five DetailCards are drawn. Values come from loosely typed JSON through
 * the str/num/obj/bool helpers; statuses are pretty-labelled, amounts formatted as currency and
 * dates formatted. DetailCard drops rows with blank or missing values, so a section can show only
 * its title.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.prettyLabel
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

/** Full enquiry (lead) details: finance, insurance, booking and delivery. */
@Composable
fun EnquiryDetailScreen(onBack: () -> Unit, viewModel: LeadDetailViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    StackHeaderFrame(t("Enquiry Details"), onBack) {
        val l = state.data
        when {
            // Loading is checked first, so the spinner replaces any existing data while a load
            // runs.
            state.loading -> LoadingBlock()
            // A fixed message is used when the state has no error text. The button calls onBack,
            // so this screen has no reload path.
            l == null -> ErrorRetry(state.error ?: t("Unable to load this enquiry."), t("Go Back"), onBack)
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(l.str("vehicleLabel") ?: t("Enquiry"), color = CustomerColors.ink, fontSize = 20.sp, fontFamily = rajdhaniBold)
                // listOfNotNull drops a missing code or date, so no stray " · " appears. An empty
                // result gives an empty line.
                Text(listOfNotNull(l.str("leadCode"), formatDate(l.str("createdAt"))).joinToString(" · "), color = CustomerColors.muted, fontSize = 12.sp)
                // Each nested object is null when absent, and the ?. chains below then yield null
                // rows, which DetailCard drops.
                val ins = l.obj("insuranceCase"); val booking = l.obj("booking"); val delivery = l.obj("delivery")
                // Using ?.let(::formatCurrency) skips the call when there is no price, so the row
                // is dropped rather than showing the "—" that formatCurrency gives for null.
                DetailCard("ENQUIRY", "Status" to l.str("salesStatus")?.prettyLabel(), "Variant" to l.obj("variant")?.str("name"),
                    "Ex-showroom" to l.obj("variant")?.num("exShowroomPrice")?.let(::formatCurrency), "City" to l.str("city"),
                    "Executive" to l.obj("dealerExecutive")?.str("name"))
                // When finance is required but has no status yet, it shows as "PENDING",
                // pretty-labelled. When finance is not required, the card shows one translated row
                // and no bank or loan details.
                if (l.bool("financeRequired")) DetailCard("FINANCE", "Status" to (l.str("financeStatus") ?: "PENDING").prettyLabel(),
                    "Bank" to l.str("bankName"), "Loan amount" to l.num("loanAmount")?.let(::formatCurrency))
                else DetailCard("FINANCE", "Status" to t("Not required (own funds)"))
                // With no insurance case or no stage, the status reads "Not started" and the Type
                // row is dropped.
                DetailCard("INSURANCE", "Status" to (ins?.str("stage")?.prettyLabel() ?: t("Not started")), "Type" to ins?.str("insuranceType")?.prettyLabel())
                DetailCard("BOOKING", "Status" to (booking?.str("status")?.prettyLabel() ?: t("Not started")),
                    "Amount" to booking?.num("bookingAmount")?.let(::formatCurrency), "Booked on" to booking?.str("bookedAt")?.let(::formatDate))
                DetailCard("DELIVERY", "Status" to (delivery?.str("status")?.prettyLabel() ?: t("Not started")),
                    "Scheduled" to delivery?.str("scheduledAt")?.let(::formatDate), "Delivered" to delivery?.str("deliveredAt")?.let(::formatDate),
                    "Registration" to delivery?.str("registrationNumber"))
            }
        }
    }
}

/** Titled card of label/value rows; rows without a value are left out. */
@Composable
private fun DetailCard(title: String, vararg rows: Pair<String, String?>) {
    // Both the section title and the row labels go through t(), but the values are shown as given.
    SectionLabel0(t(title))
    CardBox {
        Column {
            rows.forEach { (label, value) ->
                if (!value.isNullOrBlank()) Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(t(label), color = CustomerColors.muted, fontSize = 12.5.sp, modifier = Modifier.weight(1f))
                    Text(value, color = CustomerColors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
